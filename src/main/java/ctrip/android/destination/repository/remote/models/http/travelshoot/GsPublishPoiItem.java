/*
 * Serializable bean for one place: its id, numeric type, display name and district id. Fields
 * default to 0 or null and are set without checks. GsPublishDraftInfo holds one of these, while
 * GsTripShot holds a list.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * The place of a post.
 */
public class GsPublishPoiItem implements Serializable {

    private long poiId;
    private int poiType;
    private String poiName;
    private long districtId;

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
}
