package ctrip.android.destination.business.districtEx;

import java.util.ArrayList;

import ctrip.android.destination.business.districtEx.model.XTravelMapPointInfoModel;

/**
 * The travel map: how many countries, cities and places the user's stories reach, and a marker per place.
 */
public class XTravelMapInfoResponse {
    public int countryCount;
    public int cityCount;
    public int poiCount;
    public ArrayList<XTravelMapPointInfoModel> pointInfosList = new ArrayList<>();
}
