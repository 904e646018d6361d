/*
 * Lets the user pick metric or US units for the bound device. On each resume it reads the unit
 * from the device over Bluetooth and mirrors it into AppConfig's local unit. A tap on either row
 * sends the new unit to the device, and the choice is stored locally only after the device
 * confirms. The two check icons are redrawn from the stored local unit on success and on failure,
 * so the screen shows the last confirmed value.
 */
package cn.selnorex.l38t.activity.device;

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

public class DeviceUnitSettingAcitivity extends BaseActivity {
    @BindView(R.id.iv_unit_metro)
    ImageView ivUnitMetro;
    @BindView(R.id.iv_unit_us)
    ImageView ivUnitUs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_unit);
        setTitle(getString(R.string.units));
        init();
    }

    private void init(){
        // The stored unit is drawn at once only when a device is bound; otherwise the icons wait
        // for the read in onResume.
        if(AppUtil.haveBindDevice()){
            showLocalConfigView();
        }
    }

    @OnClick({R.id.rl_unit_us,R.id.rl_unit_metro})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.rl_unit_us:
                // The device byte is 1 for US and 0 for metric.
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
        getDeviceUnit();
    }

    private void getDeviceUnit() {
        // Returns without sending when checkBluetooth fails, so no loading dialog is shown and the
        // icons stay as they were.
        if (!AppUtil.checkBluetooth(this)) {
            return;
        }
        showBigLoadingProgress(getString(R.string.syncting));
        Unit getDeviceUnitCommand = new Unit(new BaseCommand.CommandResultCallback() {
            @Override
            public void onSuccess(BaseCommand baseCommand) {
                dismissLoadingDialog();
                // The device and local codes are inverted: device 0 (metric) is stored as local 1,
                // and any other byte as local 0.
                byte deviceUnit = GlobalVarManager.getInstance().getUnit();
                if(deviceUnit == 0){
                    AppConfig.setLocalUnit(1);

                }else{
                    AppConfig.setLocalUnit(0);

                }
                showLocalConfigView();
            }

            @Override
            public void onFail(BaseCommand baseCommand) {
                dismissLoadingDialog();
                showLocalConfigView();
            }
        });

        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(getDeviceUnitCommand);
    }

    private void setDeviceUnit(final byte unitType) {
        if (!AppUtil.checkBluetooth(this)) {
            return;
        }

        showBigLoadingProgress(getString(R.string.syncting));

        Unit command = new Unit(new BaseCommand.CommandResultCallback() {
            @Override
            public void onSuccess(BaseCommand baseCommand) {
                dismissLoadingDialog();
                //本地配置！！
                if(unitType == 0){
                    AppConfig.setLocalUnit(1);
                }else{
                    AppConfig.setLocalUnit(0);
                }
                showLocalConfigView();
                // Code 1004 is posted only after the device confirms the change.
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

        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(command);
    }

    private void showLocalConfigView() {
        // Posted to the UI thread because it is also called from the Bluetooth command callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int localUnit = AppConfig.getLocalUnit();
                if(localUnit == 0){
                    ivUnitUs.setImageResource(R.mipmap.device_time_format_selected);
                    ivUnitMetro.setImageResource(R.mipmap.device_time_format_not_selected);
                }else{
                    ivUnitUs.setImageResource(R.mipmap.device_time_format_not_selected);
                    ivUnitMetro.setImageResource(R.mipmap.device_time_format_selected);
                }
            }
        });
    }

}
