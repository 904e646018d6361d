package com.selnorex.bluetooth.constants;

import java.util.UUID;

/**
 * The band's GATT: its own service (characteristic 1 takes commands, characteristic 2 notifies
 * replies), the standard heart-rate and HID services, and the standard notification descriptor.
 */
public class BluetoothUuidConstant {
    public static final UUID UUID_SERVICE = UUID.fromString("7d2e0001-3c5a-4e1b-9f38-4c38d1b00001");
    public static final UUID UUID_CHARACTERISTIC_1 = UUID.fromString("7d2e0002-3c5a-4e1b-9f38-4c38d1b00001");
    public static final UUID UUID_CHARACTERISTIC_2 = UUID.fromString("7d2e0003-3c5a-4e1b-9f38-4c38d1b00001");
    public static final UUID UUID_CHARACTERISTIC_2_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_HID_SERVICE = UUID.fromString("00001812-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_HID_SERVICE_CHARACTERISTIC = UUID.fromString("00002a4d-0000-1000-8000-00805f9b34fb");
}
