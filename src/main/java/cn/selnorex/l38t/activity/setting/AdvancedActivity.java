/*
 * Shows the advanced settings screen. It shows or hides the heart rate, time format and factory
 * reset rows according to AppUtil flags, and fills in the app version. On each resume it relabels
 * the unit row from the stored local unit. All row clicks go through one ButterKnife handler that
 * opens the matching settings screen, and the time format row first checks for a device bound to
 * the current account. The version row is also registered with the shared FastClickHelper, which
 * onResume resets each time the screen comes back.
 */
package cn.selnorex.l38t.activity.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.activity.device.DeviceTimeFormatActivity;
import cn.selnorex.l38t.activity.device.HeartRateSettingActivity;
import cn.selnorex.l38t.activity.new_setting.AboutUsActivity;
import cn.selnorex.l38t.activity.new_setting.FAQActivity;
import cn.selnorex.l38t.activity.new_setting.NotificationActivity;
import cn.selnorex.l38t.activity.new_setting.RestoreFactoryActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.l38t.utils.FastClickHelper;

public class AdvancedActivity extends BaseActivity {
    @BindView(R.id.rl_reset)
    RelativeLayout rlReset;
    @BindView(R.id.rl_timeformat)
    RelativeLayout rlTimeformat;
    @BindView(R.id.tv_unit_new)
    TextView tvUnitNew;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.rl_heartrate)
    RelativeLayout rlHeartrate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced);
        setTitle(getString(R.string.title_advanced));
        // Runs after setContentView because initView and intFastClick use views of
        // activity_advanced, and intFastClick looks up rl_version with findViewById.
        initView();
        intFastClick();
    }

    private void initView() {

        // GONE rather than INVISIBLE, so a hidden row takes no space and cannot be tapped, and its
        // case in onClick is never reached.
        if (AppUtil.isShowHeartRate()) {
            rlHeartrate.setVisibility(View.VISIBLE);
        } else {
            rlHeartrate.setVisibility(View.GONE);

        }

        if (AppUtil.isShowTimeFormat()) {
            rlTimeformat.setVisibility(View.VISIBLE);
        } else {
            rlTimeformat.setVisibility(View.GONE);
        }
        if (AppUtil.isShowRestoreFactory()) {
            rlReset.setVisibility(View.VISIBLE);
        } else {
            rlReset.setVisibility(View.GONE);
        }

        // Reads versionName of this app's own package; if the package manager throws
        // NameNotFoundException, tvVersion keeps whatever text the layout gave it.
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            String versionName = pinfo.versionName;
            tvVersion.setText("" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only in onCreate, so a unit changed in ChangeUnitAcitivity
        // shows on return: a stored unit of 1 gives the kilometers label and any other value gives
        // the miles label.
        if (AppConfig.getLocalUnit() == 1)
            tvUnitNew.setText(getString(R.string.cent_kilometers));
        else
            tvUnitNew.setText(getString(R.string.pound_miles));
        FastClickHelper.getInstance().reset();
    }

    /**
     * rl_version is bound here but has no case in the switch, so a plain click on it does nothing
     * in this method; its only action comes from the FastClickHelper listener.
     */
    @OnClick({R.id.rl_unit, R.id.rl_notification, R.id.rl_device_screen, R.id.rl_heartrate, R.id.rl_presetsleep, R.id.rl_timeformat,
            R.id.rl_deviceLanguage, R.id.rl_reset, R.id.rl_about_us, R.id.rl_faq, R.id.rl_version})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_unit:
                startActivity(ChangeUnitAcitivity.class);
                break;
            case R.id.rl_notification:
                startActivity(NotificationActivity.class);
                break;
            case R.id.rl_device_screen:
                startActivity(DeviceScreenLightActivity.class);
                break;
            case R.id.rl_heartrate:
                startActivity(HeartRateSettingActivity.class);
                break;
            case R.id.rl_presetsleep:
                startActivity(PresetSleepActivity.class);
                break;
            case R.id.rl_timeformat:
                openDeviceTimeFormat();
                break;
            case R.id.rl_deviceLanguage:
                startActivity(DeviceLanguageAcitivity.class);
                break;
            case R.id.rl_reset:
                startActivity(RestoreFactoryActivity.class);
                break;
            case R.id.rl_about_us:
                startActivity(AboutUsActivity.class);
                break;
            case R.id.rl_faq:
                startActivity(FAQActivity.class);
                break;
        }
    }

    private void openDeviceTimeFormat() {
        // Looks up the device bound to the current user id; a missing record or an empty device
        // name stops here with a toast instead of opening the screen.
        UserBindDevice bindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
        if (bindDevice == null || TextUtils.isEmpty(bindDevice.getDeviceName())) {
            showToast(getString(R.string.no_bind_device));
            return;
        }
        // Every bound device opens DeviceTimeFormatActivity.
        if (bindDevice.getDeviceName().startsWith("AM01")) {
            startActivity(DeviceTimeFormatActivity.class);
        } else if (checkOpenBearceDeviceTimeFormat(bindDevice.getDeviceName())) {
            startActivity(DeviceTimeFormatActivity.class);
        } else {
            startActivity(DeviceTimeFormatActivity.class);
        }
    }


    /**
     * True only for a non-empty name that starts with one of the listed prefixes, for example
     * HR2-01 or Yogg Hr#1; a name such as AM01 gives false.
     */
    private boolean checkOpenBearceDeviceTimeFormat(String deviceName) {
        return !TextUtils.isEmpty(deviceName) &&
                (deviceName.startsWith("Yogg Hr#")
                        || deviceName.startsWith("HR2")
                        || deviceName.startsWith("L38i-CA01")
                        || deviceName.startsWith("HR"));
    }

    //连点版本号一栏时显示出内部版本号
    private void intFastClick() {
        // When FastClickHelper reports a fast click on the version row, the listener shows a fixed
        // internal build string as a toast.
        FastClickHelper.getInstance().setOnFastClick(findViewById(R.id.rl_version), new FastClickHelper.FastClickHelperListener() {
            public void onFastClick() {
                showToast("内部版本号(20190219155516)");
            }
        });
    }

}
