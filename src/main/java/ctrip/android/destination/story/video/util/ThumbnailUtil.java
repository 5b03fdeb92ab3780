/*
 * Scales the bitmap to fill width by height and crops the centre, through the platform
 * ThumbnailUtils.
 */
package ctrip.android.destination.story.video.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * Centre-cropped thumbnails of a given size.
 */
public class ThumbnailUtil {

    public static Bitmap createThumbnail(Bitmap source, int width, int height) {
        return ThumbnailUtils.extractThumbnail(source, width, height);
    }
}
