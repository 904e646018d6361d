/*
 * Reacts to three broadcasts. On a connectivity change it posts a GlobalEvent and relays whether
 * the network is up through SyncDataService, using its own action strings. The DaemonAlive action
 * is only logged, and a locale change reloads the HttpCode code map.
 */
package cn.selnorex.uploaddata.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.selnorex.l38t.eventbus.GlobalEvent;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.util.NetworkUtil;
import cn.selnorex.uploaddata.lefit_beat_pro.SyncDataService;

import org.greenrobot.eventbus.EventBus;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkBroadcastReceiver.class.getSimpleName();
    /**
     * NETWORK_AVAIABLE and NETWORK_NOT_AVAIABLE are the actions passed to
     * SyncDataService.sendBroadcast by onReceive.
     */
    public static final String NETWORK_AVAIABLE = "cn.selnorex.YoggHr_NETWORK_AVAIABLE";
    public static final String NETWORK_NOT_AVAIABLE = "cn.selnorex.YoggHr_NETWORK_NOT_AVAIABLE";
    public static final String NETWORK_CHANGE = "cn.selnorex.YoggHr_NETWORK_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The event is posted on every connectivity change, before availability is checked.
            EventBus.getDefault().post(new GlobalEvent(1017));

            if (NetworkUtil.isNetworkConnected(context)) {
                SyncDataService.sendBroadcast(NETWORK_AVAIABLE);
                BluetoothLogger.d(TAG, "网络可用");
            } else {
                SyncDataService.sendBroadcast(NETWORK_NOT_AVAIABLE);
                BluetoothLogger.d(TAG, "网络不可用");
            }

        } else if (intent.getAction().equals("cn.selnorex.DaemonAlive")) {
            BluetoothLogger.d(TAG, "复活了");
        } else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            BluetoothLogger.d(TAG, "修改了本地设置,重新加载");
            // The code map is rebuilt whenever the locale changes.
            HttpCode.getInstance(context).reloadCodeMap();
        }
    }
}
