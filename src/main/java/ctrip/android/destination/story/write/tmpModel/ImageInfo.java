package ctrip.android.destination.story.write.tmpModel;

import android.media.ExifInterface;

import java.io.File;
import java.io.Serializable;

/**
 * One picture of the device or of a story: where it lies, its media-store id and its position.
 * Public fields, so it passes through bundles and the draft JSON as it is.
 */
public class ImageInfo implements Serializable {

    /**
     * The media-store id of a local picture, or the server id of an uploaded one.
     */
    public long id;
    public String imgPath;
    public String imgName;
    public String imgFolderPath;
    public String thumbPath;
    public String createTime;
    /**
     * Orientation in degrees, as the media store reports it.
     */
    public int rotate;
    /**
     * Coordinates as text; empty or null when the picture has none.
     */
    public String lat;
    public String lon;
    /**
     * Path of the unedited original; the picker sets it to imgPath for a picked local picture.
     */
    public String originalPath;

    public ImageInfo() {
    }

    /**
     * Describes a single file, such as a photo just taken, reading its position from its EXIF
     * tags.
     */
    public static ImageInfo buildOneImage(String path) {
        ImageInfo info = new ImageInfo();
        File file = new File(path);
        info.imgPath = path;
        info.imgName = file.getName();
        info.imgFolderPath = file.getParent();
        info.createTime = String.valueOf(file.lastModified() / 1000);
        try {
            float[] latLng = new float[2];
            if (new ExifInterface(path).getLatLong(latLng)) {
                info.lat = String.valueOf(latLng[0]);
                info.lon = String.valueOf(latLng[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
