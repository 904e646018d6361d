package com.selnorex.bluetooth.interfaces;

/**
 * Told when the phone's Bluetooth turns on or off.
 */
public interface BluetoothStateListener {
    void stateOn();

    void stateOff();
}
