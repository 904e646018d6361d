/*
 * A "no data" placeholder built entirely in code: an image above a centred text, with vertical
 * padding, sized to fill the width and wrap its height.
 */
package cn.selnorex.l38t.UI.show;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnorex.l38t.R;

/**
 * What a chart shows when its period has no data: a picture and "No data".
 */
public class EmptyView extends LinearLayout {
    private ImageView ivEmpty;

    public EmptyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 24dp in pixels. For example, a density of 3.0 gives 72px above and below.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        ivEmpty = new ImageView(context);
        addView(ivEmpty);
        TextView tvEmpty = new TextView(context);
        tvEmpty.setText(R.string.no_data);
        tvEmpty.setGravity(Gravity.CENTER);
        addView(tvEmpty);
        // Params are set here so a parent can take the view as created. A parent that is not a
        // LinearLayout converts or replaces them when it adds the view.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIvEmpty(int resId) {
        ivEmpty.setImageResource(resId);
    }
}
