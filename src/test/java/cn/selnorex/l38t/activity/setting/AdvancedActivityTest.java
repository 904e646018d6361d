package cn.selnorex.l38t.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.MainActivityTest;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;

/** The old settings menu: every row opens its screen, the band's own ones set the band. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class AdvancedActivityTest {

    private static final String ACTIVITY = "cn.selnorex.l38t.activity.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen(System.out);
    private final Band band = Band.get();
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = MainActivityTest.signInWithABoundBand(app, screen, band);
        screen.start(AdvancedActivity.class.getName());
    }

    @After
    public void tearDown() {
        screen.close();
        AppsBluetoothManager.getInstance(app).onDestroy();
        server.stop();
    }

    private String text(String id) {
        return ((TextView) screen.find(id)).getText().toString();
    }

    private void opens(String row, String activity) {
        screen.click(row);
        assertEquals(ACTIVITY + activity, screen.activity().getClass().getName());
    }

    private boolean switchOn() {
        return ((ToggleButton) screen.find("tb_switch")).isChecked();
    }

    @Test
    public void everyRowOpensItsScreen() {
        assertEquals(app.getString(R.string.cent_kilometers), text("tv_unit_new"));
        assertEquals("1.0.15", text("tv_version"));
        opens("rl_unit", "setting.ChangeUnitAcitivity");
        screen.click("rl_unit_us");
        assertTrue(band.command("show").contains("unit 1,"));
        screen.back();
        assertEquals(app.getString(R.string.pound_miles), text("tv_unit_new"));

        // The band's screen light and preset sleep are its switches 16 and 17, read back on opening.
        opens("rl_device_screen", "setting.DeviceScreenLightActivity");
        screen.click("tb_switch");
        screen.back();
        opens("rl_presetsleep", "setting.PresetSleepActivity");
        assertFalse(switchOn());
        screen.click("tb_switch");
        assertTrue(band.command("show").contains("switches 110000000000000000,"));
        screen.back();
        opens("rl_device_screen", "setting.DeviceScreenLightActivity");
        assertTrue(switchOn());
        screen.back();

        opens("rl_deviceLanguage", "setting.DeviceLanguageAcitivity");
        assertTrue(screen.find("iv_language_en").isShown());
        screen.click("rl_language_zh");
        assertTrue(band.command("show").contains("language 1,"));
        assertEquals("zh", AppConfig.getLocalLanuage());
        assertTrue(screen.find("iv_language_zh").isShown());
        screen.back();

        String[][] rows = {{"rl_notification", "new_setting.NotificationActivity"}, {"rl_heartrate", "device.HeartRateSettingActivity"},
                {"rl_timeformat", "device.DeviceTimeFormatActivity"}, {"rl_reset", "new_setting.RestoreFactoryActivity"},
                {"rl_about_us", "new_setting.AboutUsActivity"}, {"rl_faq", "new_setting.FAQActivity"}};
        for (String[] row : rows) {
            opens(row[0], row[1]);
            screen.back();
        }

        screen.report();
        for (int i = 0; i < 5; i++) {
            screen.click("rl_version");
        }
        assertTrue(screen.report().contains("toast: 内部版本号(20190219155516)"));

        AppUtil.unbindDevice();
        screen.click("rl_timeformat");
        assertEquals(AdvancedActivity.class, screen.activity().getClass());
        assertTrue(screen.report().contains("toast: " + app.getString(R.string.no_bind_device)));
    }
}
