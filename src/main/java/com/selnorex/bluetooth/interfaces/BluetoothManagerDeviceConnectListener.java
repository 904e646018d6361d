package com.selnorex.bluetooth.interfaces;

import android.bluetooth.BluetoothDevice;

/**
 * Told how the link to the band goes: connected, failed, ready for commands, timed out.
 */
public interface BluetoothManagerDeviceConnectListener {
    void onConnected(BluetoothDevice device);

    void onConnectFailed();

    void onEnableToSendComand(BluetoothDevice device);

    void onConnectDeviceTimeOut();
}
