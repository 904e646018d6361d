/*
 * Static accessors read and write five app settings through the shared instance returned by
 * getInstance, each under a fixed string key; every getter supplies its own default for when
 * nothing has been saved under that key.
 */
package cn.selnorex.l38t.config;

import cn.selnorex.netlib.config.BaseLocalConfig;

import java.util.Locale;

public class AppConfig extends BaseLocalConfig{
    /**
     * These strings are the stored names, so renaming one makes values saved under the old key
     * unreachable and the getter falls back to its default.
     */
    private static final String key_first_install ="key_first_install";
    private static final String key_show_emergency_mode = "key_show_emergency_mode";
    private static final String key_local_unit ="key_local_unit";
    private static final String key_local_lanuage ="key_local_lanuage";
    private static final String key_local_city_place = "key_local_city_place";

    /**
     * Defaults to true, so a new install reads as first install until setFirstInstall(false) is
     * saved.
     */
    public static boolean getFirstInstall(){
        return AppConfig.getInstance().getBoolean(key_first_install,true);
    }
    public static void setFirstInstall(boolean flag){
        AppConfig.getInstance().saveBoolean(key_first_install,flag);
    }

    public static boolean getShowEmergency_Mode(){
        return AppConfig.getInstance().getBoolean(key_show_emergency_mode,false);
    }
    public static void setShowEmergency_Mode(boolean flag){
        AppConfig.getInstance().saveBoolean(key_show_emergency_mode,flag);
    }

    public static int getLocalUnit(){
        // Falls back to unit 1 when none is saved.
        return AppConfig.getInstance().getInt(key_local_unit,1);
    }
    public static void setLocalUnit(int unit){
        AppConfig.getInstance().saveInt(key_local_unit,unit);
    }


    //  local English default
    public static String getLocalLanuage(){
        // Locale.ENGLISH.getLanguage() yields "en", returned when no language is stored.
        String defaultL = Locale.ENGLISH.getLanguage();
        return AppConfig.getInstance().getString(key_local_lanuage,defaultL);
    }
    public static void setLocalLanuage(String lanuage){
        AppConfig.getInstance().saveString(key_local_lanuage,lanuage);
    }

    public static String getLocalCityPlace(){
        // An empty string, not null, is returned when no city has been saved.
        return AppConfig.getInstance().getString(key_local_city_place,"");
    }
    public static void setLocalCityPlace(String cityPlace){
        AppConfig.getInstance().saveString(key_local_city_place,cityPlace);
    }

}
