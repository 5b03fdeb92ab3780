/*
 * Request body for publishing a story, shaped as in the JSON sketch above. The no-arg constructor
 * fills location, header and IP address; cugDetail and guid are left for the caller to set.
 */
package ctrip.android.destination.story.write.serverconn;

import ctrip.android.destination.core.location.LocationManager;
import ctrip.android.destination.view.util.GSDeviceHelper;
import ctrip.base.component.CtripBaseApplication;

public class PublishRequestModel {
 /** {
 "cugDetail": {},
 "guid": "",
 "head": {},
 "ipAddress": "",
 "lat": 0,
 "lng": 0
}*/

    public CugDetail cugDetail;
    public String guid;
    public Head head;
    public String ipAddress;
    public Double lat;
    public Double lng;

    public PublishRequestModel(CugDetail cugDetail, String guid, Head head, String ipAddress, Double lat, Double lng) {
        super();
        this.cugDetail = cugDetail;
        this.guid = guid;
        this.head = head;
        this.ipAddress = ipAddress;
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Reads the coordinates through LocationManager and builds a new Head at construction, so
     * login and device fields reflect the moment this object is created, not the moment it is
     * sent.
     */
    public PublishRequestModel() {
        lat = LocationManager.getCachedLatitude();
        lng = LocationManager.getCachedLongitude();
        head = Head.buildHead();
        ipAddress = GSDeviceHelper.getNetworkIP(CtripBaseApplication.getInstance());
    }

}
