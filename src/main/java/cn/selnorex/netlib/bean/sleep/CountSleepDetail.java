package cn.selnorex.netlib.bean.sleep;

/** Sleep of one day in minutes; unitFormat is the weekday ("Sunday"...) or the day of the month ("1"...). */
public class CountSleepDetail {

    private String unitFormat;
    private float sleepDuration;
    private float deepDuration;
    private float lightDuration;
    private float awakeCount;

    public String getUnitFormat() {
        return unitFormat;
    }

    public float getSleepDuration() {
        return sleepDuration;
    }

    public float getDeepDuration() {
        return deepDuration;
    }

    public float getLightDuration() {
        return lightDuration;
    }

    public float getAwakeCount() {
        return awakeCount;
    }
}
