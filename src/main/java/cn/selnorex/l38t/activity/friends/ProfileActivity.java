/*
 * Shows one leaderboard member's profile. The LeaderBoardFriend passed in the intent extras under
 * "leaderBoard" supplies the member id, name and icon, and each onResume fetches that member's
 * leaderboard history into leaderBoardHisObtain. refreshData shows either the average or the best
 * (maximum) values of that history, depending on isSelectedAvg, which the two tabs toggle. Only on
 * the logged-in user's own profile is the avatar clickable: a picked picture is uploaded as Base64
 * JPEG, and the URL the server returns is then saved to the account in a second request. One
 * loading dialog spans each request chain, and showStatusDialog closes it on any failure.
 */
package cn.selnorex.l38t.activity.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.show.CircularImage;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.loader.LeaderBoardLoader;
import cn.selnorex.l38t.model.bean.LeaderBoardFriend;
import cn.selnorex.l38t.utils.ImageUtil;
import cn.selnorex.l38t.utils.UnitTool;
import cn.selnorex.l38t.utils.UniversalImageLoaderHelper;
import cn.selnorex.l38t.utils.UriHelper;
import cn.selnorex.netlib.bean.account.UpLoadIcon;
import cn.selnorex.netlib.bean.account.UpLoadIconObtain;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.friends.HandlerFriend;
import cn.selnorex.netlib.bean.friends.LeaderBoardHis;
import cn.selnorex.netlib.bean.friends.LeaderBoardHisObtain;
import cn.selnorex.netlib.bean.friends.UpdateIconUrl;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 排行榜个人档案
 */

public class ProfileActivity extends BaseActivity {

    /**
     * Request code for the image pick started from the avatar. onActivityResult ignores results
     * that carry any other code.
     */
    private static final int IMAGE_REQUEST_CODE = 999;

    /**
     * Its background becomes a blurred copy of the picked avatar, but only when MediaStore could
     * decode the picture directly.
     */
    @BindView(R.id.profile_stackblur)
    LinearLayout mStackBlur;

    @BindView(R.id.ci_pic)
    CircularImage ciPic;
    @BindView(R.id.tv_userName)
    TextView tvUserName;

    @BindView(R.id.tv_step)
    TextView tvStep;
    @BindView(R.id.tv_cal)
    TextView tvCal;
    @BindView(R.id.tv_dis)
    TextView tvDis;
    @BindView(R.id.tv_min)
    TextView tvMin;

    @BindView(R.id.tv_best)
    TextView tvBest;
    @BindView(R.id.tv_average)
    TextView tvAverage;

    /**
     * Member id from the passed LeaderBoardFriend. It is compared with
     * AccountConfig.getAccountDDID() to detect the user's own profile, and it is sent as the
     * LeaderBoardHis query.
     */
    private int ddId;
    /**
     * Picks which half of the history refreshData shows: true for the averages, false for the best
     * (maximum) values. It starts on averages.
     */
    private boolean isSelectedAvg = true;
    /**
     * Member passed in by the caller. It is null when the intent had no extras or no "leaderBoard"
     * entry, and then the name and icon are never set.
     */
    private LeaderBoardFriend leaderBoard;
    /**
     * Last successful history response. Before the first one arrives, refreshData replaces it with
     * an empty LeaderBoardHisObtain.
     */
    private LeaderBoardHisObtain leaderBoardHisObtain;
    /**
     * Avatar bitmap picked last, owned by this activity. It is recycled before a new pick replaces
     * it and again in onDestroy.
     */
    private Bitmap picBitmap;
    private AlertDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initView();
    }

    private void initView(){
        setTitle(getString(R.string.title_profile));
        if (getIntent().getExtras() != null) {
            leaderBoard = (LeaderBoardFriend) getIntent().getExtras().getSerializable("leaderBoard");
            if (leaderBoard != null) {
                ddId = leaderBoard.getDdId();
                // On the user's own profile the title changes, the avatar becomes tappable for
                // picking a new image, and the icon comes from AccountConfig rather than the
                // leaderboard entry; updateIconUrl writes a newly uploaded URL there.
                if(ddId == AccountConfig.getAccountDDID()){
                    //当前用户
                    setTitle(getString(R.string.title_my_profile));
                    UniversalImageLoaderHelper.displayNetworkImage(AccountConfig.getUserIconUrl(),ciPic);
                    ciPic.setClickable(true);
                }else{
                    ciPic.setClickable(false);
                    UniversalImageLoaderHelper.displayNetworkImage(leaderBoard.getIconUrl(),ciPic);
                }

                // Concatenating with "" turns the name into a String, so a null name shows as the
                // text "null".
                tvUserName.setText("" + leaderBoard.getUserName());
            }
        }
    }

    @Override
    protected void onResume() {
        // History is fetched on every resume, so it is fetched again after the image picker or any
        // other screen returns.
        super.onResume();

        //请求排行榜历史
        queryLeaderBoradHis();
    }

    /**
     * 请求排行榜历史
     */
    private void queryLeaderBoradHis(){

        // When ddId is -1 or there is no network, the method returns before the loading dialog
        // appears, and the numbers keep their previous text.
        if (ddId == -1 || !NetworkUtil.isNetworkConnected(this)) {
            return;
        }
        // This dialog is closed on every path: directly on success, and through showStatusDialog
        // on a failed status or a transport error.
        showBigLoadingProgress(getString(R.string.loading));
        LeaderBoardHis leaderBoardHis = new LeaderBoardHis(ddId);
        RequestManager.getInstance().leaderBoardHis(leaderBoardHis, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                dismissLoadingDialog();
                // HttpCode.isSuccess decides the outcome. A non-success status still arrives in
                // onResponseSuccess, and it is shown as a tip with the matching text.
                if (HttpCode.isSuccess(statusCode)) {
                    // The cast assumes the leaderBoardHis request always answers with a
                    // LeaderBoardHisObtain.
                    leaderBoardHisObtain = (LeaderBoardHisObtain) baseObtainBean;
                    refreshData();
                } else {
                    showStatusDialog(statusCode);
                }
            }

            @Override
            public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                showStatusDialog(statusCode);
            }
        });
    }

    /**
     * 刷新界面
     */
    private void refreshData(){

        // With an empty object in place, the getters still work when no response has arrived yet,
        // for example when a tab is tapped after the request was skipped offline.
        if (leaderBoardHisObtain == null) {
            leaderBoardHisObtain = new LeaderBoardHisObtain();
        }
        if (isSelectedAvg) {
            tvStep.setText(leaderBoardHisObtain.getSportsStepAvg() + "");
            tvCal.setText(UnitTool.getKaToKKa(leaderBoardHisObtain.getSportsCalorieAvg()) + "");
            // Distance is divided by 1000 and shown with two decimals using the default locale's
            // separator; for example 5230 gives 5.23.
            tvDis.setText(String.format(Locale.getDefault(), "%.2f", leaderBoardHisObtain.getSportsDistanceAvg() / 1000f));
            // Active time is divided by 60 and the int cast truncates the result; for example 150
            // gives 2 and 59 gives 0.
            tvMin.setText(((int) (leaderBoardHisObtain.getActiveTimeAvg() / 60f)) + "");
        } else {
            // Same conversions as the average branch, applied to the maximum values.
            tvStep.setText(leaderBoardHisObtain.getSportsStepMax() + "");
            tvCal.setText(UnitTool.getKaToKKa(leaderBoardHisObtain.getSportsCalorieMax()) + "");
            tvDis.setText(String.format(Locale.getDefault(), "%.2f", leaderBoardHisObtain.getSportsDistanceMax() / 1000f));
            tvMin.setText(((int) (leaderBoardHisObtain.getActiveTimeMax() / 60f)) + "");
        }
    }

    /**
     * ButterKnife routes taps on the avatar and on both tabs here. On other members' profiles the
     * avatar was made non-clickable in initView.
     */
    @OnClick(value = {R.id.ci_pic, R.id.tv_best, R.id.tv_average})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ci_pic:
                // Starts an ACTION_PICK for images. The chosen item comes back in onActivityResult
                // under IMAGE_REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
                break;
            case R.id.tv_best:
                // The flag is set before refreshData so that it shows the maxima. The tabs then
                // swap colours, and the selected tab takes the main text colour as its background.
                isSelectedAvg = false;
                refreshData();
                tvBest.setBackgroundColor(getResources().getColor(R.color.main_text_color));
                tvBest.setTextColor(getResources().getColor(R.color.main_text_second_color));
                tvAverage.setBackgroundColor(getResources().getColor(R.color.white));
                tvAverage.setTextColor(getResources().getColor(R.color.main_text_color));
                break;
            case R.id.tv_average:
                // Mirror of the best tab: set averages, redraw, and highlight the average tab
                // instead.
                isSelectedAvg = true;
                refreshData();
                tvBest.setBackgroundColor(getResources().getColor(R.color.white));
                tvBest.setTextColor(getResources().getColor(R.color.main_text_color));
                tvAverage.setBackgroundColor(getResources().getColor(R.color.main_text_color));
                tvAverage.setTextColor(getResources().getColor(R.color.main_text_second_color));
                break;
        }
    }

    private void showUnfriendDialog() {

        if (deleteDialog == null) {
            View view_delete_dialog = getLayoutInflater().inflate(R.layout.layout_dialog_delete_friend, null);
            deleteDialog = new AlertDialog.Builder(this).create();
            deleteDialog.setView(view_delete_dialog, 0, 0, 0, 0);
            view_delete_dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteDialog != null && deleteDialog.isShowing()) {
                        deleteDialog.dismiss();
                    }
                }
            });

            view_delete_dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteDialog != null && deleteDialog.isShowing()) {
                        deleteDialog.dismiss();
                        requestHandlerFriend(3);
                    }
                }
            });
        }
        deleteDialog.show();
    }

    /**
     * 删除好友
     */
    private void requestHandlerFriend(int status) {
        if (NetworkUtil.isNetworkConnected(this)) {
            HandlerFriend handlerFriend = new HandlerFriend();
            handlerFriend.setMemberId(leaderBoard.getMemberId());
            handlerFriend.setStatus(status);
            RequestManager.getInstance().handlerFriend(handlerFriend, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                    if (HttpCode.isSuccess(statusCode)) {
                        LeaderBoardLoader.getInstance().queryLeaderBoard(AccountConfig.getAccountId(), null);
                        finish();
                    } else {
                        showStatusDialog(statusCode);
                    }
                }

                @Override
                public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                    showStatusDialog(statusCode);
                }
            });
        }
    }

    // 选择头像图片回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode);
        // A cancelled pick leaves the avatar, the background and picBitmap unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    Uri picUri = data.getData();
                    if (picUri != null) {
                        // The previous pick is recycled before its reference is dropped, so
                        // repeated picks do not keep old pixels alive.
                        if (picBitmap != null && !picBitmap.isRecycled()) {
                            picBitmap.recycle();
                            picBitmap = null;
                        }
                        String path = null;
                        Bitmap bm = null;

                        // Decoding through the content resolver is tried first. Only on
                        // IOException is a file path looked up, and that path is decoded in the
                        // branch below.
                        try {
                             bm = MediaStore.Images.Media.getBitmap(getContentResolver(), picUri);
                        } catch (IOException e) {
                            path = UriHelper.getPhotoPathFromContentUri(GlobalApp.getAppContext(), picUri);
                        }

                        if(bm == null){
                            Log.i(TAG, "picBitmap: " + path);
                            // Fallback: the file at path is decoded through
                            // ImageUtil.getSmallBitmapFromFile with 250 by 250 passed as the size.
                            // This branch sets no blurred background.
                            picBitmap = ImageUtil.getSmallBitmapFromFile(path, 250, 250);
                            ciPic.setImageBitmap(picBitmap);
                            uploadIconImage(picBitmap);
                        }else{
                            picBitmap = bm;
                            ciPic.setImageBitmap(picBitmap);
                            // Only a bitmap decoded directly by MediaStore is blurred into
                            // mStackBlur's background.
                            Bitmap stackBlur = initStackBlur(picBitmap);
                            Drawable drawable = new BitmapDrawable(stackBlur);
                            mStackBlur.setBackground(drawable);
                            // The full picked bitmap is passed on; uploadIconImage makes its own
                            // 250 by 250 version for sending.
                            uploadIconImage(picBitmap);
                        }
                    }
                    break;
            }
        }
    }

    //上传头像到服务器
    private void uploadIconImage(Bitmap bitmap) {
        Bitmap upBitmap = null;
        // The bitmap from zoomBitmap is encoded to Base64 before the finally block recycles it, so
        // the queued request carries only the string.
        upBitmap = ImageUtil.zoomBitmap(bitmap,250,250);
        if(upBitmap == null){
            if(upBitmap != null && !upBitmap.isRecycled()){
                upBitmap.recycle();
            }
            return;
        }
        try {
            // This dialog stays open through the follow-up updateIconUrl request and is closed
            // there or by showStatusDialog.
            showBigLoadingProgress(getString(R.string.loading));
            String strImageBase64 = bitmapToString(upBitmap);
            int userInfoId = AccountConfig.getUserInfoId();
            // Without a stored user-info id, no upload is sent and the dialog is closed here
            // directly.
            if (userInfoId == -1) {
               dismissLoadingDialog();
               return;
            }
            UpLoadIcon upLoadIcon = new UpLoadIcon(userInfoId);
            upLoadIcon.setImage(strImageBase64);
            // The suffix matches bitmapToString, which always encodes as JPEG.
            upLoadIcon.setImageSuffix("jpg");
            RequestManager.getInstance().upLoadIcon(upLoadIcon, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                    if (HttpCode.isSuccess(statusCode)) {
                        UpLoadIconObtain upLoadIconObtain = (UpLoadIconObtain) baseObtainBean;
                        // Second step: the URL the upload returned is saved to the account.
                        updateIconUrl(upLoadIconObtain);
                    } else {
                        showStatusDialog(statusCode);
                    }
                }

                @Override
                public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                    showStatusDialog(statusCode);
                }
            });
        } catch (Exception e) {

        } finally {
            if (upBitmap != null && !upBitmap.isRecycled()) {
                upBitmap.recycle();
            }
        }
    }

    /**
     * 更新头像URL
     */
    private void updateIconUrl(final UpLoadIconObtain upLoadIconObtain) {
        UpdateIconUrl updateIconUrl = new UpdateIconUrl();
        // The account is identified by its login name here, while the upload request used the
        // user-info id.
        updateIconUrl.setAccountId(AccountConfig.getUserLoginName());
        updateIconUrl.setCustomerCode("selnorex");
        updateIconUrl.setIconUrl(upLoadIconObtain.getIconUrl());

        RequestManager.getInstance().updateIconUrl(updateIconUrl, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                // On success the new URL is stored in AccountConfig, the avatar shows it, and the
                // leaderboard is queried again.
                dismissLoadingDialog();
                if (HttpCode.isSuccess(statusCode)) {
                    // A tip dialog appears even on success, with the text HttpCode gives for the
                    // success status.
                    showStatusDialog(statusCode);
                    AccountConfig.updateIconUrl(upLoadIconObtain.getIconUrl());
                    UniversalImageLoaderHelper.displayNetworkImage(upLoadIconObtain.getIconUrl(), ciPic);
                    LeaderBoardLoader.getInstance().queryLeaderBoard(AccountConfig.getAccountId(), null);
                } else {
                    showStatusDialog(statusCode);
                }
            }

            @Override
            public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                showStatusDialog(statusCode);
            }
        });
    }

    /**
     * Compresses to JPEG at quality 100 into memory and returns the bytes as Base64. DEFAULT flags
     * insert line breaks into long output.
     */
    public String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        byte[] b = bStream.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart of the recycle in onActivityResult: frees the last picked avatar when the
        // activity is destroyed.
        if (picBitmap != null && !picBitmap.isRecycled()) {
            picBitmap.recycle();
            picBitmap = null;
        }
    }

    /**
     * Shared failure path: it closes the loading dialog first, so the tip is not left under a
     * spinner, then shows HttpCode's text for the status.
     */
    private void showStatusDialog(int statusCode) {
        dismissLoadingDialog();
        String msg = HttpCode.getInstance(this).getCodeString(statusCode);
        showTipDialog(msg);
    }

    /**
     * Returns the blurred bitmap that ImageUtil.blurBitmap makes; onActivityResult wraps it as
     * mStackBlur's background.
     */
    public Bitmap initStackBlur(Bitmap bitmap) {
        return ImageUtil.blurBitmap(this,bitmap);
    }
}
