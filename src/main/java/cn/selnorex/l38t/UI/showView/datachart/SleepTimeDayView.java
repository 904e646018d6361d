/*
 * Maps each stage's start and length onto the width between the night's start and end times, and
 * draws it as a block whose top depends on its kind. Start and end times are printed below in
 * HH:mm. Width and height can be forced by the caller; otherwise the view uses the spec's width
 * and 250dp. Stage lengths are in minutes and are turned into milliseconds for the time axis. With
 * a listener set, touch-down is reported and touch-up reports each stage whose span covers the
 * tap.
 */
package cn.selnorex.l38t.UI.showView.datachart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.l38t.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * A night's timeline from its start to its end: each stage a block, deep sleep tallest, light
 * sleep lower, awake (and the time before the first stage) lowest, under a legend of the stages.
 * A tap selects the stage under it.
 */
public class SleepTimeDayView extends View {
    private static final int TYPE_DEEP = 0;
    private static final int TYPE_LIGHT = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Indexed by kind(): deep, light, awake; names follows the same order for the legend.
     */
    private final int[] colors;
    private final String[] names;
    private SelectPointListener selectPointListener;
    private int oriSelfWidth;
    private int oriSelfHeight;
    private Date startDate = new Date();
    private Date endDate = new Date();
    /**
     * Keys are not read; only the order of the values matters, for drawing and hit-testing.
     */
    private LinkedHashMap<Integer, TimeDayValue> values = new LinkedHashMap<>();

    public SleepTimeDayView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(11 * density);
        colors = new int[]{getResources().getColor(R.color.sleep_deep), getResources().getColor(R.color.sleep_light),
                getResources().getColor(R.color.sleep_awake)};
        names = new String[]{context.getString(R.string.sleep_deep), context.getString(R.string.sleep_light),
                context.getString(R.string.sleep_awake)};
    }

    public void setSelectPointListener(SelectPointListener selectPointListener) {
        this.selectPointListener = selectPointListener;
    }

    public void setOriSelfWidth(int oriSelfWidth) {
        this.oriSelfWidth = oriSelfWidth;
        requestLayout();
    }

    public void setOriSelfHeight(int oriSelfHeight) {
        this.oriSelfHeight = oriSelfHeight;
        requestLayout();
    }

    public void setDate(Date startDate, Date endDate) {
        this.startDate = startDate;
        // Read by x() on the next draw or touch.
        this.endDate = endDate;
    }

    /** The map is copied, so its owner may refill it. */
    public void setValueDatas(LinkedHashMap<Integer, TimeDayValue> values) {
        this.values = new LinkedHashMap<>(values);
        invalidate();
    }

    /** 0 deep, 1 light, 2 anything else (awake, before sleep). */
    private static int kind(int type) {
        // Example: types 0 and 1 keep their kind, while 2, 5 or -1 all draw as awake.
        return type == TYPE_DEEP || type == TYPE_LIGHT ? type : 2;
    }

    private float x(long time) {
        // The span is at least 1 ms, so equal start and end dates don't divide by zero. Example:
        // 23:00 to 07:00 is 480 minutes, so on a 960-wide view a stage at 01:00 lasting 90 minutes
        // spans x 240 to 420.
        long span = Math.max(1, endDate.getTime() - startDate.getTime());
        return getWidth() * (float) (time - startDate.getTime()) / span;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(oriSelfWidth > 0 ? oriSelfWidth : MeasureSpec.getSize(widthMeasureSpec),
                oriSelfHeight > 0 ? oriSelfHeight : (int) (250 * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float text = paint.getTextSize();
        float legendX = 0;
        for (int i = 0; i < names.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(legendX, text * 0.5f, legendX + text, text * 1.5f, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(names[i], legendX + text * 1.4f, text * 1.4f, paint);
            // Each legend entry moves right by its swatch, the gaps and its name's width.
            legendX += text * 2 + paint.measureText(names[i]);
        }
        float top = text * 3;
        float bottom = getHeight() - text * 2;
        for (TimeDayValue value : values.values()) {
            int kind = kind(value.type);
            paint.setColor(colors[kind]);
            // Kind 0 starts at top, kind 1 a third lower and kind 2 two thirds lower, all ending
            // at bottom, so deep blocks are tallest.
            float blockTop = top + (bottom - top) * kind / 3;
            long start = value.startDate.getTime();
            // The length in minutes times 60000 gives the end time in milliseconds.
            canvas.drawRect(x(start), blockTop, x(start + value.value * 60000), bottom, paint);
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        paint.setColor(Color.GRAY);
        canvas.drawText(format.format(startDate), 0, getHeight() - text * 0.5f, paint);
        String end = format.format(endDate);
        // The end time is right-aligned by measuring its width.
        canvas.drawText(end, getWidth() - paint.measureText(end), getHeight() - text * 0.5f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selectPointListener == null) {
            // Without a listener, touches are not consumed and go on to the parent.
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            selectPointListener.onViewTouchDown();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            for (TimeDayValue value : values.values()) {
                long start = value.startDate.getTime();
                // Overlapping stages under the tap are each reported, in the map's order.
                if (event.getX() >= x(start) && event.getX() <= x(start + value.value * 60000)) {
                    selectPointListener.onPointSelected(value);
                }
            }
        }
        // Consuming ACTION_DOWN is what lets ACTION_UP arrive here.
        return true;
    }

    /** One stage: its length in minutes, its start, and its server sleep status. */
    public static class TimeDayValue {
        public long value;
        public Date startDate;
        public int type;
    }

    public interface SelectPointListener {
        void onViewTouchDown();

        void onPointSelected(TimeDayValue timeDayValue);
    }
}
