package cn.selnorex.l38t.activity.device;

import android.view.View;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.device.base.BaseSettingActivity;

/**
 * Raising the wrist shows the band's notifications: the band's switch 14 (see BaseSettingActivity).
 */
public class NoticeHandUpSettingActivity extends BaseSettingActivity {

    @Override
    protected View initContentView() {
        return switchView(R.string.notice_hand_up, 14);
    }
}
