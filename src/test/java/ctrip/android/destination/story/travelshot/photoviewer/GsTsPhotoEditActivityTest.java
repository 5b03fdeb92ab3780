/*
 * Tests the photo editor as it is reached from the publish screen, reusing the setup and static
 * helpers of GsTravelShotPublishActivityTest. Setup reports GL ES 2.0 support and launches the
 * publish screen with two solid-colour photos, the first tagged with a place. Each test taps a
 * photo in the strip, builds the editor from the intent that was started for a result, acts on it
 * and waits for it to finish. It then hands the editor's result back to the publish screen through
 * receiveResult. The assertions check the uploaded post, the photos left after deleting or
 * discarding, and that neighbouring pages get decoded.
 */
package ctrip.android.destination.story.travelshot.photoviewer;

import static ctrip.android.destination.story.select.GsMediaSelectActivityTest.waitUntil;
import static ctrip.android.destination.story.travelshot.publish.ui.GsTravelShotPublishActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShotRequestPoi;
import ctrip.android.destination.story.R;
import ctrip.android.destination.story.travelshot.filter.FilterPage;
import ctrip.android.destination.story.travelshot.publish.ui.GsTravelShotPublishActivity;
import ctrip.android.destination.story.travelshot.publish.ui.GsTravelShotPublishActivityTest;
import ctrip.android.destination.story.travelshot.publish.ui.view.GsDragView;
import ctrip.android.httpv2.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class GsTsPhotoEditActivityTest {
    /**
     * An instance is needed only to run the publish test's own setUp and tearDown; its other
     * helpers are statically imported.
     */
    private final GsTravelShotPublishActivityTest area = new GsTravelShotPublishActivityTest();
    private GsTravelShotPublishActivity page;

    @Before
    public void setUp() throws Exception {
        area.setUp();
        // 0x20000 puts major version 2 in the upper 16 bits, so any check of the device
        // configuration sees OpenGL ES 2.0 support.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        CtripBaseActivity host = host();
        ArrayList<GsImageInfo> images = new ArrayList<>();
        // The first photo is grey, with equal red and blue, so a colour shift from a filter is
        // measurable in the later pixel check.
        images.add(image("c.jpg", Color.GRAY));
        images.add(image("d.jpg", Color.GREEN));
        // The place is set only on the first photo, and the filter test asserts it survives a
        // round trip through the editor.
        images.get(0).setPois(JSON.parseArray("[{poiId:75595,poiType:3,poiName:'外滩',districtId:2}]", GsTravelShotRequestPoi.class));
        GsTravelShotPublishActivity.launchWithImages(host, images, "home", "1");
        page = open(host).get();
    }

    @After
    public void tearDown() {
        area.tearDown();
    }

    /** Taps the photo at index in the publish screen's strip and brings up the editor it starts. */
    private ShadowActivity.IntentForResult openEditor(int index) {
        tapItem((RecyclerView) page.findViewById(R.id.recyclerView), index);
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(GsTsPhotoEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        return edit;
    }

    /**
     * Polls at most 600 times, sleeping 50 ms and idling 50 ms each round, so it gives up after
     * about 30 s of sleeping. The sleeps let background work run, while idle advances the main
     * looper. The failure message shows the latest toast to explain why the editor stayed open.
     */
    private static void waitUntilFinishing(Activity activity) throws Exception {
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue("still open after: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), activity.isFinishing());
    }

    /** Waits until the editor's page at index has its photo decoded, so it shows it. */
    private static void waitUntilShown(GsTsPhotoEditActivity editor, int index) throws Exception {
        waitUntil(() -> {
            // Reads the private fields pageFilters and sourceBitmap by name, so renaming either
            // field in the editor breaks this wait.
            List<FilterPage> pages = ReflectionHelpers.getField(editor, "pageFilters");
            return ReflectionHelpers.getField(pages.get(index), "sourceBitmap") != null;
        });
    }

    @Test
    public void filterChosenInTheEditorIsCarriedBackAndPublishedWithThePhotosTag() throws Exception {
        ShadowActivity.IntentForResult edit = openEditor(0);
        GsTsPhotoEditActivity editor = Robolectric.buildActivity(GsTsPhotoEditActivity.class, edit.intent).setup().get();
        // Gives the editor time to fill its filter list before the item at position 1 is tapped.
        idle(200);
        tap(((RecyclerView) editor.findViewById(R.id.filter_list)).getChildAt(1));
        tap(editor.findViewById(R.id.btn_add));
        waitUntilFinishing(editor);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor is not really launched by the page here, so its result is delivered by hand
        // with the original intent, which carries the matching request code.
        shadowOf(page).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        ((EditText) page.findViewById(1141506154)).setText("滤镜下的外滩");
        choosePlace(page);
        tap(page.findViewById(1141506186));
        tap(page.findViewById(1141506150));

        // onlyPost expects exactly one submitted post; node 0 is the edited grey photo and node 1
        // is the untouched second photo.
        JSONObject first = onlyPost().getJSONArray("nodes").getJSONObject(0);
        Bitmap uploaded = BitmapFactory.decodeFile(AppServer.get().localFileOf(first.getJSONObject("imageInfo").getString("originalUrl")).getPath());
        // Once the chosen filter is applied, the grey source at pixel (32, 24) must have red
        // exceed blue by more than 20.
        int pixel = uploaded.getPixel(32, 24);
        assertTrue(Color.red(pixel) > Color.blue(pixel) + 20);
        assertEquals("外滩", first.getJSONArray("pois").getJSONObject(0).getString("poiName"));
        // The second photo never passed through the editor, so its uploaded URL still ends with
        // its own file name.
        assertTrue(onlyPost().getJSONArray("nodes").getJSONObject(1).getJSONObject("imageInfo").getString("originalUrl").endsWith("_d.jpg"));
    }

    @Test
    public void deletingPhotosHandsBackTheRestAndDiscardingKeepsThemAll() throws Exception {
        ShadowActivity.IntentForResult edit = openEditor(0);
        GsTsPhotoEditActivity editor = Robolectric.buildActivity(GsTsPhotoEditActivity.class, edit.intent).setup().get();
        idle(200);
        // Confirms the delete and then presses back and confirms again, which discards the
        // editor's changes. Both photos are therefore expected back on the page.
        tap(editor.findViewById(R.id.btn_delete));
        tap(dialogView(editor, "notWifiDialog").findViewById(R.id.gs_common_dialog_right));
        editor.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        tap(dialogView(editor, "notWifiDialog").findViewById(R.id.gs_common_dialog_right));
        waitUntilFinishing(editor);
        shadowOf(page).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(2, ((GsDragView) page.findViewById(1141506153)).getData().size());

        // This time the delete is kept with btn_add, so only the first photo, c.jpg, should
        // remain.
        edit = openEditor(1);
        editor = Robolectric.buildActivity(GsTsPhotoEditActivity.class, edit.intent).setup().get();
        idle(200);
        tap(editor.findViewById(R.id.btn_delete));
        tap(dialogView(editor, "notWifiDialog").findViewById(R.id.gs_common_dialog_right));
        tap(editor.findViewById(R.id.btn_add));
        waitUntilFinishing(editor);
        shadowOf(page).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ArrayList<GsImageInfo> left = ((GsDragView) page.findViewById(1141506153)).getData();
        assertEquals(1, left.size());
        assertTrue(left.get(0).getOriginalUrl().endsWith("/c.jpg"));
    }

    @Test
    public void thePhotosNextToTheShownOneAreLoadedOnOpeningSwipingAndDeleting() throws Exception {
        // Replaces the two-photo page from setUp with a fresh one holding four photos, so index 2
        // has a neighbour on each side.
        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.launchWithImages(host, images("p0.jpg", "p1.jpg", "p2.jpg", "p3.jpg"), "home", "1");
        page = open(host).get();

        // Opens at index 2 and swipes to index 1, then expects page 0, the new neighbour, to be
        // decoded.
        GsTsPhotoEditActivity editor = Robolectric.buildActivity(GsTsPhotoEditActivity.class, openEditor(2).intent).setup().get();
        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(1);
        waitUntilShown(editor, 0);

        editor = Robolectric.buildActivity(GsTsPhotoEditActivity.class, openEditor(1).intent).setup().get();
        // Opening at index 1 should load page 0 at once. After the shown photo is deleted, page 2
        // of the shortened list must also get decoded.
        waitUntilShown(editor, 0);
        tap(editor.findViewById(R.id.btn_delete));
        tap(dialogView(editor, "notWifiDialog").findViewById(R.id.gs_common_dialog_right));
        waitUntilShown(editor, 2);
    }
}
