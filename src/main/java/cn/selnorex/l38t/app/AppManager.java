/*
 * Keeps one process-wide stack of activities that screens push and pop themselves. Every access to
 * the stack locks the singleton, and the last element pushed counts as the current screen.
 */
package cn.selnorex.l38t.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Stack;

/**
 * The stack of open screens, newest on top.
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    /**
     * Lazily creates the singleton. The lock on the class means concurrent first calls still
     * create only one instance.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        // Removes the first matching entry; an activity not on the stack leaves it unchanged.
        activityStack.remove(activity);
    }

    public synchronized Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /** Closes every screen and ends the process. */
    public void AppExit(Context context) {
        // Finishing and clearing happen under the lock so no screen is added or removed mid-loop.
        // The process is killed after the lock is released, and nothing after killProcess runs.
        synchronized (this) {
            for (Activity activity : activityStack) {
                activity.finish();
            }
            activityStack.clear();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Opens the app with that package, or brings it to the front. */
    public static void startApp(Context context, String packageName) {
        // This gives null when the package is not installed or has no launcher activity, and then
        // nothing is started. NEW_TASK lets a context that is not an activity start it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        }
    }
}
