package ctrip.android.destination.business.districtEx;

import java.util.ArrayList;

import ctrip.android.destination.business.districtEx.model.DistrictBannerItemModel;

/**
 * Banners of one position (e.g. the story guide), as the banner service answers.
 */
public class DistrictBannerListResponse {
    public ArrayList<DistrictBannerItemModel> bannerList = new ArrayList<>();
}
