/*
 * Image view that cycles through a fixed array of drawable resources. A self-rescheduling Runnable
 * advances one picture every PLAY_INTERVAL milliseconds between startAutoPlay and stopAutoPlay.
 * The index wraps around at the end of the array.
 */
package cn.selnorex.l38t.UI.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Banner card that shows its pictures in turn, one every few seconds while playing.
 */
public class AdView extends ImageView {
    private static final long PLAY_INTERVAL = 4000;
    /**
     * Starts empty so showImage does nothing until pictures are set.
     */
    private int[] imageRes = new int[0];
    private int current;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Wraps through showImage's modulo. With 3 pictures and current at 2, the next index
            // is 3 % 3 = 0.
            showImage(current + 1);
            // Re-posting itself keeps the cycle going until removeCallbacks cancels it.
            postDelayed(this, PLAY_INTERVAL);
        }
    };

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** The pictures, as drawable resource ids. */
    public void setImageUrls(int[] resIds) {
        imageRes = resIds;
        // Resets to the first picture whenever a new set arrives.
        showImage(0);
    }

    public void setClickListener(final AdViewOnClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void startAutoPlay() {
        // Removing first means repeated start calls leave only one pending advance, so the
        // interval never shortens.
        removeCallbacks(next);
        postDelayed(next, PLAY_INTERVAL);
    }

    public void stopAutoPlay() {
        removeCallbacks(next);
    }

    public void onDestory() {
        stopAutoPlay();
        // Emptying the array makes any later showImage call a no-op.
        imageRes = new int[0];
    }

    private void showImage(int index) {
        if (imageRes.length > 0) {
            // Does nothing when no pictures are set, which also avoids a modulo by zero.
            current = index % imageRes.length;
            setImageResource(imageRes[current]);
        }
    }

    public interface AdViewOnClickListener {
        void onClick(View v);
    }
}
