/*
 * Packs one account with a list of nights into a single upload. Each SleepDetails is filled by
 * setters and holds its own device, time zone and list of SleepTimeState entries, so nights from
 * different devices can share one request. The constructor stores the list reference as given, so
 * later changes to it show up in the request.
 */
package cn.selnorex.netlib.bean.sleep;

import cn.selnorex.netlib.bean.base.BasePostBean;

import java.util.List;

/** Request of sleep/uploadSleep. */
public class UploadSleep extends BasePostBean {

    private String accountId;
    private List<SleepDetails> sleeps;

    public UploadSleep(String accountId, List<SleepDetails> sleeps) {
        this.accountId = accountId;
        this.sleeps = sleeps;
    }

    /** One night: durations in minutes, times "yyyy-MM-dd HH:mm:ss". */
    public static class SleepDetails {

        /**
         * Each night carries its own timeZone and deviceId, unlike the heart and sport uploads,
         * which set the device once for the whole request.
         */
        private int timeZone;
        private String deviceId;
        private String deviceType;
        private String startTime;
        private String endTime;
        private float sleepDuration;
        private float awakeDuration;
        private float lightDuration;
        private float deepDuration;
        /**
         * Nothing here checks that totalDuration matches the sum of the stage durations; the
         * caller computes each value on its own.
         */
        private float totalDuration;
        private float awakeCount;
        /**
         * quality is a bare float with no range check here.
         */
        private float quality;
        private List<SleepTimeState> details;

        public void setTimeZone(int timeZone) {
            this.timeZone = timeZone;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setSleepDuration(float sleepDuration) {
            this.sleepDuration = sleepDuration;
        }

        public void setAwakeDuration(float awakeDuration) {
            this.awakeDuration = awakeDuration;
        }

        public void setLightDuration(float lightDuration) {
            this.lightDuration = lightDuration;
        }

        public void setDeepDuration(float deepDuration) {
            this.deepDuration = deepDuration;
        }

        public void setTotalDuration(float totalDuration) {
            this.totalDuration = totalDuration;
        }

        public void setAwakeCount(float awakeCount) {
            this.awakeCount = awakeCount;
        }

        public void setQuality(float quality) {
            this.quality = quality;
        }

        /**
         * details stores the given list reference, and an unset list stays null.
         */
        public void setDetails(List<SleepTimeState> details) {
            this.details = details;
        }
    }
    /** A sleep state from its start time. */
    public static class SleepTimeState {

        /**
         * Fields are set one by one, so a state whose startTime is never set goes out with null
         * and status 0.
         */
        private String startTime;
        private int status;

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
