/*
 * Events reach the band along two paths: a receiver registered in onCreate for phone-state and SMS
 * broadcasts, and the notification-listener callback onNotificationPosted. Both end in send, which
 * checks the kind's switch through isOn and only then hands a PushMessage to the Bluetooth
 * manager. Call handling keeps state across broadcasts: the shared PushDataHelper flag marks a
 * ringing call, and the answered and callNumber fields carry over until the phone goes idle.
 * Repeated notifications are caught by comparing against the last package, content and time held
 * in PushInfoHelper.
 */
package cn.selnorex.push.lefit_beat_pro;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.command.function.PushMessage;

import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.push.PushDataHelper;
import cn.selnorex.push.PushInfoHelper;
import cn.selnorex.push.config.PushConfig;

/**
 * Forwards the phone's events to the band, each kind only while its switch is on (PushConfig): a
 * ringing call (the number), a call that rang unanswered, an SMS (sender and text), and the
 * notifications of chat, e-mail and calendar apps (title and text; the same one again within
 * REPEAT_MS is sent once). It hears notifications once the user gives it notification access.
 */
public class SelnoRexPushService extends NotificationListenerService {

    /**
     * This is measured on elapsedRealtime, so changing the wall clock does not shorten or stretch
     * the window.
     */
    private static final long REPEAT_MS = 10000;

    /**
     * Cleared when a call starts ringing and set by the off-hook state. It is read at idle to tell
     * an answered call from a missed one.
     */
    private boolean answered;
    private String callNumber = "";

    public static void startService() {
        Context context = GlobalApp.getAppContext();
        context.startService(new Intent(context, SelnoRexPushService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // One receiver handles both actions. onReceive tells them apart by the action string.
        registerReceiver(phoneReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, so the phone
        // receiver is registered again in onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver is not left pointing at a
        // destroyed service.
        unregisterReceiver(phoneReceiver);
        super.onDestroy();
    }

    private final BroadcastReceiver phoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
                // A long SMS arrives as several parts. Their bodies are joined in order, and the
                // sender is taken from the first part.
                SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                StringBuilder text = new StringBuilder();
                for (SmsMessage message : messages) {
                    text.append(message.getMessageBody());
                }
                // An intent that carries no parts sends nothing.
                if (messages.length > 0) {
                    send(PushMessage.TYPE_SMS, messages[0].getOriginatingAddress(), text);
                }
                return;
            }
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            PushDataHelper call = PushDataHelper.getInstance();
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                // Ringing can be broadcast more than once for the same call. The flag lets only
                // the first broadcast send the number and reset the call state.
                if (!call.isIncomingCall()) {
                    call.setIncomingCall(true);
                    answered = false;
                    callNumber = String.valueOf(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
                    send(PushMessage.TYPE_INCOMING_CALL, callNumber, "");
                }
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                // Off-hook only marks the call as answered; the band is not told anything here.
                answered = true;
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && call.isIncomingCall()) {
                // Only an idle state that follows ringing counts. An outgoing call goes from
                // off-hook to idle with the flag never set, so it sends nothing.
                call.setIncomingCall(false);
                if (!answered) {
                    send(PushMessage.TYPE_MISSED_CALL, callNumber, "");
                }
            }
        }
    };

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Notifications from this app itself, and from the default SMS app, are ignored.
        String pkg = sbn.getPackageName();
        // SMS come through the SMS broadcast, not through the SMS app's notification.
        if (pkg.equals(getPackageName()) || pkg.equals(Telephony.Sms.getDefaultSmsPackage(this))) {
            return;
        }
        Notification notification = sbn.getNotification();
        // A null or unlisted category maps to -1, and the notification is dropped.
        byte type = typeOf(notification.category);
        if (type < 0) {
            return;
        }
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        // This string is only used for the repeat check. A missing title or text becomes "null"
        // here, but send turns it into an empty string.
        String content = title + "\n" + text;
        PushInfoHelper last = PushInfoHelper.getInstance();
        long now = SystemClock.elapsedRealtime();
        // Only the last notification is remembered. For example, a notification at 100000 ms and
        // an identical one at 105000 ms: the second is dropped because 5000 < 10000. A third at
        // 112000 ms is sent, because the stored time is still 100000, giving 12000.
        if (pkg.equals(last.getLastPkgName()) && content.equals(last.getLastSbnContent()) && now - last.getLastNotificationTime() < REPEAT_MS) {
            return;
        }
        // The notification is recorded before its switch is checked, so repeats are suppressed
        // even while that kind is switched off.
        last.setLastPkgName(pkg);
        last.setLastSbnContent(content);
        last.setLastNotificationTime(now);
        send(type, title, text);
    }

    /**
     * Maps a notification category to a band push type: email to mail, event or reminder to
     * calendar, message or social to social.
     */
    private static byte typeOf(String category) {
        if (Notification.CATEGORY_EMAIL.equals(category)) {
            return PushMessage.TYPE_MAIL;
        }
        if (Notification.CATEGORY_EVENT.equals(category) || Notification.CATEGORY_REMINDER.equals(category)) {
            return PushMessage.TYPE_CALENDAR;
        }
        if (Notification.CATEGORY_MESSAGE.equals(category) || Notification.CATEGORY_SOCIAL.equals(category)) {
            return PushMessage.TYPE_SOCIAL;
        }
        return -1;
    }

    private static boolean isOn(byte type) {
        switch (type) {
            case PushMessage.TYPE_INCOMING_CALL:
                return PushConfig.getIncomingCall();
            case PushMessage.TYPE_MISSED_CALL:
                return PushConfig.getMissCall();
            case PushMessage.TYPE_SMS:
                return PushConfig.getEnableSms();
            case PushMessage.TYPE_MAIL:
                return PushConfig.getEnableMail();
            case PushMessage.TYPE_CALENDAR:
                return PushConfig.getEnableSchedule();
            default:
                // TYPE_SOCIAL, and any other type, falls under the social-apps switch.
                return PushConfig.getEnableMm();
        }
    }

    private static void send(byte type, CharSequence title, CharSequence text) {
        if (isOn(type)) {
            // A null title or text is sent as an empty string.
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext())
                    .sendCommand(new PushMessage(null, type, String.valueOf(title == null ? "" : title), String.valueOf(text == null ? "" : text)));
        }
    }
}
