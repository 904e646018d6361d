/*
 * Keeps a reported flag and three long time values in the shared preference file; each reads false
 * or 0 until it is set.
 */
package cn.selnorex.netlib.config;

/**
 * What the one-time phone-model report sends, and whether it was accepted.
 */
public class PhoneModeConfig extends BaseLocalConfig {

    private static final String key_phone_reported = "key_phone_reported";
    private static final String key_install_time = "key_install_time";
    private static final String key_synchro_time = "key_synchro_time";
    private static final String key_data_report_time = "key_data_report_time";

    public static boolean isReported() {
        // Reads false until setReported(true) is saved, so a fresh install or cleared app data
        // counts as not reported.
        return getInstance().getBoolean(key_phone_reported, false);
    }

    public static void setReported(boolean reported) {
        getInstance().saveBoolean(key_phone_reported, reported);
    }

    public static long getInstallTime() {
        // The default is 0, so a stored time of 0 cannot be told apart from a time that was never
        // saved; the same holds for the two getters below.
        return getInstance().getLong(key_install_time, 0);
    }

    public static void setInstallTime(long time) {
        getInstance().saveLong(key_install_time, time);
    }

    public static long getSynchroTime() {
        return getInstance().getLong(key_synchro_time, 0);
    }

    public static void setSynchroTime(long time) {
        getInstance().saveLong(key_synchro_time, time);
    }

    public static long getDataReportTime() {
        return getInstance().getLong(key_data_report_time, 0);
    }

    public static void setDataReportTime(long time) {
        getInstance().saveLong(key_data_report_time, time);
    }
}
