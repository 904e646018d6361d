/*
 * Header for period charts. The three tab views sit in a left-center-right array, and the show
 * methods relabel or hide them and reselect the left one. Each click goes through one onClick: the
 * arrow and date ids call their own listener methods, and any other click is treated as a tab. The
 * tab is highlighted and reported by its position in the array.
 */
package cn.selnorex.l38t.UI.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnorex.l38t.R;

/**
 * A chart's period picker: up to three tabs (left, center, right; the first starts selected) and
 * the shown period with previous and next arrows.
 */
public class DayWeekMonthView extends LinearLayout implements View.OnClickListener {
    private TextView[] tabs;
    private TextView tvDay;
    private DayWeekMonthViewSelectedListener listener;

    public DayWeekMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_day_week_month, this);
        // The array order (left, center, right) is what showTabs labels and what onClick maps to
        // onLeft/onCenter/onRightSelected.
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_tab_left),
                (TextView) findViewById(R.id.tv_tab_center), (TextView) findViewById(R.id.tv_tab_right)};
        tvDay = (TextView) findViewById(R.id.tv_day);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // The date text and both arrows share this single handler with the tabs and are told apart
        // by id in onClick.
        tvDay.setOnClickListener(this);
        findViewById(R.id.tv_day_pre).setOnClickListener(this);
        findViewById(R.id.tv_day_next).setOnClickListener(this);
    }

    public void setSelectedListener(DayWeekMonthViewSelectedListener listener) {
        this.listener = listener;
    }

    public void setTvDay(String day) {
        tvDay.setText(day);
    }

    /** Tabs: left = week, right = month. */
    public void showWeekMonth() {
        // A 0 for the center hides that tab, leaving week on the left and month on the right.
        showTabs(R.string.tab_week, 0, R.string.tab_month);
    }

    /** Tabs: left = day, center = week, right = month. */
    public void showDayWeekMonth() {
        showTabs(R.string.tab_day, R.string.tab_week, R.string.tab_month);
    }

    /** No tabs, only the arrows. */
    public void showDayOnly() {
        findViewById(R.id.ll_tabs).setVisibility(GONE);
    }

    /** A text of 0 hides that tab. */
    private void showTabs(int... texts) {
        // Makes the tab row visible again in case showDayOnly hid it earlier.
        findViewById(R.id.ll_tabs).setVisibility(VISIBLE);
        for (int i = 0; i < tabs.length; i++) {
            // texts is read by tab position, so every caller must pass exactly three entries.
            tabs[i].setVisibility(texts[i] == 0 ? GONE : VISIBLE);
            if (texts[i] != 0) {
                tabs[i].setText(texts[i]);
            }
        }
        // Every call to a show method resets the highlight to the left tab.
        select(tabs[0]);
    }

    private void select(TextView selected) {
        for (TextView tab : tabs) {
            // Sets the selected state and the background colour together, so exactly one tab is
            // marked.
            tab.setSelected(tab == selected);
            tab.setBackgroundResource(tab == selected ? R.color.tab_selected : R.color.tab_unselected);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks do nothing at all, and tab highlighting does not move either.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_day_pre) {
            listener.onDayPreClick();
        } else if (id == R.id.tv_day_next) {
            listener.onDayNextClick();
        } else if (id == R.id.tv_day) {
            listener.onDayClick();
        } else {
            // Only the tabs reach this branch, because they are the only other views given this
            // listener.
            select((TextView) v);
            if (v == tabs[0]) {
                listener.onLeftSelected();
            } else if (v == tabs[1]) {
                listener.onCenterSelected();
            } else {
                listener.onRightSelected();
            }
        }
    }

    public interface DayWeekMonthViewSelectedListener {
        void onLeftSelected();

        void onCenterSelected();

        void onRightSelected();

        void onDayClick();

        void onDayPreClick();

        void onDayNextClick();
    }
}
