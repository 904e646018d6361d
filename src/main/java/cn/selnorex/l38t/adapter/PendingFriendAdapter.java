/*
 * ArrayAdapter holds the pending list and returns each account through getItem. getView fills in
 * the name and avatar and binds both buttons to that row's account. Taps go to the listener as
 * ACCEPT or REJECT together with the account; the adapter itself never changes the list.
 */
package cn.selnorex.l38t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.utils.UniversalImageLoaderHelper;
import cn.selnorex.netlib.bean.friends.PendingFriendAccount;

import java.util.List;

/**
 * Invitations waiting for an answer (item_pending_friend): who sent it, with accept and reject,
 * which give the listener the server's handlerFriend status (1 accept, 2 reject).
 */
public class PendingFriendAdapter extends ArrayAdapter<PendingFriendAccount> {

    /**
     * These values are passed to clickInterItem as clickType.
     */
    public static final int ACCEPT = 1;
    public static final int REJECT = 2;

    public interface PendingFriendAdapterOnInterItemClickListener {
        void clickInterItem(int clickType, PendingFriendAccount stranger);
    }

    /**
     * Must not be null, because the buttons call it without a check.
     */
    private final PendingFriendAdapterOnInterItemClickListener listener;

    public PendingFriendAdapter(Context context, List<PendingFriendAccount> pending, PendingFriendAdapterOnInterItemClickListener listener) {
        super(context, R.layout.item_pending_friend, pending);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_pending_friend, parent, false);
        }
        // Final so that the click listeners capture this row's account.
        final PendingFriendAccount account = getItem(position);
        UniversalImageLoaderHelper.displayNetworkImage(account.getIconUrl(), (ImageView) convertView.findViewById(R.id.ci_pic));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(account.getUserName());
        // Listeners are set again on every getView call, so a reused row's buttons act for the
        // account it now shows, not the one it showed before.
        convertView.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickInterItem(ACCEPT, account);
            }
        });
        convertView.findViewById(R.id.btn_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickInterItem(REJECT, account);
            }
        });
        return convertView;
    }
}
