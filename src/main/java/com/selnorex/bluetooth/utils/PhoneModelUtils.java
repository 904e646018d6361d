/*
 * Two checks look for an installed package by name. The other two compare Build.MANUFACTURER,
 * ignoring case, with a fixed name.
 */
package com.selnorex.bluetooth.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Which phone maker's music player takes the band's music keys.
 */
public class PhoneModelUtils {

    public static boolean isEMUI(Context context) {
        return hasPackage(context, "com.android.mediacenter");
    }

    public static boolean isMiui(Context context) {
        return hasPackage(context, "com.miui.player");
    }

    public static boolean isSAMSUNG() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOPPO() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static boolean hasPackage(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details, since only presence matters. A missing
            // package throws NameNotFoundException, which maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
