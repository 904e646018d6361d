package cn.selnorex.l38t.model.bean;

/**
 * One heart-rate reading of the day list: its time ("HH:mm") and beats per minute.
 */
public class HeartBeatBean {
    private long timeStamp;
    private String time;
    private int value;

    public HeartBeatBean(long timeStamp, String time, int value) {
        this.timeStamp = timeStamp;
        this.time = time;
        this.value = value;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getTime() {
        return time;
    }

    public int getValue() {
        return value;
    }
}
