package cn.selnorex.netlib.bean.heartRate;

/** One heart-rate reading and its time "yyyy-MM-dd HH:mm:ss". */
public class HeartBeatData {

    private int heartAvg;
    private String endTime;

    public int getHeartAvg() {
        return heartAvg;
    }

    public String getEndTime() {
        return endTime;
    }
}
