/*
 * Builds the nightly sleep query through setters. The device and both range bounds can be read
 * back, while accountId has no getter and any field left unset stays null.
 */
package cn.selnorex.netlib.bean.sleep;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of sleep/querySleep. */
public class QuerySleep extends BasePostBean {

    private String accountId;
    private String deviceId;
    /**
     * The range bounds are plain strings with no check here, so the caller owns their format.
     */
    private String startTime;
    private String endTime;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
