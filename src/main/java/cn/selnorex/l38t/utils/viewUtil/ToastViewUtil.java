/*
 * Each call posts a Runnable to a handler bound to the main looper, so the toast appears on a
 * later pass of that loop, even when the call comes from the main thread.
 */
package cn.selnorex.l38t.utils.viewUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread whichever thread asks.
 */
public class ToastViewUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showShortToast(final Context context, final String text) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
