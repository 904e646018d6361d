/*
 * Shows the bound band's name. After the user confirms in a dialog, it drops the band's bond, the
 * stored binding and the widget's figures, then closes with a toast.
 */
package cn.selnorex.l38t.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.widget.WidgetManager;

/** Unbinds the band after a confirmation: its bond, the binding on the phone, the widget's figures. */
public class UnbindDeviceActivity extends BaseActivity {

    @BindView(R.id.tv_unbind_device_name)
    TextView tvDeviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_device);
        setTitle(getString(R.string.unbinddevice));
        tvDeviceName.setText(AppUtil.getShowName());
    }

    @OnClick(R.id.btn_unbind)
    public void onClick() {
        // The two-button variant from BaseActivity; its cancel button only closes the dialog.
        showTipDialogCancleAndPositive(getString(R.string.unbind_device_tips), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog goes first, then the band, then the phone's records, then the screen;
                // the toast is shown before finish.
                dimissDialog();
                AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).doUnbindDevice("");
                AppUtil.unbindDevice();
                WidgetManager.resetWidgetInfo();
                showToast(getString(R.string.unbind_device_success));
                finish();
            }
        });
    }
}
