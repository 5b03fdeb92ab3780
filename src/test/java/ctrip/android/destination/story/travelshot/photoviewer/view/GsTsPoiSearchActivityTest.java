/*
 * Checks the place search screen started for a result. It starts from a photo's coordinates, lists
 * nearby places, filters them as text is typed, and returns the tapped place in the result extra
 * "poi". AppServer is reset before the test, so the listed places come from a fresh server state.
 */
package ctrip.android.destination.story.travelshot.photoviewer.view;

import static ctrip.android.destination.story.travelshot.publish.ui.GsTravelShotPublishActivityTest.host;
import static ctrip.android.destination.story.travelshot.publish.ui.GsTravelShotPublishActivityTest.idle;
import static ctrip.android.destination.story.travelshot.publish.ui.GsTravelShotPublishActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShotRequestPoi;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPoiSearchModel;
import ctrip.android.destination.story.R;
import ctrip.android.httpv2.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class GsTsPoiSearchActivityTest {

    @Before
    public void setUp() {
        AppServer.reset();
    }

    @Test
    public void placeNearThePhotoIsSearchedAndTheChosenOneHandedBack() {
        CtripBaseActivity host = host();
        // The coordinates are meant to drive the initial nearby search, and request code 31 must
        // be the one used to start the activity, as asserted below.
        GsTsPoiSearchModel model = new GsTsPoiSearchModel();
        model.setPicLat(30.2428);
        model.setPicLon(120.1488);
        model.setRequestCode(31);
        GsTsPoiSearchActivity.start(host, model);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(31, started.requestCode);
        GsTsPoiSearchActivity search = Robolectric.buildActivity(GsTsPoiSearchActivity.class, started.intent).setup().get();
        // Gives the nearby query time to return before the first row is checked and exactly 10
        // rows are counted.
        idle(200);
        RecyclerView rows = search.findViewById(R.id.result_list);
        assertEquals("西湖", ((TextView) rows.getChildAt(0).findViewById(R.id.poi_search_name)).getText().toString());
        assertEquals(10, rows.getAdapter().getItemCount());

        EditText input = search.findViewById(R.id.search_input);
        // A query with no match must show no_result_text. The later query for the same name as the
        // tagged place must narrow the list to one row.
        input.setText("不存在的地方");
        idle(200);
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_result_text).getVisibility());
        input.setText("外滩");
        idle(200);
        assertEquals(1, rows.getAdapter().getItemCount());
        // Tapping that row is expected to finish with RESULT_OK and a serializable "poi" extra
        // holding id 75595, its name and district 2, the same values the editor test tags its
        // first photo with.
        tap(rows.getChildAt(0));

        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        GsTravelShotRequestPoi poi = (GsTravelShotRequestPoi) shadowOf(search).getResultIntent().getSerializableExtra("poi");
        assertEquals(75595, poi.getPoiId());
        assertEquals("外滩", poi.getPoiName());
        assertEquals(2, poi.getDistrictId());
    }
}
