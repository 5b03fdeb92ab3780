/*
 * Carries one circle post between the screen and the server: GSApiManager.publishCirclePost turns
 * it into JSON through its getters, and getCirclePost fills one through its setters. Every
 * property is a plain field with no checks or defaults, so list and object fields stay null until
 * set. The list getters return the stored lists themselves, so changing a returned list changes
 * the post.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;
import java.util.List;

/**
 * A circle post, as drafted, published or retrieved: media (mediaType 2 photos, 3 video), text, cover,
 * place, circle and date.
 */
public class GsCirPbDto implements Serializable {

    /**
     * Decides which media field goes with the post: 2 goes with gsImageInfos, 3 with
     * gsCirVideoInfo. Setting it changes neither field, so both can be filled at once.
     */
    private int mediaType;
    private boolean canEdit;
    private String content;
    private List<GsImageInfo> gsImageInfos;
    private GsCirVideoInfo gsCirVideoInfo;
    private List<GsPublishNode> nodes;
    /**
     * Stays null until set; publishCirclePost then sends the post without a cover object.
     */
    private GsCoverImage coverImage;
    private List<GsPublishPoiItem> pois;
    private GsCirQZInfoDto quanziDto;
    /**
     * The two shoot times are stored apart and neither is derived from the other, so setting
     * shootTime leaves shootTimeDisplay as it was.
     */
    private String shootTime;
    private String shootTimeDisplay;
    private int sourceType;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<GsImageInfo> getGsImageInfos() {
        return gsImageInfos;
    }

    public void setGsImageInfos(List<GsImageInfo> gsImageInfos) {
        this.gsImageInfos = gsImageInfos;
    }

    public GsCirVideoInfo getGsCirVideoInfo() {
        return gsCirVideoInfo;
    }

    public void setGsCirVideoInfo(GsCirVideoInfo gsCirVideoInfo) {
        this.gsCirVideoInfo = gsCirVideoInfo;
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

    public GsCirQZInfoDto getQuanziDto() {
        return quanziDto;
    }

    public void setQuanziDto(GsCirQZInfoDto quanziDto) {
        this.quanziDto = quanziDto;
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

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
