/*
 * Runs a full-screen camera screen. It builds a CameraManager, places its preview in the content
 * frame, and wires buttons for switching camera, toggling flash, focusing on touch, opening the
 * album and taking a picture. Results come back through the CameraHelper listener, which updates
 * the focus and flash icons. After a save, the listener shows the new image as the album thumbnail
 * and posts event 1020. The camera is released and the preview removed in onPause, then rebuilt in
 * onResume, which also reloads the newest album image after a delay.
 */
package cn.selnorex.l38t.activity.device;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.eventbus.base.EventBusMessage;
import cn.selnorex.l38t.utils.CameraManager;
import cn.selnorex.l38t.utils.UniversalImageLoaderHelper;
import com.selnorex.bluetooth.utils.BackgroundThread;
import cn.selnorex.oem1.appscameralibrary.CameraConstant;
import cn.selnorex.oem1.appscameralibrary.CameraHelper;
import cn.selnorex.oem1.appscameralibrary.CameraUtils;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppsTakePicActivity extends BaseActivity {


    private ImageView ivFocus;
    private ImageView ivFlash;
    private ImageView ivSwitchCamera;  //切换摄像头
    private ImageView ivAlbum;  //相册
    private Button btnTake;
    private FrameLayout frameLayout;
    /**
     * Created once in initView; onPause, onResume and onDestroy all act on this same instance, and
     * the listener set in initView stays attached to it.
     */
    private CameraManager cameraHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_take_pic);
        initView();
    }

    private void initView() {

        setRlBarGone();
        ivFocus = (ImageView) findViewById(R.id.iv_focus);
        ivFlash = (ImageView) findViewById(R.id.iv_flash);
        ivSwitchCamera = (ImageView) findViewById(R.id.iv_switch_camera);
        ivAlbum = (ImageView) findViewById(R.id.iv_album);
        btnTake = (Button) findViewById(R.id.btn_take);
        frameLayout = (FrameLayout) findViewById(R.id.fr_content);
        //初始化
        cameraHelper = new CameraManager();
        // initCamera runs before the checks below, which read the camera and preview it sets up. A
        // missing camera only shows a toast, and the rest of initView still wires the controls.
        cameraHelper.initCamera(this);
        //检测相机
        if (cameraHelper.getCamera() == null) {
            showToast(getString(R.string.failed));
        }
        //检测预览界面
        if (cameraHelper.getCameraPreview() != null) {
            // The preview is added only when one exists, so the frame stays empty if no preview
            // was built.
            frameLayout.addView(cameraHelper.getCameraPreview());
        }
        //切换相机
        ivSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraHelper.switchCamera();
            }
        });
        //点击相册按钮
        ivAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DicmActivity.class);
            }
        });
        //点击照相按钮
        btnTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions from the capture are printed and swallowed, so a failed capture
                // leaves the screen unchanged. A saved picture is reported later through onSave.
                try{
                    cameraHelper.doTakePic();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        //点击屏幕
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts a focus. The icon is set to the requested state first, and
                // onFocus later swaps it for success or failure. Returning false leaves the touch
                // unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ivFocus.setImageResource(R.mipmap.iv_focus_request);
                    cameraHelper.focusCamera();
                }
                return false;
            }
        });
        //切换闪光灯
        ivFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    cameraHelper.switchFlash();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        cameraHelper.setCameraHelperListener(new CameraHelper.CameraHelperListener() {
            @Override
            public void onSave(final String fileFullName) {
                // All view and toast work here is moved to the UI thread, because the listener
                // call is not assumed to arrive on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse("file://" + fileFullName);
                        UniversalImageLoaderHelper.displayLocalImage(uri.toString(), ivAlbum);
                        try{
                            // Asks the Android media scanner to index the new file. A failure here
                            // is printed and does not stop the toast or the event below.
                            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                            sendBroadcast(localIntent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        Toast toast = Toast.makeText(AppsTakePicActivity.this, R.string.successful, Toast.LENGTH_SHORT);
                        // Lifts the toast 100 dp above the bottom edge, converted to pixels by
                        // dp2px.
                        toast.setGravity(Gravity.BOTTOM, 0, dp2px(100));
                        toast.show();

                        sendMessage(1020);
                    }
                });
            }

            @Override
            public void onFocus(boolean result) {
                if (result) {
                    ivFocus.setImageResource(R.mipmap.iv_focus_success);
                } else {
                    ivFocus.setImageResource(R.mipmap.iv_focus_failed);
                }
            }

            @Override
            public void onFlash(CameraConstant.FlashMode flashMode) {
                // Only these three modes change the icon; any other mode keeps the current one.
                switch (flashMode) {
                    case FLASH_AUTO:
                        ivFlash.setImageResource(R.mipmap.flash_auto);
                        break;
                    case FLASH_ON:
                        ivFlash.setImageResource(R.mipmap.flash_on);
                        break;
                    case FLASH_OFF:
                        ivFlash.setImageResource(R.mipmap.flash_off);
                        break;
                }
            }
        });
    }

    private boolean filesIsNull(String path) {
        try {
            File targetFile = new File(path);
            if (targetFile.list().length == 0) {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void doEventBusMessageAsync(EventBusMessage eventBusMessage) {
        // Only code 1019 is handled. It runs the take button's click handler on the main thread,
        // so a remote capture takes the same try/catch path as a tap.
        int eventBusCode = eventBusMessage.getCode();
        switch (eventBusCode) {
            case 1019: {
                btnTake.performClick();
            }
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the preview views here lets onResume add a fresh preview without stacking old
        // ones in the frame.
        cameraHelper.releaseCamera();
        frameLayout.removeAllViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The camera is rebuilt only if onPause released it. A failure is told as in onCreate,
            // and the album thumbnail still loads.
            if (cameraHelper.getCamera() == null) {
                cameraHelper.initCamera(this);
                frameLayout.addView(cameraHelper.getCameraPreview());
            }
        } catch (Exception e) {
            showToast(getString(R.string.failed));
        }
        showLocalAlbum();
    }

    /**
     * 加载本地相册
     */
    private void showLocalAlbum() {
        // The lookup of the newest image under the manager's image root runs on the background
        // thread after 800 ms. Only a non-empty result is shown, and the thumbnail is set back on
        // the UI thread.
        BackgroundThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                final String fileFullName = CameraUtils.initAlbumImage(cameraHelper.getImageRootPath());
                if (!TextUtils.isEmpty(fileFullName)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Uri uri = Uri.parse("file://" + fileFullName);
                            UniversalImageLoaderHelper.displayLocalImage(uri.toString(), ivAlbum);
                        }
                    });
                }
            }
        }, 800);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released here as well as in onPause, so both exits go through releaseCamera.
        cameraHelper.releaseCamera();
    }


    private int dp2px(float dpValue) {
        final float scale = this.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 100 dp at density
        // 1.5 gives 150.5, which becomes 150.
        return (int) (dpValue * scale + 0.5f);
    }
}
