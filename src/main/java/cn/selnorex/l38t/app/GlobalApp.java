/*
 * Sets up process-wide services at start: config storage, the image loader, the LitePal database,
 * the network layer, the Bluetooth library, widgets, and a receiver for connectivity and locale
 * changes. When the signed-in account has a bound band, it also starts the sync and push services
 * and the Bluetooth manager, then schedules a delayed connection check. Commands sent by the band
 * reach deviceFunctionListener, which routes them to the media helpers or to an EventBus event.
 */
package cn.selnorex.l38t.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.selnorex.bluetooth.app.BluetoothApplicationContext;
import com.selnorex.bluetooth.interfaces.DeviceFunctionListener;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.BluetoothConnectCheckService;
import com.selnorex.bluetooth.manage.BluetoothListenerManager;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.protocol.command.base.DeviceSendCommand;
import com.selnorex.bluetooth.utils.AppMediaUtil;

import org.greenrobot.eventbus.EventBus;

import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.eventbus.GlobalEvent;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.l38t.utils.UniversalImageLoaderHelper;
import cn.selnorex.l38t.widget.WidgetManager;
import cn.selnorex.netlib.config.BaseLocalConfig;
import cn.selnorex.push.lefit_beat_pro.SelnoRexPushService;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.uploaddata.broadcast.NetworkBroadcastReceiver;
import cn.selnorex.uploaddata.lefit_beat_pro.SyncDataService;

import org.litepal.LitePal;

public class GlobalApp extends Application {

    /**
     * Holds the application context, so static callers never keep an activity alive. It is null
     * until onCreate sets it.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Runs before the AccountConfig read below, which goes through BaseLocalConfig.
        BaseLocalConfig.init(this);
        UniversalImageLoaderHelper.init(this);
        LitePal.initialize(this);
        RequestManager.init(this);
        BluetoothApplicationContext.getInstance().init(this);
        // The listener field already holds its value here, since field initializers run during
        // construction, before onCreate.
        BluetoothListenerManager.getInstance().setFunctionListener(deviceFunctionListener);
        WidgetManager.initWidget(this);
        // Connectivity changes reach only receivers registered at run time.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(new NetworkBroadcastReceiver(), filter);
        // With no stored profile, getUserId gives -1.
        if (UserBindDevice.getBindDevice(AccountConfig.getUserId()) != null) {
            SyncDataService.startService(false);
            SelnoRexPushService.startService();
            // The manager connects the band once made; the check only mends a link lost later.
            AppsBluetoothManager.getInstance(this);
            BluetoothConnectCheckService.connectCheckDelay(BluetoothConnectCheckService.CHECK_PERIOD);
        }
    }

    /**
     * The band's own packets: find phone rings the phone, the camera key takes a picture (1019),
     * the music keys control the player.
     */
    private final DeviceFunctionListener deviceFunctionListener = new DeviceFunctionListener() {
        @Override
        public void onFunction(DeviceSendCommand command) {
            // Functions other than these three are ignored.
            switch (command.getFunction()) {
                case CommandConstant.FUNCTION_FIND_PHONE:
                    AppMediaUtil.getInstance().foundPhone(appContext, command.getValue());
                    break;
                case CommandConstant.FUNCTION_CAMERA:
                    // EventBus delivers the event to subscribers on whatever thread the Bluetooth
                    // library calls this from, unless a subscriber asks for another thread mode.
                    EventBus.getDefault().post(new GlobalEvent(1019));
                    break;
                case CommandConstant.FUNCTION_MUSIC:
                    AppMediaUtil.getInstance().controlMusic(appContext, command.getValue());
                    break;
            }
        }
    };
}
