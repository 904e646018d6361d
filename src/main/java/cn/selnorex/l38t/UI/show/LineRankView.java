/*
 * Draws a fixed-height strip with a horizontal track and the max text after its right end. Each
 * entry is a circle placed along the track by its value against the number parsed from the max
 * text, with the value printed below the track. setMaxText and setLineRankDatas only swap state
 * and invalidate, and all positions are worked out in onDraw from the current width. Icons come
 * only from the image loader's memory cache, so an entry shows a plain coloured circle until its
 * bitmap is cached and the view is redrawn.
 */
package cn.selnorex.l38t.UI.show;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.List;

import cn.selnorex.l38t.R;

/**
 * Friends' steps on a line from 0 to the leaderboard's best (the max text at its end): each one a
 * round picture (its loaded icon, else a dot; the user's ringed) above its step count.
 */
public class LineRankView extends View {
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Screen density, used to turn each dp size here into pixels.
     */
    private final float density;
    private String maxText = "0";
    private List<LineRankData> lineRankDatas = new ArrayList<>();

    public LineRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        line.setColor(getResources().getColor(R.color.divider));
        line.setStrokeWidth(3 * density);
        text.setColor(getResources().getColor(R.color.text_dark));
        text.setTextSize(12 * density);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxText(String maxText) {
        this.maxText = maxText;
        invalidate();
    }

    public void setLineRankDatas(List<LineRankData> lineRankDatas) {
        this.lineRankDatas = lineRankDatas;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec, and height is fixed at 72dp: a circle row, the track at
        // 34dp, then a text row below it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (72 * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 14 * density;
        float lineY = radius * 2 + 6 * density;
        float maxWidth = text.measureText(maxText) + 8 * density;
        // The track is inset by one radius at each end so end circles are not cut off, and the
        // right end also leaves room for the max text plus 8dp.
        float left = radius, right = getWidth() - maxWidth - radius;
        canvas.drawLine(left, lineY, right, lineY, line);
        // The max text is drawn left-aligned from the track's end, and centre alignment is
        // restored right after because the step counts rely on it.
        text.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(maxText, right + radius, lineY + text.getTextSize() / 3, text);
        text.setTextAlign(Paint.Align.CENTER);
        float max = 1;
        try {
            // A max text that is not a number, or is below 1, leaves max at 1, which also keeps
            // the division below from being by zero.
            max = Math.max(1, Float.parseFloat(maxText));
        } catch (NumberFormatException ignored) {
        }
        for (LineRankData data : lineRankDatas) {
            // Example: max 10000 and a value of 2500 put the circle a quarter of the way along the
            // track, and values above max stay at the right end.
            float x = left + (right - left) * Math.min(1, data.getValue() / max);
            float y = radius;
            // dot is shared between entries, so the previous entry's icon shader must be cleared
            // before this plain circle is drawn.
            dot.setShader(null);
            dot.setColor(getResources().getColor(data.isTop() ? R.color.sport_text_color : R.color.colorPrimary));
            // For the top entry this circle is 2dp larger than the icon drawn over it, so its edge
            // shows as a ring.
            canvas.drawCircle(x, y, radius + (data.isTop() ? 2 * density : 0), dot);
            Bitmap icon = icon(data.getIconUrl());
            if (icon != null) {
                BitmapShader shader = new BitmapShader(icon, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                // Scales the bitmap's shorter side to the circle's diameter, then moves the image
                // to the circle's bounding box; e.g. radius 14px and a 100x80 icon give scale
                // 0.35, a 35x28 image from the box's top-left corner, with CLAMP filling past its
                // edges.
                float scale = radius * 2 / Math.min(icon.getWidth(), icon.getHeight());
                matrix.setScale(scale, scale);
                matrix.postTranslate(x - radius, y - radius);
                shader.setLocalMatrix(matrix);
                dot.setShader(shader);
                canvas.drawCircle(x, y, radius, dot);
            }
            canvas.drawText("" + data.getValue(), x, lineY + 16 * density, text);
        }
    }

    /** The icon if the image loader holds it in memory. */
    private static Bitmap icon(String url) {
        // Returns null without querying when there is no URL or the loader has not been set up.
        if (url == null || !ImageLoader.getInstance().isInited()) {
            return null;
        }
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
        // Only the first cached bitmap for the URI is used.
        return cached.isEmpty() ? null : cached.get(0);
    }
}
