// Stand-in for the kankan wheel library (kankan.wheel.widget.WheelView): a vertical wheel of an
// adapter's items, the current one in the middle. A user's drag, a tap on a row, or a click (the
// next item, e.g. the phone host's) moves it and tells the scrolling listeners; setCurrentItem in
// code tells only the changing listeners.
package kankan.wheel.widget;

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

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private WheelViewAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private float downY;
    private float offset;
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
        requestLayout();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    /** Out-of-range indexes are clamped. */
    public void setCurrentItem(int index) {
        int old = currentItem;
        // The index is clamped here, whereas the kankan library leaves a non-cyclic wheel
        // unchanged for an index out of range. With no adapter or no items this gives 0
        // (min(index, -1) is -1, then max with 0).
        currentItem = Math.max(0, Math.min(index, count() - 1));
        invalidate();
        if (currentItem != old) {
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (count() > 0) {
            startScrolling();
            setCurrentItem((currentItem + 1) % count());
            finishScrolling();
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
                if (Math.abs(offset) >= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    startScrolling();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                offset = event.getY() - downY;
                // There is no fling or animated settle as in the library; the wheel jumps by whole
                // rows when the finger lifts. For example, an upward drag of 2.6 row heights gives
                // offset/row = -2.6, steps 3, and moves three items on. A move within the slop
                // counts as a tap on the row under the finger.
                int steps = Math.abs(offset) < ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        ? Math.round((event.getY() - getHeight() / 2f) / row)
                        : -Math.round(offset / row);
                offset = 0;
                startScrolling();
                setCurrentItem(currentItem + steps);
                finishScrolling();
                return true;
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (scrolling) {
                    finishScrolling();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        scrolling = false;
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float rowHeight() {
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (int i = 0; i < count(); i++) {
            width = Math.max(width, paint.measureText(adapter.getItemText(i)));
        }
        setMeasuredDimension(resolveSize((int) (width + rowHeight()), widthMeasureSpec),
                resolveSize((int) (rowHeight() * visibleItems), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float center = getHeight() / 2f;
        float textShift = -(paint.ascent() + paint.descent()) / 2;
        paint.setColor(0xFFBBBBBB);
        canvas.drawLine(0, center - row / 2, getWidth(), center - row / 2, paint);
        canvas.drawLine(0, center + row / 2, getWidth(), center + row / 2, paint);
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
            int index = currentItem + i;
            if (index >= 0 && index < count()) {
                paint.setColor(i == 0 && offset == 0 ? 0xFF222222 : 0xFF999999);
                canvas.drawText(adapter.getItemText(index), getWidth() / 2f, center + i * row + offset + textShift, paint);
            }
        }
    }
}
