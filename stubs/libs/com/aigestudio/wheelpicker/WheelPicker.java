// Stand-in for the WheelPicker library (com.aigestudio.wheelpicker): a vertical wheel of items,
// the selected one in the middle. A drag, a tap on a row, or a click (the next item, e.g. the
// phone host's) selects and tells the listener; selecting in code does not.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private int position;
    private OnItemSelectedListener listener;
    private float downY;
    private float offset;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes go only to View here, and text size, row count and alignment are fixed,
        // whereas the library reads its wheel_* XML attributes, such as text size and visible item
        // count.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    public void setData(List<?> data) {
        this.data = data;
        setSelectedItemPosition(position);
        requestLayout();
    }

    /** Selects without telling the listener; out-of-range positions are clamped. */
    public void setSelectedItemPosition(int position) {
        this.position = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public int getCurrentItemPosition() {
        return position;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (!data.isEmpty()) {
            select((position + 1) % data.size());
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float row = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                offset = event.getY() - downY;
                // A release jumps by whole rows at once, with no fling or scroll animation as in
                // the library: a move under the touch slop picks the row under the finger, and a
                // longer drag moves by the dragged rows, rounded.
                int steps = Math.abs(offset) < ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        ? Math.round((event.getY() - getHeight() / 2f) / row)
                        : -Math.round(offset / row);
                offset = 0;
                select(position + steps);
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void select(int newPosition) {
        int old = position;
        setSelectedItemPosition(newPosition);
        if (position != old && listener != null) {
            listener.onItemSelected(this, data.get(position), position);
        }
    }

    private float rowHeight() {
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (Object item : data) {
            width = Math.max(width, paint.measureText(String.valueOf(item)));
        }
        setMeasuredDimension(resolveSize((int) (width + rowHeight()), widthMeasureSpec),
                resolveSize((int) (rowHeight() * ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float center = getHeight() / 2f;
        float textShift = -(paint.ascent() + paint.descent()) / 2;
        paint.setColor(0xFFBBBBBB);
        canvas.drawLine(0, center - row / 2, getWidth(), center - row / 2, paint);
        canvas.drawLine(0, center + row / 2, getWidth(), center + row / 2, paint);
        for (int i = -ROWS / 2 - 1; i <= ROWS / 2 + 1; i++) {
            int index = position + i;
            if (index >= 0 && index < data.size()) {
                paint.setColor(i == 0 && offset == 0 ? 0xFF222222 : 0xFF999999);
                canvas.drawText(String.valueOf(data.get(index)), getWidth() / 2f, center + i * row + offset + textShift, paint);
            }
        }
    }
}
