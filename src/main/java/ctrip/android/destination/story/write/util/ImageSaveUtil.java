package ctrip.android.destination.story.write.util;

import android.graphics.Bitmap;

import ctrip.base.component.CtripBaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures made while writing (such as video cover frames) into a temporary folder, which
 * the publish screens delete when they are done.
 */
public class ImageSaveUtil {

    public static final String imageDir = cacheRoot() + File.separator + "write_images";

    private static String cacheRoot() {
        File dir = CtripBaseApplication.getInstance().getExternalCacheDir();
        if (dir == null) {
            dir = CtripBaseApplication.getInstance().getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Writes the bitmap to the path as a JPEG, replacing the file and creating missing folders.
     * The bitmap stays usable. A failed write is only logged.
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
