/*
 * Runs the contact-friends screen under Robolectric against a fake contacts provider and the
 * in-process AppServer. Each test resets the server, adds phone rows through addContact and
 * decides whether READ_CONTACTS is granted. Only then does it call open, which launches the screen
 * the same way the app does and drains the main looper. The first test checks which contacts are
 * listed and the follow, follow-all and row-open actions. The second test covers a denied
 * permission and the case where no contact matches.
 */
package ctrip.android.destination.story.travelshot.phonefriends.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.story.R;
import ctrip.android.destination.story.select.GsMediaSelectActivityTest.TableProvider;
import ctrip.android.httpv2.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class GsTravelShootContactFriendsActivityTest {

    @Before
    public void setUp() {
        // The login.user system property is process-wide, so tearDown clears it and later tests in
        // the same JVM start without it.
        System.setProperty("login.user", "storyuser");
        // followedByMe reads the follows held by AppServer, so resetting it here keeps follows
        // made in earlier tests out of the asserted sets.
        AppServer.reset();
        // Registers TableProvider under the contacts authority, so rows inserted by addContact are
        // what the screen's contact query sees.
        TableProvider.install(ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        System.clearProperty("login.user");
    }

    /**
     * Inserts one phone row holding exactly the given name and number, with no normalising, so
     * formatting variations reach the screen unchanged.
     */
    private static void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /**
     * Starting through the static start method on a real host tests the intent that start builds,
     * not a hand-made one. Idling the main looper afterwards lets posted loading and request
     * callbacks finish before the caller asserts.
     */
    private static GsTravelShootContactFriendsActivity open() {
        CtripBaseActivity host = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        GsTravelShootContactFriendsActivity.start(host);
        GsTravelShootContactFriendsActivity screen = Robolectric.buildActivity(GsTravelShootContactFriendsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Takes the union over every key of the follows map, so the assertions do not depend on which
     * key the current user's follows are stored under.
     */
    private static Set<Long> followedByMe() {
        Set<Long> all = new HashSet<>();
        for (Set<Long> followed : AppServer.get().state().follows.values()) {
            all.addAll(followed);
        }
        return all;
    }

    @Test
    public void contactsWhoAreUsersAreListedFollowedAndOpened() {
        // Two of the numbers contain dashes or spaces and the third is plain, yet exactly two rows
        // are expected, so punctuation must not stop a match while the third stays unmatched.
        addContact("Aunt May", "138-0000-0002");
        addContact("Ben", "138 0000 0003");
        addContact("Nobody", "13900000000");
        // The permission must be granted before open, because the screen checks it while it is
        // being set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        GsTravelShootContactFriendsActivity screen = open();

        RecyclerView list = screen.findViewById(R.id.rv_friends);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Aunt May", ((TextView) first.findViewById(R.id.tv_friend_contact_name)).getText().toString());

        // One follow click is expected to follow only user 900002 and to disable that row's button
        // once the looper has drained.
        first.findViewById(R.id.tv_friend_follow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new HashSet<>(Arrays.asList(900002L)), followedByMe());
        assertTrue(!list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_friend_follow).isEnabled());

        // Follow-all adds the remaining listed user, and the button is then expected to be GONE
        // because nobody is left to follow.
        screen.findViewById(R.id.tv_follow_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new HashSet<>(Arrays.asList(900002L, 900003L)), followedByMe());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_follow_all).getVisibility());

        // Tapping row 1 is expected to start a page whose data string carries that user's id as
        // clientAuth.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertTrue(home.getDataString().contains("clientAuth=900003"));
    }

    @Test
    public void aRefusedPermissionShowsItsHintAndNoMatchingContactTheEmptyView() {
        // Without a grant the screen requests the permission itself. The test answers with request
        // code 100 and the permissions that were actually asked, so the denial reaches the
        // screen's own handler.
        GsTravelShootContactFriendsActivity refused = open();
        String[] asked = shadowOf(refused).getLastRequestedPermission().requestedPermissions;
        refused.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, refused.findViewById(R.id.ll_permission_dined).getVisibility());

        // A granted permission with only an unmatched contact must show the empty view and an
        // adapter with zero items.
        addContact("Nobody", "13900000000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        GsTravelShootContactFriendsActivity alone = open();
        assertEquals(View.VISIBLE, alone.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(0, ((RecyclerView) alone.findViewById(R.id.rv_friends)).getAdapter().getItemCount());
    }
}
