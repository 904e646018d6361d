/*
 * Custom view that draws a 270-degree ring in a square centred in its bounds. It paints a full
 * background track, then a filled part for currentValues / maxValues capped at 1, then the
 * whole-number current value in the centre. Both setters call invalidate, so a change shows on the
 * next draw.
 */
package cn.selnorex.l38t.UI.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 270-degree arc filled in proportion to the current value against the maximum, with the
 * current value written in its middle.
 */
public class ColorArcProgressBar extends View {
    /**
     * Android measures angles clockwise from 3 o'clock. Starting at 135 and sweeping 270 ends at
     * 45, which leaves the gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Defaults to 100, so a value set alone reads as a percentage.
     */
    private float maxValues = 100;
    private float currentValues;

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
    }

    public void setMaxValues(float maxValues) {
        this.maxValues = maxValues;
        invalidate();
    }

    public void setCurrentValues(float currentValues) {
        this.currentValues = currentValues;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring fits the smaller side. A 300x240 view gets a 240 square, centred horizontally.
        float size = Math.min(getWidth(), getHeight());
        // For example, a size of 240 gives a stroke of 20.
        float stroke = size / 12;
        arcPaint.setStrokeWidth(stroke);
        // Insetting the square by the stroke width keeps the thick stroke inside the view. With
        // 240x240 and a stroke of 20, the arc box runs from 20 to 220 on both axes.
        arcRect.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        arcPaint.setColor(0x55FFFFFF);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // A max of 0 or below gives no fill instead of dividing by zero. For example, 50 of 100
        // gives 0.5 and a fill sweep of 135 degrees; 150 of 100 caps at 1.
        float part = maxValues > 0 ? Math.min(1, currentValues / maxValues) : 0;
        if (part > 0) {
            // The fill switches to a different colour once the value reaches the max.
            arcPaint.setColor(part >= 1 ? 0xFF7CFC00 : 0xFFFFD54F);
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * part, false, arcPaint);
        }
        textPaint.setTextSize(size / 5);
        // The value is truncated to a whole number. The baseline is moved down by size/15 so the
        // digits sit near the vertical centre.
        canvas.drawText(String.valueOf((int) currentValues), getWidth() / 2f, getHeight() / 2f + size / 15, textPaint);
    }
}
