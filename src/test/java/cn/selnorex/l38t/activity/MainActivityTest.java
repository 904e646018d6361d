/*
 * Robolectric tests of the older screens, played by a user who is signed in with a bound band.
 * Setup starts the local server, signs in with the band bound and loads a day of sport, sleep and
 * heart records onto the band. It then restarts the app and waits until the band takes commands.
 * Each test taps views by id through Screen and polls with until for screens, toasts, server
 * results or the band's own state from its "show" command. Everything Screen prints lands in
 * printed, which becomes the failure message on timeouts.
 */
package cn.selnorex.l38t.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.Accounts;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.friends.ProfileActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.loader.LeaderBoardLoader;
import cn.selnorex.l38t.model.bean.LeaderBoardFriend;
import cn.selnorex.l38t.model.database.RemindDataModel;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.bean.leaderboard.CreateDDID;
import cn.selnorex.netlib.bean.leaderboard.CreateDDIDObtain;
import cn.selnorex.netlib.bean.leaderboard.LeaderBoard;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;
import kankan.wheel.widget.WheelView;

/**
 * The older screens as a user signed in with a bound band plays them: the old main screen (today
 * after a sync, its menu, share), the old charts, reminders, profile and settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * The account signed in during setup; befriendBob adds a second one and gives both leaderboard
     * IDs.
     */
    private static final String ACCOUNT = "ana@example.com";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects everything Screen prints, such as reports, toasts and started intents, so
     * assertions can search it and timeouts can show it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Screen screen = new Screen(new PrintStream(printed, true));
    private final Band band = Band.get();
    private Server server;

    /** Signed in, the band bound as the bind screen stores it, with a day of records, and connected. */
    @Before
    public void signInWithABoundBand() throws Exception {
        server = Accounts.server();
        Accounts.signInWithTheBand(screen, server, ACCOUNT);
        // The two sport lines give the main screen's figures: steps 1200 + 3000 = 4200, 45000 +
        // 120000 = 165000 shown as 165.0 kcal, 900 + 2300 = 3200 shown as 3.20 km, and 600 + 1500
        // = 2100 shown as 35 min. The sleep lines give the expected 6 h 30 min, and the last heart
        // reading is 80.
        for (String record : ("sport 08:00 1200 45000 900 600,sport 09:00 3000 120000 2300 1500,sleep -1/23:00 16,sleep -1/23:30 0,"
                + "sleep 01:00 1,sleep 06:00 17,heart 08:00 72,heart 09:00 80").split(",")) {
            band.command(record);
        }
        // The listener is added before app.onCreate, so the ready signal from the connection the
        // app starts cannot be missed.
        final boolean[] ready = Accounts.whenTheBandIsReady();
        app.onCreate();
        until(() -> ready[0]);
    }

    @After
    public void tearDown() {
        // Closing the screen, destroying the Bluetooth manager and stopping the server give the
        // next test a fresh connection and server.
        screen.close();
        AppsBluetoothManager.getInstance(app).onDestroy();
        server.stop();
    }

    private void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The message is everything printed so far, so a timeout shows the screens and toasts
            // the test saw.
            assertTrue(printed.toString(), System.currentTimeMillis() < end);
            // Each pass calls screen.settle before checking again; there is no fixed sleep.
            screen.settle();
        }
    }

    private String text(String id) {
        return ((TextView) screen.find(id)).getText().toString();
    }

    private void sees(String line) {
        until(() -> screen.report().contains(line));
    }

    private void shows(String id, String text) {
        until(() -> text.equals(text(id)));
    }

    /** The value of a TextViewWithUnit. */
    private String value(String id) {
        // Reads only the first child's text, the figure without its unit.
        return ((TextView) ((ViewGroup) screen.find(id)).getChildAt(0)).getText().toString();
    }

    private String row(int id, int part) {
        // Searches inside the row view, because several rows reuse the same inner ids, such as
        // tv_tp_curr.
        return ((TextView) screen.activity().findViewById(id).findViewById(part)).getText().toString();
    }

    private String top() {
        // Strips the activity package prefix, so screens in subpackages read like
        // "setting.AdvancedActivity".
        return screen.activity().getClass().getName().replace("cn.selnorex.l38t.activity.", "");
    }

    private void opens(String view, String activity) {
        screen.click(view);
        assertEquals(activity, top());
    }

    private boolean toast(int text) {
        // Matches the line that screen.report prints for a toast: "toast: " followed by the
        // string's text.
        return screen.report().contains("toast: " + app.getString(text));
    }

    /** The old main screen's sync button, then the firmware offer that follows a sync is declined. */
    private void startAndSync() throws Exception {
        screen.start(MainActivity.class.getName());
        screen.click("rl_sync");
        // The sync ends with the firmware offer dialog. Waiting for its cancel button means the
        // sync's figures are on screen before any assertions run.
        until(() -> screen.report().contains("btn_dialog_cancel"));
        screen.click("btn_dialog_cancel");
    }

    @Test
    public void aSyncShowsTodayAndTheMenuOpensItsScreens() throws Exception {
        startAndSync();
        assertEquals(Band.NAME, text("tv_device_name"));
        assertEquals(app.getString(R.string.connected), text("tv_device_status"));
        assertEquals("80%", text("tv_device_power"));
        assertEquals("4200", row(R.id.tp_stpes, R.id.tv_tp_curr));
        assertEquals("Goal: 8000 steps", row(R.id.tp_stpes, R.id.tv_tp_goal));
        ProgressBar steps = screen.activity().findViewById(R.id.tp_stpes).findViewById(R.id.pb_tp_progress);
        // Compares whole percentages: 4200 * 100 / 8000 = 52, so the bar must be at 52% of its
        // max.
        assertEquals(4200 * 100 / 8000, steps.getProgress() * 100 / steps.getMax());
        assertEquals("165.0", row(R.id.tp_calories, R.id.tv_tp_curr));
        assertEquals("6.5", row(R.id.tp_sleep, R.id.tv_tp_curr));
        assertEquals("3.20", row(R.id.tp_distance, R.id.tv_tp_curr));
        assertEquals("35", row(R.id.tp_sport, R.id.tv_tp_curr));
        assertEquals("80", text("tv_heart_rate"));
        // Only the date part is checked, because the sync time varies.
        assertTrue(text("tv_last_sync_time").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime())));

        opens("lineRankViewFriends", "new_friends.FriendsActivity");
        // A user with no friends first sees the offer to find some, declined before going back.
        declineToFindFriends();
        screen.back();
        opens("tv_add_friend", "new_friends.FindFriendsActivity");
        screen.back();
        declineToFindFriends();
        screen.back();
        // Menu entries 0 to 4 in list order. Entry 1 is the friends screen, which again opens with
        // the no-friends offer.
        String[] menu = {"new_remind.RemindListActivity", "new_friends.FriendsActivity", "GoalActivity", "setting.AdvancedActivity", "device.DeviceSettingActivity"};
        for (int i = 0; i < menu.length; i++) {
            screen.click("rl_menu");
            screen.item("lv_menu", i);
            assertEquals(menu[i], top());
            if (i == 1) {
                declineToFindFriends();
            }
            screen.back();
        }
        screen.click("rl_menu");
        // Entry 7 starts a SENDTO mailto intent, which Screen prints. The main screen stays on
        // top.
        screen.item("lv_menu", 7);
        assertTrue(printed.toString(), printed.toString().contains("of android.intent.action.SENDTO mailto:"));
        assertEquals("MainActivity", top());

        // A short drag from far above, then a tap (in the margin above the cards): the tap starts no sync.
        View scroll = screen.find("sv_main");
        // Each pair is an action and a y coordinate; x is always 2. The drag goes down at y 2,
        // moves to -400 and -390 and lifts; then comes a plain tap at y 2.
        int[][] touches = {{MotionEvent.ACTION_DOWN, 2}, {MotionEvent.ACTION_MOVE, -400}, {MotionEvent.ACTION_MOVE, -390},
                {MotionEvent.ACTION_UP, -390}, {MotionEvent.ACTION_DOWN, 2}, {MotionEvent.ACTION_UP, 2}};
        for (int[] touch : touches) {
            // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState; downTime 0
            // is shared by all six events.
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), touch[0], 2, touch[1], 0));
        }
        // Settling first lets anything the tap started show up in the report before the check.
        screen.settle();
        // A sync would show its loading, then the firmware offer.
        assertFalse(screen.report(), screen.report().contains("(dialog)"));

        // Without a bound band the sync button leads to binding one.
        AppUtil.unbindDevice();
        // Once the band is unbound, the sync button opens the bind flow instead of syncing.
        opens("rl_sync", "bind.EnsureDeviceNearbyActivity");
    }

    /** A user without friends is offered to find some on the friends screen, and declines. */
    private void declineToFindFriends() {
        sees(app.getString(R.string.no_friends_tip));
        screen.click("btn_dialog_cancel");
    }

    /** Waits for the share sheet (the screen is drawn on the app's background thread first). */
    private void share(String text) {
        screen.click("rl_menu");
        // Menu entry 5 is share.
        screen.item("lv_menu", 5);
        // A fixed one-second wait comes first, then printed is polled until the share intent's
        // text appears.
        screen.waitSeconds(1);
        until(() -> printed.toString().contains(text));
    }

    @Test
    public void shareHandsTodaysFiguresAndAPictureToTheShareSheetInTheChosenUnit() throws Exception {
        startAndSync();
        share("of android.intent.action.SEND image/* \"Today I covered 3.20 km and burned 165.0 kcal.");
        assertTrue(toast(R.string.ssdk_oks_share_completed));
        // The shared picture is written to shareImage.jpg in the app's files directory and must
        // not be empty.
        assertTrue(new File(app.getFilesDir(), "shareImage.jpg").length() > 0);
        AppConfig.setLocalUnit(0);
        // After AppConfig.setLocalUnit(0) the same 3.20 km reads as miles: 3.20 / 1.609 is about
        // 1.99.
        share("\"Today I covered 1.99 mi and burned 165.0 kcal.");
    }

    @Test
    public void eachSportAndSleepTileShowsItsCountsByPeriod() throws Exception {
        startAndSync();
        // Tiles 2, 4 and 5 open charts whose totals come from the setup records: 165.0 kcal, 3.20
        // km and 35 min.
        String[][] tiles = {{"ll_main_menu2", "Total: 165.0 kcal"}, {"ll_main_menu4", "Total: 3.20 km"}, {"ll_main_menu5", "Total: 35 min"}};
        for (String[] tile : tiles) {
            screen.click(tile[0]);
            shows("tv_total", tile[1]);
            screen.back();
        }

        // The band's new steps are read when the chart opens, sent to the server, and shown.
        band.command("sport 10:00 800 30000 600 400");
        // The 800 steps were added after the sync, so the chart's 5000 = 4200 + 800 shows the band
        // was read again when the chart opened.
        opens("ll_main_menu1", "draw.SportStepChartActivity");
        shows("tv_total", "Total: 5000 steps");
        screen.click("tv_tab_right");
        SimpleDateFormat month = new SimpleDateFormat("yyyy/MM");
        // On the right tab the heading is this month and the total is still 5000.
        shows("tv_day", month.format(Calendar.getInstance().getTime()));
        shows("tv_total", "Total: 5000 steps");
        screen.click("tv_day_next");
        // Next from the current month gives the no-more-data toast and stays put.
        assertTrue(toast(R.string.no_more_data));
        screen.click("tv_day_pre");
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        shows("tv_day", month.format(before.getTime()));
        // The previous month holds none of the records, so its total is 0.
        shows("tv_total", "Total: 0 steps");
        screen.back();

        screen.click("ll_main_menu3");
        // The sleep chart shows the setup night, 1 h 30 min deep plus 5 h light.
        shows("tv_total", "Total: 6 h 30 min");
        assertEquals("Deep sleep 1 h 30 min", text("tv_deep_sleep"));
        assertEquals("Light sleep 5 h 0 min", text("tv_light_sleep"));
        screen.click("tv_tab_center");
        shows("tv_avg", "Daily average: 6 h 30 min");
        // On the center tab the daily average matches the single night, and rl_sleep is hidden.
        assertEquals(View.GONE, screen.activity().findViewById(R.id.rl_sleep).getVisibility());
    }

    @Test
    public void theHeartTileShowsTheDaysReadingsAndOpensItsSetting() throws Exception {
        startAndSync();
        // A third reading of 90 at 10:00 makes the max 90 and the min 72. The average (72 + 80 +
        // 90) / 3 = 242 / 3 shows as 80.
        band.command("heart 10:00 90");
        opens("ll_main_menu7", "draw.HeartRateChartActivity");
        // Waits until the list holds all three of the day's readings.
        until(() -> ((ListView) screen.find("lv_heart_beat")).getCount() == 3);
        assertEquals("90", value("tvwu_max"));
        assertEquals("80", value("tvwu_avg"));
        assertEquals("72", value("tvwu_min"));

        // A day without readings shows none, and no figures of another day.
        screen.click("tv_day_pre");
        // The previous day has no readings, so ll_no_data shows and the max reads 0, not today's
        // 90.
        until(() -> screen.find("ll_no_data").isShown());
        assertEquals("0", value("tvwu_max"));
        screen.click("tv_day_next");
        // The first tap returns to today; the second tries to pass it and gives the toast.
        screen.click("tv_day_next");
        assertTrue(toast(R.string.no_more_data));
        // ll_bar_right opens the heart rate setting screen.
        opens("ll_bar_right", "device.HeartRateSettingActivity");
    }

    /** Turns the time popup's wheels to hour:minute and saves. */
    private void pickTime(int hour, int minute) {
        screen.click("tv_time");
        // Clicks each wheel until its current item matches. An hour or minute the wheel never
        // reaches would keep the loop going.
        while (((WheelView) screen.find("wv_hour")).getCurrentItem() != hour) {
            screen.click("wv_hour");
        }
        while (((WheelView) screen.find("wv_min")).getCurrentItem() != minute) {
            screen.click("wv_min");
        }
        screen.click("timeWheelSave");
    }

    private void save() {
        screen.click("btn_save");
        // Saving asks for confirmation in a dialog, which btn_dialog_ok accepts.
        screen.click("btn_dialog_ok");
    }

    /** The band's reminders, one a line: "type T HH:MM week BITS on|off". */
    private String bandReminders() {
        StringBuilder reminders = new StringBuilder();
        // The pattern stops at the last non-space character on each line, so trailing spaces never
        // reach the comparisons.
        Matcher m = Pattern.compile("band reminder: (.*\\S)").matcher(band.command("show"));
        while (m.find()) {
            reminders.append(m.group(1)).append("\n");
        }
        return reminders.toString();
    }

    @Test
    public void remindersAreReadAfterTheClockAndAddedEditedSwitchedAndDeletedOnTheBand() throws Exception {
        // Runs the main looper's tasks due within the next three hours before the list screen
        // opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        screen.start("cn.selnorex.l38t.activity.remind.RemindListActivity");
        until(() -> toast(R.string.remind_sync_ok));
        Matcher clock = Pattern.compile("clock (\\S+),").matcher(band.command("show"));
        assertTrue(clock.find());
        // The band's clock must be within 2 minutes of the phone's local time, so the screen set
        // it before reading reminders.
        assertTrue(Math.abs(Duration.between(LocalDateTime.now(), LocalDateTime.parse(clock.group(1))).toMinutes()) < 2);

        screen.click("btn_addReminder");
        save();
        // Saving with nothing chosen gives the type toast. Once a type is chosen, saving without a
        // day gives the day toast.
        assertTrue(toast(R.string.select_remind_type));
        screen.click("radiobutton3");
        save();
        assertTrue(toast(R.string.select_remind_day));
        screen.click("tb_mon");
        screen.click("tb_wed");
        pickTime(7, 30);
        save();
        sees("tv_remind_type: Eat");
        assertEquals("Mon Wed", text("tv_remind_week"));
        // The eat choice reaches the band as type 0 at 07:30 on Monday and Wednesday, switched on.
        until(() -> bandReminders().equals("type 0 07:30 Mon, Wed on\n"));

        // A second one at the same time on one of the days is refused.
        screen.click("btn_addReminder");
        screen.click("radiobutton");
        screen.click("tb_wed");
        pickTime(7, 30);
        save();
        // A second reminder at 07:30 that shares Wednesday with the first is refused with a toast.
        assertTrue(toast(R.string.remind_time_same));
        screen.back();

        // A band that doesn't answer: the phone's copy shows.
        band.silent = true;
        screen.back();
        // The band gives no answer, but the phone's stored copy still shows. The loading message
        // must go away instead of staying up.
        screen.start("cn.selnorex.l38t.activity.remind.RemindListActivity");
        assertTrue(screen.report().contains("tv_remind_type: Eat"));
        until(() -> !screen.report().contains("tv_loading_msg"));
        // The band answers again for the steps below.
        band.silent = false;

        // The list is the band's: it comes back from the band when the phone has none.
        DataSupport.deleteAll(RemindDataModel.class);
        // The phone's reminder rows were deleted, so reopening the list must refill it from the
        // band.
        screen.back();
        screen.start("cn.selnorex.l38t.activity.remind.RemindListActivity");
        sees("tv_remind_type: Eat");

        screen.click("tv_edit");
        screen.item("lv_remind_notes", 0);
        // Editing opens with the stored eat choice checked.
        assertTrue(((RadioButton) screen.find("radiobutton3")).isChecked());
        screen.click("radiobutton");
        // Another app comes to the front and goes: the choice stays.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen.activity());
        // The pause and resume stand for another app coming to the front; the changed choice must
        // survive them.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen.activity());
        save();
        sees("tv_remind_type: Sport");
        // The new choice reaches the band as type 5 with the same time and days.
        until(() -> bandReminders().equals("type 5 07:30 Mon, Wed on\n"));

        screen.click("tb_remind_switch");
        screen.click("btn_dialog_ok");
        // Turning the switch off, after confirming, sets the band's copy to off.
        until(() -> bandReminders().equals("type 5 07:30 Mon, Wed off\n"));

        screen.click("tv_edit");
        screen.click("btn_remind_del");
        until(() -> bandReminders().equals(""));
        // Deleting removes the reminder from the band and from the phone's table.
        assertEquals(0, RemindDataModel.getAllCount());
    }

    private ProfileActivity profile(int ddId) {
        LeaderBoardFriend person = new LeaderBoardFriend();
        person.setDdId(ddId);
        person.setUserName("Ana");
        // Opens the profile with a LeaderBoardFriend extra that carries only a DDID and a name.
        return Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("leaderBoard", person)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String dialog() {
        // The message text of the latest dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString();
    }

    @Test
    public void theOwnProfileShowsTheDaysAndTakesANewAvatarForTheLeaderboard() throws Exception {
        // Yesterday's 2000 steps, 1500 m and 900 s sit beside today's records. The profile then
        // averages the two days: (4200 + 2000) / 2 = 3100 steps, (3200 + 1500) / 2 = 2350 m shown
        // as 2.35, and (2100 + 900) / 2 = 1500 s shown as 25 min.
        band.command("sport -1/08:00 2000 50000 1500 900");
        befriendBob();
        startAndSync();
        // A DDID of -1 means the account has none yet.
        until(() -> AccountConfig.getAccountDDID() != -1);
        ProfileActivity profile = profile(AccountConfig.getAccountDDID());
        assertEquals(app.getString(R.string.title_my_profile), profile.getTitle().toString());
        until(() -> text(profile, R.id.tv_step).equals("3100"));
        assertEquals("2.35", text(profile, R.id.tv_dis));
        assertEquals("25", text(profile, R.id.tv_min));
        profile.findViewById(R.id.tv_best).performClick();
        // The best tab shows today's figures, the larger of the two days.
        assertEquals("4200", text(profile, R.id.tv_step));
        assertEquals("35", text(profile, R.id.tv_min));

        screen.settle();
        profile.findViewById(R.id.ci_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 400 x 300 PNG is registered under a media URI and returned as the pick result, which
        // the profile uploads as the new avatar.
        Uri picture = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // First the new address must reach AccountConfig. Then the leaderboard row for this DDID
        // must show the same address.
        until(() -> String.valueOf(AccountConfig.getUserIconUrl()).contains("/icon/"));
        until(() -> {
            for (LeaderBoard row : LeaderBoardLoader.getInstance().getLeaderBoardList()) {
                if (row.getDdId() == AccountConfig.getAccountDDID()) {
                    return AccountConfig.getUserIconUrl().equals(row.getIconUrl());
                }
            }
            return false;
        });
        // The new address went to the leaderboard (leaderBoard/editIcon), which the dialog confirms.
        assertEquals(app.getString(R.string.http_response_success), dialog());

        // Without the user's info no picture is sent, and the screen isn't left loading.
        UserInfoBean user = AccountConfig.getUserInfoBean();
        // With the user info cleared, a second pick must send nothing and leave no dialog showing.
        AccountConfig.setUserInfoBean(null);
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        screen.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Restored so the last check runs as the signed-in user again.
        AccountConfig.setUserInfoBean(user);

        // A DDID 100 above the user's own counts as someone else: a different title, an avatar
        // that cannot be clicked, and a not-found answer from the server.
        ProfileActivity other = profile(AccountConfig.getAccountDDID() + 100);
        assertEquals(app.getString(R.string.title_profile), other.getTitle().toString());
        assertFalse(other.findViewById(R.id.ci_pic).isClickable());
        until(() -> app.getString(R.string.http_code_not_found).equals(dialog()));
    }

    /** Bob and the user join the leaderboard and become friends: the user's own row shows on it. */
    private void befriendBob() {
        server.addAccount("bob@example.com", "secret1");
        // Both accounts get leaderboard IDs. Accounts.befriend then has the second account invite
        // the user, and the user accepts.
        int ana = ((CreateDDIDObtain) Accounts.ask(screen, l -> RequestManager.getInstance().createDDID(new CreateDDID(ACCOUNT), l))).getDdId();
        int bob = ((CreateDDIDObtain) Accounts.ask(screen, l -> RequestManager.getInstance().createDDID(new CreateDDID("bob@example.com"), l))).getDdId();
        Accounts.befriend(screen, bob, ana);
    }

    private boolean switchOn() {
        return ((ToggleButton) screen.find("tb_switch")).isChecked();
    }

    @Test
    public void everySettingsRowOpensItsScreenAndTheBandsOwnSetTheBand() throws Exception {
        screen.start("cn.selnorex.l38t.activity.setting.AdvancedActivity");
        // A new install starts with the metric text and version 1.0.15.
        assertEquals(app.getString(R.string.cent_kilometers), text("tv_unit_new"));
        assertEquals("1.0.15", text("tv_version"));
        opens("rl_unit", "setting.ChangeUnitAcitivity");
        screen.click("rl_unit_us");
        // Choosing the US unit sets the band to imperial, and the settings row shows the imperial
        // text.
        until(() -> band.command("show").contains("unit imperial,"));
        screen.back();
        assertEquals(app.getString(R.string.pound_miles), text("tv_unit_new"));

        // The band's screen light and preset sleep are its switches 16 and 17, read back on opening.
        opens("rl_device_screen", "setting.DeviceScreenLightActivity");
        // The screen light switch is turned on here; the band is checked only after preset sleep
        // is on too.
        screen.click("tb_switch");
        screen.back();
        opens("rl_presetsleep", "setting.PresetSleepActivity");
        // Preset sleep starts off.
        assertFalse(switchOn());
        screen.click("tb_switch");
        until(() -> band.command("show").contains("switches on [screen light, preset sleep]"));
        screen.back();
        opens("rl_device_screen", "setting.DeviceScreenLightActivity");
        // Reopening the screen light screen reads its switch back from the band as on.
        until(this::switchOn);
        screen.back();

        opens("rl_deviceLanguage", "setting.DeviceLanguageAcitivity");
        assertTrue(screen.find("iv_language_en").isShown());
        screen.click("rl_language_zh");
        // Choosing Chinese sets the band's language to 1 and the app's language to zh.
        until(() -> band.command("show").contains("language 1,"));
        until(() -> screen.find("iv_language_zh").isShown());
        assertEquals("zh", AppConfig.getLocalLanuage());
        screen.back();

        String[][] rows = {{"rl_notification", "new_setting.NotificationActivity"}, {"rl_heartrate", "device.HeartRateSettingActivity"},
                {"rl_timeformat", "device.DeviceTimeFormatActivity"}, {"rl_reset", "new_setting.RestoreFactoryActivity"},
                {"rl_about_us", "new_setting.AboutUsActivity"}, {"rl_faq", "new_setting.FAQActivity"}};
        // Each row opens its screen and goes back.
        for (String[] row : rows) {
            opens(row[0], row[1]);
            screen.back();
        }

        screen.report();
        // Five taps on the version row show a toast with the internal build number.
        for (int i = 0; i < 5; i++) {
            screen.click("rl_version");
        }
        assertTrue(screen.report().contains("toast: 内部版本号(20190219155516)"));

        AppUtil.unbindDevice();
        // With no bound band, the time format row stays on the settings screen and shows the
        // no-band toast.
        opens("rl_timeformat", "setting.AdvancedActivity");
        assertTrue(toast(R.string.no_bind_device));
    }
}
