/*
 * Shows the sleep details screen, with a day chart and a shared week/month chart above a bottom
 * panel of totals and deep-sleep, light-sleep and wake-up figures. The day, week and month tabs
 * set timeType to 1, 2 or 3 and call loadData; requestData passes each request to SleepDataHelper.
 * The helper's callbacks hop to the UI thread and fill the chart and the bottom panel through the
 * two showViews overloads. For months, showCurrentStepView stores an offset in scrollWidth and
 * posts scrollRunnable to scroll the chart toward today; onDestroy removes any pending scroll.
 */
package cn.selnorex.l38t.activity.new_draw;

import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.cardview.base.CardTopView;
import cn.selnorex.l38t.UI.draw.TextViewWithUnit;
import cn.selnorex.l38t.UI.showView.datachart.BaseDataChartView;
import cn.selnorex.l38t.UI.showView.datachart.SleepTimeDayView;
import cn.selnorex.l38t.UI.showView.datachart.SleepTimeView;
import cn.selnorex.l38t.activity.new_draw.base.BaseChartActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.model.draw.SleepDataHelper;
import com.selnorex.bluetooth.utils.BackgroundThread;
import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.l38t.utils.HTagUtils;
import cn.selnorex.l38t.utils.UnitTool;
import cn.selnorex.l38t.utils.viewUtil.DateDrawTool;
import cn.selnorex.l38t.utils.viewUtil.ScreenUtil;
import cn.selnorex.netlib.bean.sleep.CountSleepDetail;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * 睡眠详情页面
 */
public class SleepChartActivity extends BaseChartActivity
{
    private static final String TAG = SleepChartActivity.class.getSimpleName();
    // 底部的解释视图
    private LinearLayout llBottom;
    /**
     * Card headers of the two bottom cards; their icon and name are set once in initView.
     */
    private CardTopView ctvTotal, ctvInfo;
    /**
     * The two titles are swapped by the data callbacks: day data shows sleep time against the
     * goal, week/month data shows total against average.
     */
    private TextView tvTotalSleepTitle, tvAvgSleepTitle, tvDeepSleepTip, tvLiteSleepTip, tvAwakeCountTip;
    private TextViewWithUnit tvwuTotal, tvwuAvg;

    // *************** 数据展示的 View *****************
    private SleepTimeDayView sleepTimeDayView;// 日视图
    /**
     * One view serves both week and month; showViews tells it which one through
     * setTimeType(timeType).
     */
    private SleepTimeView sleepTimeWeekMonthView;// 周、月视图

    // 用于 向网络请求和 返回数据的的帮助类
    private SleepDataHelper sleepDataHelper;


    @Override
    public void initView()
    {
        // The bottom layout is inflated here, so the super call must run first for addBottomView
        // and timeView to be ready.
        super.initView();
        setTitle(getString(R.string.actiity_title_sleep));


        // 添加下面的布局
        View view = LayoutInflater.from(this).inflate(R.layout.layout_bottom_sleep_chart, null);
        addBottomView(view);

        llBottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
        ctvTotal = (CardTopView) llBottom.findViewById(R.id.ctv_total);
        ctvInfo = (CardTopView) llBottom.findViewById(R.id.ctv_info);
        tvTotalSleepTitle = (TextView) llBottom.findViewById(R.id.tv_total_sleep_title);
        tvAvgSleepTitle = (TextView) llBottom.findViewById(R.id.tv_avg_sleep_title);
        tvwuTotal = (TextViewWithUnit) llBottom.findViewById(R.id.tvwu_total);
        tvwuAvg = (TextViewWithUnit) llBottom.findViewById(R.id.tvwu_avg);
        tvDeepSleepTip = (TextView) llBottom.findViewById(R.id.tv_deep_sleep_tip);
        tvLiteSleepTip = (TextView) llBottom.findViewById(R.id.tv_lite_sleep_tip);
        tvAwakeCountTip = (TextView) llBottom.findViewById(R.id.tv_awake_count_tip);


        tvTotalSleepTitle.setText(getString(R.string.sleep_time));
        tvAvgSleepTitle.setText(getString(R.string.sleep_goal_time));


        ctvTotal.setIvIcon(R.mipmap.sleep_icon).setTvName(getString(R.string.sleep_info)).setIvInfoVisibility(false);
        ctvInfo.setIvIcon(R.mipmap.sleep_bed_icon).setTvName(getString(R.string.sleep_detail)).setIvInfoVisibility(false);
        // Until data arrives, both values read "0 <hours> 00 <mins>", the same form the callbacks
        // later fill in.
        tvwuTotal.setTvValue("0").setTvUnit(getString(R.string.sleeps_hint_hours)).setTvValue2(getMinStringValue(0))
                .setTvUnit2(getString(R.string.sleeps_hint_mins)).setTvValueColor(getResources().getColor(R.color.sleep_text_color));

        tvwuAvg.setTvValue("0").setTvUnit(getString(R.string.sleeps_hint_hours)).setTvValue2(getMinStringValue(0))
                .setTvUnit2(getString(R.string.sleeps_hint_mins)).setTvValueColor(getResources().getColor(R.color.sleep_text_color));

        timeView.showDayWeekMonth();

        // Creates both chart views; the tab handlers skip loading while these are still null.
        initChartView();
    }

    /**
     * 将分钟值转为字符串： 15 --> 15, 2 -->02
     *
     * @param integer
     * @return
     */
    private String getMinStringValue(int integer)
    {
        // Pads to at least two digits, so 5 gives "05" and 45 gives "45"; the default locale
        // decides which digits are printed.
        return String.format(Locale.getDefault(), "%02d", integer);
    }

    @Override
    protected void syncBandDataSuccess()
    {
        super.syncBandDataSuccess();


        // After the band sync, both dialogs are closed and the currently selected date is
        // reloaded.
        HTagUtils.d("睡眠详情页面准备根据时间读取数据 --> " + DateUtil.dateToMin(dateNow));
        dimissDialog();
        dismissLoadingDialog();
        // 开始加载数据
        loadData(dateNow);
    }

    @Override
    protected void requestData(Date now, Date startTime, Date endTime, int timeType)
    {
        super.requestData(now, startTime, endTime, timeType);
        // For a day, the bounds passed in are replaced with the start and end of the day of now;
        // week and month requests keep the bounds they were given.
        if(timeType == 1){
            HTagUtils.d("准备请求日的睡眠数据 ...");
            startTime = DateDrawTool.getCurrentDateStartTime(now);
            endTime = DateDrawTool.getCurrentDateEndTime(now);
            sleepDataHelper.requestDaySleepData(startTime, endTime, 1);
        }else{
            HTagUtils.d("准备请求周、月的睡眠数据 ...");
            sleepDataHelper.requestWeekMonthSleepData(now, startTime, endTime, timeType);

        }

    }

    @Override
    protected void onDayWeekMonthViewRightSelected()
    {
        super.onDayWeekMonthViewRightSelected();

        // The null check skips the switch if this runs before initChartView has made the chart
        // view.
        if (sleepTimeWeekMonthView != null)
        {
            sleepTimeWeekMonthView.setOriSelfWidth(ScreenUtil.getScreenWidth(this));
            // 月
            timeType = 3;
            setDataChartLayout(timeType);
            // 加载数据
            loadData(dateNow);
        }
    }

    @Override
    protected void onDayWeekMonthViewCenterSelected()
    {
        super.onDayWeekMonthViewCenterSelected();

        if (sleepTimeWeekMonthView != null)
        {
            sleepTimeWeekMonthView.setOriSelfWidth(ScreenUtil.getScreenWidth(this));
            // 周
            timeType = 2;
            setDataChartLayout(timeType);
            // 加载数据
            loadData(dateNow);
        }
    }

    @Override
    protected void onDayWeekMonthViewLeftSelected()
    {
        super.onDayWeekMonthViewLeftSelected();

        if (sleepTimeDayView != null)
        {
            sleepTimeDayView.setOriSelfWidth(ScreenUtil.getScreenWidth(this));
            // The day chart also gets a fixed height of 250dp, converted to pixels, which the
            // week/month tabs do not set.
            sleepTimeDayView.setOriSelfHeight((int) ScreenUtil.dip2px(this, 250));
            // 日
            timeType = 1;
            setDataChartLayout(timeType);
            // 加载数据
            loadData(dateNow);
        }
    }

    private void initChartView()
    {
        emptyView.setIvEmpty(R.mipmap.iv_sleep_nodata);
        // 初始化日视图
        sleepTimeDayView = new SleepTimeDayView(this);
        // Touches on the day chart are ignored; the bottom figures for a day come only from the
        // day data callback.
        sleepTimeDayView.setSelectPointListener(new SleepTimeDayView.SelectPointListener()
        {
            @Override
            public void onViewTouchDown()
            {

            }

            @Override
            public void onPointSelected(SleepTimeDayView.TimeDayValue timeDayValue)
            {
            }
        });
        // 初始化 周、月
        sleepTimeWeekMonthView = new SleepTimeView(this);
        sleepTimeWeekMonthView.setSelectPointListener(new BaseDataChartView.SelectPointListener()
        {
            @Override
            public void onViewTouchDown()
            {

            }

            @Override
            public void onPointSelected(BaseDataChartView.DataPoint dataPoint)
            {
                try
                {
                    // timeIndex is the position along the date axis, so it indexes straight into
                    // the helper's per-day list.
                    int position = dataPoint.timeIndex;
                    // 睡眠模块是把日期作为刻度的，因此 timeIndex 是从0 开始，表示  日期 的第几天
                    CountSleepDetail countSleepDetail = sleepDataHelper.getCountSleepDetails().get(position);
                    if (countSleepDetail != null)
                    {
                        // Each duration is passed through getHalfUpValue with zero decimal places,
                        // then converted to an [hours, minutes] pair, and the minutes part is
                        // zero-padded.
                        int[] deepSleepTime = UnitTool.getMinToHourMin(UnitTool.getHalfUpValue(countSleepDetail.getDeepDuration(), 0).intValue());
                        int[] liteSleepTime = UnitTool.getMinToHourMin(UnitTool.getHalfUpValue(countSleepDetail.getLightDuration(), 0).intValue());
                        //深睡
                        tvDeepSleepTip.setText(deepSleepTime[0] + " " + getString(R.string.sleeps_hint_hours) + " " + getMinStringValue(deepSleepTime[1]) + " " + getString(R.string.sleeps_hint_mins));
                        //浅睡
                        tvLiteSleepTip.setText(liteSleepTime[0] + " " + getString(R.string.sleeps_hint_hours) + " " + getMinStringValue(liteSleepTime[1]) + " " + getString(R.string.sleeps_hint_mins));
                        //醒来
                        tvAwakeCountTip.setText((int) countSleepDetail.getAwakeCount() + " " + GlobalApp.getAppContext().getString(R.string.draw_sleep_subtitle));
                    } else
                    {
                        // A null entry for the touched day shows zero for every figure, so no
                        // values from the last selection remain.
                        tvDeepSleepTip.setText("0 " + getString(R.string.sleeps_hint_hours) + " " + getMinStringValue(0) + " " + getString(R.string.sleeps_hint_mins));
                        tvLiteSleepTip.setText("0 " + getString(R.string.sleeps_hint_hours) + " " + getMinStringValue(0) + " " + getString(R.string.sleeps_hint_mins));
                        //醒来
                        tvAwakeCountTip.setText("0 " + GlobalApp.getAppContext().getString(R.string.draw_sleep_subtitle));
                    }
                } catch (Resources.NotFoundException ex)
                {

                }
            }
        });

        // Only the day chart is attached at first, matching the day tab that init selects.
        addDataChartView(sleepTimeDayView);
    }

    @Override
    public void init()
    {
        super.init();

        sleepDataHelper = new SleepDataHelper();
        // Helper callbacks update views only inside runOnUiThread, so they are never touched from
        // the helper's thread.
        sleepDataHelper.setDataResponse(new SleepDataHelper.SleepDataResponse()
        {
            @Override
            public void onDaySuccessed(final Date beginDate, final Date endDate, final float sleepDuration, final float deepDuration, final float lightDuration, final int awakeCount, final LinkedHashMap<Integer, SleepTimeDayView.TimeDayValue> values)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tvTotalSleepTitle.setText(getString(R.string.sleep_time));
                        tvAvgSleepTitle.setText(getString(R.string.sleep_goal_time));
                        showViews(beginDate, endDate, sleepDuration, deepDuration, lightDuration, awakeCount, values);
                    }
                });

                Log.e(TAG, "成功获取睡眠数据日: ");
            }

            @Override
            public void onWeekMonthSuccessed(final Date startDate, final LinkedHashMap<Integer, Float> values, final float totalSleep, final float avgSleep)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tvTotalSleepTitle.setText(getString(R.string.sleep_total_time));
                        tvAvgSleepTitle.setText(getString(R.string.sleep_avg_time));
                        showViews(startDate, values, totalSleep, avgSleep);
                    }
                });

                Log.e(TAG, "成功获取睡眠数据周月: ");
            }

            @Override
            public void onFailed(int code)
            {
                // A failed request is only logged; the chart and bottom panel keep their last
                // values.
                Log.e(TAG, "睡眠数据的网络请求失败 onFailed: " + code);
            }
        });
        // 加载数据
        onDayWeekMonthViewLeftSelected();
    }

    /**
     * 显示周月的数据
     *
     * @param startDate
     * @param values
     * @param totalSleep
     * @param avgSleep
     */
    private void showViews(Date startDate, LinkedHashMap<Integer, Float> values, float totalSleep, float avgSleep)
    {

        // The start date and timeType must be set on the shared view before its data, so it knows
        // how many slots to lay out and how to label them.
        sleepTimeWeekMonthView.setStartDate(startDate);
        sleepTimeWeekMonthView.setTimeType(timeType);
        sleepTimeWeekMonthView.setDatas(values);
        // 显示底部的数据
        int[] totalSleepHoursMins = UnitTool.getMinToHourMin(UnitTool.getHalfUpValue(totalSleep, 0).intValue());
        int[] avgSleepHoursMins = UnitTool.getMinToHourMin(UnitTool.getHalfUpValue(avgSleep, 0).intValue());
        tvwuTotal.setTvValue(totalSleepHoursMins[0] + "").setTvValue2(getMinStringValue(totalSleepHoursMins[1]));
        tvwuAvg.setTvValue(avgSleepHoursMins[0] + "").setTvValue2(getMinStringValue(avgSleepHoursMins[1]));

        // Scrolling toward today is requested for a month with no data, and again for each key
        // above 15.
        if (values.size() == 0 && timeType == 3)
        {
            showCurrentStepView();
        }
        if (timeType == 3)
        {
            for (Integer integer : values.keySet())
            {
                // Each matching key calls showCurrentStepView again; every call works out the same
                // offset from today's date, so repeated posts scroll to one spot.
                if (integer > 15)
                {
                    showCurrentStepView();
                }
            }
        }

        // Swaps the week/month chart into the chart area in place of whatever view was there.
        addDataChartView(sleepTimeWeekMonthView);

    }


    /**
     * 显示日的数据
     *
     * @param startTime
     * @param endTime
     * @param sleepDuration
     * @param deepDuration
     * @param lightDuration
     * @param wakeUps
     * @param values
     */
    private void showViews(Date startTime, Date endTime, float sleepDuration, float deepDuration, float lightDuration, int wakeUps, LinkedHashMap<Integer, SleepTimeDayView.TimeDayValue> values)
    {
        try
        {
            // The goal is read in hours and multiplied by 60 for the minutes converter, so a goal
            // of 8 becomes 480 minutes, shown as 8 and 00.
            int goals = localUserGoal.getGoals_sleep() * 60;
            int[] goalHoursMin = UnitTool.getMinToHourMin(UnitTool.getHalfUpValue(goals, 0).intValue());
            int[] totalHoursMin = UnitTool.getMinToHourMin(UnitTool.getHalfUpValue(sleepDuration, 0).intValue());


            tvwuTotal.setTvValue(totalHoursMin[0] + "").setTvValue2(getMinStringValue(totalHoursMin[1]));
            tvwuAvg.setTvValue(goalHoursMin[0] + "").setTvValue2(getMinStringValue(goalHoursMin[1]));

            int[] deepSleepTime = UnitTool.getMinToHourMin(UnitTool.getHalfUpValue(deepDuration, 0).intValue());
            int[] liteSleepTime = UnitTool.getMinToHourMin(UnitTool.getHalfUpValue(lightDuration, 0).intValue());
            //深睡
            tvDeepSleepTip.setText(deepSleepTime[0] + " " + getString(R.string.sleeps_hint_hours) + " " + getMinStringValue(deepSleepTime[1]) + " " + getString(R.string.sleeps_hint_mins));
            //浅睡
            tvLiteSleepTip.setText(liteSleepTime[0] + " " + getString(R.string.sleeps_hint_hours) + " " + getMinStringValue(liteSleepTime[1]) + " " + getString(R.string.sleeps_hint_mins));
            //醒来
            tvAwakeCountTip.setText(wakeUps + " " + GlobalApp.getAppContext().getString(R.string.draw_sleep_subtitle));

            sleepTimeDayView.setDate(startTime, endTime);
            sleepTimeDayView.setValueDatas(values);
            // An empty map shows the empty view instead of attaching the day chart, although the
            // view has already been given the dates and the empty data.
            if (values.size() <= 0)
            {
                showEmptyView();
            } else
            {
                addDataChartView(sleepTimeDayView);
            }

        } catch (Exception ex)
        {

        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (sleepDataHelper != null)
        {
            // Lets the helper release its own resources before the screen goes away.
            sleepDataHelper.onDestory();
        }
        // Removes a scroll still queued after the 300 ms delay, so it does not scroll a destroyed
        // screen.
        BackgroundThread.removeTask(scrollRunnable);
    }

    /**
     * Written by showCurrentStepView and read later by scrollRunnable; it holds the last offset
     * worked out.
     */
    private int scrollWidth;

    /**
     * Runs on BackgroundThread after the delay, so the scroll itself is posted back to the UI
     * thread.
     */
    Runnable scrollRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    hsvDataChart.scrollTo(scrollWidth, 0);
                }
            });

        }
    };

    /**
     * The month chart is taken as two screen widths wide and split evenly across the days of the
     * month. The offset uses today's date, not the date being viewed.
     */
    public void showCurrentStepView()
    {
        Date now = new Date();
        int daysOfMonth = DateDrawTool.getDaysOfMonth(now);
        int day = DateDrawTool.getCurrentDateDayOfMonth(now);
        // Integer division happens before the multiply: width 1080 and a 30-day month give 2160 /
        // 30 = 72 per day, so the 20th scrolls to 1440.
        scrollWidth = (ScreenUtil.getScreenWidth(this) * 2 / daysOfMonth) * day;
        // The 300 ms delay gives the chart a chance to be attached and laid out before it is
        // scrolled.
        BackgroundThread.postDelayed(scrollRunnable, 300);
    }
}
