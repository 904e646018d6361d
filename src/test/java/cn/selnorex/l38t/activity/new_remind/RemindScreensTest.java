/*
 * Runs the reminder list and editor under Robolectric against a simulated band, reached through
 * the BandGatt shadow and the app's Bluetooth manager. Setup grants permissions, makes the band
 * the default device and waits until it is ready. bandHolds writes reminders straight to the band,
 * as another phone would. Each test checks three things: the list rows, the local reminder count,
 * and the band's own listing from reminders(). Band switches such as silent and lose make the band
 * fail or drop a reminder.
 */
package cn.selnorex.l38t.activity.new_remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.data.RemindSetting;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.Accounts;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.show.HourMinView;
import cn.selnorex.l38t.model.database.RemindDataModel;
import cn.selnorex.l38t.utils.RemindHelper;
import cn.selnorex.phone.Screen;

/**
 * The reminders of a bound band: the list read from the band, the editor's add and edit, the
 * switch and the delete, each checked against what the band then holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class RemindScreensTest {

    /**
     * Seven-character week patterns turned into a byte by RemindHelper; the list shows them as
     * "Mon Wed" and "Sat Sun".
     */
    private static final String MON_WED = "0000101", SAT_SUN = "1100000";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen(System.out);
    private final Band band = Band.get();
    @Before
    public void bound() throws Exception {
        screen.grant();
        // The ready flag is set in place by the callback that Accounts registers, and until polls
        // it.
        final boolean[] ready = Accounts.whenTheBandIsReady();
        BluetoothConfig.setDefaultMac(app, Band.MAC);
        AppsBluetoothManager.getInstance(app);
        until(() -> ready[0]);
    }

    @After
    public void tearDown() {
        screen.close();
        // Destroys the manager, so the next test's setup starts a new one.
        AppsBluetoothManager.getInstance(app).onDestroy();
    }

    @Test
    public void theListShowsWhatTheBandHoldsAndTheEmptyStateWhenItHoldsNone() throws Exception {
        screen.start(RemindListActivity.class.getName());
        // A band with no reminders shows the empty-state view.
        until(() -> screen.find("ll_no_remind_notes").isShown());

        bandHolds(5, 7, 30, MON_WED, 1, "");
        bandHolds(7, 21, 5, SAT_SUN, 0, "Tea");
        // Reopening the list reads the band again.
        screen.back();
        screen.start(RemindListActivity.class.getName());
        until(() -> rows() == 2);
        // Type 5 is shown as Sport, and a reminder that isn't custom has no text row.
        assertEquals(Arrays.asList("07:30", "Sport", "Mon Wed", "on"), row(0));
        assertEquals(Arrays.asList("21:05", "Custom", "Sat Sun", "Tea", "off"), row(1));
        assertEquals(2, RemindDataModel.getAllCount());

        // Eight more reminders make ten, and an eleventh is refused with a toast on the list
        // screen.
        for (int hour = 0; hour < 8; hour++) {
            bandHolds(0, hour, 0, MON_WED, 1, "");
        }
        screen.back();
        screen.start(RemindListActivity.class.getName());
        until(() -> rows() == 10);
        screen.click("btn_addReminder");
        assertEquals(app.getString(R.string.remind_num_over), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.activity() instanceof RemindListActivity);

        // A reminder lost on the way: the read fails and the phone keeps its copy.
        band.lose.add(5);
        screen.back();
        screen.start(RemindListActivity.class.getName());
        until(() -> app.getString(R.string.remind_sync_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The phone's ten reminders are kept after the failed read.
        assertEquals(10, RemindDataModel.getAllCount());
    }

    @Test
    public void anAddedReminderIsCheckedSentAndKeptOnlyOnceTheBandHasIt() throws Exception {
        screen.start(RemindListActivity.class.getName());
        screen.click("btn_addReminder");
        // Saving with no type chosen is refused.
        screen.click("btn_save");
        assertEquals(app.getString(R.string.select_remind_type), ShadowToast.getTextOfLatestToast());
        screen.click("radiobutton6");
        // The custom type pre-fills its note with "Custom".
        assertEquals("Custom", text("et_note"));
        // A blank note is refused.
        screen.type("et_note", " ");
        screen.click("btn_save");
        assertEquals(app.getString(R.string.remind_content_null), ShadowToast.getTextOfLatestToast());
        screen.type("et_note", "Call mum at the station");
        // The note is cut to 20 characters.
        assertEquals("Call mum at the stat", text("et_note"));
        screen.click("btn_save");
        assertEquals(app.getString(R.string.select_remind_day), ShadowToast.getTextOfLatestToast());
        screen.click("tb_sat");
        screen.click("tb_sun");

        // While the band is silent, saving fails and nothing is stored locally.
        band.silent = true;
        save();
        until(() -> app.getString(R.string.setting_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, RemindDataModel.getAllCount());
        assertTrue(screen.activity() instanceof NewEditRemindActivity);
        band.silent = false;
        save();
        until(() -> screen.activity() instanceof RemindListActivity && rows() == 1);
        // The time is whatever the editor started with, so it is read back from the row.
        List<String> shown = row(0);
        assertEquals(Arrays.asList("Custom", "Sat Sun", "Call mum at the stat", "on"), shown.subList(1, 5));
        assertEquals(Arrays.asList(reminder(7, shown.get(0), "Sat, Sun", "on", "Call mum at the stat")), reminders());

        // The same time on one of its days is refused; another day at that time is taken.
        screen.click("btn_addReminder");
        // Takes the type that is stored as 5 (Sport).
        screen.click("radiobutton");
        setTime(shown.get(0));
        // Sunday overlaps the first reminder at the same time, so it is refused; swapping it for
        // Monday is allowed.
        screen.click("tb_sun");
        screen.click("btn_save");
        assertEquals(app.getString(R.string.remind_time_same), ShadowToast.getTextOfLatestToast());
        screen.click("tb_sun");
        screen.click("tb_mon");
        save();
        until(() -> screen.activity() instanceof RemindListActivity && rows() == 2);
        // The new reminder is held second on the band.
        assertEquals(reminder(5, shown.get(0), "Mon", "on", ""), reminders().get(1));
    }

    @Test
    public void anEditedReminderKeepsItsDaysAndTheBandTakesTheNewValuesAndItsSwitch() throws Exception {
        bandHolds(5, 7, 30, MON_WED, 1, "");
        bandHolds(0, 8, 30, SAT_SUN, 1, "");
        screen.start(RemindListActivity.class.getName());
        until(() -> rows() == 2);
        screen.click("tv_edit");
        // In edit mode, tapping a row opens it in the editor with its type and days ticked.
        screen.item("lv_remind_notes", 0);
        assertTrue(((CompoundButton) screen.find("radiobutton")).isChecked());
        assertEquals(Arrays.asList(true, false, true, false, false, false, false), days());
        // One hour step moves 07:30 to 08:30, which is refused; a second step gives 09:30.
        screen.click("wp_hour");
        screen.click("btn_save");
        assertEquals(app.getString(R.string.remind_time_same), ShadowToast.getTextOfLatestToast());
        screen.click("wp_hour");
        screen.click("tb_fri");
        // Another app comes to the front and goes: what was picked stays.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen.activity());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen.activity());
        save();
        until(() -> screen.activity() instanceof RemindListActivity && row(0).get(0).equals("09:30"));
        assertEquals(Arrays.asList("09:30", "Sport", "Mon Wed Fri", "on"), row(0));
        assertEquals(reminder(5, "09:30", "Mon, Wed, Fri", "on", ""), reminders().get(0));

        // The switch: cancelled, failed, then set.
        screen.click("tb_remind_switch");
        // Cancelling the confirmation leaves the switch as it was.
        screen.click("btn_dialog_cancel");
        assertEquals("on", row(0).get(3));
        band.silent = true;
        // A silent band makes the switch fail and keeps it on.
        screen.click("tb_remind_switch");
        screen.click("btn_dialog_ok");
        until(() -> app.getString(R.string.setting_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("on", row(0).get(3));
        band.silent = false;
        screen.click("tb_remind_switch");
        screen.click("btn_dialog_ok");
        until(() -> app.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("off", row(0).get(3));
        assertEquals(reminder(5, "09:30", "Mon, Wed, Fri", "off", ""), reminders().get(0));
        screen.back();
        // The off state survives reopening the list, since it is read back from the band.
        screen.start(RemindListActivity.class.getName());
        until(() -> rows() == 2);
        assertEquals("off", row(0).get(3));
    }

    @Test
    public void aReminderIsDeletedFromTheBandAfterTheConfirmation() throws Exception {
        bandHolds(7, 21, 5, SAT_SUN, 1, "Tea");
        bandHolds(4, 6, 45, MON_WED, 1, "");
        screen.start(RemindListActivity.class.getName());
        until(() -> rows() == 2);
        screen.click("tv_edit");
        // Deletes the first row, the "Tea" reminder, once the confirmation is accepted.
        screen.click("btn_remind_del");
        screen.click("btn_dialog_cancel");
        assertEquals(2, reminders().size());

        screen.click("btn_remind_del");
        screen.click("btn_dialog_ok");
        until(() -> rows() == 1);
        // Type 4 is shown as "Wake up".
        assertEquals(Arrays.asList("06:45", "Wake up", "Mon Wed", "on"), row(0));
        assertEquals(Arrays.asList(reminder(4, "06:45", "Mon, Wed", "on", "")), reminders());
        assertEquals(1, RemindDataModel.getAllCount());
    }

    /** The band takes a reminder as another phone would have set it. */
    private void bandHolds(int type, int hour, int min, String week, int on, String note) {
        final boolean[] done = new boolean[1];
        // The note is sent as UTF-8 bytes, and its length is added to the six fixed bytes in the
        // size.
        byte[] text = note.getBytes(StandardCharsets.UTF_8);
        // Only the first byte of the converted week pattern is used.
        byte h = (byte) hour, m = (byte) min, w = RemindHelper.binaryStr2Bytes(week)[0];
        AppsBluetoothManager.getInstance(app).sendCommand(new RemindSetting(new BaseCommand.CommandResultCallback() {
            public void onSuccess(BaseCommand command) {
                done[0] = true;
            }

            // Failure is ignored, so a failed write shows up as until failing.
            public void onFail(BaseCommand command) {
            }
        }, 6 + text.length, (byte) 0, (byte) type, h, m, w, (byte) on, text, (byte) type, h, m, w, (byte) on));
        until(() -> done[0]);
    }

    private void save() {
        screen.click("btn_save");
        // Saving asks for confirmation, which is accepted.
        screen.click("btn_dialog_ok");
    }

    /** Moves the editor's wheels as a user does, to HH:mm. */
    private void setTime(String time) {
        HourMinView view = (HourMinView) screen.find("hmView");
        // Steps each wheel until it reads the "HH:mm" value; the hour is characters 0–1 and the
        // minute is from character 3 on.
        while (view.getTime()[0] != Integer.parseInt(time.substring(0, 2))) {
            screen.click("wp_hour");
        }
        while (view.getTime()[1] != Integer.parseInt(time.substring(3))) {
            screen.click("wp_min");
        }
    }

    private List<Boolean> days() {
        List<Boolean> days = new ArrayList<>();
        // Monday to Sunday, the same order as the list that days is compared with.
        for (String day : new String[]{"mon", "tue", "wed", "thu", "fri", "sat", "sun"}) {
            days.add(((CompoundButton) screen.find("tb_" + day)).isChecked());
        }
        return days;
    }

    private static String reminder(int type, String time, String days, String on, String text) {
        // For example, reminder(5, "09:30", "Mon, Wed, Fri", "on", "") gives "type 5 09:30 Mon,
        // Wed, Fri on " with a trailing space.
        return "type " + type + " " + time + " " + days + " " + on + " " + text;
    }

    /** The reminders the band holds, as `band show` prints them. */
    private List<String> reminders() {
        List<String> held = new ArrayList<>();
        for (String line : band.command("show").split("\n")) {
            // Strips the 17-character prefix "  band reminder: ".
            if (line.startsWith("  band reminder: ")) {
                held.add(line.substring(17));
            }
        }
        return held;
    }

    private int rows() {
        View list = screen.find("lv_remind_notes");
        // A hidden list counts as zero rows, so polling for a count works while the empty state is
        // shown.
        return list.isShown() ? ((ListView) list).getCount() : 0;
    }

    /** The shown texts of row n: time, type, days, a custom one's text, and its switch. */
    private List<String> row(int n) {
        ListView list = (ListView) screen.find("lv_remind_notes");
        View row = list.getChildAt(n);
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.tv_remind_time, R.id.tv_remind_type, R.id.tv_remind_week, R.id.tv_remind_text}) {
            TextView view = row.findViewById(id);
            // Leaves out texts that are hidden, so a non-custom row has four entries and a custom
            // row five.
            if (view.isShown()) {
                shown.add(view.getText().toString());
            }
        }
        shown.add(((CompoundButton) row.findViewById(R.id.tb_remind_switch)).isChecked() ? "on" : "off");
        return shown;
    }

    private String text(String id) {
        return ((TextView) screen.find(id)).getText().toString();
    }

    private void until(BooleanSupplier condition) {
        Accounts.until(screen, condition);
    }
}
