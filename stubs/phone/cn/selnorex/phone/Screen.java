/*
 * Plays the phone's system side under Robolectric. command() turns each script line into user
 * input or a system event, and report() then prints the top activity, the top window's texts, the
 * widget's texts, ringing, vibration, music broadcasts and new toasts. The list stack is the back
 * stack. follow() turns the app's start requests into launch() and startService() calls and
 * finishes activities marked as finishing. settle() repeats this with the main looper until three
 * quiet rounds in a row, or 200 rounds. While the app shows another app's screen, outside is
 * non-null and the top activity stays paused until comeBack().
 */
package cn.selnorex.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnorex.band.Band;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the phone's system side: runs the app's activities and services as Android would
 * (each started activity on top of the one that started it, results handed back, finished ones
 * destroyed) and plays the user. Commands, one a line:
 * start [Activity], grant, deny, click ID, type ID TEXT, item ID N, hold ID N, back, pick FILE, pull ID [up],
 * wait SECONDS, screen [FILE.png], widget [click ID],
 * band ... (the band stand-in: see Band.command), phone ... (the phone's own events: see phone).
 * A command on an id acts on the shown view with that id. After each command it prints the top
 * activity, the visible texts with their ids (from the top window: activity, dialog or popup), the
 * placed widget's texts, what the phone does (rings, vibrates, music player commands), and new
 * toasts. The phone has a back and a front camera and a default ringtone.
 */
public class Screen {

    public static final String QUALIFIERS = "w360dp-h640dp-hdpi";

    private final PrintStream out;
    private final Application app;
    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int toastsSeen;
    private ShadowActivity.PermissionsRequest answered;
    /** The request code of the other app's screen the app opened (-1 without one), or null while the app is in front. */
    private Integer outside;
    private int startId;
    private int notificationId;
    private final Band band;
    private NetworkInfo network;
    /** The media players the app made (the find-phone ring), what the phone last did, the broadcasts seen. */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    private boolean ringing, vibrating;
    private int broadcastsSeen;
    /** The app's widget on the home screen, or -1. */
    private int widgetId = -1;

    private static class Entry {
        ActivityController<? extends Activity> controller;
        int requestCode;

        Activity activity() {
            return controller.get();
        }
    }

    public Screen(PrintStream out) {
        this.out = out;
        this.app = RuntimeEnvironment.getApplication();
        this.band = Band.install(app);
        for (int facing = Camera.CameraInfo.CAMERA_FACING_BACK; facing <= Camera.CameraInfo.CAMERA_FACING_FRONT; facing++) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            ShadowCamera.addCameraInfo(facing, camera);
        }
        // The phone's default ringtone: a 30-second tone its media player can play.
        Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, ringtone.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Runs one script command and prints what the screen shows after it. */
    public void command(String line) throws Exception {
        String[] parts = line.trim().split("\\s+", 3);
        switch (parts[0]) {
            case "start":
                start(parts.length > 1 ? parts[1] : null);
                break;
            case "grant":
                grant();
                break;
            case "deny":
                answer(PackageManager.PERMISSION_DENIED);
                settle();
                break;
            case "pick":
                comeBack(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(parts[1]))));
                break;
            case "click":
                click(parts[1]);
                break;
            case "type":
                type(parts[1], parts.length > 2 ? parts[2] : "");
                break;
            case "item":
                item(parts[1], Integer.parseInt(parts[2]));
                break;
            case "hold":
                hold(parts[1], Integer.parseInt(parts[2]));
                break;
            case "back":
                back();
                break;
            case "pull":
                pull(parts[1], parts.length > 2 && parts[2].equals("up"));
                break;
            case "wait":
                waitSeconds(Double.parseDouble(parts[1]));
                break;
            case "screen":
                screen(parts.length > 1 ? parts[1] : "screen.png");
                break;
            case "band":
                out.print(band.command(line.trim().substring(4)));
                settle();
                break;
            case "phone":
                phone(parts[1], parts.length > 2 ? parts[2] : "");
                break;
            case "widget":
                widget(parts.length > 2 ? parts[2] : null);
                break;
            default:
                out.println("unknown command: " + parts[0]);
                return;
        }
        out.print(report());
    }

    /** Starts the launcher activity, or the named one, as the user's tap on the app would. */
    public Activity start(String className) throws Exception {
        Intent intent;
        if (className == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, className);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch(intent, -1);
        settle();
        return activity();
    }

    /**
     * Grants every permission the manifest asks for and the app's notification access, and answers
     * a pending request.
     */
    public void grant() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        ComponentName listener = notificationListener();
        if (listener != null) {
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        }
        answer(PackageManager.PERMISSION_GRANTED);
        settle();
    }

    /** Answers a pending permission request with this result for each permission; the app comes back to the front. */
    private void answer(int result) {
        Activity activity = activity();
        if (activity != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, result);
                // Every permission in the request gets the same result, whereas Android's
                // permission dialog lets the user answer each permission separately.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
        comeBack(Activity.RESULT_CANCELED, null);
    }

    /** The user leaves the other app's screen: the app gets its result (if it asked for one) and is in front again. */
    private void comeBack(int result, Intent data) {
        if (outside == null || stack.isEmpty()) {
            return;
        }
        Entry top = stack.get(stack.size() - 1);
        if (outside >= 0) {
            shadowOf(top.activity()).callOnActivityResult(outside, result, data);
        }
        outside = null;
        top.controller.resume();
        settle();
    }

    public void click(String id) {
        View view = find(id);
        if (view instanceof CompoundButton || !view.performClick()) {
            view.performClick();
        }
        settle();
    }

    public void type(String id, String text) {
        View view = find(id);
        if (!(view instanceof TextView)) {
            view = firstEditText(view);
        }
        view.requestFocus();
        ((TextView) view).setText(text);
        settle();
    }

    /** Taps row n of a list; a row that is clickable itself (a header with its listener) takes the tap. */
    public void item(String id, int n) {
        AdapterView<?> list = (AdapterView<?>) find(id);
        View row = row(list, n);
        if (!row.isClickable() || !row.performClick()) {
            list.performItemClick(row, n, list.getAdapter().getItemId(n));
        }
        settle();
    }

    /** A finger drags the view by half the screen: down from its top (pull to refresh), or up (scrolls). */
    public void pull(String id, boolean up) {
        View view = find(id);
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, half = view.getResources().getDisplayMetrics().heightPixels / 2f;
        float from = up ? half + 1 : 1, to = up ? 1 : half;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, to, 0));
        settle();
    }

    /** Holds a finger on row n of a list (a long press). */
    public void hold(String id, int n) {
        AdapterView<?> list = (AdapterView<?>) find(id);
        if (list.getOnItemLongClickListener() != null) {
            // The listener is called directly and its return value is ignored. Android's list
            // instead shows a context menu when no listener handles the long press; here nothing
            // more happens.
            list.getOnItemLongClickListener().onItemLongClick(list, row(list, n), n, list.getAdapter().getItemId(n));
        }
        settle();
    }

    private static View row(AdapterView<?> list, int n) {
        View row = list.getChildAt(n - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(n, null, list);
    }

    /** The phone's Back key, to the top window. */
    public void back() {
        if (outside != null) {
            comeBack(Activity.RESULT_CANCELED, null);
            return;
        }
        View top = topWindow();
        if (top != null) {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /**
     * The phone's own events, as Android hands them to the app: ring NUMBER, answer, hangup (a
     * call), sms NUMBER TEXT, notify PACKAGE CATEGORY TITLE | TEXT (a notification of another app,
     * to the app's notification listener once it may read notifications), bluetooth on|off,
     * offline, online (the phone's network), location CITY,COUNTRY (where the phone is, for its
     * location service).
     */
    public void phone(String event, String args) {
        switch (event) {
            case "ring":
            case "answer":
            case "hangup":
                String state = event.equals("ring") ? TelephonyManager.EXTRA_STATE_RINGING
                        : event.equals("answer") ? TelephonyManager.EXTRA_STATE_OFFHOOK : TelephonyManager.EXTRA_STATE_IDLE;
                app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                        .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, args));
                break;
            case "sms":
                String[] sms = args.split("\\s+", 2);
                // This goes out as an ordinary broadcast to any receiver, whereas Android sends
                // SMS_RECEIVED as an ordered broadcast, only to receivers that hold RECEIVE_SMS.
                app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                        .putExtra("pdus", new Object[]{smsPdu(sms[0], sms.length > 1 ? sms[1] : "")}).putExtra("format", "3gpp"));
                break;
            case "notify":
                String[] parts = args.split("\\s+", 3);
                String[] titleText = (parts.length > 2 ? parts[2] : "").split("\\s*\\|\\s*", 2);
                Notification notification = new Notification.Builder(app, "phone").setSmallIcon(android.R.drawable.sym_def_app_icon)
                        .setContentTitle(titleText[0]).setContentText(titleText.length > 1 ? titleText[1] : "").setCategory(parts[1]).build();
                ComponentName listener = notificationListener();
                String enabled = Settings.Secure.getString(app.getContentResolver(), "enabled_notification_listeners");
                if (listener == null || enabled == null || !enabled.contains(listener.flattenToString())) {
                    out.println("  (the app may not read notifications)");
                    break;
                }
                ServiceController<? extends Service> controller = services.get(listener.getClassName());
                if (controller == null) {
                    // The listener runs as a started service and gets onNotificationPosted called
                    // on it directly. Android instead binds a notification listener and calls
                    // onListenerConnected before it posts anything to it.
                    startService(new Intent().setComponent(listener));
                    controller = services.get(listener.getClassName());
                }
                ((NotificationListenerService) controller.get()).onNotificationPosted(new StatusBarNotification(parts[0], parts[0],
                        ++notificationId, null, 0, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis()));
                break;
            case "bluetooth":
                boolean on = args.equals("on");
                shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(on);
                // Only the final state is broadcast, without EXTRA_PREVIOUS_STATE. Android also
                // sends the TURNING_ON or TURNING_OFF state in between and includes the previous
                // state.
                app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                        on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
                break;
            case "offline":
            case "online":
                ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (event.equals("offline") && connectivity.getActiveNetworkInfo() != null) {
                    network = connectivity.getActiveNetworkInfo();
                }
                shadowOf(connectivity).setActiveNetworkInfo(event.equals("offline") ? null : network);
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            case "location":
                // Only the system property phone.location changes; no location update goes through
                // LocationManager to any listener, as it would on a device.
                System.setProperty("phone.location", args);
                break;
            default:
                out.println("unknown phone event: " + event);
        }
        settle();
    }

    /** An SMS-DELIVER PDU (3GPP, no SMSC, UCS-2 text) as the radio hands it over. */
    private static byte[] smsPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(digits.length());
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.write(new byte[]{0x42, 0x10, 0x10, 0, 0, 0, 0}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /** The app's notification listener service, or null. */
    private ComponentName notificationListener() {
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(
                new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0)) {
            return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        return null;
    }

    /** The first view with this id among the shown ones under view. */
    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View firstEditText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Places the app's widget on the home screen as a launcher does (its provider and layout from
     * the manifest), or taps the view with that id name on it.
     */
    public void widget(String clickId) throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        if (clickId != null) {
            widgets.getViewFor(widgetId).findViewById(app.getResources().getIdentifier(clickId, "id", app.getPackageName())).performClick();
        } else if (widgetId < 0) {
            for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setPackage(app.getPackageName()), PackageManager.GET_META_DATA)) {
                XmlResourceParser xml = app.getResources().getXml(info.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
                while (xml.next() != XmlResourceParser.START_TAG) {
                    continue;
                }
                int layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
                Class<? extends AppWidgetProvider> provider = Class.forName(info.activityInfo.name).asSubclass(AppWidgetProvider.class);
                widgetId = widgets.createWidget(provider, layout);
                widgets.getAppWidgetProviderFor(widgetId).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, provider));
            }
        }
        settle();
    }

    /** Lets time pass on the phone's clock, the app's threads running meanwhile. */
    public void waitSeconds(double seconds) {
        long end = (long) (seconds * 1000);
        for (long passed = 0; passed < end; passed += 100) {
            // Only the main looper's clock jumps, by up to 100 ms per step. Other threads get
            // about 5 ms of real time per step, so background work falls behind the phone's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, end - passed)));
            pause(5);
            follow();
        }
        settle();
    }

    /** Saves the screen as a PNG: the top activity with any dialog or popup over it. */
    public void screen(String file) throws Exception {
        View decor = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        boolean over = false;
        for (View root : rootViews()) {
            if (over && root.isShown()) {
                canvas.save();
                canvas.drawColor(0x66000000);
                // Every window above the activity's is drawn centred over a dimmed layer, whatever
                // position it has. Android's window manager instead places each window by its own
                // layout parameters.
                canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, (bitmap.getHeight() - root.getHeight()) / 2f);
                root.draw(canvas);
                canvas.restore();
            }
            over |= root == decor;
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** The view with this id name (or "android:id/NAME") in the top window: the shown one, where another is hidden. */
    public View find(String id) {
        int resId = id.startsWith("android:id/")
                ? app.getResources().getIdentifier(id.substring(11), "id", "android")
                : app.getResources().getIdentifier(id, "id", app.getPackageName());
        View top = topWindow();
        View view = top == null || resId == 0 ? null : shown(top, resId);
        if (view == null && top != null && resId != 0) {
            view = top.findViewById(resId);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + id + " on the screen");
        }
        return view;
    }

    /** Runs what is due on the main thread, server replies included, and follows the activities and services it starts. */
    public void settle() {
        for (int quiet = 0, round = 0; quiet < 3 && round < 200; round++) {
            ShadowLooper.idleMainLooper();
            boolean changed = follow();
            pause(10);
            quiet = changed || !shadowOf(Looper.getMainLooper()).isIdle() || requestRunning() ? 0 : quiet + 1;
        }
    }

    /** Whether a server request of the app (RequestManager's RxJava io threads) is under way. */
    private static boolean requestRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("RxIoScheduler") && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** What the screen shows: the top activity, the top window's texts by id, new toasts. */
    public String report() {
        StringBuilder text = new StringBuilder();
        Activity activity = activity();
        text.append("[").append(activity == null ? "(no activity)" : activity.getClass().getSimpleName()).append("]\n");
        View top = topWindow();
        if (activity != null && top != null && top != activity.getWindow().getDecorView()) {
            text.append("  (dialog)\n");
        }
        if (top != null && top.isShown()) {
            texts(top, text);
        }
        if (widgetId >= 0) {
            text.append("  (widget)\n");
            texts(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId), text);
        }
        phoneEvents(text);
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            text.append("  toast: ").append(textOf(toasts.get(toastsSeen))).append("\n");
        }
        return text.toString();
    }

    public void close() {
        while (!stack.isEmpty()) {
            Entry entry = stack.remove(stack.size() - 1);
            entry.controller.pause().stop().destroy();
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        ShadowLooper.idleMainLooper();
    }

    private static String textOf(Toast toast) {
        try {
            Field field = ShadowToast.class.getDeclaredField("text");
            field.setAccessible(true);
            return String.valueOf(field.get(Shadow.extract(toast)));
        } catch (Exception e) {
            return "";
        }
    }

    /** What the phone does that the screen doesn't show: it rings, vibrates, and the commands the app sends its music player. */
    private void phoneEvents(StringBuilder text) {
        boolean ring = false;
        for (ShadowMediaPlayer player : players) {
            ring |= player.getState() == ShadowMediaPlayer.State.STARTED;
        }
        if (ring != ringing) {
            text.append(ring ? "  phone: rings\n" : "  phone: stops ringing\n");
            ringing = ring;
        }
        boolean vibrate = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
        if (vibrate != vibrating) {
            text.append(vibrate ? "  phone: vibrates\n" : "  phone: stops vibrating\n");
            vibrating = vibrate;
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            String action = String.valueOf(broadcasts.get(broadcastsSeen).getAction());
            if (action.contains("music")) {
                text.append("  phone: music player gets ").append(action).append("\n");
            }
        }
    }

    /** The texts of the shown views under view (itself shown), by id. */
    private void texts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
                id = "";
            }
        }
        if (view instanceof TextView) {
            CharSequence value = ((TextView) view).getText();
            String shown = value == null ? "" : value.toString().replace("\n", " | ");
            if (view instanceof EditText) {
                CharSequence hint = ((EditText) view).getHint();
                shown = "[" + shown + "]" + (shown.isEmpty() && hint != null ? " (" + hint + ")" : "");
            }
            if (view instanceof CompoundButton) {
                shown += ((CompoundButton) view).isChecked() ? " (on)" : " (off)";
            }
            if (!shown.trim().isEmpty() || !id.isEmpty()) {
                text.append("  ").append(id.isEmpty() ? "-" : id).append(": ").append(shown).append("\n");
            }
        } else if (!id.isEmpty() && view.isClickable() && !(view instanceof ViewGroup && hasText((ViewGroup) view))) {
            text.append("  ").append(id).append(": (tap)\n");
        } else if (!id.isEmpty() && view instanceof AdapterView) {
            text.append("  ").append(id).append(": (list of ").append(((AdapterView<?>) view).getCount()).append(")\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), text);
            }
        }
    }

    private static boolean hasText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView || child instanceof ViewGroup && hasText((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }

    /** Starts activities and services the app asked for, and closes finished activities. */
    private boolean follow() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            launch(started.intent, started.requestCode);
            changed = true;
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.activity().isFinishing()) {
                finish(i);
                changed = true;
            }
        }
        return changed;
    }

    private void launch(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                out.println("  (opens outside the app: " + intent.getAction() + " " + (intent.getData() == null ? "" : intent.getData())
                        + (inner == null ? "" : "of " + inner.getAction() + " " + (inner.getData() == null ? "" : inner.getData() + " ")
                        + (inner.getType() == null ? "" : inner.getType() + " ") + "\"" + inner.getStringExtra(Intent.EXTRA_TEXT) + "\"") + ")");
                // An intent that resolves to no activity of the app is only printed, not run. The
                // app stays paused until back, pick, grant or deny brings it to the front.
                if (outside == null && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).controller.pause();
                }
                outside = "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) ? -1 : requestCode;
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            out.println("  (no activity " + component.getClassName() + ")");
            return;
        }
        int clearTopSingle = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Only CLEAR_TOP with SINGLE_TOP, or a singleTask activity, reuses an instance. CLEAR_TOP
        // alone pushes a new instance here, whereas Android closes the screens above and recreates
        // the named one. NEW_TASK starts no separate task.
        if (((intent.getFlags() & clearTopSingle) == clearTopSingle || singleTask(component)) && clearTop(component.getClassName(), intent)) {
            return;
        }
        Entry previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null && !previous.activity().isFinishing() && outside == null) {
            previous.controller.pause();
        }
        outside = null;
        Entry entry = new Entry();
        entry.requestCode = requestCode;
        entry.controller = Robolectric.buildActivity(cls, intent);
        stack.add(entry);
        entry.controller.setup();
        // CLEAR_TASK empties the stack below the new activity even without NEW_TASK, which Android
        // requires for this flag to act.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (stack.size() > 1) {
                Entry below = stack.remove(0);
                below.activity().finish();
                below.controller.pause().stop().destroy();
            }
        } else if (previous != null && !previous.activity().isFinishing()) {
            previous.controller.saveInstanceState(new android.os.Bundle()).stop();
        }
    }

    private boolean singleTask(ComponentName component) {
        try {
            return app.getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** CLEAR_TOP with SINGLE_TOP, or a singleTask screen: the screens above the named one close, and it gets the intent. */
    private boolean clearTop(String className, Intent intent) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity().getClass().getName().equals(className)) {
                while (stack.size() > i + 1) {
                    Entry above = stack.remove(stack.size() - 1);
                    above.activity().finish();
                    above.controller.pause().stop().destroy();
                }
                stack.get(i).controller.restart().newIntent(intent).resume();
                return true;
            }
        }
        return false;
    }

    private void finish(int index) {
        Entry entry = stack.remove(index);
        boolean wasTop = index == stack.size();
        Entry caller = index > 0 ? stack.get(index - 1) : null;
        if (wasTop) {
            outside = null;
        }
        entry.controller.pause();
        if (caller != null && entry.requestCode >= 0) {
            ShadowActivity shadow = shadowOf(entry.activity());
            // The caller gets the result while it is still stopped, before restart() and resume().
            // Android calls onActivityResult after the caller's onStart, just before onResume.
            shadowOf(caller.activity()).callOnActivityResult(entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop && caller != null) {
            caller.controller.restart().resume();
        }
        entry.controller.stop().destroy();
    }

    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                return;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        ServiceController<? extends Service> controller = services.get(component.getClassName());
        try {
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
                services.put(component.getClassName(), controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            out.println("  (no service " + component.getClassName() + ")");
        }
    }

    /** The windows on the screen, bottom first. */
    @SuppressWarnings("unchecked")
    private static List<View> rootViews() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(global));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private View topWindow() {
        View top = null;
        for (View root : rootViews()) {
            if (root.isShown() && root.getWindowToken() != null) {
                top = root;
            }
        }
        Activity activity = activity();
        return top != null ? top : activity == null ? null : activity.getWindow().getDecorView();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
