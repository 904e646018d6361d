package com.selnorex.bluetooth.bean;

/**
 * One heart-rate record (type 0) or mood and tiredness record (type 1) of the band.
 */
public class HeartData {
    public int type;
    public int id;
    public int heartRate_value;
    public int mood_value;
    public int tired_value;
    public long time_stamp;
    public long local_time_stamp;
}
