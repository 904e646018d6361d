/*
 * Shows the advanced settings menu and opens a screen for each row. The bind row's label is set on
 * each resume from AppUtil.haveBindDevice, and openSetupNewDevice picks its action by comparing
 * that label with the same string resources, so the two must stay in step. The version row has no
 * click action of its own; it is registered with FastClickHelper, whose listener shows an internal
 * version toast.
 */
package cn.selnorex.l38t.activity.new_setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.UnbindDeviceActivity;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.activity.bind.EnsureDeviceNearbyActivity;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.utils.FastClickHelper;

public class SettingActivity extends BaseActivity
{
    private static final String TAG = SettingActivity.class.getSimpleName();

    @BindView(R.id.tv_app_version) TextView tvAppVersion;
    @BindView(R.id.tv_setup_new_device) TextView tvSetupNewDevice;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        setTitle(getString(R.string.title_advanced));

        initView();
    }

    private void initView()
    {
        intFastClick();

        // Fixed text, not read from the installed package.
        tvAppVersion.setText("1.0.15");
    }

    private void showBindInfo()
    {
        if (AppUtil.haveBindDevice())
        {
            tvSetupNewDevice.setText(getString(R.string.unbinddevice));
        }
        else
        {
            tvSetupNewDevice.setText(getString(R.string.binddevice));
        }
    }

    @Override protected void onResume()
    {
        super.onResume();
        showBindInfo();
        // FastClickHelper is a singleton, so its state is reset each time this screen comes back
        // to the front.
        FastClickHelper.getInstance().reset();
    }

    @OnClick({ R.id.rl_app_version, R.id.rl_change_password, R.id.rl_about_us, R.id.rl_device_info,
                       R.id.rl_notifications, R.id.rl_setup_new_device, R.id.rl_restore_factory, R.id.rl_FAQ,
                       R.id.rl_account }) public void onClick(View view)
    {
        switch (view.getId())
        {
            // Handled only through the fast-click listener set in intFastClick.
            case R.id.rl_app_version:
                break;
            case R.id.rl_change_password:
                startActivity(ChangePasswordActivity.class);
                break;
            case R.id.rl_about_us:
                startActivity(AboutUsActivity.class);
                break;
            case R.id.rl_device_info:
                startActivity(DeviceInfoActivity.class);
                break;
            case R.id.rl_notifications:
                startActivity(NotificationActivity.class);
                break;
            case R.id.rl_account:
                startActivity(AccountInfoActivity.class);
                break;
            case R.id.rl_setup_new_device:
                openSetupNewDevice();
                break;
            case R.id.rl_restore_factory:
                startActivity(RestoreFactoryActivity.class);
                break;
            case R.id.rl_FAQ:
                startActivity(FAQActivity.class);
                break;
        }
    }

    private void openSetupNewDevice()
    {
        String nowTxt = tvSetupNewDevice.getText().toString();
        // The branch follows the label set at the last onResume; haveBindDevice is checked again,
        // so an unbind label with no bound device gives a toast instead of opening
        // UnbindDeviceActivity.
        if (nowTxt != null && nowTxt.equals(getString(R.string.unbinddevice)))
        {
            if (AppUtil.haveBindDevice())
            {
                startActivity(UnbindDeviceActivity.class);
            }
            else
            {
                showToast(getString(R.string.no_bind_device));
            }
        }
        else if (nowTxt != null && nowTxt.equals(getString(R.string.binddevice)))
        {
            startActivity(EnsureDeviceNearbyActivity.class);
            // Unlike the other rows, starting the pairing flow also closes this settings screen.
            finish();
        }
    }

    private void intFastClick()
    {
        FastClickHelper.getInstance().setOnFastClick(findViewById(R.id.rl_app_version),
                new FastClickHelper.FastClickHelperListener()
                {
                    @Override public void onFastClick()
                    {
                        showToast("内部版本号(20190219155516)");
                    }
                });
    }
}
