/*
 * Drives the travel-shot publish page end to end under Robolectric. Each test launches the page
 * from a plain host activity through one of its static start methods, then acts on its views,
 * dialogs and the child screens it starts. It then reads the single post that AppServer holds. The
 * helpers share an order: open takes the intent the start method left on the host, idle advances
 * the main looper so delayed work runs, and waitFor also sleeps on the real clock so work on other
 * threads can finish.
 */
package ctrip.android.destination.story.travelshot.travelshotpublish.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShootStorage;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPhotoEditModel;
import ctrip.android.destination.story.R;
import ctrip.android.destination.story.travelshot.photoviewer.GsTsPhotoEditActivity;
import ctrip.android.destination.story.travelshot.publish.ui.view.GsDragView;
import ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet.dialogs.GsTsPoerErrorDialog;
import ctrip.android.httpv2.server.AppServer;
import ctrip.android.view.h5.CtripH5Manager;
import ctrip.business.util.CheckDoubleClick;

@RunWith(RobolectricTestRunner.class)
public class GsTravelShotPublishActivityTest {

    @Before
    public void setUp() {
        // A logged-in user is needed for a post to be stored: the login test clears this property
        // and expects nothing on the server until it is set again.
        System.setProperty("login.user", "storyuser");
        System.setProperty("location.lat", "31.2402");
        System.setProperty("location.lng", "121.4905");
        // These three are shared across tests. Without the resets, onlyPost could see an earlier
        // test's post, lastOpenedUrl an earlier URL, and a new page the place, topic or text left
        // in storage by another test.
        AppServer.reset();
        CtripH5Manager.OPENED_URLS.clear();
        GsTravelShootStorage.getInstance().reset();
        // the host's double-tap guard keeps the time of the last tap of an earlier test: start it now
        CheckDoubleClick.isFastDoubleClick();
    }

    @After
    public void tearDown() {
        // Cleared so that later test classes in the same JVM do not start as this user or at this
        // location.
        System.clearProperty("login.user");
        System.clearProperty("location.lat");
        System.clearProperty("location.lng");
    }

    /**
     * A bare base activity to launch from; its shadow records the page intent instead of starting
     * it, so open can build the page itself.
     */
    private static CtripBaseActivity host() {
        return Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
    }

    private static GsTravelShotPublishActivity open(Activity host) {
        // getNextStartedActivity removes the intent it returns, so each start call can be opened
        // only once.
        Intent intent = shadowOf(host).getNextStartedActivity();
        GsTravelShotPublishActivity page = Robolectric.buildActivity(GsTravelShotPublishActivity.class, intent).setup().get();
        idle();
        return page;
    }

    /**
     * Advances the main looper in five steps of 600 ms, three seconds of looper time in all,
     * running each task due by each step, including tasks posted in an earlier step; it does not
     * wait for other threads, which is what waitFor adds.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    private static void click(Activity page, int id) {
        page.findViewById(id).performClick();
        idle();
    }

    /**
     * Sends a down event and, 50 ms later, an up event at the centre of the item through the
     * list's own touch dispatch, so item touch handlers see a real tap rather than a performClick;
     * the item must already be laid out, or findViewByPosition gives null.
     */
    private static void tap(RecyclerView list, int position) {
        View child = list.getLayoutManager().findViewByPosition(position);
        // Example: an item at left 0 and top 100, 360 wide and 200 high, is tapped at (180, 200).
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Writes a 40 by 30 JPEG at quality 90 into the app's files directory and returns its absolute
     * path; reusing a name overwrites the earlier file.
     */
    private static String photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Writes the text as UTF-8 bytes; tests use it for video files whose bytes are just text and
     * for a .jpg whose bytes are not an image.
     */
    private static String file(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file.getAbsolutePath();
    }

    /**
     * Polls at most 300 times, each round giving three seconds of looper time plus 100 ms of real
     * sleep, which bounds the wait at about 30 seconds of real time; the final call fails the test
     * if the condition still does not hold.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            idle();
            Thread.sleep(100);
        }
        assertTrue(done.call());
    }

    private static View dialogView(GsTravelShotPublishActivity page, int id) {
        // The page's dialogs are support DialogFragments under this one tag, so this reaches
        // whichever dialog is current; it throws if none is shown.
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("gsTsFrgDig");
        return dialog.getView().findViewById(id);
    }

    private static RecyclerView board(Activity page) {
        // The list inside the view with this id, which the poem test reads as a GsDragView;
        // tapping its items opens the trim or photo-edit screens.
        return page.findViewById(1141440591).findViewById(R.id.recyclerView);
    }

    /**
     * Clicks 1141440604, answers with a place through the same event the address callback uses,
     * then clicks 1141440620, which the handed-over test also clicks before publishing.
     */
    private static void choosePlaceAndAgree(GsTravelShotPublishActivity page) throws Exception {
        click(page, 1141440604);
        JSONObject place = new JSONObject();
        place.put("poiId", 75595L);
        place.put("poiType", 3);
        place.put("poiName", "外滩");
        place.put("districtId", 2L);
        // The event center takes an org.json object, so the fastjson object is converted through
        // its JSON text.
        CtripEventCenter.getInstance().sendMessage("CTDestTRDistributeVCAddressCallback", new org.json.JSONObject(place.toJSONString()));
        idle();
        click(page, 1141440620);
    }

    private static GsImageInfo local(String path) {
        GsImageInfo image = new GsImageInfo();
        image.setOriginalUrl("file://" + path);
        return image;
    }

    private static JSONObject onlyPost() {
        // The server keeps posts in a map; exactly one must be there, which checks both that a
        // publish stored something and that no second copy was made.
        assertEquals(1, AppServer.get().state().travelShots.size());
        return AppServer.get().state().travelShots.values().iterator().next();
    }

    private static String lastOpenedUrl() {
        // Throws if no URL was opened.
        return CtripH5Manager.OPENED_URLS.get(CtripH5Manager.OPENED_URLS.size() - 1);
    }

    /**
     * Publishes one local photo with a topic chip, typed text and a place, then expects the post,
     * the page closing and a URL carrying the new post's id and isNewPublish=1.
     */
    @Test
    public void photoPublishStoresThePostWithTextPlaceAndTopic() throws Exception {
        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.startPhotoPublish(host, new ArrayList<>(Collections.singletonList(local(photo("lake.jpg")))));
        GsTravelShotPublishActivity page = open(host);

        RecyclerView topics = page.findViewById(1141440615);
        // the page and its topic chips show only their own parts of the layouts they share with the story editor
        assertFalse(page.findViewById(ctrip.android.view.R.vid.dialog_title).isShown());
        assertFalse(topics.getLayoutManager().findViewByPosition(0).findViewById(R.vid.description_edit).isShown());
        // Clicking the first topic chip is what puts the one topic counted below into the post.
        topics.getLayoutManager().findViewByPosition(0).performClick();
        ((EditText) page.findViewById(1141440594)).setText("Evening walk by the river");
        choosePlaceAndAgree(page);
        // The click on 1141440588 is followed directly by the checks on the stored post, since
        // click idles the looper.
        click(page, 1141440588);

        JSONObject post = onlyPost();
        assertEquals("Evening walk by the river", post.getString("content"));
        assertEquals("外滩", post.getJSONArray("pois").getJSONObject(0).getString("poiName"));
        assertEquals(1, post.getJSONArray("nodes").size());
        assertEquals(1, post.getJSONArray("topics").size());
        assertTrue(page.isFinishing());
        assertTrue(lastOpenedUrl().contains("id=" + post.getLongValue("articleId") + "&isNewPublish=1"));
    }

    /**
     * Opens the trim screen from the first board item and answers it with a trimmed file, cover
     * and landscape flag. The date picker is then confirmed without moving it, so the shoot date
     * passed at start is the one sent.
     */
    @Test
    public void videoPublishSendsTheTrimmedVideoAndTheShootDate() throws Exception {
        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.startVideoPublish(host, file("walk.mp4", "video"), photo("walk.jpg"), false, "2023-07-15");
        GsTravelShotPublishActivity page = open(host);

        tap(board(page), 0);
        // The trim intent is used only as the request that receiveResult answers.
        Intent trim = shadowOf(page).getNextStartedActivity();
        Bundle trimmed = new Bundle();
        trimmed.putString("video_path", file("trimmed.mp4", "shorter video"));
        trimmed.putString("video_cover_path", photo("trimmed.jpg"));
        trimmed.putBoolean("is_video_land", true);
        shadowOf(page).receiveResult(trim, Activity.RESULT_OK, new Intent().putExtra("MEDIA_VIDEO_TRIM_BACK_CONTENT_COVER", trimmed));
        idle();
        // Tapping again shows the trim result was kept: the next trim request carries the
        // landscape flag the result returned.
        tap(board(page), 0);
        assertTrue(shadowOf(page).getNextStartedActivity().getBooleanExtra("is_video_land", false));

        click(page, 1141440599);
        android.app.DialogFragment picker = (android.app.DialogFragment) page.getFragmentManager().findFragmentByTag("travelshotdatedialog");
        picker.getDialog().findViewById(R.id.gs_date_picker_confirm_button).performClick();
        idle();
        ((EditText) page.findViewById(1141440594)).setText("Morning ferry");
        choosePlaceAndAgree(page);
        click(page, 1141440588);

        JSONObject post = onlyPost();
        // The test expects the uploaded video's URL to end with the trimmed file's name rather
        // than walk.mp4's.
        assertTrue(post.getJSONArray("nodes").getJSONObject(0).getJSONObject("videoInfo").getString("videoUrl").endsWith("_trimmed.mp4"));
        assertEquals("2023-07-15", post.getString("shootTimeDisplay"));
        assertEquals("Morning ferry", post.getString("content"));
        assertTrue(page.isFinishing());
    }

    /**
     * The video file does not exist when the first publish runs, so it fails with the toast and
     * stores nothing. Writing the file then lets the same page, without being reopened, upload and
     * publish on the second click.
     */
    @Test
    public void publishingAgainAfterTheVideoUploadFailedFourTimesUploadsAndPublishes() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "late.mp4");
        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.startVideoPublish(host, video.getAbsolutePath(), photo("late.jpg"), false, "2023-07-15");
        GsTravelShotPublishActivity page = open(host);
        ((EditText) page.findViewById(1141440594)).setText("Second try");
        choosePlaceAndAgree(page);
        click(page, 1141440588);
        assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppServer.get().state().travelShots.size());

        // Writes late.mp4 at the same path the page was started with; the returned path is not
        // needed.
        file("late.mp4", "video");
        click(page, 1141440588);
        assertEquals("Second try", onlyPost().getString("content"));
    }

    /**
     * With the login property cleared, the publish stores nothing; restoring it and clicking again
     * must publish from the same page, still holding its typed text.
     */
    @Test
    public void publishingAgainAfterThePostOfAnUploadedVideoFailedUploadsAndPublishes() throws Exception {
        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.startVideoPublish(host, file("swim.mp4", "video"), photo("swim.jpg"), false, "2023-07-15");
        GsTravelShotPublishActivity page = open(host);
        ((EditText) page.findViewById(1141440594)).setText("After login");
        choosePlaceAndAgree(page);
        System.clearProperty("login.user");
        click(page, 1141440588);
        assertEquals(0, AppServer.get().state().travelShots.size());

        System.setProperty("login.user", "storyuser");
        click(page, 1141440588);
        assertEquals("After login", onlyPost().getString("content"));
    }

    /**
     * The place, topic and text are put in the shared storage before launch, and a second topic of
     * type 3 then arrives through the tag event.
     */
    @Test
    public void handedOverPlaceTopicAndTextArePublishedButTwoActivityTopicsAreNot() throws Exception {
        GsTravelShootStorage storage = GsTravelShootStorage.getInstance();
        storage.setPoiId(75634L);
        storage.setPoiType(3);
        storage.setPoiName("东方明珠");
        storage.setTopicId(900L);
        storage.setTopicName("夏日挑战");
        storage.setTopicImageUrl("https://images.server.local/topic/900.jpg");
        storage.setContentText("Tower at dusk");
        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.startPhotoPublish(host, new ArrayList<>(Collections.singletonList(local(photo("tower.jpg")))));
        GsTravelShotPublishActivity page = open(host);
        CtripEventCenter.getInstance().sendMessage("CTDestTRDistributeVCTagCallback",
                new org.json.JSONObject("{\"topicId\":901,\"topicName\":\"秋日挑战\",\"type\":3}"));
        idle();
        click(page, 1141440620);

        // With both topics selected, the publish is refused with a toast and nothing is stored.
        click(page, 1141440588);
        assertEquals("同时只能参加一个赛道活动哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(AppServer.get().state().travelShots.isEmpty());
        RecyclerView topics = page.findViewById(1141440615);
        // After the first chip is clicked, the post holds a single topic, the one from storage.
        topics.getLayoutManager().findViewByPosition(0).performClick();
        click(page, 1141440588);

        JSONObject post = onlyPost();
        assertEquals("Tower at dusk", post.getString("content"));
        assertEquals("东方明珠", post.getJSONArray("pois").getJSONObject(0).getString("poiName"));
        assertEquals(1, post.getJSONArray("topics").size());
        assertEquals("夏日挑战", post.getJSONArray("topics").getJSONObject(0).getString("topicName"));
    }

    /**
     * Creates a post directly through the server's publish call with two uploaded photos, a place
     * and a topic, then opens the page in edit mode on its id.
     */
    @Test
    public void editUpdatesThePostWithTheNewTextAndThePhotosTheEditorKept() throws Exception {
        JSONObject shot = new JSONObject();
        JSONArray nodes = new JSONArray();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            JSONObject node = new JSONObject();
            node.put("nodeType", 2);
            node.put("imageInfo", new JSONObject(Collections.<String, Object>singletonMap("fname", AppServer.fileNameOf(AppServer.get().putFile(photo(name))))));
            nodes.add(node);
        }
        shot.put("nodes", nodes);
        shot.put("content", "Old text");
        shot.put("shootTimeDisplay", "2023-07-15");
        shot.put("pois", JSONArray.parseArray("[{\"poiId\":75595,\"poiType\":3,\"poiName\":\"外滩\",\"districtId\":2}]"));
        shot.put("topics", JSONArray.parseArray("[{\"topicId\":101,\"topicName\":\"城市漫步\"}]"));
        JSONObject request = JSONObject.parseObject("{\"head\":{\"auth\":\"ticket-storyuser\"},\"type\":\"publish\"}");
        request.put("tripShot", shot);
        // The result id is the post id that startEdit, the stored post and the final URL all use.
        long id = ((JSONObject) AppServer.get().call("travelshoot/publishTripShoot", request)).getJSONObject("result").getLongValue("resultId");

        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.startEdit(host, id);
        GsTravelShotPublishActivity page = open(host);
        EditText content = page.findViewById(1141440594);
        assertEquals("Old text", content.getText().toString());
        // The edit layout must span the window's full width.
        assertEquals(page.getWindow().getDecorView().getWidth(), page.findViewById(R.vid.ts_old_root).getWidth());

        // Tapping the second photo opens the photo editor with the post's images; its result keeps
        // only the first image, so one node remains.
        tap(board(page), 1);
        Intent editor = shadowOf(page).getNextStartedActivity();
        GsTsPhotoEditModel model = (GsTsPhotoEditModel) editor.getBundleExtra(GsTsPhotoEditActivity.KEY_BUNDLE).getSerializable(GsTsPhotoEditActivity.KEY_DATA);
        Bundle kept = new Bundle();
        kept.putSerializable("image_list", new ArrayList<>(model.getImageInfos().subList(0, 1)));
        shadowOf(page).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("bundle_image", kept));
        idle();
        content.setText("New text");
        click(page, 1141440588);

        JSONObject post = onlyPost();
        assertEquals(id, post.getLongValue("articleId"));
        assertEquals("New text", post.getString("content"));
        assertEquals(1, post.getJSONArray("nodes").size());
        assertEquals("城市漫步", post.getJSONArray("topics").getJSONObject(0).getString("topicName"));
        // isNewPublish=0 marks the URL opened after an edit, against 1 after a new post in the
        // first test.
        assertTrue(lastOpenedUrl().contains("id=" + id + "&isNewPublish=0"));
    }

    /**
     * 1141440595 starts writing a poem from the photo; the text appears asynchronously, so waitFor
     * both idles and sleeps.
     */
    @Test
    public void poemIsWrittenIntoTheTextAndItsPictureAddedToThePost() throws Exception {
        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.startPhotoPublish(host, new ArrayList<>(Collections.singletonList(local(photo("hill.jpg")))));
        final GsTravelShotPublishActivity page = open(host);
        final EditText content = page.findViewById(1141440594);

        click(page, 1141440595);
        waitFor(() -> content.getText().length() > 0);
        dialogView(page, R.id.gs_tsalbum_dialog_view_confirm).performClick();
        idle();
        dialogView(page, R.id.gs_tsalbum_poet_style_confirm).performClick();
        // Once the style is confirmed, the poem's picture is added beside the photo, giving two
        // items here and two nodes in the post.
        waitFor(() -> ((GsDragView) page.findViewById(1141440591)).getData().size() == 2);
        choosePlaceAndAgree(page);
        click(page, 1141440588);

        JSONObject post = onlyPost();
        assertEquals(content.getText().toString(), post.getString("content"));
        // The poem text spans several lines.
        assertTrue(post.getString("content").contains("\n"));
        assertEquals(2, post.getJSONArray("nodes").size());
    }

    /**
     * The first photo is text bytes, so writing from it fails and the error dialog replaces the
     * style dialog under the same tag.
     */
    @Test
    public void aPhotoThePoetCannotReadGivesAnErrorWhoseButtonOffersTheOtherPhoto() throws Exception {
        CtripBaseActivity host = host();
        ArrayList<GsImageInfo> images = new ArrayList<>();
        images.add(local(file("broken.jpg", "this is not a photo")));
        images.add(local(photo("good.jpg")));
        GsTravelShotPublishActivity.startPhotoPublish(host, images);
        final GsTravelShotPublishActivity page = open(host);
        EditText content = page.findViewById(1141440594);

        click(page, 1141440595);
        dialogView(page, R.id.gs_tsalbum_pic_style_btn_confirm).performClick();
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("gsTsFrgDig") instanceof GsTsPoerErrorDialog);
        assertEquals("照片辣眼，诗兴全无", ((TextView) dialogView(page, R.id.gs_tsalbum_dialog_poem_error_title)).getText().toString());
        // The error's cancel button returns to the picture choice, where the readable photo at
        // position 1 is chosen and the poem is then written.
        dialogView(page, R.id.gs_tsalbum_dialog_poem_error_btn_cancel).performClick();
        idle();
        RecyclerView choices = (RecyclerView) dialogView(page, R.id.gs_tsalbum_pic_style_recy);
        choices.getLayoutManager().findViewByPosition(1).performClick();
        dialogView(page, R.id.gs_tsalbum_pic_style_btn_confirm).performClick();
        waitFor(() -> content.getText().length() > 0);
    }

    /**
     * Destroying the page right after the poem starts must leave no task scheduled on the main
     * looper; getNextScheduledTaskTime gives Duration.ZERO when nothing is pending, so a repeating
     * ticker that outlived the page would fail this.
     */
    @Test
    public void leavingThePageWhileAPoemIsWrittenStopsItsProgressTicker() throws Exception {
        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.startPhotoPublish(host, new ArrayList<>(Collections.singletonList(local(photo("pond.jpg")))));
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<GsTravelShotPublishActivity> page = Robolectric.buildActivity(GsTravelShotPublishActivity.class, intent).setup();
        idle();
        page.get().findViewById(1141440595).performClick();
        page.pause().stop().destroy();
        idle();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * An error dialog that is up when the page is recreated must not come back on the new
     * instance.
     */
    @Test
    public void thePoemErrorShownWhenThePageIsRecreatedIsClosed() throws Exception {
        CtripBaseActivity host = host();
        ArrayList<GsImageInfo> images = new ArrayList<>();
        images.add(local(file("blurred.jpg", "this is not a photo")));
        images.add(local(photo("clear.jpg")));
        GsTravelShotPublishActivity.startPhotoPublish(host, images);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<GsTravelShotPublishActivity> controller = Robolectric.buildActivity(GsTravelShotPublishActivity.class, intent).setup();
        idle();
        GsTravelShotPublishActivity page = controller.get();
        click(page, 1141440595);
        dialogView(page, R.id.gs_tsalbum_pic_style_btn_confirm).performClick();
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("gsTsFrgDig") instanceof GsTsPoerErrorDialog);

        controller.recreate();
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("gsTsFrgDig"));
    }
}
