/*
 * Computes heart-rate limits from an age as maximum = 220 - age, with integer percentages of that
 * maximum at 60, 70 and 85. It draws four coloured segments of equal width, each with its name
 * from a string array, and writes the limits under the segment boundaries. refreshView recomputes
 * the maximum and redraws.
 */
package cn.selnorex.l38t.UI.show;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.selnorex.l38t.R;

/**
 * The user's heart-rate zones from the age (maximum 220 - age): resting below 60 % of the
 * maximum, fat burn to 70 %, cardio to 85 %, peak above. Drawn as a coloured bar with the limits.
 */
public class HeartRateInfoView extends View {
    private static final int DEFAULT_AGE = 30;
    /**
     * The four colours fix the number of segments; the heart_zone_names array needs at least four
     * names.
     */
    private static final int[] ZONE_COLORS = {0xFF81C784, 0xFFFFD54F, 0xFFFF9800, 0xFFE53935};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] zoneNames;
    private int heartRateMax;

    public HeartRateInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoneNames = context.getResources().getStringArray(R.array.heart_zone_names);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        // Starts from the default age, so the view has valid limits before any age is given.
        refreshView(DEFAULT_AGE);
    }

    /** An age of 0 or below (unknown) counts as 30. */
    public void refreshView(int age) {
        // For example, age 30 gives 190, and age 40 gives 180.
        heartRateMax = 220 - (age > 0 ? age : DEFAULT_AGE);
        invalidate();
    }

    public int getPersonalFatBurnHeartRateMax() {
        // Integer arithmetic rounds down. With a maximum of 190 the three limits are 114, 133 and
        // 161 (190*85 = 16150, /100 = 161).
        return heartRateMax * 60 / 100;
    }

    public int getPersonalCardioHeartRateMax() {
        return heartRateMax * 70 / 100;
    }

    public int getPersonalPeakHeartRateMax() {
        return heartRateMax * 85 / 100;
    }

    public int getPersonalHeartRateMax() {
        return heartRateMax;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered width, and a height of five text sizes whatever the height spec
        // allows.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (paint.getTextSize() * 5));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] limits = {0, getPersonalFatBurnHeartRateMax(), getPersonalCardioHeartRateMax(),
                getPersonalPeakHeartRateMax(), getPersonalHeartRateMax()};
        float text = paint.getTextSize();
        // With a width of 400px and four colours, each segment is 100px wide.
        float segment = (float) getWidth() / ZONE_COLORS.length;
        for (int i = 0; i < ZONE_COLORS.length; i++) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(zoneNames[i], segment * (i + 0.5f), text * 1.2f, paint);
            paint.setColor(ZONE_COLORS[i]);
            canvas.drawRect(segment * i, text * 1.6f, segment * (i + 1), text * 2.6f, paint);
        }
        paint.setColor(Color.DKGRAY);
        for (int i = 1; i < limits.length; i++) {
            // Each limit is centred on the boundary after its segment. The last one, which would
            // sit on the right edge, is pulled in by one text size so its digits are not cut off.
            canvas.drawText(String.valueOf(limits[i]), Math.min(segment * i, getWidth() - text), text * 4f, paint);
        }
    }
}
