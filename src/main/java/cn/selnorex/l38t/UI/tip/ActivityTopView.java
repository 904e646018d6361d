/*
 * Keeps one full-width row per warning text, stacked under each other. The first showTip for a
 * text creates its row, and dismissTip only hides it, so a later showTip brings back the same row
 * in its old place with the new color.
 */
package cn.selnorex.l38t.UI.tip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Banner rows at the top of a screen, one per warning (keyed by its text), shown until dismissed.
 */
public class ActivityTopView extends LinearLayout {

    public ActivityTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void showTip(int textRes, int color) {
        // The text resource id, boxed as an Integer tag, identifies the row; findViewWithTag
        // matches it by equals.
        TextView tip = findViewWithTag(textRes);
        if (tip == null) {
            tip = new TextView(getContext());
            tip.setTag(textRes);
            tip.setText(textRes);
            tip.setTextColor(0xFFFFFFFF);
            tip.setGravity(Gravity.CENTER);
            // Six density-independent pixels, for example 12 px at density 2.
            int padding = (int) (6 * getResources().getDisplayMetrics().density);
            tip.setPadding(padding, padding, padding, padding);
            addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        tip.setBackgroundColor(color);
        tip.setVisibility(VISIBLE);
    }

    public void dismissTip(int textRes) {
        TextView tip = findViewWithTag(textRes);
        if (tip != null) {
            tip.setVisibility(GONE);
        }
    }
}
