/*
 * Held in GsCirPbDto.quanziDto, so it is sent by publishCirclePost and filled by getCirclePost. id
 * defaults to 0 and quanziTag stays null until set, so a post can name a circle without a tag.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * The circle a post goes to, and its chosen tag.
 */
public class GsCirQZInfoDto implements Serializable {

    private long id;
    private String quanziName;
    private GsCirQZTagDto quanziTag;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getQuanziName() {
        return quanziName;
    }

    public void setQuanziName(String quanziName) {
        this.quanziName = quanziName;
    }

    public GsCirQZTagDto getQuanziTag() {
        return quanziTag;
    }

    public void setQuanziTag(GsCirQZTagDto quanziTag) {
        this.quanziTag = quanziTag;
    }
}
