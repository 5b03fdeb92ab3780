package ctrip.android.destination.business.districtEx.model;

/**
 * A marker of the travel map: the place and where it is.
 */
public class XTravelMapPointInfoModel {
    public int id;
    public String name;
    public CoordModel googleCoordModel;

    public static class CoordModel {
        public double latitude;
        public double longitude;
    }
}
