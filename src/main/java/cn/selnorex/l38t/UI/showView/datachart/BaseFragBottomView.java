package cn.selnorex.l38t.UI.showView.datachart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.draw.DayWeekMonthView;

/**
 * The frame of an old chart page: a dot for each of the six charts (steps, calories, sleep,
 * distance, activity time, heart rate; the shown one lit), the period picker, the chart, a sleep
 * row (deep, light, awake) and the details under them.
 */
public class BaseFragBottomView extends LinearLayout {
    private static final int CHARTS = 6;
    private final LinearLayout llDots;
    private final LinearLayout llTop;
    private final LinearLayout llBottom;
    private final View rlSleep;

    public BaseFragBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_base_frag_bottom, this);
        llDots = (LinearLayout) findViewById(R.id.ll_dots);
        llTop = (LinearLayout) findViewById(R.id.ll_frag_top);
        llBottom = (LinearLayout) findViewById(R.id.ll_frag_bottom);
        rlSleep = findViewById(R.id.rl_sleep);
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < CHARTS; i++) {
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            llDots.addView(new View(context), params);
        }
    }

    public DayWeekMonthView getTimeView() {
        return (DayWeekMonthView) findViewById(R.id.time_view);
    }

    public void setRlSleepVisibility(boolean visible) {
        rlSleep.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Puts the chart in, in place of the one shown. */
    public void addToTopView(View view) {
        if (view.getParent() != llTop) {
            llTop.removeAllViews();
            llTop.addView(view);
        }
    }

    public void addToBottomView(View view) {
        llBottom.addView(view);
    }

    /** Lights the dot of chart n (0 steps ... 5 heart rate). */
    public void setDoOn(int n) {
        for (int i = 0; i < llDots.getChildCount(); i++) {
            llDots.getChildAt(i).setBackgroundResource(i == n ? R.color.colorPrimary : R.color.divider);
        }
    }
}
