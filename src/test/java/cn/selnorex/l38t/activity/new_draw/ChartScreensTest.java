/*
 * Setup signs in with the band and writes records into it with day offsets computed from today's
 * calendar. It then runs app.onCreate again and waits for the band-ready flag. open waits for a
 * new upload-finished broadcast and for the loading dialog to close. click waits until the
 * screen's text report has not changed for half a second. Bars and sleep stages are read by
 * reflection from the chart view's private fields and compared as maps. assertSoon polls them for
 * up to five seconds, and until here fails with "timed out" after twenty.
 */
package cn.selnorex.l38t.activity.new_draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.Accounts;
import cn.selnorex.l38t.UI.showView.datachart.BaseDataChartView;
import cn.selnorex.l38t.activity.device.HeartRateSettingActivity;
import cn.selnorex.l38t.eventbus.GlobalEvent;
import cn.selnorex.l38t.model.database.DeviceStatusInfo;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;
import cn.selnorex.uploaddata.database.HeartDataDB;

/**
 * The chart screens as the user opens them with the band bound: each one reads its kind from the
 * band, uploads it and shows the server's counts. The band's records lie in last week (steps on
 * Monday and Tuesday, nights ending on Sunday and Monday) and yesterday (heart rates), so every run
 * sees the same bars.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class ChartScreensTest {

    /**
     * The device status written by a band read is looked up under this account.
     */
    private static final String ACCOUNT = "anna@example.com";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen(System.out);
    private final Band band = Band.get();
    /**
     * Each calendar starts at now and is moved back to its day of last week in setup.
     */
    private final Calendar sunday = Calendar.getInstance();
    private final Calendar monday = Calendar.getInstance();
    private final Calendar tuesday = Calendar.getInstance();
    /**
     * Synchronized, so codes posted from threads other than the test's can be added while the test
     * reads the list.
     */
    private final List<Integer> events = Collections.synchronizedList(new ArrayList<Integer>());
    private Server server;

    @Before
    public void startTheAppWithABoundBand() throws Exception {
        server = Accounts.server();
        Accounts.signInWithTheBand(screen, server, ACCOUNT);
        // Days ago of last week's Sunday (Sunday = 1, so today - (dow - 1) - 7).
        int sun = sunday.get(Calendar.DAY_OF_WEEK) + 6;
        // For example, on a Wednesday DAY_OF_WEEK is 4, so sun is 10 and mon is 9. Sunday is 10
        // days ago, Monday 9, and Tuesday 1 - 9 = -8, that is 8 days ago.
        int mon = sun - 1;
        sunday.add(Calendar.DATE, -sun);
        monday.add(Calendar.DATE, -mon);
        tuesday.add(Calendar.DATE, 1 - mon);
        // Monday's two records carry 1200 and 5000, which add up to the 6200 of Monday's bar, and
        // Tuesday's one carries 3000.
        band.command("sport -" + mon + "/08:00 1200 45000 900 600");
        band.command("sport -" + mon + "/17:00 5000 200000 3800 2400");
        band.command("sport -" + (mon - 1) + "/08:00 3000 120000 2300 1500");
        for (String record : new String[]{"1/23:00 16", "1/23:30 0", "0/01:00 1", "0/03:00 2", "0/03:10 1", "0/06:00 17",
                "0/23:00 16", "0/23:40 0", "-1/02:00 1", "-1/06:30 17"}) {
            // Each offset is relative to last week's Sunday, and adding sun turns it into days
            // ago. With sun 10, "1/23:00 16" becomes "sleep -11/23:00 16" and "-1/02:00 1" becomes
            // "sleep -9/02:00 1".
            band.command("sleep -" + (sun + Integer.parseInt(record.substring(0, record.indexOf('/')))) + record.substring(record.indexOf('/')));
        }
        // Yesterday's readings at 07:00, 08:00 and 09:30 become chart keys 420, 480 and 570, the
        // minutes into the day.
        band.command("heart -1/07:00 65");
        band.command("heart -1/08:00 88");
        band.command("heart -1/09:30 110");
        final boolean[] ready = Accounts.whenTheBandIsReady();
        // The ready flag is taken before the app's onCreate runs again, and setup then waits for
        // it.
        app.onCreate();
        until(() -> ready[0]);
    }

    @After
    public void tearDown() {
        screen.close();
        AppsBluetoothManager.getInstance(app).onDestroy();
        server.stop();
    }

    @Test
    public void sportBarsOfTheWeekAndMonthFromTheServerWithTheTappedDaysFigures() throws Exception {
        open(SportChartActivity.class);
        click("tv_day_next");
        // Today is the newest day, so stepping forward only shows this toast; stepping back opens
        // last week.
        assertEquals("No data after today", ShadowToast.getTextOfLatestToast());
        click("tv_day_pre");
        // Keys 1 and 2 are Monday and Tuesday. The total is 6200 + 3000 = 9200 and the average
        // 9200 / 2 = 4600, taken over the two days with data.
        assertBars(bars(1, 6200f, 2, 3000f));
        assertText("9200 steps", "tvwu_total_step");
        assertText("4600 steps", "tvwu_avg_step");
        // A tap on the chart shows one day's figures, and a second tap moves to a day with 120.0
        // kcal.
        click("data_chart");
        assertText("245.0 kcal", "tvwu_cal");
        assertText("4.70 km", "tvwu_dis");
        assertText("50 min", "tvwu_time");
        click("data_chart");
        assertText("120.0 kcal", "tvwu_cal");

        click("tv_tab_right");
        // The month view keys bars by day of the month and keeps only days in Sunday's month.
        assertBars(month(monday, 6200f, tuesday, 3000f));
    }

    @Test
    public void offlineTheSportBarsComeFromTheBandsRecordsKeptOnThePhone() throws Exception {
        // Offline the bars must still match the online ones, built from the records the phone
        // kept.
        screen.phone("offline", "");
        open(SportChartActivity.class);
        click("tv_day_pre");
        assertBars(bars(1, 6200f, 2, 3000f));
        assertText("9200 steps", "tvwu_total_step");
    }

    @Test
    public void sleepOfTheDayAsStagesAndOfTheWeekAndMonthAsBars() throws Exception {
        open(SleepChartActivity.class);
        click("tv_tab_center");
        click("tv_day_pre");
        // Keys 0 and 1 are Sunday and Monday. 380 + 410 = 790 minutes is 13 h 10 min, and 790 / 2
        // = 395 is 6 h 35 min.
        assertBars(bars(0, 380f, 1, 410f));
        assertText("13 h 10 min", "tvwu_total");
        assertText("6 h 35 min", "tvwu_avg");
        click("data_chart");
        assertText("1 h 30 min", "tv_deep_sleep_tip");
        assertText("4 h 50 min", "tv_lite_sleep_tip");
        assertText("1 times awake", "tv_awake_count_tip");

        // The day of last week's Sunday: the night that ended that morning.
        click("tv_tab_left");
        // 380 minutes is 6 h 20 min, the same night as Sunday's bar.
        assertText("6 h 20 min", "tvwu_total");
        assertText("1 h 30 min", "tv_deep_sleep_tip");
        assertText("4 h 50 min", "tv_lite_sleep_tip");
        assertText("1 times awake", "tv_awake_count_tip");
        Map<Integer, String> stages = new TreeMap<>();
        for (Map.Entry<Integer, ?> value : ((Map<Integer, ?>) field(chartView(), "values")).entrySet()) {
            stages.put(value.getKey(), field(value.getValue(), "type") + ":" + field(value.getValue(), "value"));
        }
        // A TreeMap orders the stages by key, so the string compares in a fixed order.
        assertEquals("{0=16:30, 1=0:90, 2=1:120, 3=2:10, 4=1:170}", stages.toString());

        click("tv_tab_right");
        assertBars(month(sunday, 380f, monday, 410f));
    }

    @Test
    public void heartRateOfTheDayFromThePhoneAndTheServer() throws Exception {
        open(HeartRateChartActivity.class);
        // Today has no readings, so the empty-state text shows.
        assertText("No readings on this day", "ll_no_data");
        click("tv_day_pre");
        assertSoon("{420=65, 480=88, 570=110}", this::heartRates);
        assertText("110 bpm", "tvwu_max");
        // (65 + 88 + 110) / 3 = 87.67, and the screen shows 87.
        assertText("87 bpm", "tvwu_avg");
        assertText("65 bpm", "tvwu_min");
        assertText("09:30 110 bpm 08:00 88 bpm 07:00 65 bpm", "lv_heart_beat");

        // Without the phone's copy the day comes from the server. The phone's (empty) copy is read
        // at the same time and shows if it comes last, which a server on this machine can cause.
        DataSupport.deleteAll(HeartDataDB.class);
        // Each try steps off the day and back to load it again. After at most three tries, the
        // assertion judges the last load.
        int tries = 0;
        do {
            click("tv_day_next");
            click("tv_day_pre");
        } while (!heartRates().equals("{420=65, 480=88, 570=110}") && ++tries < 3);
        assertEquals("{420=65, 480=88, 570=110}", heartRates());

        // The sync row opens the heart-rate settings screen.
        click("rl_sync");
        assertTrue(screen.activity() instanceof HeartRateSettingActivity);
    }

    @Test
    public void withoutTheServerTheChartsShowTheCountsTheyKept() throws Exception {
        // Round 0 runs with the server and round 1 after stopping it. Both must show the same bars
        // and sleep total.
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                server.stop();
            }
            open(SportChartActivity.class);
            click("tv_day_pre");
            assertBars(bars(1, 6200f, 2, 3000f));
            screen.back();
            open(SleepChartActivity.class);
            click("tv_tab_center");
            click("tv_day_pre");
            assertBars(bars(0, 380f, 1, 410f));
            click("tv_tab_left");
            assertText("6 h 20 min", "tvwu_total");
            screen.back();
        }
    }

    @Test
    public void eachVisitReadsTheBandShowsTheLoadingUploadsAndReloads() throws Exception {
        // The test subscribes so onEvent can collect the code of every GlobalEvent posted during
        // the visit.
        EventBus.getDefault().register(this);
        // Without a day offset the record is for today. Its 500 steps must reach the device status
        // and, after the upload, the chart.
        band.command("sport 00:00 500 20000 400 300");
        open(SportChartActivity.class);
        assertEquals(500, DeviceStatusInfo.findByAccountId(ACCOUNT).getStep());
        assertEquals("[1002, 1015, 1022, 1023]", events.toString());
        // Zero-based weekday, with Sunday as 0. Passing the same key twice to bars leaves one
        // entry, so the map is {today=500}.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // Only the upload gave the server today's steps: the screen reloaded when it finished.
        assertBars(bars(today, 500f, today, 500f));

        events.clear();
        // A second record of 700 makes 1200 for today. Leaving for the heart-rate settings and
        // coming back starts a new read, and the test waits for its upload to finish.
        band.command("sport 00:01 700 20000 400 300");
        screen.start(HeartRateSettingActivity.class.getName());
        int finished = finished();
        screen.back();
        until(() -> finished() > finished);
        assertEquals(1200, DeviceStatusInfo.findByAccountId(ACCOUNT).getStep());
        assertBars(bars(today, 1200f, today, 1200f));
        EventBus.getDefault().unregister(this);

        // A band that doesn't answer: the loading closes and the screen says so.
        band.silent = true;
        screen.start(HeartRateSettingActivity.class.getName());
        screen.back();
        // The loading dialog shows while the silent band is read. The test polls each second for
        // the failure toast and then checks that the dialog has closed.
        assertTrue(screen.report().contains("(dialog)"));
        until(() -> {
            screen.waitSeconds(1);
            return "Sync failed".equals(ShadowToast.getTextOfLatestToast());
        });
        assertTrue(!screen.report().contains("(dialog)"));
    }

    @Subscribe
    public void onEvent(GlobalEvent event) {
        events.add(event.getCode());
    }

    /** Opens the chart and lets its band read and upload end. */
    private void open(Class<?> chart) throws Exception {
        // The count is taken before starting, so only this visit's upload ends the wait.
        int finished = finished();
        screen.start(chart.getName());
        until(() -> finished() > finished && !screen.report().contains("(dialog)"));
        quiet();
    }

    /** A tap, then the loads it started: the texts stay the same for half a second. */
    private void click(String id) throws InterruptedException {
        screen.click(id);
        quiet();
    }

    /**
     * Returns once the report has stayed the same for 500 ms, or after ten seconds without
     * failing. The empty starting text makes the first report restart the half second.
     */
    private void quiet() throws InterruptedException {
        String shown = "";
        long end = System.currentTimeMillis() + 10000;
        for (long since = System.currentTimeMillis(); System.currentTimeMillis() - since < 500 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            screen.settle();
            String now = screen.report();
            if (!now.equals(shown)) {
                shown = now;
                since = System.currentTimeMillis();
            }
        }
    }

    /**
     * Counts every broadcast Robolectric recorded with the upload-finished action since the app
     * started, so the count only grows.
     */
    private int finished() {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            n += "SyncDataService.cn.selnorex.YoggHr.ACTION_UPLOAD_HTTP_DATA_FINISH".equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    private View chartView() {
        // The chart is the first child of its holder.
        return ((ViewGroup) screen.find("ll_dataChart")).getChildAt(0);
    }

    private void assertBars(Map<Integer, Float> bars) {
        // The supplier returns null until the chart is a BaseDataChartView, so a chart that is not
        // drawn yet keeps assertSoon waiting instead of failing.
        assertSoon(bars, () -> chartView() instanceof BaseDataChartView ? field(chartView(), "datas") : null);
    }

    private void assertText(String text, String id) {
        assertSoon(text, () -> text(id));
    }

    /** What the screen shows, once it is that (the app loads on its own threads too). */
    private void assertSoon(Object expected, Supplier<Object> shown) {
        // The last assertEquals reports the value shown when the five seconds ran out.
        long end = System.currentTimeMillis() + 5000;
        while (!expected.equals(shown.get()) && System.currentTimeMillis() < end) {
            screen.waitSeconds(0.1);
        }
        assertEquals(expected, shown.get());
    }

    private String heartRates() {
        Map<Integer, Object> rates = new TreeMap<>();
        // Keys are sorted by the TreeMap, so the string always lists the minutes in order.
        for (Map.Entry<Integer, ?> rate : ((Map<Integer, ?>) field(chartView(), "datas")).entrySet()) {
            rates.put(rate.getKey(), field(rate.getValue(), "heartAvg"));
        }
        return rates.toString();
    }

    /**
     * A map of two bars; Map.equals compares entries, so insertion order does not matter when
     * comparing.
     */
    private static Map<Integer, Float> bars(int key1, float value1, int key2, float value2) {
        Map<Integer, Float> bars = new LinkedHashMap<>();
        bars.put(key1, value1);
        bars.put(key2, value2);
        return bars;
    }

    /** The two days' bars in the month shown (last week's Sunday's month). */
    private Map<Integer, Float> month(Calendar day1, float value1, Calendar day2, float value2) {
        Map<Integer, Float> bars = new LinkedHashMap<>();
        // DAY_OF_MONTH minus 1 gives the zero-based key. If Sunday falls on the 30th and Monday on
        // the 1st of the next month, only {29=380} is kept.
        if (day1.get(Calendar.MONTH) == sunday.get(Calendar.MONTH)) {
            bars.put(day1.get(Calendar.DAY_OF_MONTH) - 1, value1);
        }
        if (day2.get(Calendar.MONTH) == sunday.get(Calendar.MONTH)) {
            bars.put(day2.get(Calendar.DAY_OF_MONTH) - 1, value2);
        }
        return bars;
    }

    /** The texts shown in the view, joined by spaces. */
    private String text(String id) {
        StringBuilder text = new StringBuilder();
        texts(screen.find(id), text);
        return text.toString().trim();
    }

    /**
     * Walks the views depth first and collects only shown, non-empty text views. text trims the
     * leading space.
     */
    private static void texts(View view, StringBuilder text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            text.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static Object field(Object object, String name) {
        // Checks the class and then each superclass, so fields declared in a base chart class are
        // found too. If no class declares the name, an IllegalArgumentException with that name is
        // thrown.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // on to the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    private void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        // Each pass settles the screen. Twenty seconds after the call the assertion fails with
        // "timed out".
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            screen.settle();
        }
    }
}
