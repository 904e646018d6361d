package com.selnorex.bluetooth.manage;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.selnorex.bluetooth.bean.BluetoothScanDevice;
import com.selnorex.bluetooth.constants.BluetoothUuidConstant;
import com.selnorex.bluetooth.protocol.CommandSendHelper;
import com.selnorex.bluetooth.utils.BluetoothLogger;

/**
 * Holds the link to the band: scans, connects, bonds, discovers the services, enables the
 * notifications one descriptor at a time, hands the gatt to CommandSendHelper, and broadcasts
 * (locally) each step and every packet the band notifies.
 */
public class BluetoothService extends Service {

    private static final String TAG = BluetoothService.class.getSimpleName();
    private static final String ACTION = "cn.selnorex.bluetooth.manage.";
    private static final String EXTRA_DATA = ACTION + "EXTRA_DATA";
    private static final String[] ACTIONS = {"ACTION_DATA_AVAILABLE", "ACTION_BLUETOOTH_PRI_NOT_GRANT",
            "ACTION_FIND_DEVICE", "ACTION_NOT_FIND_DEVICE", "ACTION_GATT_SERVICES_DISCOVERED",
            "ACTION_GATT_GET_READY_TO_SEND", "ACTION_HEART_DATA_AVAILABLE", "ACTION_BLOOD_OXYGEN_DATA_AVAILABLE",
            "ACTION_GATT_CONNECTED", "ACTION_GATT_TIMEOUT", "ACTION_GATT_DISCONNECTED"};
    private static final long SCAN_PERIOD = 10 * 1000;
    private static final long CONNECT_TIME_OUT = 20 * 1000;

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    private volatile BluetoothGatt gatt;
    private volatile boolean connected;
    private volatile boolean enableCmd;
    /**
     * The address a scan looks for to connect; null while scanning for the user.
     */
    private String scanMac;
    private int notifyStep;

    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    public static IntentFilter makeGattIntentFilter() {
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(ACTION + action);
        }
        return filter;
    }

    public static IntentFilter makeBluetoothAdapterIntentFilter() {
        return new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    public boolean init() {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        return adapter != null;
    }

    public int getBluetoothAdapterState() {
        return adapter == null ? BluetoothAdapter.STATE_OFF : adapter.getState();
    }

    public boolean isEnableCmd() {
        return enableCmd;
    }

    public boolean isDeviceConnected() {
        return connected;
    }

    public void startDiscovery() {
        scan(null);
    }

    public void cancelDiscovery() {
        stopScan();
    }

    public boolean connectByScan(String mac) {
        return scan(mac);
    }

    public boolean connect(String mac) {
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        connectBluetoothDevice(adapter.getRemoteDevice(mac));
        return true;
    }

    public void connectBluetoothDevice(BluetoothDevice device) {
        close();
        handler.postDelayed(connectTimeOut, CONNECT_TIME_OUT);
        try {
            gatt = device.connectGatt(this, false, gattCallback);
        } catch (SecurityException e) {
            handler.removeCallbacks(connectTimeOut);
            send(new Intent(ACTION + "ACTION_BLUETOOTH_PRI_NOT_GRANT"));
        }
    }

    public BluetoothDevice getPairedDevice(String mac) {
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (device.getAddress().equals(mac)) {
                    return device;
                }
            }
        } catch (SecurityException e) {
            BluetoothLogger.d(TAG, "no permission to read the paired devices");
        }
        return null;
    }

    public boolean makeBlePair(BluetoothDevice device, boolean showConfirmation) {
        return device.getBondState() == BluetoothDevice.BOND_BONDED || device.createBond();
    }

    public void unPairDevice(String mac) {
        BluetoothDevice device = getPairedDevice(mac);
        try {
            if (device != null) {
                device.getClass().getMethod("removeBond").invoke(device);
            }
        } catch (Exception e) {
            BluetoothLogger.d(TAG, "removeBond failed: " + e);
        }
    }

    public void disconnect() {
        enableCmd = false;
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void close() {
        handler.removeCallbacks(connectTimeOut);
        stopScan();
        enableCmd = false;
        connected = false;
        CommandSendHelper.getInstance().destory();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    private boolean scan(String mac) {
        stopScan();
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return false;
        }
        scanMac = mac;
        // Posted first: a scan may report at once, and finding the device cancels it.
        handler.postDelayed(scanEnd, SCAN_PERIOD);
        try {
            scanner.startScan(scanCallback);
        } catch (SecurityException e) {
            stopScan();
            send(new Intent(ACTION + "ACTION_BLUETOOTH_PRI_NOT_GRANT"));
            return false;
        }
        return true;
    }

    private void stopScan() {
        handler.removeCallbacks(scanEnd);
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (Exception e) {
                BluetoothLogger.d(TAG, "stopScan failed: " + e);
            }
            scanner = null;
        }
    }

    private final Runnable scanEnd = new Runnable() {
        @Override
        public void run() {
            stopScan();
            send(new Intent(ACTION + (scanMac == null ? "ACTION_NOT_FIND_DEVICE" : "ACTION_GATT_TIMEOUT")));
        }
    };

    private final Runnable connectTimeOut = new Runnable() {
        @Override
        public void run() {
            close();
            send(new Intent(ACTION + "ACTION_GATT_TIMEOUT"));
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (scanMac == null) {
                send(new Intent(ACTION + "ACTION_FIND_DEVICE").putExtra(EXTRA_DATA, new BluetoothScanDevice(device, result.getRssi())));
            } else if (scanMac.equals(device.getAddress())) {
                stopScan();
                connectBluetoothDevice(device);
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt = g;
                connected = true;
                send(new Intent(ACTION + "ACTION_GATT_CONNECTED"));
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                enableCmd = false;
                handler.removeCallbacks(connectTimeOut);
                send(new Intent(ACTION + "ACTION_GATT_DISCONNECTED"));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS || g.getService(BluetoothUuidConstant.UUID_SERVICE) == null) {
                g.disconnect();
                return;
            }
            send(new Intent(ACTION + "ACTION_GATT_SERVICES_DISCOVERED").putExtra(EXTRA_DATA, g.getDevice()));
            CommandSendHelper.getInstance().init(g);
            notifyStep = 0;
            enableNextNotification();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            enableNextNotification();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (BluetoothUuidConstant.UUID_CHARACTERISTIC_2.equals(characteristic.getUuid())) {
                send(new Intent(ACTION + "ACTION_DATA_AVAILABLE").putExtra(EXTRA_DATA, value));
            } else if (BluetoothUuidConstant.UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid()) && value.length > 1) {
                // Heart Rate Measurement: flags, then the rate as 8 or (flag bit 0) 16 bits.
                int heartRate = (value[0] & 1) == 0 || value.length < 3 ? value[1] & 0xff : (value[1] & 0xff) | (value[2] & 0xff) << 8;
                send(new Intent(ACTION + "ACTION_HEART_DATA_AVAILABLE").putExtra(EXTRA_DATA, heartRate));
            }
        }
    };

    /**
     * Enables the next notification the band has (its replies, heart rate, HID); each waits for the
     * previous descriptor write. After the last, commands may go.
     */
    private void enableNextNotification() {
        CommandSendHelper helper = CommandSendHelper.getInstance();
        while (notifyStep < 3) {
            int step = notifyStep++;
            boolean started = step == 0 ? helper.writeEnableNotificationForCharacteristic2()
                    : step == 1 ? helper.writeEnableNotificationForHeartRateAndBloodOxygenCharacteristic()
                    : helper.writeEnableHIDCharacteristic();
            if (started) {
                return;
            }
        }
        if (notifyStep++ == 3) {
            handler.removeCallbacks(connectTimeOut);
            send(new Intent(ACTION + "ACTION_GATT_GET_READY_TO_SEND").putExtra(EXTRA_DATA, gatt == null ? null : gatt.getDevice()));
            // Commands may go once the manager has handled that broadcast, which sends the command
            // left in its queue: one queued before would be written twice.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    enableCmd = connected;
                }
            });
        }
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
