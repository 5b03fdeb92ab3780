/*
 * Drives the story editor end to end through its own views. The editor is started as the host
 * starts it, through bus calls, and each screen it opens is answered with a crafted result intent.
 * Helpers write real JPEG photos and byte-filled clips to external storage, open the editor with a
 * place and picked media, and read back the adapter's models, row views, dialogs and the
 * in-process server state. The first group of tests covers whole jobs: building, saving,
 * publishing, the first-use guide and reopening a story. The second covers the rules those jobs
 * rest on: publish checks, cancellation, the poem fallback and picture exchange.
 */
package ctrip.android.destination.story.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.story.DestinationStoryBusObject;
import ctrip.android.destination.story.R;
import ctrip.android.destination.story.location.LocationChooseActivity;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.select.MultiSelectImageActivity;
import ctrip.android.destination.story.tags.TagChooseActivity;
import ctrip.android.destination.story.video.play.RemoteVideoPlayActivity;
import ctrip.android.destination.story.write.adapter.StoryAdapter;
import ctrip.android.destination.story.write.helper.DraftPictureStore;
import ctrip.android.destination.story.write.models.StoryCache;
import ctrip.android.destination.story.write.models.StoryEditModel;
import ctrip.android.destination.story.write.serverconn.StoryDBModel;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;
import ctrip.android.destination.story.write.tmpModel.VideoInfo;
import ctrip.android.httpv2.server.AppServer;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.view.h5.CtripH5Manager;
import ctrip.business.util.CheckDoubleClick;

/** The story editor, started by the bus as the host starts it, driven through its own views. */
@RunWith(RobolectricTestRunner.class)
public class GSStoryActivityTest {

    @Before
    public void setUp() {
        // The server and the opened-URL list are static and would carry stories and URLs into the
        // next test. onlyStory's count check and the URL size checks depend on both starting
        // empty.
        AppServer.reset();
        CtripH5Manager.OPENED_URLS.clear();
        System.setProperty("login.user", "storyuser");
        new File(DraftPictureStore.draftDir).mkdirs();
    }

    @After
    public void tearDown() {
        System.clearProperty("login.user");
        System.clearProperty("ab.170526_rab_poems");
        System.clearProperty("location.lat");
        System.clearProperty("location.lng");
        // Puts back a (-180, -180) cached coordinate, so a coordinate cached during one test does
        // not reach the next.
        CTLocationUtil.setCachedCoordinate(new CTCoordinate2D(-180, -180));
    }

    // ---- inputs and steps ----

    static File file(String name) {
        // Every fixture file lives under DCIM on external storage. The parent directory is created
        // so the stream opened on the file can be written.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        return file;
    }

    static MediaModel photo(String name) throws Exception {
        File file = file(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40x30 JPEG is written so the editor has a decodable picture to copy and
            // scale.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new MediaModel(ImageInfo.buildOneImage(file.getPath()));
    }

    static MediaModel clip(String name) throws Exception {
        File file = file(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The clip is 2048 zero bytes, not a playable video. Its 6000 duration comes only from
            // the VideoInfo set below.
            out.write(new byte[2048]);
        }
        VideoInfo info = new VideoInfo();
        info.setVideoPath(file.getPath());
        info.setDuration(6000);
        return new MediaModel(info);
    }

    static void idle() {
        // Runs one second of posted main-looper work. Most steps call this after a click, so
        // assertions see the settled views.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static CtripBaseActivity host() {
        return Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
    }

    static GSStoryActivity start(CtripBaseActivity host) {
        // Builds the editor from the intent the bus recorded on the host, then idles so work
        // posted during setup has run.
        GSStoryActivity editor = Robolectric.buildActivity(GSStoryActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        return editor;
    }

    /** The bus's writeStory with a place, then the photos and videos picked in the picker it opens. */
    static GSStoryActivity openEditor(MediaModel... media) throws Exception {
        CtripBaseActivity host = host();
        // writeStory gets 42L and "Lake". The tag test later finds Lake shown as the first tag,
        // with id 42 in its answer.
        new DestinationStoryBusObject("destination_story").doDataJob(host, "destination_story/writeStory", 42L, "Lake");
        GSStoryActivity editor = start(host);
        pick(editor, media);
        return editor;
    }

    static void answer(Activity activity, Class<?> screen, Intent data) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Checks that the pending request targets the expected screen before answering, so a wrong
        // screen fails here rather than in a later assertion.
        assertEquals(screen.getName(), request.getComponent().getClassName());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    /** The picker's answer; waits for the editor's copies of the pictures. */
    static void pick(Activity activity, MediaModel... media) throws Exception {
        // The picked media return under MEDIA_SELECT_LIST_CONTENT as an ArrayList of MediaModel.
        answer(activity, MultiSelectImageActivity.class, new Intent().putExtra("MEDIA_SELECT_LIST_CONTENT", new ArrayList<>(Arrays.asList(media))));
        // Polls with Thread.sleep every 20 ms for up to 1500 rounds, about 30 s, until no image
        // row still has the CACHED_URL marker; the copies finish outside the main looper, so
        // idling alone would not wait for them. Only an editor is polled; any other activity just
        // gets one idle.
        for (int i = 0; activity instanceof GSStoryActivity && i < 1500 && copying((GSStoryActivity) activity); i++) {
            Thread.sleep(20);
        }
        idle();
    }

    /**
     * An image row whose cached url is still the literal CACHED_URL has its copy pending. One such
     * row is enough to keep the wait going.
     */
    static boolean copying(GSStoryActivity editor) {
        for (StoryEditModel m : models(editor)) {
            if (m.getType() == StoryEditModel.IMAGE && "CACHED_URL".equals(m.getCachedUrl())) {
                return true;
            }
        }
        return false;
    }

    static List<StoryEditModel> models(GSStoryActivity editor) {
        return ((StoryAdapter) ((RecyclerView) editor.findViewById(R.id.recycler_view)).getAdapter()).getModels();
    }

    /**
     * Concatenates every model's type code in list order. Opening with one photo and one clip
     * gives "4010605", and comparing such strings checks row order after inserts, moves and
     * deletes.
     */
    static String types(GSStoryActivity editor) {
        StringBuilder s = new StringBuilder();
        for (StoryEditModel m : models(editor)) {
            s.append(m.getType());
        }
        return s.toString();
    }

    static View row(GSStoryActivity editor, int position) {
        RecyclerView list = editor.findViewById(R.id.recycler_view);
        // Scrolls first because RecyclerView binds only rows that are laid out.
        // findViewHolderForAdapterPosition would return null for an unbound position.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void title(GSStoryActivity editor, String title) {
        ((EditText) row(editor, 0).findViewById(1141440592)).setText(title);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Sets CheckDoubleClick's static lastClickTime to 0 before each click, so the time of an
     * earlier click in the same test cannot affect this one.
     */
    static void publish(GSStoryActivity editor) throws Exception {
        Field last = CheckDoubleClick.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        editor.findViewById(R.id.story_publish_post_button).performClick();
    }

    /** The progress dialog's text and cancel button (GS_ProcessDialog). */
    static ViewGroup progress() {
        // The dialog's layout root is taken by position from its content view.
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    static String progressText() {
        // The progress text is the second-to-last child of that root. The cancel test clicks the
        // last child.
        return ((TextView) progress().getChildAt(progress().getChildCount() - 2)).getText().toString();
    }

    static JSONObject onlyStory() {
        // Requires exactly one story on the server before returning its cugDetail, so a publish
        // that added a second story fails here.
        assertEquals(1, AppServer.get().state().stories.size());
        return AppServer.get().state().stories.values().iterator().next().getJSONObject("cugDetail");
    }

    static String contentTypes(JSONObject detail) {
        StringBuilder s = new StringBuilder();
        // Appends one digit per content entry, in contentList order.
        for (Object content : detail.getJSONArray("contentList")) {
            s.append(((JSONObject) content).getLongValue("contentType"));
        }
        return s.toString();
    }

    // ---- the jobs ----

    @Test
    public void buildAStoryFromPickedMediaTextMovesDeletesAndACover() throws Exception {
        // One photo and one clip give seven rows. Each later type string tracks an edit to that
        // list.
        GSStoryActivity editor = openEditor(photo("a.jpg"), clip("c.mp4"));
        assertEquals("4010605", types(editor));

        // The left plus on row 5 opens the picker that adds b.jpg. Row 7's plus and then its
        // center plus open the text input, whose text is confirmed with btnRight.
        row(editor, 5).findViewById(R.id.left_plus_button).performClick();
        pick(editor, photo("b.jpg"));
        View plus = row(editor, 7);
        plus.findViewById(R.id.plus_button).performClick();
        plus.findViewById(R.id.center_plus_button).performClick();
        idle();
        ((EditText) editor.findViewById(R.id.edt_txt)).setText("By the water");
        click(editor, R.id.btnRight);
        assertEquals("40106010205", types(editor));

        // Clicking this control on row 8 swaps codes 6 and 8 ("...6010205" becomes "...6020105"),
        // and the typed text is now the model at index 6.
        row(editor, 8).findViewById(2131624016).performClick();
        idle();
        assertEquals("40106020105", types(editor));
        assertEquals("By the water", models(editor).get(6).getText());

        // The browser is built from the peeked intent, so answer() can still take the same request
        // afterwards.
        row(editor, 8).findViewById(1141440600).performClick();
        GSStoryImageBrowseActivity browser = Robolectric.buildActivity(GSStoryImageBrowseActivity.class,
                shadowOf(editor).peekNextStartedActivityForResult().intent).setup().get();
        click(browser, R.id.cover);
        answer(editor, GSStoryImageBrowseActivity.class, shadowOf(browser).getResultIntent());
        assertTrue(models(editor).get(8).isCover());
        assertFalse(models(editor).get(2).isCover());

        // A long press opens a dialog 280 dp wide: 280 px at density 1.0, 560 at 2.0. Its
        // ts_old_root part is not shown.
        row(editor, 2).performLongClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.vid.ts_old_root).isShown());
        assertEquals(Math.round(280 * editor.getResources().getDisplayMetrics().density),
                ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth());
        ShadowDialog.getLatestDialog().findViewById(2131624614).performClick();
        idle();
        // Eleven codes drop to nine, and the cover flag set on index 8 is now at index 6, so the
        // two removed rows were above it.
        assertEquals("406020105", types(editor));
        assertTrue(models(editor).get(6).isCover());

        row(editor, 2).findViewById(1141440600).performClick();
        Intent player = shadowOf(editor).getNextStartedActivity();
        assertEquals(RemoteVideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("file://" + file("c.mp4").getPath(), player.getStringExtra("URL"));
    }

    @Test
    public void titleTagsPlaceAndAgreementInTheHeaderAndFooter() throws Exception {
        // The location properties are read by the code the editor uses; tearDown clears them.
        System.setProperty("location.lat", "30.25");
        System.setProperty("location.lng", "120.15");
        GSStoryActivity editor = openEditor(photo("a.jpg"));
        title(editor, "Lake walk");
        assertEquals("Lake walk", models(editor).get(0).getText());
        assertEquals("Lake", text(row(editor, 0), 1141440597));
        // The bar outside the list shows the same tag text as the header row. The bar's tags
        // control starts the tag screen with the current tags under FIELD_TAGS.
        assertEquals("Lake", text(editor.getWindow().getDecorView(), R.id.tags));
        editor.findViewById(R.id.tags).performClick();
        Intent fromBar = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("Lake", ((List<TagChooseActivity.TagInfo>) fromBar.getSerializableExtra("FIELD_TAGS")).get(0).name);

        row(editor, 0).findViewById(1141440596).performClick();
        // Lake keeps 42, the number writeStory was called with, and Sunset gets 0.
        ArrayList<TagChooseActivity.TagInfo> tags = new ArrayList<>(Arrays.asList(
                new TagChooseActivity.TagInfo("Lake", 42), new TagChooseActivity.TagInfo("Sunset", 0)));
        answer(editor, TagChooseActivity.class, new Intent().putExtra("SELECTED_TAGS", tags));
        // Both tag displays join the names with one space, in list order.
        assertEquals("Lake Sunset", text(row(editor, 0), 1141440597));
        assertEquals("Lake Sunset", text(editor.getWindow().getDecorView(), R.id.tags));

        row(editor, 0).findViewById(1141440594).performClick();
        idle();
        LocationChooseActivity.LocationInfo place = new LocationChooseActivity.LocationInfo(0, "West Lake", 101, 3, 14, "Hangzhou", "");
        answer(editor, LocationChooseActivity.class, new Intent().putExtra("SELECT_LOCATION", place));
        assertEquals("West Lake", text(row(editor, 0), 1141440595));
        assertEquals("West Lake", text(editor.getWindow().getDecorView(), R.id.location));
        // the header row shows only the editor's part of its shared layout
        assertTrue(row(editor, 0).findViewById(1141440592).isShown());
        assertFalse(row(editor, 0).findViewById(R.id.ts_publish_button).isShown());

        // This time the real chooser is built, its no-location row is clicked, and its own result
        // code and intent are passed back unchanged.
        row(editor, 0).findViewById(1141440594).performClick();
        idle();
        Intent choose = shadowOf(editor).getNextStartedActivityForResult().intent;
        LocationChooseActivity chooser = Robolectric.buildActivity(LocationChooseActivity.class, choose).setup().get();
        idle();
        View none = chooser.findViewById(R.id.tv_none_location);
        assertTrue(none.isShown());
        assertFalse(text(none, R.id.tv_none_location).isEmpty());
        none.performClick();
        shadowOf(editor).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
        // With no location chosen, the header shows the name of a default-constructed
        // LocationInfo.
        assertEquals(new LocationChooseActivity.LocationInfo().name, text(row(editor, 0), 1141440595));

        View footer = row(editor, 4);
        // Each footer link adds one URL to the H5 list that setUp cleared, so two clicks give
        // exactly two.
        footer.findViewById(1141440590).performClick();
        footer.findViewById(1141440591).performClick();
        assertEquals(2, CtripH5Manager.OPENED_URLS.size());
        ((CheckBox) footer.findViewById(1141440589)).setChecked(false);
        // Unticking the footer checkbox updates the footer model at index 4 with no idle in
        // between.
        assertFalse(models(editor).get(4).isAgreed());
    }

    @Test
    public void aDraftIsSavedOnLeavingAndReopensFromTheBusWithTheSameContent() throws Exception {
        GSStoryActivity editor = openEditor(photo("a.jpg"), clip("c.mp4"));
        title(editor, "Lake walk");
        // Cancel opens a confirm dialog. Clicking the control in it finishes the editor and leaves
        // exactly one draft in the cache.
        click(editor, R.id.story_cancel_post_button);
        ShadowDialog.getLatestDialog().findViewById(2131624614).performClick();
        assertTrue(editor.isFinishing());
        List<StoryDBModel> drafts = StoryCache.getInstance().loadAllStories();
        assertEquals(1, drafts.size());

        CtripBaseActivity host = host();
        // A draft reopens from its uuid plus "_local". An online story reopens from its bare
        // cugId, as the last test shows.
        new DestinationStoryBusObject("destination_story").doDataJob(host, "destination_story/editStory", drafts.get(0).uuid + "_local");
        GSStoryActivity again = start(host);
        // Comparing the JSON of both model lists checks every field of every row, not only the
        // type codes.
        assertEquals(JSON.toJSONString(models(editor)), JSON.toJSONString(models(again)));
        assertEquals("Lake", text(again.getWindow().getDecorView(), R.id.tags));

        title(again, "Lake at dusk");
        click(again, R.id.story_save_post_button);
        // Save writes the new title into the same draft uuid. The later cancel finishes the editor
        // without adding a second draft.
        assertEquals("Lake at dusk", StoryCache.getInstance().loadStory(drafts.get(0).uuid).data.get(0).getText());
        click(again, R.id.story_cancel_post_button);
        assertTrue(again.isFinishing());
        assertEquals(1, StoryCache.getInstance().loadAllStories().size());
    }

    @Test
    public void publishUploadsTheMediaAndTheServerKeepsTheStory() throws Exception {
        GSStoryActivity editor = openEditor(photo("a.jpg"), photo("b.jpg"), clip("c.mp4"));
        title(editor, "Lake walk");
        // One idle after the click is enough here for the uploads and the story post to reach the
        // server.
        publish(editor);
        idle();

        JSONObject detail = onlyStory();
        long cugId = detail.getLongValue("cugId");
        assertEquals("Lake walk", detail.getString("title"));
        assertEquals("Lake", detail.getJSONArray("tagList").getJSONObject(0).getString("name"));
        assertEquals("112", contentTypes(detail));
        JSONArray contents = detail.getJSONArray("contentList");
        // Both photo entries must have a resourceUrl that maps to a file the server received. The
        // clip's resourceId must be a stored video.
        for (int i = 0; i < 2; i++) {
            assertNotNull(AppServer.get().localFileOf(contents.getJSONObject(i).getJSONObject("mediaInfo").getString("resourceUrl")));
        }
        long videoId = contents.getJSONObject(2).getJSONObject("mediaInfo").getLongValue("resourceId");
        assertTrue(AppServer.get().state().videos.containsKey(videoId));
        // The cover is the first photo: coverPic's pictureId equals the first entry's resourceId.
        assertEquals(contents.getJSONObject(0).getJSONObject("mediaInfo").getLongValue("resourceId"), detail.getJSONObject("coverPic").getLongValue("pictureId"));

        JSONObject request = new JSONObject();
        request.put("cugId", cugId);
        // Retrieving by cugId returns the same title. The draft cache is empty, and the first
        // opened URL is the story's detail page.
        assertEquals("Lake walk", ((JSONObject) AppServer.get().call("story/retrieve", request)).getJSONObject("cugDetail").getString("title"));
        assertTrue(StoryCache.getInstance().loadAllStories().isEmpty());
        assertTrue(CtripH5Manager.OPENED_URLS.get(0).contains("detail/" + cugId + ".html"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void firstUseShowsTheGuideAndNewBannersGoToThePicker() throws Exception {
        GSStoryActivity editor = openEditor(photo("a.jpg"));
        // The first editor sends exactly one broadcast, with two items under SHOWIMAGE_CONTENT.
        // The same list is re-checked after the second editor to show no further broadcast was
        // sent.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals(2, ((List<?>) broadcasts.get(0).getSerializableExtra("SHOWIMAGE_CONTENT")).size());

        View overlay = editor.findViewById(R.id.guie_overlay_first);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.guide_step_two).getVisibility());
        // Three next buttons bring the guide to step five. Done hides the overlay and leaves the
        // treasure box text visible.
        overlay.findViewById(R.id.guide_next_button).performClick();
        overlay.findViewById(R.id.guide_next_button_2).performClick();
        overlay.findViewById(R.id.guide_next_button_3).performClick();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.guide_step_five).getVisibility());
        overlay.findViewById(R.id.guide_button_done).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.treasure_box_text).getVisibility());

        // A second editor in the same test neither shows the overlay nor sends another broadcast.
        GSStoryActivity second = openEditor(photo("b.jpg"));
        assertEquals(1, broadcasts.size());
        assertEquals(View.GONE, second.findViewById(R.id.guie_overlay_first).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.treasure_box_text).getVisibility());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void publishNeedsContentATitleAndTheAgreement() throws Exception {
        // Each failed check shows its own toast in turn: empty content first, then the missing
        // title, then the unticked agreement. Nothing reaches the server and the editor stays
        // open.
        GSStoryActivity editor = openEditor();
        publish(editor);
        assertEquals("亲，你还没有写内容呢~", ShadowToast.getTextOfLatestToast());
        row(editor, 1).findViewById(R.id.left_plus_button).performClick();
        pick(editor, photo("a.jpg"));
        publish(editor);
        assertEquals("这么好的内容，快起个标题吧！", ShadowToast.getTextOfLatestToast());
        // With one photo the footer is row 4, and its checkbox starts ticked.
        title(editor, "Lake walk");
        ((CheckBox) row(editor, 4).findViewById(1141440589)).setChecked(false);
        publish(editor);
        assertEquals("您还没有接受用户协议！", ShadowToast.getTextOfLatestToast());
        idle();
        assertTrue(AppServer.get().state().stories.isEmpty());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void cancellingDuringTheVideoUploadPublishesNothingAndARetryPublishes() throws Exception {
        GSStoryActivity editor = openEditor(clip("c.mp4"));
        title(editor, "Lake walk");
        publish(editor);
        // The video-upload text is already shown before any idle. Clicking the progress layout's
        // last child cancels the upload.
        assertEquals("正在上传视频中", progressText());
        progress().getChildAt(progress().getChildCount() - 1).performClick();
        idle();
        assertTrue(AppServer.get().state().stories.isEmpty());
        assertFalse(editor.isFinishing());

        // The retry publishes one content entry, and the server holds exactly one video.
        publish(editor);
        idle();
        assertEquals("2", contentTypes(onlyStory()));
        assertEquals(1, AppServer.get().state().videos.size());
    }

    @Test
    public void fromACommentACancelledPickClosesTheEditor() {
        CtripBaseActivity host = host();
        // openAfterLogin with "Comment" starts the editor, and its first request is the picker.
        // Cancelling that pick finishes the editor.
        GSStoryActivity.openAfterLogin(host, false, "Comment");
        GSStoryActivity editor = start(host);
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theCoverPoemLeadsTheStoryAndAFailedPoemStillUploadsAndPublishes() throws Exception {
        // With the poem property set to B, two photos publish as three entries, and the first
        // carries nodeSource 101.
        System.setProperty("ab.170526_rab_poems", "B");
        GSStoryActivity editor = openEditor(photo("a.jpg"), photo("b.jpg"));
        title(editor, "Lake walk");
        publish(editor);
        idle();
        assertEquals("111", contentTypes(onlyStory()));
        assertEquals(101, onlyStory().getJSONArray("contentList").getJSONObject(0).getIntValue("nodeSource"));

        // The server is reset while the dialog shows the poem step. The looper is then stepped one
        // task at a time, up to 1000, until the dialog shows the image-upload text.
        AppServer.reset();
        GSStoryActivity second = openEditor(photo("c.jpg"));
        title(second, "Hills");
        publish(second);
        assertEquals("正在封面写诗", progressText());
        AppServer.reset();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && !"正在上传图片中".equals(progressText()); i++) {
            looper.runOneTask();
        }
        // After the reset the story still publishes with only the photo's entry, and its
        // nodeSource is 0.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertEquals("1", contentTypes(onlyStory()));
        assertEquals(0, onlyStory().getJSONArray("contentList").getJSONObject(0).getIntValue("nodeSource"));
    }

    /**
     * Builds the browser from the peeked request, so answer() can still take it after the browser
     * returns.
     */
    static GSStoryImageBrowseActivity browse(GSStoryActivity editor, int position) {
        row(editor, position).findViewById(1141440600).performClick();
        return Robolectric.buildActivity(GSStoryImageBrowseActivity.class,
                shadowOf(editor).peekNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void theImageBrowserConfirmsOrExchangesThePicture() throws Exception {
        GSStoryActivity editor = openEditor(photo("a.jpg"), photo("b.jpg"));
        // Confirm without changes must leave every model field as it was.
        String before = JSON.toJSONString(models(editor));
        GSStoryImageBrowseActivity browser = browse(editor, 4);
        click(browser, R.id.confirm);
        answer(editor, GSStoryImageBrowseActivity.class, shadowOf(browser).getResultIntent());
        assertEquals(before, JSON.toJSONString(models(editor)));

        StoryEditModel second = models(editor).get(4);
        // The old copy and scaled paths are kept so the test can check that the exchange deletes
        // both files.
        String oldCopy = second.getImageInfo().imgPath;
        String oldScaled = second.getCachedUrl();
        browser = browse(editor, 4);
        click(browser, R.id.exchange);
        // The picker's answer goes to the browser, so pick() only idles once there. The loop below
        // waits for the editor's new scaled file.
        pick(browser, photo("c.jpg"));
        answer(editor, GSStoryImageBrowseActivity.class, shadowOf(browser).getResultIntent());
        // Polls every 20 ms, up to 1500 rounds, until the row's cached url differs from the old
        // scaled path.
        for (int i = 0; i < 1500 && oldScaled.equals(second.getCachedUrl()); i++) {
            Thread.sleep(20);
        }
        idle();
        assertTrue(second.getImageInfo().imgPath.startsWith(DraftPictureStore.draftDir));
        assertFalse(new File(oldCopy).exists());
        assertFalse(new File(oldScaled).exists());
        assertTrue(new File(second.getCachedUrl()).exists());
        assertEquals("4010105", types(editor));
    }

    @Test
    public void anOnlineStoryOpensFromTheBusAndIsRepublishedUnderItsId() throws Exception {
        GSStoryActivity editor = openEditor(photo("a.jpg"), clip("c.mp4"));
        title(editor, "Lake walk");
        publish(editor);
        idle();
        long cugId = onlyStory().getLongValue("cugId");

        CtripBaseActivity host = host();
        // An online story opens from its plain cugId. The idle before start runs the work the bus
        // posted.
        new DestinationStoryBusObject("destination_story").doDataJob(host, "destination_story/editStory", String.valueOf(cugId));
        idle();
        GSStoryActivity again = start(host);
        // The reopened story rebuilds the same seven rows it was published from, with the cover on
        // row 2.
        assertEquals("4010605", types(again));
        assertTrue(models(again).get(2).isCover());
        title(again, "Lake at dusk");
        publish(again);
        idle();
        assertEquals("Lake at dusk", onlyStory().getString("title"));
        // Republishing keeps the same cugId. onlyStory's count check fails if a second story was
        // added instead.
        assertEquals(cugId, onlyStory().getLongValue("cugId"));
        assertEquals("12", contentTypes(onlyStory()));
        assertTrue(again.isFinishing());
    }
}
