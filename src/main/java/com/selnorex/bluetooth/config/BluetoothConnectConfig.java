package com.selnorex.bluetooth.config;

/**
 * Reconnect attempts, the wait before each (ms), and the gap between the 20-byte packets of one
 * command (ms).
 */
public class BluetoothConnectConfig {

    public static int getTotalReconnectTimes() {
        return 3;
    }

    public static long getReconnectDeviceDelayTime() {
        return 3000;
    }

    public static int getPackageSendDelayTime() {
        return 100;
    }
}
