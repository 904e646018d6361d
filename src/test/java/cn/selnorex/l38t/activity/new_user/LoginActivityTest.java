/*
 * Tests the login screen and the sign-up screen reached from it, against a local test Server. One
 * test signs in a user whose profile and band binding the client must fetch again. Others step
 * through each input check in order, with helpers that fill the fields, expect one error dialog
 * and confirm the screen stays open. Sign-up success must store the trimmed account, get a token
 * and open the profile wizard with the new user's id. The After method stops the server and
 * destroys the shared Bluetooth manager.
 */
package cn.selnorex.l38t.activity.new_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import cn.selnorex.l38t.Accounts;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.NewMainActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS)
public class LoginActivityTest {

    /**
     * A band address other than the simulated band's, used only as stored data to come back after
     * login.
     */
    private static final String MAC = "C0:38:7E:00:00:09";
    private final Screen screen = new Screen(System.out);
    private Server server;

    @Before
    public void startServer() throws Exception {
        server = Accounts.server();
    }

    @After
    public void stopServer() {
        server.stop();
        AppsBluetoothManager.getInstance(RuntimeEnvironment.getApplication()).onDestroy();
    }

    @Test
    public void aUserWithAProfileComesBackToTheMainScreenAndTheBandTheyHadBound() throws Exception {
        int userId = Accounts.signIn(screen, server, "ann@example.com", "secret12").getUserInfoId();
        // Clearing the token and profile after the first sign-in means the login below must fetch
        // them again.
        NetConfig.setAccessToken("");
        AccountConfig.setUserInfoBean(null);
        UserBindDevice bound = new UserBindDevice();
        bound.setUserId(userId);
        bound.setDeviceAddress(MAC);
        // The binding is stored locally under the user's id, so logging in must find it and make
        // it the default band.
        UserBindDevice.updateOrAddByUserId(bound);

        screen.start(LoginActivity.class.getName());
        screen.click("btn_new_login");
        // A user who already has a profile goes straight to NewMainActivity.
        assertEquals(NewMainActivity.class, screen.activity().getClass());
        assertEquals("Ann", AccountConfig.getUserInfoUserName());
        assertEquals(MAC, BluetoothConfig.getDefaultMac(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void eachCheckStopsTheLoginWithItsMessageAndTheLinksOpenTheirScreens() throws Exception {
        server.addAccount("ann@example.com", "secret12");
        screen.start(LoginActivity.class.getName());
        // 250 'a's plus "@example.com" make a 262-character address, which fails the length check.
        String longMail = new String(new char[250]).replace('\0', 'a') + "@example.com";
        refused("", "secret12", Accounts.text(R.string.account_null));
        refused("ann.example.com", "secret12", Accounts.text(R.string.not_valid_email));
        refused(longMail, "secret12", Accounts.text(R.string.email_length_over));
        refused("ann@example", "secret12", Accounts.text(R.string.not_valid_email));
        // A password of one space counts as empty.
        refused("ann@example.com", " ", Accounts.text(R.string.password_null));
        refused("ann@example.com", "short", Accounts.text(R.string.password_length_over));
        // A wrong password shows the text HttpCode has for PASSWORD_ERROR.
        refused("ann@example.com", "secret13", HttpCode.getInstance(screen.activity()).getCodeString(HttpCode.PASSWORD_ERROR));
        Accounts.offline();
        refused("ann@example.com", "secret12", Accounts.text(R.string.http_network_failed));

        // The two links are checked after the checks so that each opens its own screen from the
        // login screen.
        screen.click("tv_reg");
        assertEquals(SignUpActivity.class, screen.activity().getClass());
        screen.back();
        screen.click("tv_froget_pw");
        assertEquals(ForgetPasswordActivity.class, screen.activity().getClass());
    }

    /**
     * Every refused attempt must also leave the login screen open, so a failed check never moves
     * on.
     */
    private void refused(String account, String password, String message) {
        screen.type("login_email", account);
        screen.type("login_password", password);
        screen.click("btn_new_login");
        assertEquals(message, Accounts.dialog(screen));
        screen.click("btn_dialog_ok");
        assertEquals(LoginActivity.class, screen.activity().getClass());
    }

    @Test
    public void signingUpStoresTheTrimmedAccountAndOpensTheProfileWizard() throws Exception {
        openSignUp();
        // The spaces around the account are trimmed before it is stored and sent.
        signUp(" new.user@example.com ", "secret12", "secret12", true);
        assertEquals(SignUserlnfoActivity.class, screen.activity().getClass());
        assertEquals("new.user@example.com", AccountConfig.getUserLoginName());
        assertEquals("secret12", AccountConfig.getUserLoginPassword());
        assertFalse(NetConfig.getAccessToken().isEmpty());
        // The wizard gets the new user's id in the userInfoId extra; -1 would mean it is missing.
        assertEquals(AccountConfig.getUserInfoId(), screen.activity().getIntent().getIntExtra("userInfoId", -1));
        assertTrue(server.acceptsPassword("new.user@example.com", "secret12"));
    }

    @Test
    public void eachCheckStopsTheSignUpWithItsMessage() throws Exception {
        openSignUp();
        String longMail = new String(new char[250]).replace('\0', 'a') + "@example.com";
        refused("", "secret12", "secret12", true, Accounts.text(R.string.email_null));
        refused(longMail, "secret12", "secret12", true, Accounts.text(R.string.email_length_over));
        refused("ann@example", "secret12", "secret12", true, Accounts.text(R.string.not_valid_email));
        refused("ann@example.com", "", "secret12", true, Accounts.text(R.string.password_null));
        refused("ann@example.com", "secret12", "short", true, Accounts.text(R.string.password_length_over));
        refused("ann@example.com", "secret12", "secret13", true, Accounts.text(R.string.repert_password_error));
        // Valid input without the agreement box ticked is still refused.
        refused("ann@example.com", "secret12", "secret12", false, Accounts.text(R.string.s_agree_protocol));
        // Adding the account on the server first makes the next valid sign-up hit ACCOUNT_EXISTS.
        server.addAccount("ann@example.com", "other123");
        refused("ann@example.com", "secret12", "secret12", true, HttpCode.getInstance(screen.activity()).getCodeString(HttpCode.ACCOUNT_EXISTS));
        Accounts.offline();
        refused("ann@example.com", "secret12", "secret12", true, Accounts.text(R.string.http_network_failed));
    }

    private void signUp(String account, String password, String again, boolean agree) {
        screen.type("et_account", account);
        screen.type("et_passwd", password);
        screen.type("et_passwd_again", again);
        // The agreement box is clicked only when its state differs from the one wanted, because a
        // click toggles it.
        if (((CheckBox) screen.find("cb_register_agree")).isChecked() != agree) {
            screen.click("cb_register_agree");
        }
        screen.click("btn_ok");
    }

    private void openSignUp() throws Exception {
        screen.start(LoginActivity.class.getName());
        screen.click("tv_reg");
    }

    /**
     * The sign-up screen must still be open after each refusal.
     */
    private void refused(String account, String password, String again, boolean agree, String message) {
        signUp(account, password, again, agree);
        assertEquals(message, Accounts.dialog(screen));
        screen.click("btn_dialog_ok");
        assertEquals(SignUpActivity.class, screen.activity().getClass());
    }
}
