/*
 * Shows a leaderboard friend's profile: avatar, name, an avatar-based blurred background, and the
 * friend's best or average activity figures fetched from the server. On create, initView reads the
 * friend from the intent extras and records its id in ddId. Each onResume fetches that id's
 * history and caches it in leaderBoardHisObtain, which refreshData renders according to the two
 * toggles. On the signed-in user's own profile, tapping the avatar opens the gallery; the picked
 * image is rotated, shown, scaled, Base64-encoded and uploaded, and the stored icon URL and
 * background are then refreshed. Background images are loaded and blurred on BackgroundThread and
 * applied on the UI thread.
 */
package cn.selnorex.l38t.activity.new_friends;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.showView.CircleImageView;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.loader.LeaderBoardLoader;
import cn.selnorex.l38t.model.bean.LeaderBoardFriend;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import com.selnorex.bluetooth.utils.BackgroundThread;
import cn.selnorex.l38t.utils.Base64Utils;
import cn.selnorex.l38t.utils.HTagUtils;
import cn.selnorex.l38t.utils.ImageUtil;
import cn.selnorex.l38t.utils.UnitTool;
import cn.selnorex.l38t.utils.UniversalImageLoaderHelper;
import cn.selnorex.l38t.utils.stackBlur.StackBlurManager;
import cn.selnorex.netlib.bean.account.UpLoadIcon;
import cn.selnorex.netlib.bean.account.UpLoadIconObtain;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.friends.LeaderBoardHis;
import cn.selnorex.netlib.bean.friends.LeaderBoardHisObtain;
import cn.selnorex.netlib.bean.friends.UpdateIconUrl;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

/**
 *  Profile
 *
 */
public class ProfileActivity extends BaseActivity  {

    @BindView(R.id.btn_best)
    ToggleButton btnBest;
    @BindView(R.id.btn_average)
    ToggleButton btnAverage;
    @BindView(R.id.ci_pic)
    CircleImageView ciPic;
    @BindView(R.id.tv_userName)
    TextView tvUserName;
    @BindView(R.id.profile_stackblur)
    LinearLayout mStackBlur;
    @BindView(R.id.tv_step)
    TextView tvStep;
    @BindView(R.id.tv_cal)
    TextView tvCal;
    @BindView(R.id.tv_dis)
    TextView tvDis;
    @BindView(R.id.tv_min)
    TextView tvMin;
    @BindView(R.id.tv_dis_unit)
    TextView tvDisUnit;

    /**
     * Latest history response, or an empty instance created by refreshData if a toggle is pressed
     * before any response arrives; both toggles read from it.
     */
    private LeaderBoardHisObtain leaderBoardHisObtain;
    /**
     * Id of the profile being shown, read from the intent in initView; it stays at the int default
     * of 0 when no friend was passed.
     */
    private int ddId;
    private Bitmap picBitmap;
    /**
     * Request code passed to the gallery picker and matched in onActivityResult to route the
     * picked image.
     */
    private static final int IMAGE_REQUEST_CODE = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends_profile);
        initView();
    }

    private void initView() {
        setTitle(getString(R.string.title_profile));

        // Without extras, or without a "leaderBoard" entry, the avatar, name and background are
        // left untouched, but onResume still runs a query for ddId.
        if(getIntent().getExtras()!=null){
            LeaderBoardFriend leaderBoard = (LeaderBoardFriend) getIntent().getExtras().getSerializable("leaderBoard");

            if(leaderBoard != null){
                ddId = leaderBoard.getDdId();

                /**
                 * 自己的id
                 */
                if (ddId == AccountConfig.getAccountDDID()) {
                    setTitle(getString(R.string.title_my_profile));
                    // Own profile reads the icon URL from AccountConfig rather than from the
                    // passed friend, so it reflects a newly uploaded icon.
                    UniversalImageLoaderHelper.displayNetworkImage(AccountConfig.getUserIconUrl(), ciPic);
                    initBg();
                    ciPic.setClickable(true);
                }else{
                    ciPic.setClickable(false);
                    UniversalImageLoaderHelper.displayNetworkImage(leaderBoard.getIconUrl(), ciPic);
                    initBg(leaderBoard);
                }

                tvUserName.setText(""+leaderBoard.getUserName());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the gallery picker, so the figures are
        // refetched each time the screen comes back.
        queryLeaderBoradHis();
    }

    /**
     * 获取最佳成绩
     */
    private void queryLeaderBoradHis(){
        // Only an id of -1 or no network skips the request; a ddId left at 0 is still sent.
        if (ddId == -1 || !NetworkUtil.isNetworkConnected(this)) {
            return;
        }
        showBigLoadingProgress(getString(R.string.loading));

        LeaderBoardHis leaderBoardHis = new LeaderBoardHis(ddId);
        HTagUtils.d("请求值 --> " + new Gson().toJson(leaderBoardHis));
        RequestManager.getInstance().leaderBoardHis(leaderBoardHis, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                dismissLoadingDialog();
                if (HttpCode.isSuccess(statusCode)) {
                    // The listener hands over a base bean, so it is cast to the history type
                    // expected for this request.
                    leaderBoardHisObtain = (LeaderBoardHisObtain) baseObtainBean;
                    HTagUtils.d("返回值 --> " + new Gson().toJson(leaderBoardHisObtain));
                    // Each load shows the values of the selected toggle.
                    refreshData(btnAverage.isChecked());
                } else {
                    showStatusDialog(statusCode);
                }
            }

            @Override
            public void onResponseError(int statusCode, BasePostBean basePostBean, Throwable throwable) {
                showStatusDialog(statusCode);
            }
        });
    }

    /**
     * 刷新数据
     * @param isSelectedAvg 为true 是平均成绩，false 即是最佳成绩
     */
    private void refreshData(boolean isSelectedAvg) {
        // Guarantees refreshData never dereferences null when a toggle is clicked before the first
        // response; the view then shows the new instance's default values.
        if (leaderBoardHisObtain == null) {
            leaderBoardHisObtain = new LeaderBoardHisObtain();
        }

        if (isSelectedAvg) {
            tvStep.setText("" + leaderBoardHisObtain.getSportsStepAvg());
            tvCal.setText("" + UnitTool.getKaToKKa(leaderBoardHisObtain.getSportsCalorieAvg()));
            setDisValue(leaderBoardHisObtain.getSportsDistanceAvg());
            // Active time is divided by 60 and truncated to an int, so 150 shows as 2 and 59 shows
            // as 0.
            tvMin.setText("" + (int)(leaderBoardHisObtain.getActiveTimeAvg()/60f));
        } else {
            tvStep.setText("" + leaderBoardHisObtain.getSportsStepMax());
            // Calories pass through UnitTool.getKaToKKa before display, the same conversion used
            // for the average branch.
            tvCal.setText("" + UnitTool.getKaToKKa( leaderBoardHisObtain.getSportsCalorieMax()));
            setDisValue(leaderBoardHisObtain.getSportsDistanceMax());
            tvMin.setText("" + (int)(leaderBoardHisObtain.getActiveTimeMax()/60f));
        }
    }

    /**
     * Formats a distance for tvDis and picks the matching unit label for tvDisUnit based on the
     * locally stored unit setting.
     */
    public void setDisValue(float value){

        // A unit value of 0 selects miles; any other value leaves the figure as is and uses the
        // default distance label.
        int unit = AppConfig.getLocalUnit();
        double result;
        // 如果是英制，转换为英制单位
        if(unit == 0){
            //公制转英制
            result = value * 0.6214;
        }else{
            result = value;
        }
        // Both unit branches share this formatted string; only the label differs.
        String currentString = UnitTool.getMiToKmShowString(result);
        if(unit == 0){

            tvDis.setText(currentString);
            tvDisUnit.setText(getString(R.string.unit_distance_miles));
        }else{
            tvDis.setText(currentString);
            tvDisUnit.setText(getString(R.string.unit_distance));
        }
    }

    private void initBg(final LeaderBoardFriend leaderBoard){
        // Non-image URLs fall back to the plain profile colour. A URL that is an image but fails
        // to load leaves the background unchanged. The image is loaded and blurred off the main
        // thread, as in initBg(), and set on the UI thread.
        if (UniversalImageLoaderHelper.isImageFile(leaderBoard.getIconUrl())) {
            // Loading and blurring a bitmap is slow, so it runs here to keep the UI thread
            // responsive.
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    //如果是子线程，就用这个方法返回bitmap
                    Bitmap bitmap = UniversalImageLoaderHelper.loadImage(leaderBoard.getIconUrl(), ProfileActivity.this);
                    if (bitmap != null) {
                        // The blurred copy, not the original, becomes the background, keeping the
                        // sharp avatar distinct from the backdrop.
                        Bitmap newBitmap = new StackBlurManager(bitmap).process(60);
                        final Drawable drawable = new BitmapDrawable(newBitmap);
                        // View changes must happen on the UI thread, so only the finished drawable
                        // is handed back.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mStackBlur.setBackground(drawable);
                            }
                        });
                    }
                }
            });
        }else{
            // Non-image URLs are decided on the calling thread, so the fallback colour is set
            // directly here.
            mStackBlur.setBackground(getResources().getDrawable(R.color.layout_profile_bg));
        }
    }

    /**
     * 自己的去底图
     */
    private void initBg() {
        // Unlike initBg(leaderBoard), the image check also runs off the main thread, so both
        // outcomes must post back to the UI thread.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // The URL is read from AccountConfig at run time, so calls made after an upload
                // pick up the new icon.
                if (UniversalImageLoaderHelper.isImageFile(AccountConfig.getUserIconUrl())) {
                    //如果是子线程，就用这个方法返回bitmap
                    Bitmap bitmap = UniversalImageLoaderHelper.loadImage(AccountConfig.getUserIconUrl(), ProfileActivity.this);
                    // A failed load leaves the current background in place rather than falling
                    // back to the colour.
                    if (bitmap != null) {
                        Bitmap newBitmap = new StackBlurManager(bitmap).process(60);
                        final Drawable drawable = new BitmapDrawable(newBitmap);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mStackBlur.setBackground(drawable);
                            }
                        });
                    }
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mStackBlur.setBackground(getResources().getDrawable(R.color.layout_profile_bg));
                        }
                    });
                }
            }
        });
    }

    /**
     * Used for both failures and successful uploads: it closes the loading dialog first so the tip
     * dialog is not shown behind it.
     */
    private void showStatusDialog(int status) {
        dismissLoadingDialog();
        // When offline, a generic network-failure text replaces the status-code message, since the
        // code then says little about the cause.
        if (NetworkUtil.isNetworkConnected(this)) {
            String msg = HttpCode.getInstance(this).getCodeString(status);
            showTipDialog(msg);
        } else {
            showTipDialog(getString(R.string.http_network_failed));
        }
    }

    @OnClick({R.id.btn_best, R.id.btn_average, R.id.ci_pic})
    public void onClick(View view) {
        switch (view.getId()) {
            // Only reachable on the own profile, because initView makes the avatar clickable only
            // there.
            case R.id.ci_pic:
                //修改用户头像
                openDicm();
                break;
            case R.id.btn_best:
                // A ToggleButton flips itself on each click, so forcing this one on and the other
                // off keeps exactly one selected even when the already-checked toggle is tapped
                // again.
                btnBest.setChecked(true);
                btnAverage.setChecked(false);
                // false selects the maximum values; the cached response is reused, so no new
                // request is made.
                refreshData(false);
                break;
            case R.id.btn_average:
                btnAverage.setChecked(true);
                btnBest.setChecked(false);
                refreshData(true);
                break;
        }
    }


    /**
     * 从本地获取照片
     */
    private void openDicm(){
        // Picks from the shared external image store; the result arrives in onActivityResult under
        // IMAGE_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode);
        // Cancelled or failed picks are ignored, leaving the current avatar unchanged.
        if (resultCode == RESULT_OK) {
            Bitmap bm;
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    Uri picUri = data.getData();
                    if (picUri != null && !TextUtils.isEmpty(picUri.toString())) {
                        // The image is loaded without a placeholder, so bm is either the picked
                        // image or null.
                        bm = UniversalImageLoaderHelper.loadImageWithNoDefault(picUri.toString());
                        BluetoothLogger.d(TAG, "picUri: " + picUri);

                        try {
                            // Gallery images can carry an orientation tag; reading it from the
                            // real file path and rotating makes the preview and the upload appear
                            // upright.
                            int degree = Base64Utils.getBitmapDegree(Base64Utils.getRealFilePath(this, picUri));
                            HTagUtils.d("当前图片的旋转角度 --> " + degree);
                            if(degree!=0){
                                HTagUtils.d("进行旋转...");
                                bm = Base64Utils.rotateBitmapByDegree(bm, degree);
                            }
                            ciPic.setImageBitmap(bm);
                        } catch (Exception e) {
                            // If reading or rotating fails, the avatar is filled straight from the
                            // URI instead, while bm as loaded is still uploaded below.
                            UniversalImageLoaderHelper.displayLocalImage(picUri.toString(), ciPic);
                        }
                        // A null bitmap means nothing was loaded, so no upload is attempted.
                        if (bm != null) {
                            uploadIconImage(bm);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 上传头像
     * @param bitmap
     */
    private void uploadIconImage(Bitmap bitmap) {
        // The picked image is scaled to 250 by 250 before encoding, bounding the size of the
        // Base64 payload.
        Bitmap upBitmap = ImageUtil.zoomBitmap(bitmap, 250, 250);

        if (upBitmap == null) {
            if (upBitmap != null && !upBitmap.isRecycled()) {
                upBitmap.recycle();
            }
            return;
        }
        try {
            showBigLoadingProgress(getString(R.string.loading));
            // The JPEG bytes are fully encoded into this string before the request is queued, so
            // recycling upBitmap in finally does not affect the upload.
            String strImageBase64 = bitmapToString(upBitmap); //image base64 格式
            int userInfoId = AccountConfig.getUserInfoId();
            // With no user info id (-1), nothing is uploaded and the loading dialog closes.
            if (userInfoId == -1) {
                dismissLoadingDialog();
                return;
            }
            UpLoadIcon upLoadIcon = new UpLoadIcon(userInfoId);
            upLoadIcon.setImage(strImageBase64);
            // The suffix matches the JPEG format that bitmapToString always produces.
            upLoadIcon.setImageSuffix("jpg");
            RequestManager.getInstance().upLoadIcon(upLoadIcon, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                    if (HttpCode.isSuccess(statusCode)) {
                        // On success this closes the loading dialog and shows the tip for the
                        // success code.
                        showStatusDialog(statusCode);
                        UpLoadIconObtain upLoadIconObtain = (UpLoadIconObtain) baseObtainBean;
                        // Storing the new URL first lets initBg and later screens read the new
                        // icon from AccountConfig.
                        AccountConfig.updateIconUrl(upLoadIconObtain.getIconUrl());
                        // Refetches the leaderboard so its entries carry the new icon.
                        LeaderBoardLoader.getInstance().queryLeaderBoard(AccountConfig.getAccountId(),null);
                        initBg();
                    } else {
                        showStatusDialog(statusCode);
                    }
                }

                @Override
                public void onResponseError(int statusCode, BasePostBean basePostBean, Throwable throwable) {
                    showStatusDialog(statusCode);
                }
            });
        } catch (Exception e) {
            return;
        } finally {
            // The scaled copy is only needed for encoding, so its pixel memory is released here
            // whether the upload was queued or an exception occurred.
            if (upBitmap != null && !upBitmap.isRecycled()) {
                upBitmap.recycle();
            }
        }
    }

    /**
     * Sends the uploaded icon URL to the account service and, on success, stores it, shows it in
     * the avatar, refreshes the leaderboard and rebuilds the background.
     */
    private void updateIconUrl(final UpLoadIconObtain upLoadIconObtain){
        UpdateIconUrl updateIconUrl = new UpdateIconUrl();
        updateIconUrl.setAccountId(AccountConfig.getUserLoginName());
        updateIconUrl.setCustomerCode("selnorex");
        updateIconUrl.setIconUrl(upLoadIconObtain.getIconUrl());
        RequestManager.getInstance().updateIconUrl(updateIconUrl, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                // The loading dialog is closed before the status is checked, so it does not stay
                // open on either outcome.
                dismissLoadingDialog();
                if (HttpCode.isSuccess(statusCode)) {
                    showStatusDialog(statusCode);
                    AccountConfig.updateIconUrl(upLoadIconObtain.getIconUrl());
                    UniversalImageLoaderHelper.displayNetworkImage(upLoadIconObtain.getIconUrl(), ciPic);
                    LeaderBoardLoader.getInstance().queryLeaderBoard(AccountConfig.getAccountId(),null);
                    initBg();
                } else {
                    showStatusDialog(statusCode);
                }
            }

            @Override
            public void onResponseError(int statusCode, BasePostBean basePostBean, Throwable throwable) {
                showStatusDialog(statusCode);
            }
        });
    }


    /**
     * bitmap转为base64
     * @param bitmap
     * @return
     */
    public String bitmapToString(Bitmap bitmap){
        //将Bitmap转换成字符串
        ByteArrayOutputStream bStream=new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG quality; the image was already limited to 250 by 250 by
        // the caller.
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,bStream);
        byte[]bytes=bStream.toByteArray();
        // Base64.DEFAULT wraps the output with line breaks, which the server receives as part of
        // the image string.
        return Base64.encodeToString(bytes,Base64.DEFAULT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checking isRecycled and nulling the field keep the bitmap from being recycled twice.
        if (picBitmap != null && !picBitmap.isRecycled()) {
            picBitmap.recycle();
            picBitmap = null;
        }
    }
}
