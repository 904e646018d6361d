/*
 * Main screen for a bound wearable device: it shows connection and battery state, today's step,
 * calorie, sleep, distance and active-time figures against the user's goals, an optional
 * heart-rate card and a short friends ranking, and it starts data syncs. onCreate builds the
 * views, clears stored figures when the last sync was on an earlier day, and renders the stored
 * status. Each onResume registers the Bluetooth connect listener, reconnects or reads the battery,
 * and queries the leaderboard. A successful battery read after the device can take commands may
 * start a sync. Sync progress then arrives as event-bus codes that end the sync or re-render the
 * stored status. The flags isNowSyncFlag, showToastFlag and sleepModelFlag are shared between
 * listener callbacks, event handlers and UI-thread Runnables.
 */
package cn.selnorex.l38t.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.progress.TitleProgressView;
import cn.selnorex.l38t.UI.show.LineRankData;
import cn.selnorex.l38t.UI.show.LineRankView;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.activity.bind.EnsureDeviceNearbyActivity;
import cn.selnorex.l38t.activity.device.DeviceSettingActivity;
import cn.selnorex.l38t.activity.new_friends.FindFriendsActivity;
import cn.selnorex.l38t.activity.new_friends.FriendsActivity;
import cn.selnorex.l38t.activity.new_friends.ProfileActivity;
import cn.selnorex.l38t.activity.new_remind.RemindListActivity;
import cn.selnorex.l38t.activity.new_setting.AccountInfoActivity;
import cn.selnorex.l38t.activity.setting.AdvancedActivity;
import cn.selnorex.l38t.app.AppManager;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.config.DeviceSyncConfig;
import cn.selnorex.l38t.config.GoalConfig;
import cn.selnorex.l38t.config.bean.LocalUserGoal;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.eventbus.base.EventBusMessage;
import cn.selnorex.l38t.loader.LeaderBoardLoader;
import cn.selnorex.l38t.model.bean.LeaderBoardFriend;
import cn.selnorex.l38t.model.database.DeviceStatusInfo;
import cn.selnorex.l38t.utils.ShareSdkUtils;
import cn.selnorex.l38t.utils.UniversalImageLoaderHelper;
import cn.selnorex.l38t.utils.viewUtil.MainStatusShowUtil;
import cn.selnorex.l38t.utils.viewUtil.ReSildeMenuHelper;
import cn.selnorex.l38t.utils.viewUtil.ShowUtils;
import cn.selnorex.l38t.utils.viewUtil.ToastViewUtil;
import cn.selnorex.l38t.widget.WidgetInfoHelper;
import cn.selnorex.l38t.widget.WidgetManager;
import cn.selnorex.netlib.bean.leaderboard.LeaderBoard;
import cn.selnorex.uploaddata.lefit_beat_pro.SyncDataService;

import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.BluetoothListenerManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.device.BatteryPower;
import com.selnorex.bluetooth.protocol.command.setting.SwitchSetting;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * APP主界面
 */
public class MainActivity extends BaseActivity {

    /**
     * True from the moment syncNow hands a sync to the service until doSyncEnd, a disconnect or a
     * connect timeout clears it. While it is set, automatic syncs are skipped and
     * onDeviceConnected leaves the loading dialog up.
     */
    private boolean isNowSyncFlag = false;
    /**
     * Mirrors the device's sleep mode as last read from stored status or set by a successful
     * SwitchSetting; the menu toggle sends its negation.
     */
    private boolean sleepModelFlag = false;
    /**
     * Set only when this screen starts a reconnect itself, so the first disconnect after that
     * shows a toast once; onDeviceDisconnected then clears it.
     */
    private boolean showToastFlag = false;

    @BindView(R.id.connectIcon)
    ImageView connectIcon;

    @BindView(R.id.ll_device_power)
    LinearLayout llDevicePower;

    @BindView(R.id.iv_device_power)
    ImageView ivDevicePower;

    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;

    @BindView(R.id.tv_device_status)
    TextView tvDeviceStatus;

    @BindView(R.id.iv_sync)
    ImageView ivSync;

    /**
     * Frame animation taken from the sync icon's drawable in initView; it runs while a sync is in
     * progress.
     */
    private AnimationDrawable an_sync;


    @BindView(R.id.sv_main)
    ScrollView svMain;

    /**
     * Row revealed by the pull-down gesture; it shows the last sync time with an alpha that grows
     * with the pull distance.
     */
    @BindView(R.id.ll_last_sync_time)
    LinearLayout llLastSyncTime;

    @BindView(R.id.tv_last_sync_time)
    TextView tvLastSyncTime;

    @BindView(R.id.tv_last_sync_time_tip)
    TextView tvLastSyncTimeTip;

    @BindView(R.id.mainStatus)
    LinearLayout mainStatus;

    @BindView(R.id.mainDeviceStatus)
    LinearLayout mainDeviceStatus;

    @BindView(R.id.tv_device_power)
    TextView tvDevicePower;

    @BindView(R.id.tv_main_bar_title)
    TextView tvMainBarTitle;

    @BindView(R.id.lineRankViewFriends)
    LineRankView lineRankViewFriends;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView reads bound views and creates the slide menu helper, so it must run after
        // setContentView and before init, whose refresh uses that helper.
        initView();
        init();
        // Called for its side effect; the boolean result is not used here.
        checkBindDevice(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: the disconnected state is drawn first, and the listener is registered
        // before reconnecting so that connect callbacks from the reconnect reach this screen.
        checkStatus();
        regConnectListener();
        reconnectDevice();
        queryLeaderBoard();
    }


    /**
     * 初始化
     */
    private void init() {
        // Stale figures are cleared before rendering, so a first launch on a new day shows zeros
        // instead of yesterday's totals.
        clearForNextDay();
        refreshSyncMainViews();
    }


    /**
     * 一下几个功能的设置，是为了计算跨天的计算
     * 1、APP跨天，如果当前时间已经跨天，需要清空一切数据，让数据归为0
     * 2、当有设备刷新数据的时候进行界面刷新
     * 3、当设备断开连接的时候，或者重新连接的时候进行界面刷新
     */


    /**
     * 清除所有的桌面数据，对跨天的情况
     */
    private void clearForNextDay() {
        // Runs only when the stored last sync time falls on an earlier day; it resets the stored
        // device status and the home-screen widget's sport figures.
        if (DeviceSyncConfig.checkLastSyncTimeNowIsNextDay()) {
            DeviceStatusInfo.clearForNextDay();
            WidgetManager.resetWidgetSportInfo();
        }
    }

    /**
     * 进行界面刷新
     */
    private void refreshSyncMainViews() {
        // Renders the status record stored for the logged-in account, not live device data, so it
        // can run while the device is disconnected.
        DeviceStatusInfo deviceStatusInfo = DeviceStatusInfo.findByAccountId(AccountConfig.getUserLoginName());
        doSyncRefreshViews(deviceStatusInfo);
    }


    /**
     * 注册连接监听
     */

    private void regConnectListener() {
        // Without a bound device no listener is added; event code 1013 calls this again so it can
        // register later.
        if (AppUtil.haveBindDevice())
            BluetoothListenerManager.getInstance().addConnectListener(bluetoothManagerDeviceConnectListener);
    }

    /**
     * 获取设备电量
     *
     * @param sync 是否同步
     */
    private void getDevicePower(final boolean sync) {
        if (AppUtil.haveBindDevice()) {
            // The loading overlay is given a 3 000 ms limit, and both callbacks also dismiss it.
            showBigLoadingProgress(R.mipmap.ic_loading_man, getString(R.string.syncting), 3 * 1000);
            BatteryPower batteryPower = new BatteryPower(new BaseCommand.CommandResultCallback() {
                @Override
                public void onSuccess(BaseCommand baseCommand) {
                    // The battery value is read from the shared global holder, which the command
                    // is expected to have filled before onSuccess.
                    showDevicePower(GlobalVarManager.getInstance().getBatteryPower());
                    DeviceSyncConfig.setLastGetDevicePowerTime(System.currentTimeMillis());
                    if (sync) {
                        // An automatic sync starts only when sync is true, MainActivity is the
                        // foreground activity, no sync is running, and the last sync is at least
                        // 600 000 ms (10 minutes) old. For example, a last sync 12 minutes ago
                        // qualifies and one 5 minutes ago does not.
                        Activity nowActivity = AppManager.getAppManager().currentActivity();
                        if (nowActivity != null && nowActivity instanceof MainActivity) {
                            if (!isNowSyncFlag && (System.currentTimeMillis() - DeviceSyncConfig.getLastSyncTime()) >= 10 * 60 * 1000) {
                                syncNow();
                            }
                        }
                    }
                    WidgetInfoHelper.updateWidgetInfo();
                    dismissLoadingDialog();

                }

                @Override
                public void onFail(BaseCommand baseCommand) {
                    dismissLoadingDialog();
                    // Passing -1 hides the battery row, so a failed read never leaves an old
                    // percentage on screen.
                    showDevicePower(-1);
                }
            });
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(batteryPower);
        }
    }


    /**
     * 显示电池电量图
     *
     * @param power 0-100 正常，-1 不显示，255 充电
     */
    private void showDevicePower(final int power) {
        // Posted to the UI thread because it is called from Bluetooth callbacks as well as from UI
        // code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any negative value hides the row; INVISIBLE keeps its layout space so the header
                // does not shift.
                if (power >= 0) {
                    llDevicePower.setVisibility(View.VISIBLE);
                    ivDevicePower.setImageResource(ShowUtils.getDevicePowerLevelDrawable2(power));
                    // 255 is the charging marker; the drawable picked for it is cast to
                    // AnimationDrawable and started, so the charging icon is expected to be a
                    // frame animation.
                    if (power == 255) {
                        tvDevicePower.setText(getString(R.string.device_charging));
                        AnimationDrawable drawable = (AnimationDrawable) ivDevicePower.getDrawable();
                        drawable.start();
                    } else
                        tvDevicePower.setText(power + "%");

                } else llDevicePower.setVisibility(View.INVISIBLE);

            }
        });

    }


    /**
     * 重新连接
     */
    private void reconnectDevice() {
        // Does nothing without a bound device or when the Bluetooth check fails.
        if (AppUtil.haveBindDevice() && AppUtil.checkBluetooth(this)) {
            if (isDeviceConnected()) {
                onDeviceConnected();
                int nowPower = GlobalVarManager.getInstance().getBatteryPower();
                // The battery is read again unless the row is already visible with a plain
                // percentage in 1..254. For example, a cached 0 or 255 (charging) both trigger a
                // new read.
                if (!(llDevicePower.getVisibility() == View.VISIBLE && nowPower > 0 && nowPower != 255)) {
                    getDevicePower(false);
                }
                WidgetInfoHelper.updateWidgetInfo();
            } else {
                showDevicePower(-1);
                // With no connection, a "connecting" overlay is shown and the Bluetooth service is
                // registered again. The result arrives later through the connect listener or event
                // codes 1008 and 1009.
                showBigLoadingProgress(getString(R.string.connecting));
                showToastFlag = true;
                AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).redoRegiresterService();
            }
        }
    }

    /**
     * 判断是否已经连接
     */
    private boolean isDeviceConnected() {
        return AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).isDeviceConnected();
    }


    /**
     * 检查当前界面的指标
     */
    private void checkStatus() {
        // Shows the disconnected state up front when nothing is bound or Bluetooth is unavailable;
        // the device name is refreshed in every case.
        if (!AppUtil.haveBindDevice() || !AppUtil.checkBluetooth())
            onDeviceDisconnected();
        tvDeviceName.setText(AppUtil.getShowName());
    }


    /**
     * 如果连接上了设备
     */
    private void onDeviceConnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // During a sync the loading overlay belongs to the sync, so a reconnect must not
                // dismiss it.
                if (!isNowSyncFlag)
                    dismissLoadingDialog();
                tvDeviceStatus.setText(getString(R.string.connected));
                connectIcon.setImageResource(R.mipmap.ic_device_connected);
            }
        });

    }


    /**
     * 如果设备返回ENABLE CMD
     */
    private void onDeviceEnableCmd() {
        // Reached once the device can take commands; passing true lets a successful battery read
        // start an automatic sync.
        getDevicePower(true);
    }

    /**
     * 如果断开连联接，需要进行一些处理
     */
    private void onDeviceDisconnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resets the whole connection area: the loading overlay, the battery row, the
                // status text and icon, the sync flag and the sync animation.
                dismissLoadingDialog();
                showDevicePower(-1);
                tvDeviceStatus.setText(getString(R.string.disconnected));
                connectIcon.setImageResource(R.mipmap.ic_device_disconnected);
                if (showToastFlag) {
                    MainActivity.this.showToast(getString(R.string.disconnected));
                    showToastFlag = false;
                }
                isNowSyncFlag = false;
                an_sync.stop();
            }
        });
    }


    /**
     * 初始化布局
     */
    private void initView() {
        // rlBar is not declared in this class and is taken to be the base class's title bar; this
        // screen hides it and uses its own title view.
        rlBar.setVisibility(View.GONE);

        tvMainBarTitle.setText(getString(R.string.app_big_name));

        // The sync icon's drawable must be an AnimationDrawable; it is stopped right away so it
        // only runs during syncs.
        an_sync = (AnimationDrawable) ivSync.getDrawable();
        an_sync.stop();

        sildeMenuHelper = new ReSildeMenuHelper(this);
        sildeMenuHelper.setMenuItemOnClickListener(onItemClickListener);
        sildeMenuHelper.setOnClickListener(menuClickListener);

        // A stored time of 0 or less means no sync has happened yet, so a placeholder pattern is
        // shown in place of a date.
        if (DeviceSyncConfig.getLastSyncTime() > 0)
            tvLastSyncTime.setText(DateUtil.dateToSec(new Date(DeviceSyncConfig.getLastSyncTime())));
        else tvLastSyncTime.setText("----/--/-- --:--:--");


        initScroll();

    }


    /*************************************************************************************
     * 下拉刷新
     *******************************************************************************/
    /*************************************************************************************
     * 初始化滑动窗口
     *******************************************************************************/
    private void initScroll() {
        // Detects a pull-down on the scroll view. The touch origin moves to the current point
        // whenever 50 ms or more pass between move events, so only a continuous drag builds up
        // distance. The listener returns false, so the ScrollView still scrolls normally.
        svMain.setOnTouchListener(new View.OnTouchListener() {
            int downX = 0, downY = 0;
            long lastMoveTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getRawX(),
                        y = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = x;
                        downY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // With events less than 50 ms apart, the drag distance from the origin is
                        // measured, and the sync-time row appears once it passes 150 px.
                        if (System.currentTimeMillis() - lastMoveTime < 50) {
                            int dis = (y - downY);
                            if (dis > 150)
                                showTopView(true, dis);
                        } else {
                            downX = x;
                            downY = y;
                        }
                        lastMoveTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Resetting lastMoveTime to 0 makes the first move of the next gesture
                        // reset the origin.
                        lastMoveTime = 0;
                        showTopView(false, 0);
                        // A release more than 350 px below the origin starts a sync. For example,
                        // a finger pressed at y=400 and released at y=800 gives 400 px, which
                        // triggers it.
                        if (y - downY > 350) {
                            syncNow();
                        }
                        break;
                }
                return false;
            }
        });
    }


    /**
     * 是否显示下拉刷新View
     */
    private void showTopView(boolean flag, int dis) {
        if (flag) {
            llLastSyncTime.setVisibility(View.VISIBLE);

            // The alpha rises from 0 at 150 px to 1 at 300 px. For dis=200, (300-200)/150 ≈ 0.667,
            // which becomes 1-0.667 ≈ 0.333. For dis=160 it becomes about 0.067. At 300 px or
            // more, al keeps its value of 1.
            float al = 1;
            if (dis < 300) {
                al = (float) ((300 - dis) / 150.0);
                if (al <= 1)
                    al = 1 - al;
            }
            if (al > 1)
                al = 1;
            tvLastSyncTime.setAlpha(al);
            tvLastSyncTimeTip.setAlpha(al);
        } else {
            // Hiding the row and setting its alpha to 0 means the next pull fades in from
            // transparent.
            llLastSyncTime.setVisibility(View.GONE);
            tvLastSyncTime.setAlpha(0);
            tvLastSyncTimeTip.setAlpha(0);
        }
    }


    /**
     * EVENTBUS消息
     */
    @Override
    public void doEventBusMessageAsync(EventBusMessage eventBusMessage) {
        super.doEventBusMessageAsync(eventBusMessage);
        // The codes are read from the bus message, and the meaning of each one comes from the log
        // line in its branch. Unlisted codes are ignored after the base class has handled the
        // message.
        switch (eventBusMessage.getCode()) {
            case 1000:
                Log.d(TAG, "收到同步消息,准备进行同步");
                // A sync requested through the bus also turns off the emergency-mode display flag
                // before syncing.
                AppConfig.setShowEmergency_Mode(false);
                syncNow();
                break;
            case 1001:
                Log.d(TAG, "收到同步消息,同步失败");
                doSyncEnd(false);
                break;
            case 1003:
                Log.d(TAG, "收到同步消息,同步结束");
                doSyncEnd(true);
                break;
            case 1002:
            case 1004:
            case 1005:
                Log.d(TAG, "收到刷新消息,进行同步界面刷新");
                refreshSyncMainViews();
                break;
            case 1006:
                Log.d(TAG, "收到设备断开连接消息,进行界面刷新");
                // Clearing the flag first means a disconnect reported through the bus never shows
                // the toast, even after a reconnect started by this screen.
                showToastFlag = false;
                onDeviceDisconnected();
                break;
            case 1007:
                Log.d(TAG, "收到不同用户绑定手环信息");
                doSyncEnd(false);
                // When the device is bound to a different user, the sync is ended as failed.
                // Confirming the dialog unbinds the device and opens the bind flow.
                showTipDialog(getString(R.string.userUID_wrong), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dimissDialog();
                        AppUtil.unbindDevice();
                        startActivity(EnsureDeviceNearbyActivity.class);
                    }
                });
                break;
            case 1008:
                Log.d(TAG, "收到设备连接成功消息");
                onDeviceConnected();
                break;
            case 1009:
                Log.d(TAG, "收到设备可以发送指令消息");
                getDevicePower(false);
                break;
            case 1013:
                Log.d(TAG, "收到首页检测蓝牙连接监听消息");
                regConnectListener();
                break;
            case 1014:
                final Bundle bundle = (Bundle) eventBusMessage.getTarget();
                // The firmware update prompt appears only when the bundle carries a non-empty
                // "version". That same bundle is passed to the OTA screen.
                if (bundle != null && !TextUtils.isEmpty(bundle.getString("version"))) {
                    String content = GlobalApp.getAppContext().getString(R.string.updateFw_tips, bundle.getString("version"));
                    showTipDialogCancleAndPositive(content, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dimissDialog();
                            startActivity(EnterOTAActivity.class, bundle);
                        }
                    });
                }
                break;
        }
    }

    /**
     * 结束当前的同步
     *
     * @param isSuccess 是否成功
     */
    private void doSyncEnd(final boolean isSuccess) {
        // Runs on the UI thread because it is called from bus handling and touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isNowSyncFlag = false;
                an_sync.stop();
                dismissLoadingDialog();
                if (isSuccess) {
                    // On success the label shows the last sync time stored in the config, not the
                    // time this method runs.
                    tvLastSyncTime.setText(DateUtil.dateToSec(new Date(DeviceSyncConfig.getLastSyncTime())));
                } else
                    ToastViewUtil.showShortToast(GlobalApp.getAppContext(), MainActivity.this.getString(R.string.sync_data_fail));
            }
        });
    }

    /**
     * 刷新页面数据
     */
    private void doSyncRefreshViews(final DeviceStatusInfo deviceStatusInfo) {
        // The battery figure comes from the global holder, and the sport and heart-rate figures
        // come from the given stored record.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDevicePower(GlobalVarManager.getInstance().getBatteryPower());
                // A stored sleep mode of 0 means off; any other value counts as on, and the menu
                // and sleepModelFlag are updated to match.
                if (deviceStatusInfo.getSportSleepMode() == 0) {
                    sildeMenuHelper.updateSleepMode(false);
                    sleepModelFlag = false;
                } else {
                    sildeMenuHelper.updateSleepMode(true);
                    sleepModelFlag = true;
                }

                showSportInfo(deviceStatusInfo);

                // The status card shows only the heart-rate part; its mood and tiredness rows are
                // always hidden here.
                if (AppUtil.isShowHeartRate()) {
                    mainStatus.setVisibility(View.VISIBLE);
                    mainStatus.findViewById(R.id.ll_mood).setVisibility(View.GONE);
                    mainStatus.findViewById(R.id.ll_tired).setVisibility(View.GONE);
                    MainStatusShowUtil.showHeartRateResult(mainStatus, deviceStatusInfo.getHeartRate());
                } else mainStatus.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 显示指标列表
     */
    private void showSportInfo(DeviceStatusInfo deviceStatusInfo) {
        // Each of the five cards is filled the same way, since setSportInfo picks the metric from
        // the card's view id.
        TitleProgressView tp_stpes = (TitleProgressView) mainDeviceStatus.findViewById(R.id.tp_stpes);
        TitleProgressView tp_calories = (TitleProgressView) mainDeviceStatus.findViewById(R.id.tp_calories);
        TitleProgressView tp_sleep = (TitleProgressView) mainDeviceStatus.findViewById(R.id.tp_sleep);
        TitleProgressView tp_distance = (TitleProgressView) mainDeviceStatus.findViewById(R.id.tp_distance);
        TitleProgressView tp_sport = (TitleProgressView) mainDeviceStatus.findViewById(R.id.tp_sport);

        setSportInfo(tp_stpes, deviceStatusInfo);
        setSportInfo(tp_calories, deviceStatusInfo);
        setSportInfo(tp_sleep, deviceStatusInfo);
        setSportInfo(tp_distance, deviceStatusInfo);
        setSportInfo(tp_sport, deviceStatusInfo);

    }


    /**
     * Maps a card to its goal and current value by view id, then builds all display strings, the
     * icon and the progress range through MainStatusShowUtil. The raw current value is passed as
     * progress together with the derived maximum. If an id matches no case, type and both values
     * stay 0.
     */
    private void setSportInfo(TitleProgressView tp, DeviceStatusInfo deviceStatusInfo) {
        String name;
        String goal;
        String curr;
        String descript;
        int icon;
        int progressId;
        int maxValue;

        LocalUserGoal localUserGoal = GoalConfig.getLocalUserGoal();
        int type = 0, goalValue = 0, currValue = 0;

        // type: 1 步数, 2 卡路里, 3 睡眠, 4 距离, 5 运动时间
        switch (tp.getId()) {
            case R.id.tp_stpes:
                type = 1;
                goalValue = localUserGoal.getGoals_step();
                currValue = deviceStatusInfo.getStep();
                break;
            case R.id.tp_distance:
                type = 4;
                goalValue = localUserGoal.getGoals_distance();
                currValue = deviceStatusInfo.getDistance();
                break;
            case R.id.tp_calories:
                type = 2;
                goalValue = localUserGoal.getGoals_calories();
                currValue = deviceStatusInfo.getCalories();
                break;
            case R.id.tp_sport:
                type = 5;
                goalValue = localUserGoal.getGoals_activeMinutes();
                currValue = deviceStatusInfo.getSportTime();
                break;
            case R.id.tp_sleep:
                type = 3;
                goalValue = localUserGoal.getGoals_sleep();
                currValue = deviceStatusInfo.getSleepTime();
                break;
        }

        name = MainStatusShowUtil.getName(type);
        goal = MainStatusShowUtil.getGoal(type, goalValue);
        curr = MainStatusShowUtil.getCurr(type, currValue);
        descript = MainStatusShowUtil.getDescript(type);
        // The icon depends on both values, so a card can show a different icon once its goal is
        // reached.
        icon = MainStatusShowUtil.getIcon(type, goalValue, currValue);
        progressId = MainStatusShowUtil.getProgressId(type);
        maxValue = MainStatusShowUtil.getMaxValue(type, goalValue);

        tp.reFreshData(name, goal, curr, descript, icon, progressId, currValue, maxValue);

    }

    /**
     * 立即同步
     */
    private void syncNow() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A sync starts only with a live connection; otherwise the flag, animation and
                // overlay are reset, and a toast asks the user to connect first.
                if (isDeviceConnected()) {
                    isNowSyncFlag = true;

                    // The overlay is given a 60 000 ms limit; doSyncEnd or a disconnect normally
                    // dismisses it sooner.
                    showBigLoadingProgress(R.mipmap.ic_loading_man, MainActivity.this.getString(R.string.syncting), 1000 * 60);

                    an_sync.start();
                    Bundle bundle = new Bundle();
                    // forceSync is set in the broadcast bundle so the sync service runs now; its
                    // results come back as bus codes 1001, 1003 and the refresh codes.
                    bundle.putBoolean("forceSync", true);
                    SyncDataService.sendBroadcast("SyncDataService.cn.selnorex.YoggHr.ACTION_DEVICE_SYNC_NOW", bundle);
                } else {
                    isNowSyncFlag = false;
                    an_sync.stop();
                    dismissLoadingDialog();
                    MainActivity.this.showToast(MainActivity.this.getString(R.string.connect_first));
                }


            }
        });

    }

    /*************************************************************************************
     * 按钮监听
     *******************************************************************************/
    @OnClick({R.id.rl_connectLayout, R.id.lineRankViewFriends, R.id.tv_add_friend, R.id.rl_menu, R.id.rl_sync, R.id.ll_main_menu1, R.id.ll_main_menu2, R.id.ll_main_menu3, R.id.ll_main_menu4, R.id.ll_main_menu5, R.id.ll_main_menu7, R.id.ll_main_menu9, R.id.ll_main_menu11})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_connectLayout:
                // For connect and sync, checkBindDevice(true) must pass; its true argument is also
                // used in onCreate.
                if (checkBindDevice(true))
                    reconnectDevice();
                break;
            case R.id.lineRankViewFriends:
                startActivity(FriendsActivity.class);
                break;
            case R.id.tv_add_friend:
                startActivity(FindFriendsActivity.class);
                break;
            case R.id.rl_menu:
                sildeMenuHelper.openMenu();
                // The Bluetooth state shown in the side menu is read each time the menu opens,
                // rather than being tracked continuously.
                sildeMenuHelper.updateDeviceConnectInfo(isDeviceConnected());// 每次显示侧滑界面都更新一下显示的蓝牙状态
                break;
            case R.id.rl_sync:
                if (checkBindDevice(true)) {
                    // Tapping sync during a running sync kills the pending command runnable and
                    // clears the flag. The next check then passes, so the tap aborts the running
                    // sync and starts a new one.
                    if (isNowSyncFlag) {
                        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).killCommandRunnable();
                        isNowSyncFlag = false;
                    }
                    if (!isNowSyncFlag) {
                        MobclickAgent.onEvent(GlobalApp.getAppContext(), "Sync_times");
                        syncNow();
                    }
                }
                break;
        }

        // Runs for every bound click, including ids handled above, so data-chart navigation can be
        // keyed by the same view ids.
        AppUtil.showDataChart(this, v);
    }

    /*************************************************************************************
     * 蓝牙连接监听
     *******************************************************************************/
    private BluetoothManagerDeviceConnectListener bluetoothManagerDeviceConnectListener = new BluetoothManagerDeviceConnectListener() {
        @Override
        public void onConnected(BluetoothDevice device) {
            onDeviceConnected();
        }

        @Override
        public void onConnectFailed() {
            onDeviceDisconnected();
        }

        @Override
        public void onEnableToSendComand(BluetoothDevice device) {
            // The "connecting" overlay is dismissed first, and the battery read that follows shows
            // its own overlay.
            dismissLoadingDialog();
            onDeviceEnableCmd();
        }

        @Override
        public void onConnectDeviceTimeOut() {
            // A connect timeout also ends any sync in progress, since no data can arrive without a
            // connection.
            dismissLoadingDialog();
            isNowSyncFlag = false;
            an_sync.stop();
        }
    };


    /*************************************************************************************
     * ViewClick
     *******************************************************************************/
    private void setIvDeviceSleepMode(final boolean flag) {
        // The sleep-mode command is sent only when the Bluetooth check with this context passes;
        // otherwise the toggle does nothing.
        if (AppUtil.checkBluetooth(this))
            synSleepMode(flag);
    }

    /**
     * The queue is cleared first so the switch is not stuck behind pending commands.
     * sleepModelFlag and the menu change only on onSuccess, so a failed command leaves the old
     * state shown. The numeric arguments are passed as given to SwitchSetting.
     */
    public void synSleepMode(final boolean sleepMode) {
        byte swi = (byte) (sleepMode ? 1 : 0);
        //step 1清除蓝牙命令队列
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).clearCommandBlockingDeque();
        SwitchSetting switchSetting = new SwitchSetting(new BaseCommand.CommandResultCallback() {
            @Override
            public void onSuccess(BaseCommand baseCommand) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sleepModelFlag = sleepMode;
                        if (sleepMode) {
                            sildeMenuHelper.updateSleepMode(true);
                        } else sildeMenuHelper.updateSleepMode(false);
                    }
                });
            }

            @Override
            public void onFail(BaseCommand baseCommand) {
                dismissLoadingDialog();
            }
        }, 3, (byte) 1, (byte) 2, swi);
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(switchSetting);
    }

    private ReSildeMenuHelper sildeMenuHelper;

    /**
     * Every tap closes the menu first. Positions 0–5 and 7 open screens, share the content view or
     * start an email; any other position, such as 6, does nothing more.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            sildeMenuHelper.closeMenu();
            switch (position) {
                case 0:
                    startActivity(RemindListActivity.class);
                    break;
                case 1:
                    startActivity(FriendsActivity.class);
                    break;
                case 2:
                    startActivity(GoalActivity.class);
                    break;
                case 3:
                    startActivity(AdvancedActivity.class);
                    break;
                case 4:
                    startActivity(DeviceSettingActivity.class);
                    break;
                case 5:
                    ShareSdkUtils.beginShare(findViewById(R.id.ll_content));
                    break;
                case 7://邮箱
                    AppUtil.sendEmail(MainActivity.this);
                    break;
            }

        }
    };
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens this user's own profile, using a LeaderBoardFriend built from the stored
                // DDID and user name, the same bundle key that profile screens read for friends.
                case R.id.iv_user_logo:
                    sildeMenuHelper.closeMenu();
                    LeaderBoardFriend leaderBoard = new LeaderBoardFriend();
                    leaderBoard.setDdId(AccountConfig.getAccountDDID());
                    leaderBoard.setUserName(AccountConfig.getUserInfoUserName());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("leaderBoard", leaderBoard);
                    startActivity(ProfileActivity.class, bundle);
                    break;
                case R.id.iv_edit_user_info:
                    sildeMenuHelper.closeMenu();
                    startActivity(AccountInfoActivity.class);
                    break;
                case R.id.ll_device_sleep_mode:
                    // Sends the negation of the current flag, so each tap asks the device to
                    // switch sleep mode.
                    setIvDeviceSleepMode(!sleepModelFlag);
                    break;
            }

        }
    };


    /**
     * Acts as an in-flight guard for the DDID lookup: 0 allows a query, and 1 means a lookup is
     * pending.
     */
    private int queryLeaderBoardCount = 0;

    private void queryLeaderBoard() {
        // The counter lets only one DDID lookup start until a result arrives; the leaderboard
        // query itself does not increment it. A result, a failure or a DDID success resets it, so
        // a later onResume queries again.
        if (queryLeaderBoardCount < 1)
            if (AccountConfig.getAccountDDID() != -1)
                LeaderBoardLoader.getInstance().queryLeaderBoard(AccountConfig.getAccountId(), leaderBoardLoaderListener);
            else {
                queryLeaderBoardCount++;
                LeaderBoardLoader.getInstance().queryDDID(leaderBoardLoaderListener);

            }

    }


    /**
     * Each outcome resets the guard, so the next onResume or the DDID success handler can query
     * again.
     */
    private LeaderBoardLoader.LeaderBoardLoaderListener leaderBoardLoaderListener = new LeaderBoardLoader.LeaderBoardLoaderListener() {
        @Override
        public void onResult(int statusCode, List<LeaderBoard> resultList) {
            queryLeaderBoardCount = 0;
            showRankView(resultList);
        }

        @Override
        public void onFailed(int statusCode) {
            queryLeaderBoardCount = 0;
        }

        @Override
        public void onQueryDDIDSuccess() {
            queryLeaderBoardCount = 0;
            queryLeaderBoard();
        }
    };

    /**
     * 显示排名View
     */
    private void showRankView(List<LeaderBoard> resultList) {
        // When the filtered list is null or empty, the method returns and the ranking view keeps
        // what it showed before.
        List<LeaderBoard> filterList = LeaderBoardLoader.getShowLeaderBoard(resultList, 1, 1);


        if (filterList == null || filterList.size() <= 0) {
            return;
        }

        List<LineRankData> lineRankDatas = new ArrayList<LineRankData>();
        // At most four entries are built, because the loop breaks after index 3. The logged-in
        // user's entry, matched by DDID, is marked as top.
        for (int i = 0; i <= filterList.size() - 1; i++) {
            LineRankData lineRankData = new LineRankData();
            LeaderBoard leaderBoard = filterList.get(i);
            lineRankData.setTop(false);
            if (leaderBoard.getDdId() == AccountConfig.getAccountDDID()) lineRankData.setTop(true);
            lineRankData.setValue(leaderBoard.getSportsStep());
            // The icon is loaded in the background, and the view is invalidated on the UI thread
            // when it finishes so it can draw the loaded image.
            UniversalImageLoaderHelper.loadImage(leaderBoard.getIconUrl(), new UniversalImageLoaderHelper.ImageLoaderListener() {
                @Override
                public void onLoadingComplete() {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lineRankViewFriends.invalidate();
                        }
                    });
                }
            });
            lineRankData.setIconUrl(leaderBoard.getIconUrl());
            lineRankDatas.add(lineRankData);
            if (i == 3) break;
        }
        // The maximum label comes from the loader's state after the query, not from the filtered
        // list.
        lineRankViewFriends.setMaxText(LeaderBoardLoader.getInstance().getMaxStepString() + "");
        lineRankViewFriends.setLineRankDatas(lineRankDatas);
    }


    @Override
    public void onBackPressed() {
        // Back closes an open side menu first; only with the menu closed does it ask before
        // exiting the whole app.
        if (sildeMenuHelper.isMenuOpened())
            sildeMenuHelper.closeMenu();
        else {
            showTipDialogCancleAndPositive(getString(R.string.exit_app), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dimissDialog();
                    AppManager.getAppManager().AppExit(MainActivity.this);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers teardown before initView has assigned the animation; removing the
        // listener stops Bluetooth callbacks from reaching this destroyed screen.
        if (an_sync != null)
            an_sync.stop();
        BluetoothListenerManager.getInstance().removeConnectListener(bluetoothManagerDeviceConnectListener);
    }
}
