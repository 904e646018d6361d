/*
 * Packs one account and device with a list of sport records. The constructor keeps the list
 * reference as given, and each record is fixed at construction with no setters.
 */
package cn.selnorex.netlib.bean.sport;

import cn.selnorex.netlib.bean.base.BasePostBean;

import java.util.List;

/** Request of sport/uploadSport. */
public class UploadSport extends BasePostBean {

    private String accountId;
    private String deviceId;
    private List<SportDetail> details;

    public UploadSport(String accountId, String deviceId, List<SportDetail> details) {
        this.accountId = accountId;
        this.deviceId = deviceId;
        this.details = details;
    }

    /** One record: start "yyyy-MM-dd HH:mm:ss", steps, calories (cal), distance (m), duration (s). */
    public static class SportDetail {

        private String startTime;
        private int step;
        /**
         * Every measure here is int, so a calorie or distance value cannot carry a fraction,
         * unlike the float values in CountSportDetail.
         */
        private int calorie;
        private int distance;
        private int duration;

        public SportDetail(String startTime, int step, int calorie, int distance, int duration) {
            this.startTime = startTime;
            this.step = step;
            this.calorie = calorie;
            this.distance = distance;
            this.duration = duration;
        }
    }
}
