/*
 * Loads per-slot sport totals (steps, calories, distance, duration) for a date range and hands
 * them to a SportDataResponse listener as four maps keyed by slot. requestSportData first shows
 * any cached CountSportDB row covering the range, then asks the server. A successful reply is
 * upserted into that table and shown again, so the listener usually fires twice. showLocalDatabase
 * takes the same save-and-show path on a background thread, using totals built from device data.
 * Every path ends in praseSportData, which refills the same four map instances, so a listener must
 * copy them to keep them past the next call.
 */
package cn.selnorex.l38t.model.draw;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.selnorex.l38t.activity.new_draw.base.BaseChartActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.model.database.CountSportDB;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.l38t.utils.HTagUtils;
import cn.selnorex.l38t.utils.viewUtil.DateDrawTool;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.sport.CountSportData;
import cn.selnorex.netlib.bean.sport.CountSportDetail;
import cn.selnorex.netlib.bean.sport.CountSportObtain;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.uploaddata.DeviceDataSaver;

import com.selnorex.bluetooth.utils.BackgroundThread;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SportDataHelper {

    private static final String TAG = SportDataHelper.class.getSimpleName();

    private Gson gson = new GsonBuilder().create();
    private BaseChartActivity activity;
    private SportDataResponse sportDataResponse;

    private LinkedHashMap<Integer, Float> sportSteps;
    private LinkedHashMap<Integer, Float> sportDistances;
    private LinkedHashMap<Integer, Float> sportCalories;
    private LinkedHashMap<Integer, Float> sportDurations;

    public SportDataHelper(BaseChartActivity activity) {
        this.activity = activity;
        initValuesList();
    }

    /**
     * Rebuilds Gson when onDestory has nulled it, so a network reply arriving after teardown can
     * still be serialized and saved.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
        return gson;
    }

    /**
     * LinkedHashMap keeps slots in the order the details were inserted.
     */
    private void initValuesList() {
        sportSteps = new LinkedHashMap<>();
        sportDistances = new LinkedHashMap<>();
        sportCalories = new LinkedHashMap<>();
        sportDurations = new LinkedHashMap<>();
    }

    /**
     * Empties the maps in place rather than replacing them, so references already given out see
     * the new contents.
     */
    private void clearValuesList() {
        if (sportSteps != null) {
            sportSteps.clear();
        }
        if (sportDistances != null) {
            sportDistances.clear();
        }
        if (sportCalories != null) {
            sportCalories.clear();
        }
        if (sportDurations != null) {
            sportDurations.clear();
        }
    }

    /**
     * Needs a bound device for the current user; with none it returns without notifying the
     * listener. Both Dates become second strings via DateUtil.
     */
    public void requestSportData(Date nowDate, Date startDate, Date endDate, int timeType) {
        String deviceId = UserBindDevice.getBindDeviceId(AccountConfig.getUserId());

        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        CountSportData countSport = new CountSportData();
        countSport.setStartTime(DateUtil.dateToSec(startDate));
        countSport.setEndTime(DateUtil.dateToSec(endDate));
        countSport.setDeviceId(deviceId);
        countSport.setAccountId(AccountConfig.getUserLoginName());
        countSport.setQueryType(timeType);
        countSport.setTimeZone(8);

        if (nowDate.getTime() < startDate.getTime() || nowDate.getTime() > endDate.getTime()) {
            // The cached row is shown first so the chart has data at once; a successful network
            // reply then replaces it.
            showLocalNetworkDbSportData(deviceId,
                    countSport.getStartTime(),
                    countSport.getEndTime(),
                    countSport.getQueryType());

            httpGetData(countSport);
        } else {
            showLocalNetworkDbSportData(deviceId,
                    countSport.getStartTime(),
                    countSport.getEndTime(),
                    countSport.getQueryType());

            httpGetData(countSport);
        }
    }

    /**
     * Only a success code leads to saving and redrawing; other codes and errors leave the cached
     * view as it is.
     */
    private void httpGetData(final CountSportData countSport) {
        RequestManager.getInstance().countSportData(countSport, new HttpResponseListener() {
            public void onResponseSuccess(int what, BaseObtainBean result) {
                if (HttpCode.isSuccess(what)) {
                    CountSportObtain obtain = (CountSportObtain) result;
                    HTagUtils.w("网络数据即将保存到本地");
                    // 保存到本地
                    saveCountSport(obtain,
                            countSport.getDeviceId(),
                            countSport.getStartTime(),
                            countSport.getEndTime(),
                            countSport.getQueryType());
                } else if (activity != null) {
                    if (what != HttpCode.NO_DATA) {
                    }
                }
            }

            public void onResponseError(int what, BasePostBean basePostBean, Throwable exception) {
                if (activity != null) {
                    if (what != HttpCode.NO_DATA) {
                    }
                }
            }
        });
    }

    /**
     * Upserts one cache row keyed by user, start, end, device and query type. On an exact match of
     * all five, only its JSON contents are replaced; otherwise a new row is saved. Start and end
     * are stored in seconds (getTime() / 1000 drops the milliseconds).
     */
    private void saveCountSport(CountSportObtain countSportData, String deviceId, String startTime, String endTime, int queryType) {
        CountSportDB countSportDB = new CountSportDB();
        countSportDB.setContents(getGson().toJson(countSportData));
        countSportDB.setDeviceId(deviceId);
        countSportDB.setUserId(AccountConfig.getUserId());
        countSportDB.setDataType(queryType);
        long startTimeL = DateUtil.secToDate(startTime).getTime() / 1000;
        long endTimeL = DateUtil.secToDate(endTime).getTime() / 1000;
        countSportDB.setStartTime(startTimeL);
        countSportDB.setEndTime(endTimeL);

        // Exact match only: rows for overlapping but different ranges are left untouched.
        List<CountSportDB> sprotDbList = DataSupport
                .where("userId=? and startTime=? and endTime=? and deviceId =? and dataType=?",
                        AccountConfig.getUserId() + "",
                        startTimeL + "",
                        endTimeL + "",
                        deviceId,
                        queryType + "")
                .find(CountSportDB.class);

        if (sprotDbList.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("contents", getGson().toJson(countSportData));
            DataSupport.updateAll(CountSportDB.class,
                    values,
                    "userId=? and startTime=? and endTime=? and deviceId =? and dataType=?",
                    AccountConfig.getUserId() + "",
                    startTimeL + "",
                    endTimeL + "",
                    deviceId,
                    queryType + "");
        } else {
            countSportDB.save();
        }

        HTagUtils.d("countSportObtain --> " + getGson().toJson(countSportData));
        praseSportData(DateUtil.secToDate(startTime), countSportData, queryType);
    }

    /**
     * Reads the first cached row whose range contains the requested one (stored start <= requested
     * start, stored end >= requested end) with the same user, device and type. With no row, null
     * goes to praseSportData and the listener gets four empty maps.
     */
    public void showLocalNetworkDbSportData(String deviceId, String startTime, String endTime, int queryType) {
        long startTimeL = DateUtil.secToDate(startTime).getTime() / 1000;
        long endTimeL = DateUtil.secToDate(endTime).getTime() / 1000;

        CountSportDB sportCountDB = DataSupport
                .where("userId=? and startTime<=? and endTime>=? and deviceId =? and dataType=?",
                        AccountConfig.getUserId() + "",
                        startTimeL + "",
                        endTimeL + "",
                        deviceId,
                        queryType + "")
                .findFirst(CountSportDB.class);

        CountSportObtain countSportData = null;
        if (sportCountDB != null) {
            countSportData = getGson().fromJson(sportCountDB.getContents(), CountSportObtain.class);
        }

        praseSportData(DateUtil.secToDate(startTime), countSportData, queryType);
    }

    /**
     * Runs on BackgroundThread, so the save and the listener call happen off the caller's thread.
     * timeType 2 widens dateNow to its Sunday-to-Saturday week and 3 to its calendar month. Any
     * other value uses dateNow as both start and end.
     */
    public void showLocalDatabase(final Date dateNow, final int timeType) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                Date startTime = dateNow;
                Date endTime = dateNow;
                switch (timeType) {
                    case 2:
                        startTime = DateDrawTool.getNowSunday(dateNow);
                        endTime = DateDrawTool.getNowSaturday(dateNow);
                        break;
                    case 3:
                        startTime = DateDrawTool.getCurrentDateMonthBeginDate(dateNow);
                        endTime = DateDrawTool.getCurrentDateMonthEndDate(dateNow);
                        break;
                }

                String deviceId = UserBindDevice.getBindDeviceId(AccountConfig.getUserId());
                HTagUtils.w("本地数据即将保存");
                // Totals come from locally stored device data, then go through the same cache
                // upsert as a network reply.
                CountSportObtain obtain = DeviceDataSaver.getLocalDbCountSportObtain(startTime, endTime, timeType);
                saveCountSport(obtain, deviceId, DateUtil.dateToSec(startTime), DateUtil.dateToSec(endTime), timeType);
            }
        });
    }

    /**
     * Resets the maps, then keys each detail's values by its unitFormat slot; a later detail with
     * the same slot overwrites an earlier one. A null obtain or null details leave the maps empty,
     * and the listener is still called.
     */
    private void praseSportData(Date date, CountSportObtain obtain, int queryType) {
        if (sportSteps == null) {
            initValuesList();
        } else {
            clearValuesList();
        }

        if (obtain != null && obtain.getDetails() != null) {
            for (int i = 0; i < obtain.getDetails().size(); i++) {
                CountSportDetail detail = obtain.getDetails().get(i);
                int progress = detail.getUnitFormat();
                // Type 2 keeps unitFormat as the key; every other type shifts it down by one, e.g.
                // unitFormat 1 becomes key 0 and 31 becomes 30.
                if (queryType == 2) {
                    sportSteps.put(progress, (float) detail.getStep());
                    sportCalories.put(progress, detail.getCalorie());
                    sportDistances.put(progress, detail.getDistance());
                    // Stored duration is the reported value divided by 60, e.g. 300 becomes 5.
                    float duration = detail.getDuration() / 60;
                    sportDurations.put(progress, duration);
                } else {
                    progress -= 1;
                    sportSteps.put(progress, (float) detail.getStep());
                    sportCalories.put(progress, detail.getCalorie());
                    sportDistances.put(progress, detail.getDistance());
                    float duration = detail.getDuration() / 60;
                    sportDurations.put(progress, duration);
                }
            }
        }

        if (sportDataResponse != null) {
            sportDataResponse.doResponseSuccess(date, sportSteps, sportCalories, sportDistances, sportDurations);
        }
    }

    public void setSportDataResponse(SportDataResponse sportDataResponse) {
        this.sportDataResponse = sportDataResponse;
    }

    /**
     * Returns the live map, not a copy; the next fetch clears and refills it.
     */
    public LinkedHashMap<Integer, Float> getSportSteps() {
        return sportSteps;
    }

    public LinkedHashMap<Integer, Float> getSportDistances() {
        return sportDistances;
    }

    public LinkedHashMap<Integer, Float> getSportCalories() {
        return sportCalories;
    }

    public LinkedHashMap<Integer, Float> getSportDurations() {
        return sportDurations;
    }

    /**
     * After this, replies no longer reach a listener, though a network reply arriving later is
     * still saved to the cache. The maps are cleared but kept, so the getters return empty maps,
     * not null.
     */
    public void onDestory() {
        clearValuesList();
        sportDataResponse = null;
        gson = null;
        activity = null;
    }

    /**
     * Receives the range start date and the four slot-keyed maps once per praseSportData run,
     * including empty maps when nothing is cached.
     */
    public interface SportDataResponse {
        void doResponseSuccess(Date date, LinkedHashMap<Integer, Float> steps,
                               LinkedHashMap<Integer, Float> calories,
                               LinkedHashMap<Integer, Float> distances,
                               LinkedHashMap<Integer, Float> durations);
    }
}
