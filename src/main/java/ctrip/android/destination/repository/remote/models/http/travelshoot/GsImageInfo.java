/*
 * Serializable bean describing one photo: its URLs, filter, watermark flag, tagged places, upload
 * identifiers, coordinates and pixel size. Every field is a plain getter and setter pair with no
 * checks. Identity rests on originalUrl alone, so equals and hashCode ignore all other fields. An
 * instance kept in a hash-based set or map must not change originalUrl while stored, or its hash
 * moves.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import android.text.TextUtils;
import java.io.Serializable;
import java.util.List;

/**
 * A travel-shot photo: its local or remote URL ("file://..." for a local file), the filtered copy and the
 * filter applied, the watermark flag, the places tagged on it, and, once uploaded, its remote file name
 * (fname) or, for a published photo, its image id. Two infos are equal when their originalUrl is.
 */
public class GsImageInfo implements Serializable {

    private String originalUrl;
    private String scaleUrl;
    private String originalFilterUrl;
    private String filterModel;
    private boolean isWaterMarked;
    /**
     * Null unless set. The setter keeps the caller's list, so later changes to that list show up
     * here.
     */
    private List<GsTravelShotRequestPoi> pois;
    private long imageId;
    private String fname;
    private double lat;
    private double lon;
    private int width;
    private int height;

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getScaleUrl() {
        return scaleUrl;
    }

    public void setScaleUrl(String scaleUrl) {
        this.scaleUrl = scaleUrl;
    }

    public String getOriginalFilterUrl() {
        return originalFilterUrl;
    }

    public void setOriginalFilterUrl(String originalFilterUrl) {
        this.originalFilterUrl = originalFilterUrl;
    }

    public String getFilterModel() {
        return filterModel;
    }

    public void setFilterModel(String filterModel) {
        this.filterModel = filterModel;
    }

    public boolean getIsWaterMarked() {
        return isWaterMarked;
    }

    public void setIsWaterMarked(boolean isWaterMarked) {
        this.isWaterMarked = isWaterMarked;
    }

    public List<GsTravelShotRequestPoi> getPois() {
        return pois;
    }

    public void setPois(List<GsTravelShotRequestPoi> pois) {
        this.pois = pois;
    }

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

    @Override
    public boolean equals(Object o) {
        // The same reference returns true at once, skipping the URL comparison.
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, so equals(null) is false; an instance of a subclass can
        // still equal a base instance.
        if (!(o instanceof GsImageInfo)) {
            return false;
        }
        // TextUtils.equals treats two null URLs as equal, so two infos with no originalUrl match.
        // Two infos with the URL "a.jpg" and different filters or pois are also equal.
        return TextUtils.equals(originalUrl, ((GsImageInfo) o).originalUrl);
    }

    @Override
    public int hashCode() {
        // A null URL hashes to 0, in line with equals treating two nulls as equal. Equal URLs give
        // equal String hashes, which keeps the equals/hashCode contract.
        return originalUrl == null ? 0 : originalUrl.hashCode();
    }
}
