/*
 * Wraps a plain ScrollView as the refreshable view, so children given in XML go inside it, and
 * allows a pull only while it is scrolled to its very top.
 */
package cn.selnorex.pullrefreshlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that refreshes when pulled down from its top.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        // Any scroll offset, even a single pixel, blocks the pull so the drag scrolls the content
        // instead.
        return getRefreshableView().getScrollY() == 0;
    }
}
