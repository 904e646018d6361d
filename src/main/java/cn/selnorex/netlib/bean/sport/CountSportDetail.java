package cn.selnorex.netlib.bean.sport;

/** Sport of one slot: unitFormat is the weekday from Sunday = 0, the day of the month or the hour from 1; distance in m, duration in s. */
public class CountSportDetail {

    private int unitFormat;
    private int step;
    private float calorie;
    private float distance;
    private int duration;

    public int getUnitFormat() {
        return unitFormat;
    }

    public int getStep() {
        return step;
    }

    public float getCalorie() {
        return calorie;
    }

    public float getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
