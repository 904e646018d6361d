package cn.selnorex.l38t.activity.device;

import android.view.View;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.device.base.BaseSettingActivity;

/**
 * The band's SOS key: the band's switch 13 (see BaseSettingActivity).
 */
public class SosSettingActivity extends BaseSettingActivity {

    @Override
    protected View initContentView() {
        return switchView(R.string.sos_setting, 13);
    }
}
