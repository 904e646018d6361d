/*
 * Tests the band's Bluetooth manager against a simulated band. connect registers a listener that
 * logs connection events as strings, obtains the manager and waits until it reports that commands
 * can be sent. Commands report through a shared callback into the succeeded and failed lists.
 * until idles the main looper about every 5 ms for up to 10 s, and backgroundDone waits for the
 * manager's background thread. The manager is destroyed after each test if one was created.
 */
package com.selnorex.bluetooth.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.selnorex.bluetooth.bean.SportsData;
import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.protocol.command.data.GetSportData;
import com.selnorex.bluetooth.protocol.command.data.RemindSetting;
import com.selnorex.bluetooth.protocol.command.device.BatteryPower;
import com.selnorex.bluetooth.protocol.command.device.Unit;
import com.selnorex.bluetooth.protocol.command.setting.GoalsSetting;
import com.selnorex.bluetooth.utils.AppMediaUtil;
import com.selnorex.bluetooth.utils.BackgroundThread;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.eventbus.GlobalEvent;
import cn.selnorex.phone.Screen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class AppsBluetoothManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen(System.out);
    private final Band band = Band.get();
    /**
     * Written by callbacks while until reads it, so these lists are synchronized.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<BaseCommand> succeeded = Collections.synchronizedList(new ArrayList<BaseCommand>());
    private final List<BaseCommand> failed = Collections.synchronizedList(new ArrayList<BaseCommand>());
    /**
     * Null until connect runs, which is why tearDown checks it.
     */
    private AppsBluetoothManager manager;

    private final BaseCommand.CommandResultCallback callback = new BaseCommand.CommandResultCallback() {
        @Override
        public void onSuccess(BaseCommand command) {
            succeeded.add(command);
        }

        @Override
        public void onFail(BaseCommand command) {
            failed.add(command);
        }
    };

    private final BluetoothManagerDeviceConnectListener connectListener = new BluetoothManagerDeviceConnectListener() {
        @Override
        public void onConnected(BluetoothDevice device) {
            events.add("connected " + device.getAddress());
        }

        @Override
        public void onConnectFailed() {
            events.add("failed");
        }

        @Override
        public void onEnableToSendComand(BluetoothDevice device) {
            events.add("ready");
        }

        @Override
        public void onConnectDeviceTimeOut() {
            events.add("timeout");
        }
    };

    @Before
    public void bindTheBand() throws Exception {
        screen.grant();
        BluetoothConfig.setDefaultMac(app, Band.MAC);
    }

    @After
    public void tearDown() {
        if (manager != null) {
            manager.onDestroy();
        }
    }

    private void connect() {
        BluetoothListenerManager.getInstance().addConnectListener(connectListener);
        manager = AppsBluetoothManager.getInstance(app);
        until(() -> events.contains("ready"));
    }

    private void send(BaseCommand command) {
        manager.sendCommand(command);
        // Ends on either outcome; the test then checks which list holds the command.
        until(() -> succeeded.contains(command) || failed.contains(command));
    }

    private void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling delivers what was posted to the main looper, and the 5 ms sleep gives other
            // threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            sleep(5);
        }
    }

    private void backgroundDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Posts a latch countdown to BackgroundThread and waits up to 10 s, so the test goes on
        // only after that thread has reached this task.
        BackgroundThread.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void connectsToThePairedBandWithoutReportingAFailure() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The band is marked as bonded to exercise the paired-device path.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(Band.MAC)));
        connect();
        // Exactly these two events must appear, in this order: connected with the band's address,
        // then ready, with no failed or timeout entry.
        assertEquals(Arrays.asList("connected " + Band.MAC, "ready"), events);
        assertTrue(manager.isDeviceConnected());
    }

    @Test
    public void aRecordLostFromTheStreamIsFetchedAgainAndRemindersStillLoad() {
        for (int hour = 10; hour < 14; hour++) {
            // Four records at 10:00 to 13:00, with 1000, 1100, 1200 and 1300 steps.
            band.command("sport " + hour + ":00 " + hour * 100 + " 1000 100 60");
        }
        // Marks 2 as lost on the band; the result below shows record 2 arriving last.
        band.lose.add(2);
        connect();
        manager.sendCommand(new GetSportData(callback, 0, 0L));
        until(() -> !succeeded.isEmpty() || !failed.isEmpty());
        // The first success must be the re-fetch command, not the GetSportData that started the
        // transfer.
        BaseCommand refetch = succeeded.get(0);
        assertTrue(refetch.isMisDataCommand());
        List<Integer> steps = new ArrayList<>();
        for (SportsData record : GlobalDataManager.getInstance().getSportsDatas()) {
            // Packs each record's sid and steps into one number: sid 2 with 1100 steps becomes
            // 21100.
            steps.add(record.sid * 10000 + record.sport_steps);
        }
        // Records 1, 3 and 4 arrive in order, and record 2, re-fetched, comes last with its 1100
        // steps intact.
        assertEquals(Arrays.asList(11000, 31200, 41300, 21100), steps);

        RemindSetting reminders = new RemindSetting(callback, 0, 0);
        // After the re-fetch, a normal command must still run to success.
        send(reminders);
        assertEquals(reminders, succeeded.get(1));
    }

    @Test
    public void aSilentBandTimesOutAndTheRestOfTheBatchIsDropped() throws Exception {
        connect();
        band.silent = true;
        final BaseCommand.CommandResultCallback killOnFail = new BaseCommand.CommandResultCallback() {
            @Override
            public void onSuccess(BaseCommand command) {
                succeeded.add(command);
            }

            @Override
            public void onFail(BaseCommand command) {
                failed.add(command);
                // On a failure this callback also kills the manager's command runnable.
                manager.killCommandRunnable();
            }
        };
        BaseCommand battery = new BatteryPower(killOnFail);
        BaseCommand unit = new Unit(killOnFail);
        BaseCommand goals = new GoalsSetting(killOnFail);
        manager.sendCommands(Arrays.asList(battery, unit, goals));
        // Waits until the band has received the battery command before moving the clock on.
        until(() -> band.heard.contains(CommandConstant.COMMANDCODE_BATTERY_POWER));
        // Moves the main looper 11 s ahead, so the battery command's wait for a reply runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        backgroundDone();
        // Battery and unit are reported failed and goals never is, while the band heard only the
        // battery command, so the rest of the batch was not sent.
        assertEquals(Arrays.asList(battery, unit), failed);
        assertEquals(Collections.singletonList(CommandConstant.COMMANDCODE_BATTERY_POWER), band.heard);
    }

    @Test
    public void theBandsKeysRingThePhoneAndReachTheCameraAndThePlayer() {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        connect();
        // Subscribed after connect, so only events from the key presses below are counted.
        EventCodes subscriber = new EventCodes();
        EventBus.getDefault().register(subscriber);
        // The two findphone presses must still start only one ring.
        band.press("findphone");
        band.press("findphone");
        band.press("camera");
        band.press("next");
        until(() -> !subscriber.codes.isEmpty() && !shadowOf(app).getBroadcastIntents().isEmpty());
        EventBus.getDefault().unregister(subscriber);
        // The only EventBus event is 1019, and the first broadcast the app sent is the media next
        // action.
        assertEquals(Collections.singletonList(1019), subscriber.codes);
        Intent music = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AppMediaUtil.NEXT_ACTION, music.getAction());
        // One ring with its vibration for the two presses, stopped after the band's 10 seconds.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        until(() -> players.get(0).getState() == ShadowMediaPlayer.State.END);
    }

    public static class EventCodes {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onEvent(GlobalEvent event) {
            codes.add(event.getCode());
        }
    }
}
