/*
 * Static helpers for Android runtime permissions, each check run against the application context
 * from GlobalApp. getNotYetPermissions and filterPermissions both list ungranted permissions. The
 * first always checks and returns an empty array when none are missing. The second returns null
 * below API 23, for null or empty input, or when nothing is missing. checkPermissionWithRequest
 * checks and, if needed, starts the system request; the caller can hand the later grant results to
 * checkPermissionResult, which reports to a listener. openSettingIntent opens the settings page
 * for this app.
 */
package cn.selnorex.l38t.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cn.selnorex.l38t.app.GlobalApp;

import com.selnorex.bluetooth.permission.PermissionTools;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    /**
     * Keeps input order. Iterating needs a non-null array, and the result is empty when everything
     * is granted.
     */
    public static final String[] getNotYetPermissions(String[] permissions) {
        List<String> tempPermissions = new ArrayList<>();
        for (String permission: permissions) {
            if (ContextCompat.checkSelfPermission(GlobalApp.getAppContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                tempPermissions.add(permission);
            }
        }

        String[] notYetPermissions;
        if (tempPermissions.size() == 0) {
            notYetPermissions = new String[0];
        } else {
            notYetPermissions = new String[tempPermissions.size()];
            for (int i = 0; i < tempPermissions.size(); i++)
                notYetPermissions[i] = tempPermissions.get(i);
        }

        return notYetPermissions;
    }

    public static final boolean checkPermissions(String[] permissions) {
        boolean result = true;
        // Below API 23 the loop is skipped and the answer stays true, as it does for null or empty
        // input; otherwise the first ungranted permission ends the loop with false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && null != permissions && permissions.length > 0) {
            for(String permission : permissions) {
                if(ContextCompat.checkSelfPermission(GlobalApp.getAppContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public static final String[] filterPermissions(String[] permissions) {
        // Null here means nothing to request, so callers must check for null rather than for
        // length zero.
        String[] result = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && null != permissions && permissions.length > 0) {
            ArrayList<String> deniedPermissions = new ArrayList<>();
            for(String permission : permissions) {
                if(ContextCompat.checkSelfPermission(GlobalApp.getAppContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }

            if (null != deniedPermissions && deniedPermissions.size() > 0) {
                result = new String[deniedPermissions.size()];
                for (int i = 0; i < deniedPermissions.size(); i++)
                    result[i] = deniedPermissions.get(i);
            }

        }
        return result;
    }

    // true, permissions = null or already granted
    // false, need RequestPermissions
    public static final boolean checkPermissionWithRequest(Activity activity, String[] permissions, int requestCode, PermissionTools.PermissionListener listener) {
        boolean result = true;
        if(checkPermissions(permissions)) {
            if(null != listener)
                listener.onGranted();
        } else {
            // The request is asynchronous and sends the full array, not just the ungranted
            // entries. permissions is non-null and non-empty here, since checkPermissions returned
            // false.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            result = false;
            // Only the first permission decides whether onShowTip fires.
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity,permissions[0])) {
                if(null != listener)
                    listener.onShowTip();
            }
        }
        return result;
    }

    /**
     *
     * @param grantResults
     * @return true: All granted or false: some is not.
     */
    public static final boolean checkPermissionResult(int[] grantResults, PermissionManagerListener listener) {
        // Example: {GRANTED, DENIED} breaks at the second entry, calls onDenied and returns false.
        boolean result = true;

        // A null array returns true without calling the listener. An empty array, from an
        // interrupted request, returns false without calling it.
        if (null != grantResults && grantResults.length > 0) {
            boolean isPermissionOK = true;

            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isPermissionOK = false;
                    break;
                }
            }

            if (isPermissionOK) {
                // 经过申请，得到授权
                if (null != listener) {
                    listener.onGranted();
                }
            } else {
                result = false;
                // 没有得到授权
                if (null != listener) {
                    listener.onDenied();
                }
            }
        } else if (null != grantResults) {
            result = false;
        }

        return result;
    }

    /**
     * For a non-empty result array, checkPermissionResult calls exactly one of these.
     */
    public interface PermissionManagerListener {
        void onDenied();
        void onGranted();
    }

    /**
     * Falls back to the general application settings screen if starting the app details screen
     * throws.
     */
    public static void openSettingIntent(Context cx) {
        try {
            Uri packageURI = Uri.parse("package:" + cx.getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            cx.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            cx.startActivity(intent);
        }
    }
}
