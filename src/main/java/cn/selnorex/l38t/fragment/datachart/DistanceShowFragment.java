/*
 * A sport chart page that plots the distance map and labels each value in km or miles, following
 * the unit setting read at each format call.
 */
package cn.selnorex.l38t.fragment.datachart;

import java.util.LinkedHashMap;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.utils.UnitTool;

/** The old distance page: the sport counts' distance (m), shown in km or, for unit 0, miles. */
public class DistanceShowFragment extends SportStepShowFragment {

    @Override
    protected int chartNo() {
        return 3;
    }

    @Override
    protected LinkedHashMap<Integer, Float> values(LinkedHashMap<Integer, Float> steps, LinkedHashMap<Integer, Float> calories,
                                                   LinkedHashMap<Integer, Float> distances, LinkedHashMap<Integer, Float> durations) {
        return distances;
    }

    @Override
    protected String format(float value) {
        // The setting is read on every call, so a changed unit shows on the next redraw without
        // reloading the data.
        boolean miles = AppConfig.getLocalUnit() == 0;
        // For the miles label the value is first multiplied by 0.6214, so 1000 becomes 621.4
        // before UnitTool formats it; otherwise it passes through unchanged.
        return UnitTool.getMiToKmShowString(miles ? value * 0.6214 : value) + " " + getString(miles ? R.string.unit_distance_miles : R.string.unit_distance);
    }
}
