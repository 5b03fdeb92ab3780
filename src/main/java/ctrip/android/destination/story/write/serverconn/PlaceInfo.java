/*
 * Serializable place attached to a story, with a nested district. buildPlaceInfo turns the
 * location chosen in a StoryEditModel into this form, boxing its numeric fields into Long, and
 * returns null when no usable location exists.
 */
package ctrip.android.destination.story.write.serverconn;

import ctrip.android.destination.story.location.LocationChooseActivity;
import ctrip.android.destination.story.write.models.StoryEditModel;

import java.io.Serializable;

public class PlaceInfo implements Serializable {
    public PlaceInfo() {
    }

    public Long businessId;
    public String name;
    public Long placeType;
    public Long poiId;
    public DistrictInfo districtInfo;
    public String address = "";

    /**
     * District id and name nested in a place; the no-arg form keeps id 0 and an empty name.
     */
    public static class DistrictInfo implements Serializable {
        public Long districtId = 0L;
        public String districtName = "";

        public DistrictInfo() {

        }

        public DistrictInfo(Long districtId, String districtName) {
            super();
            this.districtId = districtId;
            this.districtName = districtName;
        }
    }

    /**
     * Always creates a new DistrictInfo from the two district arguments, so places built here have
     * a non-null districtInfo; address keeps its empty default.
     */
    public PlaceInfo(Long businessId, String name, Long placeType, Long poiId, Long districtId, String districtName) {
        super();
        this.businessId = businessId;
        this.name = name;
        this.placeType = placeType;
        this.poiId = poiId;
        this.districtInfo = new DistrictInfo(districtId, districtName);
    }

    /**
     * A poiId of 0 is treated as no place chosen. A null location or a poiId of 0 gives null,
     * which CugDetail.setHeadInfomation stores directly as placeInfo.
     */
    public static PlaceInfo buildPlaceInfo(StoryEditModel storyEditModel) {
        LocationChooseActivity.LocationInfo locationInfo = storyEditModel.getLocationInfo();

        if (locationInfo != null && locationInfo.poiId != 0L) {
            return new PlaceInfo(Long.valueOf(locationInfo.businessId), locationInfo.name,
                    Long.valueOf(locationInfo.poiType), Long.valueOf(locationInfo.poiId),
                    Long.valueOf(locationInfo.districtId), locationInfo.districtName);
        }

        return null;
    }

}
