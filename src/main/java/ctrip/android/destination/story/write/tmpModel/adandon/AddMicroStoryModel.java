/*
 * Serializable data holder for a story submission: title, cover image id, publish time, version
 * fields, a list of node entries, device and location fields, and district ids. Every field is
 * public and starts at zero, an empty string or an empty list, so none is null after construction.
 */
package ctrip.android.destination.story.write.tmpModel.adandon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddMicroStoryModel  implements Serializable {
    private static final long serialVersionUID = 1L;
    public int Id = 0;
    public String Title = "";
    public long CoverImageId = 0;
    public String PublishTime = "";
    public int Version = 0;
    public String PlatformVersion = "";
    public List<AddMicroStoryNodeModel> Nodes = new ArrayList<>();
    public String Ip = "";
    public String IMEI = "";
    public String ClientId = "";
    public String MobileModel = "";
    public double Lon = 0;
    public double Lat = 0;
    public List<Integer> DistrictIds = new ArrayList<>();
}
