/*
 * Each test starts from a user already bound to the simulated band: the bound-device record and
 * default MAC are written directly, the bluetooth manager is created, and setup waits for the
 * ready flag from Accounts. The tests tap through the settings, goals and camera screens. They
 * read results from views, toasts, the app's stored config and the band's "show" report. Settings
 * that can fail are checked both ways by making the band silent, which must leave both the stored
 * value and the shown control as they were. toastAfter counts toasts before tapping, so an older
 * toast cannot answer for a new tap.
 */
package cn.selnorex.l38t.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.Accounts;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.GoalActivity;
import cn.selnorex.l38t.activity.NewMainActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.config.GoalConfig;
import cn.selnorex.l38t.config.bean.LocalUserGoal;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.l38t.utils.CameraManager;
import cn.selnorex.oem1.appscameralibrary.CameraUtils;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;

/**
 * The device settings of a bound band: the menu, the band's switches, units, goals and the remote
 * camera, each checked against what the band then holds and what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class DeviceSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen(System.out);
    private final Band band = Band.get();
    private Server server;

    @Before
    public void bound() throws Exception {
        server = Accounts.server();
        screen.grant();
        // The ready flag is requested before the record, MAC and manager are set up, and setup
        // then waits until it turns true.
        final boolean[] ready = Accounts.whenTheBandIsReady();
        bindAs(Band.NAME);
        // Points the app at the band's address before the bluetooth manager is created.
        BluetoothConfig.setDefaultMac(app, Band.MAC);
        AppsBluetoothManager.getInstance(app);
        until(() -> ready[0]);
    }

    @After
    public void tearDown() {
        screen.close();
        AppsBluetoothManager.getInstance(app).onDestroy();
        server.stop();
    }

    @Test
    public void eachRowOfTheMenuOpensItsScreen() throws Exception {
        // Each pair is a menu row id and the screen class that row must open.
        Object[][] rows = {{"rl_heartrate", HeartRateSettingActivity.class}, {"rl_sleep", AutoSleepSettingActivity.class},
                {"rl_sedentary", SedentaryReminderSettingActivity.class}, {"rl_not_disturb", NotDisturbSettingActivity.class},
                {"rl_night_mode", NightModeSettingActivity.class}, {"rl_sos", SosSettingActivity.class},
                {"rl_notice_hand_up", NoticeHandUpSettingActivity.class}, {"rl_time_format", DeviceTimeFormatActivity.class},
                {"rl_units", DeviceUnitSettingAcitivity.class}, {"rl_take_photo", AppsTakePicActivity.class}};
        screen.start(DeviceSettingActivity.class.getName());
        assertEquals(app.getString(R.string.device_setting), text("tv_bar_title"));
        for (Object[] row : rows) {
            screen.click((String) row[0]);
            // The test waits until the settings screen is gone before checking the class, because
            // the new screen opens after the tap returns.
            until(() -> !(screen.activity() instanceof DeviceSettingActivity));
            assertEquals(row[1], screen.activity().getClass());
            // Going back is delayed until the new screen's back control exists.
            until(() -> screen.find("tv_bar_back") != null);
            screen.back();
            assertTrue(screen.activity() instanceof DeviceSettingActivity);
        }

        // The time format screen follows the bound band's name.
        bindAs("AM01-2");
        screen.click("rl_time_format");
        assertEquals(DeviceTimeFormatHSActivity.class, screen.activity().getClass());
        screen.back();
        UserBindDevice.getBindDevice(AccountConfig.getUserId()).delete();
        screen.click("rl_time_format");
        assertEquals(app.getString(R.string.no_bind_device), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.activity() instanceof DeviceSettingActivity);
    }

    @Test
    public void eachSettingScreenSetsItsSwitchOnTheBandAndReadsItBack() throws Exception {
        screen.start(DeviceSettingActivity.class.getName());
        for (String row : new String[]{"rl_heartrate", "rl_sleep", "rl_sedentary", "rl_not_disturb", "rl_night_mode", "rl_sos",
                "rl_notice_hand_up", "rl_time_format"}) {
            screen.click(row);
            until(() -> screen.find("tb_switch").isShown());
            // Each switch must start off. One tap turns it on and must be answered with the
            // success toast.
            assertEquals(false, switchOn());
            assertEquals(app.getString(R.string.setting_success), toastAfter("tb_switch"));
            screen.back();
        }
        // All eight switches must then be on in the band's report, in this order.
        assertTrue(band.command("show"), band.command("show").contains("switches on [heart rate all day, automatic sleep, sedentary, "
                + "do not disturb, night mode, SOS, raise wrist, 12-hour time]"));

        screen.click("rl_night_mode");
        // Night mode was turned on above. With the band silent the tap fails and the switch stays
        // on; once the band answers, the same tap turns it off.
        until(() -> switchOn());
        band.silent = true;
        assertEquals(app.getString(R.string.setting_failed), toastAfter("tb_switch"));
        assertEquals(true, switchOn());
        band.silent = false;
        assertEquals(app.getString(R.string.setting_success), toastAfter("tb_switch"));
        assertEquals(false, switchOn());
        // Night mode is now missing between do not disturb and SOS in the band's list.
        assertTrue(band.command("show").contains("do not disturb, SOS,"));
    }

    @Test
    public void imperialUnitsAreSetOnTheBandAndTheMainScreenFollows() throws Exception {
        // Stored unit 0 before, 1 once the screen shows metric, and 0 after choosing US. The first
        // change shows the screen stores the unit it shows on opening.
        AppConfig.setLocalUnit(0);
        openFromMainMenu(4);
        screen.click("rl_units");
        until(() -> selected("iv_unit_metro"));
        assertEquals(1, AppConfig.getLocalUnit());
        band.silent = true;
        // The silent band makes the US choice fail, and the stored unit stays 1.
        assertEquals(app.getString(R.string.failed), toastAfter("rl_unit_us"));
        assertEquals(1, AppConfig.getLocalUnit());
        band.silent = false;
        assertEquals(app.getString(R.string.successful), toastAfter("rl_unit_us"));
        assertTrue(selected("iv_unit_us"));
        assertEquals(0, AppConfig.getLocalUnit());
        assertTrue(band.command("show").contains("unit imperial"));

        screen.back();
        screen.click("rl_units");
        until(() -> selected("iv_unit_us"));
        screen.back();
        screen.back();
        // After going back twice, the main screen shows distance in miles.
        assertTrue(screen.report(), screen.report().contains("tv_item_value: 0.00 mi"));
    }

    @Test
    public void theGoalsAreReadFromTheBandSetThereAndShownOnTheMainScreen() throws Exception {
        LocalUserGoal old = new LocalUserGoal();
        // A local step goal of 3000 is stored, but the screen must show 8000, so that value comes
        // from the band.
        old.setGoals_step(3000);
        GoalConfig.setLocalUserGoal(old);
        openFromMainMenu(2);
        assertTrue(screen.activity() instanceof GoalActivity);
        until(() -> text("tv_step").equals("8000"));

        // One wheel step up each: steps 9000, distance 6, calories 350, active time 90 min, sleep 9 h.
        for (String row : new String[]{"rl_step", "rl_distance", "rl_calories", "rl_active_minutes", "rl_sleep"}) {
            screen.click(row);
            // A tap on the wheel moves it one step, WheelDone closes it, and OK in the
            // confirmation sends the goal.
            screen.click("wheel");
            screen.click("WheelDone");
            assertEquals(app.getString(R.string.setting_success), toastAfter("btn_dialog_ok"));
        }
        // The band's report must hold the five new goals in this order.
        assertTrue(band.command("show").contains("goals [90, 350, 6, 9, 90]"));
        assertEquals(9000, GoalConfig.getLocalUserGoal().getGoals_step());

        screen.click("rl_step");
        screen.click("wheel");
        screen.click("WheelDone");
        // The wheel shows 10000 before confirming, and cancel must bring the shown goal back to
        // 9000.
        assertEquals("10000", ((TextView) screen.activity().findViewById(R.id.tv_step)).getText().toString());
        screen.click("btn_dialog_cancel");
        assertEquals("9000", text("tv_step"));
        band.silent = true;
        screen.click("rl_step");
        screen.click("wheel");
        screen.click("WheelDone");
        // With the band silent the change fails, and both the stored and the shown goal stay 9000.
        assertEquals(app.getString(R.string.setting_failed), toastAfter("btn_dialog_ok"));
        assertEquals(9000, GoalConfig.getLocalUserGoal().getGoals_step());
        assertEquals("9000", text("tv_step"));
        band.silent = false;

        screen.back();
        String main = screen.report();
        // Both the main screen's step goal and its sleep goal must show the goals confirmed above.
        assertTrue(main, main.contains("tv_step_goal: 9000 steps") && main.contains("tv_sleep_goal: Goal 9 h 00 min"));
    }

    @Test
    public void theCameraAndTheBandsShutterSavePicturesThatTheAlbumListsNewestFirst() throws Exception {
        screen.start(DeviceSettingActivity.class.getName());
        screen.click("rl_take_photo");
        assertTrue(screen.activity() instanceof AppsTakePicActivity);
        // One child in the content frame means the camera preview is in place; it must be there
        // again after returning from the album.
        assertEquals(1, ((ViewGroup) screen.find("fr_content")).getChildCount());
        screen.click("iv_switch_camera");
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        screen.click("iv_flash");
        assertEquals(R.mipmap.flash_on, drawable("iv_flash"));

        long now = SystemClock.uptimeMillis();
        // A touch at (100, 100) starts a focus request. Success is then simulated through the
        // shadow of the camera held by the private cameraHelper field, read by reflection.
        screen.find("fr_content").dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(R.mipmap.iv_focus_request, drawable("iv_focus"));
        Field helper = AppsTakePicActivity.class.getDeclaredField("cameraHelper");
        helper.setAccessible(true);
        Camera camera = ((CameraManager) helper.get(screen.activity())).getCamera();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(R.mipmap.iv_focus_success, drawable("iv_focus"));

        String root = new CameraManager().getImageRootPath();
        // The on-screen shutter saves one picture, and the band's camera button must save a
        // second.
        assertEquals(app.getString(R.string.successful), toastAfter("btn_take"));
        assertEquals(1, CameraUtils.getAlbumImages(root).size());
        band.press("camera");
        until(() -> CameraUtils.getAlbumImages(root).size() == 2);
        List<File> pictures = CameraUtils.getAlbumImages(root);
        // The album lists newest first, so the first file's name must sort after the second's.
        assertTrue(pictures.get(0).getName().compareTo(pictures.get(1).getName()) > 0);

        screen.click("iv_album");
        assertTrue(screen.activity() instanceof DicmActivity);
        ListView list = (ListView) screen.find("lv_pictures");
        assertEquals(2, list.getAdapter().getCount());
        // The album's first row must name the first file in that list.
        assertEquals(pictures.get(0).getName(), ((TextView) list.getChildAt(0).findViewById(R.id.tv_picture_name)).getText().toString());
        screen.back();
        assertEquals(1, ((ViewGroup) screen.find("fr_content")).getChildCount());
    }

    private void bindAs(String name) {
        // Adds the record for the current user, or replaces it, with the band's MAC and the given
        // name. The name decides which time-format screen opens.
        UserBindDevice device = new UserBindDevice();
        device.setUserId(AccountConfig.getUserId());
        device.setDeviceAddress(Band.MAC);
        device.setDeviceName(name);
        UserBindDevice.updateOrAddByUserId(device);
    }

    private void openFromMainMenu(int row) throws Exception {
        screen.start(NewMainActivity.class.getName());
        screen.click("rl_menu");
        screen.item("lv_menu", row);
    }

    /** Taps the views in turn, then waits for the toast that follows and gives its text. */
    private String toastAfter(String... ids) {
        // The count is taken before tapping, so only a toast raised by these taps ends the wait.
        // settle then lets the latest text land.
        int before = ShadowToast.shownToastCount();
        for (String id : ids) {
            screen.click(id);
        }
        until(() -> ShadowToast.shownToastCount() > before);
        screen.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    private boolean switchOn() {
        return ((CompoundButton) screen.find("tb_switch")).isChecked();
    }

    private boolean selected(String id) {
        // Compares the resource id the drawable was created from, as Robolectric's shadow records
        // it, with the selected mark.
        return drawable(id) == R.mipmap.device_time_format_selected;
    }

    private int drawable(String id) {
        return shadowOf(((ImageView) screen.find(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(String id) {
        return ((TextView) screen.find(id)).getText().toString();
    }

    private void until(BooleanSupplier condition) {
        Accounts.until(screen, condition);
    }
}
