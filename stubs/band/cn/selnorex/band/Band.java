/*
 * Simulates the band for Robolectric tests. The app's writes reach receive(), which rebuilds each
 * frame from its length field and hands it to the single daemon thread "band". That thread answers
 * each frame in arrival order and pushes replies back through the shadow GATT callback. Script
 * commands, received frames and answers share the object's lock, so a script step never
 * interleaves with a frame being handled.
 */
package cn.selnorex.band;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;

import com.selnorex.bluetooth.manage.BluetoothService;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.selnorex.bluetooth.constants.BluetoothUuidConstant.UUID_CHARACTERISTIC_1;
import static com.selnorex.bluetooth.constants.BluetoothUuidConstant.UUID_CHARACTERISTIC_2;
import static com.selnorex.bluetooth.constants.BluetoothUuidConstant.UUID_CHARACTERISTIC_2_CONFIG_DESCRIPTOR;
import static com.selnorex.bluetooth.constants.BluetoothUuidConstant.UUID_SERVICE;
import static com.selnorex.bluetooth.protocol.command.base.CommandConstant.*;

/**
 * Stand-in for the fitness band (the device). Found by a scan and connected through Robolectric's
 * Bluetooth shadows (BandGatt), it speaks the protocol of CommandConstant: takes the app's frames
 * from characteristic 1, answers on characteristic 2 in 20-byte notifications, keeps its state
 * (bound user, clock, unit, language, goals, switches, reminders, weather, battery, user, and the
 * sport, sleep and heart records a script gives it) and sends its own packets when its keys are
 * pressed. It shows the phone events it is sent, and takes new firmware: 0x03 written to
 * characteristic 2 opens its firmware store, what follows on characteristic 1 is the file
 * ("firmware TYPE-VERSION"), and a second 0x03 installs it. Script commands: see command().
 */
public class Band {

    public static final String MAC = "C0:38:7E:00:00:01";
    public static final String NAME = "L38T";
    private static final String[] PUSH_TYPES = {"", "", "", "", "call", "missed call", "SMS", "social", "e-mail", "calendar"};
    private static final String[] SWITCHES = {"anti-lost", "heart rate all day", "sleep mode", "automatic sleep", "call", "missed call", "SMS",
            "social", "e-mail", "calendar", "sedentary", "do not disturb", "night mode", "SOS", "raise wrist", "12-hour time",
            "screen light", "preset sleep"};
    private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private static Band band;

    private final ExecutorService air = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "band");
        thread.setDaemon(true);
        return thread;
    });
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private int frameLen;
    private volatile BluetoothGatt gatt;
    /** Command codes heard, in order. */
    public final List<Byte> heard = Collections.synchronizedList(new ArrayList<>());
    /** Record numbers the next stream leaves out, as a lossy link would. */
    public final Set<Integer> lose = Collections.synchronizedSet(new HashSet<>());
    public volatile boolean silent;
    /** Out of the phone's reach: the link drops and no connection is answered. */
    volatile boolean away;
    public int battery = 80;
    final String[] versions = {"L38T", "1.0.3", "HW1.2", "2.0", "1.0", "1.0"};
    /** The phone events shown, in order. */
    public final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private ByteArrayOutputStream firmware;

    long uid;
    boolean bound;
    long clockBase;
    long clockSetAt;
    byte unit, language;
    byte[] habit, user, weather;
    int switches;
    int[] goals;
    List<byte[]> sport, sleep, heart, reminders;
    final Map<Integer, List<byte[]>> lastStream = new HashMap<>();

    private Band() {
        restore();
        clockBase = (System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 1000;
    }

    public static Band get() {
        return band;
    }

    /**
     * Puts a new band in reach: Bluetooth on, the band answering a scan. Also the system's side of
     * the app's Bluetooth service: bound on bindService, listed as running.
     */
    public static Band install(Application app) {
        band = new Band();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(NAME);
        shadowDevice.setGattConnectionInterceptor(gatt -> {
            if (!band.away) {
                band.air.execute(() -> band.connect(gatt));
            }
        });
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, null, -58, 0));
        ComponentName service = new ComponentName(app, BluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service, Robolectric.setupService(BluetoothService.class).onBind(null));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = service;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        return band;
    }

    /** Factory state. */
    private void restore() {
        uid = 0;
        bound = false;
        unit = language = 0;
        habit = user = weather = new byte[0];
        switches = 0;
        goals = new int[]{80, 300, 5, 8, 60};
        sport = new ArrayList<>();
        sleep = new ArrayList<>();
        heart = new ArrayList<>();
        reminders = new ArrayList<>();
    }

    /** The band's clock: local date and time counted as if in UTC, in seconds. */
    long clock() {
        return clockBase + (SystemClock.elapsedRealtime() - clockSetAt) / 1000;
    }

    /**
     * band sport TIME STEPS CAL(cal) DIST(m) SECONDS | sleep TIME TYPE | heart TIME BPM |
     * mood TIME MOOD TIRED | press findphone|camera|play|pause|prev|next | battery N | lose N |
     * silent on|off | user ID (bound to that user, as by another phone) | reach on|off | show. TIME
     * is HH:MM today or -D/HH:MM D days ago.
     */
    public synchronized String command(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "sport":
                sport.add(join(le(time(words[1]), 4), le(num(words[2]), 4), le(num(words[3]), 4), le(num(words[4]), 4), le(num(words[5]), 4)));
                break;
            case "sleep":
                sleep.add(join(le(time(words[1]), 4), new byte[]{(byte) num(words[2])}));
                break;
            case "heart":
                heart.add(join(new byte[]{0}, le(time(words[1]), 4), le(num(words[2]), 4)));
                break;
            case "mood":
                heart.add(join(new byte[]{1}, le(time(words[1]), 4), le(num(words[2]), 2), le(num(words[3]), 2)));
                break;
            case "press":
                press(words[1]);
                break;
            case "battery":
                battery = num(words[1]);
                break;
            case "user":
                uid = num(words[1]);
                bound = true;
                break;
            case "reach":
                away = words[1].equals("off");
                if (away && gatt != null) {
                    disconnect(gatt);
                }
                break;
            case "lose":
                lose.add(num(words[1]));
                break;
            case "silent":
                silent = words[1].equals("on");
                break;
            case "show":
                break;
            default:
                return "  band: unknown command " + words[0] + "\n";
        }
        return show();
    }

    private String show() {
        StringBuilder text = new StringBuilder("  band " + NAME + " " + MAC + (gatt != null && ((ShadowBluetoothGatt) Shadow.extract(gatt)).isConnected() ? " (connected)" : "")
                + ": user " + (bound ? uid : "none") + ", clock " + LocalDateTime.ofEpochSecond(clock(), 0, ZoneOffset.UTC)
                + ", battery " + battery + ", unit " + (unit == 0 ? "metric" : "imperial") + ", language " + language + ", goals " + Arrays.toString(goals)
                + ", switches on [" + names(SWITCHES, switches) + "], weather " + Arrays.toString(weather) + (user.length < 5 ? "" : ", wearer: sex " + user[0] + " age " + user[1] + " " + (user[2] & 0xff) + " cm " + num(user, 3, 2) / 10.0 + " kg")
                + ", records: sport " + sport.size() + ", sleep " + sleep.size() + ", heart " + heart.size() + ", firmware " + versions[1] + "\n");
        for (byte[] r : reminders) {
            text.append("  band reminder: type ").append(r[0]).append(String.format(" %02d:%02d", r[1], r[2]))
                    .append(" ").append(names(DAYS, r[3])).append(r[4] == 1 ? " on" : " off")
                    .append(" ").append(new String(r, 5, r.length - 5, StandardCharsets.UTF_8)).append("\n");
        }
        for (String message : messages) {
            text.append("  band message: ").append(message).append("\n");
        }
        return text.toString();
    }

    /** The names of the bits set (bit n = names[n]). */
    private static String names(String[] names, int bits) {
        StringBuilder text = new StringBuilder();
        for (int n = 0; n < names.length; n++) {
            if ((bits >> n & 1) == 1) {
                text.append(text.length() == 0 ? "" : ", ").append(names[n]);
            }
        }
        return text.toString();
    }

    /** A key on the band: it sends its own packet. */
    public void press(String key) {
        int music = Arrays.asList("play", "pause", "prev", "next").indexOf(key);
        byte function = key.equals("findphone") ? FUNCTION_FIND_PHONE : key.equals("camera") ? FUNCTION_CAMERA : FUNCTION_MUSIC;
        byte value = (byte) (key.equals("findphone") ? 10 : Math.max(music, 0));
        air.execute(() -> notifyApp(frame(COMMANDCODE_DEVICE_FUNCTION, ACTION_DEVICE_SEND, new byte[]{function, value})));
    }

    private void connect(BluetoothGatt g) {
        gatt = g;
        BluetoothGattService service = new BluetoothGattService(UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID_CHARACTERISTIC_1, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID_CHARACTERISTIC_2,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID_CHARACTERISTIC_2_CONFIG_DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        ShadowBluetoothGatt shadow = Shadow.extract(g);
        shadow.addDiscoverableService(service);
        shadow.notifyConnection(MAC);
    }

    void disconnect(BluetoothGatt g) {
        air.execute(() -> ((ShadowBluetoothGatt) Shadow.extract(g)).notifyDisconnection(MAC));
    }

    /** A write of the app: joined into a frame by its length field, then answered. */
    synchronized void receive(byte[] chunk) {
        if (firmware != null) {
            firmware.write(chunk, 0, chunk.length);
            return;
        }
        if (frame.size() == 0) {
            if (chunk.length < 5) {
                return;
            }
            frameLen = 5 + (chunk[3] & 0xff) + ((chunk[4] & 0xff) << 8);
        }
        frame.write(chunk, 0, chunk.length);
        if (frame.size() >= frameLen) {
            byte[] f = frame.toByteArray();
            frame.reset();
            air.execute(() -> answer(f));
        }
    }

    /** 0x03 on characteristic 2: opens the firmware store, or installs what it holds. */
    synchronized void confirm(byte[] value) {
        if (value.length != 1 || value[0] != 0x03) {
            return;
        }
        if (firmware == null) {
            firmware = new ByteArrayOutputStream();
            return;
        }
        String image = new String(firmware.toByteArray(), StandardCharsets.US_ASCII).trim();
        firmware = null;
        if (image.startsWith("firmware ") && image.contains("-")) {
            versions[1] = image.substring(image.lastIndexOf('-') + 1);
        }
    }

    private synchronized void answer(byte[] f) {
        byte code = f[1];
        byte[] c = Arrays.copyOfRange(f, 5, f.length);
        heard.add(code);
        if (silent) {
            return;
        }
        boolean check = f[2] == ACTION_CHECK;
        switch (code) {
            case COMMANDCODE_BIND_START:
                if (check) {
                    reply(code, le(bound ? uid : 0, 4));
                    return;
                }
                if (c[0] == 0) {
                    uid = num(c, 1, c.length - 1);
                }
                break;
            // The mode byte is ignored here: any BindEnd leaves the stub bound and acked with
            // status 0. BindEnd documents only mode 0x01 as keeping the band bound.
            case COMMANDCODE_BIND_END:
                bound = true;
                break;
            case COMMANDCODE_WATCH_ID:
                reply(code, ("L38T" + MAC.replace(":", "").substring(6)).getBytes(StandardCharsets.US_ASCII));
                return;
            case COMMANDCODE_DEVICE_VERSION:
                reply(code, join(new byte[]{c[0]}, versions[Math.min(c[0], 5)].getBytes(StandardCharsets.US_ASCII)));
                return;
            case COMMANDCODE_BATTERY_POWER:
                reply(code, new byte[]{(byte) battery});
                return;
            case COMMANDCODE_DATE_TIME:
                clockBase = LocalDateTime.of((int) num(c, 0, 2), c[2], c[3], c[4], c[5], c[6]).toEpochSecond(ZoneOffset.UTC);
                clockSetAt = SystemClock.elapsedRealtime();
                break;
            case COMMANDCODE_UNIT:
                if (check) {
                    reply(code, new byte[]{unit});
                    return;
                }
                unit = c[0];
                break;
            // A read and a write both set the language from the first content byte and get an ok
            // ack. CommandConstant describes a CHECK as answered with a 0x80 frame, which the stub
            // never sends for this code.
            case COMMANDCODE_LANGUAGE:
                language = c[0];
                break;
            case COMMANDCODE_USER_HABIT:
                habit = c;
                break;
            case COMMANDCODE_USER_INFO:
                user = c;
                break;
            case COMMANDCODE_WEATHER:
                weather = c;
                break;
            case COMMANDCODE_PUSH_MESSAGE:
                messages.add(PUSH_TYPES[c[0]] + " " + new String(c, 2, c[1] & 0xff, StandardCharsets.UTF_8)
                        + ": " + new String(c, 2 + (c[1] & 0xff), c.length - 2 - (c[1] & 0xff), StandardCharsets.UTF_8));
                break;
            case COMMANDCODE_RESTORE_FACTORY:
                restore();
                break;
            case COMMANDCODE_GOALS_SETTING:
                if (check) {
                    reply(code, join(le(goals[0], 4), le(goals[1], 4), le(goals[2], 4), le(goals[3], 4), le(goals[4], 4)));
                    return;
                }
                goals[c[0]] = (int) num(c, 1, 4);
                break;
            case COMMANDCODE_SWITCH_SETTING:
                if (check) {
                    reply(code, le(switches, 3));
                    return;
                }
                switches = c[0] == 1 ? switches & ~(1 << c[1]) | (c[2] & 1) << c[1] : switches & ~0xffff | (c[1] & 0xff) | (c[2] & 0xff) << 8;
                break;
            case COMMANDCODE_REMIND_SETTING:
                if (check) {
                    stream(code, 0, reminders);
                } else {
                    ack(code, remind(c) ? 0 : 1);
                }
                return;
            case COMMANDCODE_TOTAL_SPORT_SLEEP_COUNT:
                reply(code, join(new byte[]{c[0]}, le(since(c[0] == 0 ? sport : sleep, -1, num(c, 1, 4)).size(), 4)));
                return;
            case COMMANDCODE_DEVICE_DISPLAY_SPORT_SLEEP:
                reply(code, today());
                return;
            case COMMANDCODE_GET_SPORTDATA:
            case COMMANDCODE_GET_SLEEPDATA:
            case COMMANDCODE_GET_HEART_DATA:
                records(code, c);
                return;
            default:
                ack(code, 1);
                return;
        }
        ack(code, 0);
    }

    /** Reminders: [op][type][hour][minute][week][switch], then for a change the new five, then text. */
    private boolean remind(byte[] c) {
        if (c[0] == 3) {
            reminders.clear();
            return true;
        }
        byte[] key = Arrays.copyOfRange(c, 1, 6);
        byte[] found = null;
        for (byte[] r : reminders) {
            if (Arrays.equals(Arrays.copyOf(r, 5), key)) {
                found = r;
            }
        }
        if (c[0] == 0) {
            reminders.add(join(key, text(c, 6)));
            return true;
        }
        if (found == null) {
            return false;
        }
        int at = reminders.indexOf(found);
        reminders.remove(at);
        if (c[0] == 1) {
            byte[] newText = text(c, 11);
            reminders.add(at, join(Arrays.copyOfRange(c, 6, 11), newText.length > 0 ? newText : Arrays.copyOfRange(found, 5, found.length)));
        }
        return true;
    }

    private static byte[] text(byte[] c, int from) {
        return from < c.length ? Arrays.copyOfRange(c, from, c.length) : new byte[0];
    }

    /** [findType][queryType][index, 2][time stamp, 4]: one record of the last stream, or a stream. */
    private void records(byte code, byte[] c) {
        List<byte[]> all = code == COMMANDCODE_GET_SPORTDATA ? sport : code == COMMANDCODE_GET_SLEEPDATA ? sleep : heart;
        int query = code == COMMANDCODE_GET_HEART_DATA ? c[1] : -1;
        if (c[0] != 1) {
            stream(code, query, since(all, query, num(c, 4, 4)));
            return;
        }
        List<byte[]> last = lastStream.get(code * 2 + query);
        int index = (int) num(c, 2, 2);
        if (last == null || index < 1 || index > last.size()) {
            ack(code, 1);
        } else {
            reply(code, numbered(code, index, last.get(index - 1)));
        }
    }

    /** The records from a time stamp on (heart records of one type), oldest first. */
    private static List<byte[]> since(List<byte[]> all, int query, long from) {
        List<byte[]> picked = new ArrayList<>();
        int at = query < 0 ? 0 : 1;
        for (byte[] r : all) {
            if (num(r, at, 4) >= from && (query < 0 || r[0] == query)) {
                picked.add(r);
            }
        }
        picked.sort((x, y) -> Long.compare(num(x, at, 4), num(y, at, 4)));
        return picked;
    }

    private void stream(byte code, int query, List<byte[]> records) {
        lastStream.put(code * 2 + query, records);
        for (int i = 1; i <= records.size(); i++) {
            if (!lose.remove(i)) {
                reply(code, numbered(code, i, records.get(i - 1)));
            }
        }
        ack(code, 0);
    }

    private static byte[] numbered(byte code, int index, byte[] r) {
        if (code == COMMANDCODE_REMIND_SETTING) {
            return join(new byte[]{(byte) index}, r);
        }
        if (code == COMMANDCODE_GET_HEART_DATA) {
            return join(new byte[]{r[0]}, le(index, 2), Arrays.copyOfRange(r, 1, r.length));
        }
        return join(le(index, 2), r);
    }

    /** Today's totals: steps, calories, distance, sleep (min), sport (min), heart rate, mood and tiredness. */
    private byte[] today() {
        long start = clock() - clock() % 86400;
        int[] sum = new int[4];
        for (byte[] r : since(sport, -1, start)) {
            for (int i = 0; i < 4; i++) {
                sum[i] += num(r, 4 + 4 * i, 4);
            }
        }
        int sleepMinutes = 0;
        List<byte[]> night = since(sleep, -1, start - 12 * 3600);
        for (int i = 0; i + 1 < night.size(); i++) {
            if (night.get(i)[4] == 0 || night.get(i)[4] == 1) {
                sleepMinutes += (num(night.get(i + 1), 0, 4) - num(night.get(i), 0, 4)) / 60;
            }
        }
        List<byte[]> rates = since(heart, 0, start);
        List<byte[]> moods = since(heart, 1, start);
        return join(le(sum[0], 4), le(sum[1], 4), le(sum[2], 4), le(sleepMinutes, 4), le(sum[3] / 60, 4),
                rates.isEmpty() ? le(0, 4) : Arrays.copyOfRange(rates.get(rates.size() - 1), 5, 9),
                moods.isEmpty() ? le(0, 4) : Arrays.copyOfRange(moods.get(moods.size() - 1), 5, 9));
    }

    private void reply(byte code, byte[] content) {
        notifyApp(frame(code, ACTION_CHECK_RESPONSE, content));
    }

    private void ack(byte code, int status) {
        notifyApp(frame(code, ACTION_SET_RESPONSE, new byte[]{code, (byte) status}));
    }

    private static byte[] frame(byte code, byte action, byte[] content) {
        return join(new byte[]{FRAME_HEAD, code, action}, le(content.length, 2), content);
    }

    /** A frame to the app, in 20-byte notifications, once it has enabled them. */
    private void notifyApp(byte[] f) {
        BluetoothGatt g = gatt;
        ShadowBluetoothGatt shadow = g == null ? null : Shadow.extract(g);
        if (shadow == null || !shadow.isConnected()) {
            return;
        }
        BluetoothGattCharacteristic characteristic = g.getService(UUID_SERVICE).getCharacteristic(UUID_CHARACTERISTIC_2);
        // Frames are dropped until the app has written the enable value to the descriptor of
        // characteristic 2, matching the rule that a GATT server notifies only subscribed clients.
        if (!Arrays.equals(characteristic.getDescriptor(UUID_CHARACTERISTIC_2_CONFIG_DESCRIPTOR).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        for (int i = 0; i < f.length; i += 20) {
            byte[] chunk = Arrays.copyOfRange(f, i, Math.min(f.length, i + 20));
            characteristic.setValue(chunk);
            // The stub calls the app's callback directly on the band thread. It does not go
            // through a Bluetooth stack, so the app sees no write or notification delays.
            shadow.getGattCallback().onCharacteristicChanged(g, characteristic, chunk);
        }
    }

    private long time(String text) {
        int days = text.startsWith("-") ? Integer.parseInt(text.substring(1, text.indexOf('/'))) : 0;
        String[] hm = text.substring(text.indexOf('/') + 1).split(":");
        long day = clock() - clock() % 86400 - days * 86400L;
        return day + Integer.parseInt(hm[0]) * 3600L + Integer.parseInt(hm[1]) * 60L;
    }

    private static int num(String text) {
        return Integer.parseInt(text);
    }

    private static long num(byte[] b, int from, int len) {
        long value = 0;
        for (int i = from + len - 1; i >= from; i--) {
            value = value << 8 | (b[i] & 0xff);
        }
        return value;
    }

    private static byte[] le(long value, int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = (byte) (value >> 8 * i);
        }
        return b;
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
