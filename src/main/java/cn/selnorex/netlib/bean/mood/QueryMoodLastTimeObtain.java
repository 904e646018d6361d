package cn.selnorex.netlib.bean.mood;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of moodFatigue/queryUploadMoodTime: time of the newest uploaded record, "" for none. */
public class QueryMoodLastTimeObtain extends BaseObtainBean {

    private String lastTime;

    public String getLastTime() {
        return lastTime;
    }
}
