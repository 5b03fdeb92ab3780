package ctrip.android.destination.business.districtEx.model;

/**
 * A tag found by the tag search.
 */
public class XTravelSearchLabelInfoModel {
    public String name;
    public int tagId;
}
