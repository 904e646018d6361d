/*
 * A lazily created singleton holds copy-on-write lists of state, scan, connect and heart-rate
 * listeners, which the Bluetooth layer walks when it notifies them. Frames from the band are
 * checked by isDeviceFunctionsData only after enableDeviceFunctions has been called. onDestory
 * clears every list and turns that check off again, but it leaves the function listener in place.
 */
package com.selnorex.bluetooth.manage;

import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;
import com.selnorex.bluetooth.interfaces.BluetoothManagerScanListener;
import com.selnorex.bluetooth.interfaces.BluetoothStateListener;
import com.selnorex.bluetooth.interfaces.DeviceFunctionListener;
import com.selnorex.bluetooth.interfaces.HeartRateBloodOxygenListener;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.protocol.command.base.DeviceSendCommand;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the Bluetooth layer. The band's own packets are told to the one function
 * listener the app sets, once the link is ready; it stays when the lists are cleared.
 */
public class BluetoothListenerManager {

    private static BluetoothListenerManager listenerManager;

    /**
     * The lists are copy-on-write, so a listener may add or remove itself during a notification
     * while the loop keeps walking its own snapshot.
     */
    private final List<BluetoothStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<BluetoothManagerScanListener> scanListeners = new CopyOnWriteArrayList<>();
    private final List<BluetoothManagerDeviceConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private final List<HeartRateBloodOxygenListener> heartRateBloodOxygenListeners = new CopyOnWriteArrayList<>();
    private DeviceFunctionListener functionListener;
    /**
     * Volatile, so a change made on one thread is seen by frame checks running on another.
     */
    private volatile boolean deviceFunctionsEnabled;

    public static synchronized BluetoothListenerManager getInstance() {
        if (listenerManager == null) {
            listenerManager = new BluetoothListenerManager();
        }
        return listenerManager;
    }

    public List<BluetoothStateListener> getStateListeners() {
        return stateListeners;
    }

    public List<BluetoothManagerScanListener> getScanListeners() {
        return scanListeners;
    }

    public List<BluetoothManagerDeviceConnectListener> getConnectListeners() {
        return connectListeners;
    }

    public List<HeartRateBloodOxygenListener> getHeartRateBloodOxygenListeners() {
        return heartRateBloodOxygenListeners;
    }

    /**
     * Only connect listeners are checked for duplicates here. Registering the same one twice still
     * gives one callback per event.
     */
    public void addConnectListener(BluetoothManagerDeviceConnectListener listener) {
        if (!connectListeners.contains(listener)) {
            connectListeners.add(listener);
        }
    }

    public void removeConnectListener(BluetoothManagerDeviceConnectListener listener) {
        connectListeners.remove(listener);
    }

    public DeviceFunctionListener getFunctionListener() {
        return functionListener;
    }

    public void setFunctionListener(DeviceFunctionListener functionListener) {
        this.functionListener = functionListener;
    }

    public void enableDeviceFunctions() {
        deviceFunctionsEnabled = true;
    }

    /**
     * The band's own packet in this frame, or null when the frame is a reply.
     */
    public DeviceSendCommand isDeviceFunctionsData(byte[] frame) {
        // The frame needs at least seven bytes because indexes 5 and 6 are read. For example, a
        // 6-byte frame with the right head and action still returns null, as does any frame before
        // enableDeviceFunctions.
        if (deviceFunctionsEnabled && frame.length >= 7 && frame[0] == CommandConstant.FRAME_HEAD
                && frame[2] == CommandConstant.ACTION_DEVICE_SEND) {
            return new DeviceSendCommand(frame[5], frame[6]);
        }
        return null;
    }

    public void onDestory() {
        stateListeners.clear();
        scanListeners.clear();
        connectListeners.clear();
        heartRateBloodOxygenListeners.clear();
        // functionListener is not touched, so it keeps receiving frames once functions are enabled
        // again.
        deviceFunctionsEnabled = false;
    }
}
