/*
 * Two contacts with the same phone are equal even when their names differ.
 * GSApiManager.getContactFriends sends only each contact's phone.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import android.text.TextUtils;
import java.io.Serializable;

/**
 * A phone contact. Two contacts are equal when their phone numbers are.
 */
public class GsContactDto implements Serializable {

    private String contactName;
    private String phone;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GsContactDto)) {
            return false;
        }
        // TextUtils.equals accepts null, so two contacts without a phone are equal.
        return TextUtils.equals(phone, ((GsContactDto) o).phone);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null phone hashes to 0, so a HashSet keeps one contact per phone
        // number.
        return phone == null ? 0 : phone.hashCode();
    }
}
