package cn.selnorex.l38t.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.BluetoothListenerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.draw.HeartRateChartActivity;
import cn.selnorex.l38t.activity.draw.SleepChartActivity;
import cn.selnorex.l38t.activity.draw.SportCaloriesChartActivity;
import cn.selnorex.l38t.activity.draw.SportDistanceChartActivity;
import cn.selnorex.l38t.activity.draw.SportStepChartActivity;
import cn.selnorex.l38t.activity.draw.SportTimeChartActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.netlib.bean.account.Login;
import cn.selnorex.netlib.bean.account.LoginObtain;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;

/**
 * The older main screen and what it opens, as a user signed in with a bound band plays them:
 * today's figures after a sync, the side menu, share, the old charts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    public static final String ACCOUNT = "ana@example.com";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Screen screen = new Screen(new PrintStream(printed, true));
    private final Band band = Band.get();
    private Server server;

    /** Signed in, the band bound as the bind screen stores it, with a day of records, and connected. */
    public static Server signInWithABoundBand(Application app, Screen screen, Band band) throws Exception {
        Server server = Server.start();
        NetConfig.setServerAddress(server.url());
        server.addAccount(ACCOUNT, "secret1");
        final LoginObtain[] login = new LoginObtain[1];
        RequestManager.getInstance().login(new Login(ACCOUNT, Server.encrypt(ACCOUNT, "secret1")), new HttpResponseListener() {
            public void onResponseSuccess(int code, BaseObtainBean obtain) {
                login[0] = (LoginObtain) obtain;
            }

            public void onResponseError(int code, BasePostBean request, Throwable e) {
            }
        });
        until(screen, () -> login[0] != null);
        NetConfig.setAccessToken(login[0].getAccessToken());
        AccountConfig.setUserInfoBean(login[0].getResMap().getUserInfo());
        AccountConfig.setUserLoginName(ACCOUNT);
        BluetoothConfig.setDefaultMac(app, Band.MAC);
        UserBindDevice bindDevice = new UserBindDevice();
        bindDevice.setUserId(AccountConfig.getUserId());
        bindDevice.setDeviceId("L38T000001");
        bindDevice.setDeviceName(Band.NAME);
        bindDevice.setDeviceAddress(Band.MAC);
        UserBindDevice.updateOrAddByUserId(bindDevice);
        for (String record : new String[]{"sport 08:00 1200 45000 900 600", "sport 09:00 3000 120000 2300 1500", "sleep -1/23:00 16",
                "sleep -1/23:30 0", "sleep 01:00 1", "sleep 06:00 17", "heart 08:00 72", "heart 09:00 80"}) {
            band.command(record);
        }
        final boolean[] ready = new boolean[1];
        BluetoothListenerManager.getInstance().addConnectListener(new BluetoothManagerDeviceConnectListener() {
            public void onConnected(BluetoothDevice device) {
            }

            public void onConnectFailed() {
            }

            public void onEnableToSendComand(BluetoothDevice device) {
                ready[0] = true;
            }

            public void onConnectDeviceTimeOut() {
            }
        });
        app.onCreate();
        until(screen, () -> ready[0]);
        return server;
    }

    public static void until(Screen screen, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            screen.settle();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = signInWithABoundBand(app, screen, band);
    }

    @After
    public void tearDown() {
        screen.close();
        AppsBluetoothManager.getInstance(app).onDestroy();
        server.stop();
    }

    private String text(int id) {
        return ((TextView) screen.activity().findViewById(id)).getText().toString();
    }

    private String row(int id, int part) {
        return ((TextView) screen.activity().findViewById(id).findViewById(part)).getText().toString();
    }

    private String top() {
        return screen.activity().getClass().getName();
    }

    /** The sync button, then the firmware offer that follows a sync is declined. */
    public static void sync(Screen screen) {
        screen.click("rl_sync");
        until(screen, () -> screen.report().contains("btn_dialog_cancel"));
        screen.click("btn_dialog_cancel");
    }

    @Test
    public void aSyncShowsTodayAndTheMenuOpensItsScreens() throws Exception {
        screen.start(MainActivity.class.getName());
        assertEquals("0", row(R.id.tp_stpes, R.id.tv_tp_curr));
        sync(screen);
        assertEquals(Band.NAME, text(R.id.tv_device_name));
        assertEquals(app.getString(R.string.connected), text(R.id.tv_device_status));
        assertEquals("80%", text(R.id.tv_device_power));
        assertEquals("4200", row(R.id.tp_stpes, R.id.tv_tp_curr));
        assertEquals("Goal: 8000 steps", row(R.id.tp_stpes, R.id.tv_tp_goal));
        ProgressBar steps = screen.activity().findViewById(R.id.tp_stpes).findViewById(R.id.pb_tp_progress);
        assertEquals(4200 * 100 / 8000, steps.getProgress() * 100 / steps.getMax());
        assertEquals("165.0", row(R.id.tp_calories, R.id.tv_tp_curr));
        assertEquals("6.5", row(R.id.tp_sleep, R.id.tv_tp_curr));
        assertEquals("3.20", row(R.id.tp_distance, R.id.tv_tp_curr));
        assertEquals("35", row(R.id.tp_sport, R.id.tv_tp_curr));
        assertEquals("80", text(R.id.tv_heart_rate));
        assertTrue(text(R.id.tv_last_sync_time).startsWith(android.text.format.DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString()));

        String[][] tiles = {{"ll_main_menu1", SportStepChartActivity.class.getName()}, {"ll_main_menu2", SportCaloriesChartActivity.class.getName()},
                {"ll_main_menu3", SleepChartActivity.class.getName()}, {"ll_main_menu4", SportDistanceChartActivity.class.getName()},
                {"ll_main_menu5", SportTimeChartActivity.class.getName()}, {"ll_main_menu7", HeartRateChartActivity.class.getName()},
                {"lineRankViewFriends", "cn.selnorex.l38t.activity.new_friends.FriendsActivity"},
                {"tv_add_friend", "cn.selnorex.l38t.activity.new_friends.FindFriendsActivity"}};
        for (String[] tile : tiles) {
            screen.click(tile[0]);
            assertEquals(tile[1], top());
            screen.back();
        }
        screen.back();
        String[] menu = {"cn.selnorex.l38t.activity.new_remind.RemindListActivity", "cn.selnorex.l38t.activity.new_friends.FriendsActivity",
                GoalActivity.class.getName(), "cn.selnorex.l38t.activity.setting.AdvancedActivity",
                "cn.selnorex.l38t.activity.device.DeviceSettingActivity"};
        for (int i = 0; i < menu.length; i++) {
            screen.click("rl_menu");
            screen.item("lv_menu", i);
            assertEquals(menu[i], top());
            screen.back();
        }
        screen.click("rl_menu");
        screen.item("lv_menu", 7);
        assertTrue(printed.toString(), printed.toString().contains("of android.intent.action.SENDTO mailto:"));
        assertEquals(MainActivity.class.getName(), top());
    }

    @Test
    public void withoutABoundBandTheSyncButtonLeadsToBinding() throws Exception {
        screen.start(MainActivity.class.getName());
        AppUtil.unbindDevice();
        screen.click("rl_sync");
        assertEquals("cn.selnorex.l38t.activity.bind.EnsureDeviceNearbyActivity", top());
    }

    /** Waits for the share sheet (the screen is drawn on the app's background thread first). */
    private void shared(String text) {
        screen.waitSeconds(1);
        until(screen, () -> printed.toString().contains(text));
    }

    /** Today's figures go to the phone's share sheet with a picture of the screen, distance in the chosen unit. */
    @Test
    public void shareHandsTodaysFiguresToTheShareSheet() throws Exception {
        screen.start(MainActivity.class.getName());
        sync(screen);
        screen.click("rl_menu");
        screen.item("lv_menu", 5);
        shared("of android.intent.action.SEND image/* \"Today I covered 3.20 km and burned 165.0 kcal.");
        assertTrue(screen.report().contains("toast: Shared"));
        assertTrue(new File(app.getFilesDir(), "shareImage.jpg").length() > 0);

        AppConfig.setLocalUnit(0);
        screen.click("rl_menu");
        screen.item("lv_menu", 5);
        shared("\"Today I covered 1.99 mi and burned 165.0 kcal.");
    }
}
