package cn.selnorex.l38t.activity.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.MainActivityTest;
import cn.selnorex.l38t.model.database.RemindDataModel;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;
import kankan.wheel.widget.WheelView;

/** The old reminder screens with the band: its list after setting its clock, add, edit, switch, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class RemindListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen(System.out);
    private final Band band = Band.get();
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = MainActivityTest.signInWithABoundBand(app, screen, band);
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

    private String toasts() {
        return screen.report();
    }

    private void save() {
        screen.click("btn_save");
        screen.click("btn_dialog_ok");
    }

    /** Turns the time popup's wheels to hh:mm and saves. */
    private void pickTime(int hour, int minute) {
        screen.click("tv_time");
        while (((WheelView) screen.find("wv_hour")).getCurrentItem() != hour) {
            screen.click("wv_hour");
        }
        while (((WheelView) screen.find("wv_min")).getCurrentItem() != minute) {
            screen.click("wv_min");
        }
        screen.click("timeWheelSave");
    }

    /** The band's reminders, one a line: "type T HH:MM week BITS on|off". */
    private String bandReminders() {
        StringBuilder reminders = new StringBuilder();
        Matcher m = Pattern.compile("band reminder: (.*\\S)").matcher(band.command("show"));
        while (m.find()) {
            reminders.append(m.group(1)).append("\n");
        }
        return reminders.toString();
    }

    @Test
    public void remindersAreAddedEditedSwitchedAndDeletedOnTheBand() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        screen.start(RemindListActivity.class.getName());
        Matcher clock = Pattern.compile("clock (\\S+),").matcher(band.command("show"));
        assertTrue(clock.find());
        assertTrue(Math.abs(Duration.between(LocalDateTime.now(), LocalDateTime.parse(clock.group(1))).toMinutes()) < 2);
        assertTrue(toasts().contains(app.getString(R.string.remind_sync_ok)));
        assertTrue(screen.find("ll_no_remind_notes").isShown());

        screen.click("btn_addReminder");
        save();
        assertTrue(toasts().contains(app.getString(R.string.select_remind_type)));
        screen.click("radiobutton3");
        save();
        assertTrue(toasts().contains(app.getString(R.string.select_remind_day)));
        screen.click("tb_mon");
        screen.click("tb_wed");
        pickTime(7, 30);
        String time = "07:30";
        assertEquals(time, text("tv_time"));
        save();
        assertEquals(RemindListActivity.class, screen.activity().getClass());
        assertEquals("Eat", text("tv_remind_type"));
        assertEquals("Mon Wed", text("tv_remind_week"));
        assertEquals("type 0 " + time + " week 101 on\n", bandReminders());

        // A second one at the same time on the same days is refused.
        screen.click("btn_addReminder");
        screen.click("radiobutton");
        screen.click("tb_wed");
        pickTime(7, 30);
        save();
        assertTrue(toasts().contains(app.getString(R.string.remind_time_same)));
        screen.back();

        // The list is the band's: it comes back from the band when the phone has none.
        DataSupport.deleteAll(RemindDataModel.class);
        screen.back();
        screen.start(RemindListActivity.class.getName());
        assertEquals("Eat", text("tv_remind_type"));

        screen.click("tv_edit");
        screen.item("lv_remind_notes", 0);
        assertTrue(((RadioButton) screen.find("radiobutton3")).isChecked());
        screen.click("radiobutton");
        save();
        assertEquals("Sport", text("tv_remind_type"));
        assertEquals("type 5 " + time + " week 101 on\n", bandReminders());

        screen.click("tb_remind_switch");
        screen.click("btn_dialog_ok");
        assertEquals("type 5 " + time + " week 101 off\n", bandReminders());

        screen.click("tv_edit");
        screen.click("btn_remind_del");
        assertEquals("", bandReminders());
        assertEquals(0, RemindDataModel.getAllCount());
    }
}
