package com.selnorex.bluetooth.config;

import cn.selnorex.netlib.config.BaseLocalConfig;

/**
 * Reconnect attempts, the wait before each (ms), and the gap between the 20-byte packets of one
 * command (ms).
 */
public class BluetoothConnectConfig extends BaseLocalConfig {

    private static final String key_total_reconnect_times = "key_bluetooth_total_reconnect_times";
    private static final String key_reconnect_delay_time = "key_bluetooth_reconnect_delay_time";
    private static final String key_package_send_delay_time = "key_bluetooth_package_send_delay_time";

    public static int getTotalReconnectTimes() {
        return getInstance().getInt(key_total_reconnect_times, 3);
    }

    public static long getReconnectDeviceDelayTime() {
        return getInstance().getLong(key_reconnect_delay_time, 3000);
    }

    public static int getPackageSendDelayTime() {
        return getInstance().getInt(key_package_send_delay_time, 100);
    }
}
