/*
 * Both identifiers are fixed at construction with no setters, so each account and device pair
 * needs its own instance.
 */
package cn.selnorex.netlib.bean.sleep;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of sleep/querySleepTime. */
public class QuerySleepLastTime extends BasePostBean {

    private String accountId;
    private String deviceId;

    public QuerySleepLastTime(String accountId, String deviceId) {
        this.accountId = accountId;
        this.deviceId = deviceId;
    }
}
