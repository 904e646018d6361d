package com.selnorex.bluetooth.manage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.selnorex.bluetooth.app.BluetoothApplicationContext;
import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.utils.BackgroundThread;

/**
 * Checks, every two minutes while a band is bound, that it is connected, and connects it again when
 * not. The period outlasts the manager's own reconnection tries (3 of 3 s + 20 s), which a check
 * would start over, so their failure still reaches the screens.
 */
public class BluetoothConnectCheckService extends Service {

    public static final long CHECK_PERIOD = 2 * 60 * 1000;

    private static final Runnable check = new Runnable() {
        @Override
        public void run() {
            Context context = BluetoothApplicationContext.getInstance().getAppContext();
            context.startService(new Intent(context, BluetoothConnectCheckService.class));
        }
    };

    public static void connectCheckDelay(long delay) {
        BackgroundThread.removeTask(check);
        BackgroundThread.postDelayed(check, delay);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (TextUtils.isEmpty(BluetoothConfig.getDefaultMac(this))) {
            stopSelf();
            return START_NOT_STICKY;
        }
        AppsBluetoothManager manager = AppsBluetoothManager.getInstance(this);
        if (manager != null && AppsBluetoothManager.isBluetoothEnable() && !manager.isDeviceConnected()) {
            manager.redoRegiresterService();
        }
        connectCheckDelay(CHECK_PERIOD);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
