/*
 * Drives the splash screen on a simulated phone through its outcomes. Refused permissions granted
 * later lead through the guide to login, and leaving at the permission dialog closes the app. Once
 * permissions are held, a timer moves on to login, or to the band-nearby screen when a token and a
 * profile with both height and weight are stored. The tests press dialog buttons by view id and
 * read the current activity from Screen, and the bluetooth manager the app created is destroyed
 * after each one.
 */
package cn.selnorex.l38t.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.selnorex.l38t.Accounts;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.bind.EnsureDeviceNearbyActivity;
import cn.selnorex.l38t.activity.new_user.LoginActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.config.PhoneModeConfig;
import cn.selnorex.phone.Screen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS)
public class SplashActivityTest {

    private final Screen screen = new Screen(System.out);

    @After
    public void closeTheBandLink() {
        AppsBluetoothManager.getInstance(RuntimeEnvironment.getApplication()).onDestroy();
    }

    @Test
    public void permissionsRefusedThenGrantedInSettingsLeadThroughTheGuideToLogin() throws Exception {
        screen.start(null);
        screen.command("deny");
        // After a denial the dialog must show the location, phone and SMS tip, compared with the
        // resource text fetched through Accounts.
        assertEquals(Accounts.text(R.string.grant_location_phone_sms_wirte_tip), Accounts.dialog(screen));
        screen.click("btn_dialog_ok");
        // Only after this grant does the splash move on, here to the guide, and by then it must
        // have stored a positive install time.
        screen.grant();
        assertEquals(GuideActivity.class, screen.activity().getClass());
        assertTrue(PhoneModeConfig.getInstallTime() > 0);
        screen.click("btn_guide_start");
        assertEquals(LoginActivity.class, screen.activity().getClass());
    }

    @Test
    public void exitAtThePermissionDialogClosesTheApp() throws Exception {
        screen.start(null);
        // An interrupted request hands back no results: nothing is granted, the splash stays.
        screen.activity().onRequestPermissionsResult(SplashActivity.REQUEST_PERMISSION, new String[0], new int[0]);
        screen.settle();
        assertEquals(SplashActivity.class, screen.activity().getClass());
        // Denying again and cancelling the dialog finishes the app, so no activity is left on the
        // screen.
        screen.command("deny");
        screen.click("btn_dialog_cancel");
        assertNull(screen.activity());
    }

    @Test
    public void afterTwoSecondsItGoesToLoginUnlessTheTokenHasAFullProfile() throws Exception {
        screen.grant();
        // Permissions are already held and the first install is marked done, so the splash takes
        // its timed route.
        AppConfig.setFirstInstall(false);
        assertRoute(LoginActivity.class);

        UserInfoBean user = new UserInfoBean();
        user.setHeight(170);
        NetConfig.setAccessToken("token");
        AccountConfig.setUserInfoBean(user);
        // Height alone is not enough: even with the token set, the route is still login.
        assertRoute(LoginActivity.class);

        user.setWeight(60);
        AccountConfig.setUserInfoBean(user);
        // With weight 60 added the stored profile is complete, and backing out of the bind screen
        // lands on the main screen.
        assertRoute(EnsureDeviceNearbyActivity.class);
        screen.back();
        assertEquals(NewMainActivity.class, screen.activity().getClass());
    }

    /**
     * The splash must still be up with its background drawn at 1.5 seconds, and the given screen
     * must be showing by 2.1 seconds, so the switch has to fall between the two.
     */
    private void assertRoute(Class<?> next) throws Exception {
        screen.start(null);
        screen.waitSeconds(1.5);
        assertEquals(SplashActivity.class, screen.activity().getClass());
        assertNotNull(((ImageView) screen.find("iv_bg")).getDrawable());
        screen.waitSeconds(0.6);
        assertEquals(next, screen.activity().getClass());
    }
}
