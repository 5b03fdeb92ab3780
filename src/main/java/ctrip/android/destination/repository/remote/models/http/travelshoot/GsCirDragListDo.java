package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * One cell of the circle media list: the add cell (mediaType 1), a photo (2) or the video (3), with its thumbnail.
 */
public class GsCirDragListDo implements Serializable {

    private int mediaType;
    private String thumbPath;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
