package cn.selnorex.l38t.utils.stackBlur;

import android.graphics.Bitmap;

/**
 * Blurs a picture: each pixel becomes the mean of the pixels within radius of it, along rows and
 * then along columns. The picture given is left as it is.
 */
public class StackBlurManager {

    private final Bitmap image;

    public StackBlurManager(Bitmap image) {
        this.image = image;
    }

    public Bitmap process(int radius) {
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        blur(pixels, w, h, 1, w, radius);
        blur(pixels, h, w, w, 1, radius);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** lines lines of len pixels, step apart within a line and next apart between lines. */
    private static void blur(int[] pixels, int len, int lines, int step, int next, int radius) {
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                line[i] = pixels[l * next + i * step];
            }
            int[] sum = new int[4];
            for (int i = -radius; i < len; i++) {
                if (i + radius < len) {
                    add(sum, line[i + radius], 1);
                }
                if (i - radius - 1 >= 0) {
                    add(sum, line[i - radius - 1], -1);
                }
                if (i >= 0) {
                    int n = Math.min(len - 1, i + radius) - Math.max(0, i - radius) + 1;
                    pixels[l * next + i * step] = sum[3] / n << 24 | sum[2] / n << 16 | sum[1] / n << 8 | sum[0] / n;
                }
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        for (int c = 0; c < 4; c++) {
            sum[c] += sign * (pixel >>> (8 * c) & 0xff);
        }
    }
}
