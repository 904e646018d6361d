/*
 * These are Robolectric tests that drive the main screen through the `Screen` helper against a
 * simulated band and a local server. Before each test, a user is signed in, their profile is
 * filled in, and the band is loaded with a day of sport, sleep and heart readings. `launch` then
 * starts the app and waits for the band before the screen opens. Each test checks what the report
 * text shows, which activity is in front, the band's log or state, and stored config. After each
 * test, the screen, both Bluetooth managers and the server are torn down.
 */
package cn.selnorex.l38t.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.selnorex.bluetooth.protocol.command.base.CommandConstant.COMMANDCODE_BATTERY_POWER;
import static com.selnorex.bluetooth.protocol.command.base.CommandConstant.COMMANDCODE_BIND_START;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.Accounts;
import cn.selnorex.l38t.R;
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
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppCardConfig;
import cn.selnorex.l38t.config.AppGuideConfig;
import cn.selnorex.l38t.config.OTANotificationConfig;
import cn.selnorex.l38t.config.WeatherConfig;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.model.database.DeviceStatusInfo;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;

/** The main screen as its user meets it, the app started with a bound band and the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class NewMainActivityTest {

    /**
     * Serves as the sign-in account and as the key for the stored device status read after an
     * unbinding.
     */
    private static final String ACCOUNT = "ana@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The helper prints its reports to standard output.
     */
    private final Screen screen = new Screen(System.out);
    private final Band band = Band.get();
    /**
     * Created fresh for each test and stopped in `tearDown`.
     */
    private Server server;

    /** Logged in as the app keeps it, the band bound as BindDeviceActivity stores it, holding a day. */
    @Before
    public void logInWithABoundBand() throws Exception {
        server = Accounts.server();
        Accounts.signInWithTheBand(screen, server, ACCOUNT);
        // The stored user is read, changed and written back, so the profile name, height and
        // weight reach the screen through `AccountConfig`.
        UserInfoBean user = AccountConfig.getUserInfoBean();
        user.setUserName("Ana");
        user.setHeight(165);
        user.setWeight(55);
        AccountConfig.setUserInfoBean(user);
        screen.grant();
        // The band is given its readings before the app launches, so the first sync finds them
        // waiting.
        band.command("sport 08:00 1200 45000 900 600");
        band.command("sport 09:00 3000 120000 2300 1500");
        band.command("sleep -1/23:00 16");
        band.command("sleep -1/23:30 0");
        band.command("sleep 01:00 1");
        band.command("sleep 06:00 17");
        band.command("heart 08:00 72");
    }

    @After
    public void tearDown() {
        screen.close();
        AppsBluetoothManager.getInstance(app).onDestroy();
        GlobalVarManager.getInstance().onDestory();
        server.stop();
    }

    /** The app started from its icon, on to the main screen; the band, in reach, is ready before. */
    private void launch() throws Exception {
        // The flag is taken before `app.onCreate` and polled after it. A one-element array lets a
        // value set inside the callback be read from the lambda, which can only capture
        // effectively final locals.
        final boolean[] ready = Accounts.whenTheBandIsReady();
        app.onCreate();
        until(() -> ready[0]);
        screen.start(null);
        screen.waitSeconds(3);
        // Fails early if startup lands anywhere else, such as the binding screen.
        assertEquals(NewMainActivity.class, screen.activity().getClass());
    }

    private void launchPastTheGuide() throws Exception {
        launch();
        // Dismisses the first-run guide so that its overlay does not take the taps meant for the
        // cards and the menu.
        screen.click("btn_known");
    }

    /** A pull on the page, until the sync's end dialog (the firmware prompt, after the first). */
    private void pullToSync() {
        screen.pull("sv_main", false);
        screen.waitSeconds(5);
    }

    @Test
    public void theBandsDayShowsOnTheCardsAfterTheSyncWhenItComesInReach() throws Exception {
        launchPastTheGuide();
        // At 0.0% nothing from the band has reached the cards yet.
        assertTrue(shows("tv_goal_value: 0.0%"));
        band.command("reach off");
        screen.waitSeconds(40);
        // Clearing the log leaves only what the app sends after the band comes back into reach.
        band.heard.clear();
        band.command("reach on");
        screen.waitSeconds(70);
        // Closes the prompt that ends the sync, so the report reads the cards behind it.
        screen.click("btn_dialog_cancel");
        // The battery is asked once as the band becomes ready, then the sync reads the band's user.
        assertEquals(Arrays.asList(COMMANDCODE_BATTERY_POWER, COMMANDCODE_BIND_START), band.heard.subList(0, 2));
        for (String text : new String[]{"capb_step", "tv_goal_value: 52.5%", "tv_step_goal: 8000 steps", "tv_item_value: 165.0 kcal",
                "tv_item_value: 3.20 km", "tv_item_value: 35 min", "tv_value: 72", "tv_sleep_time: 6 h 30 min", "tv_sleep_goal: Goal 8 h 00 min",
                "tv_device_power: 80%", "adView"}) {
            assertTrue(text, shows(text));
        }
        // Checks that the sync stored a value other than -1 for the account.
        assertNotEquals(-1, AccountConfig.getAccountDDID());
    }

    @Test
    public void aPullSyncsTheBandAndAFailureIsTold() throws Exception {
        launchPastTheGuide();
        pullToSync();
        assertTrue(shows("firmware version 2.9.46"));
        screen.click("btn_dialog_cancel");
        assertTrue(shows("tv_goal_value: 52.5%"));
        // The date placeholder disappears once a sync has filled the cards.
        assertFalse(shows("----/--/--"));

        // With the band silent the second pull can only time out. The assertions expect a toast,
        // not a dialog.
        band.silent = true;
        screen.pull("sv_main", false);
        screen.waitSeconds(40);
        assertEquals("Sync failed", ShadowToast.getTextOfLatestToast());
        assertFalse(shows("(dialog)"));
    }

    @Test
    public void aBandBoundToAnotherUserIsUnboundForANewBinding() throws Exception {
        launchPastTheGuide();
        // The band now reports a user other than the one signed in.
        band.command("user 999");
        pullToSync();
        assertTrue(shows("bound to another account"));
        screen.click("btn_dialog_ok");
        assertEquals(EnsureDeviceNearbyActivity.class, screen.activity().getClass());
        assertFalse(AppUtil.haveBindDevice());
        // Unbinding also resets the stored step count for the account to 0.
        assertEquals(0, DeviceStatusInfo.findByAccountId(ACCOUNT).getStep());
    }

    @Test
    public void withoutABandAPullOpensTheBinding() throws Exception {
        // Unbound before the app starts, so launch goes straight to the binding screen instead of
        // the main one.
        AppUtil.unbindDevice();
        app.onCreate();
        screen.start(null);
        screen.waitSeconds(3);
        assertEquals(EnsureDeviceNearbyActivity.class, screen.activity().getClass());
        screen.back();
        screen.click("btn_known");
        assertTrue(shows("No band is bound"));
        // No wait follows, so the pull must open the binding screen at once rather than try a
        // sync.
        screen.pull("sv_main", false);
        assertEquals(EnsureDeviceNearbyActivity.class, screen.activity().getClass());
    }

    @Test
    public void theBatteryChargingAndTheWarningsShow() throws Exception {
        // The level is set before launch so the first battery query returns 255, which the card
        // shows as charging.
        band.command("battery 255");
        launchPastTheGuide();
        assertTrue(shows("tv_device_power: Charging"));
        band.command("reach off");
        screen.waitSeconds(80);
        assertTrue(shows("The band is disconnected"));
        // `INVISIBLE` hides the power row but keeps its space in the layout, unlike `GONE`.
        assertEquals(View.INVISIBLE, screen.find("ll_device_power").getVisibility());

        screen.phone("offline", "");
        screen.settle();
        assertTrue(shows("No network connection"));
    }

    @Test
    public void theMenuShowsTheUserAndOpensEveryScreenAndSwitchesSleepMode() throws Exception {
        launchPastTheGuide();
        screen.click("rl_menu");
        assertTrue(shows("tv_login_name: Ana"));
        assertTrue(shows("tv_device_name: L38T"));
        // The order must match the rows of `lv_menu`, because row `i` is expected to open
        // `screens[i]`.
        Class<?>[] screens = {RemindListActivity.class, FriendsActivity.class, GoalActivity.class, SettingActivity.class, DeviceSettingActivity.class};
        for (int i = 0; i < screens.length; i++) {
            screen.click("rl_menu");
            screen.item("lv_menu", i);
            assertEquals(screens[i], screen.activity().getClass());
            // The friends screen opens with a dialog that must be closed before back returns to
            // the main screen.
            if (screens[i] == FriendsActivity.class) {
                // A user without friends is first offered to find some.
                until(() -> shows(app.getString(R.string.no_friends_tip)));
                screen.click("btn_dialog_cancel");
            }
            screen.back();
            assertEquals(NewMainActivity.class, screen.activity().getClass());
        }
        String[] rows = {"iv_user_logo", "iv_edit_user_info", "ll_device_connect"};
        Class<?>[] opened = {ProfileActivity.class, AccountInfoActivity.class, DeviceInfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            screen.click("rl_menu");
            screen.click(rows[i]);
            assertEquals(opened[i], screen.activity().getClass());
            screen.back();
        }

        screen.click("rl_menu");
        screen.click("ll_device_sleep_mode");
        // Each tap toggles the band's sleep-mode switch. The second tap leaves the switch list
        // empty.
        assertTrue(band.command("show").contains("switches on [sleep mode]"));
        screen.click("ll_device_sleep_mode");
        assertTrue(band.command("show").contains("switches on []"));
    }

    @Test
    public void theWeatherOfThePhonesPlaceShowsInTheMenuAndGoesToTheBand() throws Exception {
        // Set before launch so the phone reports this place when the weather is fetched.
        System.setProperty("phone.location", "London,United Kingdom");
        launchPastTheGuide();
        screen.click("rl_menu");
        screen.click("weatherView");
        for (String text : new String[]{"tv_weather_temp: 12°C", "tv_weather: cloudy", "tv_weather_place: London"}) {
            assertTrue(text, shows(text));
        }
        assertEquals("GB-LON", WeatherConfig.getLastPlaceId());
        screen.back();
        pullToSync();
        // Only after a sync does the band hold the weather shown in the menu.
        assertTrue(band.command("show").contains("weather [1, 12, 0]"));

        // Without the location permission the tap asks for it.
        System.setProperty("phone.location", "Mumbai,India");
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Closes the firmware prompt left open by the earlier `pullToSync`.
        screen.click("btn_dialog_cancel");
        screen.click("rl_menu");
        screen.click("weatherView");
        assertEquals("Please allow location access to get the weather", ShadowToast.getTextOfLatestToast());
        assertEquals(NewMainActivity.REQUEST_PERMISSION, shadowOf(screen.activity()).getLastRequestedPermission().requestCode);
        // With the permission denied, no new place is fetched and the menu keeps the earlier one.
        assertTrue(shows("tv_weather_place: London"));
    }

    @Test
    public void theGuideCardsAndTheirTapsAndTheHeartTip() throws Exception {
        launch();
        assertTrue(shows("btn_known"));
        screen.click("btn_known");
        // Dismissing the guide clears the first-entry flag, so the guide is not shown at the next
        // start.
        assertFalse(AppGuideConfig.getFirstEnterMain());
        String[] cards = {"cv_sport", "capb_step", "cv_heart", "cv_sleep", "rl_step_goal"};
        Class<?>[] charts = {SportChartActivity.class, SportChartActivity.class, HeartRateChartActivity.class, SleepChartActivity.class, GoalActivity.class};
        for (int i = 0; i < cards.length; i++) {
            screen.click(cards[i]);
            assertEquals(charts[i], screen.activity().getClass());
            screen.back();
        }
        // The info button is looked up inside the heart card itself and clicked directly, rather
        // than through `screen.click`.
        screen.find("cv_heart").findViewById(R.id.tv_info).performClick();
        screen.settle();
        assertTrue(shows("Heart-rate zones"));
        screen.back();

        screen.click("ll_edit_card");
        screen.click("sw_card_sleep");
        screen.back();
        assertFalse(AppCardConfig.getCardSleepShow());
        // Hiding one card with `GONE` removes it alone; the heart card stays visible.
        assertEquals(View.GONE, screen.find("cv_sleep").getVisibility());
        assertEquals(View.VISIBLE, screen.find("cv_heart").getVisibility());
    }

    @Test
    public void theFirmwarePromptComesOnceADayAndOpensTheUpdateAndBackAsksToExit() throws Exception {
        launchPastTheGuide();
        pullToSync();
        screen.click("btn_dialog_cancel");
        pullToSync();
        // A second sync on the same day shows no prompt, because the prompt's last-shown time is
        // too recent.
        assertFalse(shows("firmware"));
        // A day later.
        OTANotificationConfig.setLastShowNotificationTime(System.currentTimeMillis() - 86400000L);
        pullToSync();
        screen.click("btn_dialog_ok");
        assertEquals(EnterOTAActivity.class, screen.activity().getClass());
        screen.waitSeconds(10);
        assertTrue(band.command("show").contains("firmware 2.9.46"));
        screen.click("btn_ota_done");

        // The app comes to the front from behind another screen.
        screen.click("rl_menu");
        // Row 3 of the menu opens `SettingActivity`, the same order as in the menu test.
        screen.item("lv_menu", 3);
        // `setPackage` addresses the broadcast to the app's own package, which its receivers need
        // to get it.
        app.sendBroadcast(new Intent("cn.selnorex.YoggHr.receiver.MoveTaskToForntReceiver").setPackage(app.getPackageName()));
        screen.settle();
        assertEquals(NewMainActivity.class, screen.activity().getClass());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification lets the exit path be checked for clearing it.
        notifications.notify(1, new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.sym_def_app_icon).build());
        screen.back();
        assertTrue(shows("Exit the app?"));
        screen.click("btn_dialog_ok");
        assertEquals(0, shadowOf(notifications).size());
        // After confirming exit, no activity is left in front and the notification count is 0.
        assertEquals(null, screen.activity());
    }

    /**
     * The match is a substring of the whole report, so for example `shows("firmware")` is true for
     * any shown text that contains that word.
     */
    private boolean shows(String text) {
        return screen.report().contains(text);
    }

    private void until(BooleanSupplier condition) {
        // The deadline is 20000 ms from the first call. Each loop settles the screen once, then
        // checks the condition again, failing with "timed out" once the time has passed.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            screen.settle();
        }
    }
}
