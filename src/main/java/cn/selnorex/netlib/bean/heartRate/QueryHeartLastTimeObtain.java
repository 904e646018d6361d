package cn.selnorex.netlib.bean.heartRate;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of heartrate/queryUploadHeartTime: time of the newest uploaded reading, "" for none. */
public class QueryHeartLastTimeObtain extends BaseObtainBean {

    private String lastTime;

    public String getLastTime() {
        return lastTime;
    }
}
