package com.selnorex.bluetooth.protocol.command.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.selnorex.bluetooth.bean.RemindData;
import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.BluetoothListenerManager;
import com.selnorex.bluetooth.manage.GlobalDataManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.utils.RemindHelper;
import cn.selnorex.phone.Screen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class RemindSettingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen(System.out);
    private final List<BaseCommand> done = new ArrayList<>();
    private boolean ready;
    private AppsBluetoothManager manager;

    private final BaseCommand.CommandResultCallback callback = new BaseCommand.CommandResultCallback() {
        @Override
        public void onSuccess(BaseCommand command) {
            done.add(command);
        }

        @Override
        public void onFail(BaseCommand command) {
        }
    };

    @After
    public void tearDown() {
        manager.onDestroy();
    }

    /** As the editors send them: len counts the note's bytes whatever the type; first set old, then new. */
    private RemindSetting set(int op, int type, int hour, String week, String note) {
        byte[] text = note.getBytes(StandardCharsets.UTF_8);
        byte h = RemindHelper.intToByteArray(hour)[3], w = RemindHelper.binaryStr2Bytes(week)[0];
        return new RemindSetting(callback, (op == 1 ? 11 : 6) + text.length, (byte) op, (byte) type, h, (byte) 0, w, (byte) 1, text, (byte) type, h, (byte) 0, w, (byte) 1);
    }

    @Test
    public void onlyACustomReminderCarriesItsNoteAndTheDaysComeBackAsSent() throws Exception {
        screen.grant();
        BluetoothConfig.setDefaultMac(app, Band.MAC);
        BluetoothListenerManager.getInstance().addConnectListener(new BluetoothManagerDeviceConnectListener() {
            public void onConnected(BluetoothDevice device) {
            }

            public void onConnectFailed() {
            }

            public void onEnableToSendComand(BluetoothDevice device) {
                ready = true;
            }

            public void onConnectDeviceTimeOut() {
            }
        });
        manager = AppsBluetoothManager.getInstance(app);
        send(null);
        send(set(0, 5, 7, "0000001", "Sport"));
        send(set(0, 7, 20, "1000001", "Tea"));
        send(set(2, 5, 7, "0000001", "Sport"));
        send(new RemindSetting(callback, 0, 0));

        List<RemindData> held = GlobalDataManager.getInstance().getRemindDatas();
        assertEquals(1, held.size());
        assertEquals("Tea", held.get(0).remind_text);
        assertEquals("1000001", held.get(0).remind_week);

        send(set(0, 5, 7, "0000001", "Sport"));
        send(new RemindSetting(callback, 0, 0));
        assertNull(GlobalDataManager.getInstance().getRemindDatas().get(1).remind_text);
    }

    private void send(BaseCommand command) throws InterruptedException {
        int before = done.size();
        if (command != null) {
            manager.sendCommand(command);
        }
        for (long end = System.currentTimeMillis() + 10000; command == null ? !ready : done.size() == before; Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
