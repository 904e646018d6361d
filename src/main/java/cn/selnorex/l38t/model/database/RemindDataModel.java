package cn.selnorex.l38t.model.database;

import com.selnorex.bluetooth.bean.RemindData;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's copy of the band's reminders (LitePal table), one row per reminder, remind_id being
 * the band's record number (-1 for one added since the last read).
 */
public class RemindDataModel extends DataSupport {

    private int remind_id;
    private int remind_type;
    private int remind_time_hours;
    private int remind_time_minutes;
    private int remind_set_ok;
    private String remind_week;
    private String remind_text;

    private void setValues(RemindData data) {
        remind_id = data.remind_id;
        remind_type = data.remind_type;
        remind_time_hours = data.remind_time_hours;
        remind_time_minutes = data.remind_time_minutes;
        remind_set_ok = data.remind_set_ok;
        remind_week = data.remind_week;
        remind_text = data.remind_text;
    }

    private RemindData toRemindData() {
        RemindData data = new RemindData();
        data.remind_id = remind_id;
        data.remind_type = remind_type;
        data.remind_time_hours = remind_time_hours;
        data.remind_time_minutes = remind_time_minutes;
        data.remind_set_ok = remind_set_ok;
        data.remind_week = remind_week;
        data.remind_text = remind_text;
        return data;
    }

    /** Rewrites the row of the reminder's record number, or adds a row (also for a new reminder). */
    public static void saveOrUpdate(RemindData data) {
        RemindDataModel model = data.remind_id > 0 ? findRemindDataModel(data) : null;
        if (model == null) {
            model = new RemindDataModel();
        }
        model.setValues(data);
        model.save();
    }

    public static RemindDataModel findRemindDataModel(RemindData data) {
        return where("remind_id = ?", String.valueOf(data.remind_id)).findFirst(RemindDataModel.class);
    }

    public static void deleteAll() {
        deleteAll(RemindDataModel.class);
    }

    public static void saveAllRemindDataList(List<RemindData> list) {
        for (int i = 0; list != null && i < list.size(); i++) {
            RemindDataModel model = new RemindDataModel();
            model.setValues(list.get(i));
            model.save();
        }
    }

    public static int getAllCount() {
        return count(RemindDataModel.class);
    }

    public static List<RemindData> findAllRemindDatas() {
        List<RemindData> list = new ArrayList<>();
        for (RemindDataModel model : findAll(RemindDataModel.class)) {
            list.add(model.toRemindData());
        }
        return list;
    }

    /** True when no reminder but the one edited is set at h:m. */
    public static boolean checkRemindHaveSameTime(RemindData edited, int h, int m) {
        for (RemindData data : findAllRemindDatas()) {
            if (data.remind_id != edited.remind_id && data.remind_time_hours == h && data.remind_time_minutes == m) {
                return false;
            }
        }
        return true;
    }

    /** True when no reminder is set at h:m on one of the week's days. */
    public static boolean checkTime(String week, int h, int m) {
        for (RemindData data : findAllRemindDatas()) {
            if (data.remind_time_hours == h && data.remind_time_minutes == m
                    && (Integer.parseInt(data.remind_week, 2) & Integer.parseInt(week, 2)) != 0) {
                return false;
            }
        }
        return true;
    }
}
