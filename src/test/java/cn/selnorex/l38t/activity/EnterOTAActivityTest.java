/*
 * Robolectric test of the firmware update screen with no band connected. Setup starts the local
 * server, calls screen.grant, makes the band's address the default and subscribes to EventBus.
 * update() opens the screen with a target version, then waits for the report event and for the
 * done button. The test checks the shown failure, the band's unchanged firmware and the flag in
 * the report.
 */
package cn.selnorex.l38t.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.Accounts;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.eventbus.GlobalEvent;
import cn.selnorex.netlib.bean.phoneMode.PhoneOTA;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;

/**
 * The BandGatt shadow is installed for every test in the class, alongside the Screen qualifiers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class EnterOTAActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen(System.out);
    private final Band band = Band.get();
    private Server server;
    /**
     * Set by onEvent from the event's target; it stays null until the screen posts its report.
     */
    private PhoneOTA.Builder report;

    @Before
    public void aBoundBand() throws Exception {
        server = Accounts.server();
        screen.grant();
        BluetoothConfig.setDefaultMac(app, Band.MAC);
        // Registration lets onEvent receive GlobalEvent. tearDown unregisters it, so a finished
        // test instance gets no later events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Destroying the Bluetooth manager and stopping the server keep one test's connection and
        // server state out of the next test.
        AppsBluetoothManager.getInstance(app).onDestroy();
        server.stop();
    }

    @Subscribe
    public void onEvent(GlobalEvent event) {
        // Only events with code 1024 are taken as the report builder; all other events are
        // ignored.
        if (event.getCode() == 1024) {
            report = (PhoneOTA.Builder) event.getTarget();
        }
    }

    private TextView update() {
        EnterOTAActivity activity = Robolectric.buildActivity(EnterOTAActivity.class,
                new Intent(app, EnterOTAActivity.class).putExtra("version", "2.9.46")).setup().get();
        // Waits for the report first and then for the done button, so the state text is read only
        // after the attempt has ended.
        until(() -> report != null);
        TextView state = activity.findViewById(R.id.tv_ota_state);
        until(() -> activity.findViewById(R.id.btn_ota_done).isShown());
        return state;
    }

    private void until(BooleanSupplier condition) {
        // Gives up after 20 s. Each pass drains the main looper's ready tasks, then sleeps 5 ms so
        // work on other threads can post back.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void withoutTheBandNothingIsSentAndTheFailureIsReported() {
        TextView state = update();
        assertEquals("The update failed: the band is not connected", state.getText().toString());
        // The band still shows its starting firmware, so no update reached it.
        assertTrue(band.command("show").contains("firmware 1.0.3"));
        assertTrue(report.build().contains("foundDevice=false;"));
    }
}
