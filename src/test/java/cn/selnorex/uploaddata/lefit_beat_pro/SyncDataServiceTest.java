/*
 * Runs the band's sync service end to end on a simulated phone. The setup signs an account in with
 * the band bound and queues sport, sleep, heart and mood records on the band. It then subscribes
 * to global events and starts the app, waiting until the band is ready. A sync is requested by
 * broadcast and counts as done when the number of upload-finish broadcasts grows. The tests then
 * compare what the phone keeps, the events raised, the widget, and what the local server reports
 * for today. EventBus, the screen, the Bluetooth manager and the server are released after each
 * test.
 */
package cn.selnorex.uploaddata.lefit_beat_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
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
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.devicewidget.DeviceWidgetProvider;
import cn.selnorex.l38t.Accounts;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.config.DeviceSyncConfig;
import cn.selnorex.l38t.eventbus.GlobalEvent;
import cn.selnorex.l38t.model.database.DeviceStatusInfo;
import cn.selnorex.netlib.bean.heartRate.HeartBeat;
import cn.selnorex.netlib.bean.heartRate.HeartBeatObtain;
import cn.selnorex.netlib.bean.sleep.QuerySleep;
import cn.selnorex.netlib.bean.sleep.QuerySleepObtain;
import cn.selnorex.netlib.bean.sport.CountSportData;
import cn.selnorex.netlib.bean.sport.CountSportDetail;
import cn.selnorex.netlib.bean.sport.CountSportObtain;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;
import cn.selnorex.uploaddata.DeviceDataSaver;
import cn.selnorex.uploaddata.database.SportDataDB;

/** The band's records through the sync service as the app starts it, to the phone and the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class SyncDataServiceTest {

    private static final String ACCOUNT = "anna@example.com";
    /**
     * Action broadcast to request a sync. sync and the silent-band test send it with forceSync
     * set.
     */
    private static final String SYNC_NOW = "SyncDataService.cn.selnorex.YoggHr.ACTION_DEVICE_SYNC_NOW";
    /**
     * The broadcast that finished counts; a sync is treated as done only when one more of these
     * has been sent.
     */
    private static final String FINISH = "SyncDataService.cn.selnorex.YoggHr.ACTION_UPLOAD_HTTP_DATA_FINISH";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen(System.out);
    private final Band band = Band.get();
    /**
     * EventBus may call onEvent off the test thread, so the list is synchronized and event locks
     * it while iterating.
     */
    private final List<GlobalEvent> events = Collections.synchronizedList(new ArrayList<GlobalEvent>());
    /**
     * Every query covers this day from 00:00:00 to 23:59:59, so the records are expected to fall
     * on today.
     */
    private final String today = DateUtil.dateToDay(new Date());
    private Server server;

    @Subscribe
    public void onEvent(GlobalEvent event) {
        events.add(event);
    }

    /** A signed-in account with the band bound, then the app started, the band connected. */
    @Before
    public void startTheAppWithABoundBand() throws Exception {
        server = Accounts.server();
        Accounts.signInWithTheBand(screen, server, ACCOUNT);
        band.command("sport 08:00 1200 45000 900 600");
        band.command("sport 09:00 3000 120000 2300 1500");
        band.command("sleep -1/23:00 16");
        band.command("sleep -1/23:30 0");
        band.command("sleep 01:00 1");
        band.command("sleep 06:00 17");
        band.command("heart 08:00 72");
        band.command("mood 08:00 3 4");
        // Registered before the app starts, so no event raised during startup is missed.
        EventBus.getDefault().register(this);
        // The readiness hook must exist before onCreate; the test then waits for it to fire.
        final boolean[] ready = Accounts.whenTheBandIsReady();
        app.onCreate();
        until(() -> ready[0]);
    }

    @After
    public void tearDown() {
        // The default EventBus outlives the test, so this instance must be removed from it.
        EventBus.getDefault().unregister(this);
        screen.close();
        AppsBluetoothManager.getInstance(app).onDestroy();
        server.stop();
    }

    @Test
    public void aSyncKeepsTheRecordsUploadsThemAndTheNextOneOnlyTheNewOnes() throws Exception {
        sync();
        // 4200 is 1200 + 3000, the step values of the two sport records, stored for this account
        // after the sync.
        assertEquals(4200, DeviceStatusInfo.findByAccountId(ACCOUNT).getStep());
        assertTrue(DeviceSyncConfig.getLastSyncTime() > 0);
        // The first two events must come in this order: 1002 before 1003.
        assertEquals(1002, events.get(0).getCode());
        assertEquals(1003, events.get(1).getCode());
        // The 1014 event can come after the finish broadcast, so it is awaited separately. Its
        // target is a Bundle that carries the band's version.
        until(() -> event(1014) != null);
        assertEquals("2.9.46", ((Bundle) event(1014).getTarget()).getString("version"));
        assertEquals(4200, serverSteps());
        QuerySleep night = new QuerySleep();
        night.setAccountId(ACCOUNT);
        night.setStartTime(today + " 00:00:00");
        night.setEndTime(today + " 23:59:59");
        QuerySleepObtain sleeps = (QuerySleepObtain) Accounts.ask(screen, l -> RequestManager.getInstance().querySleep(night, l));
        assertEquals(390, sleeps.getSleeps().get(0).getSleepDuration(), 0);
        HeartBeat heart = new HeartBeat();
        heart.setAccountId(ACCOUNT);
        heart.setStartTime(today + " 00:00:00");
        heart.setEndTime(today + " 23:59:59");
        assertEquals(72, ((HeartBeatObtain) Accounts.ask(screen, l -> RequestManager.getInstance().heartBeat(heart, l))).getDetails().get(0).getHeartAvg());
        // The offline chart counts the kept records as the server does.
        CountSportDetail local = DeviceDataSaver.getLocalDbCountSportObtain(DateUtil.secToDate(today + " 00:00:00"),
                DateUtil.secToDate(today + " 23:59:59"), 1).getDetails().get(1);
        // Index 1 of the local count must hold the 3000 of the second sport record, with unit
        // format 10.
        assertEquals(10, local.getUnitFormat());
        assertEquals(3000, local.getStep());

        // Kept records changed on the phone would show on the server if they were sent again.
        ContentValues values = new ContentValues();
        values.put("step", 1);
        // Every kept row's step is set to 1. If the next sync uploaded those rows again, the
        // server total would differ from what the new record alone adds.
        DataSupport.updateAll(SportDataDB.class, values);
        band.command("sport 10:00 800 30000 600 400");
        sync();
        // Three rows are kept: the two old ones and the new one. The server total of 5000 is 4200
        // plus the new record's 800, so only the new record was sent.
        assertEquals(3, DataSupport.count(SportDataDB.class));
        assertEquals(5000, serverSteps());
    }

    @Test
    public void withoutNetworkTheRecordsWaitForIt() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        // Even with no active network the sync finishes, with its finish broadcast and the 1003
        // event, and the two records stay on the phone.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sync();
        assertTrue(event(1003) != null);
        assertEquals(2, DataSupport.count(SportDataDB.class));

        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // Restoring the network object alone has not uploaded anything yet.
        assertEquals(0, serverSteps());
        // The finish count is taken before the broadcast, so the wait ends only on the upload the
        // broadcast triggers.
        int finished = finished();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> finished() > finished);
        assertEquals(4200, serverSteps());
    }

    @Test
    public void aSilentBandFailsTheSync() {
        // The band stops answering, so the forced sync below gets no reply.
        band.silent = true;
        Bundle force = new Bundle();
        force.putBoolean("forceSync", true);
        SyncDataService.sendBroadcast(SYNC_NOW, force);
        // The band's reply is awaited 10 s, from the last sending (a reconnection sends again).
        until(() -> {
            // Each check first lets one second pass on the screen, so the service's wait can run
            // out within the 20 s limit of until.
            screen.waitSeconds(1);
            return !events.isEmpty();
        });
        assertEquals(1001, events.get(0).getCode());
        // A failed sync leaves the last sync time at 0.
        assertEquals(0, DeviceSyncConfig.getLastSyncTime());
    }

    @Test
    public void theWidgetsSyncTapSyncsAndRedrawsIt() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidgets(DeviceWidgetProvider.class, R.layout.widget_device, 1)[0];
        // Before any sync the widget shows 0 steps; the tap on its sync view must start a sync and
        // redraw it.
        assertEquals("0 steps today", text(widgets, widget, R.id.tv_widget_steps));
        widgets.getViewFor(widget).findViewById(R.id.tv_widget_sync).performClick();
        // Waits for both the 1003 event and a finish broadcast before reading the redrawn widget.
        until(() -> event(1003) != null && finished() > 0);
        assertEquals("4200 steps today", text(widgets, widget, R.id.tv_widget_steps));
        assertEquals("Connected", text(widgets, widget, R.id.tv_widget_connect));
        assertEquals("Battery 80%", text(widgets, widget, R.id.tv_widget_power));
        assertEquals("Sync complete", ShadowToast.getTextOfLatestToast());
    }

    private static String text(ShadowAppWidgetManager widgets, int widget, int id) {
        return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
    }

    /** A sync as the main screen asks it, until its uploads end. */
    private void sync() {
        events.clear();
        int finished = finished();
        Bundle force = new Bundle();
        force.putBoolean("forceSync", true);
        SyncDataService.sendBroadcast(SYNC_NOW, force);
        until(() -> finished() > finished);
    }

    private GlobalEvent event(int code) {
        // Iterating a synchronized list needs its lock; otherwise an event added during the loop
        // could break the iteration.
        synchronized (events) {
            for (GlobalEvent event : events) {
                if (event.getCode() == code) {
                    return event;
                }
            }
        }
        return null;
    }

    private int finished() {
        int n = 0;
        // Robolectric keeps every broadcast the app has sent, so this count only grows. Callers
        // take it before a sync and wait for it to rise.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            n += FINISH.equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    /** Today's steps the server counted from the uploads. */
    private int serverSteps() throws Exception {
        CountSportData count = new CountSportData();
        count.setAccountId(ACCOUNT);
        count.setStartTime(today + " 00:00:00");
        count.setEndTime(today + " 23:59:59");
        CountSportObtain obtain = (CountSportObtain) Accounts.ask(screen, l -> RequestManager.getInstance().countSportData(count, l));
        int steps = 0;
        // Sums the steps of every detail the server returns for today.
        for (CountSportDetail detail : obtain.getDetails()) {
            steps += detail.getStep();
        }
        return steps;
    }

    private void until(BooleanSupplier condition) {
        // Fails after 20 s and settles the screen between checks.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            screen.settle();
        }
    }
}
