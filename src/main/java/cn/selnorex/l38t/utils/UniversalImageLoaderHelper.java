package cn.selnorex.l38t.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Pictures through Universal Image Loader: local ("drawable://id", "content://...", files) and
 * network ones, cached in memory and on disk.
 */
public class UniversalImageLoaderHelper {

    /**
     * RGB_565 takes two bytes a pixel, half of ARGB_8888, and has no alpha channel.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    public interface ImageLoaderListener {
        void onLoadingComplete();
    }

    public static void init(Context context) {
        // A later call finds the loader configured and keeps the first configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(OPTIONS).build());
        }
    }

    public static void displayLocalImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView, OPTIONS);
    }

    public static void displayNetworkImage(String url, ImageView imageView) {
        // Any other address leaves the view as it was.
        if (isImageFile(url)) {
            ImageLoader.getInstance().displayImage(url, imageView, OPTIONS);
        }
    }

    /** Whether the address ends in a picture's extension. */
    public static boolean isImageFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        // Only the ending counts: "a.JPG" passes after lowercasing, "a.jpg?w=200" does not.
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }

    /** Loads the picture into the caches in the background; the listener hears when it is there. */
    public static void loadImage(String url, final ImageLoaderListener listener) {
        if (!isImageFile(url)) {
            return;
        }
        // Only completion reaches the listener; a failed or cancelled load calls nothing, so a
        // caller can't wait on it for an outcome.
        ImageLoader.getInstance().loadImage(url, OPTIONS, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener != null) {
                    listener.onLoadingComplete();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /** The picture at once, from the caches or loaded on this thread; null if it can't be had. */
    public static Bitmap loadImage(String url, Context context) {
        // Delegates to loadImageWithNoDefault, which blocks the calling thread until the picture
        // is at hand.
        return loadImageWithNoDefault(url);
    }

    public static Bitmap loadImageWithNoDefault(String uri) {
        try {
            // Any exception, such as from a loader not yet configured or a bad address, becomes
            // null.
            return ImageLoader.getInstance().loadImageSync(uri, OPTIONS);
        } catch (Exception e) {
            return null;
        }
    }
}
