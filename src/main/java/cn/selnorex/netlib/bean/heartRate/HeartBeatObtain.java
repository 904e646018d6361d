/*
 * Wraps the readings of the range query. getDetails hands back the stored ArrayList itself, not a
 * copy.
 */
package cn.selnorex.netlib.bean.heartRate;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

import java.util.ArrayList;

/** Answer of heartrate/queryHeartRate. */
public class HeartBeatObtain extends BaseObtainBean {

    private ArrayList<HeartBeatData> details;

    public ArrayList<HeartBeatData> getDetails() {
        return details;
    }
}
