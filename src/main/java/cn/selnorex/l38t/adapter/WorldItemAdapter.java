/*
 * Shows the world leaderboard: each LeaderBoardWorld entry fills an item_friends row with its
 * rank, avatar, user name and step count. A medal image appears only for ranks 1 to 3 with a
 * nonzero step count and is hidden otherwise. Rows are recycled through a Holder kept in the
 * view's tag. The avatar is loaded from its URL by UniversalImageLoaderHelper.
 */
package cn.selnorex.l38t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.showView.CircleImageView;
import cn.selnorex.l38t.utils.HTagUtils;
import cn.selnorex.l38t.utils.UniversalImageLoaderHelper;
import cn.selnorex.netlib.bean.leaderboard.LeaderBoardWorld;

import java.util.List;

/**
 * @Description: 世界排行的适配器
 */
public class WorldItemAdapter extends BaseAdapter {
    /**
     * The tag takes the simple name of FriendsItemAdapter.
     */
    private static final String TAG = FriendsItemAdapter.class.getSimpleName();

    /**
     * Holds the holder of the row being bound; each getView call overwrites it before use.
     */
    private Holder holder = null;
    private List<LeaderBoardWorld> friendsList;
    private LayoutInflater inflater;

    public WorldItemAdapter(Context context, List<LeaderBoardWorld> friendsList) {
        this.friendsList = friendsList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return friendsList != null ? friendsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null or empty; getView then returns the view without
        // binding any data.
        return friendsList != null && friendsList.size() > 0 ? friendsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LeaderBoardWorld friend = (LeaderBoardWorld) getItem(position);
        if (convertView == null) {
            // Inflated without a parent, then wired to a new Holder stored in the view's tag for
            // later reuse.
            convertView = inflater.inflate(R.layout.item_friends, null);
            holder = new Holder();
            holder.tv_ranking = (TextView) convertView.findViewById(R.id.tv_friends_queue);
            holder.iv_prize = (ImageView) convertView.findViewById(R.id.lv_friends_prize);
            holder.ci_pic = (CircleImageView) convertView.findViewById(R.id.ci_friends_pic);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_friends_name);
            holder.tv_step = (TextView) convertView.findViewById(R.id.tv_steps_value);
            convertView.setTag(holder);
            holder.iv_prize.setTag(friend);
        } else {
            holder = (Holder) convertView.getTag();
            holder.iv_prize.getTag();
        }
        if (friend != null) {
            // The medal needs both a top-three rank and nonzero steps, so a first-ranked user with
            // 0 steps falls to the else branch. INVISIBLE keeps the image's space so the row
            // layout does not shift. Resetting it here clears a medal left over from a recycled
            // row.
            if (friend.getRank() == 1 && friend.getSportsStep() != 0) {
                holder.iv_prize.setVisibility(View.VISIBLE);
                holder.iv_prize.setImageResource(R.mipmap.world_first);
            } else if (friend.getRank() == 2 && friend.getSportsStep() != 0) {
                holder.iv_prize.setVisibility(View.VISIBLE);
                holder.iv_prize.setImageResource(R.mipmap.world_second);
            } else if (friend.getRank() == 3 && friend.getSportsStep() != 0) {
                holder.iv_prize.setVisibility(View.VISIBLE);
                holder.iv_prize.setImageResource(R.mipmap.world_third);
            } else {
                holder.iv_prize.setVisibility(View.INVISIBLE);
            }
            //拿到你要显示的内容
            HTagUtils.d("friend.getIconUrl --》 "+friend.getIconUrl());
              UniversalImageLoaderHelper.displayNetworkImage(friend.getIconUrl(), holder.ci_pic);
            // Numbers are turned into strings first, because TextView.setText(int) would read the
            // value as a string resource id.
            holder.tv_ranking.setText("" + friend.getRank());
            holder.tv_name.setText(friend.getUserName());
            holder.tv_step.setText("" + friend.getSportsStep());
        }

        return convertView;
    }


    static class Holder {
        CircleImageView ci_pic;
        TextView tv_name, tv_step, tv_ranking, tv_time;
        ImageView iv_prize;
    }
}
