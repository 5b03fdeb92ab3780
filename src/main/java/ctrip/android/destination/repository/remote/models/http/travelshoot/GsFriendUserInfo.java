package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * A phone contact who has an account: the phone matched, the name in the contacts, and the user.
 */
public class GsFriendUserInfo implements Serializable {

    private String phone;
    private String contactName;
    private GsUserBase userBase;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public GsUserBase getUserBase() {
        return userBase;
    }

    public void setUserBase(GsUserBase userBase) {
        this.userBase = userBase;
    }
}
