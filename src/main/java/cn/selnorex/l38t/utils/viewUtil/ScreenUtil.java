/*
 * Both methods read the DisplayMetrics of the given context's resources.
 */
package cn.selnorex.l38t.utils.viewUtil;

import android.content.Context;

/**
 * Screen sizes in pixels.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * No rounding is done: 16 dp at density 2.0 gives 32.0 px.
     */
    public static float dip2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
