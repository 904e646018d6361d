package com.selnorex.bluetooth.interfaces;

import com.selnorex.bluetooth.bean.BluetoothScanDevice;

/**
 * Told of each device a scan finds, and of the scan's end.
 */
public interface BluetoothManagerScanListener {
    void onDeviceFound(BluetoothScanDevice device);

    void onDeviceScanEnd();
}
