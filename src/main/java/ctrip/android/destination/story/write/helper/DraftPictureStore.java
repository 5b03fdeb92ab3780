/*
 * Makes draft copies of a picture: a full-size file and a thumbnail whose longer side is at most
 * 1000 pixels. A single instance is built when the class loads, and building it creates the draft
 * directory. createDraftPictures reads the picture's rotation first. A rotated picture is decoded,
 * turned and saved. An unrotated one is copied byte for byte and then decoded at a reduced sample
 * size for its thumbnail.
 */
package ctrip.android.destination.story.write.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import ctrip.android.destination.story.write.util.FileNameUtil;
import ctrip.android.destination.story.write.util.ImageRotateUtil;
import ctrip.base.component.CtripBaseApplication;
import ctrip.foundation.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DraftPictureStore {
    // Without external storage the app files dir is null, and so is draftDir.
    private static final File draftFiles = CtripBaseApplication.getInstance().getExternalFilesDir("draft_pictures");
    public static final String draftDir = draftFiles == null ? null : draftFiles.getPath();

    private static DraftPictureStore instance = new DraftPictureStore();

    /**
     * Runs once, at class load. A failed mkdirs is only logged, so later writes to the directory
     * can fail.
     */
    private DraftPictureStore() {
        if (draftDir == null) {
            return;
        }
        File pictureDir = new File(draftDir);
        if (!pictureDir.exists()) {
            boolean result = pictureDir.mkdirs();
            if (result) {
                Log.d("draft_dev", "mkdir success");
            } else {
                Log.d("draft_dev", "mkdir fail");

            }
        }
    }

    public static DraftPictureStore getInstance() {
        return instance;
    }


    /**
     * 根据传入图片路径创建草稿箱图片，包括原图及缩略图，并返回数组形式的图片列表
     * 0 ： 原图，1 ： 缩略图
     *
     * @param rawPicPath 原图路径
     * @return 草稿图片路径数组，草稿目录不存在时为 null
     */
    public String[] createDraftPictures(String rawPicPath) {
        String[] paths = null;
        int degree = ImageRotateUtil.getRotation(rawPicPath);

        if (draftDir == null) {
            return null;
        }

        // Both files share one generated name, and the thumbnail only adds "_s".
        String draftFileName = draftDir + "/" + FileNameUtil.newFileName();
        String thumbPictureName = draftFileName + "_s";

        // 调整角度并保存
        if (degree != 0) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap rawBitmap = BitmapFactory.decodeFile(new File(rawPicPath).getAbsolutePath(), options);
                Bitmap rotatedBitmap = ImageRotateUtil.rotateBitmap(degree, rawBitmap);

                ImageRotateUtil.saveBitmap(draftFileName, rotatedBitmap);
                // The thumbnail is made from the file just written, not from the rotated bitmap
                // still in memory.
                rotatedBitmap = BitmapFactory.decodeFile(draftFileName);
                BitmapUtils.saveScaledJpeg(thumbPictureName, rotatedBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            copyFile(rawPicPath, draftFileName);
            try {
                // Sampling to about 1000x1000 keeps the decoded bitmap small. Any failure here,
                // including a null decode, is only printed and leaves no thumbnail.
                Bitmap sampledBitmap = SampledBitmapLoader.decodeSampledBitmap(new File(rawPicPath), 1000, 1000);
                BitmapUtils.saveScaledJpeg(thumbPictureName, sampledBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // These paths are returned whether or not the files were actually written.
        paths = new String[2];
        paths[0] = draftFileName;
        paths[1] = thumbPictureName;
        return paths;
    }

    /**
     * A missing source or target is only printed, and nothing is copied. The source is closed
     * even when the target cannot be opened.
     */
    public void copyFile(String from, String to) {
        try (InputStream inputStream = new FileInputStream(new File(from))) {
            OutputStream outputStream = new FileOutputStream(new File(to));
            FileUtil.copyFile(inputStream, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
