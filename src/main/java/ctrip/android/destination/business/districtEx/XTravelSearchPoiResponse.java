package ctrip.android.destination.business.districtEx;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.destination.business.districtEx.model.XTravelSearchPoiInfoModel;

/**
 * Places found for a keyword near a position.
 */
public class XTravelSearchPoiResponse {
    public List<XTravelSearchPoiInfoModel> placeList = new ArrayList<>();
}
