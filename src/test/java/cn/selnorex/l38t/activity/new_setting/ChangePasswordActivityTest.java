/*
 * Tests the change-password screen for a signed-in user against a local test Server. The Before
 * method signs in and opens the screen, and the After method stops the server. change fills the
 * three fields and submits them, and refused also expects the given error dialog and dismisses it
 * so the next attempt starts clean. A good change sends the user back to sign in, while a failed
 * check or a failed request leaves the server's password as it was.
 */
package cn.selnorex.l38t.activity.new_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.selnorex.l38t.Accounts;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.new_user.LoginActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS)
public class ChangePasswordActivityTest {

    private final Screen screen = new Screen(System.out);
    private Server server;

    @Before
    public void signIn() throws Exception {
        server = Accounts.server();
        Accounts.signIn(screen, server, "ann@example.com", "secret12");
        screen.start(ChangePasswordActivity.class.getName());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theNewPasswordIsSetAndTheUserLogsInAgain() {
        // Success clears both the access token and the stored password and opens the login screen;
        // the server then takes only the new password.
        change("secret12", "newpass12", "newpass12");
        assertEquals(Accounts.text(R.string.change_password_ok), Accounts.dialog(screen));
        screen.click("btn_dialog_ok");
        assertEquals(LoginActivity.class, screen.activity().getClass());
        screen.back();
        assertNull(screen.activity());
        assertEquals("", NetConfig.getAccessToken());
        assertEquals("", AccountConfig.getUserLoginPassword());
        assertTrue(server.acceptsPassword("ann@example.com", "newpass12"));
    }

    @Test
    public void eachCheckAndAWrongCurrentPasswordStopTheChange() {
        // Each case fails exactly one check: missing fields, a password that is too short ("short"
        // is 5 characters), a confirmation that does not match, and last a current password the
        // server rejects.
        refused("", "newpass12", "newpass12", R.string.current_password_null);
        refused("short", "newpass12", "newpass12", R.string.password_length_over);
        refused("secret12", "", "newpass12", R.string.new_password_null);
        refused("secret12", "short", "short", R.string.password_length_over);
        refused("secret12", "newpass12", "", R.string.confirm_password_null);
        refused("secret12", "newpass12", "newpass13", R.string.confirm_password_error);
        refused("secret13", "newpass12", "newpass12", R.string.change_password_error);
        // Offline, even valid input ends in the network-failure toast, and the old password still
        // works on the server.
        Accounts.offline();
        change("secret12", "newpass12", "newpass12");
        assertEquals(Accounts.text(R.string.http_network_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(server.acceptsPassword("ann@example.com", "secret12"));
    }

    private void change(String current, String password, String again) {
        screen.type("old_password", current);
        screen.type("new_password", password);
        screen.type("repeated_password", again);
        screen.click("btn_ok");
    }

    /**
     * Dismissing the dialog after each check matters because the next call reads the newest
     * dialog.
     */
    private void refused(String current, String password, String again, int message) {
        change(current, password, again);
        assertEquals(Accounts.text(message), Accounts.dialog(screen));
        screen.click("btn_dialog_ok");
    }
}
