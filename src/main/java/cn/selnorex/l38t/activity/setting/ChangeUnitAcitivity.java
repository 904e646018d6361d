/*
 * Lets the user pick metric or imperial units and keeps the watch and the stored app setting in
 * step. Each resume asks the device for its unit over Bluetooth, and a tap on either row sends the
 * chosen unit. Both paths send a Unit command through AppsBluetoothManager, and its callback
 * updates AppConfig and redraws the checkmarks. The device and the app use opposite numbers:
 * device byte 0 is metric and maps to local unit 1, and device byte 1 maps to local unit 0.
 */
package cn.selnorex.l38t.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.constant.AppUtil;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.device.Unit;

public class ChangeUnitAcitivity extends BaseActivity {
    @BindView(R.id.iv_unit_us)
    ImageView ivUnitUs;
    @BindView(R.id.iv_unit_metro)
    ImageView ivUnitMetro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_unit);
        setTitle(getString(R.string.units));
        init();
    }

    private void init() {
        showLocalConfigView();
    }

    @OnClick({R.id.rl_unit_us, R.id.rl_unit_metro})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_unit_us:
                // The US row sends byte 1 and the metric row sends byte 0, matching the device
                // encoding in the setDeviceUnit javadoc.
                setDeviceUnit((byte) 1);
                break;
            case R.id.rl_unit_metro:
                setDeviceUnit((byte) 0);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying in onResume rather than once in onCreate rereads the device each time the
        // screen returns to the foreground.
        getDeviceUnit();
    }

    private void getDeviceUnit() {
        // When checkBluetooth returns false, no dialog is shown and no command is sent, so the
        // checkmarks stay as drawn from the stored value.
        if (AppUtil.checkBluetooth(this)) {
            showBigLoadingProgress(getString(R.string.syncting));
            Unit unit = new Unit(new BaseCommand.CommandResultCallback() {
                @Override
                public void onSuccess(BaseCommand baseCommand) {
                    dismissLoadingDialog();
                    byte deviceUnit = GlobalVarManager.getInstance().getUnit();
                    // Example: the device reports 0, so local unit 1 is stored and the metric
                    // checkmark shows; any nonzero byte stores 0.
                    if (deviceUnit == 0) {
                        AppConfig.setLocalUnit(1);
                    } else {
                        AppConfig.setLocalUnit(0);
                    }
                    showLocalConfigView();
                }

                @Override
                public void onFail(BaseCommand baseCommand) {
                    // A failed query leaves the stored unit unchanged; it only closes the dialog
                    // and redraws from that value.
                    dismissLoadingDialog();
                    showLocalConfigView();
                }
            });
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(unit);
        }
    }

    /**
     * @param unitType 0 公制
     *                 1 英制
     */
    private void setDeviceUnit(byte unitType) {
        if (AppUtil.checkBluetooth(this)) {
            showBigLoadingProgress(getString(R.string.syncting));
            Unit unit = new Unit(new BaseCommand.CommandResultCallback() {
                @Override
                public void onSuccess(BaseCommand baseCommand) {
                    dismissLoadingDialog();
                    // Sets the local unit from the requested unitType rather than rereading the
                    // device: tapping the metric row sends 0 and stores 1, which AdvancedActivity
                    // then labels as kilometers.
                    if (unitType == 0) {
                        AppConfig.setLocalUnit(1);
                    } else {
                        AppConfig.setLocalUnit(0);
                    }
                    showLocalConfigView();
                    // Sent only on success, after the new unit is stored and the redraw is queued.
                    sendMessage(1004);
                    showToast(getString(R.string.successful));
                }

                @Override
                public void onFail(BaseCommand baseCommand) {
                    dismissLoadingDialog();
                    showLocalConfigView();
                    showToast(getString(R.string.failed));
                }
            }, unitType);
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(unit);
        }
    }

    private void showLocalConfigView() {
        // runOnUiThread lets this be called both from the command callbacks and from init; on the
        // UI thread it runs at once, and otherwise it is posted to that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int unit = AppConfig.getLocalUnit();
                if (unit == 0) {
                    ivUnitUs.setVisibility(View.VISIBLE);
                    ivUnitMetro.setVisibility(View.GONE);
                } else {
                    ivUnitUs.setVisibility(View.GONE);
                    ivUnitMetro.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
