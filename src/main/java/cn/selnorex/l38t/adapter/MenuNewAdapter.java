package cn.selnorex.l38t.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.MainActivity;

/**
 * The side menu's rows, in order: reminders, friends, goals, settings, device settings; the old
 * main screen's menu goes on with share, a gap and e-mail to support. With an
 * OnItemClick set, a tapped row calls it (and the list's own item listener does not fire); without
 * one, rows leave the tap to the list.
 */
public class MenuNewAdapter extends BaseAdapter {
    private static final int[] ICONS = {R.mipmap.ic_menu_remind, R.mipmap.ic_menu_friends, R.mipmap.ic_menu_goal,
            R.mipmap.ic_menu_setting, R.mipmap.ic_menu_device, R.mipmap.ic_menu_share, 0, R.mipmap.email_icon};
    private static final int[] NAMES = {R.string.menu_remind, R.string.menu_friends, R.string.menu_goal,
            R.string.menu_setting, R.string.menu_device, R.string.menu_share, 0, R.string.menu_email};
    private final LayoutInflater inflater;
    private final int rows;
    private OnItemClick onItemClick;

    public MenuNewAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
        rows = activity instanceof MainActivity ? NAMES.length : 5;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows;
    }

    @Override
    public Object getItem(int position) {
        return NAMES[position];
    }

    /** The gap is no row to choose. */
    @Override
    public boolean isEnabled(int position) {
        return NAMES[position] != 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_menu, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iv_menu_icon)).setImageResource(ICONS[position]);
        ((TextView) convertView.findViewById(R.id.tv_menu_name)).setText(NAMES[position] == 0 ? "" : convertView.getResources().getString(NAMES[position]));
        if (onItemClick != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.onClick(position, v);
                }
            });
        } else {
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }

    public interface OnItemClick {
        void onClick(int position, View v);
    }
}
