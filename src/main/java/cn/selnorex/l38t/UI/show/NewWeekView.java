package cn.selnorex.l38t.UI.show;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import cn.selnorex.l38t.R;

/**
 * The days of a reminder: seven toggles, Monday to Sunday. Its value is the band's week string,
 * seven '0'/'1' characters from Sunday (character 0) back to Monday (character 6).
 */
public class NewWeekView extends LinearLayout {

    public NewWeekView(Context context) {
        this(context, null);
    }

    public NewWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_new_week_view, this, true);
    }

    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (int i = 6; i >= 0; i--) {
            value.append(((ToggleButton) getChildAt(i)).isChecked() ? '1' : '0');
        }
        return value.toString();
    }

    public void setValue(String value) {
        for (int i = 0; i < 7; i++) {
            ((ToggleButton) getChildAt(i)).setChecked(value.charAt(6 - i) == '1');
        }
    }
}
