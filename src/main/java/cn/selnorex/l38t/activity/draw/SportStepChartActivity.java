/*
 * Step chart screen: initFragment gives BaseChartActivity a SportStepShowFragment and the step
 * title. Each onResume sends the sport-data action through SyncDataService; the calories, distance
 * and time chart screens send the same action.
 */
package cn.selnorex.l38t.activity.draw;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.draw.base.BaseChartActivity;
import cn.selnorex.l38t.fragment.datachart.SportStepShowFragment;
import cn.selnorex.uploaddata.lefit_beat_pro.SyncDataService;

public class SportStepChartActivity extends BaseChartActivity {
    private static final String TAG = SportStepChartActivity.class.getSimpleName();

    @Override
    protected void initFragment() {
        showFragment = new SportStepShowFragment();
        setTitle(getString(R.string.step_desc));
    }

    @Override
    public void onResume() {
        super.onResume();
        SyncDataService.sendBroadcast("SyncDataService.cn.selnorex.YoggHr.ACTION_GET_DEVICE_SPORT_DATA_NOW");
    }
}
