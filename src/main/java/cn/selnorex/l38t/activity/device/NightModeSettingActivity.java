package cn.selnorex.l38t.activity.device;

import android.view.View;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.device.base.BaseSettingActivity;

/**
 * The band's night mode: the band's switch 12 (see BaseSettingActivity).
 */
public class NightModeSettingActivity extends BaseSettingActivity {

    @Override
    protected View initContentView() {
        return switchView(R.string.night_mode, 12);
    }
}
