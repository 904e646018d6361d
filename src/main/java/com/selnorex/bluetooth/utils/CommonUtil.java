/*
 * Sleeps the current thread without throwing, and scans the running services for one whose class
 * name matches exactly.
 */
package com.selnorex.bluetooth.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Thread sleeps and the running-service check.
 */
public class CommonUtil {

    public static void threadDelayTime(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interruption ends the sleep early. The interrupt flag that sleep cleared is set
            // again, so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
