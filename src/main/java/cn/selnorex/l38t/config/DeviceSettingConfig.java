/*
 * Saves the do-not-disturb switch as a boolean through BaseLocalConfig; this class offers only the
 * setter.
 */
package cn.selnorex.l38t.config;

import cn.selnorex.netlib.config.BaseLocalConfig;

/** Band settings kept on the phone: do-not-disturb. */
public class DeviceSettingConfig extends BaseLocalConfig {

    private static final String key_not_disturb = "key_not_disturb";

    public static void setNotDisturb(boolean notDisturb) {
        getInstance().saveBoolean(key_not_disturb, notDisturb);
    }
}
