/*
 * Lets the signed-in user view and edit their profile, change the avatar and log out. On create,
 * the cached UserInfoBean fills the views, and stored metric height and weight are converted to
 * feet/inches and pounds when the local unit is 0. Height, weight and birthday are edited through
 * dialogs that write into their TextViews. Saving reads those texts back, converts them to cm and
 * kg and validates them. It then writes them to the band over Bluetooth when one is bound, then to
 * the server, and finally updates the cached bean. A picked gallery image is rotated, shown and
 * uploaded as a 250x250 Base64 JPEG.
 */
package cn.selnorex.l38t.activity.new_setting;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.showView.CircleImageView;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.activity.new_user.LoginActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.config.DeviceSettingConfig;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.loader.LeaderBoardLoader;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import cn.selnorex.l38t.utils.Base64Utils;
import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.l38t.utils.EditorInputFilter;
import cn.selnorex.l38t.utils.HTagUtils;
import cn.selnorex.l38t.utils.HeightWeightDialogHelper;
import cn.selnorex.l38t.utils.ImageUtil;
import cn.selnorex.l38t.utils.UnitHelper;
import cn.selnorex.l38t.utils.UnitTool;
import cn.selnorex.l38t.utils.UniversalImageLoaderHelper;
import cn.selnorex.l38t.utils.viewUtil.KeyboardTools;
import cn.selnorex.l38t.widget.WidgetManager;
import cn.selnorex.netlib.bean.account.AccountEdit;
import cn.selnorex.netlib.bean.account.UpLoadIcon;
import cn.selnorex.netlib.bean.account.UpLoadIconObtain;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.friends.UpdateIconUrl;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;
import cn.selnorex.push.config.PushConfig;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.user.UserInfo;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

public class AccountInfoActivity extends BaseActivity {
    private static final String TAG = AccountInfoActivity.class.getSimpleName();


    /**
     * Sex codes sent in AccountEdit and in the band's UserInfo command. selectedMaleFemale treats
     * any value other than MALE as female.
     */
    private static final int FEMALE = 1;
    private static final int MALE = 0;

    /**
     * Ties the gallery pick started in openDicm to its result in onActivityResult.
     */
    private static final int IMAGE_REQUEST_CODE = 999;

    @BindView(R.id.iv_userIcon)
    CircleImageView ivUserIcon;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.iv_man)
    ImageView ivMan;
    @BindView(R.id.iv_female)
    ImageView ivFemale;

    @BindView(R.id.tv_height_tip)
    TextView tvHeightTip;
    @BindView(R.id.tv_weight_tip)
    TextView tvWeightTip;
    @BindView(R.id.tv_bmi)
    TextView tvBmi;
    @BindView(R.id.tv_height)
    TextView tvHeight;
    @BindView(R.id.tv_weight)
    TextView tvWeight;
    @BindView(R.id.tv_birthday)
    TextView tvBirthday;
    @BindView(R.id.sv_main)
    ScrollView svMain;
    @BindView(R.id.tv_email)
    TextView tvEmail;

    /**
     * Profile record id copied from the cached bean in refreshLocalView and used to build the
     * AccountEdit on save. It stays 0 when no bean is cached.
     */
    private int userInfoId;
    /**
     * 0 selects feet/inches and pounds; any other value selects centimetres and kilograms. It is
     * refreshed from AppConfig in refreshLocalView and passed to the height/weight dialogs, so
     * they write text in the same unit.
     */
    private int localUnit = 1;//默认为米
    /**
     * Current on-screen selection, starting at MALE and overwritten by selectedMaleFemale. Saving
     * sends this value, not the stored one.
     */
    private int sex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_usersetting);
        setTitle(getString(R.string.title_account));
        initView();

    }

    private void initView() {

        tvBarRight.setText(getString(R.string.save));
        llBarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });
        EditorInputFilter.setEditorFilter(etName, 50, true, true, false, false);
        refreshLocalView();
        // Moves focus from the name field to the avatar and hides the keyboard, so the screen
        // opens without typing focus.
        hiddenKeyboard();

    }

    private void hiddenKeyboard() {
        etName.clearFocus();
        ivUserIcon.requestFocus();
        KeyboardTools.KeyBoard(etName, false);
    }

    private void refreshLocalView() {
        UserInfoBean localUser = AccountConfig.getUserInfoBean();
        if (localUser != null) {
            UniversalImageLoaderHelper.displayNetworkImage(localUser.getIconUrl(), ivUserIcon);
            // BMI is shown as stored; edits made on this screen do not recalculate it.
            tvBmi.setText("" + localUser.getBMI());
            userInfoId = localUser.getUserInfoId();
            etName.setText("" + localUser.getUserName());
            selectedMaleFemale(localUser.getSex());

            localUnit = AppConfig.getLocalUnit();
            // Stored values are metric. The 0 branch converts them for display: the height becomes
            // a [feet, inches] array rendered as, for example, 5'7", and the weight is shown in
            // pounds.
            if (localUnit == 0) {

                int heightArr[] = UnitHelper.switchCmToFtIn("" + localUser.getHeight());
                // Index 0 of the unit label arrays gives the imperial labels; index 1, used in the
                // other branch, gives the metric ones.
                tvHeightTip.setText(String.format(getString(R.string.unit_tip), (UnitHelper.getArrHeightUnit()[0])));
                tvWeightTip.setText(String.format(getString(R.string.unit_tip), (UnitHelper.getArrWeightUnit()[0])));
                tvHeight.setText(heightArr[0] + "'" + heightArr[1] + "\"");
                tvWeight.setText(UnitHelper.switchWeightKgToLbs("" + localUser.getWeight()) + " ");
            } else {
                tvHeightTip.setText(String.format(getString(R.string.unit_tip), (UnitHelper.getArrHeightUnit()[1])));
                tvWeightTip.setText(String.format(getString(R.string.unit_tip), (UnitHelper.getArrWeightUnit()[1])));
                // Rounded to one decimal, then trailing zeros are stripped, so 170.0 shows as
                // "170" and 170.25 as "170.3". toPlainString avoids the "1.7E+2" form the stripped
                // value would otherwise print.
                tvHeight.setText(UnitTool.getHalfUpValue(localUser.getHeight(), 1).stripTrailingZeros().toPlainString());
                tvWeight.setText(localUser.getWeight() + " ");
            }
            // The email row shows the login name rather than a field of the bean.
            tvEmail.setText(AccountConfig.getUserLoginName());
            if (!TextUtils.isEmpty(localUser.getBirthday())) {
                tvBirthday.setText("" + localUser.getBirthday());
            }
        }
    }

    private void selectedMaleFemale(int sex) {
        this.sex = sex;
        if (sex == MALE) {
            ivFemale.setImageResource(R.mipmap.reg_female_not_selected);
            ivMan.setImageResource(R.mipmap.reg_man_selected);
        } else {
            ivFemale.setImageResource(R.mipmap.reg_female_selected);
            ivMan.setImageResource(R.mipmap.reg_man_not_selected);
        }
    }

    @OnClick({R.id.rl_height, R.id.rl_weight, R.id.rl_birthday, R.id.rl_user_icon, R.id.iv_man, R.id.iv_female, R.id.btn_logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_height:
                // The helper writes the chosen value into tvHeight in the given unit, and
                // saveDataToDevice later parses that text.
                HeightWeightDialogHelper.getInstance().showHeightChooseDialog(this, localUnit, tvHeight, svMain);
                break;
            case R.id.rl_weight:
                HeightWeightDialogHelper.getInstance().showWeightChooseDialog(this, localUnit, tvWeight, svMain);
                break;
            case R.id.rl_birthday:
                showBirthdayChooseDialog();
                break;
            case R.id.rl_user_icon:
                openDicm();
                break;
            case R.id.iv_man:
                selectedMaleFemale(MALE);
                break;
            case R.id.iv_female:
                selectedMaleFemale(FEMALE);
                break;
            // Logs out at once, without a confirmation step.
            case R.id.btn_logout:
                login_out();
                break;
        }
    }

    private void openDicm() {
        // Opens the gallery. The result comes back to onActivityResult under IMAGE_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode);
        // A cancelled or failed pick is ignored, leaving the current avatar in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:


                    Uri picUri = data.getData();
                    // A pick without a URI is dropped before anything is loaded.
                    if (picUri == null || TextUtils.isEmpty(picUri.toString())) {
                        break;
                    }

                    Bitmap bm = UniversalImageLoaderHelper.loadImageWithNoDefault(picUri.toString());

                    BluetoothLogger.d(TAG, "picUri: " + picUri);

                    // If finding the real path or rotating throws, the loader displays the URI
                    // directly instead. The bitmap, possibly unrotated, is still uploaded below
                    // when it is non-null.
                    try {
                        //按图片的旋转角度纠正方向
                        int degree = Base64Utils.getBitmapDegree(Base64Utils.getRealFilePath(this, picUri));
                        HTagUtils.d("当前图片的旋转角度 --> " + degree);
                        if (degree != 0) {
                            HTagUtils.d("进行旋转...");
                            bm = Base64Utils.rotateBitmapByDegree(bm, degree);
                        }
                        ivUserIcon.setImageBitmap(bm);
                    } catch (Exception e) {
                        UniversalImageLoaderHelper.displayLocalImage(picUri.toString(), ivUserIcon);
                    }

                    // bm is null when the loader could not decode the URI, and then nothing is
                    // uploaded.
                    if (bm != null) {
                        uploadIconImage(bm);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    private void uploadIconImage(Bitmap bitmap) {
        // Scales the image to 250x250 before encoding; a null result skips the upload.
        Bitmap upBitmap = ImageUtil.zoomBitmap(bitmap, 250, 250);
        if (upBitmap != null) {
            try {
                showBigLoadingProgress(getString(R.string.loading));
                // The Base64 string is built synchronously here. Recycling upBitmap in the finally
                // block therefore does not affect the asynchronous upload that follows.
                String strImageBase64 = bitmapToString(upBitmap);
                final int userInfoId = AccountConfig.getUserInfoId();
                // -1 means there is no user record, and no request is made.
                if (userInfoId != -1) {
                    UpLoadIcon upLoadIcon = new UpLoadIcon(userInfoId);
                    upLoadIcon.setImage(strImageBase64);
                    upLoadIcon.setImageSuffix("jpg");
                    RequestManager.getInstance().upLoadIcon(upLoadIcon, new HttpResponseListener() {
                        @Override
                        public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                            if (HttpCode.isSuccess(statusCode)) {
                                showStatusDialog(statusCode);
                                final UpLoadIconObtain upLoadIconObtain = (UpLoadIconObtain) baseObtainBean;
                                // The view already shows the picked bitmap, so only the stored
                                // icon URL is updated.
                                AccountConfig.updateIconUrl(upLoadIconObtain.getIconUrl()); //更新数据库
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
            } catch (Exception e) {
            } finally {
                if (upBitmap != null && !upBitmap.isRecycled()) {
                    upBitmap.recycle();
                }
            }
        } else {
            if (upBitmap != null && !upBitmap.isRecycled()) {
                upBitmap.recycle();
            }
        }
    }

    /**
     * Compresses to JPEG at quality 100 and encodes with Base64 DEFAULT flags, which insert line
     * breaks. The format matches the "jpg" suffix set on the upload.
     */
    public String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    private void updateIconUrl(final UpLoadIconObtain upLoadIconObtain) {
        UpdateIconUrl updateIconUrl = new UpdateIconUrl();
        updateIconUrl.setAccountId(AccountConfig.getUserLoginName());
        updateIconUrl.setCustomerCode("selnorex");
        updateIconUrl.setIconUrl(upLoadIconObtain.getIconUrl());
        RequestManager.getInstance().updateIconUrl(updateIconUrl, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                dismissLoadingDialog();
                if (HttpCode.isSuccess(statusCode)) {
                    showStatusDialog(statusCode);
                    AccountConfig.updateIconUrl(upLoadIconObtain.getIconUrl()); //更新数据库
                    UniversalImageLoaderHelper.displayNetworkImage(upLoadIconObtain.getIconUrl(), ivUserIcon);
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
     * Used by the avatar request callbacks. It closes the loading dialog and shows the status
     * code's text as a toast on both success and failure.
     */
    private void showStatusDialog(int statusCode) {
        dismissLoadingDialog();
        String msg = HttpCode.getInstance(this).getCodeString(statusCode);
        showToast(msg);
    }

    private void saveData() {
        // The network check comes first even though the band is written before the server, so
        // nothing is sent to the band while offline.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.http_network_failed));
            return;
        } else {
            saveDataToDevice();
        }

    }

    private void saveDataToDevice() {

        // Values are read back from the on-screen texts, which the dialogs keep in the current
        // unit.
        final String userName = etName.getText().toString().trim();
        final String birthday = tvBirthday.getText().toString().trim();
        final float heightUP;//上传到服务器的高度
        final float weightUP;//上传到服务器的体重


        // Everything sent is metric. In imperial mode the feet/inches and pounds texts are
        // converted to cm and kg, and both units are recorded as 1 below.
        if (localUnit == 0) {
            heightUP = UnitHelper.getSwitchHeightFtInToCm(tvHeight);
            weightUP = UnitHelper.getSwitchWeightLbsToKg(tvWeight);
        } else {
            heightUP = UnitHelper.getNowCmHeightValue(tvHeight);
            weightUP = UnitHelper.getNowKgWeightValue(tvWeight);
        }

        // When a check fails, checkPostData has already shown a toast, and no loading dialog has
        // been opened.
        if (checkPostData(userName, heightUP, weightUP, birthday)) {

            final AccountEdit accountEdit = new AccountEdit(userInfoId);
            accountEdit.setUserName(userName);
            accountEdit.setBirthday(birthday);
            accountEdit.setHeight(heightUP);
            accountEdit.setHeightUnit(1);
            accountEdit.setWeight(weightUP);
            accountEdit.setWeightUnit(1);
            accountEdit.setSex(sex);
            BluetoothLogger.d(TAG, "userName=" + userName + ",birthday=" + birthday + ",sex=" + sex + ",unit=1,heightUP=" + heightUP + ",weightUP=" + weightUP);
            HTagUtils.d("正在保存用户信息 --> " + new Gson().toJson(accountEdit));
            showBigLoadingProgress(getString(R.string.loading));

            // Without a band only the server is written; with one but without Bluetooth nothing is
            // saved, not even to the server.
            if (!AppUtil.haveBindDevice()) {
                sendToServer(accountEdit);
            } else if (!AppUtil.checkBluetooth(this)) {
                BluetoothLogger.d(TAG, "checkBluetooth failed");
                dismissLoadingDialog();
            } else {
                // Empties the Bluetooth manager's queued commands before this one is sent.
                AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).clearCommandBlockingDeque();
                //发差到手环
                int height = UnitTool.getHalfUpValue(heightUP, 0).intValue();
                int weight = UnitTool.getHalfUpValue(weightUP * 10, 0).intValue();
                int age = accountEdit.getAge();
                BluetoothLogger.d(TAG, "send to device,sex=" + sex + ",age=" + age + ",height=" + height + ",weight=" + weight);
                // The server is written only after the band confirms. A band failure leaves both
                // unchanged and shows the failure tip.
                BaseCommand.CommandResultCallback commandResultCallback = new BaseCommand.CommandResultCallback() {
                    @Override
                    public void onSuccess(BaseCommand command) {
                        //发送到服务器
                        sendToServer(accountEdit);
                    }

                    @Override
                    public void onFail(BaseCommand command) {
                        dismissLoadingDialog();
                        showTipDialog(getString(R.string.setting_failed));
                    }
                };

                UserInfo userInfo = new UserInfo(commandResultCallback, 5, sex, age, height, weight);
                AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(userInfo);
            }

        }
    }

    /**
     * Checks name, height, weight and birthday in that order and toasts only the first problem. A
     * height or weight of zero or less counts as missing. Returns true only when every check
     * passes.
     */
    private boolean checkPostData(String userName, float height, float weight, String birthday) {

        if (TextUtils.isEmpty(userName)) {
            showToast(getString(R.string.reg_name_null));
        } else if (height <= 0) {
            showToast(getString(R.string.reg_height_null));
        } else if (weight <= 0) {
            showToast(getString(R.string.reg_weight_null));
        } else if (TextUtils.isEmpty(birthday)) {
            showToast(getString(R.string.reg_birthday_null));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Posts the edit. Either outcome closes the loading dialog; success goes to editSuccess, and
     * any other code shows its text in a tip dialog.
     */
    private void sendToServer(final AccountEdit accountEdit) {
        RequestManager.getInstance().accountEdit(accountEdit, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                dismissLoadingDialog();
                if (HttpCode.isSuccess(statusCode)) {
                    editSuccess(accountEdit);
                } else {
                    String msg = HttpCode.getInstance(AccountInfoActivity.this).getCodeString(statusCode);
                    showTipDialog(msg);
                }
            }

            @Override
            public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                dismissLoadingDialog();
                String msg = HttpCode.getInstance(AccountInfoActivity.this).getCodeString(statusCode);
                showTipDialog(msg);
            }
        });
    }

    /**
     * Copies the accepted edit into the cached bean so the next refreshLocalView shows it. When no
     * bean is cached, only the success tip appears.
     */
    private void editSuccess(AccountEdit accountEdit) {

        UserInfoBean localUser = AccountConfig.getUserInfoBean();
        if (localUser != null) {
            localUser.setUserName(accountEdit.getUserName());
            localUser.setBirthday(accountEdit.getBirthday());
            localUser.setHeight(accountEdit.getHeight());
            localUser.setHeightUnit(1);
            localUser.setWeight(accountEdit.getWeight());
            localUser.setWeightUnit(1);
            localUser.setSex(accountEdit.getSex());
            AccountConfig.setUserInfoBean(localUser);
        }
        showTipDialog(getString(R.string.successful));
    }

    /**
     * The dialog opens on the shown birthday when it parses as yyyy-MM-dd, and on today otherwise.
     */
    private void showBirthdayChooseDialog() {


        String birthday = tvBirthday.getText().toString().trim();
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(birthday)) {
            Date date = DateUtil.strToDate(birthday, "yyyy-MM-dd");
            if (date != null) {
                calendar.setTime(date);
            }
        }

        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDay = calendar.get(Calendar.DATE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The chosen date is applied only while the picker is on screen.
                if (view.isShown()) {
                    Calendar mCalendar = Calendar.getInstance();
                    Date nowDate = new Date();
                    mCalendar.setTime(nowDate);
                    // Clamps the choice so the birthday is never after today. In the current or a
                    // later year, the year becomes this year, a later 0-based month snaps to this
                    // month, and then a later day snaps to today. For example, this month's 20th
                    // chosen on the 12th gives the 12th; earlier dates pass through unchanged.
                    if (mCalendar.get(Calendar.YEAR) <= year) {
                        year = mCalendar.get(Calendar.YEAR);
                        if (monthOfYear >= mCalendar.get(Calendar.MONTH)) {
                            monthOfYear = mCalendar.get(Calendar.MONTH);
                            if (dayOfMonth >= mCalendar.get(Calendar.DAY_OF_MONTH)) {
                                dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
                            }
                        }
                    }
                    mCalendar.set(year, monthOfYear, dayOfMonth);
                    tvBirthday.setText(DateUtil.dateToStr(mCalendar.getTime(), "yyyy-MM-dd"));
                }
            }
        }, nowYear, nowMonth, nowDay);
        // Keeps the picker's inner fields from taking focus, so their text cannot be typed into
        // directly.
        datePickerDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        datePickerDialog.show();

    }

    /**
     * Clears session state first, then starts LoginActivity with NEW_TASK and CLEAR_TASK. This
     * removes the app's other activities, so Back cannot return here.
     */
    private void login_out() {
        delUserInfo();
        Intent mIntent = new Intent(this, LoginActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
        finish();

    }

    /**
     * Resets what marks the user as signed in and bound: an empty access token, account id -1, no
     * cached profile and no default band address. The Bluetooth manager is disconnected and torn
     * down, and widget, push, do-not-disturb and leaderboard state are reset.
     */
    private void delUserInfo() {
        NetConfig.setAccessToken("");
        AccountConfig.setAccountDDID(-1);
        AccountConfig.setUserInfoBean(null);
        BluetoothConfig.setDefaultMac(GlobalApp.getAppContext(), "");
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).disConnectDevice(false);
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).onDestroy();
        WidgetManager.resetWidgetInfo();
        PushConfig.resetPushConfig();
        DeviceSettingConfig.setNotDisturb(false);
        LeaderBoardLoader.getInstance().release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The singleton helper was handed this activity and its views when it showed dialogs, so
        // it is told to clean up as the activity is destroyed.
        HeightWeightDialogHelper.getInstance().onDestory();
    }
}
