/*
 * One element of GsCirQuanziInfoSummary.QuanziInfo's tag list, parsed from the getCircleSummary
 * answer; id and tagName are stored as given.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * One tag of a circle's tag list.
 */
public class GsCirTagDto implements Serializable {

    private long id;
    private String tagName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
