package cn.selnorex.l38t.model.database;

import org.litepal.crud.DataSupport;

/**
 * A server answer kept for offline charts: the user's and band's, its type (1 day, 2 week,
 * 3 month), its period (epoch seconds) and the answer as JSON.
 */
public abstract class DataCacheDB extends DataSupport {

    private int userId;
    private String deviceId;
    private int dataType;
    private long startTime;
    private long endTime;
    private String contents;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
