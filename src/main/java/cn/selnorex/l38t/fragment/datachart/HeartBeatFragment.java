/*
 * Loads and shows one day of heart-rate readings. loadData turns away dates after now and
 * otherwise calls queryData, which asks the server for the day from 00:00:00 to 23:59:59. A
 * successful reply goes through praseValues, which keeps plausible readings and keys them by
 * minute of the day. showViews then fills the chart with that map and fills the bottom view with
 * average, maximum, minimum and a list sorted newest first. The shared calendar field is reset by
 * each user before it is read.
 */
package cn.selnorex.l38t.fragment.datachart;

import android.view.View;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.showView.datachart.HeartBeatBottomView;
import cn.selnorex.l38t.UI.showView.datachart.HeartBeatView;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.fragment.base.BaseShowFragment;
import cn.selnorex.l38t.model.bean.HeartBeatBean;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * class des: 心率详情Fragment
 * <p>
 */
public class HeartBeatFragment extends BaseShowFragment {
    /**
     * Used by both queryData and getIndexByTime. Each use first calls setTime, so no field value
     * carries over between calls.
     */
    private Calendar calendar = Calendar.getInstance();
    private HeartBeatView heartBeatView;
    private HeartBeatBottomView heartBeatBottomView;


    @Override
    protected void initView(View view) {
        super.initView(view);
        baseFragBottomView.setRlSleepVisibility(false);
        // Both views are created here. showViews uses them without null checks, so initView must
        // run before any data arrives.
        heartBeatView = new HeartBeatView(activity);
        heartBeatBottomView = new HeartBeatBottomView(activity);
        heartBeatView.setSelectPointListener(new HeartBeatView.HeartBeatViewSelectPointListener() {
            @Override
            public void onPointSelected(HeartBeatData curBeat) {
            }
        });
        baseFragBottomView.addToTopView(heartBeatView);
        baseFragBottomView.addToBottomView(heartBeatBottomView);
    }


    public void setSelected() {
        if(baseFragBottomView != null) {
            baseFragBottomView.setDoOn(5);
        }

    }

    @Override
    protected void loadData(Date date) {
        // Only a date later than DateDrawTool.getNowDate() is refused. It gets a toast, and
        // neither the base loadData nor the server query runs.
        if (date.getTime() > DateDrawTool.getNowDate().getTime()) {
            if (activity != null) {
                ((BaseActivity) activity).showToast(getString(R.string.no_more_data));
            }
        } else {
            // The base class handles the date first, and then the request for that same day is
            // sent.
            super.loadData(date);
            queryData(date);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isSelected survives pause and resume, so the selected state is applied again whenever
        // the fragment returns to the foreground.
        if (isSelected) {
            setSelected();
        }
    }

    private void showViews(LinkedHashMap<Integer, HeartBeatData> values) {
        HeartBeatData firstBeat = null;
        try {
            List<HeartBeatBean> beatBeanList = new ArrayList<>();
            int avg = 0;
            int max = 0;
            // praseValues keeps only values from 40 to 200, so starting at 200 lets the first kept
            // reading set the true minimum.
            int min = 200;
            int total = 0;
            // A LinkedHashMap yields keys in first-insertion order, which is the order of the
            // server details and not minute order.
            for (Integer index : values.keySet()) {
                HeartBeatData heartBeatData = values.get(index);
                int value = heartBeatData.getHeartAvg();
                String time = getIndexTime(heartBeatData);
                long timeStamp = getTimeStamp(heartBeatData);
                HeartBeatBean heartBeatBean = new HeartBeatBean(timeStamp, time, value);
                beatBeanList.add(heartBeatBean);
                if(firstBeat== null) {
                    firstBeat = heartBeatData;
                }
                if (value >= max) {
                    max = value;
                }
                if (value <= min) {
                    min = value;
                }
                total += value;
            }
            // Integer division: readings 70, 72 and 73 give total 215, and 215 / 3 = 71.
            if (total > 0 && values.size() > 0) {
                avg = total / values.size();
            }
            // The chart receives the minute-keyed map itself. beatBeanList feeds only the bottom
            // list.
            heartBeatView.setHeartRateDatas(values);
            // firstBeat is null only when the map is empty; the day then shows 0 for all three.
            heartBeatBottomView.setHeartAvg(avg).setHeartMax(max).setHeartMin(firstBeat != null ? min : 0);
            // Sorts by descending timestamp, so the latest reading comes first in the list.
            Collections.sort(beatBeanList, new Comparator<HeartBeatBean>() {
                @Override
                public int compare(HeartBeatBean lhs, HeartBeatBean rhs) {
                    return (int) (rhs.getTimeStamp() - lhs.getTimeStamp());
                }
            });
            heartBeatBottomView.setLvHeartBeat(beatBeanList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 后台读取心率信息
     */
    private void queryData(Date date) {
        if (activity != null) {
            ((BaseActivity) activity).showBigLoadingProgress(getString(R.string.loading));
            // Identifies the account and the bound device. The time zone value is sent as a fixed
            // 8.
            HeartBeat heartBeat = new HeartBeat();
            heartBeat.setCustomerCode("selnorex");
            heartBeat.setAccountId("" + AccountConfig.getUserLoginName());
            heartBeat.setDeviceId(UserBindDevice.getBindDeviceId(AccountConfig.getUserId()));
            heartBeat.setTimeZone(8);
            // For a date at 15:20:07, start becomes 00:00:00 of that day. Adding one day and
            // subtracting one second gives end 23:59:59 of the same day.
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            Date start = calendar.getTime();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.SECOND, -1);
            Date end = calendar.getTime();

            // Both bounds go to the server as converted by DateUtil.dateToSec.
            heartBeat.setStartTime(DateUtil.dateToSec(start));
            heartBeat.setEndTime(DateUtil.dateToSec(end));

            RequestManager.getInstance().heartBeat(heartBeat, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                    // The reply arrives after the request was sent, so activity is checked again
                    // before the dialog is dismissed or a toast is shown.
                    if (HeartBeatFragment.this.activity != null) {
                        ((BaseActivity) HeartBeatFragment.this.activity).dismissLoadingDialog();
                        if (HttpCode.isSuccess(statusCode)) {
                            HeartBeatObtain heartBeatObtain = (HeartBeatObtain) baseObtainBean;
                            // Details may be null, and praseValues turns that into an empty map.
                            praseValues(heartBeatObtain.getDetails());
                        } else {
                            // Status 8003 (no data) shows an empty day. Every other failure shows
                            // its mapped message.
                            if (statusCode != HttpCode.NO_DATA) {
                                ((BaseActivity) HeartBeatFragment.this.activity).showToast(HttpCode.getInstance(GlobalApp.getAppContext()).getCodeString(statusCode));
                            } else {
                                praseValues(null);
                            }
                        }
                    }

                }

                @Override
                public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {

                    if (HeartBeatFragment.this.activity != null) {
                        ((BaseActivity) HeartBeatFragment.this.activity).dismissLoadingDialog();
                        // A NO_DATA error is dismissed silently, and the views keep whatever they
                        // showed before.
                        if (statusCode != HttpCode.NO_DATA) {
                            ((BaseActivity) HeartBeatFragment.this.activity).showToast(HttpCode.getInstance(GlobalApp.getAppContext()).getCodeString(statusCode));
                        }
                    }

                }
            });
        }
    }

    /**
     * Builds the minute-keyed map. Two readings ending in the same minute share a key, so the
     * later one replaces the earlier value but keeps the first one's position.
     */
    private void praseValues(ArrayList<HeartBeatData> details) {
        LinkedHashMap<Integer, HeartBeatData> values = new LinkedHashMap<>();
        if (details != null) {
            for (int i = 0; i < details.size(); i++) {
                int avg = details.get(i).getHeartAvg();
                // Averages outside 40 to 200 are dropped before indexing, so they never reach the
                // chart, the list or the statistics.
                if (avg >= 40 && avg <= 200) {
                    int index = getIndexByTime(details.get(i));
                    values.put(index, details.get(i));
                }
            }
        }
        showViews(values);
    }

    /**
     * Maps a reading's end time to its minute of the day, from 0 to 1439. For example, "…
     * 14:35:10" gives 14 * 60 + 35 = 875.
     */
    private int getIndexByTime(HeartBeatData heartBeatData) {
        Date date = DateUtil.strToDate(heartBeatData.getEndTime(), "yyyy-MM-dd HH:mm:ss");
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int miute = calendar.get(Calendar.MINUTE);
        return hour * 60 + miute;
    }

    /**
     * The hour and minute of the end time become the label shown in the list row.
     */
    private String getIndexTime(HeartBeatData heartBeatData) {
        return DateDrawTool.dateToStr(DateUtil.strToDate(heartBeatData.getEndTime(), "yyyy-MM-dd HH:mm:ss"), "HH:mm");
    }

    /**
     * Gives the end time in epoch milliseconds. showViews sorts the list by this value.
     */
    private long getTimeStamp(HeartBeatData heartBeatData) {
        Date date = DateUtil.strToDate(heartBeatData.getEndTime(), "yyyy-MM-dd HH:mm:ss");
        return date.getTime();
    }
}
