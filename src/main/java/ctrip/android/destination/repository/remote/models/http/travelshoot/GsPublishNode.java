/*
 * Serializable bean for one item of a returned post, carrying image info, video info and a list of
 * tagged places. Readers pick the media field by nodeType. Both media references may be set at
 * once, and nothing here makes them exclusive.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;
import java.util.List;

/**
 * One node of a post: a photo (nodeType 2) or a video (nodeType 3), with the places tagged on it.
 */
public class GsPublishNode implements Serializable {

    private int nodeType;
    private GsImageInfo imageInfo;
    /**
     * These places sit on the node, apart from any pois held inside imageInfo.
     */
    private List<GsTravelShotRequestPoi> pois;
    private GsVideoInfo videoInfo;

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public GsImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(GsImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public List<GsTravelShotRequestPoi> getPois() {
        return pois;
    }

    public void setPois(List<GsTravelShotRequestPoi> pois) {
        this.pois = pois;
    }

    public GsVideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(GsVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }
}
