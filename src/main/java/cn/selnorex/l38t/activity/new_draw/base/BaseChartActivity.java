/*
 * Base screen that shows sport, sleep or heart-rate data for one day, week or month and keeps it
 * in step with the band. onCreate inflates the layout, finds the views, registers a broadcast
 * receiver and sets dateNow to the current time. The period picker moves dateNow back or forward
 * by the unit in timeType, and loadData turns dateNow into a start/end range that it hands to the
 * requestData hook. On resume a DeviceDisplaySportSleep command is sent to the band. Its success,
 * later EventBus codes and an upload-finished broadcast lead to subclass-specific sync, upload and
 * reload of the same period.
 */
package cn.selnorex.l38t.activity.new_draw.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.draw.DayWeekMonthView;
import cn.selnorex.l38t.UI.show.EmptyView;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.activity.device.HeartRateSettingActivity;
import cn.selnorex.l38t.activity.new_draw.HeartRateChartActivity;
import cn.selnorex.l38t.activity.new_draw.SleepChartActivity;
import cn.selnorex.l38t.activity.new_draw.SportChartActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.GoalConfig;
import cn.selnorex.l38t.config.bean.LocalUserGoal;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.eventbus.GlobalEvent;
import cn.selnorex.l38t.eventbus.base.EventBusMessage;
import cn.selnorex.l38t.model.database.DeviceStatusInfo;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.l38t.utils.HTagUtils;
import cn.selnorex.l38t.utils.viewUtil.DateDrawTool;
import cn.selnorex.l38t.utils.viewUtil.ScreenUtil;
import cn.selnorex.uploaddata.lefit_beat_pro.SyncDataService;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.data.DeviceDisplaySportSleep;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class BaseChartActivity extends BaseActivity {
    private static final String TAG = BaseChartActivity.class.getSimpleName();
    @BindView(R.id.iv_menu)
    protected ImageView ivMenu;
    @BindView(R.id.iv_sync)
    protected ImageView ivSync;
    @BindView(R.id.tv_main_bar_title)
    TextView tvMainBarTitle;
    @BindView(R.id.rl_sync)
    protected RelativeLayout rlSync;
    /**
     * Anchor date of the period on screen; init sets it to the current time and each loadData call
     * replaces it, so prev/next always step from the period last shown.
     */
    protected Date dateNow;
    /**
     * One Calendar shared by init and the day steps; its time is reset from dateNow before every
     * add, so earlier use does not leak into a step.
     */
    protected Calendar cal;
    protected LocalUserGoal localUserGoal;
    protected DayWeekMonthView timeView;
    /**
     * The switches read 1 as day, 2 as week and 3 as month; any other value, including the default
     * 0, matches no case there.
     */
    protected int timeType;
    protected EmptyView emptyView;
    public HorizontalScrollView hsvDataChart;
    protected  ScrollView  svMain;
    private LinearLayout llDataChart;//数据图容器
    private LinearLayout llBottom;//底部数据容器
    /**
     * Period label formats: year-month-day for a day, month/day pairs for a week range, year/month
     * for a month.
     */
    protected final static SimpleDateFormat day_formater = new SimpleDateFormat("yyyy-MM-dd");
    protected final static SimpleDateFormat week_formater = new SimpleDateFormat("MM/dd");
    protected final static SimpleDateFormat month_formater = new SimpleDateFormat("yyyy/MM");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, since every findViewById there searches this
        // content view.
        setContentView(R.layout.activity_base_chart_activity);

        initView();

        // init runs after initView, so the receiver and dateNow are set up only once the views
        // exist.
        init();


    }

    public void initView() {


        // Both bars are hidden and the menu icon becomes a back arrow, which onClick treats as
        // back.
        rlBar.setVisibility(View.GONE);
        rlSync.setVisibility(View.GONE);
        ivMenu.setImageResource(R.mipmap.back_button);
        svMain = (ScrollView) findViewById(R.id.sv_main);
        timeView = (DayWeekMonthView) findViewById(R.id.time_view);
        // Built once and reused; it is only shown when showEmptyView puts it in the chart
        // container.
        emptyView = new EmptyView(this);
        llDataChart = (LinearLayout) findViewById(R.id.ll_dataChart);
        hsvDataChart = (HorizontalScrollView) findViewById(R.id.hsv_dataChart);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);

        timeView.setSelectedListener(dayWeekMonthViewSelectedListener);
        // Starts with the week width, one screen wide, before any period has been chosen.
        setDataChartLayout(2);


    }

    /**
     * The menu area goes back; the sync area opens heart-rate settings only on the heart-rate
     * chart and does nothing on the other chart screens.
     */
    @OnClick({R.id.rl_menu, R.id.rl_sync})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_menu:
                onBackPressed();
                break;
            case R.id.rl_sync:
                if (this instanceof HeartRateChartActivity) {
                    startActivity(HeartRateSettingActivity.class);
                } else if (this instanceof SleepChartActivity) {

                } else if (this instanceof SportChartActivity) {

                }
        }
    }


    /**
     * Writes to the custom title bar text instead of the window title, so every setTitle call from
     * a subclass shows up there.
     */
    @Override
    public void setTitle(CharSequence title) {
        tvMainBarTitle.setText(title);
    }

    /**
     * Registers the upload receiver, reads the user's goals from GoalConfig and takes dateNow from
     * cal, so it carries the time of day as well as the date.
     */
    public void init() {

        registerReceiver();

        localUserGoal = GoalConfig.getLocalUserGoal();

        cal = Calendar.getInstance(); // 获取当前日期
        cal.setTime(new Date());
        dateNow = cal.getTime();

    }


    /**
     * When the upload-finished action arrives, the period already on screen is loaded again so it
     * shows the newly uploaded data.
     */
    private BroadcastReceiver uploadDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            // Broadcasts with no intent or no action are dropped before the action string is
            // compared.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) return;
            String aciton = intent.getAction();
            BluetoothLogger.d(TAG, "接收到广播通知:" + intent.getAction());
            if (aciton.equals("SyncDataService.cn.selnorex.YoggHr.ACTION_UPLOAD_HTTP_DATA_FINISH")) {
                loadData(dateNow);
            }
        }
    };

    /**
     * Listens only for the upload-finished action; onDestroy unregisters the same receiver.
     */
    private void registerReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SyncDataService.cn.selnorex.YoggHr.ACTION_UPLOAD_HTTP_DATA_FINISH");
        registerReceiver(uploadDataReceiver, intentFilter);
    }


    /**
     * Left, center and right taps go to overridable hooks, a day tap is ignored, and the
     * previous/next arrows step the period.
     */
    private DayWeekMonthView.DayWeekMonthViewSelectedListener dayWeekMonthViewSelectedListener = new DayWeekMonthView.DayWeekMonthViewSelectedListener() {


        @Override
        public void onLeftSelected() {
            onDayWeekMonthViewLeftSelected();
        }

        @Override
        public void onCenterSelected() {
            onDayWeekMonthViewCenterSelected();
        }

        @Override
        public void onRightSelected() {
            onDayWeekMonthViewRightSelected();
        }

        @Override
        public void onDayClick() {
        }

        @Override
        public void onDayPreClick() {
            clickDatePre();
        }

        @Override
        public void onDayNextClick() {
            clickDateNext();
        }
    };

    /**
     * Empty by default; a subclass can override these three to react to the picker tabs.
     */
    protected void onDayWeekMonthViewLeftSelected() {
    }

    protected void onDayWeekMonthViewCenterSelected() {
    }

    protected void onDayWeekMonthViewRightSelected() {
    }

    /**
     * A day step subtracts one day through cal, so from the 1st of a month it rolls to the last
     * day of the month before; week and month steps take the begin date of the previous period
     * from DateDrawTool. Going back has no lower limit.
     */
    private void clickDatePre() {
        Date date = null;
        // cal is reset from dateNow so the step starts from the period shown rather than from
        // cal's last value.
        cal.setTime(dateNow);
        switch (timeType) {
            case 1:
                cal.add(Calendar.DATE, -1);
                date = cal.getTime();
                break;
            case 2:
                date = DateDrawTool.getCurrentDateLastWeekBeginDate(dateNow);
                break;
            case 3:
                date = DateDrawTool.getCurrentDateLastMonthBeginDate(dateNow);
                break;
        }

        loadData(date);
    }

    /**
     * Mirrors clickDatePre, but refuses to move into the future: if the next date is later than
     * DateDrawTool.getNowDate(), a toast appears and dateNow stays the same.
     */
    private void clickDateNext() {
        Date date = null;
        cal.setTime(dateNow);
        switch (timeType) {
            case 1:
                cal.add(Calendar.DATE, +1);
                date = cal.getTime();
                break;
            case 2:
                date = DateDrawTool.getCurrentDateNextWeekBeginDate(dateNow);
                break;
            case 3:
                date = DateDrawTool.getCurrentDateNextMonthBeginDate(dateNow);
                break;
        }
        // The check compares milliseconds, so a next day that begins after the current moment is
        // blocked as well.
        if (date.getTime() > DateDrawTool.getNowDate().getTime()) {
            showToast(getString(R.string.no_more_data));
            return;
        }
        loadData(date);
    }

    /**
     * The label update is posted through runOnUiThread so the text view is changed on the main
     * thread, whichever thread calls loadData.
     */
    private void setTvDataValue(final Date date) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (timeType) {
                    case 1:
                        timeView.setTvDay(day_formater.format(date));
                        break;
                    case 2:
                        // A week label is the Sunday through the Saturday around the date, each as
                        // month/day, joined by a dash.
                        String startTime = week_formater.format(DateDrawTool.getNowSunday(date));
                        String endTime = week_formater.format(DateDrawTool.getNowSaturday(date));
                        timeView.setTvDay(startTime + "-" + endTime);
                        break;
                    case 3:
                        String dateYear = month_formater.format(date);
                        month_formater.format(date);
                        timeView.setTvDay(dateYear);
                        break;
                }
            }
        });
    }

    /**
     * 加载数据
     *
     * @param now
     */
    protected void loadData(final Date now) {
        // The label is set and dateNow is replaced before the range is worked out, so the next
        // prev/next step starts from this date.
        setTvDataValue(now);
        dateNow = now;
        Date startTime = now;
        Date endTime = now;
        // A day uses the same date for both ends, a week runs Sunday to Saturday, and a month runs
        // from its first to its last day; for any other type both ends stay at now.
        switch (timeType) {
            case 1:
                startTime = now;
                endTime = now;
                HTagUtils.d("展示日数据 开始时间 --> " + DateUtil.dateToDay(startTime));
                break;
            case 2:
                startTime = DateDrawTool.getNowSunday(now);
                endTime = DateDrawTool.getNowSaturday(now);
                HTagUtils.d("展示周数据 开始时间 --> " + DateUtil.dateToDay(startTime) + " 结束时间 --> " + DateUtil.dateToMin(endTime));
                break;
            case 3:
                startTime = DateDrawTool.getCurrentDateMonthBeginDate(now);
                endTime = DateDrawTool.getCurrentDateMonthEndDate(now);
                HTagUtils.d("展示月数据 开始时间 --> " + DateUtil.dateToDay(startTime) + " 结束时间 --> " + DateUtil.dateToMin(endTime));
                break;
        }

        // Both the range and the raw date and type are passed, so a subclass query can use either.
        requestData(now, startTime, endTime, timeType);
    }

    /**
     * Empty hook; a subclass fetches and draws the data for the range here.
     */
    protected void requestData(Date now, Date startTime, Date endTime, int timeType) {

    }

    /**
     * 添加图表视图
     *
     * @param view
     */
    protected void addDataChartView(View view) {
        if (llDataChart != null) {
            llDataChart.removeAllViews();
            llDataChart.addView(view);
        }
    }

    /**
     * Uses the same container as addDataChartView, so the empty view and a chart replace each
     * other.
     */
    protected void showEmptyView() {
        if (llDataChart != null) {
            llDataChart.removeAllViews();
            llDataChart.addView(emptyView);
        }
    }

    /**
     * 设置图表容器宽度
     *
     * @param timeType
     */
    protected void setDataChartLayout(final int timeType) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llDataChart.getLayoutParams();
        switch (timeType) {
            case 1:
            case 2:
                layoutParams.width = ScreenUtil.getScreenWidth(this);
                break;
            case 3:
                layoutParams.width = 2 * ScreenUtil.getScreenWidth(this);
                break;
        }

        llDataChart.setLayoutParams(layoutParams);
    }

    /**
     * Replaces the bottom content with one view, which is added using the container's own layout
     * params with the width set to MATCH_PARENT.
     */
    protected void addBottomView(View view) {
        if (llBottom != null) {
            llBottom.removeAllViews();
            ViewGroup.LayoutParams layoutParams = llBottom.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            llBottom.addView(view, layoutParams);
        }
    }

    /**
     * 更新手环数据
     */
    protected void updateDataNow() {
        showDeviceSettingDialog(120);
        DeviceDisplaySportSleep deviceDisplaySportSleep = new DeviceDisplaySportSleep(new BaseCommand.CommandResultCallback() {
            @Override
            public void onSuccess(BaseCommand baseCommand) {
                DeviceStatusInfo.saveAndGetDeviceStatusInfoLocal(GlobalVarManager.getInstance());
                EventBus.getDefault().post(new GlobalEvent(1, 1002, "刷新界面数据", null));
                if (BaseChartActivity.this instanceof SportChartActivity) {
                    SyncDataService.sendBroadcast("SyncDataService.cn.selnorex.YoggHr.ACTION_GET_DEVICE_SPORT_DATA_NOW");
                } else if (BaseChartActivity.this instanceof SleepChartActivity) {
                    SyncDataService.sendBroadcast("SyncDataService.cn.selnorex.YoggHr.ACTION_GET_DEVICE_SLEEP_DATA_NOW");
                } else if (BaseChartActivity.this instanceof HeartRateChartActivity) {
                    SyncDataService.sendBroadcast("SyncDataService.cn.selnorex.YoggHr.ACTION_GET_DEVICE_HEART_DATA_NOW");

                }
            }

            @Override
            public void onFail(BaseCommand baseCommand) {
                dimissDialog();
                dismissLoadingDialog();
                showToast(getString(R.string.sync_data_fail));

            }
        });

        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(deviceDisplaySportSleep);

    }

    /**
     * EventBus
     *
     * @param busMessage
     */
    @Override
    public void doEventBusMessageAsync(EventBusMessage busMessage) {
        super.doEventBusMessageAsync(busMessage);
        switch (busMessage.getCode()) {
            case 1015:
                HTagUtils.d("收到同步结束的通知，准备上传到服务器");
                syncBandDataSuccess();
                if (this instanceof SportChartActivity) {
                    SyncDataService.sendBroadcast("SyncDataService.cn.selnorex.YoggHr.ACTION_UPLOAD_SPORT_DATA_NOW");
                } else if (this instanceof SleepChartActivity) {
                    SyncDataService.sendBroadcast("SyncDataService.cn.selnorex.YoggHr.ACTION_UPLOAD_SLEEP_DATA_NOW");
                } else if (this instanceof HeartRateChartActivity) {
                    SyncDataService.sendBroadcast("SyncDataService.cn.selnorex.YoggHr.ACTION_UPLOAD_HEART_DATA_NOW");
                }

                break;
            case 1001:
                Log.d(TAG, "收到同步消息,同步失败");
                dimissDialog();
                dismissLoadingDialog();
                break;
            case 1022:
                Log.d(TAG, "收到显示弹窗加载中消息");
                showBigLoadingProgress(getString(R.string.loading));
                break;
            case 1023:
                Log.d(TAG, "收到隐藏弹窗加载中消息");
                dimissDialog();
                dismissLoadingDialog();
                break;
        }
    }

    /**
     * 同步手环数据成功
     */
    protected void syncBandDataSuccess() {

        BluetoothLogger.d(TAG, "同步手环数据成功");
        HTagUtils.d("同步手环数据成功");
    }


    /**
     * Each time the screen comes back to the foreground with Bluetooth on and a device bound,
     * fresh data is requested from the band.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtil.checkBluetooth(this) && AppUtil.haveBindDevice()) {
            updateDataNow();
        }
    }

    /**
     * Matches the registration made in init; both run once for each create/destroy cycle, so the
     * receiver is registered and removed in pairs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(uploadDataReceiver);
    }
}
