package com.selnorex.bluetooth.bean;

import java.io.Serializable;

/**
 * One reminder held by the band. remind_week is seven '0'/'1' characters, remind_set_ok its switch.
 */
public class RemindData implements Serializable {
    public int remind_id;
    public int remind_type;
    public int remind_time_hours;
    public int remind_time_minutes;
    public int remind_set_ok;
    public String remind_week;
    public String remind_text;
}
