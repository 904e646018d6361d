/*
 * Subclasses supply a bar colour and a way to format a value. Callers set the width, start date,
 * time type and data, and the view measures and draws from them. The slot count comes from the
 * time type, and each slot with a positive value gets a bar scaled to the largest value shown.
 * Selection is a single slot index that is reset when data changes; touch and click both go
 * through select, which repaints and reports the slot to the listener.
 */
package cn.selnorex.l38t.UI.showView.datachart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.l38t.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Bar chart of one value per day: a week from Sunday (time type 2, one screen wide) or every day
 * of the start date's month (time type 3, twice as wide). Keys are day indexes from 0. A tap
 * selects the bar under it; a click without a position (keys, accessibility) selects the next day
 * that has data.
 */
public abstract class BaseDataChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int barColor;
    private final float density;
    private SelectPointListener selectPointListener;
    /**
     * 0 means no width was set, so the measure spec's size is used.
     */
    private int oriSelfWidth;
    private Date startDate = new Date();
    private int timeType = 2;
    private LinkedHashMap<Integer, Float> datas = new LinkedHashMap<>();
    /**
     * -1 means no bar is selected.
     */
    private int selected = -1;

    protected BaseDataChartView(Context context, int barColor) {
        super(context);
        this.barColor = barColor;
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * density);
        // Every instance gets the same id, R.id.data_chart.
        setId(R.id.data_chart);
    }

    /** The bar's value as text, shown over the selected bar. */
    protected abstract String formatValue(float value);

    public void setSelectPointListener(SelectPointListener selectPointListener) {
        this.selectPointListener = selectPointListener;
    }

    /** One screen's width; a month chart is twice as wide. */
    public void setOriSelfWidth(int oriSelfWidth) {
        this.oriSelfWidth = oriSelfWidth;
        requestLayout();
    }

    public void setStartDate(Date startDate) {
        // Read only when counting the days of its month for time type 3.
        this.startDate = startDate;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
        requestLayout();
    }

    /** The map is copied, so its owner may refill it. */
    public void setDatas(LinkedHashMap<Integer, Float> datas) {
        this.datas = new LinkedHashMap<>(datas);
        selected = -1;
        requestLayout();
        invalidate();
    }

    private int slotCount() {
        if (timeType != 3) {
            // Any time type other than 3 is drawn as a week.
            return 7;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // Example: a start date in a 30-day month gives 30 slots.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private String slotLabel(int slot) {
        // Calendar.SUNDAY is 1, which matches the short weekday array's index, so slot 0 reads
        // Sunday and slot 6 Saturday.
        return timeType == 3 ? String.valueOf(slot + 1) : new DateFormatSymbols().getShortWeekdays()[Calendar.SUNDAY + slot];
    }

    private float value(int slot) {
        Float value = datas.get(slot);
        // Days missing from the map count as 0 and get no bar.
        return value == null ? 0 : value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with a screen width of 1080, a month chart measures 2160 wide and a week 1080;
        // height is fixed at 220dp.
        int width = oriSelfWidth > 0 ? oriSelfWidth * (timeType == 3 ? 2 : 1) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (220 * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int slots = slotCount();
        float slotWidth = (float) getWidth() / slots;
        float text = paint.getTextSize();
        // Two text heights are kept below the axis for the day labels, and 2.5 above the tallest
        // bar for the selected value.
        float bottom = getHeight() - text * 2;
        float top = text * 2.5f;
        float max = 0;
        for (int slot = 0; slot < slots; slot++) {
            max = Math.max(max, value(slot));
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, bottom, getWidth(), bottom, paint);
        for (int slot = 0; slot < slots; slot++) {
            float center = slotWidth * (slot + 0.5f);
            float value = value(slot);
            if (value > 0) {
                // Only positive values reach this line, so max is above 0; e.g. bottom 400, top
                // 100, value 50 and max 200 give a bar top of 325.
                float barTop = bottom - (bottom - top) * value / max;
                paint.setColor(slot == selected ? Color.DKGRAY : barColor);
                canvas.drawRect(center - slotWidth * 0.3f, barTop, center + slotWidth * 0.3f, bottom, paint);
            }
            paint.setColor(Color.GRAY);
            canvas.drawText(slotLabel(slot), center, bottom + text * 1.4f, paint);
        }
        if (selected >= 0) {
            paint.setColor(Color.BLACK);
            // Kept at least two text sizes from the left edge so the first day's value text is not
            // cut off.
            canvas.drawText(formatValue(value(selected)), Math.max(slotWidth * (selected + 0.5f), text * 2), text * 1.5f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && selectPointListener != null) {
            // Touch-down is reported only when a listener is set; with none, the event falls to
            // the ACTION_UP check and nothing happens.
            selectPointListener.onViewTouchDown();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Maps x to a slot: a tap at 250 on a 700-wide week gives 2.5, so slot 2.
            select((int) (event.getX() * slotCount() / getWidth()));
        }
        // Consuming every event, including ACTION_DOWN, is what lets this view receive the
        // ACTION_UP.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        int slots = slotCount();
        for (int step = 1; step <= slots; step++) {
            // Starts from the slot after the selected one and wraps around, so from -1 the search
            // starts at 0. Example: 7 slots, selected 5 and data only at 2 try slots 6, 0, 1, then
            // 2. If no slot has data, the selection stays as it is.
            int slot = (selected + step) % slots;
            if (value(slot) > 0) {
                select(slot);
                break;
            }
        }
        return true;
    }

    private void select(int slot) {
        // Clamps to a real slot, so a touch at the far right edge becomes the last slot.
        selected = Math.max(0, Math.min(slot, slotCount() - 1));
        invalidate();
        if (selectPointListener != null) {
            DataPoint dataPoint = new DataPoint();
            // The DataPoint carries only the slot index, which is also the data map's key.
            dataPoint.timeIndex = selected;
            selectPointListener.onPointSelected(dataPoint);
        }
    }

    /** A selected bar: timeIndex is its key in the data. */
    public static class DataPoint {
        public int timeIndex;
    }

    public interface SelectPointListener {
        void onPointSelected(DataPoint dataPoint);

        void onViewTouchDown();
    }
}
