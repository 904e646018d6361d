package cn.selnorex.l38t.activity.device;

import android.view.View;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.device.base.BaseSettingActivity;

/**
 * The band's clock in 12-hour time (on) or 24-hour time (off): the band's switch 15
 * (see BaseSettingActivity).
 */
public class DeviceTimeFormatActivity extends BaseSettingActivity {

    @Override
    protected View initContentView() {
        return switchView(R.string.time_format_12, 15);
    }
}
