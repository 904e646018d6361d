/*
 * Inflates layout_bottom_heart_chart, labels its two card headers, and keeps the three value views
 * and the readings list. Readings go into one list that is given to the adapter at construction.
 * setLvHeartBeat refills that list in place and switches between the list and the no-data note
 * depending on whether it is empty. The constructor runs it with null, so the view starts by
 * showing the no-data note.
 */
package cn.selnorex.l38t.UI.showView.datachart;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.cardview.base.CardTopView;
import cn.selnorex.l38t.UI.draw.TextViewWithUnit;
import cn.selnorex.l38t.adapter.HeartBeatAdapter;
import cn.selnorex.l38t.model.bean.HeartBeatBean;

/**
 * Under the old heart-rate chart (layout_bottom_heart_chart): the day's highest, average and
 * lowest rate, and its readings as a list, or a no-data note.
 */
public class HeartBeatBottomView extends LinearLayout {
    private final TextViewWithUnit tvwuMax;
    private final TextViewWithUnit tvwuAvg;
    private final TextViewWithUnit tvwuMin;
    private final View llNoData;
    private final ListView lvHeartBeat;
    /**
     * Handed to the adapter once, then refilled in place and never replaced.
     */
    private final List<HeartBeatBean> beans = new ArrayList<>();
    private final HeartBeatAdapter adapter;

    public HeartBeatBottomView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_bottom_heart_chart, this);
        ((CardTopView) findViewById(R.id.ctv_total)).setIvIcon(R.mipmap.heart_icon).setTvName(context.getString(R.string.heart_info)).setIvInfoVisibility(false);
        ((CardTopView) findViewById(R.id.ctv_info)).setIvIcon(R.mipmap.heart).setTvName(context.getString(R.string.heart_detail)).setIvInfoVisibility(false);
        tvwuMax = value(R.id.tvwu_max);
        tvwuAvg = value(R.id.tvwu_avg);
        tvwuMin = value(R.id.tvwu_min);
        llNoData = findViewById(R.id.ll_no_data);
        lvHeartBeat = (ListView) findViewById(R.id.lv_heart_beat);
        adapter = new HeartBeatAdapter(context, beans);
        lvHeartBeat.setAdapter(adapter);
        setLvHeartBeat(null);
    }

    private TextViewWithUnit value(int id) {
        // Each value starts at 0 with the bpm unit and the heart colour.
        return ((TextViewWithUnit) findViewById(id)).setTvValue("0").setTvUnit(getContext().getString(R.string.heart_bpm))
                .setTvValueColor(getResources().getColor(R.color.heart_text_color));
    }

    public HeartBeatBottomView setHeartAvg(int avg) {
        // Values are shown as given; e.g. 72 shows "72" before the bpm unit.
        tvwuAvg.setTvValue("" + avg);
        return this;
    }

    public HeartBeatBottomView setHeartMax(int max) {
        tvwuMax.setTvValue("" + max);
        return this;
    }

    public HeartBeatBottomView setHeartMin(int min) {
        tvwuMin.setTvValue("" + min);
        return this;
    }

    public void setLvHeartBeat(List<HeartBeatBean> list) {
        // A null list and an empty list both clear the readings and show the note.
        beans.clear();
        if (list != null) {
            beans.addAll(list);
        }
        llNoData.setVisibility(beans.isEmpty() ? VISIBLE : GONE);
        lvHeartBeat.setVisibility(beans.isEmpty() ? GONE : VISIBLE);
        // Tells the list that the shared data changed after the refill.
        adapter.notifyDataSetChanged();
    }
}
