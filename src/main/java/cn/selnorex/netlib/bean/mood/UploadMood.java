/*
 * Packs an account, a device and a list of mood records into one upload. The list reference is
 * stored as given, not copied.
 */
package cn.selnorex.netlib.bean.mood;

import cn.selnorex.netlib.bean.base.BasePostBean;

import java.util.List;

/** Request of moodFatigue/uploadMoodFatigue. */
public class UploadMood extends BasePostBean {

    private String accountId;
    private String deviceId;
    private List<MoodDetail> details;

    public UploadMood(String accountId, String deviceId, List<MoodDetail> details) {
        this.accountId = accountId;
        this.deviceId = deviceId;
        this.details = details;
    }

    /** One record: time "yyyy-MM-dd HH:mm:ss", mood and fatigue values. */
    public static class MoodDetail {

        private String time;
        /**
         * mood and fatigue are bare ints with no range check here, so any value passes through to
         * the request.
         */
        private int mood;
        private int fatigue;

        public MoodDetail(String time, int mood, int fatigue) {
            this.time = time;
            this.mood = mood;
            this.fatigue = fatigue;
        }
    }
}
