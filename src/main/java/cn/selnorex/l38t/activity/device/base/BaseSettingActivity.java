package cn.selnorex.l38t.activity.device.base;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.constant.AppUtil;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.protocol.command.setting.SwitchSetting;

/**
 * Base of the device setting screens: the screen's view (initContentView) under the title bar,
 * whose right side is rlRight. An on/off screen (switchView) shows one of the band's switches
 * (SwitchSetting, switch n = bit n), read from the band on resume and set there on a tap.
 * Switches of these screens: 1 heart rate, 3 auto sleep, 10 sedentary reminder, 11 do not disturb,
 * 12 night mode, 13 SOS, 14 raise to show notifications, 15 12-hour time, 16 screen light, 17 preset sleep.
 */
public abstract class BaseSettingActivity extends BaseActivity {

    protected View rlRight;
    private int switchNo = -1;
    private ToggleButton tbSwitch;

    protected abstract View initContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initContentView());
        initView();
    }

    protected void initView() {
        rlRight = llBarRight;
    }

    /** The view of an on/off screen for the band's switch n, titled and labelled name. */
    protected View switchView(int name, int n) {
        switchNo = n;
        setTitle(getString(name));
        View view = getLayoutInflater().inflate(R.layout.activity_device_switch, new FrameLayout(this), false);
        ((TextView) view.findViewById(R.id.tv_switch_name)).setText(name);
        tbSwitch = (ToggleButton) view.findViewById(R.id.tb_switch);
        tbSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.checkBluetooth(BaseSettingActivity.this)) {
                    send(new SwitchSetting(callback, 3, (byte) 0x01, (byte) switchNo, (byte) (tbSwitch.isChecked() ? 1 : 0)));
                } else {
                    tbSwitch.setChecked(!tbSwitch.isChecked());
                }
            }
        });
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (switchNo >= 0 && AppUtil.checkBluetooth(this)) {
            send(new SwitchSetting(callback));
        }
    }

    private void send(SwitchSetting command) {
        showBigLoadingProgress(getString(R.string.syncting));
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(command);
    }

    private final BaseCommand.CommandResultCallback callback = new BaseCommand.CommandResultCallback() {
        @Override
        public void onSuccess(BaseCommand command) {
            dismissLoadingDialog();
            if (command.getAction() == CommandConstant.ACTION_CHECK) {
                byte[] state = ((SwitchSetting) command).getStateContent();
                tbSwitch.setChecked((state[switchNo / 8] >> switchNo % 8 & 1) == 1);
            } else {
                showToast(getString(R.string.setting_success));
            }
        }

        @Override
        public void onFail(BaseCommand command) {
            dismissLoadingDialog();
            if (command.getAction() == CommandConstant.ACTION_CHECK) {
                showToast(getString(R.string.failed));
            } else {
                tbSwitch.setChecked(!tbSwitch.isChecked());
                showToast(getString(R.string.setting_failed));
            }
        }
    };
}
