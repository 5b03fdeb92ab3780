package ctrip.android.destination.story.video.util;

import java.io.File;

/**
 * Whether a directory exists (made if missing) and can be written to.
 */
public class StorageHelper {

    public static boolean isPathReady(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.isDirectory() && dir.canWrite();
    }
}
