/*
 * Builds one or two wheel lists from the target view's current text, opens them in a popup at the
 * bottom of the screen, and on OK writes the chosen entries, joined and suffixed, back into that
 * view. One shared instance holds the popup, and each show first closes any popup still open, so
 * only one is up at a time. Starting positions are the value's offset from the first entry, so the
 * text must already be in the unit being picked.
 */
package cn.selnorex.l38t.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.show.HeightView;
import cn.selnorex.l38t.UI.show.WeightView;

/**
 * Wheels at the bottom of the screen to pick a height or weight; OK writes it back into the text
 * view as the profile screen shows it: 175 or 5'7" for heights, "70.5 " for weights (unit 0 is
 * imperial).
 */
public class HeightWeightDialogHelper {

    private static HeightWeightDialogHelper helper;
    private PopupWindow popupWindow;

    public static synchronized HeightWeightDialogHelper getInstance() {
        if (helper == null) {
            helper = new HeightWeightDialogHelper();
        }
        return helper;
    }

    public void showHeightChooseDialog(Activity activity, int unit, TextView target, ScrollView scrollView) {
        if (unit == 0) {
            // Goes through cm and back: 5'7" gives 170.2 cm, then 67 inches, so the wheels start
            // at 5' and 7".
            int[] ftIn = UnitHelper.switchCmToFtIn("" + UnitHelper.getSwitchHeightFtInToCm(target));
            // The inch wheel holds 0" to 11", so the inch count is its index as it is.
            show(activity, scrollView, target,
                    range(HeightView.HEIGHT_FT_INT_START, HeightView.HEIGHT_FT_INT_MAX, "", "'"), ftIn[0] - HeightView.HEIGHT_FT_INT_START,
                    range(0, 11, "", "\""), ftIn[1], "");
        } else {
            // Metric heights use one wheel of whole cm; the cast drops the fraction, so 170.8
            // starts at 170.
            show(activity, scrollView, target,
                    range(HeightView.HEIGHT_INT_START, HeightView.HEIGHT_INT_MAX, "", ""),
                    (int) UnitHelper.getNowCmHeightValue(target) - HeightView.HEIGHT_INT_START, null, 0, "");
        }
    }

    public void showWeightChooseDialog(Activity activity, int unit, TextView target, ScrollView scrollView) {
        float weight = UnitHelper.getNowKgWeightValue(target);
        // Tenths pick the decimal wheel. The min keeps 70.96, which rounds to 10 tenths, on the
        // last entry .9 instead of past the end of the 0 to 9 list.
        int tenth = Math.min(9, Math.round((weight - (int) weight) * 10));
        if (unit == 0) {
            // Both units use whole numbers on the first wheel, .0 to .9 on the second and a
            // trailing space, so OK writes e.g. "70.5 "; only the whole-number range differs.
            show(activity, scrollView, target,
                    range(WeightView.WEIGHT_lb_START, WeightView.WEIGHT_lb_MAX, "", ""), (int) weight - WeightView.WEIGHT_lb_START,
                    range(0, 9, ".", ""), tenth, " ");
        } else {
            show(activity, scrollView, target,
                    range(WeightView.WEIGHT_START, WeightView.WEIGHT_MAX, "", ""), (int) weight - WeightView.WEIGHT_START,
                    range(0, 9, ".", ""), tenth, " ");
        }
    }

    /**
     * Inclusive at both ends: range(0, 11, "", "\"") gives twelve entries, 0" to 11".
     */
    private static List<String> range(int from, int to, String prefix, String suffix) {
        List<String> values = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            values.add(prefix + i + suffix);
        }
        return values;
    }

    private void show(Activity activity, ScrollView anchor, final TextView target, final List<String> first, int firstAt,
                      final List<String> second, int secondAt, final String suffix) {
        // Closes a popup left from an earlier call before the field is overwritten.
        onDestory();
        View content = activity.getLayoutInflater().inflate(R.layout.popup_wheel_choose, null);
        final WheelPicker wheel1 = content.findViewById(R.id.wp1);
        final WheelPicker wheel2 = content.findViewById(R.id.wp2);
        wheel1.setData(first);
        wheel1.setSelectedItemPosition(firstAt);
        // With no second list the second wheel is hidden, and OK writes only the first entry plus
        // the suffix.
        if (second == null) {
            wheel2.setVisibility(View.GONE);
        } else {
            wheel2.setData(second);
            wheel2.setSelectedItemPosition(secondAt);
        }
        content.findViewById(R.id.btn_wheel_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the wheels' positions at the moment of the tap, so the text follows what
                // is selected then, not the starting positions.
                target.setText(first.get(wheel1.getCurrentItemPosition())
                        + (second == null ? "" : second.get(wheel2.getCurrentItemPosition())) + suffix);
                onDestory();
            }
        });
        content.findViewById(R.id.btn_wheel_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the popup and leaves the text as it was.
                onDestory();
            }
        });
        // Full width, as tall as its content, and focusable.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Dismisses only a showing popup but always drops the reference, so a second call finds
     * nothing to do.
     */
    public void onDestory() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }
}
