package cn.selnorex.l38t.utils.viewUtil;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.utils.UnitTool;

/**
 * The texts, icons and bars of the old home screen's rows, by type: 1 steps, 2 calories (cal,
 * goal in kcal), 3 sleep (minutes, goal in hours), 4 distance (metres, goal in km or, for unit 0,
 * miles), 5 activity time (minutes), as HomeGoalAdapter shows them.
 */
public class MainStatusShowUtil {

    private static final int[] NAMES = {R.string.steep_name, R.string.caloris_name, R.string.sleep_name, R.string.distance_name, R.string.sport_name};
    private static final int[] UNITS = {R.string.unit_steps, R.string.unit_calories, R.string.unit_sleep, R.string.km, R.string.unit_activetime};
    private static final int[] DESCRIPTS = {R.string.steep_descr, R.string.caloris_descr, R.string.sleep_descr, R.string.km, R.string.sport_descr};
    private static final int[] ICONS = {R.mipmap.ic_goal_steps, R.mipmap.ic_goal_calories, R.mipmap.ic_goal_sleep, R.mipmap.ic_goal_distance, R.mipmap.ic_goal_sport};
    private static final int[] ICONS_DONE = {R.mipmap.ic_goal_step_w, R.mipmap.ic_goal_calories_w, R.mipmap.ic_goal_sleep_w, R.mipmap.ic_goal_distance_w, R.mipmap.ic_goal_sport_w};
    private static final int[] PROGRESS = {R.drawable.progress_steps, R.drawable.progress_calories, R.drawable.progress_sleep, R.drawable.progress_distance, R.drawable.progress_sport};

    private static Context context() {
        return GlobalApp.getAppContext();
    }

    private static boolean miles(int type) {
        return type == 4 && AppConfig.getLocalUnit() == 0;
    }

    public static String getName(int type) {
        return context().getString(NAMES[type - 1]);
    }

    public static String getGoal(int type, int goal) {
        String unit = context().getString(miles(type) ? R.string.unit_distance_miles : UNITS[type - 1]);
        return context().getString(R.string.goal) + ": " + goal + " " + unit;
    }

    public static String getCurr(int type, int curr) {
        switch (type) {
            case 2:
                return UnitTool.getKaToKKaShowString(curr);
            case 3:
                return UnitTool.getMinToHourShowString(curr);
            case 4:
                return UnitTool.getMiToKmShowString(miles(type) ? curr * 0.6214 : curr);
            default:
                return "" + curr;
        }
    }

    public static String getDescript(int type) {
        return context().getString(miles(type) ? R.string.distance_descr_miles : DESCRIPTS[type - 1]);
    }

    /** The goal in the unit of today's value. */
    public static int getMaxValue(int type, int goal) {
        switch (type) {
            case 2:
                return goal * 1000;
            case 3:
                return goal * 60;
            case 4:
                return miles(type) ? (int) (goal * 1.609344 * 1000) : goal * 1000;
            default:
                return goal;
        }
    }

    /** The row's icon, its "done" form once the goal is reached. */
    public static int getIcon(int type, int goal, int curr) {
        return curr >= getMaxValue(type, goal) ? ICONS_DONE[type - 1] : ICONS[type - 1];
    }

    public static int getProgressId(int type) {
        return PROGRESS[type - 1];
    }

    /** The heart row of the status block: the last heart rate, "--" before the first. */
    public static void showHeartRateResult(View mainStatus, int heartRate) {
        ((TextView) mainStatus.findViewById(R.id.tv_heart_rate)).setText(heartRate > 0 ? "" + heartRate : "--");
    }
}
