/*
 * Keeps one boolean in BaseLocalConfig, true by default, so the guide shows until
 * setFirstEnterMain(false) is stored.
 */
package cn.selnorex.l38t.config;

import cn.selnorex.netlib.config.BaseLocalConfig;

/**
 * Whether the main screen still shows its first-run guide.
 */
public class AppGuideConfig extends BaseLocalConfig {
    private static final String key_first_enter_main = "key_first_enter_main";

    public static boolean getFirstEnterMain() {
        return getInstance().getBoolean(key_first_enter_main, true);
    }

    public static void setFirstEnterMain(boolean first) {
        getInstance().saveBoolean(key_first_enter_main, first);
    }
}
