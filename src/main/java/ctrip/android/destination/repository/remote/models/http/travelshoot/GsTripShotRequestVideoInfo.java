/*
 * Serializable bean for a video in a publish request: id, file path, width, height and media type.
 * Width and height are doubles here, while GsImageInfo keeps ints, so copying between them needs a
 * cast. All values default to 0 or null and are stored without checks.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * The uploaded video of a publish request.
 */
public class GsTripShotRequestVideoInfo implements Serializable {

    private long videoId;
    private String fpath;
    private double width;
    private double height;
    private int mediaType;

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getFpath() {
        return fpath;
    }

    public void setFpath(String fpath) {
        this.fpath = fpath;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}
