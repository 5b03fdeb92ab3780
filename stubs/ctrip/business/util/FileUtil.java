// Stands in for the host's business file helpers: deletes a file or a folder with what it holds.
package ctrip.business.util;

import java.io.File;

public class FileUtil {
    public static boolean delFile(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
