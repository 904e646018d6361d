package cn.selnorex.pullrefreshlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnorex.l38t.R;

/**
 * A refreshable view under a header that shows the pull label and when it was last updated.
 * Pulling the view down from its top further than the header is high, or tapping the header,
 * refreshes: the header shows the refreshing label and the OnRefreshListener is called, until
 * onRefreshComplete. Children given in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends ViewGroup> extends LinearLayout {
    private final LoadingLayout header;
    private final T refreshableView;
    private final int touchSlop;
    private Mode mode;
    private OnRefreshListener<T> onRefreshListener;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LoadingLayout(context);
        header.setId(R.id.ptr_header);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view is at its top, where a pull down starts a refresh. */
    protected abstract boolean isReadyForPull();

    protected T getRefreshableView() {
        return refreshableView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        refreshableView.addView(child, index, params);
    }

    /** Pulls refresh only once a mode is set. */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public LoadingLayout getLoadingLayoutProxy() {
        return header;
    }

    public void setOnRefreshListener(OnRefreshListener<T> onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void onRefreshComplete() {
        header.setRefreshing(false);
    }

    private void refresh() {
        header.setRefreshing(true);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE && mode != null && isReadyForPull()
                && event.getY() - downY > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mode != null && event.getY() - downY > header.getHeight()) {
            refresh();
        }
        return true;
    }

    public enum Mode {
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends ViewGroup> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The header: the pull (or, while refreshing, the refreshing) label over the last-updated label. */
    public static class LoadingLayout extends LinearLayout {
        private final TextView tvLabel;
        private final TextView tvLastUpdated;
        private CharSequence pullLabel = "";
        private CharSequence refreshingLabel = "";
        private boolean refreshing;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            int padding = (int) (6 * getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            tvLabel = new TextView(context);
            tvLastUpdated = new TextView(context);
            addView(tvLabel);
            addView(tvLastUpdated);
        }

        public void setPullLabel(CharSequence label) {
            pullLabel = label;
            setRefreshing(refreshing);
        }

        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
            setRefreshing(refreshing);
        }

        public void setLastUpdatedLabel(CharSequence label) {
            tvLastUpdated.setText(label);
        }

        void setRefreshing(boolean refreshing) {
            this.refreshing = refreshing;
            tvLabel.setText(refreshing ? refreshingLabel : pullLabel);
        }
    }
}
