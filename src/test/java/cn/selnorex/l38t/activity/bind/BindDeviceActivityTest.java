package cn.selnorex.l38t.activity.bind;

import static com.selnorex.bluetooth.protocol.command.base.CommandConstant.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.NewMainActivity;
import cn.selnorex.l38t.activity.new_bind.BindDeviceScanActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.config.DeviceSyncConfig;
import cn.selnorex.l38t.config.OTANotificationConfig;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.netlib.bean.account.Login;
import cn.selnorex.netlib.bean.account.LoginObtain;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.NetLibConstant;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.phone.Screen;
import cn.selnorex.push.config.PushConfig;
import cn.selnorex.server.Server;

/** A signed-in user with no band binds one: nearby, scan, the bind commands, back to the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class BindDeviceActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen(System.out);
    private final Band band = Band.get();
    private Server server;

    @Before
    public void signIn() throws Exception {
        server = Server.start();
        NetConfig.setServerAddress(server.url());
        server.addAccount("ana@example.com", "secret1");
        final LoginObtain[] login = new LoginObtain[1];
        RequestManager.getInstance().login(new Login("ana@example.com", Server.encrypt("ana@example.com", "secret1")), new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int code, BaseObtainBean obtain) {
                login[0] = (LoginObtain) obtain;
            }

            @Override
            public void onResponseError(int code, BasePostBean postBean, Throwable throwable) {
            }
        });
        until(() -> login[0] != null);
        NetConfig.setAccessToken(login[0].getAccessToken());
        AccountConfig.setUserInfoBean(login[0].getResMap().getUserInfo());
        AccountConfig.setUserLoginName("ana@example.com");
        screen.grant();
    }

    @After
    public void tearDown() {
        screen.close();
        AppsBluetoothManager.getInstance(app).onDestroy();
        server.stop();
    }

    @Test
    public void theBandIsBoundKeptAndSyncedAndBackJustAfterDoesNotUnbindIt() throws Exception {
        chooseTheBand();
        until(() -> text(R.id.tv_info).equals(app.getString(R.string.bing_successful)));
        screen.back();
        until(() -> screen.activity() instanceof NewMainActivity);

        assertEquals(Arrays.asList(COMMANDCODE_BIND_START, COMMANDCODE_WATCH_ID, COMMANDCODE_DEVICE_VERSION, COMMANDCODE_LANGUAGE,
                COMMANDCODE_USER_HABIT, COMMANDCODE_UNIT, COMMANDCODE_USER_INFO, COMMANDCODE_DATE_TIME, COMMANDCODE_BIND_START,
                COMMANDCODE_BIND_END), band.heard.subList(0, 10));
        String shown = band.command("show");
        assertTrue(shown, shown.contains("user " + AccountConfig.getUserId() + ","));
        assertEquals(Band.MAC, BluetoothConfig.getDefaultMac(app));
        UserBindDevice bound = UserBindDevice.getBindDevice(AccountConfig.getUserId());
        assertEquals(Band.MAC, bound.getDeviceAddress());
        assertEquals("L38T000001", bound.getDeviceId());
        assertEquals(Band.NAME, bound.getDeviceName());
        assertEquals(NetLibConstant.DEFAULT_DEVICE_TYPE, bound.getDeviceType());
        assertEquals("1.0.3", OTANotificationConfig.getDeviceNowVersion());
        assertEquals("en", AppConfig.getLocalLanuage());
        // The services run: the sync reads the band, a call reaches it.
        until(() -> DeviceSyncConfig.getLastSyncTime() > 0);
        PushConfig.setIncomingCall(true);
        screen.phone("ring", "5551234");
        until(() -> band.command("show").contains("band message: call"));
    }

    @Test
    public void aSilentBandFailsTheBindOnceAndTheUserBindsAgain() throws Exception {
        band.silent = true;
        chooseTheBand();
        until(() -> failureDialogs() > 0);
        screen.waitSeconds(5);
        assertEquals(1, failureDialogs());
        assertEquals("", BluetoothConfig.getDefaultMac(app));

        band.silent = false;
        screen.click("btn_dialog_ok");
        assertTrue(screen.activity() instanceof BindDeviceScanActivity);
        until(() -> ((ListView) screen.find("lv_devices")).getCount() == 1);
        screen.item("lv_devices", 0);
        until(() -> screen.activity() instanceof NewMainActivity);
        assertEquals(Band.MAC, BluetoothConfig.getDefaultMac(app));
    }

    @Test
    public void withBluetoothOffTheUserIsAskedToTurnItOn() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);
        screen.start(EnsureDeviceNearbyActivity.class.getName());
        screen.click("btn_next");
        assertEquals(app.getString(R.string.turn_on_bluetooth_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.activity() instanceof EnsureDeviceNearbyActivity);

        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        screen.click("btn_next");
        until(() -> ((ListView) screen.find("lv_devices")).getCount() == 1);
    }

    private void chooseTheBand() throws Exception {
        screen.start(EnsureDeviceNearbyActivity.class.getName());
        screen.click("btn_next");
        until(() -> ((ListView) screen.find("lv_devices")).getCount() == 1);
        screen.item("lv_devices", 0);
    }

    private int failureDialogs() {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.tv_dialog_msg);
            n += message != null && message.getText().toString().equals(app.getString(R.string.bing_failed)) ? 1 : 0;
        }
        return n;
    }

    private String text(int id) {
        return ((TextView) screen.find(app.getResources().getResourceEntryName(id))).getText().toString();
    }

    private void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            screen.waitSeconds(0.2);
        }
    }
}
