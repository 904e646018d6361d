package cn.selnorex.devicewidget.config;

import com.google.gson.Gson;

import cn.selnorex.devicewidget.bean.DeviceScreen;
import cn.selnorex.netlib.config.BaseLocalConfig;

/**
 * The figures the widget shows, kept while the app is not running.
 */
public class DeviceScreenShowConfig extends BaseLocalConfig {

    private static final String key_local_device_screen = "key_local_device_screen";

    /** Null clears them. */
    public static void setLocalDeviceScreen(DeviceScreen deviceScreen) {
        getInstance().saveString(key_local_device_screen, deviceScreen == null ? "" : new Gson().toJson(deviceScreen));
    }

    /** Null when there are none. */
    public static DeviceScreen getLocalDeviceScreen() {
        String json = getInstance().getString(key_local_device_screen, "");
        return json.isEmpty() ? null : new Gson().fromJson(json, DeviceScreen.class);
    }
}
