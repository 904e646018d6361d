/*
 * Finds the file behind a picked picture's uri, reads the turn the camera stored in its EXIF data,
 * and turns a bitmap by that many degrees. The three chain: the path from getRealFilePath feeds
 * getBitmapDegree, whose result feeds rotateBitmapByDegree.
 */
package cn.selnorex.l38t.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

/** A picked picture's file and how it is turned. */
public class Base64Utils {

    /** The file behind a file: or content: uri, or null. */
    public static String getRealFilePath(Context context, Uri uri) {
        // A null uri gives null, and a uri of any other scheme, such as file:, gives its path part
        // as the file.
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri == null ? null : uri.getPath();
        }
        // Asks the media provider for the DATA column; try-with-resources closes the cursor on
        // every way out.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // A provider that refuses the query with a runtime exception yields null rather than
            // an exception.
            return null;
        }
        return null;
    }

    /** The turn the camera wrote into the picture (0, 90, 180, 270). */
    public static int getBitmapDegree(String path) {
        // No path or an unreadable file counts as no turn, so the picture is shown as it is.
        if (path == null) {
            return 0;
        }
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        // createBitmap with a matrix returns a filtered bitmap; at 90 or 270 degrees the width and
        // height swap.
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
