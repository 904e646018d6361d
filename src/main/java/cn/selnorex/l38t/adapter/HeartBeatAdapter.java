/*
 * Reuses or inflates a list_item_heart_beat row and writes one HeartBeatBean into it: the time as
 * given, and the value followed by the bpm unit string. The list belongs to the caller, so
 * refilling it and calling notifyDataSetChanged updates the rows.
 */
package cn.selnorex.l38t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.model.bean.HeartBeatBean;

import java.util.List;

/**
 * Rows of a day's heart-rate readings: time and bpm. Shows the caller's list as it is refilled.
 */
public class HeartBeatAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<HeartBeatBean> beans;

    public HeartBeatAdapter(Context context, List<HeartBeatBean> beans) {
        inflater = LayoutInflater.from(context);
        this.beans = beans;
    }

    @Override
    public int getCount() {
        // The list must not be null; it is used without a check.
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_heart_beat, parent, false);
        }
        // A value of 72 shows as "72 " followed by the heart_bpm string.
        HeartBeatBean bean = beans.get(position);
        ((TextView) convertView.findViewById(R.id.tv_heart_time)).setText(bean.getTime());
        ((TextView) convertView.findViewById(R.id.tv_heart_value)).setText(bean.getValue() + " "
                + convertView.getContext().getString(R.string.heart_bpm));
        return convertView;
    }
}
