/*
 * Works out the video folders from the story directory once, when the class loads. It also keeps
 * the count limits as mutable static fields.
 */
package ctrip.android.destination.story.config;

import ctrip.android.destination.story.write.storage.StoryPathProvider;

public class MediaPathConfig {
    /**
     * Cuts the last segment off the story path and appends "/videos", so "/x/y/story" becomes
     * "/x/y/videos". Each subfolder below it ends with a slash.
     */
    public static final String VIDEO_DIR = StoryPathProvider.getStoryDir().substring(0,StoryPathProvider.getStoryDir().lastIndexOf('/')) + "/videos";
    public static final String COMPRESSED_VIDEO_DIR = VIDEO_DIR+"/Compressed_Video/";
    public static final String TRIM_VIDEO_DIR = VIDEO_DIR+"/Trim_Video/";
    public static final String RECORD_DIR = VIDEO_DIR + "/Record/";

    public static int MAX_VIDEO_COUNT = 10;
    public static int MIN_SELECT_COUNT = 1;
    public static int MAX_IMAGE_COUNT = 4;

}
