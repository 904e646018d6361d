/*
 * Serves each request through handle, which strips the leading slash from the path and then
 * branches. A GET returns bytes stored in the files map: icons, and the fake firmware images that
 * the constructor makes from the firmware versions. A POST body is parsed as a JSON object and
 * passed, with the accessToken header, to answer, which holds the object's lock because every map
 * and counter is shared across requests. Any path not listed in OPEN needs a token that signIn
 * handed out. answer passes the paths it doesn't handle to friendsAnswer, and a null from there
 * goes back as a 404 with no body.
 */
package cn.selnorex.server;

import static cn.selnorex.netlib.constant.HttpCode.ACCOUNT_EXISTS;
import static cn.selnorex.netlib.constant.HttpCode.ACCOUNT_NOT_EXIST;
import static cn.selnorex.netlib.constant.HttpCode.ALREADY_FRIENDS;
import static cn.selnorex.netlib.constant.HttpCode.NOT_FOUND;
import static cn.selnorex.netlib.constant.HttpCode.NO_DATA;
import static cn.selnorex.netlib.constant.HttpCode.PARAMETER_ERROR;
import static cn.selnorex.netlib.constant.HttpCode.PASSWORD_ERROR;
import static cn.selnorex.netlib.constant.HttpCode.SUCCESS;
import static cn.selnorex.netlib.constant.HttpCode.TOKEN_INVALID;
import static cn.selnorex.netlib.constant.HttpCode.VERIFY_CODE_ERROR;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend (NetLibConstant.Domain): an HTTP server on loopback answering
 * UrlService's endpoints with JSON as the netlib beans define it, holding its state while it runs:
 * accounts and tokens, profiles and avatars, uploaded sport/sleep/heart/mood records and what is
 * counted from them, leaderboard ids and friends, phone reports. Cities, weather and firmware
 * versions come from stubs/server/data.json. Codes and new passwords go to the console, as the
 * phone's SMS or mailbox would show them, and so does each report it takes. Passwords are kept
 * as encrypt(account, password), the transform the app applies before sending them.
 */
public class Server {

    private static final List<String> OPEN = Arrays.asList("account/register", "account/login",
            "account/forgetPassword", "account/getVeriCode", "account/contrastVeriCode", "account/resetPassword");
    private static final String[] WEEK = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    private final HttpServer http;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JsonArray> records = new HashMap<>();
    private final List<int[]> friends = new ArrayList<>();
    private final JsonArray reports = new JsonArray();
    private String lastSent;
    private int seq, nextId = 1, nextDdId = 1000, nextMemberId = 1;

    private static class Account {
        String name;
        String password;
        int ddId = -1;
        JsonObject userInfo = new JsonObject();
    }

    private Server() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        for (Map.Entry<String, JsonElement> firmware : data.getAsJsonObject("firmware").entrySet()) {
            String name = firmware.getKey() + "-" + firmware.getValue().getAsString();
            files.put("firmware/" + name + ".bin", ("firmware " + name + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    public static Server start() throws IOException {
        return new Server();
    }

    /** The base URL to set as the app's server address. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The transform of a password the app sends and the server keeps: MD5 hex of account + password. */
    public static String encrypt(String account, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((account + password).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An account the user made earlier. */
    public synchronized void addAccount(String account, String password) {
        newAccount(account, encrypt(account, password));
    }

    public synchronized boolean acceptsPassword(String account, String password) {
        return accounts.containsKey(account) && accounts.get(account).password.equals(encrypt(account, password));
    }

    /** The code or password last sent by SMS or mail, as the user reads it. */
    public synchronized String lastSent() {
        return lastSent;
    }

    /** The phone reports (feedback, phone model) received, as JSON. */
    public synchronized String reports() {
        return reports.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] reply;
        String type = "application/json; charset=utf-8";
        if ("GET".equals(exchange.getRequestMethod())) {
            synchronized (this) {
                reply = files.get(path);
            }
            type = path.startsWith("icon/") ? "image/jpeg" : "application/octet-stream";
        } else {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            JsonObject request = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
            JsonObject answer = answer(path, request, exchange.getRequestHeaders().getFirst("accessToken"));
            reply = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (reply != null) {
                out.write(reply);
            }
        }
    }

    /** The answer to a POST, null for a path the server doesn't have. */
    private synchronized JsonObject answer(String path, JsonObject q, String token) {
        JsonObject a = new JsonObject();
        a.addProperty("seq", ++seq);
        a.add("resMap", new JsonObject());
        if (!OPEN.contains(path) && (token == null || !tokens.containsKey(token))) {
            return code(a, TOKEN_INVALID);
        }
        Account account = accounts.get(str(q, q.has("accountId") ? "accountId" : "account"));
        switch (path) {
            case "account/register":
                if (account != null) {
                    return code(a, ACCOUNT_EXISTS);
                }
                if (str(q, "account").isEmpty() || str(q, "password").isEmpty()) {
                    return code(a, PARAMETER_ERROR);
                }
                return signIn(a, newAccount(str(q, "account"), str(q, "password")));
            case "account/login":
                if (account == null) {
                    return code(a, ACCOUNT_NOT_EXIST);
                }
                return account.password.equals(str(q, "password")) ? signIn(a, account) : code(a, PASSWORD_ERROR);
            case "account/forgetPassword":
                if (account == null) {
                    return code(a, ACCOUNT_NOT_EXIST);
                }
                StringBuilder password = new StringBuilder();
                while (password.length() < 8) {
                    password.append(Character.forDigit(random.nextInt(36), 36));
                }
                account.password = encrypt(account.name, password.toString());
                send(account.name, password.toString(), "your new password is " + password);
                return code(a, SUCCESS);
            case "account/getVeriCode":
                if (str(q, "account").isEmpty()) {
                    return code(a, PARAMETER_ERROR);
                }
                String code = String.format(Locale.ENGLISH, "%04d", random.nextInt(10000));
                codes.put(str(q, "account"), new String[]{code, Long.toString(System.currentTimeMillis() + 10 * 60000)});
                send(str(q, "account"), code, "your verification code is " + code + ", valid for 10 minutes");
                return code(a, SUCCESS);
            case "account/contrastVeriCode":
                return code(a, codeValid(q) ? SUCCESS : VERIFY_CODE_ERROR);
            case "account/resetPassword":
                if (!codeValid(q)) {
                    return code(a, VERIFY_CODE_ERROR);
                }
                if (account == null) {
                    return code(a, ACCOUNT_NOT_EXIST);
                }
                codes.remove(account.name);
                account.password = encrypt(account.name, str(q, "password"));
                return code(a, SUCCESS);
            case "account/modifyPassword":
                if (account == null) {
                    return code(a, ACCOUNT_NOT_EXIST);
                }
                if (!account.password.equals(str(q, "oldPassword"))) {
                    return code(a, PASSWORD_ERROR);
                }
                account.password = str(q, "newPassword");
                return code(a, SUCCESS);
            case "account/edit":
                account = byUserInfoId(q);
                if (account == null) {
                    return code(a, ACCOUNT_NOT_EXIST);
                }
                for (String key : new String[]{"userName", "birthday", "height", "heightUnit", "weight", "weightUnit", "sex"}) {
                    if (q.has(key)) {
                        account.userInfo.add(key, q.get(key));
                    }
                }
                return code(a, SUCCESS);
            case "account/uploadIcon":
                account = byUserInfoId(q);
                if (account == null) {
                    return code(a, ACCOUNT_NOT_EXIST);
                }
                String file = "icon/" + account.userInfo.get("userInfoId").getAsInt() + "-" + seq + "." + str(q, "imageSuffix");
                files.put(file, Base64.getMimeDecoder().decode(str(q, "image")));
                account.userInfo.addProperty("iconUrl", url() + file);
                a.addProperty("iconUrl", url() + file);
                return code(a, SUCCESS);
            case "leaderBoard/editIcon":
                if (account == null) {
                    return code(a, ACCOUNT_NOT_EXIST);
                }
                account.userInfo.addProperty("iconUrl", str(q, "iconUrl"));
                return code(a, SUCCESS);
            case "account/feedBack/add":
            case "device/uploadPhone":
                System.out.println("[server] report " + path + " " + q);
                q.addProperty("path", path);
                reports.add(q);
                return code(a, SUCCESS);
            case "device/queryProductVersion":
                JsonElement version = data.getAsJsonObject("firmware").get(str(q, "deviceType"));
                if (version == null) {
                    return code(a, NO_DATA);
                }
                a.addProperty("version", version.getAsString());
                a.addProperty("fileUrl", url() + "firmware/" + str(q, "deviceType") + "-" + version.getAsString() + ".bin");
                return code(a, SUCCESS);
            case "device/xinzhi/getPlaceIds":
                JsonArray cities = new JsonArray();
                String place = str(q, "city").split(",")[0].trim();
                for (JsonElement city : data.getAsJsonArray("cities")) {
                    if (str(city.getAsJsonObject(), "name").equalsIgnoreCase(place)) {
                        JsonObject found = new JsonObject();
                        found.add("place_id", city.getAsJsonObject().get("place_id"));
                        found.add("name", city.getAsJsonObject().get("name"));
                        cities.add(found);
                    }
                }
                a.add("cityDatas", cities);
                return code(a, SUCCESS);
            case "device/xinzhi/weather":
                for (JsonElement element : data.getAsJsonArray("cities")) {
                    JsonObject city = element.getAsJsonObject();
                    if (str(city, "place_id").equals(str(q, "placeid"))) {
                        JsonObject condition = new JsonObject();
                        condition.addProperty("dateZH", time(new Date()));
                        condition.addProperty("temp", city.get("temp_f").getAsInt());
                        condition.addProperty("text", str(city, "text"));
                        JsonObject location = new JsonObject();
                        location.addProperty("city", str(city, "name"));
                        a.add("condition", condition);
                        a.add("location", location);
                        return code(a, SUCCESS);
                    }
                }
                return code(a, NO_DATA);
            case "sport/uploadSport":
                return upload(a, q, "sport", "details", "startTime");
            case "sleep/uploadSleep":
                return upload(a, q, "sleep", "sleeps", "startTime");
            case "heartrate/uploadHeartRate":
                return upload(a, q, "heart", "details", "time");
            case "moodFatigue/uploadMoodFatigue":
                return upload(a, q, "mood", "details", "time");
            case "sport/queryUploadSportTime":
                return lastTime(a, q, "sport", "startTime");
            case "sleep/querySleepTime":
                return lastTime(a, q, "sleep", "endTime");
            case "heartrate/queryUploadHeartTime":
                return lastTime(a, q, "heart", "time");
            case "moodFatigue/queryUploadMoodTime":
                return lastTime(a, q, "mood", "time");
            case "heartrate/queryHeartRate":
                JsonArray beats = new JsonArray();
                for (JsonObject heart : between(q, "heart", "time")) {
                    JsonObject beat = new JsonObject();
                    beat.addProperty("heartAvg", heart.get("heartRate").getAsInt());
                    beat.addProperty("endTime", str(heart, "time"));
                    beats.add(beat);
                }
                a.add("details", beats);
                return code(a, beats.size() == 0 ? NO_DATA : SUCCESS);
            case "sleep/querySleep":
                JsonArray sleeps = new JsonArray();
                for (JsonObject sleep : between(q, "sleep", "endTime")) {
                    sleeps.add(sleep);
                }
                a.add("sleeps", sleeps);
                return code(a, SUCCESS);
            case "sleep/countSleep":
                return countSleep(a, q);
            case "sport/countSport":
                return countSport(a, q);
            default:
                return friendsAnswer(path, a, q, account);
        }
    }

    private JsonObject friendsAnswer(String path, JsonObject a, JsonObject q, Account account) {
        String today = day(new Date());
        switch (path) {
            case "leaderBoard/queryDD":
            case "leaderBoard/createDD":
                if (account == null) {
                    return code(a, ACCOUNT_NOT_EXIST);
                }
                if (account.ddId < 0 && path.endsWith("createDD")) {
                    account.ddId = nextDdId++;
                }
                a.addProperty("ddId", account.ddId);
                return code(a, account.ddId < 0 ? NO_DATA : SUCCESS);
            case "leaderBoard/queryJoin":
                JsonArray found = new JsonArray();
                String text = (str(q, "userName").isEmpty() ? str(q, "accountId") : str(q, "userName")).toLowerCase(Locale.ENGLISH);
                for (Account other : accounts.values()) {
                    if (!text.isEmpty() && other.ddId >= 0 && (other.name.toLowerCase(Locale.ENGLISH).contains(text)
                            || str(other.userInfo, "userName").toLowerCase(Locale.ENGLISH).contains(text))) {
                        found.add(person(other, "ddId", other.ddId));
                    }
                }
                a.add("accounts", found);
                return code(a, SUCCESS);
            case "leaderBoard/joinFriend":
                int from = q.get("ddId").getAsInt(), to = q.get("friendId").getAsInt();
                if (byDdId(from) == null || byDdId(to) == null) {
                    return code(a, NOT_FOUND);
                }
                if (from == to) {
                    return code(a, PARAMETER_ERROR);
                }
                for (int[] friend : friends) {
                    if (friend[1] == from && friend[2] == to || friend[1] == to && friend[2] == from) {
                        return code(a, ALREADY_FRIENDS);
                    }
                }
                friends.add(new int[]{nextMemberId++, from, to, 0});
                return code(a, SUCCESS);
            case "leaderBoard/getPendingFriend":
                JsonArray pending = new JsonArray();
                for (int[] friend : friends) {
                    if (friend[2] == q.get("ddId").getAsInt() && friend[3] == 0) {
                        pending.add(person(byDdId(friend[1]), "memberId", friend[0]));
                    }
                }
                a.add("friends", pending);
                return code(a, SUCCESS);
            case "leaderBoard/handlerFriend":
                int status = q.get("status").getAsInt();
                for (int[] friend : friends) {
                    if (friend[0] == q.get("memberId").getAsInt()) {
                        if (status == 1) {
                            friend[3] = 1;
                        } else if (status == 2 || status == 3) {
                            friends.remove(friend);
                        } else {
                            return code(a, PARAMETER_ERROR);
                        }
                        return code(a, SUCCESS);
                    }
                }
                return code(a, NOT_FOUND);
            case "leaderBoard/queryLeaderBoard":
                if (account == null || account.ddId < 0) {
                    return code(a, NO_DATA);
                }
                List<JsonObject> rows = new ArrayList<>();
                for (int[] friend : friends) {
                    if (friend[3] == 1 && (friend[1] == account.ddId || friend[2] == account.ddId)) {
                        rows.add(boardRow(byDdId(friend[1] == account.ddId ? friend[2] : friend[1]), friend[0], today));
                    }
                }
                // The account's own row comes with its friends' rows: no friends, an empty board.
                if (!rows.isEmpty()) {
                    rows.add(boardRow(account, 0, today));
                }
                rows.sort((x, y) -> y.get("sportsStep").getAsInt() - x.get("sportsStep").getAsInt());
                a.add("leaderBoards", new Gson().toJsonTree(rows));
                return code(a, SUCCESS);
            case "leaderBoard/queryLeaderBoardWord":
                if (account == null) {
                    return code(a, ACCOUNT_NOT_EXIST);
                }
                List<JsonObject> world = new ArrayList<>();
                JsonObject own = null;
                for (Account other : accounts.values()) {
                    JsonObject row = person(other, "sportsStep", 0);
                    for (Map.Entry<String, int[]> total : sportByDay(other.name).entrySet()) {
                        if (total.getKey().compareTo(str(q, "queryDateStart")) >= 0 && total.getKey().compareTo(str(q, "queryDateEnd")) <= 0) {
                            row.addProperty("sportsStep", row.get("sportsStep").getAsInt() + total.getValue()[0]);
                        }
                    }
                    row.addProperty("updateTime", lastRecord(other.name, "sport", "startTime"));
                    world.add(row);
                    own = other == account ? row : own;
                }
                world.sort((x, y) -> y.get("sportsStep").getAsInt() - x.get("sportsStep").getAsInt());
                JsonArray details = new JsonArray();
                for (int i = 0; i < world.size(); i++) {
                    world.get(i).addProperty("rank", i + 1);
                    if (i < 20 && world.get(i) != own) {
                        details.add(world.get(i));
                    }
                }
                details.add(own);
                a.add("details", details);
                return code(a, SUCCESS);
            case "leaderBoard/queryLeaderBoardHis":
                Account member = byDdId(q.get("ddId").getAsInt());
                if (member == null) {
                    return code(a, NOT_FOUND);
                }
                String[] names = {"sportsStep", "sportsCalorie", "sportsDistance", "activeTime"};
                Map<String, int[]> days = sportByDay(member.name);
                for (int i = 0; i < names.length; i++) {
                    int max = 0, sum = 0;
                    for (int[] total : days.values()) {
                        max = Math.max(max, total[i]);
                        sum += total[i];
                    }
                    a.addProperty(names[i] + "Max", max);
                    a.addProperty(names[i] + "Avg", days.isEmpty() ? 0 : sum / days.size());
                }
                return code(a, SUCCESS);
            default:
                return null;
        }
    }

    private Account newAccount(String name, String password) {
        Account account = new Account();
        account.name = name;
        account.password = password;
        account.userInfo.addProperty("userInfoId", nextId++);
        accounts.put(name, account);
        return account;
    }

    private JsonObject signIn(JsonObject a, Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        a.addProperty("accessToken", token);
        a.getAsJsonObject("resMap").add("userInfo", account.userInfo);
        return code(a, SUCCESS);
    }

    private void send(String to, String secret, String text) {
        lastSent = secret;
        System.out.println("[server] " + (to.contains("@") ? "mail to " : "SMS to ") + to + ": " + text);
    }

    private boolean codeValid(JsonObject q) {
        String[] code = codes.get(str(q, "account"));
        return code != null && code[0].equals(str(q, "veriCode")) && System.currentTimeMillis() < Long.parseLong(code[1]);
    }

    /** Stores the records of an upload for its account; one sent again replaces the first. */
    private JsonObject upload(JsonObject a, JsonObject q, String kind, String list, String key) {
        if (!accounts.containsKey(str(q, "accountId")) || !q.has(list)) {
            return code(a, PARAMETER_ERROR);
        }
        JsonArray stored = records.computeIfAbsent(kind, k -> new JsonArray());
        for (JsonElement element : q.getAsJsonArray(list)) {
            JsonObject record = element.getAsJsonObject();
            record.addProperty("accountId", str(q, "accountId"));
            for (int i = stored.size() - 1; i >= 0; i--) {
                JsonObject old = stored.get(i).getAsJsonObject();
                if (str(old, "accountId").equals(str(record, "accountId")) && str(old, key).equals(str(record, key))) {
                    stored.remove(i);
                }
            }
            stored.add(record);
        }
        return code(a, SUCCESS);
    }

    private JsonObject lastTime(JsonObject a, JsonObject q, String kind, String key) {
        a.addProperty("lastTime", lastRecord(str(q, "accountId"), kind, key));
        return code(a, SUCCESS);
    }

    private String lastRecord(String account, String kind, String key) {
        String last = "";
        for (JsonObject record : mine(account, kind)) {
            last = str(record, key).compareTo(last) > 0 ? str(record, key) : last;
        }
        return last;
    }

    private List<JsonObject> mine(String account, String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : records.computeIfAbsent(kind, k -> new JsonArray())) {
            if (str(element.getAsJsonObject(), "accountId").equals(account)) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    /** The account's records whose time is within startTime..endTime, oldest first. */
    private List<JsonObject> between(JsonObject q, String kind, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject record : mine(str(q, "accountId"), kind)) {
            if (str(record, key).compareTo(str(q, "startTime")) >= 0 && str(record, key).compareTo(str(q, "endTime")) <= 0) {
                list.add(record);
            }
        }
        list.sort((x, y) -> str(x, key).compareTo(str(y, key)));
        return list;
    }

    /** Sleep a day, by the day each night ended: weekday names for a week, day numbers for a month. */
    private JsonObject countSleep(JsonObject a, JsonObject q) {
        Map<String, float[]> days = new LinkedHashMap<>();
        String[] keys = {"sleepDuration", "deepDuration", "lightDuration", "awakeCount"};
        for (JsonObject sleep : between(q, "sleep", "endTime")) {
            Calendar end = calendar(str(sleep, "endTime"));
            String unit = q.get("queryType").getAsInt() == 2 ? WEEK[end.get(Calendar.DAY_OF_WEEK) - 1]
                    : Integer.toString(end.get(Calendar.DAY_OF_MONTH));
            float[] total = days.computeIfAbsent(unit, k -> new float[keys.length]);
            for (int i = 0; i < keys.length; i++) {
                total[i] += sleep.get(keys[i]).getAsFloat();
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, float[]> day : days.entrySet()) {
            JsonObject detail = new JsonObject();
            detail.addProperty("unitFormat", day.getKey());
            for (int i = 0; i < keys.length; i++) {
                detail.addProperty(keys[i], day.getValue()[i]);
            }
            list.add(detail);
        }
        a.add("sleeps", list);
        return code(a, SUCCESS);
    }

    /** Sport totals a weekday (Sunday 0) for a week, a day of the month for a month, else an hour from 1. */
    private JsonObject countSport(JsonObject a, JsonObject q) {
        Map<Integer, int[]> slots = new LinkedHashMap<>();
        for (JsonObject sport : between(q, "sport", "startTime")) {
            Calendar start = calendar(str(sport, "startTime"));
            int type = q.get("queryType").getAsInt();
            int slot = type == 2 ? start.get(Calendar.DAY_OF_WEEK) - 1 : type == 3 ? start.get(Calendar.DAY_OF_MONTH) : start.get(Calendar.HOUR_OF_DAY) + 1;
            add(slots.computeIfAbsent(slot, k -> new int[4]), sport);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, int[]> slot : slots.entrySet()) {
            JsonObject detail = new JsonObject();
            detail.addProperty("unitFormat", slot.getKey());
            detail.addProperty("step", slot.getValue()[0]);
            detail.addProperty("calorie", slot.getValue()[1]);
            detail.addProperty("distance", slot.getValue()[2]);
            detail.addProperty("duration", slot.getValue()[3]);
            list.add(detail);
        }
        a.add("details", list);
        return code(a, list.size() == 0 ? NO_DATA : SUCCESS);
    }

    /** Steps, calories, distance and duration a day "yyyy-MM-dd". */
    private Map<String, int[]> sportByDay(String account) {
        Map<String, int[]> days = new HashMap<>();
        for (JsonObject sport : mine(account, "sport")) {
            add(days.computeIfAbsent(str(sport, "startTime").substring(0, 10), k -> new int[4]), sport);
        }
        return days;
    }

    private static void add(int[] total, JsonObject sport) {
        String[] keys = {"step", "calorie", "distance", "duration"};
        for (int i = 0; i < keys.length; i++) {
            total[i] += sport.get(keys[i]).getAsInt();
        }
    }

    private JsonObject boardRow(Account account, int memberId, String today) {
        int[] total = sportByDay(account.name).getOrDefault(today, new int[4]);
        JsonObject row = person(account, "ddId", account.ddId);
        row.addProperty("memberId", memberId);
        row.addProperty("sportsStep", total[0]);
        row.addProperty("sportsCalorie", total[1]);
        row.addProperty("sportsDistance", total[2]);
        row.addProperty("activeTime", total[3]);
        row.addProperty("updateTime", lastRecord(account.name, "sport", "startTime"));
        row.addProperty("dataDate", today);
        return row;
    }

    private static JsonObject person(Account account, String key, int value) {
        JsonObject person = new JsonObject();
        person.addProperty(key, value);
        person.addProperty("accountId", account.name);
        person.addProperty("userName", str(account.userInfo, "userName"));
        person.addProperty("iconUrl", str(account.userInfo, "iconUrl"));
        return person;
    }

    private Account byDdId(int ddId) {
        for (Account account : accounts.values()) {
            if (account.ddId == ddId) {
                return account;
            }
        }
        return null;
    }

    private Account byUserInfoId(JsonObject q) {
        for (Account account : accounts.values()) {
            if (account.userInfo.get("userInfoId").equals(q.get("userInfoId"))) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject code(JsonObject answer, int code) {
        answer.addProperty("code", code);
        return answer;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
    }

    private static String day(Date date) {
        return time(date).substring(0, 10);
    }

    private static Calendar calendar(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(time));
        } catch (Exception e) {
            throw new IllegalArgumentException(time);
        }
        return calendar;
    }
}
