package cn.selnorex.netlib.bean.sport;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of sport/queryUploadSportTime: start of the newest uploaded record, "" for none. */
public class QuerySportLastTimeObtain extends BaseObtainBean {

    private String lastTime;

    public String getLastTime() {
        return lastTime;
    }
}
