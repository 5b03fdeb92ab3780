package ctrip.android.destination.business.districtEx.model;

import java.io.Serializable;

/**
 * One banner: its image and the page it opens.
 */
public class DistrictBannerItemModel implements Serializable {
    public String imgUrl;
    public String linkUrl;
}
