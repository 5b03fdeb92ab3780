/*
 * Held in GsCirPbDto.gsCirVideoInfo for posts of mediaType 3, so it travels with the post to
 * publishCirclePost and back from getCirclePost. Every property is a plain stored value without
 * checks. The booleans default to false and the cover size to 0 until set, and the boolean getters
 * use the get prefix rather than is.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * A trimmed video for the circle screen: the file, whether it is compressed and landscape, the cover and
 * its size, and the day it was shot.
 */
public class GsCirVideoInfo implements Serializable {

    private String videoPath;
    private boolean videoCompressed;
    /**
     * Stored, not derived: a cover of 1920 by 1080 still reads false here until
     * setIsVideoLand(true) is called.
     */
    private boolean isVideoLand;
    private String videoCoverPath;
    /**
     * Cover size in whole units, kept apart from the video itself; 0 until set, so a consumer sees
     * 0 for a cover that was never measured.
     */
    private int videoCoverWidth;
    private int videoCoverHeight;
    /**
     * Kept as a string exactly as set; no date parsing or formatting happens here.
     */
    private String videoCreateTime;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public boolean getVideoCompressed() {
        return videoCompressed;
    }

    public void setVideoCompressed(boolean videoCompressed) {
        this.videoCompressed = videoCompressed;
    }

    public boolean getIsVideoLand() {
        return isVideoLand;
    }

    public void setIsVideoLand(boolean isVideoLand) {
        this.isVideoLand = isVideoLand;
    }

    public String getVideoCoverPath() {
        return videoCoverPath;
    }

    public void setVideoCoverPath(String videoCoverPath) {
        this.videoCoverPath = videoCoverPath;
    }

    public int getVideoCoverWidth() {
        return videoCoverWidth;
    }

    public void setVideoCoverWidth(int videoCoverWidth) {
        this.videoCoverWidth = videoCoverWidth;
    }

    public int getVideoCoverHeight() {
        return videoCoverHeight;
    }

    public void setVideoCoverHeight(int videoCoverHeight) {
        this.videoCoverHeight = videoCoverHeight;
    }

    public String getVideoCreateTime() {
        return videoCreateTime;
    }

    public void setVideoCreateTime(String videoCreateTime) {
        this.videoCreateTime = videoCreateTime;
    }
}
