/*
 * Labels each step bar with its count and the steps unit.
 */
package cn.selnorex.l38t.UI.showView.datachart;

import android.content.Context;

import cn.selnorex.l38t.R;

/**
 * Bars of steps per day.
 */
public class SportStepView extends BaseDataChartView {

    public SportStepView(Context context) {
        super(context, context.getResources().getColor(R.color.sport_text_color));
    }

    @Override
    protected String formatValue(float value) {
        // The cast truncates, so 1234.9 is shown as 1234 steps.
        return (int) value + " " + getContext().getString(R.string.unit_steps);
    }
}
