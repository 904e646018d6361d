/*
 * Base page for the four sport charts. Subclasses override chartNo, values and format to pick the
 * dot, the map shown and its unit label, and everything else is shared. initView builds a bar
 * chart whose labels go through format and wires SportDataHelper; each answer is narrowed by
 * values, copied and shown on the UI thread. loadData asks the server when online and the local
 * store otherwise, for the week or month around the date. show plots the map and writes its total
 * and per-entry average.
 */
package cn.selnorex.l38t.fragment.datachart;

import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.LinkedHashMap;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.showView.datachart.BaseDataChartView;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.fragment.base.BaseShowFragment;
import cn.selnorex.l38t.model.draw.SportDataHelper;
import cn.selnorex.l38t.utils.viewUtil.DateDrawTool;
import cn.selnorex.netlib.util.NetworkUtil;

/**
 * The old steps page: a bar a day of the week or month (the server's counts, or offline the ones
 * kept from the band), with the period's total and daily average. The other sport pages show
 * another of the same counts (values, format).
 */
public class SportStepShowFragment extends BaseShowFragment {
    private SportDataHelper sportDataHelper;
    private BaseDataChartView chartView;
    private TextView tvTotal;
    private TextView tvAvg;

    /** This page's dot (0 steps, 1 calories, 3 distance, 4 activity time). */
    protected int chartNo() {
        return 0;
    }

    /**
     * Receives all four maps from each answer and returns the one this page plots; each subclass
     * returns a different one.
     */
    protected LinkedHashMap<Integer, Float> values(LinkedHashMap<Integer, Float> steps, LinkedHashMap<Integer, Float> calories,
                                                   LinkedHashMap<Integer, Float> distances, LinkedHashMap<Integer, Float> durations) {
        return steps;
    }

    /** A value of this page with its unit. */
    protected String format(float value) {
        return (int) value + " " + getString(R.string.unit_steps);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        baseFragBottomView.setRlSleepVisibility(false);
        baseFragBottomView.setDoOn(chartNo());
        baseFragBottomView.getTimeView().showWeekMonth();
        // The page opens in week view; only week and month tabs exist here.
        timeType = 2;
        // The chart's own value labels call format, so each subclass's unit reaches the chart as
        // well.
        chartView = new BaseDataChartView(activity, getResources().getColor(R.color.sport_text_color)) {
            @Override
            protected String formatValue(float value) {
                return format(value);
            }
        };
        baseFragBottomView.addToTopView(chartView);
        View bottom = View.inflate(activity, R.layout.layout_bottom_old_sport, null);
        tvTotal = (TextView) bottom.findViewById(R.id.tv_total);
        tvAvg = (TextView) bottom.findViewById(R.id.tv_avg);
        baseFragBottomView.addToBottomView(bottom);
        sportDataHelper = new SportDataHelper(null);
        sportDataHelper.setSportDataResponse(new SportDataHelper.SportDataResponse() {
            @Override
            public void doResponseSuccess(final Date date, LinkedHashMap<Integer, Float> steps, LinkedHashMap<Integer, Float> calories,
                                          LinkedHashMap<Integer, Float> distances, LinkedHashMap<Integer, Float> durations) {
                // Copied into a new map before being posted, so the posted work holds its own
                // entries.
                final LinkedHashMap<Integer, Float> shown = new LinkedHashMap<>(values(steps, calories, distances, durations));
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped once the fragment is no longer added, because show touches
                            // its views and resources.
                            if (isAdded()) {
                                show(date, shown);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onTimeTypeSelected(int tab) {
        // Only two tabs: tab 0 is week (2) and any other tab is month (3).
        timeType = tab == 0 ? 2 : 3;
        loadData(dateNow);
    }

    @Override
    protected void loadData(Date date) {
        if (date.getTime() > DateDrawTool.getNowDate().getTime()) {
            ((BaseActivity) activity).showToast(getString(R.string.no_more_data));
            return;
        }
        super.loadData(date);
        // Online, the server is asked for Sunday to Saturday or for the month's first to last day.
        // Offline, the local store is read for the same date and type.
        if (NetworkUtil.isNetworkConnected(activity)) {
            Date start = timeType == 2 ? DateDrawTool.getNowSunday(date) : DateDrawTool.getCurrentDateMonthBeginDate(date);
            Date end = timeType == 2 ? DateDrawTool.getNowSaturday(date) : DateDrawTool.getCurrentDateMonthEndDate(date);
            sportDataHelper.requestSportData(date, start, end, timeType);
        } else {
            sportDataHelper.showLocalDatabase(date, timeType);
        }
    }

    private void show(Date date, LinkedHashMap<Integer, Float> values) {
        chartView.setStartDate(timeType == 2 ? DateDrawTool.getNowSunday(date) : DateDrawTool.getCurrentDateMonthBeginDate(date));
        chartView.setTimeType(timeType);
        chartView.setDatas(values);
        float total = 0;
        // The total sums every entry in the map.
        for (Float value : values.values()) {
            total += value;
        }
        tvTotal.setText(getString(R.string.chart_total, format(total)));
        // The average divides by the number of entries, not by the days in the period. Entries
        // 1000, 3000 and 2000 give a total of 6000 and an average of 2000; an empty map shows 0.
        tvAvg.setText(getString(R.string.chart_average, format(values.isEmpty() ? 0 : total / values.size())));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sportDataHelper.onDestory();
    }
}
