/*
 * Writes each list the band returns as one LitePal row per record, tagged with the signed-in
 * user's id. It reads them back through one query builder, records, which filters by user, by a
 * window of local seconds and optionally by heart type, and sorts by the band's time stamp. The
 * chart readers total rows into JSON that Gson maps onto the server's response classes, so the
 * property names must match those classes' fields. The upload readers turn the server's
 * last-upload time into epoch seconds and keep only rows after it.
 */
package cn.selnorex.uploaddata;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnorex.bluetooth.bean.HeartData;
import com.selnorex.bluetooth.bean.SleepData;
import com.selnorex.bluetooth.bean.SportsData;
import com.selnorex.bluetooth.protocol.command.data.GetHeartData;

import org.litepal.crud.ClusterQuery;
import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.netlib.bean.heartRate.HeartBeatObtain;
import cn.selnorex.netlib.bean.heartRate.UploadHeart;
import cn.selnorex.netlib.bean.mood.UploadMood;
import cn.selnorex.netlib.bean.sleep.UploadSleep;
import cn.selnorex.netlib.bean.sport.CountSportObtain;
import cn.selnorex.netlib.bean.sport.UploadSport;
import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.uploaddata.database.BandRecordDB;
import cn.selnorex.uploaddata.database.HeartDataDB;
import cn.selnorex.uploaddata.database.SleepDataDB;
import cn.selnorex.uploaddata.database.SportDataDB;

/**
 * The band's records on the phone, per signed-in user: kept as the sync reads them, and turned into
 * the server's shapes for the uploads and for the charts while offline.
 */
public class DeviceDataSaver {

    /**
     * One Gson instance is shared by every call; Gson is safe to share across threads.
     */
    private static final Gson gson = new Gson();

    /**
     * Rows are saved without checking for existing ones. Repeats are avoided because the sync
     * starts each band read after the newest kept stamp (getNextTimeStamp).
     */
    public static void saveSportData(List<SportsData> records) {
        for (SportsData r : records) {
            // The user id is read at save time, so records belong to whoever is signed in when the
            // sync answers.
            new SportDataDB(AccountConfig.getUserId(), r.sport_time_stamp, r.sport_local_time_stamp, r.sport_steps,
                    r.sport_cal, r.sport_distance, r.sport_timeTotal).save();
        }
    }

    public static void saveSleepData(List<SleepData> records) {
        for (SleepData r : records) {
            new SleepDataDB(AccountConfig.getUserId(), r.sleep_id, r.sleep_type, r.sleep_time_stamp, r.sleep_local_time_stamp).save();
        }
    }

    public static void saveHeartData(List<HeartData> records) {
        for (HeartData r : records) {
            new HeartDataDB(AccountConfig.getUserId(), r.type, r.time_stamp, r.local_time_stamp, r.heartRate_value,
                    r.mood_value, r.tired_value).save();
        }
    }

    /** Where the band's next read of a table (and heart type, -1 for any) starts: after its newest kept record. */
    public static long getNextTimeStamp(Class<? extends BandRecordDB> table, int type) {
        // Sorting by time_stamp descending makes findFirst return the newest kept record of the
        // table and type, for this user only.
        BandRecordDB newest = records(type, -1, Long.MAX_VALUE).order("time_stamp desc").findFirst(table);
        // With no kept records the band reads from 0, which means everything. With a newest stamp
        // of 5000, the next read starts at 5001.
        return newest == null ? 0 : newest.getTime_stamp() + 1;
    }

    /** Sport totals a slot as sport/countSport gives them: weekday from Sunday = 0 (week), day of month (month), else hour from 1. */
    public static CountSportObtain getLocalDbCountSportObtain(Date start, Date end, int timeType) {
        Map<Integer, int[]> slots = new TreeMap<>();
        Calendar calendar = Calendar.getInstance();
        // The window excludes its start, so one is taken off start's second to include a record
        // stamped exactly at start. The end second is included.
        for (SportDataDB r : records(-1, start.getTime() / 1000 - 1, end.getTime() / 1000).find(SportDataDB.class)) {
            // The Calendar uses the phone's default time zone, so the slots follow local time.
            calendar.setTimeInMillis(r.getLocal_time_stamp() * 1000);
            // For example, a record at 14:30 falls in slot 15 for daily charts (hour + 1). On a
            // Sunday it falls in slot 0 for a week chart (DAY_OF_WEEK 1 - 1).
            int slot = timeType == 2 ? calendar.get(Calendar.DAY_OF_WEEK) - 1
                    : timeType == 3 ? calendar.get(Calendar.DAY_OF_MONTH) : calendar.get(Calendar.HOUR_OF_DAY) + 1;
            // A slot's totals are created when its first record is found. Slots with no records
            // are left out of the details, not sent as zeros.
            int[] total = slots.get(slot);
            if (total == null) {
                total = new int[4];
                slots.put(slot, total);
            }
            total[0] += r.getStep();
            total[1] += r.getCalorie();
            total[2] += r.getDistance();
            total[3] += r.getDuration();
        }
        // The TreeMap returns the slots in ascending order, so the details come out sorted by
        // unitFormat.
        JsonArray details = new JsonArray();
        for (Map.Entry<Integer, int[]> slot : slots.entrySet()) {
            JsonObject detail = new JsonObject();
            detail.addProperty("unitFormat", slot.getKey());
            detail.addProperty("step", slot.getValue()[0]);
            detail.addProperty("calorie", slot.getValue()[1]);
            detail.addProperty("distance", slot.getValue()[2]);
            detail.addProperty("duration", slot.getValue()[3]);
            details.add(detail);
        }
        JsonObject obtain = new JsonObject();
        obtain.add("details", details);
        // Gson fills CountSportObtain from these property names, so a renamed field there would
        // silently read as 0 or null.
        return gson.fromJson(obtain, CountSportObtain.class);
    }

    /** The heart rates from start to end as heartrate/queryHeartRate gives them. */
    public static HeartBeatObtain getLocalDbHeartBeatObtain(Date start, Date end) {
        JsonArray details = new JsonArray();
        // Only heart-rate rows are read here; mood and tiredness rows have a different type and
        // are left out.
        for (HeartDataDB r : records(GetHeartData.TYPE_HEART_RATE, start.getTime() / 1000 - 1, end.getTime() / 1000).find(HeartDataDB.class)) {
            JsonObject detail = new JsonObject();
            detail.addProperty("heartAvg", r.getHeartRate());
            detail.addProperty("endTime", time(r));
            details.add(detail);
        }
        JsonObject obtain = new JsonObject();
        obtain.add("details", details);
        return gson.fromJson(obtain, HeartBeatObtain.class);
    }

    /** The sport records after the server's newest one ("yyyy-MM-dd HH:mm:ss", "" for none). */
    public static List<UploadSport.SportDetail> getUploadSportData(String lastTime) {
        List<UploadSport.SportDetail> details = new ArrayList<>();
        // When lastTime cannot be parsed, seconds returns -1 and every kept record is uploaded.
        for (SportDataDB r : records(-1, seconds(lastTime), Long.MAX_VALUE).find(SportDataDB.class)) {
            details.add(new UploadSport.SportDetail(time(r), r.getStep(), r.getCalorie(), r.getDistance(), r.getDuration()));
        }
        return details;
    }

    /** The nights (SleepDataHelper) that ended after the server's newest one. */
    public static List<UploadSleep.SleepDetails> getUploadSleepData(String lastTime) {
        long after = seconds(lastTime);
        List<UploadSleep.SleepDetails> sleeps = new ArrayList<>();
        // Every sleep row the user has is read and grouped into nights by SleepDataHelper. The
        // server's time is applied per night, not per row.
        for (List<SleepData> night : SleepDataHelper.getSleepDataList(records(-1, -1, Long.MAX_VALUE).find(SleepDataDB.class))) {
            // A night counts as new when its last record's local time is after the server's
            // newest. That is why a night that was still going at the last upload is sent again
            // whole.
            if (night.get(night.size() - 1).sleep_local_time_stamp > after) {
                sleeps.add(SleepDataHelper.praseSleepDataList(night));
            }
        }
        return sleeps;
    }

    public static List<UploadHeart.HeartDetail> getUploadHeartData(String lastTime) {
        List<UploadHeart.HeartDetail> details = new ArrayList<>();
        for (HeartDataDB r : records(GetHeartData.TYPE_HEART_RATE, seconds(lastTime), Long.MAX_VALUE).find(HeartDataDB.class)) {
            details.add(new UploadHeart.HeartDetail(time(r), r.getHeartRate()));
        }
        return details;
    }

    public static List<UploadMood.MoodDetail> getUploadMoodData(String lastTime) {
        List<UploadMood.MoodDetail> details = new ArrayList<>();
        // Only mood-and-tiredness rows are read, each sent with its mood and tired values.
        for (HeartDataDB r : records(GetHeartData.TYPE_MOOD_TIRED, seconds(lastTime), Long.MAX_VALUE).find(HeartDataDB.class)) {
            details.add(new UploadMood.MoodDetail(time(r), r.getMood(), r.getTired()));
        }
        return details;
    }

    /** The user's records (of a heart type, -1 for any) after epoch second `after` up to `until`, oldest first. */
    private static ClusterQuery records(int type, long after, long until) {
        // The window excludes after and includes until, so after = -1 admits every record and
        // until = Long.MAX_VALUE sets no upper bound.
        String where = "userId=? and local_time_stamp>? and local_time_stamp<=?";
        String user = String.valueOf(AccountConfig.getUserId());
        // A negative type skips the type filter. That is why sport and sleep rows, which have no
        // type column, are always queried with -1.
        ClusterQuery query = type < 0 ? DataSupport.where(where, user, String.valueOf(after), String.valueOf(until))
                : DataSupport.where(where + " and type=?", user, String.valueOf(after), String.valueOf(until), String.valueOf(type));
        // Sorted ascending by the band's stamp, so lists and uploads run from oldest to newest.
        return query.order("time_stamp");
    }

    private static long seconds(String time) {
        Date date = DateUtil.secToDate(time);
        // An unparseable time gives -1, which callers treat as "upload everything".
        return date == null ? -1 : date.getTime() / 1000;
    }

    private static String time(BandRecordDB record) {
        // The stored epoch seconds are turned into milliseconds for Date, then formatted by
        // DateUtil for the server.
        return DateUtil.dateToSec(new Date(record.getLocal_time_stamp() * 1000));
    }
}
