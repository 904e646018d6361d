/*
 * Tests the forgot-password screen against a local test Server that holds one e-mail account and
 * one phone account, both with the same old password. The e-mail path and the phone path each walk
 * through their checks until the reset succeeds. The test then proves the result by signing in
 * through the app's RequestManager: the new password works and the old one fails. A third test
 * shows that offline nothing is sent.
 */
package cn.selnorex.l38t.activity.new_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.selnorex.l38t.Accounts;
import cn.selnorex.netlib.bean.account.Login;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS)
public class ForgetPasswordActivityTest {

    private final Screen screen = new Screen(System.out);
    private Server server;

    @Before
    public void startServer() throws Exception {
        // The same password on both accounts lets each test prove the reset by the old password
        // now being refused.
        server = Accounts.server();
        server.addAccount("ana@example.com", "oldpass1");
        server.addAccount("9876543210", "oldpass1");
        screen.start(ForgetPasswordActivity.class.getName());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void emailResetSendsANewPasswordThatLogsIn() {
        screen.click("btn_email_reset_pwd");
        assertEquals("Please enter your e-mail", Accounts.dialog(screen));
        screen.click("btn_dialog_ok");

        screen.type("et_reset_email", "nobody@example.com");
        screen.click("btn_email_reset_pwd");
        assertEquals("The account does not exist", Accounts.dialog(screen));
        screen.click("btn_dialog_ok");

        screen.type("et_reset_email", "ana@example.com");
        screen.click("btn_email_reset_pwd");
        assertEquals("Request sent successfully", Accounts.dialog(screen));
        // server.lastSent holds the new password the server sent out, and it signs in.
        assertEquals(HttpCode.SUCCESS, login("ana@example.com", server.lastSent()));
        assertEquals(HttpCode.PASSWORD_ERROR, login("ana@example.com", "oldpass1"));
    }

    @Test
    public void phoneResetWithTheSmsCodeSetsTheNewPassword() {
        // The mobile tab has its own fields; a 5-digit number is rejected before any code is
        // requested.
        screen.click("tv_select_mobile");
        screen.type("et_reg_phone", "98765");
        screen.click("tv_get_verify");
        assertEquals("Please enter a valid phone number", Accounts.dialog(screen));
        screen.click("btn_dialog_ok");

        screen.type("et_reg_phone", "9876543210");
        screen.click("tv_get_verify");
        screen.click("btn_dialog_ok");
        assertEquals("Verification code sent", ShadowToast.getTextOfLatestToast());
        // After a code is sent the get-code button stays disabled, so it cannot be asked again at
        // once.
        assertEquals(false, screen.find("tv_get_verify").isEnabled());

        String code = server.lastSent();
        // Picks whichever of 0000 and 1111 differs from the real code, so this attempt is always
        // wrong.
        screen.type("et_reg_verify", code.equals("0000") ? "1111" : "0000");
        screen.click("btn_phone_reset_pwd");
        assertEquals("The verification code is wrong or has expired", Accounts.dialog(screen));
        screen.click("btn_dialog_ok");

        screen.type("et_reg_verify", code);
        screen.click("btn_phone_reset_pwd");
        // A correct code reveals the new-password fields.
        assertEquals(View.VISIBLE, screen.find("ll_reset_pw").getVisibility());
        screen.type("et_reset_pw", "newpass1");
        screen.type("et_reset_pw_repeat", "newpass2");
        screen.click("btn_reset_sumbit");
        assertEquals("The two passwords do not match", Accounts.dialog(screen));
        screen.click("btn_dialog_ok");

        screen.type("et_reset_pw_repeat", "newpass1");
        screen.click("btn_reset_sumbit");
        // A matching pair finishes the activity and shows the success toast.
        assertNull(screen.activity());
        assertEquals("Successful", ShadowToast.getTextOfLatestToast());
        assertEquals(HttpCode.SUCCESS, login("9876543210", "newpass1"));
        assertEquals(HttpCode.PASSWORD_ERROR, login("9876543210", "oldpass1"));
    }

    @Test
    public void withoutNetworkTheScreenSaysSoAndSendsNothing() {
        Accounts.offline();
        screen.type("et_reset_email", "ana@example.com");
        screen.click("btn_email_reset_pwd");
        assertEquals("No network. Please check the connection.", Accounts.dialog(screen));
        // lastSent staying null shows that no message left the server.
        assertNull(server.lastSent());
    }

    /** The code the server answers a login with, through the app's client. */
    private int login(String account, String password) {
        final int[] code = {0};
        // Server.encrypt turns the password into the form a login request carries.
        RequestManager.getInstance().login(new Login(account, Server.encrypt(account, password)), new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int result, BaseObtainBean baseObtainBean) {
                code[0] = result;
            }

            @Override
            public void onResponseError(int result, BasePostBean basePostBean, Throwable throwable) {
                code[0] = result;
            }
        });
        // Settles at most 200 times, and stops early once either callback has stored a code; with
        // no answer the method returns 0.
        for (int i = 0; i < 200 && code[0] == 0; i++) {
            screen.settle();
        }
        return code[0];
    }
}
