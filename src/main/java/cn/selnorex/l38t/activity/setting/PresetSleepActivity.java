package cn.selnorex.l38t.activity.setting;

import android.view.View;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.device.base.BaseSettingActivity;

/** The band's preset sleep: its switch 17 (see BaseSettingActivity). */
public class PresetSleepActivity extends BaseSettingActivity {

    @Override
    protected View initContentView() {
        return switchView(R.string.preset_sleep, 17);
    }
}
