/*
 * Binds a list of RemindData to rows of item_remind_note. Each row view is inflated once, reused
 * through convertView, and refilled on every getView. The two setters replace the list or the
 * delete-mode flag and call notifyDataSetChanged so every row redraws. All rows share one toggle
 * click listener, which reaches a row's reminder through the toggle's tag. The delete button calls
 * the optional delete listener with its row's reminder.
 */
package cn.selnorex.l38t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.selnorex.l38t.R;

import com.selnorex.bluetooth.bean.RemindData;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;

import java.util.List;

/**
 * The band's reminders (item_remind_note): time, type, days, a custom reminder's text, its switch
 * (tagged with the reminder, clicks go to the caller) and, in delete mode, a delete button.
 */
public class RemindNotesAdapter extends BaseAdapter {

    public interface RemindNotesAdapterDelListener {
        void onDel(RemindData remindData);
    }

    /**
     * Monday comes first here. days() pairs index i with week character 6 - i, so DAYS[0] (Monday)
     * reads character 6 and DAYS[6] (Sunday) reads character 0.
     */
    private static final int[] DAYS = {R.string.mon, R.string.tue, R.string.wed, R.string.thu, R.string.fri, R.string.sat, R.string.sun};
    private final Context context;
    private List<RemindData> remindDataList;
    private final View.OnClickListener toggleClick;
    private boolean showDel;
    private RemindNotesAdapterDelListener delListener;

    public RemindNotesAdapter(Context context, List<RemindData> remindDataList, View.OnClickListener toggleClick, boolean showDel) {
        this.context = context;
        this.remindDataList = remindDataList;
        this.toggleClick = toggleClick;
        this.showDel = showDel;
    }

    public void setRemindNotesAdapterDelButton(boolean showDel) {
        this.showDel = showDel;
        notifyDataSetChanged();
    }

    public void setRemindNotesDataList(List<RemindData> remindDataList) {
        this.remindDataList = remindDataList;
        notifyDataSetChanged();
    }

    public void setRemindNotesAdapterDelListener(RemindNotesAdapterDelListener delListener) {
        this.delListener = delListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are asked for; getItem and getView still need a
        // non-null list for any position below the count.
        return remindDataList != null ? remindDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return remindDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_remind_note, parent, false);
        }
        // Final so the delete click listener can capture it. Each bind makes a new listener tied
        // to this position's reminder, so a reused view never deletes the reminder it showed
        // before.
        final RemindData remind = remindDataList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_remind_time)).setText(String.format("%02d:%02d", remind.remind_time_hours, remind.remind_time_minutes));
        ((TextView) convertView.findViewById(R.id.tv_remind_type)).setText(typeName(remind.remind_type));
        ((TextView) convertView.findViewById(R.id.tv_remind_week)).setText(days(remind.remind_week));
        TextView text = (TextView) convertView.findViewById(R.id.tv_remind_text);
        // Visibility is set on every bind because a recycled row keeps whatever state its last
        // reminder left. The text is still set when the row is hidden.
        text.setVisibility(remind.remind_type == CommandConstant.REMINDTYPE_CUSTOM ? View.VISIBLE : View.GONE);
        text.setText(remind.remind_text);
        ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.tb_remind_switch);
        // Only remind_set_ok == 1 shows the switch as on; any other value shows it off.
        toggle.setChecked(remind.remind_set_ok == 1);
        // The tag is the only link from the shared toggleClick listener back to this row's
        // reminder.
        toggle.setTag(remind);
        toggle.setOnClickListener(toggleClick);
        View del = convertView.findViewById(R.id.btn_remind_del);
        // showDel changes through setRemindNotesAdapterDelButton, which redraws every row, so each
        // bind picks up the current mode.
        del.setVisibility(showDel ? View.VISIBLE : View.GONE);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete listener is optional; taps before it is set do nothing.
                if (delListener != null) {
                    delListener.onDel(remind);
                }
            }
        });
        return convertView;
    }

    /** Type codes: 0 eat, 1 medicine, 3 sleep, 4 wake up, 5 sport, 8 rest, others custom. */
    private String typeName(int type) {
        // Codes 2, 6, 7 and any unknown value all fall to the custom name.
        switch (type) {
            case 0:
                return context.getString(R.string.remind_type_eat);
            case 1:
                return context.getString(R.string.remind_type_medicine);
            case 3:
                return context.getString(R.string.remind_type_sleep);
            case 4:
                return context.getString(R.string.remind_type_wake_up);
            case 5:
                return context.getString(R.string.remind_type_sport);
            case 8:
                return context.getString(R.string.remind_type_break);
            default:
                return context.getString(R.string.remind_type_custom);
        }
    }

    /** The days of a week string (character 0 Sunday ... 6 Monday), Monday first. */
    private String days(String week) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < DAYS.length; i++) {
            // Example: week "0000011" has '1' at characters 5 and 6. i = 0 reads character 6 and
            // gives Monday, i = 1 reads character 5 and gives Tuesday, so the result is Mon then
            // Tue. The string must hold at least 7 characters, or charAt throws.
            if (week.charAt(6 - i) == '1') {
                // The separator is added only before the second and later names, so the result has
                // no leading space and is empty when no day is set.
                text.append(text.length() == 0 ? "" : " ").append(context.getString(DAYS[i]));
            }
        }
        return text.toString();
    }
}
