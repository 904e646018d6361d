/*
 * Asks the user to confirm, then sends a RestoreFactory command over Bluetooth. On success the
 * binding is cleared in both AppsBluetoothManager and AppUtil, a success dialog is shown, and
 * dismissing it starts EnsureDeviceNearbyActivity and closes this screen. On failure only a toast
 * is shown and the screen stays open.
 */
package cn.selnorex.l38t.activity.new_setting;

import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.activity.bind.EnsureDeviceNearbyActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.constant.AppUtil;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.device.RestoreFactory;

public class RestoreFactoryActivity extends
        BaseActivity
{

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_factory);
        setTitle(getString(R.string.restore_factory));
    }

    @OnClick(R.id.btn_yes) public void onClick()
    {
        showTipDialogCancleAndPositive(getString(R.string.restore_factory_tips), new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                dimissDialog();
                // Without Bluetooth the dialog closes and no command is sent.
                if (AppUtil.checkBluetooth(RestoreFactoryActivity.this))
                {
                    doRestore();
                }
            }
        });
    }

    private void doRestore()
    {
        showBigLoadingProgress(getString(R.string.setting));
        RestoreFactory restoreFactory = new RestoreFactory(new BaseCommand.CommandResultCallback()
        {
            @Override public void onSuccess(BaseCommand baseCommand)
            {
                dismissLoadingDialog();
                // Unbinding runs before the dialog, so the binding is already cleared whether or
                // not the user taps it.
                doUnbind();
                showTipDialog(getString(R.string.restore_factory_success), new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        dimissDialog();
                        startActivity(EnsureDeviceNearbyActivity.class);
                        finish();
                    }
                });
            }

            @Override public void onFail(BaseCommand baseCommand)
            {
                dismissLoadingDialog();
                showToast(getString(R.string.failed));
            }
        });
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(restoreFactory);
    }

    /**
     * Clears the binding in the Bluetooth manager first, then in the app's own state through
     * AppUtil.
     */
    private void doUnbind()
    {
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).doUnbindDevice("");
        AppUtil.unbindDevice();
    }
}
