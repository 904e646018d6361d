/*
 * A sport chart page that plots the durations map and labels each value, cut to a whole number,
 * with the active time unit, using dot 4.
 */
package cn.selnorex.l38t.fragment.datachart;

import java.util.LinkedHashMap;

import cn.selnorex.l38t.R;

/** The old activity time page: the sport counts' active minutes. */
public class SportTimeShowFragment extends SportStepShowFragment {

    @Override
    protected int chartNo() {
        return 4;
    }

    @Override
    protected LinkedHashMap<Integer, Float> values(LinkedHashMap<Integer, Float> steps, LinkedHashMap<Integer, Float> calories,
                                                   LinkedHashMap<Integer, Float> distances, LinkedHashMap<Integer, Float> durations) {
        return durations;
    }

    @Override
    protected String format(float value) {
        // 45.8 is shown as 45, for bars and totals alike.
        return (int) value + " " + getString(R.string.unit_activetime);
    }
}
