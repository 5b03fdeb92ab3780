/*
 * Wraps a list of GsHomeUserSeting beans. The list is null until setUserSettings is called, and
 * the setter keeps the given list itself, not a copy.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;
import java.util.List;

/**
 * The user's settings asked for.
 */
public class GsHomeUserSettingResponse implements Serializable {

    private List<GsHomeUserSeting> userSettings;

    public List<GsHomeUserSeting> getUserSettings() {
        return userSettings;
    }

    public void setUserSettings(List<GsHomeUserSeting> userSettings) {
        this.userSettings = userSettings;
    }
}
