package com.selnorex.bluetooth.app;

import android.content.Context;

/**
 * The application context the Bluetooth layer works with; the Application hands it over first.
 */
public class BluetoothApplicationContext {

    private static final BluetoothApplicationContext instance = new BluetoothApplicationContext();
    private Context appContext;

    public static BluetoothApplicationContext getInstance() {
        return instance;
    }

    public static boolean checkApplicationContextNull() {
        return instance.appContext == null;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }
}
