/*
 * Sleep chart screen: initFragment gives BaseChartActivity a SleepTimeShowFragment and the sleep
 * title to show. Each onResume, after the base class has resumed, sends the sleep-data action
 * string through SyncDataService.sendBroadcast.
 */
package cn.selnorex.l38t.activity.draw;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.draw.base.BaseChartActivity;
import cn.selnorex.l38t.fragment.datachart.SleepTimeShowFragment;
import cn.selnorex.uploaddata.lefit_beat_pro.SyncDataService;

public class SleepChartActivity extends BaseChartActivity {
    private static final String TAG = SleepChartActivity.class.getSimpleName();

    @Override
    protected void initFragment() {
        showFragment = new SleepTimeShowFragment();
        setTitle(getString(R.string.sleep_desc));
    }

    @Override
    public void onResume() {
        super.onResume();
        SyncDataService.sendBroadcast("SyncDataService.cn.selnorex.YoggHr.ACTION_GET_DEVICE_SLEEP_DATA_NOW");
    }
}
