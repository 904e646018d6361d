/*
 * Both identifiers are fixed at construction with no setters, so each account and device pair
 * needs its own instance.
 */
package cn.selnorex.netlib.bean.mood;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of moodFatigue/queryUploadMoodTime. */
public class QueryMoodLastTime extends BasePostBean {

    private String accountId;
    private String deviceId;

    public QueryMoodLastTime(String accountId, String deviceId) {
        this.accountId = accountId;
        this.deviceId = deviceId;
    }
}
