package ctrip.android.destination.business.districtEx;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.destination.business.districtEx.model.XTravelSearchLabelInfoModel;

/**
 * Tags found for a keyword, or recommended for a place when the keyword is empty.
 */
public class XTravelSearchLabelResponse {
    public List<XTravelSearchLabelInfoModel> tagList = new ArrayList<>();
}
