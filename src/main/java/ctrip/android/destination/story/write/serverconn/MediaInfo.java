/*
 * Serializable media descriptor for a content block, with type constants matching the content type
 * codes listed in ContentList, ids defaulting to 0 and duration to 1000.
 */
package ctrip.android.destination.story.write.serverconn;

import java.io.Serializable;

public class MediaInfo implements Serializable {
    public static final long TYPE_IMAGE = 1;
    public static final long TYPE_VIDEO = 2;
    public static final long TYPE_TEXT = 3;
    public static final long TYPE_POETRY = 4;

    public long mediaType = 0;
    public Long resourceId = 0L;
    public Long duration = 1000L;
    public int videoType = 0;

    public String resourceUrl;
    public String coverUrl;
    public Long mediaId = 0L;
    public long width;
    public long height;

}
