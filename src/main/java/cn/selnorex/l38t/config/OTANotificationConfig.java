package cn.selnorex.l38t.config;

import cn.selnorex.netlib.config.BaseLocalConfig;

/**
 * The firmware update check: the bound band's firmware version, and when the server was last asked
 * and the user last told (ms, 0 = never).
 */
public class OTANotificationConfig extends BaseLocalConfig {

    private static final String key_device_now_version = "key_ota_device_now_version";
    private static final String key_last_check_version_time = "key_ota_last_check_version_time";
    private static final String key_last_show_notification_time = "key_ota_last_show_notification_time";

    public static void setDeviceNowVersion(String version) {
        getInstance().saveString(key_device_now_version, version);
    }

    public static void setLastCheckDeviceVersionTime(long time) {
        getInstance().saveLong(key_last_check_version_time, time);
    }

    public static long getLastShowNotificationTime() {
        return getInstance().getLong(key_last_show_notification_time, 0);
    }

    public static void setLastShowNotificationTime(long time) {
        getInstance().saveLong(key_last_show_notification_time, time);
    }
}
