/*
 * Builds the image cache directory path, always ending in a separator. It uses the app's external
 * cache directory, or a folder under the external storage root when that directory is null.
 */
package ctrip.android.destination.story.write.helper;

import android.os.Environment;

import ctrip.base.component.CtripBaseApplication;

import java.io.File;

/**
 * 缓存路径相关
 */
public class CacheDirs {
    private static String packageName = CtripBaseApplication.getInstance().getPackageName();

    public static String getCachePath() {
        StringBuilder sb = new StringBuilder();
        File file = CtripBaseApplication.getInstance().getExternalCacheDir();
        if (file != null) {
            sb.append(file.getAbsolutePath()).append(File.separator);
        } else {
            sb.append(Environment.getExternalStorageDirectory().getPath()).append("/imageloader/Cache/");
        }
        return sb.toString();
    }
}
