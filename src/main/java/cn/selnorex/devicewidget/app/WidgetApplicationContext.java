/*
 * Process-wide holder shared between the widget provider and the app. It keeps the app context,
 * the listener for widget events, and one mutable DeviceStatus that the app writes and the widget
 * reads on each redraw. The single instance is created lazily on first access.
 */
package cn.selnorex.devicewidget.app;

import android.content.Context;

import cn.selnorex.devicewidget.interfaces.DeviceSyncWidgetListener;

/**
 * The widget's side of the app: its context, the app's listener for the widget's taps, and the
 * band's battery and connection as last seen.
 */
public class WidgetApplicationContext {

    private static WidgetApplicationContext instance;
    private Context appContext;
    private DeviceSyncWidgetListener deviceSyncWidgetListener;
    /**
     * Final and never replaced: every caller gets the same object and changes it in place through
     * its setters.
     */
    private final DeviceStatus deviceStatus = new DeviceStatus();

    /**
     * Synchronized, so concurrent first calls still create exactly one instance.
     */
    public static synchronized WidgetApplicationContext getInstance() {
        if (instance == null) {
            instance = new WidgetApplicationContext();
        }
        return instance;
    }

    /**
     * The stored context stays null until init is called.
     */
    public void init(Context context) {
        appContext = context;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Returns null until setDeviceSyncWidgetListener is called; callers check for that.
     */
    public DeviceSyncWidgetListener getDeviceSyncWidgetListener() {
        return deviceSyncWidgetListener;
    }

    public void setDeviceSyncWidgetListener(DeviceSyncWidgetListener listener) {
        deviceSyncWidgetListener = listener;
    }

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    /** Battery in % (-1 unknown, 255 charging) and connection (1 connected, 0 not). */
    public static class DeviceStatus {

        /**
         * Starts at -1, so the widget shows "--" until a real reading is set.
         */
        private int power = -1;
        /**
         * Defaults to 0, so the status reads as disconnected until set to 1.
         */
        private int connectState;

        public int getPower() {
            return power;
        }

        public void setPower(int power) {
            this.power = power;
        }

        public int getConnectState() {
            return connectState;
        }

        public void setConnectState(int connectState) {
            this.connectState = connectState;
        }
    }
}
