package cn.selnorex.l38t.config;

import java.util.Calendar;

import cn.selnorex.netlib.config.BaseLocalConfig;

/**
 * When the band was last synced and its battery last read (ms, 0 = never).
 */
public class DeviceSyncConfig extends BaseLocalConfig {

    private static final String key_last_sync_time = "key_last_sync_time";
    private static final String key_last_get_device_power_time = "key_last_get_device_power_time";

    public static long getLastSyncTime() {
        return getInstance().getLong(key_last_sync_time, 0);
    }

    public static void setLastSyncTime(long time) {
        getInstance().saveLong(key_last_sync_time, time);
    }

    public static void setLastGetDevicePowerTime(long time) {
        getInstance().saveLong(key_last_get_device_power_time, time);
    }

    /** Whether the last sync was on an earlier day than today (or never). */
    public static boolean checkLastSyncTimeNowIsNextDay() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return getLastSyncTime() < today.getTimeInMillis();
    }
}
