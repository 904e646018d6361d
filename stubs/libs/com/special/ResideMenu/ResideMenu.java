// Stand-in for ResideMenu (com.special.ResideMenu): a side menu over an activity. attachToActivity
// lays it, hidden, over the window's content; openMenu shows the left (or right) menu layout with a
// dimmed strip of the content beside it, as wide as the scale value says; a tap on the strip closes it.
package com.special.ResideMenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ResideMenu extends LinearLayout {

    public static final int DIRECTION_LEFT = 0;

    private final View leftMenuView;
    private final View rightMenuView;
    private final View contentStrip;
    private float scaleValue = 0.5f;

    public ResideMenu(Activity activity, int leftLayout, int rightLayout) {
        super(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        leftMenuView = inflater.inflate(leftLayout, this, false);
        rightMenuView = inflater.inflate(rightLayout, this, false);
        contentStrip = new View(activity);
        contentStrip.setBackgroundColor(0x66000000);
        contentStrip.setOnClickListener(v -> closeMenu());
        // The content under an open menu takes no touches.
        setClickable(true);
        setVisibility(GONE);
    }

    /** The menu's background: a drawable or mipmap resource. */
    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void attachToActivity(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The part of the width the content keeps beside an open menu. */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    /** Swipes are not followed here (menus open by openMenu only), so there is none to disable. */
    public void setSwipeDirectionDisable(int direction) {
    }

    public View getLeftMenuView() {
        return leftMenuView;
    }

    /** DIRECTION_LEFT, or 1 for the right menu. */
    public void openMenu(int direction) {
        removeAllViews();
        boolean left = direction == DIRECTION_LEFT;
        addView(left ? leftMenuView : rightMenuView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1 - scaleValue));
        addView(contentStrip, left ? 1 : 0, new LayoutParams(0, LayoutParams.MATCH_PARENT, scaleValue));
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void closeMenu() {
        setVisibility(GONE);
    }

    public boolean isOpened() {
        return getVisibility() == VISIBLE;
    }
}
