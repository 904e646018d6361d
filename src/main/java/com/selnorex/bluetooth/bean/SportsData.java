package com.selnorex.bluetooth.bean;

/**
 * One sport record of the band: steps, calories (cal), distance (m) and duration (s) since its
 * time stamp (band seconds; the local one is the phone's epoch seconds).
 */
public class SportsData {
    public int sid;
    public int sport_steps;
    public int sport_cal;
    public int sport_distance;
    public int sport_timeTotal;
    public long sport_time_stamp;
    public long sport_local_time_stamp;
}
