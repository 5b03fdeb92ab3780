package ctrip.android.destination.story.write.storage;

import ctrip.base.component.CtripBaseApplication;

import java.io.File;

/**
 * Where the story features keep their files: a "story" folder in the app's files, beside which
 * the video folders are made.
 */
public class StoryPathProvider {

    public static String getStoryDir() {
        File root = CtripBaseApplication.getInstance().getExternalFilesDir(null);
        if (root == null) {
            root = CtripBaseApplication.getInstance().getFilesDir();
        }
        File dir = new File(root, "story");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
