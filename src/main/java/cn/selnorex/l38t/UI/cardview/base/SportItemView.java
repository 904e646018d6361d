/*
 * One row of the sport card, inflated from view_sport_item. Chainable setters fill the icon, name,
 * value and bar drawable, and setProgress sets the bar against a goal.
 */
package cn.selnorex.l38t.UI.cardview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selnorex.l38t.R;

/**
 * One figure of the sport card: icon, name, value and a bar of progress towards its goal.
 */
public class SportItemView extends LinearLayout {
    private ImageView ivIcon;
    private TextView tvName;
    private TextView tvValue;
    private ProgressBar pbItem;

    public SportItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated first, since every field below is looked up from this layout.
        inflate(context, R.layout.view_sport_item, this);
        ivIcon = (ImageView) findViewById(R.id.iv_item_icon);
        tvName = (TextView) findViewById(R.id.tv_item_name);
        tvValue = (TextView) findViewById(R.id.tv_item_value);
        pbItem = (ProgressBar) findViewById(R.id.pb_item);
    }

    public SportItemView setIvIcon(int resId) {
        ivIcon.setImageResource(resId);
        return this;
    }

    public SportItemView setItemName(String name) {
        tvName.setText(name);
        return this;
    }

    public SportItemView setProgressBarBackground(int drawableRes) {
        // The new drawable replaces the bar's whole progress drawable, including its background
        // layer.
        pbItem.setProgressDrawable(getResources().getDrawable(drawableRes));
        return this;
    }

    public SportItemView setItemValue(String value) {
        tvValue.setText(value);
        return this;
    }

    /** A value past max fills the bar. */
    public void setProgress(int value, int max) {
        // Keeps max at least 1 and clamps the value to it. For example, value 12000 against max
        // 10000 shows 10000, a full bar.
        pbItem.setMax(Math.max(max, 1));
        pbItem.setProgress(Math.min(value, pbItem.getMax()));
    }
}
