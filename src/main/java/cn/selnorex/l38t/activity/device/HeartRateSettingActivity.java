package cn.selnorex.l38t.activity.device;

import android.view.View;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.device.base.BaseSettingActivity;

/**
 * Heart rate measured by the band through the day: the band's switch 1 (see BaseSettingActivity).
 */
public class HeartRateSettingActivity extends BaseSettingActivity {

    @Override
    protected View initContentView() {
        return switchView(R.string.heart_rate_setting, 1);
    }
}
