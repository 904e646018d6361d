package cn.selnorex.l38t.model.database;

import com.selnorex.bluetooth.manage.GlobalVarManager;

import org.litepal.crud.DataSupport;

import cn.selnorex.l38t.config.AccountConfig;

/**
 * Today's totals the band shows, one row per account (its login name): steps, calories (cal),
 * distance (m), sleep and sport time (min), heart rate, mood, tiredness and sleep mode.
 */
public class DeviceStatusInfo extends DataSupport {

    private String accountId;
    private int step;
    private int calories;
    private int distance;
    private int sleepTime;
    private int sportTime;
    private int heartRate;
    private int mood;
    private int tired;
    private int sportSleepMode;

    /** The account's row, or an unsaved one of zeros. */
    public static DeviceStatusInfo findByAccountId(String accountId) {
        DeviceStatusInfo info = DataSupport.where("accountId=?", accountId).findFirst(DeviceStatusInfo.class);
        if (info == null) {
            info = new DeviceStatusInfo();
            info.accountId = accountId;
        }
        return info;
    }

    /** A new day: every account's totals back to zero. */
    public static void clearForNextDay() {
        DataSupport.deleteAll(DeviceStatusInfo.class);
    }

    /** Keeps the totals the band has just shown (DeviceDisplaySportSleep) for the signed-in account. */
    public static DeviceStatusInfo saveAndGetDeviceStatusInfoLocal(GlobalVarManager varManager) {
        DeviceStatusInfo info = findByAccountId(AccountConfig.getUserLoginName());
        info.step = varManager.getDeviceDisplayStep();
        info.calories = varManager.getDeviceDisplayCalorie();
        info.distance = varManager.getDeviceDisplayDistance();
        info.sleepTime = varManager.getDeviceDisplaySleep();
        info.sportTime = varManager.getDeviceDisplaySport();
        info.heartRate = varManager.getDeviceDisplayHeartRate();
        info.mood = varManager.getDeviceDisplayMood();
        info.tired = varManager.getDeviceDisplayTired();
        info.sportSleepMode = varManager.getSportSleepMode();
        info.save();
        return info;
    }

    public int getStep() {
        return step;
    }

    public int getCalories() {
        return calories;
    }

    public int getDistance() {
        return distance;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public int getSportTime() {
        return sportTime;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getSportSleepMode() {
        return sportSleepMode;
    }
}
