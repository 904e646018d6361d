package com.selnorex.bluetooth.bean;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

/**
 * A device seen by a scan, with its signal strength.
 */
public class BluetoothScanDevice implements Serializable {

    public transient BluetoothDevice device;
    public int rssi;

    public BluetoothScanDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }
}
