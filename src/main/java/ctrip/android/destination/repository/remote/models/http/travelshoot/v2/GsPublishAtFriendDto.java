package ctrip.android.destination.repository.remote.models.http.travelshoot.v2;

import java.io.Serializable;

/**
 * A user @-mentioned in a post's text: the user's id, the shown name ("@" + nick name), the links to the
 * user's page, and the kind of mention (2: a user).
 */
public class GsPublishAtFriendDto implements Serializable {

    private String id;
    private String name;
    private String appUrl;
    private String h5Url;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
