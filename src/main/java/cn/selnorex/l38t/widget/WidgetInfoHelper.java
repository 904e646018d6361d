/*
 * Reads the live connection and battery from the Bluetooth manager, and today's step and
 * heart-rate figures from the stored device status of the logged-in account. It writes them into
 * the widget module's shared status and screen config, then broadcasts the update action so the
 * widget redraws from those values.
 */
package cn.selnorex.l38t.widget;

import android.content.Context;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;

import cn.selnorex.devicewidget.DeviceWidgetProvider;
import cn.selnorex.devicewidget.app.WidgetApplicationContext;
import cn.selnorex.devicewidget.bean.DeviceScreen;
import cn.selnorex.devicewidget.config.DeviceScreenShowConfig;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.model.database.DeviceStatusInfo;
import cn.selnorex.uploaddata.lefit_beat_pro.SyncDataService;

/**
 * Gives the home-screen widget the band's battery and connection and today's figures, and redraws it.
 */
public class WidgetInfoHelper {

    public static void updateWidgetInfo() {
        Context context = GlobalApp.getAppContext();
        boolean connected = AppsBluetoothManager.getInstance(context).isDeviceConnected();
        WidgetApplicationContext.DeviceStatus status = WidgetApplicationContext.getInstance().getDeviceStatus();
        status.setConnectState(connected ? 1 : 0);
        // A disconnected band reports power -1 rather than its last known level.
        status.setPower(connected ? GlobalVarManager.getInstance().getBatteryPower() : -1);
        DeviceStatusInfo info = DeviceStatusInfo.findByAccountId(AccountConfig.getUserLoginName());
        DeviceScreenShowConfig.setLocalDeviceScreen(new DeviceScreen(info.getStep(), info.getHeartRate()));
        // Sent last, after both stores are written, so that a redraw reads the new values.
        SyncDataService.sendBroadcast(DeviceWidgetProvider.UPDATE_ALL_WIDGET);
    }
}
