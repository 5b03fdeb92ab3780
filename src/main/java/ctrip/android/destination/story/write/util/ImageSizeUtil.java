package ctrip.android.destination.story.write.util;

import java.io.File;

/**
 * Sizes of media files, for the upload and edit traces.
 */
public class ImageSizeUtil {

    /**
     * The size in bytes; 0 for a missing file.
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }
}
