/*
 * Drives the new-user profile wizard on a simulated screen against a local account server. The
 * setup logs in an account that was added with only an email and password and checks that the
 * wizard opened. Each test then walks the wizard's pages by view id. One test fills the pages,
 * switches units, submits, and checks the profile both in the app's stored account and in what the
 * server returns on a fresh login. The other test makes the submit fail offline and then backs out
 * page by page to the exit dialog.
 */
package cn.selnorex.l38t.activity.new_user;

import static org.junit.Assert.assertEquals;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.selnorex.l38t.Accounts;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.NewMainActivity;
import cn.selnorex.l38t.activity.bind.EnsureDeviceNearbyActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS)
public class SignUserlnfoActivityTest {

    private final Screen screen = new Screen(System.out);
    private Server server;

    /** A user whose profile is still empty logs in: the wizard opens. */
    @Before
    public void logInWithoutAProfile() throws Exception {
        server = Accounts.server();
        server.addAccount("sam@example.com", "secret12");
        screen.start(LoginActivity.class.getName());
        screen.type("login_email", "sam@example.com");
        screen.type("login_password", "secret12");
        screen.click("btn_new_login");
        // Login must land on the wizard rather than the main screen, because the account has no
        // profile yet.
        assertEquals(SignUserlnfoActivity.class, screen.activity().getClass());
    }

    @After
    public void stopServer() {
        server.stop();
        // Destroys the Bluetooth manager that the app may have created during the test, so the
        // next test starts without it.
        AppsBluetoothManager.getInstance(RuntimeEnvironment.getApplication()).onDestroy();
    }

    @Test
    public void theProfileEnteredInPoundsAndFeetIsSavedInMetricAndOpensTheMainScreen() {
        // A first Next while the name is still empty must raise the missing-name toast.
        screen.click("btn_next");
        assertEquals(Accounts.text(R.string.reg_name_null), ShadowToast.getTextOfLatestToast());
        screen.type("et_name", "Sam");
        screen.click("civ_male");
        screen.click("btn_next");
        screen.click("btn_next");
        assertTitle(R.string.select_weight_title);
        // Tapping the weight page's unit wheel switches its unit. The height page's own unit wheel
        // is then expected at position 1, so the choice carries over to the next page.
        screen.click("wp_unit");
        screen.click("btn_next");
        assertEquals(1, ((WheelPicker) screen.find("heightView").findViewById(R.id.wp_unit)).getCurrentItemPosition());
        screen.click("btn_next");
        assertEquals(EnsureDeviceNearbyActivity.class, screen.activity().getClass());
        screen.back();
        assertEquals(NewMainActivity.class, screen.activity().getClass());

        UserInfoBean saved = Accounts.login(screen, "sam@example.com", "secret12");
        // The same values are checked in the locally stored account and in the copy the server
        // returns on a new login. The entry made in the other units must arrive as 50 and 149.9,
        // within 0.01.
        for (UserInfoBean user : new UserInfoBean[]{AccountConfig.getUserInfoBean(), saved}) {
            assertEquals("Sam", user.getUserName());
            assertEquals(0, user.getSex());
            assertEquals("1990-01-01", user.getBirthday());
            assertEquals(50f, user.getWeight(), 0.01f);
            assertEquals(149.9f, user.getHeight(), 0.01f);
        }
    }

    @Test
    public void failedSubmitsKeepTheLastPageAndBackAtTheFirstLeavesForLogin() {
        screen.type("et_name", "Sam");
        // Three Next taps from the name page reach the last page, where Next submits.
        for (int i = 0; i < 3; i++) {
            screen.click("btn_next");
        }
        Accounts.offline();
        // Each failed submit shows the network-failure dialog. Once the dialog is dismissed, the
        // wizard stays on its last page, so the submit can be tried again.
        for (int i = 0; i < 2; i++) {
            screen.click("btn_next");
            assertEquals(Accounts.text(R.string.http_network_failed), Accounts.dialog(screen));
            screen.click("btn_dialog_ok");
        }
        // From the last page, one back shows the weight page and two more reach the first page. A
        // back on the first page asks to exit instead of leaving at once.
        screen.back();
        assertTitle(R.string.select_weight_title);
        screen.back();
        screen.back();
        screen.back();
        assertEquals(Accounts.text(R.string.exit_sign_app), Accounts.dialog(screen));
        screen.click("btn_dialog_ok");
        assertEquals(LoginActivity.class, screen.activity().getClass());
    }

    private void assertTitle(int title) {
        assertEquals(Accounts.text(title), ((TextView) screen.find("tv_title")).getText().toString());
    }
}
