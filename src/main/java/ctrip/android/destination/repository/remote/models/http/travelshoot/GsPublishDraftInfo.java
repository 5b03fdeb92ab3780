/*
 * Serializable snapshot of the publish screen's inputs, so they can be stored and restored as one
 * object. It mixes photo fields (gsImageInfos, checkWater) with video fields (path, cover, cover
 * name, id, URL, orientation), plus a shared date, place, title, text and topics. Nothing in the
 * class ties which group is filled to type or status, so readers decide by those values
 * themselves. Getters and setters pass references through as given, with no copies or checks.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;
import java.util.List;

/**
 * A saved draft of the publish screen: publish type, mode, photos or video (with what was already
 * uploaded), date, place, title, text and topics.
 */
public class GsPublishDraftInfo implements Serializable {

    private int type;
    private int status;
    /**
     * The spelling differs from articleId in GsTripShotRequest, so values move between the two
     * only through explicit getter and setter calls.
     */
    private long articalId;
    /**
     * GsImageInfo compares by originalUrl only, so contains or indexOf on this list match photos
     * by URL.
     */
    private List<GsImageInfo> gsImageInfos;
    private boolean checkWater;
    private String videoPath;
    private String videoCover;
    /**
     * Exposed through isVideoLand rather than a get-prefixed getter, unlike the other booleans
     * here.
     */
    private boolean videoLand;
    private String videoCoverFn;
    private long videoId;
    private String videoUrl;
    private String time;
    /**
     * A single place, though the field is named pois and read through getPois.
     */
    private GsPublishPoiItem pois;
    private String titleText;
    private String contentText;
    /**
     * A long, as sourceType also is in GsTripShotRequest and GsTravelShootStorage, so it copies
     * across without casts.
     */
    private long sourceType;
    /**
     * GsPublishTagItem equality uses topicId and topicName, so contains and remove on this list
     * match topics by those two values.
     */
    private List<GsPublishTagItem> selectedTopics;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getArticalId() {
        return articalId;
    }

    public void setArticalId(long articalId) {
        this.articalId = articalId;
    }

    public List<GsImageInfo> getGsImageInfos() {
        return gsImageInfos;
    }

    public void setGsImageInfos(List<GsImageInfo> gsImageInfos) {
        this.gsImageInfos = gsImageInfos;
    }

    public boolean getCheckWater() {
        return checkWater;
    }

    public void setCheckWater(boolean checkWater) {
        this.checkWater = checkWater;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public boolean isVideoLand() {
        return videoLand;
    }

    public void setVideoLand(boolean videoLand) {
        this.videoLand = videoLand;
    }

    public String getVideoCoverFn() {
        return videoCoverFn;
    }

    public void setVideoCoverFn(String videoCoverFn) {
        this.videoCoverFn = videoCoverFn;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public GsPublishPoiItem getPois() {
        return pois;
    }

    public void setPois(GsPublishPoiItem pois) {
        this.pois = pois;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public long getSourceType() {
        return sourceType;
    }

    public void setSourceType(long sourceType) {
        this.sourceType = sourceType;
    }

    public List<GsPublishTagItem> getSelectedTopics() {
        return selectedTopics;
    }

    public void setSelectedTopics(List<GsPublishTagItem> selectedTopics) {
        this.selectedTopics = selectedTopics;
    }
}
