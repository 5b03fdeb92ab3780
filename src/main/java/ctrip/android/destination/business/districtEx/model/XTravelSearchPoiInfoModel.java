package ctrip.android.destination.business.districtEx.model;

/**
 * A place found by the place search.
 */
public class XTravelSearchPoiInfoModel {
    public long businessId;
    public String name;
    public long poiId;
    public long poiType;
    public long districtId;
    public String districtName;
    public String address;
}
