package cn.selnorex.push.util;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import cn.selnorex.push.lefit_beat_pro.SelnoRexPushService;

/** Whether the user has given the app's push service access to the phone's notifications. */
public class NotificationServiceUtil {

    public static boolean CheckNotifiServiceValid(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return enabled != null && enabled.contains(new ComponentName(context, SelnoRexPushService.class).flattenToString());
    }
}
