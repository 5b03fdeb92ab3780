/*
 * Serializable wrapper around one GsUserBase; userBase is null until set, so readers must check it
 * before using it.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * The logged-in user's page info.
 */
public class GsUserInfo implements Serializable {

    private GsUserBase userBase;

    public GsUserBase getUserBase() {
        return userBase;
    }

    public void setUserBase(GsUserBase userBase) {
        this.userBase = userBase;
    }
}
