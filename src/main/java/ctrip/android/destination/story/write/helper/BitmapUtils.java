/*
 * Saves a bitmap as a JPEG whose longer side is at most 1000 pixels, and reads an image's size
 * from its file header. saveScaledJpeg first shrinks the bitmap with scaleDownBitmap, then writes
 * it at quality 90 through compressBitmapToFile. That last step recycles the bitmap it writes, so
 * the caller gives up that bitmap.
 */
package ctrip.android.destination.story.write.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils
{
    public static void saveScaledJpeg(final String path, final Bitmap source) throws IOException {
        final Bitmap scaledBitmap = scaleDownBitmap(source);
        compressBitmapToFile(scaledBitmap, path, 90);
    }
    
    /**
     * Images whose longer side is 1000 or less come back as the same object. Larger ones are
     * scaled evenly, so 4000x3000 gives a ratio of 0.25 and a 1000x750 copy, drawn with filtering.
     */
    public static Bitmap scaleDownBitmap(final Bitmap bitmap) {
        Bitmap result = bitmap;
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        final int maxWH = Math.max(w, h);
        final Matrix matrix = new Matrix();
        if (maxWH > 1000) {
            final float ratio = 1000.0f / Math.max(w, h);
            matrix.reset();
            matrix.postScale(ratio, ratio);
            result = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        }
        return result;
    }
    
    public static void compressBitmapToFile(final Bitmap bitmap, final String path, final int quality) throws IOException {
        final File targetFile = new File(path);
        // An existing file is overwritten by the stream that follows.
        targetFile.createNewFile();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(targetFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            fileOutputStream.flush();
        }
        finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            // The bitmap is recycled even when writing fails, so it must not be drawn after this
            // call.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
    
    /**
     * Returns {0, 0} for a missing file. Only the header is read, and Android sets the size to -1
     * when the file cannot be decoded.
     */
    public static int[] getImageSize(final String imagePath) {
        final File file = new File(imagePath);
        final int[] result = { 0, 0 };
        if (!file.exists()) {
            return result;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        result[0] = options.outWidth;
        result[1] = options.outHeight;
        return result;
    }
}
