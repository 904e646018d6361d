/*
 * Keeps readings in a TreeMap keyed by minute, so drawing walks them in time order and a tap finds
 * its neighbours with floorKey and ceilingKey. Both axes map through x and y, which leave a left
 * margin of 2.5 text sizes for the bpm labels and clamp rates to the 40–200 scale. The selected
 * minute is reset whenever the data is replaced, and it drives the value label drawn in onDraw;
 * taps also report the chosen reading to the listener.
 */
package cn.selnorex.l38t.UI.showView.datachart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.l38t.R;
import cn.selnorex.netlib.bean.heartRate.HeartBeatData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A day's heart rate: the readings by minute of the day (0..1439) joined in a line over 00:00 to
 * 24:00, on a scale of 40 to 200 bpm. A tap selects the nearest reading and shows its value.
 */
public class HeartBeatView extends View {
    private static final int MIN_BPM = 40;
    private static final int MAX_BPM = 200;
    private static final int DAY_MINUTES = 24 * 60;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int lineColor;
    private HeartBeatViewSelectPointListener selectPointListener;
    /**
     * Copied from the caller's map into a TreeMap, so the caller's insertion order does not
     * matter.
     */
    private TreeMap<Integer, HeartBeatData> datas = new TreeMap<>();
    /**
     * null when nothing is selected; otherwise a key of datas.
     */
    private Integer selected;

    public HeartBeatView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        lineColor = getResources().getColor(R.color.heart_text_color);
        paint.setTextSize(10 * density);
    }

    public void setSelectPointListener(HeartBeatViewSelectPointListener selectPointListener) {
        this.selectPointListener = selectPointListener;
    }

    public void setHeartRateDatas(LinkedHashMap<Integer, HeartBeatData> datas) {
        this.datas = new TreeMap<>(datas);
        selected = null;
        invalidate();
    }

    private float left() {
        return paint.getTextSize() * 2.5f;
    }

    private float x(int minute) {
        // Example: with width 1000 and a 25px margin, minute 720 lands at x 512.5.
        return left() + (getWidth() - left()) * minute / DAY_MINUTES;
    }

    private float y(int bpm) {
        float top = paint.getTextSize();
        float bottom = getHeight() - paint.getTextSize() * 2;
        int clamped = Math.max(MIN_BPM, Math.min(MAX_BPM, bpm));
        // Example: 120 bpm sits halfway between bottom and top, while 30 bpm is drawn as 40, on
        // the bottom line.
        return bottom - (bottom - top) * (clamped - MIN_BPM) / (MAX_BPM - MIN_BPM);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the spec, and height is fixed at 200dp.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (200 * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float text = paint.getTextSize();
        paint.setStrokeWidth(1);
        // Draws five grid lines: 40, 80, 120, 160 and 200.
        for (int bpm = MIN_BPM; bpm <= MAX_BPM; bpm += 40) {
            paint.setColor(Color.GRAY);
            canvas.drawText(String.valueOf(bpm), 0, y(bpm) + text / 3, paint);
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(left(), y(bpm), getWidth(), y(bpm), paint);
        }
        paint.setColor(Color.GRAY);
        // Draws hour labels at 00:00, 06:00, 12:00 and 18:00.
        for (int hour = 0; hour < 24; hour += 6) {
            canvas.drawText(String.format("%02d:00", hour), x(hour * 60), getHeight() - text * 0.5f, paint);
        }
        paint.setColor(lineColor);
        paint.setStrokeWidth(2 * density);
        Map.Entry<Integer, HeartBeatData> last = null;
        for (Map.Entry<Integer, HeartBeatData> entry : datas.entrySet()) {
            float x = x(entry.getKey());
            float y = y(entry.getValue().getHeartAvg());
            canvas.drawCircle(x, y, 3 * density, paint);
            // Each reading is joined to the one before it in time, so gaps between readings are
            // bridged by a straight line.
            if (last != null) {
                canvas.drawLine(x(last.getKey()), y(last.getValue().getHeartAvg()), x, y, paint);
            }
            last = entry;
        }
        if (selected != null) {
            int bpm = datas.get(selected).getHeartAvg();
            paint.setColor(Color.BLACK);
            // Kept at least five text sizes from the right edge so the label is not cut off.
            canvas.drawText(bpm + " " + getContext().getString(R.string.heart_bpm), Math.min(x(selected), getWidth() - text * 5), y(bpm) - text, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !datas.isEmpty()) {
            // Inverts x(): a tap left of the margin gives a negative minute and takes the first
            // reading, and a tap past the last reading takes the last one.
            int minute = Math.round((event.getX() - left()) * DAY_MINUTES / (getWidth() - left()));
            Integer below = datas.floorKey(minute);
            Integer above = datas.ceilingKey(minute);
            // Picks the nearer key, with ties going to the earlier one: keys 600 and 630 and a tap
            // at 612 give 600. When only one side exists, that side is taken.
            selected = below == null || (above != null && above - minute < minute - below) ? above : below;
            invalidate();
            if (selectPointListener != null) {
                selectPointListener.onPointSelected(datas.get(selected));
            }
        }
        // Consumes every event so that the ACTION_UP arrives.
        return true;
    }

    public interface HeartBeatViewSelectPointListener {
        void onPointSelected(HeartBeatData heartBeatData);
    }
}
