package cn.selnorex.l38t.activity.draw;

import static cn.selnorex.l38t.activity.MainActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.MainActivity;
import cn.selnorex.l38t.activity.MainActivityTest;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;

/** The old charts as the old main screen's tiles open them, after a sync put the day on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class ChartActivitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen(System.out);
    private final Band band = Band.get();
    private Server server;

    @Before
    public void syncTheDay() throws Exception {
        server = MainActivityTest.signInWithABoundBand(app, screen, band);
        screen.start(MainActivity.class.getName());
        MainActivityTest.sync(screen);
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

    private void shows(String id, String text) {
        until(screen, () -> text.equals(text(id)));
    }

    /** The value of a TextViewWithUnit. */
    private String value(String id) {
        return ((TextView) ((ViewGroup) screen.find(id)).getChildAt(0)).getText().toString();
    }

    @Test
    public void eachTileShowsItsCountsByWeekAndMonth() {
        String[][] tiles = {{"ll_main_menu2", "Total: 165.0 kcal"}, {"ll_main_menu4", "Total: 3.20 km"}, {"ll_main_menu5", "Total: 35 min"}};
        for (String[] tile : tiles) {
            screen.click(tile[0]);
            shows("tv_total", tile[1]);
            screen.back();
        }

        // The band's new steps are read when the chart opens, sent to the server, and shown.
        band.command("sport 10:00 800 30000 600 400");
        screen.click("ll_main_menu1");
        assertEquals(SportStepChartActivity.class, screen.activity().getClass());
        shows("tv_total", "Total: 5000 steps");
        screen.click("tv_tab_right");
        shows("tv_day", new SimpleDateFormat("yyyy/MM").format(Calendar.getInstance().getTime()));
        shows("tv_total", "Total: 5000 steps");
        screen.click("tv_day_next");
        assertTrue(screen.report().contains("toast: " + app.getString(R.string.no_more_data)));
        screen.click("tv_day_pre");
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        shows("tv_day", new SimpleDateFormat("yyyy/MM").format(before.getTime()));
        shows("tv_total", "Total: 0 steps");
        screen.back();

        screen.click("ll_main_menu3");
        shows("tv_total", "Total: 6 h 30 min");
        assertEquals("Deep sleep 1 h 30 min", text("tv_deep_sleep"));
        assertEquals("Light sleep 5 h 0 min", text("tv_light_sleep"));
        screen.click("tv_tab_center");
        shows("tv_avg", "Daily average: 6 h 30 min");
        assertEquals(View.GONE, screen.activity().findViewById(R.id.rl_sleep).getVisibility());
    }

    @Test
    public void theHeartChartShowsTheDaysReadingsAndOpensItsSetting() {
        band.command("heart 10:00 90");
        screen.click("ll_main_menu7");
        assertEquals(HeartRateChartActivity.class, screen.activity().getClass());
        until(screen, () -> ((ListView) screen.find("lv_heart_beat")).getCount() == 3);
        assertEquals("90", value("tvwu_max"));
        assertEquals("80", value("tvwu_avg"));
        assertEquals("72", value("tvwu_min"));
        assertEquals("10:00", ((TextView) ((ListView) screen.find("lv_heart_beat")).getAdapter().getView(0, null, null)
                .findViewById(R.id.tv_heart_time)).getText().toString());

        // A day without readings shows none, and no figures of another day.
        screen.click("tv_day_pre");
        until(screen, () -> screen.find("ll_no_data").isShown());
        assertEquals("0", value("tvwu_max"));
        assertEquals("0", value("tvwu_min"));
        screen.click("tv_day_next");
        screen.click("tv_day_next");
        assertTrue(screen.report().contains("toast: " + app.getString(R.string.no_more_data)));

        screen.click("ll_bar_right");
        assertEquals("cn.selnorex.l38t.activity.device.HeartRateSettingActivity", screen.activity().getClass().getName());
    }
}
