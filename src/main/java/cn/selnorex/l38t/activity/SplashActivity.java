/*
 * Splash screen that routes to the guide, login or main screen and then finishes, once the needed
 * runtime permissions are in place. onCreate builds a blocking dialog, narrows the permission list
 * to those not yet granted, and stores the system language on first install. It then either waits
 * two seconds when nothing is missing or asks for the missing permissions. A grant in
 * onRequestPermissionsResult, or a later resume with everything granted, leads to nextActivity,
 * while a resume with anything still missing shows the dialog again. The first-install flag stays
 * set until onDestroy, so init and nextActivity both see it during the first run.
 */
package cn.selnorex.l38t.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.new_user.LoginActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import com.selnorex.bluetooth.utils.BackgroundThread;
import cn.selnorex.l38t.utils.PermissionManager;
import cn.selnorex.l38t.utils.UniversalImageLoaderHelper;
import cn.selnorex.l38t.utils.viewUtil.DialogWhiteUtil;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.config.PhoneModeConfig;

import java.util.Locale;

public class SplashActivity extends Activity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Matched in onRequestPermissionsResult to recognise the request made by delayStart.
     */
    public static final int REQUEST_PERMISSION = 1001;

    @BindView(R.id.iv_bg) ImageView imageView;

    /**
     * Holds only the permissions still missing after initPermissions; onResume rechecks this
     * narrowed list.
     */
    private String[] permissions;

    private Dialog dialog;

    /**
     * Lets the first resume, which follows onCreate, skip the recheck, because init has already
     * started the check or request.
     */
    private int resumeCount = 0;

    /**
     * Posted by delayStart and removed in onDestroy, so closing the splash within the two seconds
     * stops the next screen from opening.
     */
    private Runnable delayStartRunnable = new Runnable() {
        @Override
        public void run() {
            nextActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        initView();
        initPermissions();
        init();
    }

    /**
     * Positive calls PermissionManager.openSettingIntent and negative closes the splash. With
     * cancelling and outside touches turned off, the user can dismiss it only through one of these
     * two buttons.
     */
    private void initView(){
        dialog = DialogWhiteUtil.createDialogCancleAndPositive(this, getString(R.string.grant_location_phone_sms_wirte_tip), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PermissionManager.openSettingIntent(SplashActivity.this);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void init() {
        UniversalImageLoaderHelper.displayLocalImage("drawable://" + R.mipmap.bg_splash, imageView);
        // Only on the first run, so a language set later is not overwritten on each launch.
        if(AppConfig.getFirstInstall()){//第一次安装
            Locale locale= getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            AppConfig.setLocalLanuage(language);
        }
        delayStart();
    }

    /**
     * 检查没获取的权限
     */
    private void initPermissions(){
        permissions = new String[]{
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CALL_PHONE",
                "android.permission.SEND_SMS"
        };
        permissions = PermissionManager.getNotYetPermissions(permissions);
    }

    /**
     * No token or no stored user leads to the guide on first install, which also records the
     * install time, and to login otherwise. A session whose user lacks a positive weight or height
     * also goes to login, and only a complete one opens the main screen. The splash finishes in
     * every case.
     */
    private void nextActivity() {
        String accessToken = NetConfig.getAccessToken();
        UserInfoBean localUser = AccountConfig.getUserInfoBean();

        if (TextUtils.isEmpty(accessToken) || localUser == null) {//没有获取token
            if (AppConfig.getFirstInstall()) {//第一次安装，记录手机第一次安装时间
                PhoneModeConfig.setInstallTime(System.currentTimeMillis());
                Intent intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        } else {//有access_token
            if(localUser.getWeight() <= 0f || localUser.getHeight() <= 0f){
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }else {
                Intent intent = new Intent(this, NewMainActivity.class);
                startActivity(intent);
            }
        }
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes, such as returning from system settings, show the dialog again while any
        // permission is still missing, and move on once all are granted.
        if(resumeCount != 0){
            boolean check = PermissionManager.checkPermissions(permissions);
            if(!check){
                dialog.show();
            } else if (!isFinishing()) {
                nextActivity();
            }
        }
        resumeCount++;
    }

    private void delayStart(){
        // The delayed start is posted only when every permission is already held; otherwise the
        // request is made, and the flow continues in onRequestPermissionsResult or onResume.
        if(PermissionManager.checkPermissionWithRequest(this, permissions,REQUEST_PERMISSION,null)){
            BluetoothLogger.d(TAG, "postDelayed");
            BackgroundThread.postDelayed(delayStartRunnable, 2000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_PERMISSION){
            // A denial is only logged here; the dialog comes from the next resume.
            if(PermissionManager.checkPermissionResult(grantResults,null)){
                BluetoothLogger.d(TAG, "onRequestPermissionsResult OK");
                nextActivity();
            }else {
                BluetoothLogger.d(TAG, "onRequestPermissionsResult failed");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag here rather than in nextActivity keeps it true for both init and the
        // routing during the first run.
        AppConfig.setFirstInstall(false);
        BackgroundThread.removeTask(delayStartRunnable);
        delayStartRunnable = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns without calling super.onKeyDown, which skips the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // IMMERSIVE_STICKY exists only from API 19, hence the check. The flags are reapplied
            // each time focus returns, so the bars hide again after dialogs or system UI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                // hide nav bar
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }


}
