/*
 * A sport chart page that plots the calories map from each answer and labels it with the calories
 * unit, using dot 1.
 */
package cn.selnorex.l38t.fragment.datachart;

import java.util.LinkedHashMap;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.utils.UnitTool;

/** The old calories page: the sport counts' calories (cal), shown in kcal. */
public class CaloriesShowFragment extends SportStepShowFragment {

    @Override
    protected int chartNo() {
        return 1;
    }

    @Override
    protected LinkedHashMap<Integer, Float> values(LinkedHashMap<Integer, Float> steps, LinkedHashMap<Integer, Float> calories,
                                                   LinkedHashMap<Integer, Float> distances, LinkedHashMap<Integer, Float> durations) {
        return calories;
    }

    @Override
    protected String format(float value) {
        // The value is cut to a whole number first, so 1234.9 is passed to UnitTool as 1234.
        // Totals and averages from the base class take the same path.
        return UnitTool.getKaToKKaShowString((int) value) + " " + getString(R.string.unit_calories);
    }
}
