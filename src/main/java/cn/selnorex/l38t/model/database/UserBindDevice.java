/*
 * Keeps, in a LitePal table, the band each user has bound, keyed by userId. Lookups take the first
 * row whose userId matches. updateOrAddByUserId rewrites every matching row and inserts only when
 * none matched, so a user normally has a single row. The getters and setters carry the band's
 * address, id, version, name, type and bind time between the screens and the table.
 */
package cn.selnorex.l38t.model.database;

import org.litepal.crud.DataSupport;

/**
 * The band bound to a user: one row per user.
 */
public class UserBindDevice extends DataSupport {

    private int userId;
    private String deviceAddress;
    private String deviceId;
    private String deviceVersion;
    private String bindTime;
    private String deviceName;
    private String deviceType;

    /** The user's bound band, null when none. */
    public static UserBindDevice getBindDevice(int userId) {
        // findFirst gives null when no row matches, and getBindDeviceId turns that into an empty
        // id.
        return DataSupport.where("userId=?", String.valueOf(userId)).findFirst(UserBindDevice.class);
    }

    /** The id of the user's bound band, "" when none. */
    public static String getBindDeviceId(int userId) {
        UserBindDevice bindDevice = getBindDevice(userId);
        return bindDevice == null || bindDevice.deviceId == null ? "" : bindDevice.deviceId;
    }

    /** Rewrites the user's row, or adds it. */
    public static void updateOrAddByUserId(UserBindDevice bindDevice) {
        // updateAll returns how many rows it changed; 0 means the user has no row yet, so the
        // object is saved as a new one.
        if (bindDevice.updateAll("userId=?", String.valueOf(bindDevice.userId)) == 0) {
            bindDevice.save();
        }
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
