/*
 * Compound card that inflates its layout, sets up the shared CardTopView header, and then fills a
 * time text, a goal text and a progress bar. Both texts use the same minutes-to-hours-and-minutes
 * formatting.
 */
package cn.selnorex.l38t.UI.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.cardview.base.CardTopView;

/**
 * Sleep card of the main screen: last night's sleep against the goal, in hours and minutes.
 */
public class CardSleepView extends LinearLayout {
    private TextView tvSleepTime;
    private TextView tvSleepGoal;
    private ProgressBar pbSleep;

    public CardSleepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The child views must be inflated before they can be looked up below.
        inflate(context, R.layout.card_view_sleep, this);
        ((CardTopView) findViewById(R.id.card_top_view)).setIvIcon(R.mipmap.sleep_icon)
                .setTvName(context.getString(R.string.actiity_title_sleep))
                .setIvInfoVisibility(false)
                .setSplitMargin(true);
        // These lookups depend on the ids in card_view_sleep; a missing id gives null and a crash
        // on the first setter call.
        tvSleepTime = (TextView) findViewById(R.id.tv_sleep_time);
        tvSleepGoal = (TextView) findViewById(R.id.tv_sleep_goal);
        pbSleep = (ProgressBar) findViewById(R.id.pb_sleep);
    }

    public CardSleepView setTvSleepTime(int min) {
        tvSleepTime.setText(getHourMin(min));
        return this;
    }

    public CardSleepView setTvSleepGoal(int min) {
        tvSleepGoal.setText(getContext().getString(R.string.card_sleep_goal, getHourMin(min)));
        return this;
    }

    /** A value past max fills the bar. */
    public void setProgress(int cur, int max) {
        // A max below 1 is raised to 1, so the bar always has a valid range.
        pbSleep.setMax(Math.max(max, 1));
        // Clamped to the applied max. For example, cur 540 against max 480 shows 480, a full bar.
        pbSleep.setProgress(Math.min(cur, pbSleep.getMax()));
    }

    private String getHourMin(int min) {
        // Integer division and remainder split the minutes. For example, 450 gives 7 and 30 for
        // the hour_min format.
        return getContext().getString(R.string.hour_min, min / 60, min % 60);
    }
}
