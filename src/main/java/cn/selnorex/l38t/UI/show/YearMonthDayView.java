/*
 * Builds three equal-width wheels in code and reads the date back from their positions rather than
 * their data. The year is its position plus 1920, the month position is used as Calendar's
 * zero-based month, and the day is its position plus one. Changing the year or the month refills
 * the day wheel to that month's length.
 */
package cn.selnorex.l38t.UI.show;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** A birthday on three wheels: year (1920 to this year, 1990 first shown), month, day. */
public class YearMonthDayView extends LinearLayout {

    private static final int YEAR_START = 1920;
    private final WheelPicker wpYear;
    private final WheelPicker wpMonth;
    private final WheelPicker wpDay;

    public YearMonthDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        wpYear = wheel(context, YEAR_START, Calendar.getInstance().get(Calendar.YEAR));
        wpMonth = wheel(context, 1, 12);
        wpDay = wheel(context, 1, 31);
        // Position 70 is 1990, the first year shown.
        wpYear.setSelectedItemPosition(1990 - YEAR_START);
        WheelPicker.OnItemSelectedListener fitDays = new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Built with day 1 so that only the month itself is measured: e.g. February 2000
                // gives 29 days and February 2001 gives 28.
                wpDay.setData(numbers(1, calendar(1).getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
        };
        wpYear.setOnItemSelectedListener(fitDays);
        wpMonth.setOnItemSelectedListener(fitDays);
    }

    private WheelPicker wheel(Context context, int from, int to) {
        WheelPicker wheel = new WheelPicker(context);
        wheel.setData(numbers(from, to));
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private static List<Integer> numbers(int from, int to) {
        List<Integer> values = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            values.add(i);
        }
        return values;
    }

    private Calendar calendar(int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so the result is midnight of the chosen day.
        calendar.clear();
        // Month wheel position 0 is January, which matches Calendar's zero-based months.
        calendar.set(YEAR_START + wpYear.getCurrentItemPosition(), wpMonth.getCurrentItemPosition(), day);
        return calendar;
    }

    public Date getSelectedDate() {
        // Day position 0 is the 1st.
        return calendar(wpDay.getCurrentItemPosition() + 1).getTime();
    }
}
