/*
 * Packs one account and device with a list of readings. The constructor stores the list reference
 * as given, so later changes to that list show up in this request.
 */
package cn.selnorex.netlib.bean.heartRate;

import cn.selnorex.netlib.bean.base.BasePostBean;

import java.util.List;

/** Request of heartrate/uploadHeartRate. */
public class UploadHeart extends BasePostBean {

    private String accountId;
    private String deviceId;
    private List<HeartDetail> details;

    public UploadHeart(String accountId, String deviceId, List<HeartDetail> details) {
        this.accountId = accountId;
        this.deviceId = deviceId;
        this.details = details;
    }

    /** One reading: time "yyyy-MM-dd HH:mm:ss", beats a minute. */
    public static class HeartDetail {

        /**
         * A reading cannot change after construction, since the nested class has neither setters
         * nor getters.
         */
        private String time;
        private int heartRate;

        public HeartDetail(String time, int heartRate) {
            this.time = time;
            this.heartRate = heartRate;
        }
    }
}
