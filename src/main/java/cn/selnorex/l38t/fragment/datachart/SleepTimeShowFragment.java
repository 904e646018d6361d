/*
 * Shows sleep for a day, a week or a month. initView builds both charts and wires the
 * SleepDataHelper callbacks, and loadData picks the chart by timeType and asks the helper for that
 * period. The helper's answers go through onUi, which runs them on the UI thread and drops them
 * once the fragment is no longer added. A day answer fills the stage chart and the deep, light and
 * awake row; a week or month answer fills the bar chart with its total and average. onDestroy
 * releases the helper.
 */
package cn.selnorex.l38t.fragment.datachart;

import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.LinkedHashMap;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.showView.datachart.SleepTimeDayView;
import cn.selnorex.l38t.UI.showView.datachart.SleepTimeView;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.fragment.base.BaseShowFragment;
import cn.selnorex.l38t.model.draw.SleepDataHelper;
import cn.selnorex.l38t.utils.UnitTool;
import cn.selnorex.l38t.utils.viewUtil.DateDrawTool;

/**
 * The old sleep page: a day's stages (with its deep, light and awake times in the sleep row) or
 * a bar of sleep a day of the week or month, with the total and daily average; from the server.
 */
public class SleepTimeShowFragment extends BaseShowFragment {
    private SleepDataHelper sleepDataHelper;
    private SleepTimeDayView dayView;
    private SleepTimeView weekMonthView;
    private TextView tvTotal;
    private TextView tvAvg;

    @Override
    protected void initView(View view) {
        super.initView(view);
        baseFragBottomView.setDoOn(2);
        baseFragBottomView.getTimeView().showDayWeekMonth();
        // Both charts are made once and kept; loadData only swaps which one sits in the top view.
        dayView = new SleepTimeDayView(activity);
        weekMonthView = new SleepTimeView(activity);
        View bottom = View.inflate(activity, R.layout.layout_bottom_old_sport, null);
        tvTotal = (TextView) bottom.findViewById(R.id.tv_total);
        tvAvg = (TextView) bottom.findViewById(R.id.tv_avg);
        baseFragBottomView.addToBottomView(bottom);
        sleepDataHelper = new SleepDataHelper();
        // Each callback does its view work through onUi and never touches views directly.
        sleepDataHelper.setDataResponse(new SleepDataHelper.SleepDataResponse() {
            @Override
            public void onDaySuccessed(final Date startDate, final Date stopDate, final float sumSleep, final float deepSleep, final float lightSleep,
                                       final int soberUpCount, final LinkedHashMap<Integer, SleepTimeDayView.TimeDayValue> values) {
                onUi(new Runnable() {
                    @Override
                    public void run() {
                        dayView.setDate(startDate, stopDate);
                        dayView.setValueDatas(values);
                        // The deep, light and awake views are looked up by id in the bottom view
                        // on each answer, rather than cached like tvTotal and tvAvg.
                        text(R.id.tv_deep_sleep, getString(R.string.sleep_deep) + " " + hourMin(deepSleep));
                        text(R.id.tv_light_sleep, getString(R.string.sleep_light) + " " + hourMin(lightSleep));
                        // Awake is shown as a count of wake-ups, not as a time like the two stage
                        // rows.
                        text(R.id.tv_awake, getString(R.string.sleep_awake) + " " + soberUpCount);
                        tvTotal.setText(getString(R.string.chart_total, hourMin(sumSleep)));
                    }
                });
            }

            @Override
            public void onWeekMonthSuccessed(final Date currDate, final LinkedHashMap<Integer, Float> sleepValues, final float totalSleep, final float avgSleep) {
                onUi(new Runnable() {
                    @Override
                    public void run() {
                        // The start date follows the timeType in force when the answer arrives: a
                        // week starts on its Sunday, a month on its first day.
                        weekMonthView.setStartDate(timeType == 2 ? DateDrawTool.getNowSunday(currDate) : DateDrawTool.getCurrentDateMonthBeginDate(currDate));
                        weekMonthView.setTimeType(timeType);
                        weekMonthView.setDatas(sleepValues);
                        tvTotal.setText(getString(R.string.chart_total, hourMin(totalSleep)));
                        tvAvg.setText(getString(R.string.chart_average, hourMin(avgSleep)));
                    }
                });
            }

            @Override
            public void onFailed(int code) {
            }
        });
    }

    private void onUi(final Runnable runnable) {
        // A null activity means there is no host, so the work is dropped without being posted.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the fragment can be removed between
                    // posting and running.
                    if (isAdded()) {
                        runnable.run();
                    }
                }
            });
        }
    }

    /**
     * The result is cast to TextView, so each id passed must name a TextView inside the bottom
     * view.
     */
    private void text(int id, String text) {
        ((TextView) baseFragBottomView.findViewById(id)).setText(text);
    }

    private String hourMin(float minutes) {
        // Minutes are rounded to whole minutes first, so 95.6 is handled as 96 and 95.4 as 95.
        // hm[0] is printed with the hour unit and hm[1] with the minute unit.
        int[] hm = UnitTool.getMinToHourMin(Math.round(minutes));
        return hm[0] + " " + getString(R.string.unit_hour) + " " + hm[1] + " " + getString(R.string.unit_min);
    }

    @Override
    protected void onTimeTypeSelected(int tab) {
        // Tabs 0, 1 and 2 map to timeType 1 (day), 2 (week) and 3 (month), matching the three tabs
        // shown in initView.
        timeType = tab + 1;
        loadData(dateNow);
    }

    @Override
    protected void loadData(Date date) {
        // A date after now is refused with a toast before the base class sees it, so nothing is
        // reloaded.
        if (date.getTime() > DateDrawTool.getNowDate().getTime()) {
            ((BaseActivity) activity).showToast(getString(R.string.no_more_data));
            return;
        }
        super.loadData(date);
        boolean day = timeType == 1;
        // The stage row shows only for a day. The average is hidden there because it is only
        // written for a week or a month.
        baseFragBottomView.setRlSleepVisibility(day);
        tvAvg.setVisibility(day ? View.GONE : View.VISIBLE);
        // The chart for the period is placed before the request, so the answer fills the chart
        // already on screen.
        baseFragBottomView.addToTopView(day ? dayView : weekMonthView);
        if (day) {
            // The day request spans from the start to the end of the date's day.
            sleepDataHelper.requestDaySleepData(DateDrawTool.getCurrentDateStartTime(date), DateDrawTool.getCurrentDateEndTime(date), 1);
        } else {
            // A week spans Sunday to Saturday around the date, and a month runs from its first day
            // to its last. The date itself is passed as well.
            sleepDataHelper.requestWeekMonthSleepData(date, timeType == 2 ? DateDrawTool.getNowSunday(date) : DateDrawTool.getCurrentDateMonthBeginDate(date),
                    timeType == 2 ? DateDrawTool.getNowSaturday(date) : DateDrawTool.getCurrentDateMonthEndDate(date), timeType);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper after the base teardown. Any answer that still comes is stopped by
        // the isAdded check in onUi.
        sleepDataHelper.onDestory();
    }
}
