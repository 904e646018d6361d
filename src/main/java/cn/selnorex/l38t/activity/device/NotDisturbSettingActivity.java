package cn.selnorex.l38t.activity.device;

import android.view.View;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.device.base.BaseSettingActivity;

/**
 * Do not disturb: the band's switch 11 (see BaseSettingActivity).
 */
public class NotDisturbSettingActivity extends BaseSettingActivity {

    @Override
    protected View initContentView() {
        return switchView(R.string.not_disturb, 11);
    }
}
