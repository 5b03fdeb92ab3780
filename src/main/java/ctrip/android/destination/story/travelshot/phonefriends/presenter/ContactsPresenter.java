/*
 * Keeps one view reference, set by attachView and cleared by detachView, and checks it before each
 * call on the view, including inside network callbacks. getContacts turns the phone's contact rows
 * into a list the caller passes to loadFriends, which sends it to the server page by page. follow
 * and followAll share one follow request with a list of client auths; a successful answer goes to
 * the view as one row's position or as a whole-list result. Failed follow requests reach the view
 * with no call.
 */
package ctrip.android.destination.story.travelshot.phonefriends.presenter;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.annotation.Nullable;

import ctrip.android.destination.library.utils.communication.GSCallback;
import ctrip.android.destination.repository.remote.GSApiManager;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsContactDto;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsFriendUserInfos;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShootAttention;
import ctrip.android.destination.story.travelshot.phonefriends.contract.ContactFriendsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone contacts and asks the server which of them are users, and follows them. Answers
 * that come after detachView are dropped.
 */
public class ContactsPresenter {

    /**
     * Null before attachView and after detachView; each callback reads it at the moment the answer
     * arrives, so a late answer is not delivered.
     */
    private ContactFriendsContract view;

    public void attachView(ContactFriendsContract view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    /**
     * Every phone number in the contacts with its contact's name, numbers without spaces or dashes;
     * a number that comes twice is kept once. Needs READ_CONTACTS.
     */
    public List<GsContactDto> getContacts() {
        List<GsContactDto> contacts = new ArrayList<>();
        // Without a view there is no Context to get a ContentResolver from, so an empty list comes
        // back instead of a failure.
        if (view == null) {
            return contacts;
        }
        ContentResolver resolver = view.getContext().getContentResolver();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        // A null cursor from the content resolver is treated as no contacts.
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 is the display name, 1 the number.
                String number = cursor.getString(1);
                if (number == null) {
                    continue;
                }
                GsContactDto contact = new GsContactDto();
                contact.setContactName(cursor.getString(0));
                // Only spaces and dashes are stripped; for example "123 45-67" becomes "1234567",
                // while brackets or a plus sign stay.
                contact.setPhone(number.replace(" ", "").replace("-", ""));
                // List.contains compares through GsContactDto.equals, so what counts as a repeat
                // is decided there.
                if (!contacts.contains(contact)) {
                    contacts.add(contact);
                }
            }
        } finally {
            // Runs in finally so the cursor is closed even when reading a row throws.
            cursor.close();
        }
        return contacts;
    }

    /**
     * Shows the contacts that are users, or the empty view when there are no contacts or the
     * request fails.
     */
    public void loadFriends(List<GsContactDto> contacts, int pageIndex) {
        // A null or empty list sends no request and goes straight to the empty view.
        if (contacts == null || contacts.isEmpty()) {
            if (view != null) {
                view.showEmptyView();
            }
            return;
        }
        // pageIndex is passed through unchanged; which page to ask for is up to the caller.
        GSApiManager.getContactFriends(contacts, pageIndex, new GSCallback<GsFriendUserInfos>() {
            @Override
            public void onSuccess(@Nullable GsFriendUserInfos friends) {
                if (view != null) {
                    // friends may be null here; the contract lets showFriends take null.
                    view.showFriends(friends);
                }
            }

            @Override
            public void onFailure(@Nullable Integer httpCode, @Nullable String msg) {
                if (view != null) {
                    view.showEmptyView();
                }
            }
        });
    }

    /**
     * The single client auth is wrapped in a one-element list so one follow uses the same request
     * as followAll; position is final so the callback can name the row.
     */
    public void follow(final int position, String clientAuth) {
        List<String> clientAuths = new ArrayList<>();
        clientAuths.add(clientAuth);
        GSApiManager.followUsers(clientAuths, new GSCallback<GsTravelShootAttention>() {
            @Override
            public void onSuccess(@Nullable GsTravelShootAttention attention) {
                // A success with a null body gives the view no call.
                if (view != null && attention != null) {
                    view.onFollowSuccess(position, attention);
                }
            }

            // Left empty, so a failed follow gives the view no call and the row stays as it was.
            @Override
            public void onFailure(@Nullable Integer httpCode, @Nullable String msg) {
            }
        });
    }

    public void followAll(List<String> clientAuths) {
        GSApiManager.followUsers(clientAuths, new GSCallback<GsTravelShootAttention>() {
            @Override
            public void onSuccess(@Nullable GsTravelShootAttention attention) {
                if (view != null && attention != null) {
                    view.onFollowAllSuccess(attention);
                }
            }

            @Override
            public void onFailure(@Nullable Integer httpCode, @Nullable String msg) {
            }
        });
    }
}
