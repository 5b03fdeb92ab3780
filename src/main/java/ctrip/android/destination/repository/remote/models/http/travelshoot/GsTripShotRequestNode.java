/*
 * Serializable bean for one media item in a publish request, holding image info, request-side
 * video info and the places tagged on it. nodeType decides which media field the receiver uses.
 * Both are plain references that may be null.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;
import java.util.List;

/**
 * One node of a publish request: a photo (nodeType 2) or a video (nodeType 3).
 */
public class GsTripShotRequestNode implements Serializable {

    private int nodeType;
    private GsImageInfo imageInfo;
    /**
     * Uses GsTripShotRequestVideoInfo, not the GsVideoInfo of GsPublishNode, so a returned node
     * cannot be sent back without converting it.
     */
    private GsTripShotRequestVideoInfo videoInfo;
    private List<GsTravelShotRequestPoi> pois;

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

    public GsTripShotRequestVideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(GsTripShotRequestVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public List<GsTravelShotRequestPoi> getPois() {
        return pois;
    }

    public void setPois(List<GsTravelShotRequestPoi> pois) {
        this.pois = pois;
    }
}
