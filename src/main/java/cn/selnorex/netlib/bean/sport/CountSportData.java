/*
 * Builds the sport summary query through setters. The device, both times and queryType have
 * getters so they can be read back after being set, while accountId and timeZone have none.
 */
package cn.selnorex.netlib.bean.sport;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of sport/countSport; queryType 2 week, 3 month, else day. */
public class CountSportData extends BasePostBean {

    private String accountId;
    private String deviceId;
    private String startTime;
    private String endTime;
    private int timeZone;
    /**
     * queryType defaults to 0 when unset, which falls under the day case, since only 2 and 3
     * select week and month.
     */
    private int queryType;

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

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }
}
