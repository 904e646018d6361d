/*
 * Counts taps through one shared instance and calls the listener after five in a row, each no more
 * than 500 ms after the one before. The count and the last tap time live in the singleton, so
 * every view wired through it feeds the same run; reset clears it.
 */
package cn.selnorex.l38t.utils;

import android.view.View;

/**
 * Tells a run of quick taps on one view: five taps, each within half a second of the last.
 */
public class FastClickHelper {

    private static final int CLICKS = 5;
    private static final long INTERVAL = 500;
    private static FastClickHelper instance;

    private int count;
    private long lastClick;

    public interface FastClickHelperListener {
        void onFastClick();
    }

    public static synchronized FastClickHelper getInstance() {
        if (instance == null) {
            instance = new FastClickHelper();
        }
        return instance;
    }

    public void reset() {
        count = 0;
        lastClick = 0;
    }

    public void setOnFastClick(View view, final FastClickHelperListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // A gap over 500 ms starts a new run at 1, as the first tap does, since lastClick
                // starts at 0. Taps at 0, 300, 700, 1100 and 1500 ms reach 5.
                count = now - lastClick <= INTERVAL ? count + 1 : 1;
                lastClick = now;
                if (count >= CLICKS) {
                    // Resetting first means a sixth quick tap starts a new run instead of firing
                    // again.
                    reset();
                    listener.onFastClick();
                }
            }
        });
    }
}
