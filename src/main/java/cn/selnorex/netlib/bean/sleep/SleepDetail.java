package cn.selnorex.netlib.bean.sleep;

/** A sleep state from its start: 16 start, 0 deep, 1 light, 2/3 awake, 17/18 end. */
public class SleepDetail {

    private String startTime;
    private int status;

    public String getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }
}
