/*
 * Tests the story map page end to end. Stories are posted to AppServer's publish endpoint, the
 * logged-in user is chosen through the login.user system property, and the device position through
 * CTLocationUtil's cached coordinate. The bus then opens the map page, and the test reads the
 * three count buttons and drives the WebView's "gs_map" JavaScript bridge. The second test opens
 * the page without a login, checks the failure state, then sets a user and presses the refresh
 * view, which must reload the counts and replace the WebView. setUp and tearDown keep server data,
 * user and coordinate from leaking between tests.
 */
package ctrip.android.destination.story.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.story.DestinationStoryBusObject;
import ctrip.android.destination.story.R;
import ctrip.android.destination.view.common.GSGenericFragmentActivity;
import ctrip.android.httpv2.server.AppServer;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;

@RunWith(RobolectricTestRunner.class)
public class GS_StoryMapFragmentTest {

    @Before
    public void setUp() {
        // Published stories live in AppServer, so it is reset to keep one test's stories out of
        // the next test's counts.
        AppServer.reset();
    }

    @After
    public void tearDown() {
        System.clearProperty("login.user");
        // Puts back the (-180, -180) coordinate so a position set by one test does not reach the
        // next.
        CTLocationUtil.setCachedCoordinate(new CTCoordinate2D(-180.0, -180.0));
    }

    /** A story published by a user at a place, as the publish service receives it. */
    private static void publish(String user, long poiId, long districtId) throws Exception {
        // The user name is embedded in the head's auth ticket as "ticket-<user>", which is how the
        // stories of different users are told apart in the counts below; each story carries one
        // content item of type 3 and the given poi and district ids.
        JSONObject body = JSON.parseObject("{head:{auth:'ticket-" + user + "'}, guid:'g', cugDetail:{cugId:0,"
                + " contentList:[{contentType:3, text:'t'}], placeInfo:{poiId:" + poiId + ", districtInfo:{districtId:" + districtId + "}}}}");
        AppServer.get().call("story/publish", body);
    }

    /** The map page opened by the bus as the host calls it. */
    private static Activity openMap() {
        CtripBaseActivity host = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        // The paipaimap job returns no page; it starts an activity from the host, and the test
        // takes that intent and builds the page from it.
        new DestinationStoryBusObject("destination_story").doDataJob(host, "destination_story/paipaimap");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GSGenericFragmentActivity.class.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(GSGenericFragmentActivity.class, started).setup().get();
        // The page loads its data through posted work, so the looper is drained before any view is
        // read.
        ShadowLooper.idleMainLooper();
        return page;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static ShadowWebView mapView(Activity page) {
        ViewGroup container = page.findViewById(R.id.map_container);
        // Exactly one child is required, so after a retry the old WebView must have been replaced,
        // not joined by a second one.
        assertEquals(1, container.getChildCount());
        return shadowOf((WebView) container.getChildAt(0));
    }

    @Test
    public void busMapGivesTheUsersCountsAndMarkersToThePage() throws Exception {
        publish("旅行者小周", 75595, 2);
        publish("旅行者小周", 75634, 2);
        publish("旅行者小周", 77213, 428);
        publish("山海之间", 78453, 308);
        System.setProperty("login.user", "旅行者小周");
        CTLocationUtil.setCachedCoordinate(new CTCoordinate2D(31.23, 121.47));

        Activity page = openMap();
        // The logged-in user has three stories at three places in districts 2, 2 and 428; the
        // fourth story, by another user, is not counted.
        assertEquals(Arrays.asList("2", "2", "3"), Arrays.asList(text(page, R.id.btn_country_count),
                text(page, R.id.btn_city_count), text(page, R.id.btn_poi_count)));
        ShadowWebView web = mapView(page);
        assertTrue(web.getLastLoadedUrl().endsWith("destination/map/index.html#map/native/gmap.html"));
        GS_StoryMapFragment.MapJsBridge bridge = (GS_StoryMapFragment.MapJsBridge) web.getJavascriptInterface("gs_map");

        bridge.initgooglemap();
        // initgooglemap writes the cached coordinate into the script as an object literal, so both
        // 31.23 and 121.47 appear in it.
        assertTrue(web.getLastEvaluatedJavascript().contains("lat:31.23,"));
        assertTrue(web.getLastEvaluatedJavascript().contains("lng:121.47}"));

        bridge.addmarker();
        String js = web.getLastEvaluatedJavascript();
        String prefix = "gs_map_native_mark.addMarkerListAndShowAll(";
        assertTrue(js.startsWith(prefix));
        // Cutting off the prefix and the last two characters that close the call leaves only the
        // JSON array of markers.
        JSONArray markers = JSON.parseArray(js.substring(prefix.length(), js.length() - 2));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < markers.size(); i++) {
            names.add(markers.getJSONObject(i).getString("name"));
        }
        // Marker names come back in the order the user published the three stories; the other
        // user's place is absent.
        assertEquals(Arrays.asList("外滩", "东方明珠", "清水寺"), names);
        assertEquals(34.994856, markers.getJSONObject(2).getDoubleValue("lat"), 1e-6);

        // A marker click passes a JSON object with the poi id, and the page answers with a toast
        // naming that place.
        bridge.markerclick("{\"id\":77213}");
        assertEquals("清水寺", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapFailsWithoutLoginAndTheRetryLoadsIt() throws Exception {
        publish("旅行者小周", 75713, 1);
        Activity page = openMap();
        // Without a logged-in user the data request fails, so the count buttons stay empty.
        assertEquals("", text(page, R.id.btn_poi_count));
        ShadowWebView first = mapView(page);
        // the page loaded before any data asks for its markers
        ((GS_StoryMapFragment.MapJsBridge) first.getJavascriptInterface("gs_map")).addmarker();
        // With no data loaded the bridge evaluates no script, so the marker request is a no-op.
        assertNull(first.getLastEvaluatedJavascript());
        // The refresh control is found by its label text inside the loading view.
        View refresh = findText(page.findViewById(R.id.gs_loadingv), "刷新");
        assertTrue(refresh.isShown());

        System.setProperty("login.user", "旅行者小周");
        refresh.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1", text(page, R.id.btn_poi_count));
        // Retrying destroys the first WebView and adds a new one that loads the map page again.
        assertTrue(first.wasDestroyCalled());
        assertTrue(mapView(page).getLastLoadedUrl().endsWith("gmap.html"));
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given string, or null
     * when none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
