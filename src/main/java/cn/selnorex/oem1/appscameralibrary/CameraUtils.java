package cn.selnorex.oem1.appscameralibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The album: the pictures CameraHelper saved under a folder.
 */
public class CameraUtils {

    /** The newest picture's path, or "" when there is none. */
    public static String initAlbumImage(String rootPath) {
        List<File> images = getAlbumImages(rootPath);
        return images.isEmpty() ? "" : images.get(0).getAbsolutePath();
    }

    /** The pictures, newest first (their names hold the time they were taken). */
    public static List<File> getAlbumImages(String rootPath) {
        File[] files = new File(rootPath).listFiles();
        List<File> images = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().startsWith(CameraHelper.IMAGE_PREFIX) && file.getName().endsWith(".jpg")) {
                images.add(file);
            }
        }
        Collections.sort(images, Collections.reverseOrder());
        return images;
    }
}
