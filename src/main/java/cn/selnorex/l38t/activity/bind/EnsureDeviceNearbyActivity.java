/*
 * Gathers what a scan needs before opening the scan screen. onCreate picks the permission set for
 * the Android version, and Next checks Bluetooth and then the permissions. The scan then starts
 * either at once or from the permission answer, and opening the scan closes this screen.
 */
package cn.selnorex.l38t.activity.bind;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;

import butterknife.OnClick;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.activity.new_bind.BindDeviceScanActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.utils.PermissionManager;

/**
 * First step of binding: bring the band near and charged; Next needs Bluetooth on and the
 * permission to look for bands, then the scan starts.
 */
public class EnsureDeviceNearbyActivity extends BaseActivity {

    private static final int REQUEST_PERMISSION = 1002;
    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ensure_device_nearby);
        setTitle(getString(R.string.title_setup_new_device));
        // From Android 12 (API S), scanning and connecting need their own permissions besides fine
        // location; before that, fine location alone is asked for.
        permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        // The Bluetooth service starts binding now, so the scan can begin at once.
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext());
    }

    @OnClick(R.id.btn_next)
    public void onClick() {
        // The && stops at a failed Bluetooth check, so permissions are requested only once
        // Bluetooth passes; a false permission result leaves the scan to
        // onRequestPermissionsResult.
        if (AppUtil.checkBluetooth(this)
                && PermissionManager.checkPermissionWithRequest(this, permissions, REQUEST_PERMISSION, null)) {
            startScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the answer to this screen's own request code is handled.
        if (requestCode == REQUEST_PERMISSION) {
            if (PermissionManager.checkPermissionResult(grantResults, null)) {
                startScan();
            } else {
                showToast(getString(R.string.grant_location_tip));
            }
        }
    }

    private void startScan() {
        startActivity(BindDeviceScanActivity.class);
        finish();
    }
}
