/*
 * Name and address are filled at once from stored values. If the Bluetooth check passes, a version
 * request and a battery request are then sent as one batch under a loading dialog. One callback
 * serves both: a version reply writes the version text, and a battery reply writes the charge and
 * closes the dialog. The dialog therefore stays up until the battery answers.
 */
package cn.selnorex.l38t.activity.new_setting;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.device.BatteryPower;
import com.selnorex.bluetooth.protocol.command.device.DeviceVersion;

import java.util.ArrayList;
import java.util.List;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.constant.AppUtil;

/** The bound band: its name and address, and its firmware version and battery read from it. */
public class DeviceInfoActivity extends BaseActivity {

    @BindView(R.id.tv_device_info_name)
    TextView tvName;
    @BindView(R.id.tv_device_info_mac)
    TextView tvMac;
    @BindView(R.id.tv_device_info_version)
    TextView tvVersion;
    @BindView(R.id.tv_device_info_battery)
    TextView tvBattery;

    /**
     * Success handling is moved to the UI thread before any view changes; the values shown come
     * from GlobalVarManager, not from the command object.
     */
    private final BaseCommand.CommandResultCallback callback = new BaseCommand.CommandResultCallback() {
        @Override
        public void onSuccess(final BaseCommand command) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any reply that is not a DeviceVersion is treated as the battery reply.
                    if (command instanceof DeviceVersion) {
                        tvVersion.setText(GlobalVarManager.getInstance().getSoftVersion());
                    } else {
                        // Any value other than 255 is shown as a percent, e.g. 80 gives "80%".
                        int power = GlobalVarManager.getInstance().getBatteryPower();
                        // 255 while charging.
                        tvBattery.setText(power == 255 ? getString(R.string.device_charging) : power + "%");
                        dismissLoadingDialog();
                    }
                }
            });
        }

        @Override
        public void onFail(BaseCommand command) {
            // Only a battery failure closes the dialog and shows a toast; a version failure is
            // silent, and the dialog waits for the battery reply.
            if (command instanceof BatteryPower) {
                dismissLoadingDialog();
                showToast(getString(R.string.failed));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        setTitle(getString(R.string.device_info));
        tvName.setText(AppUtil.getShowName());
        tvMac.setText(BluetoothConfig.getDefaultMac(GlobalApp.getAppContext()));
        // Without Bluetooth, version and battery stay empty and no dialog is shown.
        if (AppUtil.checkBluetooth(this)) {
            showBigLoadingProgress(getString(R.string.syncting));
            List<BaseCommand> commands = new ArrayList<>();
            commands.add(new DeviceVersion(callback, (byte) 0x01));
            commands.add(new BatteryPower(callback));
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommands(commands);
        }
    }
}
