/*
 * Checks which phone events the push service forwards to a simulated band, and how often. The
 * setup grants permissions, binds the band's address, takes a readiness hook and starts the
 * service. Each test raises SMS, notification or call events through the simulated phone, then
 * compares the band's received messages, in order, to the expected list. The Bluetooth manager is
 * obtained in connect, or left to the service in the last test, and destroyed after each test.
 */
package cn.selnorex.push.lefit_beat_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.Accounts;
import cn.selnorex.phone.Screen;
import cn.selnorex.push.PushDataHelper;
import cn.selnorex.push.config.PushConfig;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class SelnoRexPushServiceTest {

    private final Screen screen = new Screen(System.out);
    private final Band band = Band.get();
    private boolean[] ready;

    @Before
    public void bindTheBandAndStartTheService() throws Exception {
        screen.grant();
        BluetoothConfig.setDefaultMac(RuntimeEnvironment.getApplication(), Band.MAC);
        // The readiness hook is taken before the service starts, so a connection made during
        // startup is still seen.
        ready = Accounts.whenTheBandIsReady();
        SelnoRexPushService.startService();
    }

    private void connect() {
        // Only obtains the manager for the app; the wait that follows holds until the readiness
        // hook fires.
        AppsBluetoothManager.getInstance(RuntimeEnvironment.getApplication());
        Accounts.until(screen, () -> ready[0]);
    }

    @After
    public void tearDown() {
        screen.close();
        AppsBluetoothManager.getInstance(RuntimeEnvironment.getApplication()).onDestroy();
    }

    private void bandShows(String... messages) {
        // Waits up to 15 s for at least as many messages as expected. It then waits one more
        // second so that late or duplicate messages also land before the exact list comparison.
        long end = System.currentTimeMillis() + 15000;
        while (band.messages.size() < messages.length && System.currentTimeMillis() < end) {
            screen.waitSeconds(0.2);
        }
        screen.waitSeconds(1);
        assertEquals(Arrays.asList(messages), band.messages);
    }

    @Test
    public void switchedOnEventsReachTheBandOnceAndSwitchedOffOnesNot() {
        connect();
        PushConfig.setEnableSms(true);
        PushConfig.setEnableMm(true);
        // Mail is switched off, so the mail notification below must not reach the band. The chat
        // notification is raised twice but must appear only once.
        PushConfig.setEnableMail(false);
        screen.phone("sms", "+15551234 Hello band");
        screen.phone("notify", "com.example.mail email Bob | Meeting at 3");
        screen.phone("notify", "com.example.chat msg Alice | See you at 8");
        screen.phone("notify", "com.example.chat msg Alice | See you at 8");
        bandShows("SMS +15551234: Hello band", "social Alice: See you at 8");
    }

    @Test
    public void aCallRingsOnTheBandAndIsMissedOnlyWhenNotAnswered() {
        connect();
        PushConfig.setIncomingCall(true);
        PushConfig.setMissCall(true);
        screen.phone("ring", "+15550001");
        assertTrue(PushDataHelper.getInstance().isIncomingCall());
        // An answered call clears the incoming-call state on hang-up and must add no missed-call
        // message.
        screen.phone("answer", "");
        screen.phone("hangup", "");
        assertFalse(PushDataHelper.getInstance().isIncomingCall());
        screen.phone("ring", "+15550002");
        // The second call is hung up unanswered, so it yields both a call message and a
        // missed-call message.
        screen.phone("hangup", "");
        bandShows("call +15550001: ", "call +15550002: ", "missed call +15550002: ");
    }

    @Test
    public void anSmsWhileTheLinkComesUpIsWrittenOnce() {
        // A busy main thread: the band is ready before the app has handled it.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, new IntentFilter("cn.selnorex.bluetooth.manage.ACTION_GATT_SERVICES_DISCOVERED"));
        PushConfig.setEnableSms(true);
        screen.settle();
        // connect is not called here, so the SMS arrives while the service is still bringing the
        // link up.
        screen.phone("sms", "+15551234 On my way");
        bandShows("SMS +15551234: On my way");
        // The band heard exactly one write, so the message was not written twice.
        assertEquals(1, band.heard.size());
    }
}
