/*
 * Drives the home screen: it shows today's step, sport, heart-rate and sleep figures, the band's
 * battery level and a slide-out menu, and lets the user start a sync by pulling down. Device state
 * arrives through a Bluetooth connect listener and through event-bus codes. When the band can take
 * commands, the battery is read, and after a successful read preSync may call syncNow, which
 * broadcasts a forced sync to SyncDataService. A sync-end event redraws the views and sends the
 * cached weather to the band. A location result leads to a city lookup and then a weather query,
 * whose result is cached in WeatherConfig and shown in the menu.
 */
package cn.selnorex.l38t.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.devicewidget.bean.DeviceScreen;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.cardview.AdView;
import cn.selnorex.l38t.UI.cardview.CardHeartRateView;
import cn.selnorex.l38t.UI.cardview.CardSleepView;
import cn.selnorex.l38t.UI.cardview.CardSportView;
import cn.selnorex.l38t.UI.progress.ColorArcProgressBar;
import cn.selnorex.l38t.UI.tip.ActivityTopView;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.activity.bind.EnsureDeviceNearbyActivity;
import cn.selnorex.l38t.activity.device.DeviceSettingActivity;
import cn.selnorex.l38t.activity.new_draw.HeartRateChartActivity;
import cn.selnorex.l38t.activity.new_draw.SleepChartActivity;
import cn.selnorex.l38t.activity.new_draw.SportChartActivity;
import cn.selnorex.l38t.activity.new_friends.FriendsActivity;
import cn.selnorex.l38t.activity.new_friends.ProfileActivity;
import cn.selnorex.l38t.activity.new_remind.RemindListActivity;
import cn.selnorex.l38t.activity.new_setting.AccountInfoActivity;
import cn.selnorex.l38t.activity.new_setting.DeviceInfoActivity;
import cn.selnorex.l38t.activity.new_setting.SettingActivity;
import cn.selnorex.l38t.adapter.MenuNewAdapter;
import cn.selnorex.l38t.app.AppManager;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppCardConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.config.AppGuideConfig;
import cn.selnorex.l38t.config.DeviceSyncConfig;
import cn.selnorex.l38t.config.GoalConfig;
import cn.selnorex.l38t.config.WeatherConfig;
import cn.selnorex.l38t.config.bean.LocalUserGoal;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.eventbus.base.EventBusMessage;
import cn.selnorex.l38t.loader.LeaderBoardLoader;
import cn.selnorex.l38t.loader.LocationManager;
import cn.selnorex.l38t.loader.YahooWeatherHelper;
import cn.selnorex.l38t.model.bean.LeaderBoardFriend;
import cn.selnorex.l38t.model.database.DeviceStatusInfo;
import cn.selnorex.l38t.notification.AppsNotificationManager;
import cn.selnorex.l38t.report.PhoneReportHelper;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.l38t.utils.HTagUtils;
import cn.selnorex.l38t.utils.PermissionManager;
import cn.selnorex.l38t.utils.UnitTool;
import cn.selnorex.l38t.utils.viewUtil.ActivityTopShowUtils;
import cn.selnorex.l38t.utils.viewUtil.ReSildeMenuHelper;
import cn.selnorex.l38t.utils.viewUtil.ShowUtils;
import cn.selnorex.l38t.utils.viewUtil.ToastViewUtil;
import cn.selnorex.l38t.widget.WidgetInfoHelper;
import cn.selnorex.l38t.widget.WidgetManager;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.phoneMode.PhoneOTA;
import cn.selnorex.netlib.bean.weather.CityListObtain;
import cn.selnorex.netlib.bean.weather.NowWeatherByXinZhi;
import cn.selnorex.netlib.bean.weather.QueryCityListData;
import cn.selnorex.netlib.bean.weather.QueryXinZinWeather;
import cn.selnorex.netlib.bean.weather.XinZinWeatherObtain;
import cn.selnorex.netlib.bean.weather.YahooWeather;
import cn.selnorex.netlib.config.PhoneModeConfig;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.YahooWeatherListener;
import cn.selnorex.netlib.util.NetworkUtil;
import cn.selnorex.pullrefreshlib.PullToRefreshBase;
import cn.selnorex.pullrefreshlib.PullToRefreshScrollView;
import cn.selnorex.uploaddata.lefit_beat_pro.SyncDataService;

import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.BluetoothListenerManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.device.BatteryPower;
import com.selnorex.bluetooth.protocol.command.function.DeviceSetWeather;
import com.selnorex.bluetooth.protocol.command.setting.SwitchSetting;
import com.selnorex.bluetooth.utils.BackgroundThread;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

/**
 * 新主界面
 */
public class NewMainActivity extends BaseActivity {

    @BindView(R.id.adView)
    AdView                      adView;
    @BindView(R.id.cv_sport)
    CardSportView               cardSportView;
    @BindView(R.id.cv_heart)
    CardHeartRateView           cardHeartRateView;
    @BindView(R.id.cv_sleep)
    CardSleepView               cardSleepView;
    @BindView(R.id.iv_device_power)
    ImageView                   ivDevicePower;
    @BindView(R.id.ll_device_power)
    LinearLayout                llDevicePower;
    @BindView(R.id.tv_device_power)
    TextView                    tvDevicePower;
    @BindView(R.id.sv_main)
    PullToRefreshScrollView     pullToRefreshScrollView;
    @BindView(R.id.fl_guide)
    FrameLayout                 flGuide;
    @BindView(R.id.tv_main_bar_title)
    TextView                    tvMainBarTitle;
    @BindView(R.id.atv)
    ActivityTopView             activityTopView;
    @BindView(R.id.capb_step)
    ColorArcProgressBar         colorArcProgressBarStep;
    @BindView(R.id.tv_step_goal)
    TextView                    tvStepGoal;
    @BindView(R.id.tv_goal_value)
    TextView                    tvGoalValue;

    /**
     * Owns the slide-out menu. Besides navigation, it receives weather, sleep-mode and connection
     * updates from the methods below, so it is created in initView before init and before any
     * callback that touches it.
     */
    private ReSildeMenuHelper sildeMenuHelper;
    private XinZinWeatherObtain xinZinWeatherObtain;
    /**
     * Mirrors the band's sleep mode. It is set by a successful switch command or a finished sync,
     * and reset to false when no device is bound; the menu toggle asks for its negation.
     */
    private                          boolean       sleepModelFlag   = false;
    /**
     * Becomes true after any non-null location result, even one whose city or country is then
     * rejected. It becomes false after a null result or a hot-spot message. While it is true,
     * automatic lookups from onResume skip the location request.
     */
    private                          boolean                        isLocationed = false;
    private                          YahooWeatherListener           yahooWeatherListener;
    private NetworkUtil.NetworkListener networkListener;
    private BluetoothManagerDeviceConnectListener bluetoothManagerDeviceConnectListener;
    private BDLocationListener locationListener;
    /**
     * Set by each getLocation run. Only when it is true do location outcomes show success or
     * failure toasts, so automatic lookups stay silent except on the hot-spot path, which always
     * toasts.
     */
    private boolean showLocationFlag = false;
    /**
     * Request code passed when asking for location permission and matched again in
     * onRequestPermissionsResult.
     */
    public  static final int REQUEST_PERMISSION = 1001;
    /**
     * Coarse and fine location permissions. The array is filled by initPermissions during initView
     * and checked before a lookup the user started.
     */
    private String[]      permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        HTagUtils.w("使用新界面");

        // The banner change is posted with runOnUiThread, so it is applied on the UI thread
        // whatever thread reports the network change. The listener is registered in init and
        // unregistered in onDestroy.
        networkListener = new NetworkUtil.NetworkListener() {
            @Override
            public void isNetworkConnected(final boolean flag) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (flag) {
                            ActivityTopShowUtils.dismissNetworkErrorView(activityTopView);//取消网络错误提示
                        } else {
                            ActivityTopShowUtils.showNetworkErrorView(activityTopView);//显示网络错误提示
                        }
                    }
                });
            }
        };

        // Both bodies are empty, so YahooWeather results change nothing on this screen; the
        // listener is only removed from YahooWeatherHelper in onDestroy.
        yahooWeatherListener = new YahooWeatherListener() {
            @Override
            public void onSuccess(final String place, final String tempType, final YahooWeather yahooWeather) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onError(Call call, String url, Throwable e) {

            }
        };

        // Handles one result per request: every outcome unregisters this listener from
        // LocationManager, and getLocation passes it in again for the next request.
        locationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                dismissLoadingDialog();
                if (bdLocation != null) {
                    String city = bdLocation.getCity();
                    String country = bdLocation.getCountry();
                    // City and country are joined with a comma, so Paris and France give
                    // Paris,France. This stored string is the query that getCityListDataByXinZhi
                    // sends.
                    String place = city + "," + country;
                    BluetoothLogger.d(TAG,"定位位置="+place);
                    isLocationed = true;
                    LocationManager.getInstance().unRegisterListener(locationListener);
                    // Empty values and the literal text null in either part are rejected. Only an
                    // accepted place is stored and starts the city lookup, which in turn fetches
                    // the weather.
                    if (!TextUtils.isEmpty(city) && !"null".equalsIgnoreCase(city) && !TextUtils.isEmpty(country) && !"null".equalsIgnoreCase(country)) {
                        AppConfig.setLocalCityPlace(place);
                        getCityListDataByXinZhi();
                        if (showLocationFlag) {
                            showToast(getString(R.string.successful));
                        }
                    } else {
                        if (showLocationFlag) {
                            showToast(getString(R.string.failed));
                        }
                    }
                } else {
                    LocationManager.getInstance().unRegisterListener(locationListener);
                    if (showLocationFlag) {
                        showToast(getString(R.string.failed));
                    }
                    isLocationed = false;
                }
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {
                // Treated as a failed lookup: the failure toast appears even when showLocationFlag
                // is false, and isLocationed is cleared so the next onResume tries again.
                dismissLoadingDialog();
                showToast(getString(R.string.failed));
                LocationManager.getInstance().unRegisterListener(locationListener);
                BluetoothLogger.d(TAG,"定位失败="+ s);
                isLocationed = false;
            }
        };
        // initView runs before init because init's refresh and later callbacks use sildeMenuHelper
        // and the bound views. networkListener is built above because init registers it.
        initView();

        init();

        // Built after init but registered only in checkStatus, which onResume calls after
        // onCreate, and removed in onDestroy. The connected callback is empty; the UI reacts only
        // once the band can take commands.
        bluetoothManagerDeviceConnectListener = new BluetoothManagerDeviceConnectListener() {
            @Override
            public void onConnected(BluetoothDevice bluetoothDevice) {

            }

            @Override
            public void onConnectFailed() {
                onDeviceDisconnected();
            }

            @Override
            public void onEnableToSendComand(BluetoothDevice bluetoothDevice) {
                // Reading the battery with sync set to true lets a successful read go on to
                // preSync, which may start a sync.
                getDevicePower(true);
                onDeviceConnected();
            }

            @Override
            public void onConnectDeviceTimeOut() {
                dismissLoadingDialog();
            }
        };
    }

    private void initPermissions(){
        permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    }
    private void initView() {
        rlBar.setVisibility(View.GONE);
        tvMainBarTitle.setText(getString(R.string.app_big_name));
        initPermissions();
        // The guide overlay stays visible until btn_known records that the main screen has been
        // entered.
        if (!AppGuideConfig.getFirstEnterMain()) {
            flGuide.setVisibility(View.GONE);
        }
        // Returning true consumes every touch on the overlay, so the screen beneath cannot be used
        // while the guide is shown.
        flGuide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        sildeMenuHelper = new ReSildeMenuHelper(NewMainActivity.this);

        // Both menu listeners map positions 0 to 4 to the same screens, and any other position
        // only closes the menu. A change to the menu order must be made in both switches.
        sildeMenuHelper.setOnItemClick(new MenuNewAdapter.OnItemClick() {
            @Override
            public void onClick(int position, View v) {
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
                        startActivity(SettingActivity.class);
                        break;
                    case 4:
                        startActivity(DeviceSettingActivity.class);
                        break;
                }
            }
        });

        sildeMenuHelper.setMenuItemOnClickListener(new AdapterView.OnItemClickListener() {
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
                        startActivity(SettingActivity.class);
                        break;
                    case 4:
                        startActivity(DeviceSettingActivity.class);
                        break;
                }
            }
        });

        sildeMenuHelper.setOnClickListener(menuClickListener);

        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(getString(R.string.device_last_sync_time));
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.syncting));
        // When no sync time is recorded (getLastSyncTime is 0 or less), a dashed placeholder
        // stands in for the date.
        pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(DeviceSyncConfig.getLastSyncTime() > 0 ? DateUtil.dateToSec(new Date(DeviceSyncConfig.getLastSyncTime())) : "----/--/-- --:--:--");
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The pull spinner is ended at once. Sync progress is shown instead by the dialog
                // from syncNow and closed by doSyncEnd.
                pullToRefreshScrollView.onRefreshComplete();
                // Without a bound device the user is sent to the bind flow. With one and Bluetooth
                // unavailable nothing else happens.
                if (AppUtil.haveBindDevice() && AppUtil.checkBluetooth(NewMainActivity.this)) {
                    syncNow();
                } else {
                    boolean haveBindDevice = AppUtil.haveBindDevice();
                    if (!haveBindDevice) {
                        startActivity(EnsureDeviceNearbyActivity.class);
                    }
                }
            }
        });

        // Banner images come from local mipmap resources, and their click listener does nothing.
        adView.setImageUrls(new int[]{R.mipmap.banner_0, R.mipmap.banner_1, R.mipmap.banner_2});
        adView.setClickListener(new AdView.AdViewOnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 主界面初始化
     */
    private void init() {
        // Yesterday's cached counts are cleared first so refreshSyncMainViews does not show the
        // previous day's values. checkHaveBindDevice then opens the bind flow if no device is
        // bound.
        clearForNextDay();
        refreshSyncMainViews();
        checkHaveBindDevice();
        // Paired with the unregister call in onDestroy.
        NetworkUtil.getInstance(GlobalApp.getAppContext()).registerNetworkCallback(networkListener);
    }

    /**
     * 通过新知获取天气
     */
    private void getWeatherByXinZhi(String placeID) {
        // An empty place id, for example before any city lookup has succeeded, skips the request
        // entirely.
        if (!TextUtils.isEmpty(placeID)) {
            QueryXinZinWeather queryXinZinWeather = new QueryXinZinWeather();
            queryXinZinWeather.setPlaceid(placeID);
            queryXinZinWeather.setCustomerCode("selnorex");
            queryXinZinWeather.setLanguage(201);
            RequestManager.getInstance().getXinZinWeather(queryXinZinWeather, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int httpCode, BaseObtainBean baseObtainBean) {
                    XinZinWeatherObtain xinZinWeatherObtain = (XinZinWeatherObtain) baseObtainBean;
                    if (null != xinZinWeatherObtain) {
                        NewMainActivity.this.xinZinWeatherObtain = xinZinWeatherObtain;
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Any exception while parsing the date or reading the response is logged and
                    // leaves WeatherConfig and the menu unchanged. The date pattern above must
                    // match condition.dateZH exactly.
                    try {
                        NowWeatherByXinZhi nowWeatherByXinZhi = new NowWeatherByXinZhi();
                        nowWeatherByXinZhi.setDate(sdf.parse(xinZinWeatherObtain.condition.dateZH));
                        // condition.temp goes through the Fahrenheit-to-Celsius formula before
                        // being tagged C, so 77 gives (77 - 32) * 5 / 9 = 25.
                        nowWeatherByXinZhi.setTemp((xinZinWeatherObtain.condition.temp - 32) * 5 / 9);
                        nowWeatherByXinZhi.setTempType("C");
                        nowWeatherByXinZhi.setWeather(xinZinWeatherObtain.condition.text);
                        nowWeatherByXinZhi.setPlace(xinZinWeatherObtain.location.city);
                        // sendXinZinWeatherInfoToDevice reads this cached copy after a successful
                        // sync, so the band gets the latest stored value.
                        WeatherConfig.setWeatherByXinZhiInfo(nowWeatherByXinZhi);
                        sildeMenuHelper.updateWeatherView(nowWeatherByXinZhi);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        HTagUtils.e(ex.getMessage());
                    }


                }

                @Override
                public void onResponseError(int httpCode, BasePostBean basePostBean, Throwable throwable) {
                    HTagUtils.d("获取天气失败");
                }
            });
        }
    }

    /**
     * 通过城市获取城市列表
     */
    private void getCityListDataByXinZhi() {

        // The query is built from the city,country string that the location listener saved; the
        // first constructor argument is null.
        QueryCityListData queryCityListData = new QueryCityListData(null, AppConfig.getLocalCityPlace());
        queryCityListData.setCustomerCode("selnorex");
        HTagUtils.d("准备搜索的城市 --> " + new Gson().toJson(queryCityListData));
        RequestManager.getInstance().getCityListData(queryCityListData, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int httpCode, BaseObtainBean baseObtainBean) {
                CityListObtain cityListObtain = (CityListObtain) baseObtainBean;
                HTagUtils.d("获取成功" + new Gson().toJson(baseObtainBean));
                if (cityListObtain != null) {
                    if (cityListObtain.getCityDatas() != null) {
                        if (cityListObtain.getCityDatas().size() > 0) {
                            // Only the first matching city is used. Its place id is saved so that
                            // getLocation can refresh the weather on later resumes without a new
                            // city lookup.
                            String placeID = cityListObtain.getCityDatas().get(0).getPlace_id();
                            WeatherConfig.setLastPlaceId(placeID);
                            getWeatherByXinZhi(placeID);
                        }
                    }
                }
            }

            @Override
            public void onResponseError(int httpCode, BasePostBean basePostBean, Throwable throwable) {
                HTagUtils.d("获取失败");
            }
        });

    }

    /**
     * Click handler for the slide menu's own views, installed through setOnClickListener in
     * initView.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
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
                    // Requests the opposite of the last confirmed mode. The flag itself changes
                    // only when the band accepts the command.
                    setIvDeviceSleepMode(!sleepModelFlag);
                    break;

                // With no bound device the bind flow opens. With a bound device that is not
                // connected, the tap does nothing.
                case R.id.ll_device_connect:
                    if (!AppUtil.haveBindDevice()) {
                        startActivity(EnsureDeviceNearbyActivity.class);
                    } else {
                        if (isDeviceConnected()) {
                            startActivity(DeviceInfoActivity.class);
                        }
                    }
                    break;

                // A weather refresh needs Bluetooth, network and location permission, checked in
                // that order. A failed network or permission check shows a toast; a failed
                // Bluetooth check ends the branch with no toast here.
                case R.id.weatherView:
                    if (AppUtil.checkBluetooth(NewMainActivity.this)) {
                        if (NetworkUtil.isNetworkConnected(NewMainActivity.this)) {
                            if (PermissionManager.checkPermissions(permissions)) {
                                // A lookup started by the user runs with no delay and with toasts
                                // on. It always asks for a new location, even if one was already
                                // found.
                                getLocation(true,0);
                            } else {
                                showToast(getString(R.string.grant_position_tip));
                                boolean success = PermissionManager.checkPermissionWithRequest(NewMainActivity.this, permissions, REQUEST_PERMISSION, null);
                                if (success) {
                                    getLocation(true, 0);
                                } else {
                                    showToast(getString(R.string.grant_position_tip));
                                }
                            }
                        } else {
                            showToast(getString(R.string.http_network_failed));
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the outcome is logged, with a toast on denial; location is not started from this
        // callback.
        if (requestCode == REQUEST_PERMISSION) {
            if (PermissionManager.checkPermissionResult(grantResults, null)) {
                BluetoothLogger.d(TAG, "onRequestPermissionsResult OK");
            } else {
                showToast(getString(R.string.grant_position_tip));
                BluetoothLogger.d(TAG, "onRequestPermissionsResult failed");
            }
        }
    }

    @OnClick({R.id.cv_sport, R.id.cv_heart, R.id.cv_sleep, R.id.ll_edit_card, R.id.btn_known, R.id.rl_menu, R.id.rl_step_goal, R.id.capb_step})
    public void onClick(View view) {
        // The sport card and the step arc open the same chart, and both the step-goal row and the
        // menu's position 2 open GoalActivity.
        switch (view.getId()) {
            case R.id.cv_sport:
            case R.id.capb_step:
                startActivity(SportChartActivity.class);
                break;
            case R.id.cv_heart:
                startActivity(HeartRateChartActivity.class);
                break;
            case R.id.cv_sleep:
                startActivity(SleepChartActivity.class);
                break;
            case R.id.ll_edit_card:
                startActivity(EditCardActivity.class);
                break;
            case R.id.btn_known:
                // Hiding the guide and clearing the first-enter flag together keep the guide from
                // appearing again on the next launch.
                flGuide.setVisibility(View.GONE);
                AppGuideConfig.setFirstEnterMain(false);
                break;
            case R.id.rl_menu:
                sildeMenuHelper.openMenu();
                // The connect row is refreshed each time the menu opens, since the connection may
                // have changed while it was closed.
                sildeMenuHelper.updateDeviceConnectInfo(isDeviceConnected());
                break;
            case R.id.rl_step_goal:
                startActivity(GoalActivity.class);
                break;
        }
    }

    /**
     * 设备断开时,刷新UI
     */
    private void onDeviceDisconnected() {
        // Called from Bluetooth and event-bus callbacks, so the work is posted to the UI thread. A
        // value of -1 hides the battery row, and the disconnected banner appears only when a
        // device is bound.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                showDevicePower(-1);
                boolean haveBindDevice = AppUtil.haveBindDevice();
                if (haveBindDevice) {
                    ActivityTopShowUtils.showDeviceDisconnectedErrorView(activityTopView);
                }
            }
        });
    }

    /**
     * 设备连接时,刷新UI
     */
    private void onDeviceConnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Counterpart of onDeviceDisconnected: the menu shows the device as connected and
                // the disconnected banner is removed.
                sildeMenuHelper.updateDeviceConnectInfo(true);
                ActivityTopShowUtils.dismissDeviceDisconnectedErrorView(activityTopView);
            }
        });
    }

    /**
     * 获取电量信息
     *
     * @param sync
     */
    private void getDevicePower(final boolean sync) {
        // Nothing is sent without a bound device. A successful read shows the level, records the
        // read time, goes on to preSync when sync is true, and refreshes the widget. A failure
        // hides the battery row.
        if (AppUtil.haveBindDevice()) {
            showBigLoadingProgress(getString(R.string.loading));
            BatteryPower batteryPower = new BatteryPower(new BaseCommand.CommandResultCallback() {
                @Override
                public void onSuccess(BaseCommand baseCommand) {
                    // The level is read from GlobalVarManager after the command completes, not
                    // from baseCommand.
                    showDevicePower(GlobalVarManager.getInstance().getBatteryPower());
                    DeviceSyncConfig.setLastGetDevicePowerTime(System.currentTimeMillis());
                    if (sync) {
                        preSync();
                    }
                    WidgetInfoHelper.updateWidgetInfo();
                    dismissLoadingDialog();
                }

                @Override
                public void onFail(BaseCommand baseCommand) {
                    dismissLoadingDialog();
                    showDevicePower(-1);
                }
            });
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(batteryPower);
        }
    }

    /**
     * 准备同步
     */
    private void preSync() {
        // A sync starts only while this screen is the current activity and at least ten minutes
        // (10 * 60 * 1000 = 600000 ms) have passed since the last sync. It then runs 3000 ms
        // later. For example, a last sync 4 minutes ago means no sync.
        Activity activity = AppManager.getAppManager().currentActivity();
        if (activity != null && activity instanceof NewMainActivity) {
            if (System.currentTimeMillis() - DeviceSyncConfig.getLastSyncTime() >= 10 * 60 * 1000) {
                BackgroundThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        syncNow();
                    }
                }, 3 * 1000);
            }
        }
    }

    /**
     * 当前设备是否连接
     *
     * @return
     */
    private boolean isDeviceConnected() {
        return AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).isDeviceConnected();
    }

    /**
     * 现在同步
     */
    private void syncNow() {
        // When connected, a forced sync is broadcast to SyncDataService and the sync dialog stays
        // up until doSyncEnd. When not connected, the service is re-registered; once the band can
        // take commands, the connect listener reads the battery and preSync may start the sync.
        if (isDeviceConnected()) {
            // The sync time for the phone report is recorded only while that report has not yet
            // been sent.
            if (!PhoneModeConfig.isReported()) {
                PhoneModeConfig.setSynchroTime(System.currentTimeMillis());
            }
            showDeviceSettingDialog(20);
            Bundle bundle = new Bundle();
            bundle.putBoolean("forceSync", true);
            SyncDataService.sendBroadcast("SyncDataService.cn.selnorex.YoggHr.ACTION_DEVICE_SYNC_NOW", bundle);
        } else {
            showBigLoadingProgress(getString(R.string.connecting));
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).redoRegiresterService();
        }
    }

    @Override
    public void doEventBusMessageAsync(EventBusMessage eventBusMessage) {
        super.doEventBusMessageAsync(eventBusMessage);
        // Each code is one kind of sync or device event. The UI work in these branches goes
        // through methods that post to the UI thread, and code 1018 posts reconnectDevice itself.
        switch (eventBusMessage.getCode()) {
            case 1000:
                Log.d(TAG, "收到同步消息,准备进行同步");
                // A sync requested by this event also clears the emergency-mode flag before it
                // starts.
                AppConfig.setShowEmergency_Mode(false);
                syncNow();
                break;
            case 1001:
                Log.d(TAG, "收到同步消息,同步失败");
                doSyncEnd(false);
                break;
            case 1002:
            case 1004:
            case 1005:
                Log.d(TAG, "收到刷新消息,进行同步界面刷新");
                refreshSyncMainViews();
                break;
            case 1003:
                Log.d(TAG, "收到同步消息,同步结束");
                doSyncEnd(true);
                break;
            case 1006:
                Log.d(TAG, "收到设备断开连接消息,进行界面刷新");
                onDeviceDisconnected();
                break;
            case 1008:
                Log.d(TAG, "收到设备连接成功消息");
                onDeviceConnected();
                break;
            case 1009:
                Log.d(TAG, "收到设备可以发送指令消息");
                getDevicePower(false);
                break;
            case 1007:
                Log.d(TAG, "收到不同用户绑定手环信息");
                // Any sync is ended as failed before the dialog asks. Confirming unbinds the
                // device and opens the bind flow again.
                doSyncEnd(false);
                showTipDialog(getString(R.string.userUID_wrong), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dimissDialog();
                        AppUtil.unbindDevice();
                        startActivity(EnsureDeviceNearbyActivity.class);
                    }
                });

                break;
            case 1013:
                Log.d(TAG, "收到首页检测蓝牙连接监听消息");
                checkStatus();
                break;
            case 1018:
                // reconnectDevice touches the menu and the battery row, so it runs on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reconnectDevice();
                    }
                });
                break;
            case 1014:
                // The target is cast to a Bundle. Only a non-empty version string shows the
                // dialog, and the same bundle is handed to EnterOTAActivity when Bluetooth passes
                // the check.
                Bundle bundle = (Bundle) eventBusMessage.getTarget();
                if (bundle != null) {
                    if (!TextUtils.isEmpty(bundle.getString("version"))) {
                        showUpgradeDialog(bundle.getString("version"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dimissDialog();
                                if (AppUtil.checkBluetooth(NewMainActivity.this)) {
                                    startActivity(EnterOTAActivity.class, bundle);
                                }
                            }
                        });
                    }
                }
                break;

            case 1024:
                // The OTA report runs on the background thread, where the target is cast to
                // PhoneOTA.Builder.
                BackgroundThread.post(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothLogger.d(TAG,"接到上传OTA信息信号");
                        PhoneReportHelper.reportPhoneOTA((PhoneOTA.Builder) eventBusMessage.getTarget());
                    }
                });
                break;

            default:
                break;
        }
    }


    @Override
    public void doEventBusMessageMain(EventBusMessage eventBusMessage) {
        // Handles the codes delivered for the main thread, so views are changed directly. Code
        // 1016 shows the heart rate from a DeviceScreen target and ignores a null target; code
        // 1017 re-checks the network banner.
        switch (eventBusMessage.getCode()) {
            case 1016:
                if (eventBusMessage.getTarget() != null) {
                    DeviceScreen deviceScreen = (DeviceScreen) eventBusMessage.getTarget();
                    cardHeartRateView.setTvValue(deviceScreen.getHeartRate());
                }
                break;
            case 1017:
                checkNetworkStatus();
                break;
            default:
                break;
        }
    }


    /**
     * 同步结束
     */
    private void doSyncEnd(final boolean isSuccess) {
        // Dialogs and views change on the UI thread. The weather send after this block runs on the
        // calling thread, and only after a successful sync.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dimissDialog();
                dismissLoadingDialog();
                if (isSuccess) {
                    // A success stamps the pull header with the new last sync time, reports the
                    // phone model, and reads the band's sleep mode, where 1 means on.
                    pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.dateToSec(new Date(DeviceSyncConfig.getLastSyncTime())));
                    PhoneReportHelper.reportPhoneMode(AccountConfig.getAccountId());
                    if (GlobalVarManager.getInstance().getSportSleepMode() == 1) {
                        sleepModelFlag = true;
                    } else {
                        sleepModelFlag = false;
                    }
                    sildeMenuHelper.updateSleepMode(sleepModelFlag);
                } else {
                    ToastViewUtil.showShortToast(GlobalApp.getAppContext(), getString(R.string.sync_data_fail));
                }
            }
        });
        if (isSuccess) {
            sendXinZinWeatherInfoToDevice();
        }
    }

    /**
     * 发送天气数据
     */
    private void sendXinZinWeatherInfoToDevice() {
        // Nothing is sent when getWeatherByXinZhi has not cached any weather. The text is matched
        // in lower case and the first match wins, so text with both snow and rain gives 3. For
        // example, partly cloudy gives 1, light rain gives 4, fog gives 5, and empty text keeps 0.
        NowWeatherByXinZhi nowWeatherByXinZhi = WeatherConfig.getWeatherByXinZhiInfo();
        byte weather = 0;
        byte temp = 0;
        byte tempType = 0;
        if (nowWeatherByXinZhi != null) {
            // The cast to byte keeps temperatures from -128 to 127 unchanged, for example 25 stays
            // 25. tempType stays 0, which matches the Celsius value that getWeatherByXinZhi stores.
            temp = (byte) nowWeatherByXinZhi.getTemp();
            String nowText = nowWeatherByXinZhi.getWeather();
            if (!TextUtils.isEmpty(nowText)) {
                nowText = nowText.toLowerCase();
                if (nowText.contains("sunny")) {
                    weather = 0;
                } else if (nowText.toLowerCase().contains("cloudy")) {
                    weather = 1;
                } else if (nowText.contains("thunderstorm")) {
                    weather = 2;
                } else if (nowText.contains("snow")) {
                    weather = 3;
                } else if (nowText.contains("rain")) {
                    weather = 4;
                } else {
                    weather = 5;
                }
            }
            DeviceSetWeather deviceSetWeather = new DeviceSetWeather(null, weather, temp, tempType);
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(deviceSetWeather);
        }
    }

    /**
     * 发送天气数据
     */
    private void sendWeatherInfoToDevice() {
        // Same mapping as sendXinZinWeatherInfoToDevice, but for the cached
        // YahooWeather.NowWeather. Matching is case-sensitive on capitalised words, and tempType
        // is 0 only for exactly C and 1 for any other non-empty type.
        YahooWeather.NowWeather nowWeather = WeatherConfig.getWeatherInfo();
        byte weather = 0;
        byte temp = 0;
        byte tempType = 0;
        if (nowWeather != null) {
            temp = (byte) nowWeather.getTemp();
            if (!TextUtils.isEmpty(nowWeather.getTempType())) {
                if (nowWeather.getTempType().equals("C")) {
                    tempType = 0;  //摄氏度
                } else {
                    tempType = 1;  //华氏度
                }
            }
            String nowText = nowWeather.getWeather();
            if (!TextUtils.isEmpty(nowText)) {
                if (nowText.contains("Sunny")) {
                    weather = 0;
                } else if (nowText.contains("Cloudy")) {
                    weather = 1;
                } else if (nowText.contains("Thunderstorm")) {
                    weather = 2;
                } else if (nowText.contains("Snow")) {
                    weather = 3;
                } else if (nowText.contains("Rain")) {
                    weather = 4;
                } else {
                    weather = 5;
                }
            }
            DeviceSetWeather deviceSetWeather = new DeviceSetWeather(null, weather, temp, tempType);
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(deviceSetWeather);
        }
    }

    /**
     * 显示电量
     *
     * @param power
     */
    private void showDevicePower(final int power) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any negative value hides the row but keeps its layout space, as INVISIBLE does.
                // A value of 255 shows the charging text and starts the drawable, so ShowUtils
                // must return an AnimationDrawable for it. Other values show as a percentage, so
                // 80 gives 80%.
                if (power >= 0) {
                    llDevicePower.setVisibility(View.VISIBLE);
                    ivDevicePower.setImageResource(ShowUtils.getDevicePowerLevelDrawable2(power));
                    if (power == 255) {
                        tvDevicePower.setText(getString(R.string.device_charging));
                        AnimationDrawable drawable = (AnimationDrawable) ivDevicePower.getDrawable();
                        drawable.start();
                    } else {
                        tvDevicePower.setText(power + "%");
                    }
                } else {
                    llDevicePower.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    //设备是否已经绑定
    public void checkHaveBindDevice() {
        // Posted to the UI thread; it opens the bind flow whenever no device is bound and is
        // called from init at startup.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean haveBindDevice = AppUtil.haveBindDevice();
                if (!haveBindDevice) {
                    startActivity(EnsureDeviceNearbyActivity.class);
                }
            }
        });
    }

    private void clearForNextDay() {
        // When the last sync lies on an earlier day, the cached day totals and the widget's sport
        // figures are reset.
        if (DeviceSyncConfig.checkLastSyncTimeNowIsNextDay()) {
            DeviceStatusInfo.clearForNextDay();
            WidgetManager.resetWidgetSportInfo();
        }
    }

    private void refreshSyncMainViews() {
        // The cached day record is looked up by the login name and drawn through
        // doSyncRefreshViews. It is read again on each onResume through setCardsShow and on
        // refresh events 1002, 1004 and 1005.
        DeviceStatusInfo deviceStatusInfo = DeviceStatusInfo.findByAccountId(AccountConfig.getUserLoginName());
        doSyncRefreshViews(deviceStatusInfo);
    }


    /*DeviceStatusInfo用于缓存当前天的数据*/
    private void doSyncRefreshViews(final DeviceStatusInfo deviceStatusInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cached battery level is shown first, so a negative cached level keeps the
                // row hidden.
                int batteryPower = GlobalVarManager.getInstance().getBatteryPower();
                showDevicePower(batteryPower);

                LocalUserGoal localUserGoal = GoalConfig.getLocalUserGoal();
                colorArcProgressBarStep.setMaxValues(localUserGoal.getGoals_step());
                colorArcProgressBarStep.setCurrentValues(deviceStatusInfo.getStep());
                tvStepGoal.setText(localUserGoal.getGoals_step() + " " + getString(R.string.bar_unit_steps));

                // Percentage of the step goal as a double: 7500 steps against a goal of 10000 give
                // 75.0. A zero goal yields Infinity or NaN instead of throwing, because the
                // division is done in double.
                double value = deviceStatusInfo.getStep() * 1.0 / localUserGoal.getGoals_step() * 100;
                tvGoalValue.setText(UnitTool.getHalfUpValue(value, 1) + "%");

                // The calorie goal is scaled by 1000, and the sleep goal below by 60, before being
                // compared with the cached values; a sleep goal of 8 becomes 480.
                cardSportView.setCalItemValue(UnitTool.getKaToKKaShowString(deviceStatusInfo.getCalories()))
                        .setCalProgressValue(deviceStatusInfo.getCalories(), localUserGoal.getGoals_calories() * 1000);

                HTagUtils.d("准备显示的运动距离 --> " + deviceStatusInfo.getDistance());

                cardSportView.setDisItemValue(deviceStatusInfo.getDistance())
                        .setDisProgressValue(deviceStatusInfo.getDistance(), localUserGoal.getGoals_distance());

                cardSportView.setTimeItemValue(deviceStatusInfo.getSportTime())
                        .setTimeProgressValue(deviceStatusInfo.getSportTime(), localUserGoal.getGoals_activeMinutes());

                // 睡眠时间
                cardSleepView.setTvSleepTime(deviceStatusInfo.getSleepTime()).setTvSleepGoal(localUserGoal
                        .getGoals_sleep() * 60).setProgress(deviceStatusInfo.getSleepTime(), localUserGoal.getGoals_sleep() * 60);

                HTagUtils.d("准备显示的睡眠时间 --> " + deviceStatusInfo.getSleepTime());
                // 心率
                cardHeartRateView.setTvValue(deviceStatusInfo.getHeartRate());
            }
        });

    }


    private void setIvDeviceSleepMode(boolean flag) {
        // The command is sent only when the Bluetooth check passes.
        if (AppUtil.checkBluetooth(NewMainActivity.this)) {
            synSleepMode(flag);
        }
    }

    public void synSleepMode(final boolean sleepMode) {
        // The requested state becomes the last SwitchSetting argument, 1 for on and 0 for off; the
        // other arguments are fixed.
        byte swi = (byte) (sleepMode ? 1 : 0);
        showBigLoadingProgress(getString(R.string.setting));
        // The pending command queue is emptied before the switch command is sent.
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).clearCommandBlockingDeque();
        SwitchSetting switchSetting = new SwitchSetting(new BaseCommand.CommandResultCallback() {
            @Override
            public void onSuccess(BaseCommand baseCommand) {
                dismissLoadingDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag and the menu change only on success. A failed command just
                        // closes the progress dialog and leaves both as they were.
                        sleepModelFlag = sleepMode;
                        if (sleepMode) {
                            sildeMenuHelper.updateSleepMode(true);
                        } else {
                            sildeMenuHelper.updateSleepMode(false);
                        }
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

    private void checkNetworkStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean networkConnected = NetworkUtil.isNetworkConnected(NewMainActivity.this);
                if (!networkConnected) {
                    ActivityTopShowUtils.showNetworkErrorView(activityTopView);//显示网络错误提示
                } else {
                    ActivityTopShowUtils.dismissNetworkErrorView(activityTopView);//取消网络错误提示
                }
            }
        });
    }

    private void checkStatus() {
        // The network banner is re-checked first. The connect listener is added only when a device
        // is bound, and the disconnected state is shown when no device is bound or Bluetooth is
        // off.
        checkNetworkStatus();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppUtil.haveBindDevice()) {
                    BluetoothListenerManager.getInstance().addConnectListener(bluetoothManagerDeviceConnectListener);//添加设备连接状态监听
                    ActivityTopShowUtils.dismissUnbindDeviceView(activityTopView);//取消未绑定提示
                } else {
                    ActivityTopShowUtils.showUnbindDeviceView(activityTopView);//显示未绑定提示
                }
                if (!(AppUtil.haveBindDevice() && AppUtil.checkBluetooth())) {
                    onDeviceDisconnected();
                }
            }
        });
    }

    private void reconnectDevice() {
        // Without a bound device, the sleep-mode display is reset. With one bound and Bluetooth
        // off, nothing happens. When connected, the known state is reused; when disconnected, the
        // battery row is hidden and the service is asked to reconnect.
        if (!AppUtil.haveBindDevice()) {
            sleepModelFlag = false;
            sildeMenuHelper.updateSleepMode(false);
        } else {
            if (AppUtil.checkBluetooth(this)) {
                if (isDeviceConnected()) {
                    onDeviceConnected();
                    int nowPower = GlobalVarManager.getInstance().getBatteryPower();
                    // The battery is read again unless the row is already visible with a level
                    // from 1 to 254. A shown 0, a charging 255 or a hidden row each trigger a
                    // read.
                    if (llDevicePower.getVisibility() == View.VISIBLE && nowPower > 0 && nowPower != 255) {
                        //go on check;
                    } else {
                        getDevicePower(false);
                    }
                    WidgetInfoHelper.updateWidgetInfo();
                } else {
                    showDevicePower(-1);
                    showBigLoadingProgress(getString(R.string.connecting));
                    AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).redoRegiresterService();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open menu takes the back press. Otherwise exiting needs confirmation, and confirming
        // clears notifications before AppExit.
        if (sildeMenuHelper.isMenuOpened()) {
            sildeMenuHelper.closeMenu();
        } else {
            showTipDialogCancleAndPositive(getString(R.string.exit_app), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dimissDialog();
                    AppsNotificationManager.clearAllNotifications(NewMainActivity.this);
                    AppManager.getAppManager().AppExit(NewMainActivity.this);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Runs on each return to the screen: cards and data are redrawn, listeners and banners
        // re-checked, and the band reconnected if needed. The friend id is queried if missing, and
        // a silent location lookup starts after 5 seconds.
        super.onResume();
        setCardsShow();
        checkStatus();
        reconnectDevice();
        checkFriend();
        getLocation(false,5);

    }

    private void getLocation(final boolean flag, int seconds) {
        // The work runs on BackgroundThread after seconds * 1000 ms, so 5 gives 5000. A stored
        // place first refreshes the weather from the saved place id. A new location is then
        // requested only when none has been found yet or the user asked.
        BackgroundThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                String place = AppConfig.getLocalCityPlace();
                if (!TextUtils.isEmpty(place)) {
                    getWeatherByXinZhi(WeatherConfig.getLastPlaceId());//通过城市,获取最新的实际天气
                }
                showLocationFlag = flag;
                if(flag){
                    showBigLoadingProgress(getString(R.string.loading));
                }
                if (!isLocationed || flag) {
                    LocationManager.getInstance().getLocation(0, locationListener);
                }
            }
        },seconds*1000);
    }

    private void checkFriend() {
        int ddid = AccountConfig.getAccountDDID();
        // An account friend id of -1 starts a query for it through LeaderBoardLoader.
        if (ddid == -1) {
            LeaderBoardLoader.getInstance().queryDDID(null);
        }
    }

    private void setCardsShow() {
        // Each card follows its saved show setting. The heart card also gets the user's age when
        // profile data exists, and the ad banner starts autoplay only when shown.
        if (AppCardConfig.getCardSportShow()) {
            cardSportView.setVisibility(View.VISIBLE);
        } else {
            cardSportView.setVisibility(View.GONE);
        }

        if (AppCardConfig.getCardHeartShow()) {
            cardHeartRateView.setVisibility(View.VISIBLE);
            UserInfoBean userInfoBean = AccountConfig.getUserInfoBean();
            if (userInfoBean != null) {
                cardHeartRateView.setAge(userInfoBean.getAge());
            }
        } else {
            cardHeartRateView.setVisibility(View.GONE);
        }

        if (AppCardConfig.getCardSleepShow()) {
            cardSleepView.setVisibility(View.VISIBLE);
        } else {
            cardSleepView.setVisibility(View.GONE);
        }

        if (AppCardConfig.getCardAdsShow()) {
            adView.setVisibility(View.VISIBLE);
            adView.startAutoPlay();
        } else {
            adView.setVisibility(View.GONE);
        }
        // A fixed minimum height of 2800 is set on the scroll view, then the card values are
        // redrawn from the cached day record.
        pullToRefreshScrollView.setMinimumHeight(2800);
        refreshSyncMainViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view checks skip cleanup when a view reference is null. Each listener registered
        // elsewhere is removed from its manager, and then the references are cleared.
        if (adView != null) {
            adView.onDestory();
        }
        if (cardHeartRateView!=null){
            cardHeartRateView.stopHeartbeatAnimation();
        }
        BluetoothListenerManager.getInstance().removeConnectListener(bluetoothManagerDeviceConnectListener);
        LocationManager.getInstance().unRegisterListener(locationListener);
        YahooWeatherHelper.getInstance().removeYahooWeatherListenerListener(yahooWeatherListener);
        NetworkUtil.getInstance(GlobalApp.getAppContext()).unregisterNetworkCallback(networkListener);
        bluetoothManagerDeviceConnectListener = null;
        locationListener = null;
        yahooWeatherListener = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Autoplay is stopped under the same setting that started it in setCardsShow, and the
        // heartbeat animation is stopped while the screen is hidden.
        if (AppCardConfig.getCardAdsShow()) {
            adView.stopAutoPlay();
        }
        if (cardHeartRateView!=null){
            cardHeartRateView.stopHeartbeatAnimation();
        }
    }
}
