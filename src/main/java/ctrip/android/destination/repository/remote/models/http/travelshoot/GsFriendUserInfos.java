/*
 * Answer class of GSApiManager.getContactFriends for one page of contacts.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;
import java.util.List;

/**
 * The contacts that matched users.
 */
public class GsFriendUserInfos implements Serializable {

    /**
     * Has no default list, so it stays null when the answer omits it.
     */
    private List<GsFriendUserInfo> friendUserList;

    public List<GsFriendUserInfo> getFriendUserList() {
        return friendUserList;
    }

    public void setFriendUserList(List<GsFriendUserInfo> friendUserList) {
        this.friendUserList = friendUserList;
    }
}
