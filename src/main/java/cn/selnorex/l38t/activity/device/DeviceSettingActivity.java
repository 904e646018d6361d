/*
 * Shows the device settings menu, where each row opens a settings screen for the bound device. The
 * camera row is gated on camera and storage permissions. If they are already granted, the camera
 * screen opens at once; otherwise the answer comes back through onRequestPermissionsResult with
 * REQUEST_CAMERA_PERMISSION, which opens the screen when granted. The time format row picks a
 * screen from the bound device's name.
 */
package cn.selnorex.l38t.activity.device;

import android.Manifest;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.device.base.BaseSettingActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.l38t.utils.PermissionManager;
import cn.selnorex.push.PushDataHelper;

public class DeviceSettingActivity extends BaseSettingActivity {


    public static final int REQUEST_CAMERA_PERMISSION = 1001;
    private static final String TAG = DeviceSettingActivity.class.getSimpleName();
    /**
     * Filled in initView, so openCameraActivity relies on initView having run before any row is
     * tapped.
     */
    private String[] cameraPermissions;

    @Override
    protected View initContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_device_setting, null);
    }

    @Override
    protected void initView() {
        super.initView();
        rlRight.setVisibility(View.GONE);
        setTitle(getString(R.string.device_setting));

        cameraPermissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
    }

    public void onMenuClick(View view) {
        switch (view.getId()) {
            case R.id.rl_heartrate:
                startActivity(HeartRateSettingActivity.class);
                break;
            case R.id.rl_sleep:
                startActivity(AutoSleepSettingActivity.class);
                break;
            case R.id.rl_sedentary:
                startActivity(SedentaryReminderSettingActivity.class);
                break;
            case R.id.rl_not_disturb:
                startActivity(NotDisturbSettingActivity.class);
                break;
            case R.id.rl_night_mode:
                startActivity(NightModeSettingActivity.class);
                break;
            case R.id.rl_sos:
                startActivity(SosSettingActivity.class);
                break;
            case R.id.rl_time_format:
                // The time format row does nothing while PushDataHelper reports an incoming call.
                if(!PushDataHelper.getInstance().isIncomingCall())
                    openDeviceTimeFormat();
                break;
            case R.id.rl_notice_hand_up:
                startActivity(NoticeHandUpSettingActivity.class);
                break;
            case R.id.rl_units:  //Measurement units
                startActivity(DeviceUnitSettingAcitivity.class);
                break;
            case R.id.rl_take_photo:
                openCameraActivity();
                break;
            default:
                break;
        }
    }

    private void openCameraActivity() {
        // The same request code is passed here and matched in onRequestPermissionsResult, so both
        // the immediate and the deferred path lead to AppsTakePicActivity.
        boolean isCameraGranted = PermissionManager.checkPermissionWithRequest(this, cameraPermissions, REQUEST_CAMERA_PERMISSION, null);
        if (isCameraGranted)
            startActivity(AppsTakePicActivity.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // Grant results are checked only for this request code; any other code falls
                // through with no action.
                if (PermissionManager.checkPermissionResult(grantResults, null))
                    startActivity(AppsTakePicActivity.class);

                break;
        }
    }

    private void openDeviceTimeFormat() {
        UserBindDevice userBindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
        // A missing binding or a device with no name shows a toast instead of opening any screen.
        if (userBindDevice == null || TextUtils.isEmpty(userBindDevice.getDeviceName())) {
            showToast(getString(R.string.no_bind_device));
        } else if (userBindDevice.getDeviceName().startsWith("AM01")) {
            startActivity(DeviceTimeFormatHSActivity.class);
        }
        else if(checkOpenDeviceTimeFormat(userBindDevice.getDeviceName())){
            startActivity(DeviceTimeFormatActivity.class);
        }
        else {
            // other devices open the same time format screen
            startActivity(DeviceTimeFormatActivity.class);
        }
    }
    /**
     * @param deviceName 支持设备
     * @return true 打开界面
     */
    private boolean checkOpenDeviceTimeFormat(String deviceName){
        // Returns true for names starting with HR, L38i-CA01 or Yogg Hr#. Null or empty names
        // return false.
        boolean result= false;
        if(!TextUtils.isEmpty(deviceName)){
            if(deviceName.startsWith("HR")){
                result= true;
            }
            else if(deviceName.startsWith("HR2")){
                result= true;
            }
            else if(deviceName.startsWith("L38i-CA01")){
                result= true;
            }
            else if(deviceName.startsWith("Yogg Hr#")){
                result= true;
            }
        }
        return result;
    }
}
