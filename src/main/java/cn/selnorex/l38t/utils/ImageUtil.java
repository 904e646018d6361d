package cn.selnorex.l38t.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/** Pictures: scaling, reading small, blurring, saving in the app's files. */
public class ImageUtil {

    /** A new bitmap of w x h (never the source itself). */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        Bitmap zoomed = Bitmap.createScaledBitmap(bitmap, w, h, true);
        return zoomed == bitmap ? bitmap.copy(bitmap.getConfig(), false) : zoomed;
    }

    /** The picture in the file, read at about w x h or a little larger. */
    public static Bitmap getSmallBitmapFromFile(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= w && options.outHeight / (options.inSampleSize * 2) >= h) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A blurred copy: scaled down and back up with filtering. */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8), Math.max(1, bitmap.getHeight() / 8), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /** Saves the bitmap in the app's files under name, as JPEG (PNG when jpeg is false). */
    public static boolean writeBitmapToLocal(Context context, Bitmap bitmap, String name, boolean jpeg) {
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            return bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
