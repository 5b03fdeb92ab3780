/*
 * Holds the data for one grid cell: a picked image, a picked video, or a capture tile that carries
 * only a type. The constructor used sets mediaType, and only the matching info field is filled.
 * checked holds the cell's selection state.
 */
package ctrip.android.destination.story.model;

import ctrip.android.destination.story.write.tmpModel.ImageInfo;
import ctrip.android.destination.story.write.tmpModel.VideoInfo;

import java.io.Serializable;

/**
 * Model of media including  image,video, add action
 */
public class MediaModel implements Serializable
{
    public static final int MediaType_StartCamera = 0;
    public static final int MediaType_StartVideo = 1;
    public static final int MediaType_Image = 2;
    public static final int MediaType_Video = 3;

    /**
     * Values 0 to 3 match the constants above and are also used directly as the grid adapter's
     * view types.
     */
    public int mediaType = 0;

    public ImageInfo imageInfo;

    public VideoInfo videoInfo;

    public boolean checked;

    public MediaModel(ImageInfo imageInfo)
    {
        this.mediaType = MediaType_Image;
        this.imageInfo = imageInfo;
    }

    public MediaModel(VideoInfo videoInfo)
    {
        this.mediaType = MediaType_Video;
        this.videoInfo = videoInfo;
    }

    public MediaModel(int mediaType)
    {
        this.mediaType = mediaType;
    }
}
