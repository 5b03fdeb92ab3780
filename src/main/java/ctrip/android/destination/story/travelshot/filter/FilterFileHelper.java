package ctrip.android.destination.story.travelshot.filter;

import android.graphics.BitmapFactory;

import ctrip.android.destination.story.write.helper.CacheDirs;

import java.io.File;

/**
 * Where the photo screens keep their working images: scaled-down originals and filtered copies,
 * both under path (removed as a whole when a post is done).
 */
public class FilterFileHelper {

    /**
     * Longest side, in px, above which an original is scaled down before filtering.
     */
    public static final int MAX_IMAGE_SIDE = 1800;

    public static String path = CacheDirs.getCachePath() + "gs_travelshot_filter";

    public static boolean isLargeImage(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return Math.max(options.outWidth, options.outHeight) > MAX_IMAGE_SIDE;
    }

    /**
     * @param filtered true for the directory of filtered copies, false for scaled-down originals
     */
    public static String getImageDir(boolean filtered) {
        File dir = new File(path, filtered ? "filtered" : "scaled");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
