/*
 * Drives DestinationStoryBusObject through its bus methods under Robolectric and checks what the
 * host sees: async answers in listener, screens started from the host, and events on the default
 * EventBus. call() runs a sync job and idles the main looper. signIn() plays the login screen and
 * feeds its result back. start() builds the next started screen. Drafts are written straight into
 * StoryDBModel storage, and published stories come from the test's AppServer.
 */
package ctrip.android.destination.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.BusObject;
import ctrip.android.destination.story.config.MediaControlerConfig;
import ctrip.android.destination.story.select.MultiSelectImageActivity;
import ctrip.android.destination.story.write.GSStoryActivity;
import ctrip.android.destination.story.write.models.StoryCache;
import ctrip.android.destination.story.write.models.StoryEditModel;
import ctrip.android.destination.story.write.serverconn.StoryDBModel;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;
import ctrip.android.destination.view.common.GSGenericFragmentActivity;
import ctrip.android.destination.view.story.StoryModelForH5;
import ctrip.android.httpv2.server.AppServer;
import ctrip.business.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class DestinationStoryBusObjectTest {
    /**
     * Each entry holds the answer code and the first data item of one async answer, in arrival
     * order.
     */
    private final List<Object[]> answers = new ArrayList<>();
    private final BusObject.AsyncCallResultListener listener = new BusObject.AsyncCallResultListener() {
        @Override
        public void asyncCallResult(String code, Object... data) {
            answers.add(new Object[]{code, data[0]});
        }
    };

    /** Receives what the picker posts on the host's event bus. */
    public static class Posts {
        /**
         * Filled on the thread that posts, since the subscriber sets no thread mode.
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(JSONObject event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() {
        // Resets the test server, and clears login.user so each test starts signed out. Tests that
        // set login.user expect no login screen before the editor or the picker.
        AppServer.reset();
        System.clearProperty("login.user");
    }

    @After
    public void tearDown() {
        // Cleared again so a signed-in state cannot leak into the next test class.
        System.clearProperty("login.user");
    }

    private CtripBaseActivity host() {
        return Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
    }

    private static Object call(Activity host, String method, Object... params) {
        // A new bus object is made per call with the same name the other tests use.
        Object result = new DestinationStoryBusObject("destination_story").doDataJob(host, method, params);
        // Idling runs work that the job posted to the main looper before the caller checks what
        // was started.
        ShadowLooper.idleMainLooper();
        return result;
    }

    private static StoryDBModel draft(String uuid, String title) {
        ArrayList<ImageInfo> images = new ArrayList<>();
        ImageInfo image = new ImageInfo();
        image.imgPath = "/sdcard/a.jpg";
        images.add(image);
        // The draft holds one picture. The title is set on the first model, which later shows as
        // the editor's title.
        List<StoryEditModel> models = StoryEditModel.parseData(images);
        models.get(0).setText(title);
        return StoryDBModel.parseData(models, uuid, -1);
    }

    private static void saveDraft(String uuid, String title) {
        StoryDBModel.save(draft(uuid, title));
    }

    /** The host's login screen answers as a user would; its answer goes back to the host. */
    private static void signIn(Activity host) {
        // The login request was started for a result on the host, so it is taken from the host's
        // for-result queue, not from plain starts.
        ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        // The login screen's own result code and data go back to the host as if the user had
        // finished logging in. Idling then lets the pending callback open the next screen.
        shadowOf(host).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static Activity start(Activity from, Class<? extends Activity> expected) {
        // Takes the next plain start from the queue, so each call consumes one start; a second
        // call sees the one after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity next = Robolectric.buildActivity(expected, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return next;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listStoriesAnswersOneEntryPerDraft() {
        saveDraft("abc", "Lake walk");
        // An async job answers through listener, not through a return value.
        new DestinationStoryBusObject("destination_story").doAsyncDataJob(host(), "destination_story/listStories", listener);
        assertEquals("200", answers.get(0)[0]);
        StoryModelForH5 h5 = (StoryModelForH5) answers.get(0)[1];
        assertEquals(1, h5.cugList.size());
        assertEquals("Lake walk", h5.cugList.get(0).title);
        // The draft saved as "abc" is listed with the id "abc_local", and picCount counts its one
        // picture.
        assertEquals("abc_local", h5.cugList.get(0).localId);
        assertEquals(1, h5.cugList.get(0).picCount);
    }

    @Test
    public void deleteStoryRemovesTheDraftAndAnswers400ForAnUnknownOne() {
        saveDraft("abc", "Lake walk");
        DestinationStoryBusObject bus = new DestinationStoryBusObject("destination_story");
        bus.doAsyncDataJob(host(), "destination_story/deleteStory", listener, "abc_local");
        bus.doAsyncDataJob(host(), "destination_story/deleteStory", listener, "abc");
        bus.doAsyncDataJob(host(), "destination_story/deleteStory", listener, "a_b_local");
        // Three deletes yield exactly two answers, the first 200 and the second 400, so one of the
        // three calls gives no answer at all.
        assertEquals(2, answers.size());
        assertEquals("200", answers.get(0)[0]);
        assertEquals("400", answers.get(1)[0]);
        // The "abc_local" delete removed the draft stored under "abc".
        assertNull(StoryCache.getInstance().loadStory("abc"));
    }

    @Test
    public void writeStoryLogsInThenTheVideoButtonWaitsForTheCameraAndOpensTheEditorWithThePicker() {
        CtripBaseActivity host = host();
        call(host, "destination_story/writeStory");
        signIn(host);
        Activity enter = start(host, GSGenericFragmentActivity.class);
        // The camera is not granted here, and a rationale is flagged for it. The click is still
        // expected to lead to a system permission request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        enter.findViewById(R.id.gs_write_video).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(enter).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(enter).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is given to the application and the result is delivered by hand, because
        // Robolectric shows no permission dialog.
        enter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();

        // Once the camera is granted, the entry screen closes itself and opens the editor.
        assertTrue(enter.isFinishing());
        Activity editor = start(enter, GSStoryActivity.class);
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MultiSelectImageActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The editor at once opens the picker for a result, with request code 210 and video shown
        // first.
        assertEquals(210, picker.requestCode);
        assertTrue(picker.intent.getBooleanExtra("FIRST_SHOW_VIDEO", false));
    }

    @Test
    public void writeStoryWithAPlaceOpensTheEditorWithThatTag() {
        System.setProperty("login.user", "storyuser");
        CtripBaseActivity host = host();
        // A long and a name select a place. The name becomes the editor's tag text.
        call(host, "destination_story/writeStory", 7L, "West Lake");
        assertEquals("West Lake", text(start(host, GSStoryActivity.class), R.vid.tags_text));
    }

    @Test
    public void writeStoryWithALocationOpensTheEditorWithThatLocation() {
        System.setProperty("login.user", "storyuser");
        CtripBaseActivity host = host();
        // With the extra longs and texts, the same name is expected in the location field instead.
        call(host, "destination_story/writeStory", 7L, "West Lake", 8L, 2L, 14L, "Hangzhou", "Lake road 1");
        assertEquals("West Lake", text(start(host, GSStoryActivity.class), R.vid.location_text));
    }

    @Test
    public void editStoryOpensAPublishedStoryFromTheServerAndNothingForAnUnknownId() throws Exception {
        System.setProperty("login.user", "storyuser");
        // The server answers the publish with a JSON object whose cugId is used below.
        JSONObject published = (JSONObject) AppServer.get().call("story/publish", JSON.parseObject(
                "{cugDetail:{title:'Old town',tagList:[],coverPic:{},contentList:[{contentType:3,text:'Day one'}]}}"));
        CtripBaseActivity host = host();
        call(host, "destination_story/editStory", "999999");
        // An id the server does not know opens no screen.
        assertNull(shadowOf(host).getNextStartedActivity());

        call(host, "destination_story/editStory", published.getString("cugId"));
        Activity editor = start(host, GSStoryActivity.class);
        // A published story opens in the editor with JUMP_TYPE 1004, filled from the server's
        // copy.
        assertEquals(1004, editor.getIntent().getIntExtra("JUMP_TYPE", 0));
        assertEquals("Old town", text(editor, R.vid.title_edit));
    }

    @Test
    public void editStoryAndViewStoryOpenTheDraftAndAMalformedIdOpensNothing() {
        saveDraft("abc", "Lake walk");
        CtripBaseActivity host = host();
        call(host, "destination_story/editStory", "a_b_local");
        // "a_b_local" contains an extra underscore, and no screen is started for it.
        assertNull(shadowOf(host).getNextStartedActivity());

        call(host, "destination_story/editStory", "abc_local");
        assertEquals("Lake walk", text(start(host, GSStoryActivity.class), R.vid.title_edit));
        // viewStory takes the bare id "abc" and shows the same draft in the editor.
        call(host, "destination_story/viewStory", "abc");
        assertEquals("Lake walk", text(start(host, GSStoryActivity.class), R.vid.title_edit));
    }

    @Test
    public void fromCommentLogsInThenThePicturePickPostsItsJsonOnTheEventBus() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "p1.jpg");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The inserted row gives the path that the media store assigns to the picture; the file
        // itself is written next.
        Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values), null, null, null, null);
        row.moveToFirst();
        File photo = new File(row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA)));
        photo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            // A real 40 × 30 JPEG is written at that path so that the picker finds a decodable
            // file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Posts posts = new Posts();
        EventBus.getDefault().register(posts);
        try {
            CtripBaseActivity host = host();
            // The JSON "from" value comes back below as the picker's from_where extra.
            call(host, "destination_story/fromComment", "{\"from\":\"Comment\"}");
            signIn(host);
            Activity enter = start(host, GSGenericFragmentActivity.class);
            enter.findViewById(R.id.gs_write_pic).performClick();
            ShadowActivity.IntentForResult started = shadowOf(enter).getNextStartedActivityForResult();
            // Tapping the picture button opens the picker for a result with code 211.
            assertEquals(211, started.requestCode);
            assertEquals("Comment", started.intent.getStringExtra("from_where"));

            Activity picker = Robolectric.buildActivity(MultiSelectImageActivity.class, started.intent).setup().get();
            GridView grid = picker.findViewById(R.id.mediaGridView);
            // Selects the grid item at position 1 (id 1) and then presses next.
            grid.performItemClick(null, 1, 1);
            picker.findViewById(R.id.next).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(picker.isFinishing());
            // The picker posts the chosen path as an imageList JSON on the event bus, then
            // finishes.
            assertEquals("{\"imageList\":[\"" + photo.getPath() + "\"]}", JSON.toJSONString(posts.events.get(0)));
        } finally {
            // Unregistering in finally keeps this subscriber off the default bus for later tests,
            // even when an assertion fails.
            EventBus.getDefault().unregister(posts);
        }
    }

    @Test
    public void fromCommentWithoutVideoOpensTheSingleTypePickerWithItsLimit() {
        System.setProperty("login.user", "storyuser");
        CtripBaseActivity host = host();
        call(host, "destination_story/fromComment", "{\"from\":\"Comment\",\"showVideo\":false,\"imageLimit\":3}");
        // With showVideo false, the host opens the picker directly, with no entry screen.
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MultiSelectImageActivity.class.getName(), picker.intent.getComponent().getClassName());
        MediaControlerConfig config = (MediaControlerConfig) picker.intent.getSerializableExtra(MediaControlerConfig.MEDIA_SHOW_CONFIG);
        assertEquals(3, config.mSelectImageMaxNum);
        // imageLimit 3 becomes the picker's maximum number of pictures, and only pictures are
        // shown.
        assertEquals(MediaControlerConfig.SHOW_TYPE_IMAGE, config.mShowType);
    }

    @Test
    public void theBusMovesDraftsFromTheOldPlaceOnceAndKeepsANewerOne() throws Exception {
        saveDraft("abc", "Lake walk");
        // The old store holds a draft "old" and a stale copy of "abc"; the new store already holds
        // "abc".
        RuntimeEnvironment.getApplication().getSharedPreferences("gs_story_drafts_old", Context.MODE_PRIVATE).edit()
                .putString("old", JSON.toJSONString(draft("old", "Hill walk")))
                .putString("abc", JSON.toJSONString(draft("abc", "Stale"))).commit();

        // Building the bus object twice checks that the move happens once and leaves no
        // duplicates.
        new DestinationStoryBusObject("destination_story");
        new DestinationStoryBusObject("destination_story");
        assertEquals(2, StoryCache.getInstance().loadAllStories().size());
        assertEquals("Hill walk", StoryEditModel.getTitleModel(StoryCache.getInstance().loadStory("old").data).getText());
        // The newer "abc" draft already in the new store is kept, and the stale copy is not moved
        // over it.
        assertEquals("Lake walk", StoryEditModel.getTitleModel(StoryCache.getInstance().loadStory("abc").data).getText());
    }
}
