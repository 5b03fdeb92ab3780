package ctrip.android.destination.story.write.util;

import java.util.UUID;

/**
 * Names for new files, unique even when several are made in the same millisecond.
 */
public class FileNameUtil {

    public static String newFileName() {
        return "IMG_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
    }
}
