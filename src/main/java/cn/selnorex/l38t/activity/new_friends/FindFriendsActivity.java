/*
 * Lets the user search for accounts by the text typed into etSearch and invite them as friends. It
 * also lists pending friend requests so the user can answer them. A search request fills
 * mStrangerDataList, and handleSearchResult then shows it through a lazily created
 * StrangerAdapter. The pending list is reloaded from the server on every onResume and after each
 * accepted or rejected request, and initPendingList shows it. Every network call shows a loading
 * dialog first and checks connectivity first. Every failure goes through showStatusDialog, which
 * also closes the loading dialog.
 */
package cn.selnorex.l38t.activity.new_friends;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.adapter.PendingFriendAdapter;
import cn.selnorex.l38t.adapter.StrangerAdapter;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.utils.EditorInputFilter;
import cn.selnorex.l38t.utils.HTagUtils;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.friends.HandlerFriend;
import cn.selnorex.netlib.bean.friends.InviteFriend;
import cn.selnorex.netlib.bean.friends.PendingFriend;
import cn.selnorex.netlib.bean.friends.PendingFriendAccount;
import cn.selnorex.netlib.bean.friends.PendingFriendObtain;
import cn.selnorex.netlib.bean.leaderboard.FriendsAccount;
import cn.selnorex.netlib.bean.leaderboard.QueryJoin;
import cn.selnorex.netlib.bean.leaderboard.QueryJoinObtain;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找朋友界面
 */

public class FindFriendsActivity extends BaseActivity {

    /**
     * Views are injected by Butter Knife from the ids in activity_new_find_friends, so they are
     * only usable once the layout has been set in onCreate.
     */
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.lv_strangers)
    ListView lvStrangers;
    @BindView(R.id.lv_pendingFriends)
    ListView lvPendingFriends;

    /**
     * 搜索时服务器返回的陌生人信息列表
     */
    private List<FriendsAccount> mStrangerDataList;

    /**
     * 待处理的好友请求列表
     */
    private List<PendingFriendAccount> mStrangerPendingDataList;

    /**
     * Both adapters are created the first time their data arrives. After that the activity only
     * changes the backing list and calls notifyDataSetChanged, so a null adapter means that list
     * has not been shown yet.
     */
    private StrangerAdapter strangerAdapter;
    private PendingFriendAdapter pendingFriendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_find_friends);
        setTitle(getString(R.string.title_find_friends));
        // initView must run after setContentView because it configures etSearch and creates both
        // data lists that the network callbacks later add to.
        initView();
    }

    private void initView()
    {
        SpannableString ss = new SpannableString(getString(R.string.find_friend_enter_tip));
        // The true flag makes 14 a dip size. Spanning the whole hint draws only the hint at that
        // size, leaving the size of typed text unchanged.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etSearch.setHint(new SpannedString(ss));

        // 设置输入框字符过滤，过滤字符
        EditorInputFilter.setEditorFilter(etSearch, 50, true, false, false, false);
        // 设置搜索监听
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the keyboard's search action is consumed. Returning false for any other
                // action lets the EditText handle it as usual.
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm.isActive())
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); // 强制隐藏键盘
                    beginSearch();
                    return true;
                }
                return false;
            }
        });


        // The lists are created here rather than at declaration, so any callback that arrives
        // after initView can add to them.
        mStrangerDataList = new ArrayList<>();
        mStrangerPendingDataList = new ArrayList<>();

    }

    private void beginSearch()
    {
        // An empty field shows the entry tip instead of sending a request.
        String querySearchParam = etSearch.getText().toString(); // 查找的内容（账号）
        if(!TextUtils.isEmpty(querySearchParam))
        {
            // 将 mStrangerDataList 清空，每次点击后（防止重复数据）
            if(mStrangerDataList != null && mStrangerDataList.size() > 0)
                strangerAdapter.clear();
            leaderBoardQueryJoin();
        } else
        {
            showTipDialog(getString(R.string.find_friend_enter_tip));
        }
    }

    private void leaderBoardQueryJoin()
    {
        // Offline, only a toast is shown and no loading dialog is opened.
        if(NetworkUtil.isNetworkConnected(GlobalApp.getAppContext()))
        {
            // 搜索中
            showBigLoadingProgress(getString(R.string.searching));
            String accountId = etSearch.getText().toString().trim(); // 查找的内容（账号）
            // The trimmed text is passed both to the constructor and as the user name, so the
            // request carries the account text in both fields.
            QueryJoin queryJoin = new QueryJoin(accountId);
            queryJoin.setUserName(accountId); // 服务器参数名用的是 UserName
            HTagUtils.d("提交查询好友的参数 --> " + new Gson().toJson(queryJoin));

            RequestManager.getInstance().queryJoin(queryJoin, new HttpResponseListener()
            {
                @Override
                public void onResponseSuccess(int responseCode, BaseObtainBean baseObtainBean)
                {
                    // 收到数据 后立即取消对话框
                    dismissLoadingDialog();
                    // Search success is judged by the code inside the response body, while the
                    // other calls below check the transport responseCode.
                    if(HttpCode.isSuccess(baseObtainBean.getCode()))
                    {
                        HTagUtils.d("查询好友时的后台返回 --> " + new Gson().toJson(baseObtainBean));
                        // The cast assumes queryJoin always delivers a QueryJoinObtain to this
                        // listener.
                        QueryJoinObtain data = (QueryJoinObtain) baseObtainBean;
                        if(data.getAccounts() != null && data.getAccounts().size() > 0) // 服务区返回不为空
                        {
                            // Results are appended, not replaced. beginSearch is what clears old
                            // results before each new search, so two searches do not stack.
                            for(int i = 0; i < data.getAccounts().size(); i++)
                            {
                                FriendsAccount stranger = data.getAccounts().get(i);
                                mStrangerDataList.add(stranger);
                            }
                            handleSearchResult();
                        }
                        else
                        {
                            // 没有搜索到对应的人
                            showTipDialog(getString(R.string.find_friends_no_one_tip));
                        }
                    }
                    else
                    {
                        // A failed body code still reports the transport responseCode to
                        // showStatusDialog.
                        showStatusDialog(responseCode);
                    }
                }

                @Override
                public void onResponseError(int statusCode, BasePostBean t, Throwable e)
                {
                    showStatusDialog(statusCode);
                }
            });
        }
        else
        {
            showToast(getString(R.string.http_network_failed));
        }
    }

    private void handleSearchResult()
    {
        // The first time, this creates the adapter and attaches it to lvStrangers. Later searches
        // reuse it and only refresh the view from the updated list.
        if(strangerAdapter == null)
        {
            strangerAdapter = new StrangerAdapter(FindFriendsActivity.this, mStrangerDataList, new StrangerAdapter.StrangerAdapterOnItemAddListener()
            {
                @Override
                public void onItemAddClick(View view, final FriendsAccount stranger)
                {
                    if(stranger != null) // 添加好友
                    {
                        // This compares the result's id with the logged-in account id, so the user
                        // gets a toast instead of sending an invite to themselves.
                        if(stranger.getDdId() == AccountConfig.getAccountDDID())
                        {
                            Toast.makeText(GlobalApp.getAppContext(), FindFriendsActivity.this.getResources().getString(R.string.cant_add_yourself), Toast.LENGTH_SHORT).show();
                        } else
                        {
                            inviteStranger(view, stranger);
                        }
                    }
                }
            });
            lvStrangers.setAdapter(strangerAdapter);
        }
        else
            strangerAdapter.notifyDataSetChanged();
    }

    public void inviteStranger(final View view, final FriendsAccount stranger)
    {
        // The clicked view must be a Button. Its label is how an already-invited row is told
        // apart, so a second tap shows the invited toast instead of sending again.
        String str = ((Button)view).getText().toString();
        if(str.equals(getResources().getString(R.string.invited)))
        {
           showToast(getResources().getString(R.string.invited));
        }
        else
        {
            if(NetworkUtil.isNetworkConnected(GlobalApp.getAppContext()))
            {
                // 邀请中
                showBigLoadingProgress(getString(R.string.loading));
                InviteFriend inviteFriend = new InviteFriend();
                int ddId = AccountConfig.getAccountDDID();// 自己的ID
                // The request carries the own id as ddId and the stranger's id as friendId.
                inviteFriend.setDdId(ddId).setFriendId(stranger.getDdId()); // 要添加人的ID

                RequestManager.getInstance().inviteFriend(inviteFriend, new HttpResponseListener()
                {
                    @Override
                    public void onResponseSuccess(int responseCode, BaseObtainBean data)
                    {
                        dismissLoadingDialog();

                        /**
                         *   是否成功发起邀请 ，都需要将添加好友按钮设置为禁
                         */
                        if(HttpCode.isSuccess(responseCode))
                        {
                            strangerAdapter.setInvited(stranger.getDdId());
                        }
                        else
                        {
                            // On a failed response code the row is still marked invited, and the
                            // code's message is shown as well.
                            strangerAdapter.setInvited(stranger.getDdId());
                            showStatusDialog(responseCode);
                        }
                    }

                    @Override
                    public void onResponseError(int statusCode, BasePostBean t, Throwable e)
                    {
                        // A transport error does not mark the row, so the invite can be tried
                        // again.
                        showStatusDialog(statusCode);
                    }
                });
            }
            else
                showToast(getString(R.string.http_network_failed));
        }
    }

    /**
     * 本地完成界面更新
     */
    private void initPendingList()
    {
        // Same lazy pattern as handleSearchResult: the first call creates the adapter, later calls
        // only refresh it.
        if(pendingFriendAdapter == null)
        {
            pendingFriendAdapter = new PendingFriendAdapter(FindFriendsActivity.this, mStrangerPendingDataList,
                    new PendingFriendAdapter.PendingFriendAdapterOnInterItemClickListener()
                    {
                        @Override
                        public void clickInterItem(int clickType, final PendingFriendAccount stranger)
                        {

                            // The click type from the adapter is sent unchanged as the request
                            // status, so the adapter's values must match what the server expects.
                            requestHandlerFriend(stranger, clickType);

                        }
                    });
            lvPendingFriends.setAdapter(pendingFriendAdapter);
        }
        else
        {
            pendingFriendAdapter.notifyDataSetChanged();
        }
    }

    private void requestHandlerFriend(PendingFriendAccount stranger, int clickType)
    {
        // Unlike the other requests, this method shows no toast when offline and simply does
        // nothing.
        if(NetworkUtil.isNetworkConnected(FindFriendsActivity.this))
        {
            showBigLoadingProgress(getString(R.string.loading));
            HandlerFriend handlerFriend = new HandlerFriend();
            handlerFriend.setMemberId(stranger.getMemberId());
            handlerFriend.setStatus(clickType);

            RequestManager.getInstance().handlerFriend(handlerFriend, new HttpResponseListener()
            {
                @Override
                public void onResponseSuccess(int responseCode, BaseObtainBean data)
                {
                    dismissLoadingDialog();
                    // After a successful answer, the pending list is fetched again from the server
                    // instead of removing the row locally. That fetch opens its own loading
                    // dialog.
                    if(HttpCode.isSuccess(responseCode))
                        requestPendingFriends();
                    else
                        showStatusDialog(responseCode);
                }

                @Override
                public void onResponseError(int statusCode, BasePostBean t, Throwable e)
                {
                    showStatusDialog(statusCode);
                }
            });

        }
    }

    /**
     * 中心显示蒙板且查请求验证列表
     */
    private void requestPendingFriends()
    {
        int userId = AccountConfig.getAccountDDID();
        // An id of -1 makes this method send nothing and show nothing.
        if(userId != -1)
        {
            if(NetworkUtil.isNetworkConnected(FindFriendsActivity.this))
            {
                showBigLoadingProgress(getString(R.string.loading));
                PendingFriend pendingFriend = new PendingFriend(userId);
                RequestManager.getInstance().pendingFriend(pendingFriend, new HttpResponseListener()
                {
                    @Override
                    public void onResponseSuccess(int responseCode, BaseObtainBean baseObtainBean)
                    {
                        dismissLoadingDialog();
                        if(HttpCode.isSuccess(responseCode))
                        {
                            PendingFriendObtain data = (PendingFriendObtain) baseObtainBean;
                            // If the server returns no friends list, the current pending list and
                            // view stay as they were.
                            if(data.getFriends() != null)
                            {
                                // Clearing before copying makes each refresh replace the list. For
                                // example, 3 shown requests and a reply with 2 leaves 2 rows.
                                mStrangerPendingDataList.clear();
                                for(int i = 0; i <= data.getFriends().size() - 1; i++)
                                {
                                    PendingFriendAccount stranger = data.getFriends().get(i);
                                    mStrangerPendingDataList.add(stranger);
                                }
                                initPendingList();
                            }
                        }
                        else
                            showStatusDialog(responseCode);
                    }

                    @Override
                    public void onResponseError(int statusCode, BasePostBean t, Throwable e)
                    {
                        showStatusDialog(statusCode);
                    }
                });
            }
            else
                showToast(getString(R.string.http_network_failed));
        }
    }

    /**
     * 显示对话框
     *
     * @param responseCode 状态码
     */
    private void showStatusDialog(int responseCode)
    {
        // The loading dialog is closed here so that error callbacks, which do not close it
        // themselves, still remove the spinner.
        dismissLoadingDialog();
        // The code-specific text is only shown when the device is online. Offline, the generic
        // network failure message replaces it, whatever the code.
        if(NetworkUtil.isNetworkConnected(FindFriendsActivity.this))
        {
            // 根据不同状态码获取字符串
            String s = HttpCode.getInstance(this).getCodeString(responseCode);
            showTipDialog(s);
        } else
        {
            showTipDialog(getString(R.string.http_network_failed));
        }
    }

    /**
     * The search button takes the same path as the keyboard's search action.
     */
    @OnClick(R.id.btn_search)
    public void onClick()
    {
        beginSearch();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading in onResume keeps the pending list current each time the screen becomes
        // visible again, including the first time it opens.
        requestPendingFriends();
    }

    @Override
    public void onBackPressed()
    {
        // Back opens the FriendsActivity screen and then finishes this one, instead of only
        // returning to whatever screen was below.
        startActivity(FriendsActivity.class);
        finish();
        super.onBackPressed();
    }

}
