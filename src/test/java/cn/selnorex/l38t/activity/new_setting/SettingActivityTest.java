/*
 * Opens the settings screen and taps each row in turn, checking which activity opens and that back
 * returns to settings. It ends on the FAQ screen, where Screen.report must contain the first
 * question and the fifth answer.
 */
package cn.selnorex.l38t.activity.new_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.selnorex.l38t.Accounts;
import cn.selnorex.l38t.R;
import cn.selnorex.phone.Screen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS)
public class SettingActivityTest {

    private final Screen screen = new Screen(System.out);

    /**
     * The screens opened here can start the Bluetooth manager, so its shared instance is destroyed
     * after the test.
     */
    @After
    public void closeTheBandLink() {
        AppsBluetoothManager.getInstance(RuntimeEnvironment.getApplication()).onDestroy();
    }

    @Test
    public void eachRowOpensItsScreenAndTheFaqAnswers() throws Exception {
        screen.start(SettingActivity.class.getName());
        // Each row pairs a view id with the activity class that tapping it must open.
        Object[][] rows = {{"rl_account", AccountInfoActivity.class}, {"rl_change_password", ChangePasswordActivity.class},
                {"rl_notifications", NotificationActivity.class}, {"rl_device_info", DeviceInfoActivity.class},
                {"rl_restore_factory", RestoreFactoryActivity.class}, {"rl_about_us", AboutUsActivity.class}, {"rl_FAQ", FAQActivity.class}};
        for (Object[] row : rows) {
            screen.click((String) row[0]);
            assertEquals(row[1], screen.activity().getClass());
            // Going back after each row makes sure the next click lands on the settings screen.
            screen.back();
            assertEquals(SettingActivity.class, screen.activity().getClass());
        }
        screen.click("rl_FAQ");
        assertTrue(screen.report().contains(Accounts.text(R.string.faq_q1)));
        assertTrue(screen.report().contains(Accounts.text(R.string.faq_a5)));
    }
}
