/*
 * Inflates the time layout as the popup's content and sets up both wheels through wheel, which
 * differ only in view id, tag and top value. One scroll listener serves both wheels and one click
 * listener both buttons, so each has to tell its source apart by tag or view id.
 */
package cn.selnorex.l38t.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.selnorex.l38t.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * A popup of an hour wheel (tag "1001", 00-23) and a minute wheel (tag "1002", 00-59) showing
 * visibleItems rows, with Cancel (timeWheelCancel) and Save (timeWheelSave) going to the click
 * listener.
 */
public class TimeWheelPopupWindow extends PopupWindow {

    public TimeWheelPopupWindow(Activity context, int visibleItems, int hour, int min,
                                OnWheelScrollListener scrollListener, View.OnClickListener clickListener) {
        super(context.getLayoutInflater().inflate(R.layout.popup_time_wheel, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        wheel(view, R.id.wv_hour, "1001", 23, hour, visibleItems, scrollListener);
        wheel(view, R.id.wv_min, "1002", 59, min, visibleItems, scrollListener);
        view.findViewById(R.id.timeWheelCancel).setOnClickListener(clickListener);
        view.findViewById(R.id.timeWheelSave).setOnClickListener(clickListener);
    }

    /**
     * The adapter starts at 0, so a wheel's index equals its value: current 7 selects "07", padded
     * to two digits by %02d. The tag lets the shared scroll listener tell the hour wheel from the
     * minute wheel.
     */
    private static void wheel(View view, int id, String tag, int max, int current, int visibleItems, OnWheelScrollListener listener) {
        WheelView wheel = (WheelView) view.findViewById(id);
        wheel.setTag(tag);
        wheel.setViewAdapter(new NumericWheelAdapter(0, max, "%02d"));
        wheel.setVisibleItems(visibleItems);
        wheel.setCurrentItem(current);
        wheel.addScrollingListener(listener);
    }
}
