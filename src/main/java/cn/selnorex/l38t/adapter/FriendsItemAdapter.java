/*
 * Each LeaderBoardFriend in the held list is bound to a reused or new row: rank and steps as text,
 * the avatar through the image loader, and a medal chosen by rank. The list reference is shared
 * with the caller, so its changes show after notifyDataSetChanged. getCount treats a null list as
 * empty.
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
import cn.selnorex.l38t.model.bean.LeaderBoardFriend;
import cn.selnorex.l38t.utils.UniversalImageLoaderHelper;

import java.util.List;

/**
 * The friends leaderboard's rows (item_friends): rank, a medal for the first three with steps,
 * avatar, name and steps. It keeps the list it is given.
 */
public class FriendsItemAdapter extends BaseAdapter {

    /**
     * Indexed by rank minus one: rank 1 gives world_first and rank 3 gives world_third.
     */
    private static final int[] MEDALS = {R.mipmap.world_first, R.mipmap.world_second, R.mipmap.world_third};
    private final List<LeaderBoardFriend> friendsList;
    private final LayoutInflater inflater;

    public FriendsItemAdapter(Context context, List<LeaderBoardFriend> friendsList) {
        this.friendsList = friendsList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return friendsList != null ? friendsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return friendsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_friends, parent, false);
        }
        LeaderBoardFriend friend = friendsList.get(position);
        ImageView prize = (ImageView) convertView.findViewById(R.id.lv_friends_prize);
        // A medal needs a rank from 1 to 3 and nonzero steps, so rank 2 with 0 steps gets none;
        // the range check also keeps the MEDALS index in bounds.
        boolean medal = friend.getRank() >= 1 && friend.getRank() <= 3 && friend.getSportsStep() != 0;
        // Visibility is set in both cases because a reused row may still show an earlier medal,
        // and INVISIBLE keeps the medal's space in the layout.
        prize.setVisibility(medal ? View.VISIBLE : View.INVISIBLE);
        if (medal) {
            prize.setImageResource(MEDALS[friend.getRank() - 1]);
        }
        UniversalImageLoaderHelper.displayNetworkImage(friend.getIconUrl(), (ImageView) convertView.findViewById(R.id.ci_friends_pic));
        ((TextView) convertView.findViewById(R.id.tv_friends_queue)).setText("" + friend.getRank());
        ((TextView) convertView.findViewById(R.id.tv_friends_name)).setText(friend.getUserName());
        ((TextView) convertView.findViewById(R.id.tv_steps_value)).setText("" + friend.getSportsStep());
        return convertView;
    }
}
