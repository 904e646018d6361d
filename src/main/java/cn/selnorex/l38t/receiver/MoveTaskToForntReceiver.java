/*
 * Handles one custom broadcast action by bringing an existing task of the app's package to the
 * front. It starts NewMainActivity instead when no such task is found or the lookup throws.
 */
package cn.selnorex.l38t.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.selnorex.l38t.activity.NewMainActivity;

import java.util.List;

public class MoveTaskToForntReceiver extends BroadcastReceiver {
    private final static String action = "cn.selnorex.YoggHr.receiver.MoveTaskToForntReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(action)) {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Checks up to 100 tasks and matches on the top activity's package name; the first
                // match is moved to front and the method returns.
                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(100);
                for (ActivityManager.RunningTaskInfo rti : taskInfo) {
                    if (rti.topActivity.getPackageName().equals("cn.selnorex.YoggHr")) {
                        activityManager.moveTaskToFront(rti.id, 0);
                        return;
                    }
                }
                openMainActivity(context);
            } catch (Exception e) {
                openMainActivity(context);
            }
        }
    }

    /**
     * Fallback launch, used both when no task matched and when any exception occurs during the
     * lookup.
     */
    private void openMainActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NewMainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // started from a receiver context, so a new task is required
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
