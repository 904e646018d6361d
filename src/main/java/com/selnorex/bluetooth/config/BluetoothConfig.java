/*
 * Keeps the bound band's address in the shared local config under one key. It reads back as the
 * empty string when none was saved.
 */
package com.selnorex.bluetooth.config;

import android.content.Context;

import cn.selnorex.netlib.config.BaseLocalConfig;

/**
 * The address of the bound band; "" while none is bound.
 */
public class BluetoothConfig extends BaseLocalConfig {

    private static final String key_default_mac = "key_bluetooth_default_mac";

    public static String getDefaultMac(Context context) {
        return getInstance().getString(key_default_mac, "");
    }

    public static void setDefaultMac(Context context, String mac) {
        // Null is stored as empty, so clearing the binding reads back the same as no band.
        getInstance().saveString(key_default_mac, mac == null ? "" : mac);
    }
}
