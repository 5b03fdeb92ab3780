// Stands in for the host's image picker helper: writes a downscaled JPEG copy of a picture.
package ctrip.business.pic.picupload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePickerUtil {

    /** A copy of src in dir whose longer side is at most maxSide; its path, or "" when src cannot be read or written. */
    public static String createThumbnail(String src, String dir, int maxSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return "";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return "";
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxSide) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSide / longer,
                    bitmap.getHeight() * maxSide / longer, true);
            bitmap.recycle();
            bitmap = scaled;
        }
        new File(dir).mkdirs();
        String name = new File(src).getName();
        int dot = name.lastIndexOf('.');
        File out = new File(dir, "thumb_" + System.currentTimeMillis() + "_" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)) {
                return "";
            }
        } catch (IOException e) {
            return "";
        } finally {
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}
