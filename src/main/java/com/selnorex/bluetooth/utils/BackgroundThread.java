/*
 * Starts one HandlerThread lazily on first use, then posts, delays or removes Runnables on its
 * looper. Tasks therefore run one at a time, in the order they come due.
 */
package com.selnorex.bluetooth.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The app's one background thread: work posted here runs in order, off the main thread.
 */
public class BackgroundThread {

    private static Handler handler;

    /**
     * synchronized so that two first callers cannot each start a thread. The thread is never quit,
     * so it lasts as long as the process.
     */
    private static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("BackgroundThread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeTask(Runnable runnable) {
        // A null runnable is ignored. removeCallbacks drops only tasks that are still queued, not
        // one already running.
        if (runnable != null) {
            getHandler().removeCallbacks(runnable);
        }
    }
}
