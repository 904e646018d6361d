package cn.selnorex.l38t.utils.viewUtil;

import cn.selnorex.l38t.R;

/**
 * Pictures for the band's state.
 */
public class ShowUtils {

    /** The battery picture for a level in percent; 255 (charging) is an animation-list to start. */
    public static int getDevicePowerLevelDrawable2(int power) {
        if (power == 255) {
            return R.drawable.anim_battery_charging;
        } else if (power <= 20) {
            return R.mipmap.ic_battery_low;
        } else if (power <= 50) {
            return R.mipmap.ic_battery_half;
        } else if (power <= 80) {
            return R.mipmap.ic_battery_most;
        }
        return R.mipmap.ic_battery_full;
    }
}
