package com.selnorex.bluetooth.bean;

/**
 * One sleep record of the band: the sleep state that begins at its time stamp.
 */
public class SleepData {
    public int sleep_id;
    public int sleep_type;
    public long sleep_time_stamp;
    public long sleep_local_time_stamp;

    public SleepData() {
    }

    public SleepData(int sleep_id, int sleep_type, long sleep_time_stamp, long sleep_local_time_stamp) {
        this.sleep_id = sleep_id;
        this.sleep_type = sleep_type;
        this.sleep_time_stamp = sleep_time_stamp;
        this.sleep_local_time_stamp = sleep_local_time_stamp;
    }
}
