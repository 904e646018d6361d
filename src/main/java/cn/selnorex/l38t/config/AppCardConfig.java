/*
 * Four boolean flags in BaseLocalConfig, one per main-screen card: sport, heart, sleep and ads.
 * Every getter defaults to true, so a card shows until its setter stores false. Each flag has its
 * own key, so hiding one card leaves the others as they were.
 */
package cn.selnorex.l38t.config;

import cn.selnorex.netlib.config.BaseLocalConfig;

/**
 * Which cards the main screen shows; all of them until EditCardActivity hides one.
 */
public class AppCardConfig extends BaseLocalConfig {
    /**
     * These strings are the stored names. Renaming one loses the saved choice, and that card shows
     * again.
     */
    private static final String key_card_sport_show = "key_card_sport_show";
    private static final String key_card_heart_show = "key_card_heart_show";
    private static final String key_card_sleep_show = "key_card_sleep_show";
    private static final String key_card_ads_show = "key_card_ads_show";

    public static boolean getCardSportShow() {
        return getInstance().getBoolean(key_card_sport_show, true);
    }

    public static void setCardSportShow(boolean show) {
        getInstance().saveBoolean(key_card_sport_show, show);
    }

    public static boolean getCardHeartShow() {
        return getInstance().getBoolean(key_card_heart_show, true);
    }

    public static void setCardHeartShow(boolean show) {
        getInstance().saveBoolean(key_card_heart_show, show);
    }

    public static boolean getCardSleepShow() {
        return getInstance().getBoolean(key_card_sleep_show, true);
    }

    public static void setCardSleepShow(boolean show) {
        getInstance().saveBoolean(key_card_sleep_show, show);
    }

    public static boolean getCardAdsShow() {
        return getInstance().getBoolean(key_card_ads_show, true);
    }

    public static void setCardAdsShow(boolean show) {
        getInstance().saveBoolean(key_card_ads_show, show);
    }
}
