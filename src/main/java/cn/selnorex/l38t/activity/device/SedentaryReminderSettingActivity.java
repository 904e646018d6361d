package cn.selnorex.l38t.activity.device;

import android.view.View;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.device.base.BaseSettingActivity;

/**
 * The band's reminder to move after sitting long: the band's switch 10 (see BaseSettingActivity).
 */
public class SedentaryReminderSettingActivity extends BaseSettingActivity {

    @Override
    protected View initContentView() {
        return switchView(R.string.sedentary_reminder, 10);
    }
}
