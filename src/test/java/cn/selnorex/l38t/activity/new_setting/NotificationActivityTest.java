/*
 * Tests the notification-switch screen with a simulated band bound through BandGatt. Setup grants
 * permissions, binds Band.MAC and waits for the screen's first exchange with the band to finish.
 * Each click sends switch settings to the band, and the tests wait until PushConfig and the check
 * boxes reflect what was read back, then compare that with the band's own "show" report. The
 * helpers read a check box, tell whether the loading dialog is up, and wait on a condition through
 * Accounts.until.
 */
package cn.selnorex.l38t.activity.new_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;
import android.widget.CheckBox;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.Accounts;
import cn.selnorex.l38t.R;
import cn.selnorex.phone.Screen;
import cn.selnorex.push.config.PushConfig;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class NotificationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen(System.out);
    /**
     * band is the simulated device; its heard list and silent flag let tests count what reached it
     * and make it stop answering.
     */
    private final Band band = Band.get();

    @Before
    public void openWithABoundBand() throws Exception {
        screen.grant();
        BluetoothConfig.setDefaultMac(app, Band.MAC);
        screen.start(NotificationActivity.class.getName());
        // Waiting for one message heard and no loading dialog ensures the first read from the band
        // has finished before any click.
        until(() -> band.heard.size() == 1 && !loading());
    }

    @After
    public void tearDown() {
        screen.close();
        AppsBluetoothManager.getInstance(app).onDestroy();
    }

    @Test
    public void eachSwitchIsSetOnTheBandAndReadBackIntoPushConfig() {
        screen.click("cb_sms");
        until(PushConfig::getEnableSms);
        assertEquals(Accounts.text(R.string.set_success), ShadowToast.getTextOfLatestToast());
        assertTrue(band.command("show").contains("switches on [SMS]"));

        // Turning on cb_all sets every switch, the anti-lost one included, and cb_all itself ends
        // up checked.
        screen.click("cb_all");
        until(() -> PushConfig.getAntiLost() && PushConfig.getEnableMail() && checked("cb_all"));
        assertTrue(band.command("show").contains("switches on [anti-lost, call, missed call, SMS, social, e-mail, calendar]"));

        // Turning off one switch clears cb_all but leaves the others on.
        screen.click("cb_email");
        until(() -> !PushConfig.getEnableMail());
        assertTrue(band.command("show").contains("switches on [anti-lost, call, missed call, SMS, social, calendar]"));
        assertTrue(!checked("cb_all") && checked("cb_social"));
    }

    @Test
    public void withoutNotificationAccessAMailSwitchIsOnlyTurnedOff() {
        screen.click("cb_email");
        until(PushConfig::getEnableMail);
        // Clearing enabled_notification_listeners takes away notification access after mail was
        // turned on.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        screen.click("cb_email");
        until(() -> !PushConfig.getEnableMail());
        screen.click("cb_sms");
        until(PushConfig::getEnableSms);
        screen.click("cb_sms");
        until(() -> !PushConfig.getEnableSms());
        // Without that access, turning mail on again only shows a tip toast and sends nothing, so
        // the band still lists no switches.
        screen.click("cb_email");
        screen.waitSeconds(2);
        assertEquals(Accounts.text(R.string.open_notification_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(band.command("show").contains("switches on []"));
    }

    @Test
    public void aSwitchTheBandDoesNotTakeFallsBackToTheLastStateRead() {
        // A silent band never answers, so the request fails with set_failed and the box goes back
        // to the last state read, which is off.
        band.silent = true;
        screen.click("cb_sms");
        until(() -> ShadowToast.getTextOfLatestToast() != null && !loading());
        assertEquals(Accounts.text(R.string.set_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(!checked("cb_sms") && !PushConfig.getEnableSms());
    }

    private boolean checked(String id) {
        return ((CheckBox) screen.find(id)).isChecked();
    }

    /**
     * Screen.find throws IllegalArgumentException when no such view is shown, which here means the
     * loading dialog is gone.
     */
    private boolean loading() {
        try {
            screen.find("tv_loading_msg");
            return true;
        } catch (IllegalArgumentException gone) {
            return false;
        }
    }

    private void until(BooleanSupplier condition) {
        Accounts.until(screen, condition);
    }
}
