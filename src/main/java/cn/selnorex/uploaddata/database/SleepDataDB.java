package cn.selnorex.uploaddata.database;

/**
 * A sleep record read from the band: its number in the band's stream and its type (16 start,
 * 0 deep, 1 light, 2/3 awake, 17/18 end).
 */
public class SleepDataDB extends BandRecordDB {

    private int sleep_id;
    private int sleep_type;

    public SleepDataDB() {
    }

    public SleepDataDB(int userId, int sleep_id, int sleep_type, long time_stamp, long local_time_stamp) {
        super(userId, time_stamp, local_time_stamp);
        this.sleep_id = sleep_id;
        this.sleep_type = sleep_type;
    }

    public int getSleep_id() {
        return sleep_id;
    }

    public int getSleep_type() {
        return sleep_type;
    }

    @Override
    public String toString() {
        return "SleepDataDB{sleep_id=" + sleep_id + ", sleep_type=" + sleep_type + ", time_stamp=" + getTime_stamp()
                + ", local_time_stamp=" + getLocal_time_stamp() + "}";
    }
}
