/*
 * Serializable bean for a post read back from the server: edit permission, title and text, media
 * nodes, cover, places, topics, shoot time in two forms and an edit-done URL. It nests
 * GsPublishNode for media, GsPublishPoiItem for places and GsPublishTagItem for topics. Its shape
 * parallels GsTripShotRequest, whose nodes and places use request-side types instead.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;
import java.util.List;

/**
 * A published travel shot as the server returns it.
 */
public class GsTripShot implements Serializable {

    private boolean canEdit;
    private String title;
    private String content;
    private List<GsPublishNode> nodes;
    private GsCoverImage coverImage;
    private List<GsPublishPoiItem> pois;
    private List<GsPublishTagItem> topics;
    /**
     * shootTime and shootTimeDisplay are stored separately, and nothing here derives one from the
     * other.
     */
    private String shootTime;
    private String shootTimeDisplay;
    private String editDoneUrl;

    /**
     * Named getCanEdit, not isCanEdit. It is false until set, so a missing value reads as not
     * editable.
     */
    public boolean getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<GsPublishNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<GsPublishNode> nodes) {
        this.nodes = nodes;
    }

    public GsCoverImage getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(GsCoverImage coverImage) {
        this.coverImage = coverImage;
    }

    public List<GsPublishPoiItem> getPois() {
        return pois;
    }

    public void setPois(List<GsPublishPoiItem> pois) {
        this.pois = pois;
    }

    public List<GsPublishTagItem> getTopics() {
        return topics;
    }

    public void setTopics(List<GsPublishTagItem> topics) {
        this.topics = topics;
    }

    public String getShootTime() {
        return shootTime;
    }

    public void setShootTime(String shootTime) {
        this.shootTime = shootTime;
    }

    public String getShootTimeDisplay() {
        return shootTimeDisplay;
    }

    public void setShootTimeDisplay(String shootTimeDisplay) {
        this.shootTimeDisplay = shootTimeDisplay;
    }

    public String getEditDoneUrl() {
        return editDoneUrl;
    }

    public void setEditDoneUrl(String editDoneUrl) {
        this.editDoneUrl = editDoneUrl;
    }
}
