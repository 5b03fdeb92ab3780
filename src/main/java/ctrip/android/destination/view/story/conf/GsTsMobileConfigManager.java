package ctrip.android.destination.view.story.conf;

/**
 * Limits of the travel-shot screens, with the values they take when no remote configuration is
 * delivered.
 */
public class GsTsMobileConfigManager {

    /** Most pictures one travel shot can hold. */
    private static final int UPLOAD_PIC_LIMIT = 9;
    /** Longest part of a video that can be kept, in seconds. */
    private static final int VIDEO_MAX_EDIT_TIME = 60;
    /** Videos larger than this, in MB, are compressed when compression is on. */
    private static final long VIDEO_NEED_COMPRESS_SIZE = 50;
    private static final boolean NEED_COMPRESS_VIDEO = true;

    public static int getUploadPicLimit() {
        return UPLOAD_PIC_LIMIT;
    }

    public static int getvideoMaxEditTime() {
        return VIDEO_MAX_EDIT_TIME;
    }

    public static long getVideoNeedCompressSizeAndroid() {
        return VIDEO_NEED_COMPRESS_SIZE;
    }

    public static boolean getNeedCompressVideo() {
        return NEED_COMPRESS_VIDEO;
    }
}
