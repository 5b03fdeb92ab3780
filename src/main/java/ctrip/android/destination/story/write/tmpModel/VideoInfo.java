package ctrip.android.destination.story.write.tmpModel;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import ctrip.android.destination.story.write.storage.StoryPathProvider;
import ctrip.android.destination.story.write.util.ImageSaveUtil;

import java.io.File;
import java.io.Serializable;

/**
 * One video of the device or of a story. The duration is in milliseconds.
 */
public class VideoInfo implements Serializable {

    private long duration;
    private String videoPath;
    private String videoName;
    private String createTime;
    private String thumbPath;

    public VideoInfo() {
    }

    /**
     * Describes a video file or content URI, such as a video just recorded or trimmed.
     */
    public static VideoInfo buildVideo(Context context, String path) {
        VideoInfo info = new VideoInfo();
        info.videoPath = path;
        info.videoName = Uri.parse(path).getLastPathSegment();
        File file = new File(path);
        if (file.exists()) {
            info.createTime = String.valueOf(file.lastModified() / 1000);
        }
        info.duration = readDuration(context, path);
        return info;
    }

    /**
     * Reads the duration from the file itself, for videos whose duration was not given. A video
     * that cannot be read keeps the duration it has.
     */
    public VideoInfo calcDuration() {
        long read = readDuration(null, videoPath);
        if (read > 0) {
            duration = read;
        }
        return this;
    }

    /**
     * Makes a still of the first frame of a local video, once, and keeps its path. A video that
     * is not a local file gets no still, and getThumbPath stays empty.
     */
    public VideoInfo generateThumb() {
        if (thumbPath != null && new File(thumbPath).exists()) {
            return this;
        }
        if (videoPath == null || !new File(videoPath).exists()) {
            return this;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null) {
                File dir = new File(StoryPathProvider.getStoryDir(), "thumbs");
                dir.mkdirs();
                String path = new File(dir, "video_" + Integer.toHexString(videoPath.hashCode()) + ".jpg").getPath();
                ImageSaveUtil.saveBitmap(path, frame);
                thumbPath = path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    private static long readDuration(Context context, String path) {
        if (path == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (context != null && path.startsWith("content://")) {
                retriever.setDataSource(context, Uri.parse(path));
            } else if (new File(path).exists()) {
                retriever.setDataSource(path);
            } else {
                return 0;
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
