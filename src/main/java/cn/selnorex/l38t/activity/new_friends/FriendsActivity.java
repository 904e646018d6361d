/*
 * Shows two leaderboards in tabs and lets the user remove friends from one of them. The friends
 * tab is filled from LeaderBoardLoader's cached list, converted into ranked LeaderBoardFriend
 * rows. The world tab is filled by a direct RequestManager query for today's range, with the
 * user's own entry shown in a header instead of a row. isSelectFriend is the shared switch:
 * selectViews sets it and swaps the visible layout, and refreshData reads it to decide which
 * source to load, so the two are always called in that order. A swipe menu on friend rows leads
 * through a confirmation dialog to a delete request, which reloads the friends tab on success.
 */
package cn.selnorex.l38t.activity.new_friends;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.showView.CircleImageView;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.adapter.FriendsItemAdapter;
import cn.selnorex.l38t.adapter.WorldItemAdapter;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.loader.LeaderBoardLoader;
import cn.selnorex.l38t.model.bean.LeaderBoardFriend;
import cn.selnorex.l38t.utils.HTagUtils;
import cn.selnorex.l38t.utils.UniversalImageLoaderHelper;
import cn.selnorex.l38t.utils.viewUtil.DateDrawTool;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.friends.HandlerFriend;
import cn.selnorex.netlib.bean.leaderboard.LeaderBoard;
import cn.selnorex.netlib.bean.leaderboard.LeaderBoardWorld;
import cn.selnorex.netlib.bean.leaderboard.QueryLeaderBoardWorld;
import cn.selnorex.netlib.bean.leaderboard.QueryLeaderBoardWorldObtain;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FriendsActivity extends BaseActivity {


    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.ll_title_friends)
    LinearLayout llTitleFriends;
    @BindView(R.id.ll_title_world)
    LinearLayout llTitleWorld;
    @BindView(R.id.ll_add_friend)
    LinearLayout llAddFriend;
    @BindView(R.id.ll_friends)
    LinearLayout llFriends;
    @BindView(R.id.list_friends)
    SwipeMenuListView listFriends;
    @BindView(R.id.list_world)
    SwipeMenuListView listWorld;
    @BindView(R.id.ll_world)
    LinearLayout llWorld;
    @BindView(R.id.tv_friends)
    TextView tvFriends;
    @BindView(R.id.tv_world)
    TextView tvWorld;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_add_friend)
    ImageView ivAddFriend;

    private boolean isSelectFriend = true; // true为好友界面，false为世界排行榜界面
    /**
     * Position of the swiped row, kept from the menu click until the confirm button in showDialog
     * passes it to requestHandlerFriend.
     */
    private int mPosition;

    /**
     * These three views belong to the world-list header and are only assigned in intWorldView, so
     * that method must run before setMeInfo or the world branch of refreshData touches them.
     */
    private CircleImageView ciPic;
    private TextView tvHeadValue,tvHeadRank;

    /**
     * Each adapter is created once, on the first load of its tab, and later loads only notify it
     * of changes.
     */
    private FriendsItemAdapter mFriendsItemAdapter;
    private WorldItemAdapter mWorldItemAdapter;
    /**
     * Kept in a field so the button listeners built inside showDialog can dismiss the dialog they
     * belong to.
     */
    private AlertDialog alertDialog;

    /**
     * Both lists are cleared and refilled in place rather than replaced, because the adapters hold
     * these same list objects and notifyDataSetChanged only shows changes made to them.
     */
    private List<LeaderBoardFriend> mFriendList;
    private List<LeaderBoardWorld> mFriendWorldList;
    /**
     * Zero until the empty-friends prompt has been shown once, then 1.
     */
    private int noFriendsTipCount;

    /**
     * Builds a swipe menu with a single delete item for each friend row, so menu index 0 in the
     * listener in initView always means delete.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    FriendsActivity.this);
            // set item background
            deleteItem.setBackground(R.color.friends_delete_bg_color);
            // set item width
            deleteItem.setWidth(300);
            // set item title
            deleteItem
                    .setTitle(getString(R.string.friends_delete));
            // set item title fontsize
            deleteItem.setTitleSize(18);
            // set item title font color
            deleteItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends);

        initView();
    }

    /**
     * The world header must be built before selectViews and refreshData run, and the friends
     * header must be added before initFriendList calls setAdapter on the list.
     */
    private void initView() {
        rlBar.setVisibility(View.GONE);
        intWorldView();
        initFriendsView();
        selectViews(true);
        refreshData(true);

        listFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view added in initFriendsView, so row positions are
                // shifted by one; for example a click on position 3 opens mFriendList entry 2.
                if(position != 0){
                    LeaderBoardFriend leaderBoard = mFriendList.get(position - 1);
                    if(leaderBoard != null){
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("leaderBoard", leaderBoard);
                        startActivity(ProfileActivity.class,bundle);
                    }
                }
            }
        });

        // Seeds the world header with zero steps and rank 0 and the account's icon, until a world
        // query supplies real values.
        setMeInfo(0,"",0, AccountConfig.getUserIconUrl(), "");

        // listen for swipe menu item click
        listFriends.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position is stored in a field because the delete happens later, when the
                // dialog's confirm button is pressed.
                mPosition = position;
                switch (index) {
                    case 0:
                        // delete
                        showDialog();
                        break;
                }
                // Returning false lets the swipe library close the opened menu after the click.
                return false;
            }
        });
    }



    private void initFriendsView() {
        View view = View.inflate(this,R.layout.item_friends_head,null);

        listFriends.addHeaderView(view);
    }

    /**
     * Clicking the world header opens the user's own profile rather than any row's profile.
     */
    private void intWorldView() {
        View view = View.inflate(this,R.layout.item_world_head,null);
        ciPic = (CircleImageView) view.findViewById(R.id.ci_pic);
        tvHeadValue = (TextView) view.findViewById(R.id.tv_head_value);
        tvHeadRank = (TextView) view.findViewById(R.id.tv_head_rank);

        listWorld.addHeaderView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterProfileActivity();
            }
        });
    }

    /**
     * Builds a LeaderBoardFriend from the stored account data and passes it under the same
     * "leaderBoard" key used for friend rows, so ProfileActivity can open either in the same way.
     */
    private void enterProfileActivity() {
        LeaderBoardFriend leaderBoard = new LeaderBoardFriend();
        leaderBoard.setDdId(AccountConfig.getAccountDDID());
        leaderBoard.setUserName(AccountConfig.getUserInfoUserName());
        leaderBoard.setIconUrl(AccountConfig.getUserIconUrl());

        Bundle bundle = new Bundle();
        bundle.putSerializable("leaderBoard", leaderBoard);
        startActivity(ProfileActivity.class,bundle);
    }

    /**
     * With isNeedFresh false on the friends tab, the list is rebuilt from the loader's cached data
     * without a network call; the world tab always queries, whatever the flag.
     */
    private void refreshData(boolean isNeedFresh) {
        if(isSelectFriend){
            if(isNeedFresh){
                // Both callbacks arrive later, so this branch returns before the list is updated.
                LeaderBoardLoader.getInstance().queryLeaderBoard(AccountConfig.getAccountId(),new LeaderBoardLoader.LeaderBoardLoaderListener() {
                    @Override
                    public void onQueryDDIDSuccess() {

                    }

                    @Override
                    public void onResult(int statusCode, List<LeaderBoard> resultList) {
                        // The list is rebuilt from the loader's cache even when the status code is
                        // not a success; only the toast depends on success.
                        initFriendList();
                        if(HttpCode.isSuccess(statusCode)){
                            showToast(getString(R.string.refresh_ok));
                        }
                    }

                    @Override
                    public void onFailed(int statusCode) {
                        // A missing connection gets the generic network message; otherwise the
                        // status code is mapped to its text.
                        if(!NetworkUtil.isNetworkConnected(GlobalApp.getAppContext())){
                            showTipDialog(getString(R.string.http_network_failed));
                        } else {
                            showTipDialog(HttpCode.getInstance(GlobalApp.getAppContext()).getCodeString(statusCode));
                        }
                    }
                });
            } else {
                initFriendList();
            }
        } else {
            // The header icon is set from the account before the query, so it shows even if the
            // request fails.
            UniversalImageLoaderHelper.displayNetworkImage(AccountConfig.getUserIconUrl(), ciPic);
            QueryLeaderBoardWorld queryLeaderBoardWorld = new QueryLeaderBoardWorld(AccountConfig.getAccountId());
            // Both bounds are formatted to a day only, so start and end are both today's date and
            // the query covers one day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String todayStart = sdf.format(DateDrawTool.getCurrentDateStartTime(new Date()));
            String todayEnd = sdf.format(DateDrawTool.getCurrentDateEndTime(new Date()));
            queryLeaderBoardWorld.setQueryDateStart(todayStart);
            queryLeaderBoardWorld.setQueryDateEnd(todayEnd);
            showBigLoadingProgress(getString(R.string.loading));
            HTagUtils.d("请求世界排行榜 --> " + new Gson().toJson(queryLeaderBoardWorld));
            RequestManager.getInstance().queryLeaderBoardWorld(queryLeaderBoardWorld, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                    dismissLoadingDialog();
                    HTagUtils.d("世界排行榜返回 --> " + new Gson().toJson(baseObtainBean));
                    if(HttpCode.isSuccess(statusCode)){
                        QueryLeaderBoardWorldObtain queryLeaderBoardWorldObtain = (QueryLeaderBoardWorldObtain) baseObtainBean;
                        // The list is emptied before refilling so a repeated query does not append
                        // the same entries again.
                        if(mFriendWorldList != null ){
                            mFriendWorldList.clear();
                        } else {
                            mFriendWorldList = new ArrayList<LeaderBoardWorld>();
                        }

                        // Entries are kept in the order the server returns them; no rank is
                        // computed here.
                        List<LeaderBoardWorld> leaderBoardWorldList = queryLeaderBoardWorldObtain.getDetails();
                        if(queryLeaderBoardWorldObtain != null && leaderBoardWorldList != null ){
                            for (int i = 0; i < leaderBoardWorldList.size(); i++) {
                                LeaderBoardWorld leaderBoardWorld = leaderBoardWorldList.get(i);
                                HTagUtils.d("第 " + (i+1) + "个数据是 --> " + new Gson().toJson(leaderBoardWorld));
                                // Only the final entry is tested, and only when its account id
                                // equals the login name is it moved to the header; for example 11
                                // entries whose last is the user give 10 list rows and a filled
                                // header.
                                if(i == leaderBoardWorldList.size() - 1
                                        && !TextUtils.isEmpty(leaderBoardWorld.getAccountId())
                                        && leaderBoardWorld.getAccountId().equals(AccountConfig.getUserLoginName())){
                                    setMeInfo(leaderBoardWorld.getRank(),leaderBoardWorld.getUserName(),
                                            leaderBoardWorld.getSportsStep(),leaderBoardWorld.getIconUrl(),leaderBoardWorld.getUpdateTime());
                                }else{
                                    mFriendWorldList.add(leaderBoardWorld);
                                }
                            }
                        }

                        // Called even when no details came back, so the adapter is still created
                        // on the first successful response.
                        initFriendWorldList();
                        showToast(getString(R.string.refresh_ok));
                    } else {
                        showTipDialog(HttpCode.getInstance(GlobalApp.getAppContext()).getCodeString(statusCode));
                    }
                }

                @Override
                public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                    // The loading dialog is dismissed in both callbacks, since the request was
                    // started with it shown.
                    dismissLoadingDialog();
                    if(!NetworkUtil.isNetworkConnected(GlobalApp.getAppContext())){
                        showTipDialog(getString(R.string.http_network_failed));
                    } else {
                        showTipDialog(HttpCode.getInstance(GlobalApp.getAppContext()).getCodeString(statusCode));
                    }
                }
            });

        }
    }

    /**
     * The menu creator is set only once, together with the first adapter.
     */
    private void initFriendList() {
        convert2AdapterData();
        if(mFriendsItemAdapter == null){
            mFriendsItemAdapter = new FriendsItemAdapter(this,mFriendList);
            listFriends.setAdapter(mFriendsItemAdapter);
            listFriends.setMenuCreator(creator);
        } else {
            mFriendsItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns the loader's LeaderBoard entries into LeaderBoardFriend rows, copying each field and
     * assigning rank by list order.
     */
    private void convert2AdapterData() {
        if(mFriendList != null ){
            mFriendList.clear();
        } else {
            mFriendList = new ArrayList<LeaderBoardFriend>();
        }

        // When the loader has no list, mFriendList stays empty and the no-friends prompt is not
        // shown.
        List<LeaderBoard> leaderBoardList = LeaderBoardLoader.getInstance().getLeaderBoardList();
        if(leaderBoardList != null ){
            for (int i = 0; i <= leaderBoardList.size() - 1; i++) {
                LeaderBoard leaderBoard = leaderBoardList.get(i);
                LeaderBoardFriend friend = new LeaderBoardFriend();
                // Rank is the one-based index in the loader's list, so the third entry gets rank 3
                // whatever the server sent.
                friend.setRank(i+1);
                friend.setDdId(leaderBoard.getDdId());
                friend.setIconUrl(leaderBoard.getIconUrl());
                friend.setUserName(leaderBoard.getUserName());
                friend.setSportsStep(leaderBoard.getSportsStep());
                friend.setUpdateTime(leaderBoard.getUpdateTime());
                friend.setMemberId(leaderBoard.getMemberId());
                friend.setSportsDistance(leaderBoard.getSportsDistance());
                friend.setSportsCalorie(leaderBoard.getSportsCalorie());
                friend.setActiveTime(leaderBoard.getActiveTime());
                friend.setDataDate(leaderBoard.getDataDate());

                if(AccountConfig.getAccountDDID() == friend.getDdId()){
                }
                mFriendList.add(friend);
            }
            // noFriendsTipCount goes from 0 to 1 the first time an empty friends list is seen, so the no-friends
            // prompt appears at most once per activity instance, even though the list reloads on
            // every resume.
            if(leaderBoardList.size()  == 0 && noFriendsTipCount == 0){
                noFriendsTipCount = 1;
                showTipDialogCancleAndPositive(getString(R.string.no_friends_tip), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dimissDialog();
                        startActivity(FindFriendsActivity.class);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * mFriendWorldList is not null when this runs, because the world success path creates it
     * first.
     */
    private void initFriendWorldList() {
        if(mWorldItemAdapter == null){
            mWorldItemAdapter = new WorldItemAdapter(this,mFriendWorldList);
            listWorld.setAdapter(mWorldItemAdapter);
        }else{
            mWorldItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only step and rank reach the header; the icon shown is always the one stored for the
     * account, and the name and update time are not displayed.
     */
    private void setMeInfo(int rank,String userName, int step,
                           String iconUrl, String updateTime) {

        UniversalImageLoaderHelper.displayNetworkImage(AccountConfig.getUserIconUrl(),ciPic);
        tvHeadValue.setText(""+step);
        // Both numbers are turned into strings by concatenation, so rank 5 fills the rank format
        // string with "5".
        tvHeadRank.setText(getString(R.string.friends_world_rank,""+rank));
    }

    /**
     * Each return to this screen switches back to the friends tab and queries again, whichever tab
     * was open before.
     */
    @Override
    protected void onResume() {
        super.onResume();
        selectViews(true);
        refreshData(true);
    }

    /**
     * Switching tabs always queries again rather than reusing what was loaded before.
     */
    @OnClick(value = {R.id.rl_back,R.id.ll_title_friends
            ,R.id.ll_title_world,R.id.ll_add_friend})
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.ll_title_friends:
                selectViews(true);
                refreshData(true);
                break;
            case R.id.ll_title_world:
                selectViews(false);
                refreshData(true);
                break;
            // This screen is finished after starting the search screen, so pressing back there
            // does not return here.
            case R.id.ll_add_friend:
                startActivity(FindFriendsActivity.class);
                finish();
                break;
        }
    }

    /**
     * The tab flag is set inside the runnable; on the UI thread runOnUiThread runs it at once, so
     * the flag is already set when refreshData reads it right after.
     */
    private void selectViews(final boolean flag) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                isSelectFriend = flag;
                if (flag) {
                    llFriends.setVisibility(View.VISIBLE);
                    llWorld.setVisibility(View.GONE);
                    tvFriends.setTextColor(getResources().getColor(R.color.title_color));
                    tvWorld.setTextColor(getResources().getColor(R.color.text_on_color));
                    llTitleFriends.setBackground(getResources().getDrawable(R.drawable.bg_blue_left_select_circle));
                    llTitleWorld.setBackground(null);
                } else {
                    llFriends.setVisibility(View.GONE);
                    llWorld.setVisibility(View.VISIBLE);
                    tvFriends.setTextColor(getResources().getColor(R.color.text_on_color));
                    tvWorld.setTextColor(getResources().getColor(R.color.title_color));
                    llTitleFriends.setBackground(null);
                    llTitleWorld.setBackground(getResources().getDrawable(R.drawable.bg_blue_right_select_circle));
                }
            }
        });
    }


    /**
     * Builds a new custom dialog on each call and replaces the stored alertDialog with it.
     */
    public void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.FriendsDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_friends,null);
        Button btnCancle = (Button)view.findViewById(R.id.btn_cancle);
        Button btnAccept = (Button)view.findViewById(R.id.btn_accept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is checked here and again in requestHandlerFriend; either check
                // failing only shows a toast.
                if (NetworkUtil.isNetworkConnected(FriendsActivity.this)) {
                    // 3 为删除好友
                    requestHandlerFriend(3,mPosition);
                } else {
                    showToast(getString(R.string.http_network_failed));
                }
                // The dialog closes at once on confirm; the result of the request is reported
                // later through a toast or tip dialog.
                alertDialog.dismiss();
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * 请求添加或删除好友
     *
     * @param status  操作状态，3 为删除好友
     */
    private void requestHandlerFriend(int status, int position){
        // position indexes mFriendList directly, and the account's own entry is refused before any
        // request is made.
        if(AccountConfig.getAccountDDID() == mFriendList.get(position).getDdId()){
            // 当是自己的数据的时候禁止删除
            showToast(getString(R.string.cant_del_yourself));
            return;
        }

        // Only the member id and the status code are sent; the row stays in the list until the
        // reload after success.
        if (NetworkUtil.isNetworkConnected(this)) {
            HandlerFriend handlerFriend = new HandlerFriend();
            handlerFriend.setMemberId(mFriendList.get(position).getMemberId());
            handlerFriend.setStatus(status);
            RequestManager.getInstance().handlerFriend(handlerFriend, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                    // On success the friends tab is selected and queried again, so the removed
                    // friend disappears once the new list arrives.
                    if(HttpCode.isSuccess(statusCode)){
                        // 删除成功刷新
                        selectViews(true);
                        refreshData(true);
                    } else {
                        String msg = HttpCode.getInstance(FriendsActivity.this).getCodeString(statusCode);
                        showTipDialog(msg);
                    }
                }

                @Override
                public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                    // Errors are shown as the mapped status text without checking the connection,
                    // unlike the friends-tab load.
                    showTipDialog(HttpCode.getInstance(FriendsActivity.this).getCodeString(statusCode));
                }
            });
        } else {
            showToast(getString(R.string.http_network_failed));
        }
    }

}
