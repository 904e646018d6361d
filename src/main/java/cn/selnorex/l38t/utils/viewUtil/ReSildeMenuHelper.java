/*
 * Builds and drives a slide-out side menu attached to an Activity. Its left panel holds a menu
 * list, the user's avatar and name, device connection and sleep-mode indicators, and a weather
 * widget. The constructor creates the menu and looks up each widget once, and every later method
 * reuses those cached views, so initMenu must finish before any listener or update call. Callers
 * attach click handling through the three listener setters and push state in through the update
 * methods, while openMenu reloads the user details each time before showing the left panel.
 */
package cn.selnorex.l38t.utils.viewUtil;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.show.WeatherView;
import cn.selnorex.l38t.UI.showView.CircleImageView;
import cn.selnorex.l38t.adapter.MenuNewAdapter;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.l38t.utils.HTagUtils;
import cn.selnorex.l38t.utils.UniversalImageLoaderHelper;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.bean.weather.NowWeatherByXinZhi;
import cn.selnorex.netlib.bean.weather.YahooWeather;

import com.google.gson.Gson;
import com.special.ResideMenu.ResideMenu;

public class ReSildeMenuHelper {
    private static final String TAG = ReSildeMenuHelper.class.getSimpleName();
    private Activity activity;
    private ResideMenu resideMenu;
    private ListView menuListView;
    private CircleImageView ivUserLogo;
    private TextView tvLoginName;
    private ImageView ivDeviceConnect;
    private ImageView ivDeviceSleepMode;
    /**
     * Highlight and dimmed text colours, set once in initView and shared by the sleep-mode and
     * device-connection updates.
     */
    private int textOnColor;
    private int textOffColor;
    private TextView tvNightMode;
    private TextView tvDeviceName;
    private WeatherView weatherView;
    private MenuNewAdapter.OnItemClick onItemClick;
    private MenuNewAdapter menuNewAdapter;

    public ReSildeMenuHelper(Activity activity) {
        // The field is assigned before initMenu runs because initView reads this field, not the
        // method parameter, to reach the resources.
        this.activity = activity;
        initMenu(activity);
    }

    public void initMenu(Activity activity) {
        resideMenu = new ResideMenu(activity, R.layout.layout_reslide_menu_left, R.layout.layout_reslide_menu_right);
        resideMenu.setBackground(R.drawable.bg_menu_day_mode);
        // The menu is configured on the instance after it is attached to the activity.
        resideMenu.attachToActivity(activity);
        resideMenu.setScaleValue(0.5f);
        resideMenu.setSwipeDirectionDisable(1);
        // initView has to come after the ResideMenu is built, because every lookup goes through
        // its left menu view. It also has to come before the adapter step, since it is what
        // assigns menuListView.
        initView();
        menuNewAdapter = new MenuNewAdapter(activity);
        menuListView.setAdapter(menuNewAdapter);
    }


    private void initView() {
        menuListView = (ListView) resideMenu.getLeftMenuView().findViewById(R.id.lv_menu);
        ivUserLogo = (CircleImageView) resideMenu.getLeftMenuView().findViewById(R.id.iv_user_logo);
        tvLoginName = (TextView) resideMenu.getLeftMenuView().findViewById(R.id.tv_login_name);
        ivDeviceSleepMode = (ImageView) resideMenu.getLeftMenuView().findViewById(R.id.iv_device_sleep_mode);
        ivDeviceConnect = (ImageView) resideMenu.getLeftMenuView().findViewById(R.id.iv_device_connect);
        tvNightMode = (TextView) resideMenu.getLeftMenuView().findViewById(R.id.tv_night_mode);
        tvDeviceName = (TextView) resideMenu.getLeftMenuView().findViewById(R.id.tv_device_name);
        weatherView = (WeatherView) resideMenu.getLeftMenuView().findViewById(R.id.weatherView);

        // When no resources are available, fixed fallback colours are used so the update methods
        // still have colours to apply.
        if (activity.getResources() != null) {
            textOnColor = activity.getResources().getColor(R.color.text_on_color);
            textOffColor = activity.getResources().getColor(R.color.text_off_color);
        } else {
            textOnColor = Color.parseColor("#1A9BFF");
            textOffColor = Color.parseColor("#FFFFFF");
        }

        // Fills the avatar and name once at construction; openMenu repeats this later.
        showUserInfo();
    }

    /**
     * One listener is shared by five header views, so the handler has to tell them apart by view
     * id.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        resideMenu.getLeftMenuView().findViewById(R.id.iv_edit_user_info).setOnClickListener(onClickListener);
        resideMenu.getLeftMenuView().findViewById(R.id.iv_user_logo).setOnClickListener(onClickListener);
        resideMenu.getLeftMenuView().findViewById(R.id.ll_device_sleep_mode).setOnClickListener(onClickListener);
        resideMenu.getLeftMenuView().findViewById(R.id.ll_device_connect).setOnClickListener(onClickListener);
        resideMenu.getLeftMenuView().findViewById(R.id.weatherView).setOnClickListener(onClickListener);
    }

    public void setMenuItemOnClickListener(AdapterView.OnItemClickListener listener) {
        menuListView.setOnItemClickListener(listener);
    }

    public void setOnItemClick(MenuNewAdapter.OnItemClick onItemClick) {
        // A listener passed while the adapter is null is dropped; after the constructor returns,
        // the adapter always exists.
        if (menuNewAdapter != null) {
            menuNewAdapter.setOnItemClick(onItemClick);
        }
    }

    public void openMenu() {
        // Refreshing before opening makes name or avatar changes made since construction appear
        // every time the menu is shown.
        showUserInfo();
        resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
    }

    public void closeMenu() {
        resideMenu.closeMenu();
    }

    public boolean isMenuOpened() {
        return resideMenu.isOpened();
    }


    public void updateSleepMode(boolean isOpened) {
        // When on, this swaps the icon, replaces the whole menu background with the night image
        // and highlights the label. When off, it restores the day drawable first set in initMenu.
        if (isOpened) {
            ivDeviceSleepMode.setImageResource(R.mipmap.ic_device_sleep_mode_on);
            resideMenu.setBackground(R.mipmap.bg_menu_night_mode);
            tvNightMode.setTextColor(textOnColor);
        } else {
            ivDeviceSleepMode.setImageResource(R.mipmap.ic_device_sleep_mode_off);
            resideMenu.setBackground(R.drawable.bg_menu_day_mode);
            tvNightMode.setTextColor(textOffColor);
        }
    }

    public void updateDeviceConnectInfo(boolean isConnected) {
        // The shown name comes from the stored binding for the current user id. A missing binding
        // or an empty name falls back to the no-bound-device string, whatever isConnected is. The
        // flag only picks the text colour and the icon.
        UserBindDevice userBindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
        if (userBindDevice != null && !TextUtils.isEmpty(userBindDevice.getDeviceName())) {
            tvDeviceName.setText("" + userBindDevice.getDeviceName());
        } else {
            tvDeviceName.setText(R.string.no_bind_device);
        }

        if (isConnected) {
            tvDeviceName.setTextColor(textOnColor);
            ivDeviceConnect.setImageResource(R.mipmap.ic_device_connected);
        } else {
            tvDeviceName.setTextColor(textOffColor);
            ivDeviceConnect.setImageResource(R.mipmap.ic_device_disconnected);
        }
    }

    private void showUserInfo() {
        // The avatar is requested whether or not a user info bean exists.
        UniversalImageLoaderHelper.displayNetworkImage(AccountConfig.getUserIconUrl(), ivUserLogo);
        UserInfoBean userInfoBean = AccountConfig.getUserInfoBean();
        // With no user info bean, the name text keeps whatever it showed before.
        if (userInfoBean != null) {
            // The display name is preferred; an empty one falls back to the login name.
            if (!TextUtils.isEmpty(userInfoBean.getUserName())) {
                tvLoginName.setText("" + userInfoBean.getUserName());
            } else {
                tvLoginName.setText(AccountConfig.getUserLoginName());
            }
        }
    }


    /**
     * 显示天气;
     *
     * @param nowWeatherInfo
     */
    public void updateWeatherView(YahooWeather nowWeatherInfo) {
        YahooWeather.NowWeather nowWeather = nowWeatherInfo.getNowWeather();
        // Icon, text, update time and temperature come from the nested current-weather object,
        // while the place comes from the outer object. If the nested object is null, the widget
        // keeps its earlier content.
        if (nowWeather != null) {
            weatherView
                    .setWeatherInfo(nowWeather.getImgUrl(), nowWeather.getWeather())
                    .setWeatherPlace(nowWeatherInfo.getNowPlace())
                    .setWeatherUpdateTime(nowWeather.getDate());
            // The single current temperature fills all three temperature arguments, followed by
            // its unit type.
            weatherView.setTempInfo(nowWeather.getTemp(), nowWeather.getTemp(), nowWeather.getTemp(), nowWeather.getTempType());
        }
    }

    /**
     * 显示天气;
     *
     * @param nowWeatherInfo
     */
    public void updateWeatherView(NowWeatherByXinZhi nowWeatherInfo) {
        // The whole object is logged as JSON before the null check; Gson writes a null argument as
        // the text null.
        HTagUtils.d("准备显示天气" + new Gson().toJson(nowWeatherInfo));
        if (nowWeatherInfo != null) {
            // Same display path as the other overload, but every value is read from flat fields on
            // the one object.
            weatherView
                    .setWeatherInfo(nowWeatherInfo.getImgUrl(), nowWeatherInfo.getWeather())
                    .setWeatherPlace(nowWeatherInfo.getPlace())
                    .setWeatherUpdateTime(nowWeatherInfo.getDate());
            weatherView.setTempInfo(nowWeatherInfo.getTemp(), nowWeatherInfo.getTemp(), nowWeatherInfo.getTemp(), nowWeatherInfo.getTempType());
        }
    }


}
