/*
 * Loads sleep statistics for the bound device, for a single day or for a week or month, and hands
 * the parsed results to one registered SleepDataResponse listener. Each public request first reads
 * a cached copy from the local database and reports it. If the network is connected, it then
 * queries the server, upserts the JSON response into DaySleepDB or CountSleepDB, and reports
 * again. So when online the listener is normally called twice per request: once with cached or
 * empty data and once with fresh data or a failure code. The helper keeps the week/month detail
 * array in countSleepDetails, and getCountSleepDetails hands that array out.
 */
package cn.selnorex.l38t.model.draw;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.showView.datachart.SleepTimeDayView;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.model.database.CountSleepDB;
import cn.selnorex.l38t.model.database.DaySleepDB;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.l38t.utils.HTagUtils;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.sleep.CountSleepData;
import cn.selnorex.netlib.bean.sleep.CountSleepDetail;
import cn.selnorex.netlib.bean.sleep.CountSleepObtain;
import cn.selnorex.netlib.bean.sleep.QuerySleep;
import cn.selnorex.netlib.bean.sleep.QuerySleepObtain;
import cn.selnorex.netlib.bean.sleep.SleepData;
import cn.selnorex.netlib.bean.sleep.SleepDetail;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.netlib.util.NetworkUtil;

import com.selnorex.bluetooth.utils.BluetoothDateUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SleepDataHelper
{
    /**
     * Log tag; the methods shown log through HTagUtils and never read it.
     */
    private final static String TAG = SleepDataHelper.class.getSimpleName();

    /**
     * A single Gson instance serializes server responses into the contents column and parses them
     * back when reading the cache, so both directions use the same field mapping.
     */
    private Gson gson = new GsonBuilder().create();

    /**
     * Receives every result and failure callback; it may be null, and each call site checks for
     * that before calling it.
     */
    private SleepDataResponse dataResponse;
    /**
     * Week/month details keyed by chart index: weekday position for weeks, day-of-month minus one
     * for months. It is cleared and refilled on every week/month parse, and getCountSleepDetails
     * returns this same object.
     */
    private SparseArray<CountSleepDetail> countSleepDetails=new SparseArray<>();

    public SleepDataHelper()
    {
    }

    public interface SleepDataResponse
    {
        /**
         * Sleep totals are passed as float, but the values come from int sums in praseSleepObtain;
         * values holds one chart segment per key, numbered from 0 in order.
         */
        void onDaySuccessed(Date startDate, Date stopDate, float sumSleep, float deepSleep, float lightSleep, int soberUpCount, LinkedHashMap<Integer, SleepTimeDayView.TimeDayValue> values);
        /**
         * sleepValues maps chart index to sleep duration, totalSleep is their sum, and avgSleep
         * averages only the entries whose duration is above zero.
         */
        void onWeekMonthSuccessed(Date currDate, LinkedHashMap<Integer, Float> sleepValues, float totalSleep, float avgSleep);
        /**
         * Receives the HTTP result code when the server reports a non-success code or the request
         * errors.
         */
        void onFailed(int code);
    }

    /**
     * 当时间类型为周或者是月时，需要查询网络后获得所有的数据
     *
     * @param currentTime
     * @param starDate
     * @param endDate
     * @param timeType
     */
    public void requestWeekMonthSleepData(Date currentTime, Date starDate, Date endDate, int timeType)
    {
        // With no bound device id the method logs and returns without calling the listener, so the
        // chart keeps whatever it showed before.
        String deviceId = UserBindDevice.getBindDeviceId(AccountConfig.getUserId());
        if (TextUtils.isEmpty(deviceId))
        {
            HTagUtils.e("当前的deviceId为null，不获取周、月的数据！！");
            return;
        }
        CountSleepData countSleepData = new CountSleepData();
        countSleepData.setAccountId(AccountConfig.getUserLoginName());
        countSleepData.setCustomerCode("selnorex");
        countSleepData.setDeviceId(deviceId);
        countSleepData.setStartTime(DateUtil.dateToSec(starDate));
        countSleepData.setEndTime(DateUtil.dateToSec(endDate));
        // The time zone sent to the server is fixed at 8; the stored-range correction below
        // subtracts (8 - localZone) hours for the same reason.
        countSleepData.setTimeZone(8);
        countSleepData.setQueryType(timeType);
        // Whether or not currentTime falls inside the range, both branches show the cached data
        // first and then request the server.
        if (currentTime.getTime() >= starDate.getTime() && currentTime.getTime() <= endDate.getTime())
        {
            showLocalDbCountSleepData(deviceId, countSleepData.getStartTime(), countSleepData.getEndTime(), countSleepData.getQueryType());
            httpGetCountSleepData(countSleepData);
        } else
        {
            showLocalDbCountSleepData(deviceId, countSleepData.getStartTime(), countSleepData.getEndTime(), countSleepData.getQueryType());
            httpGetCountSleepData(countSleepData);
        }
    }

    private void httpGetCountSleepData(final CountSleepData countSleepData)
    {
        // With no network connection nothing is sent and onFailed is not called, so the listener
        // only gets the cached result.
        if (NetworkUtil.isNetworkConnected(GlobalApp.getAppContext())) {
            RequestManager.getInstance().countSleepData(countSleepData, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int code, BaseObtainBean baseObtainBean) {
                    if (HttpCode.isSuccess(code)) {
                        CountSleepObtain countSleepObtain = (CountSleepObtain) baseObtainBean;
                        // The server reply is cast to CountSleepObtain; a successful reply is
                        // saved first and then parsed, and the parse triggers
                        // onWeekMonthSuccessed.
                        saveCountSleepData(countSleepObtain, countSleepData.getDeviceId(), countSleepData.getStartTime(), countSleepData.getEndTime(), countSleepData.getQueryType());
                    } else {
                        if (dataResponse != null) {
                            dataResponse.onFailed(code);
                        }
                    }
                }

                @Override
                public void onResponseError(int code, BasePostBean basePostBean, Throwable throwable) {
                    if (dataResponse != null) {
                        dataResponse.onFailed(code);
                    }
                }
            });
        }
    }


    /**
     * Upserts one week/month response. The row key is userId, startTime, endTime, deviceId and
     * dataType, and on a match only contents is rewritten.
     */
    private void saveCountSleepData(CountSleepObtain countSleepObtain, String deviceId, String startTime, String enTime, int dataType)
    {
        CountSleepDB countSleepDB=new CountSleepDB();
        countSleepDB.setContents(gson.toJson(countSleepObtain));
        countSleepDB.setDeviceId(deviceId);
        countSleepDB.setUserId(AccountConfig.getUserId());
        countSleepDB.setDataType(dataType);

        // The second-based strings are turned into Dates and back into epoch seconds, so the
        // database stores numbers that its where clauses can compare.
        long starttime= DateUtil.secToDate(startTime).getTime()/1000;
        long endtime= DateUtil.secToDate(enTime).getTime()/1000;
        // 校正一下时区
        int localZone = BluetoothDateUtil.getLocalTimeZoneValue();
        // Worked example: with localZone 0 both bounds move back by (8 - 0) * 3600 = 28800
        // seconds, and with localZone 8 they stay unchanged. showLocalDbCountSleepData applies the
        // same shift, so saved rows and cache lookups use the same values.
        starttime=starttime-(8-localZone)*3600;
        endtime=endtime-(8-localZone)*3600;

        countSleepDB.setStartTime(starttime);
        countSleepDB.setEndTime(endtime);
        List<CountSleepDB> countSleepDBList=DataSupport
                .where("userId=? and startTime=? and endTime=? and deviceId =? and dataType=?",
                ""+ AccountConfig.getUserId(),""+starttime, ""+endtime, deviceId,""+dataType).find(CountSleepDB.class);
        // 判断是否已存在
        if (countSleepDBList.size() > 0)
        {
            // 更新原先的数据
            ContentValues values=new ContentValues();
            // Existing rows get the new JSON only; the other columns already equal the lookup key.
            values.put("contents", gson.toJson(countSleepObtain));
            DataSupport.updateAll(CountSleepDB.class, values,"userId=? and startTime=? and endTime=? and deviceId =? and dataType=?",
                    ""+AccountConfig.getUserId(),""+starttime, ""+endtime, deviceId,""+dataType);
        }else {
            // 保存数据到数据库中。
            countSleepDB.save();
        }

        // 解析数据
        praseCountSleepData(DateUtil.secToDate(startTime), countSleepObtain, dataType);
    }

    /**
     * 查询当前最新的周、月统计的睡眠数据
     *
     * @param deviceId
     * @param startTime
     * @param enTime
     * @param dataType
     */
    private void showLocalDbCountSleepData(String deviceId, String startTime, String enTime, int dataType)
    {
        // 先显示本地数据库的上一次数据
        HTagUtils.d("准备先显示本地数据库中的数据");
        // Time conversion and zone shift match saveCountSleepData, so a row saved for the same
        // range is found here.
        long starttime = DateUtil.secToDate(startTime).getTime() / 1000;
        long endtime = DateUtil.secToDate(enTime).getTime() / 1000;
        // 校正一下时区
        int localZone = BluetoothDateUtil.getLocalTimeZoneValue();
        starttime = starttime - (8 - localZone) * 3600;
        endtime = endtime - (8 - localZone) * 3600;
        // Takes the first stored row whose range covers the requested one (stored start at or
        // before, stored end at or after). Unlike the save path, this lookup does not filter by
        // userId.
        CountSleepDB countSleepDB = DataSupport.where("startTime<=? and endTime>=? and deviceId =? and dataType=?", ""+starttime, ""+endtime, deviceId,""+dataType).findFirst(CountSleepDB.class);
        CountSleepObtain countSleepObtain = null;
        if (countSleepDB != null)
        {
            String content = countSleepDB.getContents();
            countSleepObtain = gson.fromJson(content, CountSleepObtain.class);
            HTagUtils.w("将数据库中的睡眠数据内容拿出来看看 --> " + countSleepDB.getContents());
        }
        // Parsed even when no row was found: a null obtain yields an empty map with zero total and
        // average, which clears the chart until the server replies.
        praseCountSleepData(DateUtil.secToDate(startTime), countSleepObtain, dataType);
    }

    /**
     * 睡眠数据请求的入口
     *
     * @param startDate
     * @param endDate
     */
    public void requestDaySleepData(Date startDate, Date endDate, int dataType)
    {
        // Like the week/month path, a missing device id returns silently with no callback.
        String deviceId = UserBindDevice.getBindDeviceId(AccountConfig.getUserId());
        // 如果还没获取到ID，先不请求数据
        if (TextUtils.isEmpty(deviceId))
        {
            return;
        }

        QuerySleep querySleep = new QuerySleep();
        querySleep.setStartTime(DateUtil.dateToSec(startDate));
        querySleep.setEndTime(DateUtil.dateToSec(endDate));
        querySleep.setAccountId(AccountConfig.getUserLoginName());
        querySleep.setDeviceId(deviceId);
        // 先显示本地的数据
        showLocalDbSleepData(deviceId, querySleep.getStartTime(), querySleep.getEndTime(),dataType);
        // 请求网络数据
        httpGetSleepData(querySleep,dataType);
    }

    private void httpGetSleepData(final QuerySleep querySleep,final int dataType)
    {
        // Offline calls end here without any callback beyond the cached result already sent.
        if (!NetworkUtil.isNetworkConnected(GlobalApp.getAppContext()))
        {
            return;
        }

        RequestManager.getInstance().querySleep(querySleep, new HttpResponseListener()
        {
            @Override
            public void onResponseSuccess(int code, BaseObtainBean baseObtainBean)
            {
                if (HttpCode.isSuccess(code))
                {
                    QuerySleepObtain querySleepObtain = (QuerySleepObtain) baseObtainBean;
                    // 先保存数据到Db中
                    saveDaySleepData(querySleepObtain, querySleep.getDeviceId(), querySleep.getStartTime(), querySleep.getEndTime(),dataType);
                } else
                {
                    if (dataResponse != null)
                    {
                        dataResponse.onFailed(code);
                    }
                }
            }

            @Override
            public void onResponseError(int code, BasePostBean basePostBean, Throwable throwable)
            {
                if (dataResponse != null)
                {
                    dataResponse.onFailed(code);
                }
            }
        });
    }

    /**
     * Upserts a day response keyed by startTime, endTime, deviceId and dataType; unlike the count
     * table, the lookup ignores userId.
     */
    private void saveDaySleepData(QuerySleepObtain querySleepObtain, String deviceId, String startTime, String enTime,int dataType)
    {
        DaySleepDB daySleepDB=new DaySleepDB();
        daySleepDB.setContents(gson.toJson(querySleepObtain));
        daySleepDB.setDeviceId(deviceId);
        daySleepDB.setUserId(AccountConfig.getUserId());
        daySleepDB.setDataType(1);

        long starttime= DateUtil.secToDate(startTime).getTime()/1000;
        long endtime= DateUtil.secToDate(enTime).getTime()/1000;

        // 校正一下时区
        int localZone = BluetoothDateUtil.getLocalTimeZoneValue();
        // Same (8 - localZone) hour shift as the other paths, so showLocalDbSleepData can find
        // this row.
        starttime=starttime-(8-localZone)*3600;
        endtime=endtime-(8-localZone)*3600;

        daySleepDB.setStartTime(starttime);
        daySleepDB.setEndTime(endtime);

        // A match replaces only the contents column; otherwise the new record is inserted with all
        // its fields.
        List<DaySleepDB> daySleepDBList=DataSupport
                .where("startTime=? and endTime=? and deviceId =? and dataType=?",
                        ""+starttime, ""+endtime, deviceId,""+dataType).find(DaySleepDB.class);
        // 判断是否已存在
        if (daySleepDBList.size() > 0)
        {
            // 更新原先的数据
            ContentValues values=new ContentValues();
            values.put("contents", gson.toJson(querySleepObtain));
            DataSupport.updateAll(DaySleepDB.class, values,"startTime=? and endTime=? and deviceId =? and dataType=?",
                    ""+starttime, ""+endtime, deviceId,""+dataType);
        }else {
            // 保存数据到数据库中。
            daySleepDB.save();
        }
        // 解析数据
        praseSleepObtain(querySleepObtain);
    }

    private void showLocalDbSleepData(String deviceId, String startTime, String enTime,int dataType)
    {
        long starttime= DateUtil.secToDate(startTime).getTime()/1000;
        long endtime= DateUtil.secToDate(enTime).getTime()/1000;
        // 校正一下时区
        int localZone = BluetoothDateUtil.getLocalTimeZoneValue();
        starttime=starttime-(8-localZone)*3600;
        endtime=endtime-(8-localZone)*3600;

        // Picks the first cached day row whose stored range covers the requested range; a null
        // result still flows into praseSleepObtain.
        DaySleepDB daySleepDB= DataSupport
                .where("startTime<=? and endTime>=? and deviceId =? and dataType=?", ""+starttime, ""+endtime, deviceId,""+dataType).findFirst(DaySleepDB.class);
        QuerySleepObtain querySleepObtain = null;
        if (daySleepDB != null)
        {
            String content = daySleepDB.getContents();
            querySleepObtain = gson.fromJson(content, QuerySleepObtain.class);
        }
        praseSleepObtain(querySleepObtain);
    }

    /**
     * 解析睡眠数据
     *
     * @param sleepObtain
     */
    private void praseSleepObtain(QuerySleepObtain sleepObtain)
    {
        // Builds the day chart segments and sums the per-record durations from all sleep records.
        // The result is always sent to the listener when one is set.
        LinkedHashMap<Integer, SleepTimeDayView.TimeDayValue> timeValues = new LinkedHashMap<>();

        int sumSleep = 0, soberUpCount = 0, sumSleepTime = 0, lightSleep = 0, deepSleep = 0;
        // Both bounds start at the current time. If there are no sleep records, the listener gets
        // now/now, zero totals and an empty map.
        Date startDate = new Date();
        Date stopDate = new Date();
        // Segment key counter shared across all sleep records, so keys run 0, 1, 2 and so on with
        // no gaps.
        int ii = 0;
        if (sleepObtain != null)
        {
            if (sleepObtain.getSleeps() != null && sleepObtain.getSleeps().size() > 0)
            {
                // The first record's range seeds the bounds even if that record has no details;
                // records with details then only widen them.
                startDate = DateUtil.secToDate(sleepObtain.getSleeps().get(0).getStartTime());
                stopDate = DateUtil.secToDate(sleepObtain.getSleeps().get(0).getEndTime());
            }

            if (sleepObtain.getSleeps() != null && sleepObtain.getSleeps().size() > 0)
            {
                for (int i = 0; i < sleepObtain.getSleeps().size(); i++)
                {
                    SleepData sleepData = sleepObtain.getSleeps().get(i);
                    // Records with no details add nothing: no durations, no bounds change, no
                    // segments.
                    if (sleepData != null && sleepData.getDetails() != null && sleepData.getDetails().size() > 0)
                    {
                        Date sDate = DateUtil.secToDate(sleepData.getStartTime());
                        Date eDate = DateUtil.secToDate(sleepData.getEndTime());

                        // 塞入最后显示需要的数据
                        if (sDate.getTime() < startDate.getTime())
                        {
                            startDate = sDate;
                        }
                        if (eDate.getTime() > stopDate.getTime())
                        {
                            stopDate = eDate;
                        }
                        deepSleep += sleepData.getDeepDuration();
                        lightSleep += sleepData.getLightDuration();
                        sumSleepTime += sleepData.getTotalDuration();
                        sumSleep += sleepData.getSleepDuration();
                        soberUpCount += sleepData.getAwakeCount();

                        // 逐条计算每个状态段的时长
                        Date oldDate = null;
                        // Each record starts with no open point, so segments never span two
                        // records.
                        int oldStatus = -1;
                        for (int j = 0; j < sleepData.getDetails().size(); j++)
                        {
                            SleepTimeDayView.TimeDayValue timeDayValue = new SleepTimeDayView.TimeDayValue();

                            SleepDetail sleepDetail = sleepData.getDetails().get(j);
                            Date newDate = DateUtil.secToDate(sleepDetail.getStartTime());
                            // Each detail marks the start of a state, and a segment is closed when
                            // the next non-16 detail arrives. The last detail of a record never
                            // becomes a segment because nothing follows it.
                            switch (sleepDetail.getStatus())
                            {
                                // 清醒状态，只记录起点
                                case 16:
                                    // A status-16 detail only opens a point; the segment it starts
                                    // is closed and stored when the next detail with another
                                    // status arrives.
                                    oldDate = newDate;
                                    oldStatus = sleepDetail.getStatus();
                                    continue;
                                default:
                                    if (oldDate != null)
                                    {
                                        // Duration in whole minutes between the open point and
                                        // this detail. Example: an open point at 01:00 and this
                                        // detail at 01:45 gives 2700000 ms / 60000 = 45, stored
                                        // with the open point's status.
                                        timeDayValue.value = (newDate.getTime() - oldDate.getTime()) / (60 * 1000);
                                        timeDayValue.startDate = oldDate;
                                        timeDayValue.type = oldStatus;
                                        timeValues.put(ii, timeDayValue);
                                        ii++;
                                    }
                                    // This detail becomes the new open point, so consecutive
                                    // details tile the night without gaps.
                                    oldDate = newDate;
                                    oldStatus = sleepDetail.getStatus();
                                    break;
                            }
                        }
                    }
                }
            }
        }


        if (dataResponse != null)
        {
            // sumSleepTime is accumulated above but not passed on; the listener gets the
            // sleep-duration sum as the total.
            dataResponse.onDaySuccessed(startDate, stopDate, sumSleep, deepSleep, lightSleep, soberUpCount, timeValues);
        }
    }

    /**
     * 对周、月的数据进行解析提交
     *
     * @param currDate
     * @param countSleepObtain
     */
    private void praseCountSleepData(Date currDate, CountSleepObtain countSleepObtain, int dataType)
    {
        // Turns one week or month response into chart points, and also refills countSleepDetails
        // with the same keys.
        HTagUtils.d("对数据库中的睡眠数据进行解析...");
        LinkedHashMap<Integer, Float> sleepValues = new LinkedHashMap<>();
        // Clearing first means a null or empty obtain leaves the shared detail array empty as
        // well.
        countSleepDetails.clear();
        float sumSleep = 0f, avgSleep = 0f;
        if (countSleepObtain != null)
        {
            List<CountSleepDetail> sleepDetailsList = countSleepObtain.getSleeps();
            if (sleepDetailsList != null)
            {
                // For weeks, each entry's unitFormat is matched against this resource array, and
                // the matching position becomes the chart key.
                String[] weekEnglish = GlobalApp.getAppContext().getResources().getStringArray(R.array.week_english);
                int avgNum = 0;
                for (CountSleepDetail sleepDetails : sleepDetailsList)
                {
                    if (sleepDetails != null && !TextUtils.isEmpty(sleepDetails.getUnitFormat()))
                    {
                        String sleepFormat = sleepDetails.getUnitFormat();
                        // 周
                        if (dataType == 2)
                        {
                            for (int i = 0; i <= weekEnglish.length - 1; i++)
                            {
                                // 如果匹配到同一天，取对应的下标塞入到对应的Map进行返回
                                if (sleepFormat.equals(weekEnglish[i]))
                                {
                                    int oldIndex = i;
                                    // A later entry with the same weekday replaces the earlier map
                                    // value, but both durations are still added to the sum.
                                    sleepValues.put(oldIndex, sleepDetails.getSleepDuration());
                                    sumSleep += sleepDetails.getSleepDuration();
                                    if (sleepDetails.getSleepDuration() > 0)
                                    {
                                        avgNum++;
                                    }

                                    countSleepDetails.put(oldIndex,sleepDetails);

                                }
                            }
                        } else if (dataType == 3) // 月
                        {
                            // For months, unitFormat is read as the day number, so "15" becomes
                            // key 14. A non-numeric value makes Integer.parseInt throw
                            // NumberFormatException, which this method does not catch.
                            int index = Integer.parseInt(sleepFormat);
                            int oldIndex = index - 1;
                            sleepValues.put(oldIndex, sleepDetails.getSleepDuration());
                            sumSleep += sleepDetails.getSleepDuration();
                            if (sleepDetails.getSleepDuration() > 0)
                            {
                                avgNum++;
                            }

                            countSleepDetails.put(oldIndex,sleepDetails);
                        }
                    }
                }

                // The average divides only by entries above zero. Example: durations 7, 0 and 8
                // give sum 15, avgNum 2 and avgSleep 7.5; with none above zero, avgSleep stays 0.
                if (avgNum > 0)
                {
                    avgSleep = sumSleep / avgNum;
                }
            }
        }

        if (dataResponse != null)
        {
            dataResponse.onWeekMonthSuccessed(currDate, sleepValues, sumSleep, avgSleep);
        }
    }

    /**
     * Returns the number of days in the month that contains the date, using the default time zone
     * and locale calendar; a date in a 30-day month gives 30.
     */
    public static int getDaysOfMonth(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Empty; calling it does not clear the listener or the cached detail array.
     */
    public void onDestory()
    {

    }

    /**
     * Replaces any previous listener; passing null stops all callbacks, while requests already in
     * flight still save their data.
     */
    public void setDataResponse(SleepDataResponse dataResponse)
    {
        this.dataResponse = dataResponse;
    }

    /**
     * Returns the live array, not a copy, so its contents change on the next week/month parse.
     */
    public SparseArray<CountSleepDetail> getCountSleepDetails() {
        return countSleepDetails;
    }

}
