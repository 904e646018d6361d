/*
 * Horizontal row of four TextViews created in code, in this order: value, unit, second value,
 * second unit. Values are 22sp and units 12sp, so the unit reads as smaller text beside its
 * number.
 */
package cn.selnorex.l38t.UI.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A value with its unit (large value, small unit), and an optional second pair, as in "7 h 05 min".
 */
public class TextViewWithUnit extends LinearLayout {
    private final TextView tvValue;
    private final TextView tvUnit;
    private final TextView tvValue2;
    private final TextView tvUnit2;

    public TextViewWithUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bottom gravity lines up the small unit texts with the bottom of the larger values.
        setGravity(Gravity.BOTTOM);
        // The add order sets the on-screen order, left to right.
        tvValue = addText(22);
        tvUnit = addText(12);
        tvValue2 = addText(22);
        tvUnit2 = addText(12);
    }

    private TextView addText(int sp) {
        TextView text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        // 4dp of right padding turned into pixels. For example, a density of 2.0 gives 8px between
        // each text and the next.
        text.setPadding(0, 0, (int) (4 * getResources().getDisplayMetrics().density), 0);
        addView(text);
        return text;
    }

    public TextViewWithUnit setTvValue(String value) {
        tvValue.setText(value);
        return this;
    }

    public TextViewWithUnit setTvUnit(String unit) {
        tvUnit.setText(unit);
        return this;
    }

    public TextViewWithUnit setTvValue2(String value) {
        tvValue2.setText(value);
        return this;
    }

    public TextViewWithUnit setTvUnit2(String unit) {
        tvUnit2.setText(unit);
        return this;
    }

    /** Colours both values. */
    public TextViewWithUnit setTvValueColor(int color) {
        // The unit texts keep their own colour.
        tvValue.setTextColor(color);
        tvValue2.setTextColor(color);
        return this;
    }
}
