/*
 * Serializable cover picture with display and full URLs, size and picture id, built either field
 * by field or from a full URL alone.
 */
package ctrip.android.destination.story.write.serverconn;

import java.io.Serializable;

public class CoverPic implements Serializable {

    public String coverUrl;
    public long height;
    public long width;
    public String fullUrl;
    public Long pictureId = 0L;

    public CoverPic(String coverUrl, String fullUrl, Long pictureId) {
        super();
        this.coverUrl = coverUrl;
        this.fullUrl = fullUrl;
        this.pictureId = pictureId;
    }

    public CoverPic() {
    }

    /**
     * Fills only fullUrl, so coverUrl stays null, the sizes stay 0 and pictureId keeps its default
     * of 0.
     */
    public static CoverPic buildCoverPic(String fullUrl) {
        CoverPic coverPic = new CoverPic();
        coverPic.fullUrl = fullUrl;
        return coverPic;
    }

}
