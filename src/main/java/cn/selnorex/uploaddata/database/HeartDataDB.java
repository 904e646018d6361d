/*
 * Stores one row per heart reading. DeviceDataSaver queries on type, so heart-rate rows feed the
 * charts and heart uploads, and mood rows feed the mood uploads.
 */
package cn.selnorex.uploaddata.database;

/**
 * A heart-rate (type 0) or mood and tiredness (type 1) record read from the band.
 */
public class HeartDataDB extends BandRecordDB {

    /**
     * This type is filtered in queries with type=?, and getNextTimeStamp works on it, so each type
     * has its own next band read.
     */
    private int type;
    private int heartRate;
    private int mood;
    private int tired;

    /**
     * LitePal needs this no-argument constructor to build rows from query results.
     */
    public HeartDataDB() {
    }

    public HeartDataDB(int userId, int type, long time_stamp, long local_time_stamp, int heartRate, int mood, int tired) {
        super(userId, time_stamp, local_time_stamp);
        this.type = type;
        this.heartRate = heartRate;
        this.mood = mood;
        this.tired = tired;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getMood() {
        return mood;
    }

    public int getTired() {
        return tired;
    }
}
