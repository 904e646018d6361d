/*
 * Shows the caller's list of FriendsAccount through ArrayAdapter, loading each avatar from its URL
 * into the row. A set of invited ddIds outlives every rebind. After setInvited marks an account,
 * the redraw it triggers switches that account's button to the invited text.
 */
package cn.selnorex.l38t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.utils.UniversalImageLoaderHelper;
import cn.selnorex.netlib.bean.leaderboard.FriendsAccount;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Accounts found by a search (item_stranger): avatar, name and an add button, which reads
 * "invited" once setInvited has marked the account. clear() empties the caller's list.
 */
public class StrangerAdapter extends ArrayAdapter<FriendsAccount> {

    public interface StrangerAdapterOnItemAddListener {
        /** view: the row's add Button. */
        void onItemAddClick(View view, FriendsAccount stranger);
    }

    private final StrangerAdapterOnItemAddListener listener;
    /**
     * Keyed by ddId rather than position, so the mark stays with the account if the list changes;
     * marking an account twice has no further effect.
     */
    private final Set<Integer> invited = new HashSet<>();

    public StrangerAdapter(Context context, List<FriendsAccount> strangers, StrangerAdapterOnItemAddListener listener) {
        super(context, R.layout.item_stranger, strangers);
        this.listener = listener;
    }

    public void setInvited(int ddId) {
        invited.add(ddId);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_stranger, parent, false);
        }
        final FriendsAccount stranger = getItem(position);
        UniversalImageLoaderHelper.displayNetworkImage(stranger.getIconUrl(), (ImageView) convertView.findViewById(R.id.ci_pic));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(stranger.getUserName() + " (" + stranger.getAccountId() + ")");
        Button add = (Button) convertView.findViewById(R.id.btn_add);
        // The label is chosen on every bind because a recycled row keeps the previous account's
        // text.
        add.setText(invited.contains(stranger.getDdId()) ? R.string.invited : R.string.add_friend);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked button is passed along so the caller can change it directly. The
                // click still fires for an account already marked invited, and the listener is
                // called without a null check.
                listener.onItemAddClick(v, stranger);
            }
        });
        return convertView;
    }
}
