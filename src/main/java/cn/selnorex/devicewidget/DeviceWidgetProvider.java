/*
 * Draws the home-screen widget and relays its taps to whichever DeviceSyncWidgetListener the app
 * has registered in WidgetApplicationContext. Each redraw builds one RemoteViews from the shared
 * DeviceStatus and from the DeviceScreen saved by DeviceScreenShowConfig, and pushes it to the
 * given widget ids. The redraw runs when the system asks (onUpdate) or when an UPDATE_ALL_WIDGET
 * broadcast arrives. A tap fires a broadcast back to this provider, and onReceive turns it into a
 * listener call. Enable and disable events are passed to the listener too.
 */
package cn.selnorex.devicewidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import cn.selnorex.devicewidget.app.WidgetApplicationContext;
import cn.selnorex.devicewidget.bean.DeviceScreen;
import cn.selnorex.devicewidget.config.DeviceScreenShowConfig;
import cn.selnorex.devicewidget.interfaces.DeviceSyncWidgetListener;
import cn.selnorex.l38t.R;

/**
 * The home-screen widget: the band's battery and connection and today's steps. A tap on the band
 * part or on Sync goes to the app's DeviceSyncWidgetListener; UPDATE_ALL_WIDGET redraws it.
 */
public class DeviceWidgetProvider extends AppWidgetProvider {

    /**
     * Public so other code can send it to force a redraw. The two click actions are only used by
     * the pending intents this class builds itself.
     */
    public static final String UPDATE_ALL_WIDGET = "cn.selnorex.devicewidget.UPDATE_ALL_WIDGET";
    private static final String CLICK_DEVICE = "cn.selnorex.devicewidget.CLICK_DEVICE";
    private static final String CLICK_SYNC = "cn.selnorex.devicewidget.CLICK_SYNC";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first lets the standard widget broadcasts reach onUpdate, onEnabled and
        // onDisabled before the custom actions below are checked.
        super.onReceive(context, intent);
        // The listener is null until the app registers one. In that case tap broadcasts are
        // dropped, while redraws still work.
        DeviceSyncWidgetListener listener = WidgetApplicationContext.getInstance().getDeviceSyncWidgetListener();
        String action = intent.getAction();
        if (UPDATE_ALL_WIDGET.equals(action)) {
            // Looks up every placed instance of this provider, so all copies of the widget get the
            // same fresh views.
            update(context, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, DeviceWidgetProvider.class)));
        } else if (listener != null && CLICK_DEVICE.equals(action)) {
            listener.onClickDevice();
        } else if (listener != null && CLICK_SYNC.equals(action)) {
            listener.onClickSync();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Redraws only the ids the system passes in.
        update(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        // Forwarded only if the app has registered a listener at that moment; otherwise the event
        // is lost.
        DeviceSyncWidgetListener listener = WidgetApplicationContext.getInstance().getDeviceSyncWidgetListener();
        if (listener != null) {
            listener.onWidgetEnable();
        }
    }

    @Override
    public void onDisabled(Context context) {
        DeviceSyncWidgetListener listener = WidgetApplicationContext.getInstance().getDeviceSyncWidgetListener();
        if (listener != null) {
            listener.onWidgetDisabled();
        }
    }

    private static void update(Context context, int[] appWidgetIds) {
        // Reads the live DeviceStatus object itself, so the widget shows whatever was last set on
        // it.
        WidgetApplicationContext.DeviceStatus status = WidgetApplicationContext.getInstance().getDeviceStatus();
        DeviceScreen screen = DeviceScreenShowConfig.getLocalDeviceScreen();
        // Power follows DeviceStatus's codes: 255 shows the charging text, a negative value shows
        // "--", anything else shows as a percentage. For example, 80 shows "80%" and -1 (the
        // starting value) shows "--".
        int power = status.getPower();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_device);
        // With nothing saved, the screen is null and the steps show as 0.
        views.setTextViewText(R.id.tv_widget_steps, context.getString(R.string.widget_steps, screen == null ? 0 : screen.getStep()));
        // Only a connect state of exactly 1 counts as connected; every other value shows as
        // disconnected.
        views.setTextViewText(R.id.tv_widget_connect, context.getString(status.getConnectState() == 1 ? R.string.connected : R.string.disconnected));
        views.setTextViewText(R.id.tv_widget_power, context.getString(R.string.widget_power,
                power == 255 ? context.getString(R.string.device_charging) : power < 0 ? "--" : power + "%"));
        // The click handlers are re-attached on every redraw, because each updateAppWidget call
        // replaces the widget's whole view set.
        views.setOnClickPendingIntent(R.id.ll_widget_device, click(context, CLICK_DEVICE));
        views.setOnClickPendingIntent(R.id.tv_widget_sync, click(context, CLICK_SYNC));
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, views);
    }

    private static PendingIntent click(Context context, String action) {
        // The explicit class sends the broadcast straight back to this provider, where onReceive
        // matches the action.
        Intent intent = new Intent(action).setClass(context, DeviceWidgetProvider.class);
        // Both intents share request code 0, but their actions differ, so the system keeps them as
        // two separate PendingIntents. FLAG_UPDATE_CURRENT reuses an existing one in place, and
        // FLAG_IMMUTABLE stops the launcher from altering it.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
