/*
 * Serializable wrapper around one URL string, null until set. It has the same shape as
 * GsPublishTagImage but is a separate type.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * The icon of a topic.
 */
public class GsPublishTagIconImage implements Serializable {

    private String originalUrl;

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }
}
