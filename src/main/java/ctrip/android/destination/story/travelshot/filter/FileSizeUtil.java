package ctrip.android.destination.story.travelshot.filter;

import java.io.File;

/**
 * Size of a file in bytes; 0 for a missing file.
 */
public class FileSizeUtil {

    public static long getFileSize(File file) {
        if (file == null || !file.isFile()) {
            return 0;
        }
        return file.length();
    }
}
