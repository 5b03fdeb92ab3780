package ctrip.android.destination.view.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers of the story screens.
 */
public class GSBitmapUtils {

    /**
     * Decodes a picture file on this device; null when the file is missing or cannot be decoded.
     */
    public static Bitmap getLoacalBitmap(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
