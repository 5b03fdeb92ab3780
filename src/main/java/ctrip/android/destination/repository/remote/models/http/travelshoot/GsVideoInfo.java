/*
 * Serializable bean for a post node's video: its id, a media type code, and the URLs of the cover
 * image and the video, read and written through plain getters and setters.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * The video of a post node.
 */
public class GsVideoInfo implements Serializable {

    private long videoId;
    /**
     * An int code whose values are not defined here; it stays 0 until set.
     */
    private int mediaType;
    private String coverImageUrl;
    private String videoUrl;

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
