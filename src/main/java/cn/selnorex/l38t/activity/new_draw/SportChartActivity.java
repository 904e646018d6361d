/*
 * Shows a week or month step chart with step totals, and detail cards for calories, distance,
 * active time and step rank at a touched chart point. init creates a SportDataHelper and selects
 * week mode. The helper's success callback passes four maps keyed by time index to showViews, and
 * the point listener reads the same maps through the helper. Each week/month toggle sets timeType
 * (2 week, 3 month), lays out the chart again and calls loadData. The requestData override asks
 * the helper for network data after 300 ms, or reads the local database when offline. In month
 * mode showViews can scroll the chart to today through scrollRunnable, which onDestroy cancels.
 */
package cn.selnorex.l38t.activity.new_draw;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.cardview.base.CardTopView;
import cn.selnorex.l38t.UI.draw.TextViewWithUnit;
import cn.selnorex.l38t.UI.showView.datachart.BaseDataChartView;
import cn.selnorex.l38t.UI.showView.datachart.SportStepView;
import cn.selnorex.l38t.activity.new_draw.base.BaseChartActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.l38t.model.draw.SportDataHelper;
import cn.selnorex.l38t.utils.AlgorithmUtil;
import com.selnorex.bluetooth.utils.BackgroundThread;
import cn.selnorex.l38t.utils.HTagUtils;
import cn.selnorex.l38t.utils.UnitTool;
import cn.selnorex.l38t.utils.viewUtil.DateDrawTool;
import cn.selnorex.l38t.utils.viewUtil.ScreenUtil;
import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.netlib.util.NetworkUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * des:运动详情
 */
public class SportChartActivity extends BaseChartActivity
{
    private static final String TAG = SportChartActivity.class.getSimpleName();

    private CardTopView ctvSportTotal;
    private CardTopView ctvSportInfo;
    private TextViewWithUnit tvwuTime;
    private TextView tvTimeTip;
    private TextViewWithUnit tvwuotalStep;
    private TextViewWithUnit tvwuAvgStep;
    private TextViewWithUnit tvwuCal;
    private TextView tvCalTip;
    private TextViewWithUnit tvwuDis;
    private TextView tvDisTip;

    private LinearLayout llBottom;

    /**
     * Created in initChartView; the week/month handlers do nothing while it is still null.
     */
    private SportStepView sportStepView;

    /**
     * Created in init; the point listener, showLastNetworkDbData, requestData and
     * syncBandDataSuccess all dereference it, so they rely on init having run.
     */
    private SportDataHelper sportDataHelper;


    @Override
    public void initView()
    {
        super.initView();

        setTitle(getString(R.string.actiity_title_sport));

        View view = LayoutInflater.from(this).inflate(R.layout.layout_bottom_sport_chart, null);
        addBottomView(view);
        llBottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
        ctvSportTotal = (CardTopView) llBottom.findViewById(R.id.ctv_sport_total);
        ctvSportInfo = (CardTopView) llBottom.findViewById(R.id.ctv_sport_info);
        tvwuotalStep = (TextViewWithUnit) llBottom.findViewById(R.id.tvwu_total_step);
        tvwuAvgStep = (TextViewWithUnit) llBottom.findViewById(R.id.tvwu_avg_step);
        tvwuCal = (TextViewWithUnit) llBottom.findViewById(R.id.tvwu_cal);
        tvCalTip = (TextView) llBottom.findViewById(R.id.tv_cal_tip);
        tvwuDis = (TextViewWithUnit) llBottom.findViewById(R.id.tvwu_dis);
        tvDisTip = (TextView) llBottom.findViewById(R.id.tv_dis_tip);
        tvwuTime = (TextViewWithUnit) llBottom.findViewById(R.id.tvwu_time);
        tvTimeTip = (TextView) llBottom.findViewById(R.id.tv_time_tip);

        ctvSportTotal.setIvIcon(R.mipmap.step_icon).setTvName(getString(R.string.sport_info)).setIvInfoVisibility(false);
        ctvSportInfo.setIvIcon(R.mipmap.run_icon).setTvName(getString(R.string.sport_detail)).setIvInfoVisibility(false);

        // These zero placeholders stay until a response or a point selection overwrites them.
        tvwuotalStep.setTvValue("0").setTvUnit(getString(R.string.unit_steps)).setTvValueColor(getResources().getColor(R.color.sport_text_color));
        tvwuAvgStep.setTvValue("0").setTvUnit(getString(R.string.unit_steps)).setTvValueColor(getResources().getColor(R.color.sport_text_color));
        tvwuCal.setTvValue("0").setTvUnit(getString(R.string.unit_calories)).setTvValueColor(getResources().getColor(R.color.black));
        tvwuDis.setTvValue("0").setTvUnit(getString(R.string.unit_distance)).setTvValueColor(getResources().getColor(R.color.black));
        tvwuTime.setTvValue("0").setTvUnit(getString(R.string.unit_activetime)).setTvValueColor(getResources().getColor(R.color.black));
        tvCalTip.setText(getString(R.string.sport_detail_fat,"0.0"));
        tvDisTip.setText(getString(R.string.sport_detail_playground,"0"));
        tvTimeTip.setText(getString(R.string.sport_detail_step_rank,"0%"));

        timeView.showWeekMonth();

        initChartView();
    }

    private void initChartView()
    {
        emptyView.setIvEmpty(R.mipmap.iv_sport_nodata);

        sportStepView = new SportStepView(this);
        sportStepView.setSelectPointListener(new BaseDataChartView.SelectPointListener()
        {
            @Override
            public void onPointSelected(BaseDataChartView.DataPoint dataPoint)
            {
                //选中点的时间索引
                int index = dataPoint.timeIndex;

                // The four maps share the timeIndex key, so a missing key means that slot has no
                // record and the card falls back to 0.
                if(sportDataHelper.getSportCalories().containsKey(index)) {
                    Float value = sportDataHelper.getSportCalories().get(index);
                    //卡路里转化为千卡
                    BigDecimal kka = UnitTool.getKaToKKa(value.intValue());
                    tvwuCal.setTvValue(kka + "");
                    // The fat tip is computed from the kilocalorie value, not from the raw
                    // calories.
                    tvCalTip.setText(getString(R.string.sport_detail_fat,AlgorithmUtil.getCalorieToFat(kka.floatValue()) + ""));
                }else{
                    tvwuCal.setTvValue("0");
                    tvCalTip.setText(getString(R.string.sport_detail_fat,"0.0"));
                }

                // The unit label is set again on every selection, so a changed unit setting shows
                // up at the next touch; 0 selects miles.
                if(AppConfig.getLocalUnit() == 0){
                    tvwuDis.setTvUnit(getString(R.string.unit_distance_miles));
                }else{
                    tvwuDis.setTvUnit(getString(R.string.unit_distance));
                }

                if(sportDataHelper.getSportDistances().containsKey(index)) {
                    Float value = sportDataHelper.getSportDistances().get(index);

                    //需要判断单位
                    double resule;

                    // For miles the raw value is multiplied by 0.6214, e.g. 5 becomes 3.107 before
                    // formatting; any other unit setting shows it unchanged.
                    if (AppConfig.getLocalUnit() == 0) {
                        resule = value*0.6214;
                    } else {
                        resule = value;
                    }

                    // The playground tip uses the raw value truncated to int, so it does not
                    // follow the miles setting.
                    BigDecimal km = UnitTool.getMiToKm(value.intValue());

                    HTagUtils.d("准备显示的运动距离(详情页面) --> " + resule);

                    String currentString = UnitTool.getMiToKmShowString(resule);

                    HTagUtils.d("准备显示的运动距离(详情页面)切换后 --> " + currentString);

                    tvwuDis.setTvValue(currentString + "");
                    tvDisTip.setText(getString(R.string.sport_detail_playground,AlgorithmUtil.getKilometreToPlayground(km.floatValue()) + ""));
                }else{
                    tvwuDis.setTvValue("0");
                    tvDisTip.setText(getString(R.string.sport_detail_playground,"0"));
                }

                if(sportDataHelper.getSportDurations().containsKey(index)) {
                    Float value = sportDataHelper.getSportDurations().get(index);
                    // Duration is shown as a whole number; intValue drops any fraction.
                    tvwuTime.setTvValue(value.intValue() + "");
                }else{
                    tvwuTime.setTvValue("0");
                }

                if(sportDataHelper.getSportSteps().containsKey(index)) {
                    Float value = sportDataHelper.getSportSteps().get(index);
                    // The rank percentage is derived from the step count truncated to int.
                    tvTimeTip.setText(getString(R.string.sport_detail_step_rank,AlgorithmUtil.getStepGlobalRank(value.intValue()) + "%"));
                }else{
                    tvTimeTip.setText(getString(R.string.sport_detail_step_rank,"0%"));
                }

            }

            // Touch-down needs no handling here.
            @Override
            public void onViewTouchDown()
            {
            }
        });

        addDataChartView(sportStepView);
    }

    @Override
    protected void onDayWeekMonthViewLeftSelected()
    {
        super.onDayWeekMonthViewLeftSelected();
        // The guard makes this a no-op if called before initChartView has built the chart.
        if(sportStepView != null) {
            // The chart width is reset to the screen width before it is laid out again for the new
            // range.
            sportStepView.setOriSelfWidth(ScreenUtil.getScreenWidth(this));
            // 2 is the week range; showLastNetworkDbData maps it to Sunday through Saturday of
            // dateNow.
            timeType = 2;
            setDataChartLayout(timeType);
            HTagUtils.D("周点击");
            loadData(dateNow);
        }
    }

    @Override
    protected void onDayWeekMonthViewRightSelected()
    {
        super.onDayWeekMonthViewRightSelected();
        if(sportStepView != null) {
            sportStepView.setOriSelfWidth(ScreenUtil.getScreenWidth(this));
            // 3 is the month range, from the first to the last day of dateNow's month.
            timeType = 3;
            setDataChartLayout(timeType);
            HTagUtils.D("月点击");
            loadData(dateNow);
        }
    }

    @Override
    public void init()
    {
        super.init();

        // Every result, from the network or local storage, comes back through this one response
        // callback.
        sportDataHelper = new SportDataHelper(this);
        sportDataHelper.setSportDataResponse(new SportDataHelper.SportDataResponse()
        {
            @Override
            public void doResponseSuccess(Date startDate,LinkedHashMap<Integer, Float> sportSteps, LinkedHashMap<Integer, Float> sportCalories, LinkedHashMap<Integer, Float> sportDistances, LinkedHashMap<Integer, Float> sportDurations)
            {
                // The work is posted to the UI thread because it dismisses dialogs and updates
                // views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Dialogs are dismissed only once a band sync has succeeded; the flag is
                        // never cleared in this class, so every later response dismisses them too.
                        if(isSyncBandDataSuccess) {
                            dimissDialog();
                            dismissLoadingDialog();
                        }

                        showViews(startDate,sportSteps,sportCalories,sportDistances,sportDurations);
                    }
                });
            }
        });

        // Starts in week mode and triggers the first load, which needs sportStepView from
        // initChartView.
        onDayWeekMonthViewLeftSelected();
    }

    private void showViews(final Date startDate,final LinkedHashMap<Integer, Float> sportSteps, final LinkedHashMap<Integer, Float> sportCalories, final LinkedHashMap<Integer, Float> sportDistances, final LinkedHashMap<Integer, Float> sportDurations)
    {
        // The callback already runs this on the UI thread; posting again only queues the update
        // behind the current message.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                //显示运动步数
                sportStepView.setStartDate(startDate);
                sportStepView.setTimeType(timeType);
                sportStepView.setDatas(sportSteps);

                float totalSteps = 0f;
                // In month mode the chart scrolls to today when there is no data at all.
                if(sportSteps.size() == 0 && timeType == 3){
                    showCurrentStepView();
                }
                for (Integer index : sportSteps.keySet()){
                    totalSteps += sportSteps.get(index);
                    // It also scrolls when any index is above 15. The loop can post the scroll
                    // once per such index, but the task and its target are the same each time.
                    if(index > 15 && timeType == 3){
                        showCurrentStepView();
                    }
                }
                //显示总步数和平均步数
                float avgSteps = totalSteps/sportSteps.keySet().size();

                // Example: 3 entries summing 9000 give an average of 3000. With no entries 0f/0
                // gives NaN, which fails this > 0 test, so 0 is shown.
                if(totalSteps > 0) {
                    tvwuotalStep.setTvValue(UnitTool.getHalfUpValue(totalSteps, 0) + "");
                }else{
                    tvwuotalStep.setTvValue(0 + "");
                }

                if(avgSteps > 0) {
                    tvwuAvgStep.setTvValue(UnitTool.getHalfUpValue(avgSteps, 0) + "");
                }else{
                    tvwuAvgStep.setTvValue(0 + "");
                }

                //周显示数据为空的时候，显示空试图
                if(sportSteps.size() <= 0 && timeType == 2){
                    showEmptyView();
                }else{
                    // Month mode always lands here, so an empty month still shows the chart
                    // instead of the empty view.
                    addDataChartView(sportStepView);
                }

            }
        });
    }

    private void showLastNetworkDbData()
    {
        // Any timeType other than 2 or 3 queries the single instant dateNow to dateNow.
        Date startTime = dateNow;
        Date endTime = dateNow;
        switch (timeType){
            case 2:
                startTime = DateDrawTool.getNowSunday(dateNow);
                endTime = DateDrawTool.getNowSaturday(dateNow);
                break;
            case 3:
                startTime = DateDrawTool.getCurrentDateMonthBeginDate(dateNow);
                endTime = DateDrawTool.getCurrentDateMonthEndDate(dateNow);
                break;
            default:
                break;
        }

        String deviceId = UserBindDevice.getBindDeviceId(AccountConfig.getUserId());
        // The range is passed in seconds, together with the device bound to the current account.
        sportDataHelper.showLocalNetworkDbSportData(deviceId, DateUtil.dateToSec(startTime),DateUtil.dateToSec(endTime),timeType);
    }

    @Override
    protected void updateDataNow()
    {
        // Stored network data is requested first, and then the base class refresh runs.
        showLastNetworkDbData();
        super.updateDataNow();
    }

    /**
     * Set by the first successful band sync; read by the response callback to decide on dismissing
     * dialogs.
     */
    private boolean isSyncBandDataSuccess = false;

    @Override
    protected void syncBandDataSuccess()
    {
        super.syncBandDataSuccess();
        isSyncBandDataSuccess = true;
        // Offline, the freshly synced data is read from the local database; online, nothing more
        // is requested here.
        if(!NetworkUtil.isNetworkConnected(this)){
            sportDataHelper.showLocalDatabase(dateNow,timeType);
        }
    }

    @Override
    protected void requestData(final Date now, final Date startTime, final Date endTime, final int timeType)
    {
        super.requestData(now, startTime, endTime, timeType);

        HTagUtils.d("请求本地或网络的数据");
        // Online, the network request runs on the background thread after 300 ms. Offline, the
        // local database is read at once for the field dateNow rather than the now parameter.
        if(NetworkUtil.isNetworkConnected(this)) {
            HTagUtils.d("有网络，请求网络数据");
            BackgroundThread.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    sportDataHelper.requestSportData(now, startTime, endTime, timeType);
                }
            },300);
        }else{
            HTagUtils.d("无网络，请求本地数据");
            sportDataHelper.showLocalDatabase(dateNow,timeType);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Null when init never ran.
        if(sportDataHelper != null){
            sportDataHelper.onDestory();
        }
        // Removes a pending scroll so it cannot run after the activity is destroyed.
        BackgroundThread.removeTask(scrollRunnable);
    }

    /**
     * Written by showCurrentStepView and read by scrollRunnable.
     */
    private int scrollWidth;
    /**
     * Posted to the background thread with a delay; it switches to the UI thread because scrollTo
     * touches the view.
     */
    Runnable scrollRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            SportChartActivity.this.runOnUiThread(new Runnable()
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
     * Scrolls to the real current date, not dateNow, and treats each day as a slot of
     * screenWidth*2/days pixels, with integer division done before the multiply. Example: width
     * 1080, a 30-day month, today the 10th gives 2160/30=72, so 720. In a 31-day month 2160/31
     * truncates to 69, so the 31st gives 2139. The scroll is posted with a 300 ms delay.
     */
    public void showCurrentStepView()
    {
        //获取当前日期
        Date now = new Date();
        //获取当前月份拥有的天数（最大值）
        int days = DateDrawTool.getDaysOfMonth(now);
        //获取当前月份的日期
        int currentDay = DateDrawTool.getCurrentDateDayOfMonth(now);
        //设置滑动日期所在的位置
        scrollWidth = (ScreenUtil.getScreenWidth(this)*2/days) * currentDay;
        //移动到当前日期的柱状图
        BackgroundThread.postDelayed(scrollRunnable,300);
    }
}
