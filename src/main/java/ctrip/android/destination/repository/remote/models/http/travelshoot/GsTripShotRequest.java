/*
 * Serializable body for publishing a post: title, text, cover, media nodes, places, topics, shoot
 * time and where the post comes from. Topics reuse GsPublishTagItem. Media use
 * GsTripShotRequestNode, and places use GsTravelShotRequestPoi, which carries tag positions.
 * Values are set field by field, and nothing here checks that nodes or a title are present.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;
import java.util.List;

/**
 * A travel-shot publish request (articleId set: an edit of that post).
 */
public class GsTripShotRequest implements Serializable {

    /**
     * Spelled articleId, unlike articalId in GsPublishDraftInfo. It stays 0 on a request that
     * never calls setArticleId.
     */
    private long articleId;
    private String title;
    private String content;
    private GsCoverImage coverImage;
    private List<GsTripShotRequestNode> nodes;
    /**
     * Places for the post as a whole; each node also keeps its own pois list.
     */
    private List<GsTravelShotRequestPoi> pois;
    private List<GsPublishTagItem> topics;
    private String shootTime;
    private String shootTimeDisplay;
    /**
     * Both are long, like sourceType and sourceId in GsTravelShootStorage, so those values copy
     * over without casts.
     */
    private long sourceType;
    private long sourceId;

    public long getArticleId() {
        return articleId;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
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

    public GsCoverImage getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(GsCoverImage coverImage) {
        this.coverImage = coverImage;
    }

    public List<GsTripShotRequestNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<GsTripShotRequestNode> nodes) {
        this.nodes = nodes;
    }

    public List<GsTravelShotRequestPoi> getPois() {
        return pois;
    }

    public void setPois(List<GsTravelShotRequestPoi> pois) {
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

    public long getSourceType() {
        return sourceType;
    }

    public void setSourceType(long sourceType) {
        this.sourceType = sourceType;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }
}
