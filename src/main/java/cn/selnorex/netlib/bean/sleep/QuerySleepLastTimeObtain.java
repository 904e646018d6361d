package cn.selnorex.netlib.bean.sleep;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of sleep/querySleepTime: end of the newest uploaded night, "" for none. */
public class QuerySleepLastTimeObtain extends BaseObtainBean {

    private String lastTime;

    public String getLastTime() {
        return lastTime;
    }
}
