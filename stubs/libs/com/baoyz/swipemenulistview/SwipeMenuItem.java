// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview): one button of a row's menu.
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {

    String title;
    int titleSize;
    int titleColor = 0xFF000000;
    int background;
    int width;

    public SwipeMenuItem(Context context) {
    }

    /** A drawable or colour resource. */
    public void setBackground(int resId) {
        background = resId;
    }

    /** In pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
