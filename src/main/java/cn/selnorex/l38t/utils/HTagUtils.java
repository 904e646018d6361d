/*
 * Static logging wrappers that forward messages to Android Log under one fixed tag, but only while
 * isShowLog is true; it starts false. The upper-case methods simply call their lower-case
 * counterparts.
 */
package cn.selnorex.l38t.utils;

import android.util.Log;

public class HTagUtils
{
    private static final String TAG = "H_TAG";

    private static boolean isShowLog = false;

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
        i(msg);
    }

    public static void D(String msg) {
        d(msg);
    }

    public static void W(String msg) {
        w(msg);
    }

    public static void E(String msg) {
        e(msg);
    }

}
