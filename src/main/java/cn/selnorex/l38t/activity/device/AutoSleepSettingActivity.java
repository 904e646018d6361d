package cn.selnorex.l38t.activity.device;

import android.view.View;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.device.base.BaseSettingActivity;

/**
 * Sleep detected by the band on its own: the band's switch 3 (see BaseSettingActivity).
 */
public class AutoSleepSettingActivity extends BaseSettingActivity {

    @Override
    protected View initContentView() {
        return switchView(R.string.auto_sleep_setting, 3);
    }
}
