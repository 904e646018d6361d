/*
 * Inflates the wheel layout as the popup's own content, fills the wheel from the string array and
 * starts it at currentIndex. The scroll listener is added as given, a change listener only when
 * one is passed. Both buttons share one click listener, which has to tell them apart by the view's
 * id. setWheelCurrentItem moves the wheel after construction.
 */
package cn.selnorex.l38t.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.selnorex.l38t.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * A popup of a wheel of items with Cancel (WheelCancle) and Done (WheelDone), both going to the
 * click listener.
 */
public class SelectWheelPopupWindow2 extends PopupWindow {

    private final WheelView wheel;

    public SelectWheelPopupWindow2(Activity context, String[] items, int visibleItems, int currentIndex,
                                   OnWheelScrollListener scrollListener, OnWheelChangedListener changedListener,
                                   View.OnClickListener clickListener) {
        super(context.getLayoutInflater().inflate(R.layout.popup_select_wheel, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        wheel = (WheelView) view.findViewById(R.id.wheel);
        wheel.setViewAdapter(new ArrayWheelAdapter<>(items));
        wheel.setVisibleItems(visibleItems);
        // currentIndex is a position in items, not an item's value.
        wheel.setCurrentItem(currentIndex);
        wheel.addScrollingListener(scrollListener);
        if (changedListener != null) {
            wheel.addChangingListener(changedListener);
        }
        view.findViewById(R.id.WheelCancle).setOnClickListener(clickListener);
        view.findViewById(R.id.WheelDone).setOnClickListener(clickListener);
    }

    public void setWheelCurrentItem(int index) {
        wheel.setCurrentItem(index);
    }
}
