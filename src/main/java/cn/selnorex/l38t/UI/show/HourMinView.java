/*
 * Two WheelPicker wheels filled with two-digit labels, 24 for hours and 60 for minutes. Because
 * each label sits at the position equal to its number, setTime and getTime work directly in wheel
 * positions.
 */
package cn.selnorex.l38t.UI.show;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.selnorex.l38t.R;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A time of day on two wheels: hours 00-23 and minutes 00-59.
 */
public class HourMinView extends LinearLayout {

    private final WheelPicker wpHour;
    private final WheelPicker wpMin;

    public HourMinView(Context context) {
        this(context, null);
    }

    public HourMinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_hour_min_view, this, true);
        wpHour = (WheelPicker) findViewById(R.id.wp_hour);
        wpMin = (WheelPicker) findViewById(R.id.wp_min);
        // Position i holds the label for i, so position 7 is "07".
        wpHour.setData(numbers(24));
        wpMin.setData(numbers(60));
    }

    private static List<String> numbers(int count) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Zero-padded to two digits: 5 becomes "05".
            list.add(String.format("%02d", i));
        }
        return list;
    }

    public void setTime(int hour, int min) {
        // Expects hour 0-23 and min 0-59, which are the valid positions of the two wheels.
        wpHour.setSelectedItemPosition(hour);
        wpMin.setSelectedItemPosition(min);
    }

    /** {hour, minute} */
    public int[] getTime() {
        // The positions are returned as the hour and minute values, with no conversion.
        return new int[]{wpHour.getCurrentItemPosition(), wpMin.getCurrentItemPosition()};
    }
}
