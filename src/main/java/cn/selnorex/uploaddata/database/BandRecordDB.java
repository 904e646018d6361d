package cn.selnorex.uploaddata.database;

import org.litepal.crud.DataSupport;

/**
 * A record read from the band for a user: the band's time stamp (its wall clock counted as UTC,
 * where its next read starts) and the epoch seconds of it.
 */
public abstract class BandRecordDB extends DataSupport {

    private int userId;
    private long time_stamp;
    private long local_time_stamp;

    BandRecordDB() {
    }

    BandRecordDB(int userId, long time_stamp, long local_time_stamp) {
        this.userId = userId;
        this.time_stamp = time_stamp;
        this.local_time_stamp = local_time_stamp;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public long getLocal_time_stamp() {
        return local_time_stamp;
    }
}
