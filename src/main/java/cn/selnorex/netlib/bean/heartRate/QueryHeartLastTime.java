/*
 * Both identifiers are fixed at construction with no setters, so each account and device pair
 * needs its own instance.
 */
package cn.selnorex.netlib.bean.heartRate;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of heartrate/queryUploadHeartTime. */
public class QueryHeartLastTime extends BasePostBean {

    private String accountId;
    private String deviceId;

    public QueryHeartLastTime(String accountId, String deviceId) {
        this.accountId = accountId;
        this.deviceId = deviceId;
    }
}
