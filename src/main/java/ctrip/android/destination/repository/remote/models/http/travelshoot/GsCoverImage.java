/*
 * Held in GsCirPbDto.coverImage, so it is sent by publishCirclePost and filled by getCirclePost.
 * Every value is stored as given with no checks.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * The cover of a post: a published image (imageId), an uploaded file (fname) or a URL, with its size,
 * place and watermark flag.
 */
public class GsCoverImage implements Serializable {

    /**
     * imageId, fname and originalUrl are independent fields; nothing here makes them exclusive or
     * chooses among them.
     */
    private long imageId;
    private String fname;
    private String originalUrl;
    /**
     * lat and lon default to 0.0 when unset, which reads the same as a real position at 0,0.
     */
    private double lat;
    private double lon;
    private boolean isWaterMarked;
    /**
     * Width and height are plain ints; both are 0 until set.
     */
    private int width;
    private int height;

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public boolean getIsWaterMarked() {
        return isWaterMarked;
    }

    public void setIsWaterMarked(boolean isWaterMarked) {
        this.isWaterMarked = isWaterMarked;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
