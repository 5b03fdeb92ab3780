package ctrip.android.destination.story.write.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class SampledBitmapLoader
{
    /**
     * Returns null for a null or missing file, and null when decoding runs out of memory. A width
     * or height of zero or less skips sampling and decodes at full size.
     */
    public static Bitmap decodeSampledBitmap(final File imgFile, final int width, final int height) {
        Bitmap bitmap = null;
        if (imgFile == null || !imgFile.exists()) {
            return bitmap;
        }
        BitmapFactory.Options options = null;
        if (width > 0 && height > 0) {
            final int maxNumOfPixels = width * height;
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This first pass reads only the bounds, filling outWidth and outHeight for the sample
            // size.
            BitmapFactory.decodeFile(imgFile.getPath(), options);
            options.inSampleSize = calculateSampleSize(options, Math.min(width, height), maxNumOfPixels);
            options.inJustDecodeBounds = false;
            options.inInputShareable = true;
            options.inPurgeable = true;
        }
        try {
            bitmap = BitmapFactory.decodeFile(imgFile.getPath(), options);
        }
        catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        }
        return bitmap;
    }
    
    /**
     * Rounds up to a power of two up to 8, so 3 becomes 4, and above 8 to a multiple of 8, so 9
     * becomes 16.
     */
    public static int calculateSampleSize(final BitmapFactory.Options options, final int minSideLength, final int maxNumOfPixels) {
        final int initialSize = estimateSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        }
        else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }
    
    private static int estimateSampleSize(final BitmapFactory.Options options, final int minSideLength, final int maxNumOfPixels) {
        final double w = options.outWidth;
        final double h = options.outHeight;
        // For 4000x3000 with 1000x1000 pixels, lowerBound is ceil(sqrt(12)), which is 4, and
        // upperBound is min(4, 3), which is 3. Because the upper bound is smaller, 4 wins and the
        // decode is 1000x750.
        final int lowerBound = (maxNumOfPixels == -1) ? 1 : ((int)Math.ceil(Math.sqrt(w * h / maxNumOfPixels)));
        final int upperBound = (minSideLength == -1) ? 128 : ((int)Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength)));
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        // -1 in either argument turns that bound off: 1 for no pixel limit, 128 for no side limit.
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        }
        if (minSideLength == -1) {
            return lowerBound;
        }
        return upperBound;
    }
}
