/*
 * Fetches one day of heart-rate readings for a registered listener, either from the local database
 * or from the server. Both paths build the day from 00:00:00 to 23:59:59 and pass the readings to
 * praseValues. praseValues keeps averages from 40 to 200, keys them by minute of the day and hands
 * the map to the HeartDataResponse. Call setResponse before loading. After onDestory clears the
 * listener, later results are discarded.
 */
package cn.selnorex.l38t.model.draw;

import android.text.TextUtils;

import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.l38t.utils.viewUtil.DateDrawTool;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.heartRate.HeartBeat;
import cn.selnorex.netlib.bean.heartRate.HeartBeatData;
import cn.selnorex.netlib.bean.heartRate.HeartBeatObtain;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.uploaddata.DeviceDataSaver;

import com.selnorex.bluetooth.utils.BackgroundThread;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

public class HeartRateDataHelper {
    private static final String TAG = HeartRateDataHelper.class.getSimpleName();
    /**
     * Shared by the day-window code and getIndexByTime. Every use calls setTime before reading it.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Null until setResponse runs and again after onDestory. praseValues delivers only when it is
     * set.
     */
    private HeartDataResponse response;


    public void showLocalDatabase(final Date dateNow, final int timeType) {

        // All the work runs inside the posted Runnable, including the onSuccessed call, and not on
        // the caller's stack.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                Date startTime;
                Date endTime;

                calendar.setTime(dateNow);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                startTime = calendar.getTime();
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.SECOND, -1);
                endTime = calendar.getTime();



                // Queries the local store over the same window that requestData sends to the
                // server.
                HeartBeatObtain heartBeatObtain = DeviceDataSaver.getLocalDbHeartBeatObtain(startTime ,endTime);
                praseValues(heartBeatObtain.getDetails());
            }
        });
    }

    public void requestData(final Date date) {
        String deviceId =UserBindDevice.getBindDeviceId(AccountConfig.getUserId());
        // With no bound device id, whether null or empty, no request is sent and the listener
        // hears nothing.
        if (!TextUtils.isEmpty(deviceId)) {
            HeartBeat heartBeat = new HeartBeat();
            heartBeat.setCustomerCode("selnorex");
            heartBeat.setAccountId("" + AccountConfig.getUserLoginName());
            heartBeat.setDeviceId(deviceId);
            heartBeat.setTimeZone(8);
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            Date start = calendar.getTime();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.SECOND, -1);
            Date end = calendar.getTime();

            heartBeat.setStartTime(DateUtil.dateToSec(start));
            heartBeat.setEndTime(DateUtil.dateToSec(end));

            RequestManager.getInstance().heartBeat(heartBeat, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {


                    // Only a success status passes the details on, and a null detail list still
                    // yields an empty map for the listener.
                    if (HttpCode.isSuccess(statusCode)) {
                        HeartBeatObtain heartBeatObtain = (HeartBeatObtain) baseObtainBean;
                        praseValues(heartBeatObtain.getDetails());
                    } else {
                        if (response != null) {
                        }
                    }


                }

                @Override
                public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {

                    if (response != null) {
                    }


                }
            });
        }
    }

    /**
     * Uses the same filter and keying as the fragment. A repeated minute overwrites the value but
     * keeps its first position.
     */
    private void praseValues(ArrayList<HeartBeatData> details) {
        LinkedHashMap<Integer, HeartBeatData> values = new LinkedHashMap<>();
        if (details != null) {
            for (int i = 0; i < details.size(); i++) {
                int avg = details.get(i).getHeartAvg();
                if (avg >= 40 && avg <= 200) {
                    int index = getIndexByTime(details.get(i));
                    values.put(index, details.get(i));
                }
            }
        }
        if (response != null) {
            response.onSuccessed(values);
        }
    }

    /**
     * Returns hour * 60 + minute of the end time. For example, 08:05 gives 485.
     */
    private int getIndexByTime(HeartBeatData heartBeatData) {
        Date date = DateUtil.strToDate(heartBeatData.getEndTime(), "yyyy-MM-dd HH:mm:ss");
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int miute = calendar.get(Calendar.MINUTE);
        return hour * 60 + miute;
    }

    /**
     * Public so that callers can label a reading with HH:mm from its end time.
     */
    public String getIndexTime(HeartBeatData heartBeatData) {
        return DateDrawTool.dateToStr(DateUtil.strToDate(heartBeatData.getEndTime(), "yyyy-MM-dd HH:mm:ss"), "HH:mm");
    }

    /**
     * Gives the end time in epoch milliseconds, which callers can use for sorting.
     */
    public long getTimeStamp(HeartBeatData heartBeatData) {
        Date date = DateUtil.strToDate(heartBeatData.getEndTime(), "yyyy-MM-dd HH:mm:ss");
        return date.getTime();
    }

    public void setResponse(HeartDataResponse response) {
        this.response = response;
    }
    /**
     * Only drops the listener. A request already sent still completes, but its result is not
     * delivered.
     */
    public void onDestory() {
        this.response = null;
    }
    /**
     * onSuccessed receives the filtered map, which is empty when there is no data.
     */
    public interface HeartDataResponse{
        void onSuccessed(LinkedHashMap<Integer, HeartBeatData> values);

        void onFailed(int statusCode);
    }
}
