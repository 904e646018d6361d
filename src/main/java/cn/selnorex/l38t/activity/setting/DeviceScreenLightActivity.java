package cn.selnorex.l38t.activity.setting;

import android.view.View;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.device.base.BaseSettingActivity;

/** The band's screen light: its switch 16 (see BaseSettingActivity). */
public class DeviceScreenLightActivity extends BaseSettingActivity {

    @Override
    protected View initContentView() {
        return switchView(R.string.device_screen_light, 16);
    }
}
