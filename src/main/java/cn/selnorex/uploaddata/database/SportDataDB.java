/*
 * Stores one row per sport record. DeviceDataSaver adds these values into chart slots and copies
 * them one by one into uploads.
 */
package cn.selnorex.uploaddata.database;

/**
 * A sport record read from the band: steps, calories (cal), distance (m) and duration (s).
 */
public class SportDataDB extends BandRecordDB {

    /**
     * These are whole numbers. Slot totals add them as int, so a sum past Integer.MAX_VALUE would
     * wrap around.
     */
    private int step;
    private int calorie;
    private int distance;
    private int duration;

    /**
     * LitePal needs this no-argument constructor to build rows from query results.
     */
    public SportDataDB() {
    }

    public SportDataDB(int userId, long time_stamp, long local_time_stamp, int step, int calorie, int distance, int duration) {
        super(userId, time_stamp, local_time_stamp);
        this.step = step;
        this.calorie = calorie;
        this.distance = distance;
        this.duration = duration;
    }

    public int getStep() {
        return step;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
