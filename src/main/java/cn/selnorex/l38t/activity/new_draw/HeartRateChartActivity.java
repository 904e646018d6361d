/*
 * Shows one day's heart-rate readings as a chart, a max/average/min summary and a list sorted
 * newest first. init creates the data helper, registers its callback and starts loading.
 * requestData shows the local database first, then asks the helper for network data when a
 * connection exists. Each successful callback is passed to the UI thread and into showViews, which
 * computes the summary, feeds the chart and hands the sorted list to setLvHeartBeat. A finished
 * band sync re-reads the local database, and onDestroy releases the helper.
 */
package cn.selnorex.l38t.activity.new_draw;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.cardview.base.CardTopView;
import cn.selnorex.l38t.UI.draw.TextViewWithUnit;
import cn.selnorex.l38t.UI.showView.datachart.HeartBeatView;
import cn.selnorex.l38t.activity.new_draw.base.BaseChartActivity;
import cn.selnorex.l38t.adapter.HeartBeatAdapter;
import cn.selnorex.l38t.model.bean.HeartBeatBean;
import cn.selnorex.l38t.model.draw.HeartRateDataHelper;
import cn.selnorex.l38t.utils.viewUtil.ScreenUtil;
import cn.selnorex.netlib.bean.heartRate.HeartBeatData;
import cn.selnorex.netlib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 心率页面
 */
public class HeartRateChartActivity extends BaseChartActivity {
    private static final String TAG = HeartRateChartActivity.class.getSimpleName();
    private LinearLayout llBottom;
    private LinearLayout llNoData;
    private CardTopView ctvTotal;
    private CardTopView ctvInfo;
    private TextViewWithUnit tvwuMax;
    private TextViewWithUnit tvwuAvg;
    private TextViewWithUnit tvwuMin;
    private HeartBeatView heartBeatView;
    private HeartBeatAdapter adapter;
    private ListView lvHeartBeat;
    /**
     * The list object given to the adapter; setLvHeartBeat refills this same instance instead of
     * replacing it.
     */
    private List<HeartBeatBean> beanList;
    /**
     * Created in init; requestData, syncBandDataSuccess and showViews all call into it.
     */
    private HeartRateDataHelper heartRateDataHelper;

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.actiity_title_heart_rate));
        ivSync.setImageResource(R.mipmap.heart_setting_icon);
        rlSync.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_bottom_heart_chart, null);
        addBottomView(view);
        llBottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
        llNoData = (LinearLayout) view.findViewById(R.id.ll_no_data);
        ctvTotal = (CardTopView) llBottom.findViewById(R.id.ctv_total);
        ctvInfo = (CardTopView) llBottom.findViewById(R.id.ctv_info);
        tvwuMax = (TextViewWithUnit) llBottom.findViewById(R.id.tvwu_max);
        tvwuAvg = (TextViewWithUnit) llBottom.findViewById(R.id.tvwu_avg);
        tvwuMin = (TextViewWithUnit) llBottom.findViewById(R.id.tvwu_min);
        lvHeartBeat = (ListView) view.findViewById(R.id.lv_heart_beat);

        ctvTotal.setIvIcon(R.mipmap.heart_icon).setTvName(getString(R.string.heart_info)).setIvInfoVisibility(false);
        ctvInfo.setIvIcon(R.mipmap.heart).setTvName(getString(R.string.heart_detail)).setIvInfoVisibility(false);
        // Summary values start at "0" until showViews receives data.
        tvwuMax.setTvValue("0").setTvUnit(getString(R.string.heart_bpm)).setTvValueColor(getResources().getColor(R.color.heart_text_color));
        tvwuAvg.setTvValue("0").setTvUnit(getString(R.string.heart_bpm)).setTvValueColor(getResources().getColor(R.color.heart_text_color));
        tvwuMin.setTvValue("0").setTvUnit(getString(R.string.heart_bpm)).setTvValueColor(getResources().getColor(R.color.heart_text_color));
        timeView.showDayOnly();

        initChartView();
    }

    /**
     * 初始化心率图表
     */
    private void initChartView() {
        heartBeatView = new HeartBeatView(this);
        heartBeatView.setSelectPointListener(new HeartBeatView.HeartBeatViewSelectPointListener() {
            @Override
            public void onPointSelected(HeartBeatData curBeat) {
            }
        });
        addDataChartView(heartBeatView);
        // Margins are changed after addDataChartView, so the params being edited are the ones the
        // chart was attached with; the cast expects LinearLayout params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) heartBeatView.getLayoutParams();
        layoutParams.setMargins(0, 20, 20, 0);
        heartBeatView.setLayoutParams(layoutParams);

        beanList = new ArrayList<>();
        adapter = new HeartBeatAdapter(this, beanList);
        lvHeartBeat.setAdapter(adapter);
    }

    @Override
    protected void syncBandDataSuccess() {
        super.syncBandDataSuccess();
        // After a sync, both dialogs are closed and the local database is read again for the
        // current date and time type.
        dimissDialog();
        dismissLoadingDialog();
        heartRateDataHelper.showLocalDatabase(dateNow, timeType);
    }

    @Override
    protected void requestData(Date now, Date startTime, Date endTime, int timeType) {
        super.requestData(now, startTime, endTime, timeType);
        // Local data is shown first so the screen fills without waiting for the network; the
        // remote request runs only when a connection is available.
        heartRateDataHelper.showLocalDatabase(dateNow, timeType);
        if (NetworkUtil.isNetworkConnected(HeartRateChartActivity.this)) {
            heartRateDataHelper.requestData(now);
        }
    }

    @Override
    public void init() {
        super.init();
        heartRateDataHelper = new HeartRateDataHelper();
        heartRateDataHelper.setResponse(new HeartRateDataHelper.HeartDataResponse() {
            @Override
            public void onSuccessed(final LinkedHashMap<Integer, HeartBeatData> values) {
                // The callback may arrive off the main thread, and views must be updated on the UI
                // thread.
                HeartRateChartActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showViews(values);
                    }
                });
            }

            @Override
            public void onFailed(int code) {

            }
        });
        // timeType is set before loadData so the first request uses it.
        timeType = 1;
        loadData(dateNow);
    }

    /**
     * 显示图表和列表
     */
    private void showViews(LinkedHashMap<Integer, HeartBeatData> values) {
        // Any exception is printed and the views keep whatever they showed before.
        try {
            List<HeartBeatBean> beatBeanList = new ArrayList<>();
            // Example: readings 60, 80 and 70 give max 80, min 60 and total 210. The average is 70
            // because integer division truncates, so readings 61 and 62 average to 61.
            int avg = 0, max = 0, min = 200, total = 0;
            HeartBeatData firstBeat = null;
            for (Integer index : values.keySet()) {
                HeartBeatData heartBeatData = values.get(index);
                int value = heartBeatData.getHeartAvg();
                String time = heartRateDataHelper.getIndexTime(heartBeatData);
                long timeStamp = heartRateDataHelper.getTimeStamp(heartBeatData);
                HeartBeatBean heartBeatBean = new HeartBeatBean(timeStamp, time, value);
                beatBeanList.add(heartBeatBean);
                // firstBeat is used only as a flag that at least one reading was seen.
                if (firstBeat == null)
                    firstBeat = heartBeatData;
                if (value >= max)
                    max = value;
                if (value <= min)
                    min = value;
                total += value;
            }
            // On an empty map this guard prevents a division by zero, and avg stays 0.
            if (total > 0 && values.size() > 0) {
                avg = total / values.size();
            }
            heartBeatView.setHeartRateDatas(values);
            if (firstBeat != null) {
                tvwuMax.setTvValue(max + "");
                tvwuAvg.setTvValue(avg + "");
                tvwuMin.setTvValue(min + "");
            } else {
                tvwuMax.setTvValue("0");
                tvwuAvg.setTvValue("0");
                tvwuMin.setTvValue("0");
            }
            Collections.sort(beatBeanList, new Comparator<HeartBeatBean>() {
                @Override
                public int compare(HeartBeatBean lhs, HeartBeatBean rhs) {
                    // Sorts newest first. For example, rhs 2000 and lhs 1000 return a positive
                    // value, so lhs is placed after rhs. The difference is cast to int before it
                    // is returned.
                    return (int) (rhs.getTimeStamp() - lhs.getTimeStamp());
                }
            });
            setLvHeartBeat(beatBeanList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示心率数值的列表
     */
    public void setLvHeartBeat(List<HeartBeatBean> list) {
        // A null list clears the display, which then shows the no-data placeholder.
        if (beanList != null)
            beanList.clear();
        if (list != null) {
            beanList.addAll(list);
        }
        if (beanList.size() > 0) {
            llNoData.setVisibility(View.GONE);
            lvHeartBeat.setVisibility(View.VISIBLE);
        } else {
            lvHeartBeat.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
            // The placeholder is stretched to the full screen width.
            ViewGroup.LayoutParams layoutParams = llNoData.getLayoutParams();
            layoutParams.width = ScreenUtil.getScreenWidth(this);
            llNoData.setLayoutParams(layoutParams);
        }
        // The adapter is notified after beanList has been refilled in place.
        adapter.notifyDataSetChanged();
        // The main scroll view returns to the top after each refresh.
        svMain.smoothScrollTo(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper exists only once init has run.
        if (heartRateDataHelper != null) {
            heartRateDataHelper.onDestory();
        }
    }
}
