/*
 * Calories chart screen: initFragment gives BaseChartActivity a CaloriesShowFragment and the
 * calories title. Each onResume sends the sport-data action through SyncDataService; the step,
 * distance and time chart screens send the same action.
 */
package cn.selnorex.l38t.activity.draw;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.draw.base.BaseChartActivity;
import cn.selnorex.l38t.fragment.datachart.CaloriesShowFragment;
import cn.selnorex.uploaddata.lefit_beat_pro.SyncDataService;

public class SportCaloriesChartActivity extends BaseChartActivity {
    private static final String TAG = SportCaloriesChartActivity.class.getSimpleName();

    @Override
    protected void initFragment() {
        showFragment = new CaloriesShowFragment();
        setTitle(getString(R.string.calories_desc));
    }

    @Override
    public void onResume() {
        super.onResume();
        SyncDataService.sendBroadcast("SyncDataService.cn.selnorex.YoggHr.ACTION_GET_DEVICE_SPORT_DATA_NOW");
    }
}
