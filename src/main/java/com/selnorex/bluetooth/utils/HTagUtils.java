/*
 * Wraps android.util.Log with the fixed tag "H_TAG" and one static switch that gates every method.
 * isShowLog starts false and nothing shown sets it, so these calls log nothing. The upper-case
 * methods behave the same as their lower-case counterparts at the same log levels.
 */
package com.selnorex.bluetooth.utils;

import android.util.Log;

/**
 * 调试打印日志
 */

public class HTagUtils {

    private static boolean isShowLog = false;
    private static final String TAG = "H_TAG";

    public HTagUtils() {
    }

    public static void i(String msg) {
        if (isShowLog)
            Log.i(TAG, msg);


    }

    public static void d(String msg) {
        if (isShowLog)
            Log.d(TAG, msg);

    }

    public static void w(String msg) {
        if (isShowLog)
            Log.w(TAG, msg);
    }

    public static void e(String msg) {
        if (isShowLog)
            Log.e(TAG, msg);
    }


    public static void I(String msg) {
        if (isShowLog)
            Log.i(TAG, msg);
    }

    public static void D(String msg) {
        if (isShowLog)
            Log.d(TAG, msg);
    }

    public static void W(String msg) {
        if (isShowLog)
            Log.w(TAG, msg);
    }

    public static void E(String msg) {
        if (isShowLog)
            Log.e(TAG, msg);
    }
}
