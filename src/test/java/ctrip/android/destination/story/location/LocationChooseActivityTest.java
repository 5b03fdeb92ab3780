/*
 * Tests the location chooser as the editor opens it. launch() on a host must start the chooser for
 * a result with request code 1234, and the test builds the chooser from that very intent. Typing
 * into the search field drives the result list, and the choice comes back as the SELECT_LOCATION
 * serializable extra of an OK result. AppServer is reset before each test so server state does not
 * carry over. One test gets nearby places from a real position and picks one by keyword, the other
 * starts at "0","0" and checks the not-found view and the "no location" choice.
 */
package ctrip.android.destination.story.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.story.R;
import ctrip.android.httpv2.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LocationChooseActivityTest {

    @Before
    public void cleanServer() {
        AppServer.reset();
    }

    /** Launches the chooser as the editor does and opens the screen from the intent that the launch made. */
    private static LocationChooseActivity open(String lat, String lon) {
        CtripBaseActivity host = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        LocationChooseActivity.launch(host, lat, lon, "0", "0");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The request code is asserted because the editor matches its result by it.
        assertEquals(1234, started.requestCode);
        LocationChooseActivity activity = Robolectric.buildActivity(LocationChooseActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_input)).setText(text);
        // Text changes trigger a search through posted work, so the looper is drained before the
        // list is read.
        ShadowLooper.idleMainLooper();
    }

    private static LocationChooseActivity.LocationInfo chosen(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        return (LocationChooseActivity.LocationInfo) result.getSerializableExtra("SELECT_LOCATION");
    }

    @Test
    public void nearbyPlacesThenAKeywordGiveTheTappedPlace() {
        LocationChooseActivity activity = open("39.9163", "116.3972");
        ListView list = activity.findViewById(R.id.lv_result);
        // A real position fills the list with thirteen nearby places before any keyword is typed,
        // led by the place named below.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("故宫博物院", ((LocationChooseActivity.LocationInfo) list.getAdapter().getItem(0)).name);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_current_location).getVisibility());

        type(activity, "西湖");
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convert view builds a fresh row, and clicking it runs the row's own
        // click handler, which sets the result.
        list.getAdapter().getView(0, null, list).performClick();

        LocationChooseActivity.LocationInfo place = chosen(activity);
        assertEquals(75600, place.poiId);
        assertEquals("西湖", place.name);
        assertEquals("杭州", place.districtName);
        assertEquals(14, place.districtId);
    }

    @Test
    public void withoutPositionAKeywordWithoutMatchShowsNotFoundAndNoLocationCanBeChosen() {
        LocationChooseActivity activity = open("0", "0");
        ListView list = activity.findViewById(R.id.lv_result);
        // With position "0","0" no nearby search fills the list, so no adapter is set at all.
        assertNull(list.getAdapter());

        type(activity, "火星");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_location_unavailable).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // The not-found message quotes the typed keyword, here the one just entered.
        assertEquals("迷路了，找不到“火星”", ((TextView) activity.findViewById(R.id.textView5)).getText().toString());

        // Clearing the keyword hides the not-found view again.
        type(activity, "");
        assertEquals(View.GONE, activity.findViewById(R.id.tv_location_unavailable).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(1141440542).getVisibility());

        activity.findViewById(R.id.tv_none_location).performClick();
        LocationChooseActivity.LocationInfo place = chosen(activity);
        assertEquals(0, place.poiId);
        // Choosing no location returns poi id 0 and the default name of a newly built
        // LocationInfo.
        assertEquals(new LocationChooseActivity.LocationInfo().name, place.name);
    }
}
