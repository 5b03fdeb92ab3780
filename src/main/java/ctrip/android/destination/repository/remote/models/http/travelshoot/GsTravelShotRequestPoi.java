package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * A place tagged on a photo: the poi, and where its tag sits on the photo (axisX/axisY are fractions of
 * the photo's width and height, null until the tag is placed; tagLeft: the tag points to the left).
 */
public class GsTravelShotRequestPoi implements Serializable {

    private long poiId;
    private int poiType;
    private String poiName;
    private long districtId;
    private String districtName;
    private boolean tagLeft;
    private Float axisX;
    private Float axisY;

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public int getPoiType() {
        return poiType;
    }

    public void setPoiType(int poiType) {
        this.poiType = poiType;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public long getDistrictId() {
        return districtId;
    }

    public void setDistrictId(long districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public boolean isTagLeft() {
        return tagLeft;
    }

    public void setTagLeft(boolean tagLeft) {
        this.tagLeft = tagLeft;
    }

    public Float getAxisX() {
        return axisX;
    }

    public void setAxisX(Float axisX) {
        this.axisX = axisX;
    }

    public Float getAxisY() {
        return axisY;
    }

    public void setAxisY(Float axisY) {
        this.axisY = axisY;
    }
}
