/*
 * Each test signs a new account in against a server stub, grants the permissions, then drives the
 * bind and device screens by view id. It checks the outcome in three places: the commands the
 * simulated band heard and its "show" report, the app's stored default MAC and bound-device
 * record, and the reports the server received. chooseTheBand and bind bring the app to a known
 * point first. until polls through Accounts.until, so band and server replies have arrived before
 * each assertion. Tear-down closes the screen, destroys the bluetooth manager and stops the
 * server.
 */
package cn.selnorex.l38t.activity.bind;

import static com.selnorex.bluetooth.protocol.command.base.CommandConstant.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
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
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.devicewidget.DeviceWidgetProvider;
import cn.selnorex.l38t.Accounts;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.EnterOTAActivity;
import cn.selnorex.l38t.activity.NewMainActivity;
import cn.selnorex.l38t.activity.new_bind.BindDeviceScanActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.config.DeviceSyncConfig;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.netlib.constant.NetLibConstant;
import cn.selnorex.phone.Screen;
import cn.selnorex.push.config.PushConfig;
import cn.selnorex.server.Server;

/**
 * A signed-in user with no band binds one (nearby, scan, the bind commands, back to the main
 * screen), then updates its firmware, reads its details, unbinds it or restores its factory state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class BandBindingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen(System.out);
    /**
     * The simulated band: tests switch it silent, set its battery, send it text commands and read
     * the command codes it heard.
     */
    private final Band band = Band.get();
    /**
     * Created in signIn for each test and stopped in tearDown, so every test gets a fresh server.
     */
    private Server server;

    @Before
    public void signIn() throws Exception {
        server = Accounts.server();
        Accounts.signInAs(screen, server, "ana@example.com");
        screen.grant();
    }

    @After
    public void tearDown() {
        screen.close();
        AppsBluetoothManager.getInstance(app).onDestroy();
        server.stop();
    }

    @Test
    public void theBandIsBoundKeptAndSyncedAndBackJustAfterDoesNotUnbindIt() throws Exception {
        chooseTheBand();
        Activity binding = screen.activity();
        // Back is pressed only once the success text shows, so the test covers a back press that
        // comes right after a bind and checks that it keeps the band.
        until(() -> ((TextView) binding.findViewById(R.id.tv_info)).getText().toString().equals(app.getString(R.string.bing_successful)));
        binding.onBackPressed();
        until(() -> screen.activity() instanceof NewMainActivity);

        // The first ten codes must come in exactly this order: bind start, the band's id and
        // version, then language, habits, unit, user info and time, then bind start again and bind
        // end. Anything the band hears after these is not checked.
        assertEquals(Arrays.asList(COMMANDCODE_BIND_START, COMMANDCODE_WATCH_ID, COMMANDCODE_DEVICE_VERSION, COMMANDCODE_LANGUAGE,
                COMMANDCODE_USER_HABIT, COMMANDCODE_UNIT, COMMANDCODE_USER_INFO, COMMANDCODE_DATE_TIME, COMMANDCODE_BIND_START,
                COMMANDCODE_BIND_END), band.heard.subList(0, 10));
        String shown = band.command("show");
        // The whole report is the failure message, so a mismatch prints what the band holds.
        assertTrue(shown, shown.contains("user " + AccountConfig.getUserId() + ","));
        assertEquals(Band.MAC, BluetoothConfig.getDefaultMac(app));
        UserBindDevice bound = UserBindDevice.getBindDevice(AccountConfig.getUserId());
        assertEquals(Band.MAC, bound.getDeviceAddress());
        assertEquals("L38T000001", bound.getDeviceId());
        assertEquals(Band.NAME, bound.getDeviceName());
        assertEquals(NetLibConstant.DEFAULT_DEVICE_TYPE, bound.getDeviceType());
        assertEquals("en", AppConfig.getLocalLanuage());
        // The services run: the sync reads the band, a call reaches it.
        until(() -> DeviceSyncConfig.getLastSyncTime() > 0);
        // The incoming-call push is switched on before the ring; the ring must then show up as a
        // call message in the band's report.
        PushConfig.setIncomingCall(true);
        screen.phone("ring", "5551234");
        until(() -> band.command("show").contains("band message: call"));
        screen.phone("hangup", "");
    }

    @Test
    public void aSilentBandFailsTheBindOnceAndTheUserBindsAgain() throws Exception {
        // With no answers from the band the bind fails. Waiting five more seconds proves the
        // failure dialog was shown once and not repeated, and an empty default MAC shows nothing
        // was saved.
        band.silent = true;
        chooseTheBand();
        until(() -> failureDialogs() > 0);
        screen.waitSeconds(5);
        assertEquals(1, failureDialogs());
        assertEquals("", BluetoothConfig.getDefaultMac(app));

        // The band answers again before the dialog is confirmed, so the scan screen it returns to
        // lists the band and the second bind succeeds.
        band.silent = false;
        screen.click("btn_dialog_ok");
        assertTrue(screen.activity() instanceof BindDeviceScanActivity);
        until(() -> ((ListView) screen.find("lv_devices")).getCount() == 1);
        screen.item("lv_devices", 0);
        until(() -> screen.activity() instanceof NewMainActivity);
        assertEquals(Band.MAC, BluetoothConfig.getDefaultMac(app));
    }

    @Test
    public void withBluetoothOffTheUserIsAskedToTurnItOn() throws Exception {
        // With bluetooth off, next shows only the turn-on toast and the user stays on the nearby
        // screen. Once it is back on, the same tap leads to a scan that finds the band.
        screen.phone("bluetooth", "off");
        screen.start(EnsureDeviceNearbyActivity.class.getName());
        screen.click("btn_next");
        assertEquals(app.getString(R.string.turn_on_bluetooth_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.activity() instanceof EnsureDeviceNearbyActivity);

        screen.phone("bluetooth", "on");
        screen.click("btn_next");
        until(() -> ((ListView) screen.find("lv_devices")).getCount() == 1);
    }

    @Test
    public void theOfferedFirmwareGoesToTheBandAndTheOutcomeToTheServer() throws Exception {
        bind();
        // Confirming the firmware offer opens the update screen. The band must then report version
        // 2.9.46, and the server must receive a report with isSuccess=true.
        screen.click("btn_dialog_ok");
        assertTrue(screen.activity() instanceof EnterOTAActivity);
        until(() -> screen.find("btn_ota_done").isShown());
        assertEquals("The band's firmware is up to date", text(R.id.tv_ota_state));
        assertTrue(band.command("show").contains("firmware 2.9.46"));
        until(() -> server.reports().contains("isSuccess=true"));
        screen.click("btn_ota_done");
        assertTrue(screen.activity() instanceof NewMainActivity);
    }

    @Test
    public void theDeviceInfoIsReadFromTheBand() throws Exception {
        bind();
        // Declining the update keeps the band's own version, so the details screen shows 1.0.3.
        screen.click("btn_dialog_cancel");
        // The battery is set before the details screen opens, so the 55% shown must have been read
        // from the band.
        band.battery = 55;
        openSettings();
        screen.click("rl_device_info");
        until(() -> text(R.id.tv_device_info_battery).equals("55%"));
        assertEquals(Band.NAME, text(R.id.tv_device_info_name));
        assertEquals(Band.MAC, text(R.id.tv_device_info_mac));
        assertEquals("1.0.3", text(R.id.tv_device_info_version));
    }

    @Test
    public void unbindingAfterTheConfirmationForgetsTheBandAndResetsTheWidget() throws Exception {
        // The widget exists before the bind, so it receives the band's battery. After the unbind
        // it must fall back to "Battery --" and "Disconnected".
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidgets(DeviceWidgetProvider.class, R.layout.widget_device, 1)[0];
        bind();
        screen.click("btn_dialog_cancel");
        until(() -> widgetText(widgets, widget, R.id.tv_widget_power).equals("Battery 80%"));
        openSettings();
        assertEquals(app.getString(R.string.unbinddevice), text(R.id.tv_setup_new_device));
        screen.click("rl_setup_new_device");
        assertEquals(Band.NAME, text(R.id.tv_unbind_device_name));
        // The first unbind is cancelled at the confirmation, and the default MAC must still be the
        // band's.
        screen.click("btn_unbind");
        screen.click("btn_dialog_cancel");
        assertEquals(Band.MAC, BluetoothConfig.getDefaultMac(app));

        // Confirming clears the MAC and the bound-device record, resets the widget and drops the
        // band's connection. The menu row then reads bind again and leads to the nearby screen.
        screen.click("btn_unbind");
        screen.click("btn_dialog_ok");
        assertEquals("", BluetoothConfig.getDefaultMac(app));
        assertNull(UserBindDevice.getBindDevice(AccountConfig.getUserId()));
        assertEquals("Battery --", widgetText(widgets, widget, R.id.tv_widget_power));
        assertEquals("Disconnected", widgetText(widgets, widget, R.id.tv_widget_connect));
        until(() -> !band.command("show").contains("(connected)"));
        assertEquals(app.getString(R.string.binddevice), text(R.id.tv_setup_new_device));
        screen.click("rl_setup_new_device");
        assertTrue(screen.activity() instanceof EnsureDeviceNearbyActivity);
    }

    @Test
    public void aFactoryResetClearsTheBandUnbindsItAndLeadsToBindingAgain() throws Exception {
        bind();
        screen.click("btn_dialog_cancel");
        openSettings();
        // The reset needs two confirmations. Success is shown only after the band reports "user
        // none", and the app has forgotten the band by then.
        screen.click("rl_restore_factory");
        screen.click("btn_yes");
        screen.click("btn_dialog_ok");
        until(() -> text(R.id.tv_dialog_msg).equals(app.getString(R.string.restore_factory_success)));
        assertTrue(band.command("show").contains("user none"));
        assertEquals("", BluetoothConfig.getDefaultMac(app));
        assertNull(UserBindDevice.getBindDevice(AccountConfig.getUserId()));
        screen.click("btn_dialog_ok");
        assertTrue(screen.activity() instanceof EnsureDeviceNearbyActivity);
    }

    /** Bound as the user does it, on the main screen with the firmware update offered. */
    private void bind() throws Exception {
        chooseTheBand();
        // Both conditions are needed: the main screen comes up first, and the dialog offering
        // 2.9.46 only after it.
        until(() -> screen.activity() instanceof NewMainActivity && text(R.id.tv_dialog_msg).contains("2.9.46"));
    }

    private void openSettings() {
        // Row 3 of the side menu is the device settings entry used by these tests.
        screen.click("rl_menu");
        screen.item("lv_menu", 3);
    }

    private static String widgetText(ShadowAppWidgetManager widgets, int widget, int id) {
        // Reads the views Robolectric's widget manager holds for that widget id, not the app's
        // screen.
        return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
    }

    /** The main screen, with no band, leads to the bind screens. */
    private void chooseTheBand() throws Exception {
        // Starting the main screen with no bound band must redirect to the nearby screen. Next
        // starts the scan, and the one device found is tapped.
        screen.start(NewMainActivity.class.getName());
        assertTrue(screen.activity() instanceof EnsureDeviceNearbyActivity);
        screen.click("btn_next");
        until(() -> ((ListView) screen.find("lv_devices")).getCount() == 1);
        screen.item("lv_devices", 0);
    }

    /**
     * Counts over every dialog Robolectric recorded as shown, dismissed ones included, so a
     * repeated failure dialog would raise the count. Dialogs without a message view add nothing.
     */
    private int failureDialogs() {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.tv_dialog_msg);
            n += message != null && message.getText().toString().equals(app.getString(R.string.bing_failed)) ? 1 : 0;
        }
        return n;
    }

    /** The text of a view on the screen, "" while there is none. */
    private String text(int id) {
        try {
            // The resource id is turned into its entry name, because Screen.find looks views up by
            // name.
            return ((TextView) screen.find(app.getResources().getResourceEntryName(id))).getText().toString();
        } catch (IllegalArgumentException none) {
            return "";
        }
    }

    /**
     * Uses the same shared polling as the other screen tests.
     */
    private void until(BooleanSupplier condition) {
        Accounts.until(screen, condition);
    }
}
