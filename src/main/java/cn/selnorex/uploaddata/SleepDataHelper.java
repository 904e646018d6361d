/*
 * Rebuilds sleep sessions from stored sleep records and turns each one into an upload summary.
 * getSleepDataList cuts the flat record list into sessions that open on a type 16 record and close
 * on a type 17 or 18 record. praseSleepDataList then walks one such session, credits the time
 * between state changes to deep, light or awake totals, and builds a timeline of state changes. It
 * fills an UploadSleep.SleepDetails with those times in minutes, plus the device bound to the
 * current user.
 */
package cn.selnorex.uploaddata;

import android.util.Log;

import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.l38t.utils.UnitTool;
import cn.selnorex.netlib.bean.sleep.UploadSleep;
import cn.selnorex.uploaddata.database.SleepDataDB;

import com.selnorex.bluetooth.bean.SleepData;
import com.selnorex.bluetooth.utils.BluetoothDateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepDataHelper {
    static final String TAG = SleepDataHelper.class.getSimpleName();

    /**
     * 从数据库获取数量并转换为list集合(里面一个list是一段睡眠的数据)
     */
    public static List<List<SleepData>> getSleepDataList(List<SleepDataDB> sleepList) {

        // Holds the session being collected. Null means no type 16 record has been seen since the
        // last close, so records in that gap are dropped.
        List<SleepData> list = null;
        List<List<SleepData>> lists = new ArrayList<List<SleepData>>();

        for (SleepDataDB sleepData : sleepList) {

            int id = sleepData.getSleep_id();
            int sleep_type = sleepData.getSleep_type();
            long time_stamp = sleepData.getTime_stamp();
            long sleep_local_time_stamp = sleepData.getLocal_time_stamp();
            Log.d(TAG, sleepData.toString());
            // A type 16 record always starts a fresh list, so an earlier session that never
            // reached 17 or 18 is discarded. Example: types 3,16,1,16,0,17,2 give one session,
            // 16,0,17; the leading 3, the unclosed 16,1 and the trailing 2 are all lost.
            if (sleep_type == 16) {
                list = new ArrayList<>();
                list.add(new SleepData(id, sleep_type, time_stamp, sleep_local_time_stamp));
            } else if (sleep_type == 17 || sleep_type == 18) {
                // A close record with no open session is ignored; otherwise it ends the session,
                // and only then is the session added to the result.
                if (list != null) {
                    list.add(new SleepData(id, sleep_type, time_stamp, sleep_local_time_stamp));
                    lists.add(list);
                    list = null;
                }

            } else {
                if (list != null) {
                    list.add(new SleepData(id, sleep_type, time_stamp, sleep_local_time_stamp));
                }

            }

        }
        return lists;

    }

    /**
     * 解析每段睡眠
     */
    public static UploadSleep.SleepDetails praseSleepDataList(List<SleepData> sleepList) {
        UploadSleep.SleepDetails details = null;

        // Returns null for null or empty input and, below, for any list that does not open with 16
        // and close with 17 or 18, which is the shape getSleepDataList produces.
        if (sleepList == null || sleepList.size() <= 0)
            return details;

        boolean isOk = false;
        boolean isEnd = false;
        if (sleepList.get(0).sleep_type == 16) {
            isOk = true;
        }
        if (sleepList.get(sleepList.size() - 1).sleep_type == 17 || sleepList.get(sleepList.size() - 1).sleep_type == 18) {
            isEnd = true;
        }
        if (isOk && isEnd) {

            List<UploadSleep.SleepTimeState> details2 = new ArrayList<>();

            String startTime = "";
            String endTime = "";
            int timeZone = 8;
            float quality = 10;

            long sleepDurationStart = 0;

            float totalDuration = 0;
            float sleepDuration = 0;
            float awakeDuration = 0;
            float lightDuration = 0;
            float deepDuration = 0;

            float awakeCount = 0;

            // sd is the first record of the current run of equal types. It moves on only when a
            // record of a different type appears, so repeated records of one type merge into a
            // single run and a single timeline entry.
            SleepData sd = sleepList.get(0);
            SleepData sd2 = null;
            for (int i = 1; i < sleepList.size(); i++) {
                sd2 = sleepList.get(i);
                boolean isAdd = false;
                if (sd != null && sd.sleep_type != sd2.sleep_type) {
                    switch (sd.sleep_type) {
                        case 0:
                            // Time stamps are in seconds, since they are multiplied by 1000 for
                            // Date. Each run adds its length in seconds to the total for its own
                            // state, measured up to the first record of the next state.
                            deepDuration += sd2.sleep_local_time_stamp - sd.sleep_local_time_stamp;
                            break;
                        case 1:
                            lightDuration += sd2.sleep_local_time_stamp - sd.sleep_local_time_stamp;
                            break;
                        case 2:
                            // State 2 runs add to both the awake time and the awake count; state 3
                            // runs add only awake time.
                            awakeCount++;
                            awakeDuration += sd2.sleep_local_time_stamp - sd.sleep_local_time_stamp;
                            break;
                        case 3:
                            awakeDuration += sd2.sleep_local_time_stamp - sd.sleep_local_time_stamp;
                            break;
                        // The opening record sets the start time and clears all totals. The time
                        // from it to the first state change is credited to no state.
                        case 16:
                            startTime = BluetoothDateUtil.dateToDefaultTimeZoneSec(new Date(sd.sleep_local_time_stamp * 1000));
                            sleepDurationStart = sd.sleep_local_time_stamp;
                            totalDuration = 0;
                            sleepDuration = 0;
                            awakeDuration = 0;
                            lightDuration = 0;
                            deepDuration = 0;

                            awakeCount = 0;
                            break;

                        default:
                            break;
                    }
                    isAdd = true;
                }
                if (isAdd) {
                    UploadSleep.SleepTimeState sts = new UploadSleep.SleepTimeState();
                    sts.setStartTime(BluetoothDateUtil.dateToDefaultTimeZoneSec(new Date(sd.sleep_local_time_stamp * 1000)));
                    sts.setStatus(sd.sleep_type);
                    details2.add(sts);
                    sd = sd2;
                }


                // The first 17 or 18 record ends the walk, even if records follow it.
                if (sd2.sleep_type == 17 || sd2.sleep_type == 18) {
                    endTime = BluetoothDateUtil.dateToDefaultTimeZoneSec(new Date(sd2.sleep_local_time_stamp * 1000));

                    // Worked example with local stamps 16@0, 1@600, 1@900, 0@1800, 2@3000,
                    // 18@3300: light 1200, deep 1200, awake 300 with count 1, total 3300, sleep
                    // 2400 seconds.
                    totalDuration = sd2.sleep_local_time_stamp - sleepDurationStart;
                    sleepDuration = deepDuration + lightDuration;


                    // If the record just before the end is of type 2, the final run was awake and
                    // its count is taken back, so in the example above the count drops to 0. Its
                    // time still stays in awakeDuration.
                    SleepData sd1 = sleepList.get(i - 1);
                    //唤醒状态，减一
                    if (sd1 != null && sd1.sleep_type == 2) {
                        awakeCount--;
                    }
                    UploadSleep.SleepTimeState sts = new UploadSleep.SleepTimeState();
                    sts.setStartTime(BluetoothDateUtil.dateToDefaultTimeZoneSec(new Date(sd2.sleep_local_time_stamp * 1000)));
                    sts.setStatus(sd2.sleep_type);
                    details2.add(sts);
                    break;
                }

            }

            details = new UploadSleep.SleepDetails();
            details.setTimeZone(timeZone);
            // When no device is bound to the current user, device id and type are left unset.
            UserBindDevice bindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
            if (bindDevice != null) {
                details.setDeviceId(bindDevice.getDeviceId());
                details.setDeviceType(bindDevice.getDeviceType());
            }
            details.setStartTime(startTime);
            details.setEndTime(endTime);
            // Seconds become minutes: the example gives sleep 40, light 20, deep 20, awake 5 and
            // total 55. Sleep duration passes 0 as the second argument to getHalfUpValue; the
            // other durations pass 1.
            details.setSleepDuration(UnitTool.getHalfUpValue(sleepDuration / 60, 0).floatValue());
            //唤醒状态,不计算到睡眠时长里面
            details.setAwakeDuration(UnitTool.getHalfUpValue(awakeDuration / 60, 1).floatValue());
            details.setLightDuration(UnitTool.getHalfUpValue(lightDuration / 60, 1).floatValue());
            details.setDeepDuration(UnitTool.getHalfUpValue(deepDuration / 60, 1).floatValue());
            details.setAwakeCount(awakeCount);
            details.setTotalDuration(UnitTool.getHalfUpValue(totalDuration / 60, 1).floatValue());
            //质量分数
            details.setQuality(quality);

            details.setDetails(details2);


        }
        return details;

    }


}
