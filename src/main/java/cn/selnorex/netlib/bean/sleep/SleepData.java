/*
 * Holds one night read-only: its start and end, the per-stage durations, an awake count and the
 * list of state changes in details.
 */
package cn.selnorex.netlib.bean.sleep;

import java.util.List;

/** One night as uploaded: durations in minutes and its states. */
public class SleepData {

    private String startTime;
    private String endTime;
    private float deepDuration;
    private float lightDuration;
    /**
     * totalDuration and sleepDuration are separate fields. Nothing here derives either from the
     * deep and light values, so each is read exactly as the answer sent it.
     */
    private float totalDuration;
    private float sleepDuration;
    private float awakeCount;
    private List<SleepDetail> details;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public float getDeepDuration() {
        return deepDuration;
    }

    public float getLightDuration() {
        return lightDuration;
    }

    public float getTotalDuration() {
        return totalDuration;
    }

    public float getSleepDuration() {
        return sleepDuration;
    }

    public float getAwakeCount() {
        return awakeCount;
    }

    public List<SleepDetail> getDetails() {
        return details;
    }
}
