/*
 * Drives the account-info screen for a user signed in against a local test Server, with a
 * simulated band supplied through the BandGatt shadow. Each test starts signed in with permissions
 * granted, and the After method closes the screen, the Bluetooth manager and the server in turn.
 * The tests check the profile display, edits that reach both the band and the server, checks that
 * stop a save, a picked picture becoming the avatar, and logout clearing the session but not the
 * login name. Two helpers read view text and pick a date in the dialog the birthday row opens.
 */
package cn.selnorex.l38t.activity.new_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.Accounts;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.new_user.LoginActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.push.config.PushConfig;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class AccountInfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen(System.out);
    private Server server;

    /**
     * Signing in and granting permissions before each test lets every screen open with a session
     * and a server account ready to change.
     */
    @Before
    public void signIn() throws Exception {
        server = Accounts.server();
        Accounts.signIn(screen, server, "ann@example.com", "secret12");
        screen.grant();
    }

    /**
     * The Bluetooth manager is one shared instance from getInstance, so it is destroyed after each
     * test, and the server is stopped there too.
     */
    @After
    public void tearDown() {
        screen.close();
        AppsBluetoothManager.getInstance(app).onDestroy();
        server.stop();
    }

    @Test
    public void theProfileShowsInImperialUnitsAndEditsGoToTheBandAndTheServer() throws Exception {
        BluetoothConfig.setDefaultMac(app, Band.MAC);
        // Local unit 0 shows imperial units, as the feet-and-inches and pound values below show.
        AppConfig.setLocalUnit(0);
        screen.start(AccountInfoActivity.class.getName());
        // Stored values of about 175.3 cm and 70 kg show as 5'9" (69 in × 2.54 = 175.26 cm) and
        // 154.3 lb (70 × 2.2046).
        assertEquals("5'9\"", text("tv_height"));
        assertEquals("154.3 ", text("tv_weight"));

        screen.type("et_name", "Anna");
        screen.click("iv_man");
        screen.click("rl_height");
        screen.click("wp2");
        screen.click("btn_wheel_ok");
        screen.click("rl_weight");
        screen.click("wp1");
        screen.click("btn_wheel_ok");
        // The wheel picks add one inch and one pound: 5'10" is 70 in × 2.54 = 177.8 cm, and 155.3
        // lb ÷ 2.2046 ≈ 70.4 kg, which are the values checked on the band and the server below.
        assertEquals("5'10\"", text("tv_height"));
        assertEquals("155.3 ", text("tv_weight"));
        // A birthday a year ahead is not kept: the field shows today's date in yyyy-MM-dd instead.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        pickBirthday(nextYear.get(Calendar.YEAR), nextYear.get(Calendar.MONTH), nextYear.get(Calendar.DAY_OF_MONTH));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), text("tv_birthday"));
        // Months are zero-based in the date dialog, so month 4 with day 6 is saved as 1985-05-06.
        pickBirthday(1985, 4, 6);

        screen.click("ll_bar_right");
        Accounts.until(screen, () -> Accounts.dialog(screen) != null);
        assertEquals(Accounts.text(R.string.successful), Accounts.dialog(screen));
        // The band shows the height rounded to 178 cm while the server keeps 177.8; choosing
        // iv_man shows up as sex 0 on the band.
        assertTrue(Band.get().command("show").contains(" 178 cm 70.4 kg"));
        assertTrue(Band.get().command("show").contains("wearer: sex 0 age "));
        // Signing in again fetches the profile from the server, so the checks below read what was
        // really stored rather than what the screen holds.
        UserInfoBean saved = Accounts.login(screen, "ann@example.com", "secret12");
        assertEquals("Anna", saved.getUserName());
        assertEquals("1985-05-06", saved.getBirthday());
        assertEquals(177.8f, saved.getHeight(), 0.01f);
        assertEquals(70.4f, saved.getWeight(), 0.01f);
        assertEquals("Anna", AccountConfig.getUserInfoUserName());
    }

    @Test
    public void withoutABandTheChecksPassedProfileIsSavedToTheServer() throws Exception {
        screen.start(AccountInfoActivity.class.getName());
        assertEquals("175.3", text("tv_height"));
        // An empty name stops the save with a toast before any request is sent.
        screen.type("et_name", "");
        screen.click("ll_bar_right");
        assertEquals(Accounts.text(R.string.reg_name_null), ShadowToast.getTextOfLatestToast());
        screen.type("et_name", "Anna");
        screen.click("ll_bar_right");
        assertEquals(Accounts.text(R.string.successful), Accounts.dialog(screen));
        UserInfoBean saved = Accounts.login(screen, "ann@example.com", "secret12");
        assertEquals("Anna", saved.getUserName());
        assertEquals(175.3f, saved.getHeight(), 0.01f);
        screen.click("btn_dialog_ok");
        // Once offline, the same save ends in the network-failure toast.
        Accounts.offline();
        screen.click("ll_bar_right");
        assertEquals(Accounts.text(R.string.http_network_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureFromThePhoneBecomesTheAvatarOnTheServer() throws Exception {
        // Writes a 300×400 blue PNG into the app cache so there is a real file to pick as the
        // avatar.
        File picture = new File(app.getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.start(AccountInfoActivity.class.getName());
        screen.click("rl_user_icon");
        // Screen's pick command hands the file to the picker that tapping the avatar row opened.
        screen.command("pick " + picture.getPath());
        assertFalse(AccountConfig.getUserIconUrl().isEmpty());
        // The stored icon URL must be non-empty and must match what the server returns at the next
        // sign-in.
        assertEquals(AccountConfig.getUserIconUrl(), Accounts.login(screen, "ann@example.com", "secret12").getIconUrl());
    }

    @Test
    public void loggingOutForgetsTheSessionAndTheBandButKeepsTheLoginName() throws Exception {
        // A band address and the SMS switch are set first so the test can see logout clear both.
        BluetoothConfig.setDefaultMac(app, "C0:38:7E:00:00:09");
        PushConfig.setEnableSms(true);
        screen.start(AccountInfoActivity.class.getName());
        screen.click("btn_logout");
        assertEquals(LoginActivity.class, screen.activity().getClass());
        // Leaving the login screen that logout opened closes the app, which shows no other screen
        // is still behind it.
        screen.back();
        assertNull(screen.activity());
        assertEquals("", NetConfig.getAccessToken());
        assertNull(AccountConfig.getUserInfoBean());
        assertEquals("", BluetoothConfig.getDefaultMac(app));
        assertFalse(PushConfig.getEnableSms());
        // The login name survives logout while the token, profile, band address and SMS switch are
        // cleared.
        assertEquals("ann@example.com", AccountConfig.getUserLoginName());
    }

    private String text(String id) {
        return ((TextView) screen.find(id)).getText().toString();
    }

    /**
     * Taps the birthday row, sets the date on the dialog it opens and confirms with the dialog's
     * positive button, android:id/button1.
     */
    private void pickBirthday(int year, int month, int day) {
        screen.click("rl_birthday");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month, day);
        screen.click("android:id/button1");
        // Resetting the dialog shadow makes the next getLatestDialog return the dialog the next
        // tap opens.
        ShadowDialog.reset();
    }
}
