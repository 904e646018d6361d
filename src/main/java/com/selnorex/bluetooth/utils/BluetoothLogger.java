package com.selnorex.bluetooth.utils;

import android.util.Log;

/**
 * The app's log, under the caller's tag.
 */
public class BluetoothLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
