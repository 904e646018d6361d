/*
 * Labels each sleep bar as hours and minutes.
 */
package cn.selnorex.l38t.UI.showView.datachart;

import android.content.Context;

import cn.selnorex.l38t.R;

/**
 * Bars of minutes slept per day.
 */
public class SleepTimeView extends BaseDataChartView {

    public SleepTimeView(Context context) {
        super(context, context.getResources().getColor(R.color.sleep_text_color));
    }

    @Override
    protected String formatValue(float value) {
        // Rounds to whole minutes before splitting, so 455.6 becomes 456 and is shown as 7 h and
        // 36 min.
        int min = Math.round(value);
        return getContext().getString(R.string.hour_min, min / 60, min % 60);
    }
}
