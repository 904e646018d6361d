/*
 * Connects the app to the device widget library. initWidget gives the shared
 * WidgetApplicationContext an application Context and registers a listener. That listener's
 * callbacks open the app, broadcast a sync or widget-check action, or show a Bluetooth prompt.
 * resetWidgetInfo and resetWidgetSportInfo clear the widget's cached device and screen state and
 * then broadcast a request to redraw all widgets. The listener exists only after initWidget has
 * run, and all methods act on the same WidgetApplicationContext singleton.
 */
package cn.selnorex.l38t.widget;

import android.content.Context;
import android.os.Bundle;

import cn.selnorex.devicewidget.app.WidgetApplicationContext;
import cn.selnorex.devicewidget.config.DeviceScreenShowConfig;
import cn.selnorex.devicewidget.interfaces.DeviceSyncWidgetListener;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.app.AppManager;
import cn.selnorex.l38t.app.GlobalApp;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import cn.selnorex.l38t.utils.viewUtil.ToastViewUtil;
import cn.selnorex.uploaddata.lefit_beat_pro.SyncDataService;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;

public class WidgetManager {
    private final static String TAG = WidgetManager.class.getSimpleName();

    public static void initWidget(Context context) {
        BluetoothLogger.d(TAG, "初始化widget");
        // Initialises only once: a context that is already set is kept, and a null argument is
        // skipped, leaving the context unset if none was set before. The application Context is
        // stored rather than the caller's object, so passing an Activity does not keep that
        // Activity referenced.
        if (WidgetApplicationContext.getInstance().getAppContext() == null && context != null) {
            WidgetApplicationContext.getInstance().init(context.getApplicationContext());
        }
        // Each call replaces any earlier listener. The disable and style callbacks are left empty,
        // so those events have no effect here.
        WidgetApplicationContext.getInstance().setDeviceSyncWidgetListener(new DeviceSyncWidgetListener() {
            @Override
            public void onWidgetDisabled() {

            }

            @Override
            public void onClickStyle() {

            }

            @Override
            public void onClickDevice() {
                // A tap on the device area opens the app only while a device is connected; with no
                // connection the tap does nothing.
                if (AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).isDeviceConnected()) {
                    AppManager.startApp(GlobalApp.getAppContext(), GlobalApp.getAppContext().getPackageName());
                }
            }

            @Override
            public void onClickSync() {
                // With Bluetooth off no sync can happen, so the user is told to switch it on and
                // the method returns before any broadcast.
                if (!AppsBluetoothManager.isBluetoothEnable()) {
                    ToastViewUtil.showShortToast(GlobalApp.getAppContext(), GlobalApp.getAppContext().getString(R.string.turn_on_bluetooth_tips));
                    return;
                }
                if (AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).isDeviceConnected()) {
                    Bundle bundle = new Bundle();
                    // The Bundle sends showTip=true along with the sync-now action.
                    bundle.putBoolean("showTip", true);
                    SyncDataService.sendBroadcast("SyncDataService.cn.selnorex.YoggHr.ACTION_DEVICE_SYNC_NOW", bundle);
                } else {
                    // Bluetooth is on but no device is connected, so the app is opened instead of
                    // sending a sync broadcast.
                    AppManager.startApp(GlobalApp.getAppContext(), GlobalApp.getAppContext().getPackageName());
                }
            }

            @Override
            public void onWidgetEnable() {
                SyncDataService.sendBroadcast("SyncDataService.cn.selnorex.YoggHr.ACTION_CHECK_WIDGET_LISTENER_NOW");
            }

        });
    }

    /**
     * 初始化手环电量联接状态
     */
    public static void resetWidgetInfo() {
        // Resets the cached status with battery level -1 and connection state 0 before the redraw
        // broadcast, so any widget drawn afterwards reads these values.
        WidgetApplicationContext.getInstance().getDeviceStatus().setPower(-1);
        WidgetApplicationContext.getInstance().getDeviceStatus().setConnectState(0);
        resetWidgetSportInfo();
    }

    public static void resetWidgetSportInfo() {
        // The stored screen config is cleared to null first, so the redraw triggered by the
        // broadcast finds no old sport data.
        DeviceScreenShowConfig.setLocalDeviceScreen(null);
        SyncDataService.sendBroadcast("cn.selnorex.devicewidget.UPDATE_ALL_WIDGET");
    }


}
