package ctrip.android.destination.sender.destination.inter;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.destination.business.districtEx.DistrictBannerListResponse;
import ctrip.android.destination.business.districtEx.XTravelMapInfoResponse;
import ctrip.android.destination.business.districtEx.XTravelSearchLabelResponse;
import ctrip.android.destination.business.districtEx.XTravelSearchPoiResponse;
import ctrip.android.destination.sender.destination.core.BaseSender;
import ctrip.android.destination.sender.destination.core.DataEvent;
import ctrip.business.login.CtripLoginManager;

/**
 * Requests of the story screens: place and tag search, guide banners, travel map.
 */
public class StorySender extends BaseSender {

    /** Places for a keyword (empty: all), nearest first to the photo's position (picLat/picLon) or else to lat/lon. */
    public void getSearchedPois(DataEvent<XTravelSearchPoiResponse> event, String lat, String lon, String keyword,
                                String picLat, String picLon, int pageIndex, int pageSize) {
        JSONObject body = new JSONObject();
        body.put("lat", lat);
        body.put("lon", lon);
        body.put("keyword", keyword);
        body.put("picLat", picLat);
        body.put("picLon", picLon);
        body.put("pageIndex", pageIndex);
        body.put("pageSize", pageSize);
        send("poi/search", body, XTravelSearchPoiResponse.class, event);
    }

    /** Tags for a keyword, or the ones recommended for the place when the keyword is empty. */
    public void getSearchedTags(DataEvent<XTravelSearchLabelResponse> event, String keyword, int poiId, int poiType) {
        JSONObject body = new JSONObject();
        body.put("keyword", keyword);
        body.put("poiId", poiId);
        body.put("poiType", poiType);
        send("tag/search", body, XTravelSearchLabelResponse.class, event);
    }

    /** The banners of a position, for all districts and the given one (0: none). */
    public void getStoryGuideBanners(DataEvent<DistrictBannerListResponse> event, String position, int districtId) {
        JSONObject body = new JSONObject();
        body.put("position", position);
        body.put("districtId", districtId);
        send("banner/list", body, DistrictBannerListResponse.class, event);
    }

    /** The places of the logged-in user's published stories (the login ticket goes in the head). */
    public void getXTravelMap(DataEvent<XTravelMapInfoResponse> event) {
        JSONObject head = new JSONObject();
        head.put("auth", CtripLoginManager.getLoginTicket());
        JSONObject body = new JSONObject();
        body.put("head", head);
        send("map/footprint", body, XTravelMapInfoResponse.class, event);
    }
}
