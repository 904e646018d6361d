/*
 * Keeps one boolean per kind of push, each under its own key, in the shared BaseLocalConfig
 * instance. Every getter reads its key with false as the default, and every setter saves it.
 * SelnoRexPushService.isOn reads these switches before each send, so a change takes effect at the
 * next event without restarting the service.
 */
package cn.selnorex.push.config;

import cn.selnorex.netlib.config.BaseLocalConfig;

/**
 * Which phone events go to the band, as the band last reported its switches (all off until then):
 * incoming and missed calls, SMS, social apps, e-mail, calendar, and the band's anti-lost alarm.
 */
public class PushConfig extends BaseLocalConfig {

    /**
     * The stored values live under these key strings. Renaming one leaves the old value behind,
     * and that switch reads false again until it is set.
     */
    private static final String key_incoming_call = "key_push_incoming_call";
    private static final String key_miss_call = "key_push_miss_call";
    private static final String key_enable_sms = "key_push_enable_sms";
    private static final String key_enable_mail = "key_push_enable_mail";
    private static final String key_enable_mm = "key_push_enable_mm";
    private static final String key_enable_schedule = "key_push_enable_schedule";
    private static final String key_anti_lost = "key_push_anti_lost";

    public static boolean getIncomingCall() {
        // A key that was never saved reads false, so each kind stays off until it is set.
        return getInstance().getBoolean(key_incoming_call, false);
    }

    public static void setIncomingCall(boolean on) {
        getInstance().saveBoolean(key_incoming_call, on);
    }

    public static boolean getMissCall() {
        return getInstance().getBoolean(key_miss_call, false);
    }

    public static void setMissCall(boolean on) {
        getInstance().saveBoolean(key_miss_call, on);
    }

    public static boolean getEnableSms() {
        return getInstance().getBoolean(key_enable_sms, false);
    }

    public static void setEnableSms(boolean on) {
        getInstance().saveBoolean(key_enable_sms, on);
    }

    public static boolean getEnableMail() {
        return getInstance().getBoolean(key_enable_mail, false);
    }

    public static void setEnableMail(boolean on) {
        getInstance().saveBoolean(key_enable_mail, on);
    }

    /** Social and chat apps. */
    public static boolean getEnableMm() {
        // This switch also covers any push type that isOn in SelnoRexPushService does not list by
        // name, because its switch falls through to here.
        return getInstance().getBoolean(key_enable_mm, false);
    }

    public static void setEnableMm(boolean on) {
        getInstance().saveBoolean(key_enable_mm, on);
    }

    public static boolean getEnableSchedule() {
        return getInstance().getBoolean(key_enable_schedule, false);
    }

    public static void setEnableSchedule(boolean on) {
        getInstance().saveBoolean(key_enable_schedule, on);
    }

    public static boolean getAntiLost() {
        return getInstance().getBoolean(key_anti_lost, false);
    }

    public static void setAntiLost(boolean on) {
        getInstance().saveBoolean(key_anti_lost, on);
    }

    /** All off, as after logout. */
    public static void resetPushConfig() {
        // Each setter writes its own key, so this makes seven separate saves rather than one
        // batch.
        setIncomingCall(false);
        setMissCall(false);
        setEnableSms(false);
        setEnableMail(false);
        setEnableMm(false);
        setEnableSchedule(false);
        setAntiLost(false);
    }
}
