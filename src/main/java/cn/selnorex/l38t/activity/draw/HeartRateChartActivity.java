/*
 * Heart-rate chart screen: initFragment gives BaseChartActivity a HeartBeatFragment and the
 * heart-rate title, and swaps the inherited ivSync image for a settings icon. Tapping the right
 * menu opens HeartRateSettingActivity.
 */
package cn.selnorex.l38t.activity.draw;

import android.view.View;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.draw.base.BaseChartActivity;
import cn.selnorex.l38t.activity.device.HeartRateSettingActivity;
import cn.selnorex.l38t.fragment.datachart.HeartBeatFragment;
import cn.selnorex.uploaddata.lefit_beat_pro.SyncDataService;

public class HeartRateChartActivity extends BaseChartActivity {
    private static final String TAG = HeartRateChartActivity.class.getSimpleName();

    @Override
    protected void initFragment() {
        showFragment = new HeartBeatFragment();
        setTitle(getString(R.string.heatrbeat));
        ivSync.setImageResource(R.mipmap.ic_setting);
    }

    @Override
    public void onClickRightMenu(View view) {
        startActivity(HeartRateSettingActivity.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after the base resume on every resume, including the return from the settings
        // screen, and sends the heart-data action string through SyncDataService.sendBroadcast.
        SyncDataService.sendBroadcast("SyncDataService.cn.selnorex.YoggHr.ACTION_GET_DEVICE_HEART_DATA_NOW");
    }
}
