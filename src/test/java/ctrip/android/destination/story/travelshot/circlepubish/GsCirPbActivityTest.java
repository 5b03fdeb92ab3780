/*
 * Drives the circle publish page against the in-process AppServer, the event center and the draft
 * store, starting it the ways a host can and checking the stored post, the published event and the
 * saved draft. Each test runs from a reset server, a cleared double-tap guard and a logged-in
 * author, with a listener that collects every circle-published event. Helpers start the page from
 * a host activity's intent, then play taps, typing, picker and editor answers and place callbacks,
 * each followed by idle so posted work and the one-second guard are past before the next step.
 * Publishing needs the agreement tick before send.
 */
package ctrip.android.destination.story.travelshot.circlepubish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.destination.R;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirDragListDo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirPbDto;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirVideoInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPhotoEditModel;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.travelshot.photoviewer.GsTsPhotoEditActivity;
import ctrip.android.destination.story.travelshot.publish.ui.view.GsCircleDragListView;
import ctrip.android.destination.story.travelshot.util.TravelShotDraftManager;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;
import ctrip.android.httpv2.server.AppServer;
import ctrip.business.util.CheckDoubleClick;

@RunWith(RobolectricTestRunner.class)
public class GsCirPbActivityTest {
    private static final String AUTHOR = "旅行者小周"; // user 900001 of the data file
    /**
     * Bodies of the circle-published events, filled by the listener set up before each test.
     */
    private final List<JSONObject> publishedMessages = new ArrayList<>();
    /**
     * The page under test; each open replaces it, so a test that opens twice checks only the
     * second page.
     */
    private GsCirPbActivity page;

    @Before
    public void setUp() {
        AppServer.reset();
        ReflectionHelpers.setStaticField(CheckDoubleClick.class, "lastClickTime", 0L); // the clock restarts with each test
        System.setProperty("login.user", AUTHOR);
        // The listener is registered under the tag test and removed after each test, so a later
        // test's events never land in this instance's list.
        CtripEventCenter.getInstance().register("test", "CTDestinationCirclePublished", (name, body) -> publishedMessages.add(body));
    }

    @After
    public void tearDown() {
        System.clearProperty("login.user");
        CtripEventCenter.getInstance().unregister("test", "CTDestinationCirclePublished");
    }

    // ---- the jobs ----

    @Test
    public void publishPhotosToACircleStoresThePostAndSendsItsId() throws Exception {
        // Article id 0 starts a new post, which the event later reports with isEdit 0.
        openWithIds(0, 5001, "上海城市漫步");
        tapItem(R.id.gs_cir_quanzi_rv, 1); // tag 500102
        // getCurrent takes the drawable for the button's present state, so a different object
        // after typing shows that the state changed.
        Drawable idle = page.findViewById(R.id.gs_cir_send).getBackground().getCurrent();
        type("外滩散步");
        assertNotSame(idle, page.findViewById(R.id.gs_cir_send).getBackground().getCurrent()); // the button shows it can publish
        // The first photo has an EXIF capture time and the second none; the date field is expected
        // to take its day from the first, in yyyy-MM-dd form.
        addPhotos(photo("a.jpg", "2022:07:09 10:11:12"), photo("b.jpg", null));
        // Place 75595 with place type 3 and district 2, sent as the address page's callback.
        choosePlace(75595, "外滩", 3, 2);
        assertEquals("2022-07-09", ((TextView) page.findViewById(R.id.date_send_text)).getText().toString());
        tap(page.findViewById(R.id.date_send_text));
        confirmDate(); // the day the picker opens on
        // Ticks the agreement; without it, send only shows a toast, as the rules test checks.
        tap(page.findViewById(R.id.iv_check_right));
        tap(page.findViewById(R.id.gs_cir_send));

        Map.Entry<Long, com.alibaba.fastjson.JSONObject> stored = onlyPost();
        com.alibaba.fastjson.JSONObject post = stored.getValue().getJSONObject("post");
        assertEquals("外滩散步", post.getString("content"));
        assertEquals(500102, post.getJSONObject("quanziDto").getJSONObject("quanziTag").getLongValue("id"));
        assertEquals(75595, post.getJSONArray("pois").getJSONObject(0).getLongValue("poiId"));
        // The confirmed day is stored at midnight, in yyyy-MM-dd HH:mm:ss form.
        assertEquals("2022-07-09 00:00:00", post.getString("shootTime"));
        assertEquals(2, post.getJSONArray("nodes").size());
        // Both photos become nodes; a positive imageId shows the first was uploaded and given a
        // server id, and the cover is that same picture.
        long firstPicture = post.getJSONArray("nodes").getJSONObject(0).getJSONObject("imageInfo").getLongValue("imageId");
        assertTrue(firstPicture > 0);
        assertEquals(firstPicture, post.getJSONObject("coverImage").getLongValue("imageId"));
        // The publishing dialog is found by its tag and must reach 100 before the page closes.
        DialogFragment publishing = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("circlepublishing");
        assertEquals(100, ((ProgressBar) publishing.getView().findViewById(ctrip.android.destination.story.R.id.gs_loading_dialog_progress)).getProgress());
        assertEquals(1, publishedMessages.size());
        // The event carries the new post's server id, the key it was stored under.
        assertEquals((long) stored.getKey(), publishedMessages.get(0).getLong("articleId"));
        assertEquals(0, publishedMessages.get(0).getInt("isEdit"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void editAPublishedPostReplacesItOnTheServer() throws Exception {
        // A post by user 900001, the logged-in author, so editing is allowed.
        long postId = storePost(900001, "旧的文字");
        openWithIds(postId, 5001, "上海城市漫步");
        assertEquals("旧的文字", text());
        type("新的文字");
        tap(page.findViewById(R.id.iv_check_right));
        tap(page.findViewById(R.id.gs_cir_send));

        com.alibaba.fastjson.JSONObject post = onlyPost().getValue().getJSONObject("post");
        assertEquals("新的文字", post.getString("content"));
        // The post's one stored picture is kept as its only node.
        assertEquals(1, post.getJSONArray("nodes").size());
        // The event reports the edited post's own id, with isEdit 1.
        assertEquals(postId, publishedMessages.get(0).getLong("articleId"));
        assertEquals(1, publishedMessages.get(0).getInt("isEdit"));
    }

    @Test
    public void aDraftIsKeptOnLeaveAndRestored() throws Exception {
        openWithIds(0, 5002, "京都四季");
        type("岚山的枫叶");
        choosePlace(75634, "东方明珠", 3, 2);
        tapItem(R.id.gs_cir_quanzi_rv, 0); // tag 500201
        // Leaving through the keep-draft button writes a GsCirPbDto draft that the next open of
        // the same circle restores.
        leaveKeepingDraft();
        assertNotNull(TravelShotDraftManager.loadDraft(RuntimeEnvironment.getApplication(), GsCirPbDto.class));

        openWithIds(0, 5002, "京都四季");
        assertEquals("岚山的枫叶", text());
        assertEquals("东方明珠", ((TextView) page.findViewById(R.id.gs_cir_pb_poi_name3)).getText().toString());
        tap(page.findViewById(R.id.iv_check_right));
        tap(page.findViewById(R.id.gs_cir_send));
        com.alibaba.fastjson.JSONObject post = onlyPost().getValue().getJSONObject("post");
        // The restored draft keeps the tag and place chosen before leaving, not only the text.
        assertEquals(500201, post.getJSONObject("quanziDto").getJSONObject("quanziTag").getLongValue("id"));
        assertEquals(75634, post.getJSONArray("pois").getJSONObject(0).getLongValue("poiId"));
    }

    @Test
    public void aVideoFromTheTrimScreenIsTrimmedAgainAndKept() throws Exception {
        // Four bytes, not a playable video; the page here only passes the path on.
        File oldVideo = file("v1.mp4");
        File cover = photo("c1.jpg", null);
        CtripBaseActivity host = host();
        // The video info sets the creation day that the date field is expected to show.
        GsCirPbActivity.startWithVideo(host, video(oldVideo, cover));
        open(shadowOf(host).getNextStartedActivity());
        assertEquals("2023-07-15", ((TextView) page.findViewById(R.id.date_send_text)).getText().toString());

        tapItem(R.id.circle_drag_recycler_view, 0);
        Intent trim = shadowOf(page).getNextStartedActivityForResult().intent;
        // A cancelled trim changes nothing, and the tile can be tapped again.
        shadowOf(page).receiveResult(trim, Activity.RESULT_CANCELED, null);
        tapItem(R.id.circle_drag_recycler_view, 0);
        ShadowActivity.IntentForResult again = shadowOf(page).getNextStartedActivityForResult();
        // The second trim start uses request code 10 and passes the cover path under video_cover.
        assertEquals(10, again.requestCode);
        assertEquals(cover.getPath(), again.intent.getStringExtra("video_cover"));
        File newVideo = file("v2.mp4");
        // A trimmed video with a new cover replaces the old one, whose file is expected to be
        // deleted.
        shadowOf(page).receiveResult(again.intent, Activity.RESULT_OK,
                new Intent().putExtra("video_trim_back_data", video(newVideo, photo("c2.jpg", null))));
        assertFalse(oldVideo.exists());

        // The draft keeps the new path, the video's day at midnight as shoot time, and the new
        // file itself.
        leaveKeepingDraft();
        GsCirPbDto draft = TravelShotDraftManager.loadDraft(RuntimeEnvironment.getApplication(), GsCirPbDto.class);
        assertEquals(newVideo.getPath(), draft.getGsCirVideoInfo().getVideoPath());
        assertEquals("2023-07-15 00:00:00", draft.getShootTime());
        assertTrue(newVideo.exists());
    }

    // ---- the rules they rest on ----

    @Test
    public void publishNeedsTheCircleAndTheAgreementButTextAloneIsEnough() {
        // No circle: with text but no tick, send shows the missing-information toast; once ticked,
        // it asks for the circle.
        openWithIds(0, 0, null);
        type("没有圈子");
        tap(page.findViewById(R.id.gs_cir_send));
        assertEquals("请先补充必要的信息再发布哦~", ShadowToast.getTextOfLatestToast());
        tap(page.findViewById(R.id.iv_check_right));
        tap(page.findViewById(R.id.gs_cir_send));
        assertEquals("发布到圈子要填哦~", ShadowToast.getTextOfLatestToast());

        // A circle and text only, with no photos or place: refused until the tick, and nothing is
        // stored meanwhile.
        openWithIds(0, 5003, "周末露营");
        type("只有文字");
        tap(page.findViewById(R.id.gs_cir_send));
        assertEquals("请先阅读并同意《悦游社区发布规则》", ShadowToast.getTextOfLatestToast());
        assertTrue(AppServer.get().state().circlePosts.isEmpty());
        tap(page.findViewById(R.id.iv_check_right));
        tap(page.findViewById(R.id.gs_cir_send));
        assertEquals("只有文字", onlyPost().getValue().getJSONObject("post").getString("content"));
    }

    @Test
    public void onlyTheAuthorEditsAndAnUploadedVideoStaysAsItIs() throws Exception {
        // A post by user 900002, not the logged-in author: send is refused and the stored content
        // stays.
        long othersPost = storePost(900002, "别人的");
        openWithIds(othersPost, 5001, "上海城市漫步");
        type("改一下");
        tap(page.findViewById(R.id.iv_check_right));
        tap(page.findViewById(R.id.gs_cir_send));
        assertEquals("该篇笔记暂无法编辑哦～", ShadowToast.getTextOfLatestToast());
        assertEquals("别人的", AppServer.get().state().circlePosts.get(othersPost).getJSONObject("post").getString("content"));

        // A stored video post of the author: tapping its video tile shows a toast and starts no
        // screen.
        long videoPost = storeVideoPost();
        openWithIds(videoPost, 5001, "上海城市漫步");
        tapItem(R.id.circle_drag_recycler_view, 0);
        assertEquals("已上传的视频不能再编辑了哦～", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        type("视频的新文字");
        tap(page.findViewById(R.id.iv_check_right));
        tap(page.findViewById(R.id.gs_cir_send));
        com.alibaba.fastjson.JSONObject post = AppServer.get().state().circlePosts.get(videoPost).getJSONObject("post");
        assertEquals("视频的新文字", post.getString("content"));
        // The text is replaced while media type 3 and video 77 stay as stored.
        assertEquals(3, post.getIntValue("mediaType"));
        assertEquals(77, post.getJSONArray("nodes").getJSONObject(0).getJSONObject("videoInfo").getLongValue("videoId"));
    }

    @Test
    public void aPlaceIdBeyondTheIntRangeIsTakenAsGiven() {
        CtripBaseActivity host = host();
        // Place id 3000000000 is above Integer.MAX_VALUE (2147483647), so it would change if
        // narrowed to int; the page must still open and show the place name.
        GsCirPbActivity.startWithPublishIds(host, 0, 5001, "上海城市漫步", 3000000000L, 2, "外滩", 3);
        open(shadowOf(host).getNextStartedActivity());
        assertEquals("外滩", ((TextView) page.findViewById(R.id.gs_cir_pb_poi_name3)).getText().toString());
    }

    @Test
    public void theMediaListTakesTheListItWasGivenAgain() throws Exception {
        openWithIds(0, 5001, "上海城市漫步");
        GsCircleDragListView media = page.findViewById(R.id.dragx_listview2);
        GsCirDragListDo tile = new GsCirDragListDo();
        tile.setMediaType(2);
        tile.setThumbPath(photo("a.jpg", null).getPath());
        List<GsCirDragListDo> tiles = new ArrayList<>(Collections.singletonList(tile));
        // The same list object is passed twice, and the view must still hold its one tile
        // afterwards.
        media.setData(tiles);
        media.setData(tiles);
        assertFalse(media.isEmpty());
    }

    @Test
    public void textIsCutAtThreeThousandCharacters() {
        openWithIds(0, 5001, "上海城市漫步");
        EditText edit = page.findViewById(R.id.gs_cir_publish_input2);
        // 3000 copies of one character, the cap, with the cursor then placed at 1000.
        edit.setText(new String(new char[3000]).replace('\0', '字'));
        edit.setSelection(1000);
        // Text committed through an input connection goes into the Editable as typed text would,
        // so the length cap refuses it: length and cursor stay and the character is absent.
        edit.onCreateInputConnection(new EditorInfo()).commitText("多", 1);
        assertEquals(3000, edit.length());
        assertEquals(1000, edit.getSelectionStart());
        assertEquals(-1, edit.getText().toString().indexOf('多'));
    }

    // ---- helpers ----

    private CtripBaseActivity host() {
        return Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
    }

    private void openWithIds(long articleId, long quanziId, String quanziName) {
        CtripBaseActivity host = host();
        // Zeros and a null leave the place unset; a non-zero article id opens that stored post for
        // editing.
        GsCirPbActivity.startWithPublishIds(host, articleId, quanziId, quanziName, 0, 0, null, 0);
        open(shadowOf(host).getNextStartedActivity());
    }

    private void open(Intent intent) {
        // Built from the intent the host sent, then idled so what the page loads on start is
        // shown.
        page = Robolectric.buildActivity(GsCirPbActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // also past the double-tap guard
        // The looper is idled again after the clock advance, so work posted during the first pass
        // also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        view.performClick();
        idle();
    }

    private void type(String text) {
        ((EditText) page.findViewById(R.id.gs_cir_publish_input2)).setText(text);
        idle();
    }

    private String text() {
        return ((EditText) page.findViewById(R.id.gs_cir_publish_input2)).getText().toString();
    }

    /** Taps an item of a list of the page: a tag by its click, a media tile through the list's own touch handling. */
    private void tapItem(int listId, int position) {
        RecyclerView list = page.findViewById(listId);
        // The item at that position must be laid out, or there is no holder and this fails.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        if (listId == R.id.gs_cir_quanzi_rv) {
            tap(item);
            return;
        }
        // Media tiles answer only to touch through the list, so a down and an up at the tile's
        // centre, 50 ms apart, are sent to the RecyclerView as a short tap.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The add tile, then the picker's and the photo editor's answers. */
    private void addPhotos(File... files) {
        // Tile 0 of an empty media list is the add tile, which opens the picker.
        tapItem(R.id.circle_drag_recycler_view, 0);
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        ArrayList<MediaModel> picked = new ArrayList<>();
        for (File f : files) {
            ImageInfo info = new ImageInfo();
            info.imgPath = f.getPath();
            picked.add(new MediaModel(info));
        }
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("MEDIA_SELECT_LIST_CONTENT", picked));
        // After the picked list the page opens the photo editor on request code 11; its input
        // images are sent straight back as the edited result.
        ShadowActivity.IntentForResult editor = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(11, editor.requestCode);
        GsTsPhotoEditModel model = (GsTsPhotoEditModel) editor.intent.getBundleExtra(GsTsPhotoEditActivity.KEY_BUNDLE)
                .getSerializable(GsTsPhotoEditActivity.KEY_DATA);
        shadowOf(page).receiveResult(editor.intent, Activity.RESULT_OK,
                new Intent().putExtra("image_list", new ArrayList<GsImageInfo>(model.getImageInfos())));
        idle();
    }

    /** What the address page sends back. */
    private static void choosePlace(long poiId, String name, int poiType, long districtId) throws Exception {
        JSONObject body = new JSONObject().put("poiId", poiId).put("poiName", name).put("poiType", poiType).put("districtId", districtId);
        // Sent under the address callback name, as the place page would, with poiId, poiName,
        // poiType and districtId.
        CtripEventCenter.getInstance().sendMessage("CTDestTRDistributeVCAddressCallback", body);
        idle();
    }

    private android.app.DialogFragment datePicker() {
        // The date picker lives in the framework fragment manager, unlike the dialogs found
        // through the support manager.
        return (android.app.DialogFragment) page.getFragmentManager().findFragmentByTag("circleChooseDateDialog");
    }

    private void confirmDate() {
        tap(datePicker().getView().findViewById(ctrip.android.destination.story.R.id.gs_date_picker_confirm_button));
    }

    private void leaveKeepingDraft() {
        tap(page.findViewById(R.id.gs_cir_back));
        // Back on a page with content opens the draft dialog; its keep-draft button saves and
        // closes the page.
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("draftconfirmdialog");
        tap(dialog.getView().findViewById(ctrip.android.destination.story.R.id.gs_ts_cancel_keep_draft));
        assertTrue(page.isFinishing());
    }

    private static Map.Entry<Long, com.alibaba.fastjson.JSONObject> onlyPost() {
        Map<Long, com.alibaba.fastjson.JSONObject> posts = AppServer.get().state().circlePosts;
        // Exactly one stored post, returned with its id.
        assertEquals(1, posts.size());
        return posts.entrySet().iterator().next();
    }

    private static File file(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Four bytes are enough: the file only has to exist so that its deletion can be
            // checked.
            out.write(new byte[]{0, 0, 0, 24});
        }
        return f;
    }

    /** A JPEG file, with the time it was taken in its EXIF when given. */
    private static File photo(String name, String takenAt) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (takenAt != null) {
            ExifInterface exif = new ExifInterface(f.getPath());
            // EXIF time format, yyyy:MM:dd HH:mm:ss; a null takenAt leaves the photo without a
            // capture time.
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, takenAt);
            exif.saveAttributes();
        }
        return f;
    }

    private static GsCirVideoInfo video(File path, File cover) {
        GsCirVideoInfo info = new GsCirVideoInfo();
        info.setVideoPath(path.getPath());
        info.setVideoCoverPath(cover.getPath());
        // Fixed creation day, which the page is expected to use as the shoot date.
        info.setVideoCreateTime("2023-07-15");
        return info;
    }

    /** A published photo post of circle 5001 by the given user. */
    private static long storePost(long authorId, String content) {
        AppServer.State state = AppServer.get().state();
        // The picture gets its own server id and a URL under FILE_URL_PREFIX; the post's only node
        // and its cover both point at it.
        long pictureId = state.newId();
        state.pictures.put(pictureId, JSON.parseObject("{\"url\":\"" + AppServer.FILE_URL_PREFIX + "p.jpg\"}"));
        // The content is pasted into the JSON as is, so it must contain no quote or backslash.
        return store(state, authorId, "{\"content\":\"" + content + "\",\"quanziDto\":{\"id\":5001,\"quanziName\":\"上海城市漫步\"},\"pois\":[],"
                + "\"nodes\":[{\"nodeType\":2,\"imageInfo\":{\"imageId\":" + pictureId + "}}],\"coverImage\":{\"imageId\":" + pictureId + "},"
                + "\"shootTime\":\"2023-05-01 00:00:00\",\"shootTimeDisplay\":\"2023-05-01\"}");
    }

    /** A published video post (video 77) of circle 5001 by the logged-in user. */
    private static long storeVideoPost() {
        AppServer.State state = AppServer.get().state();
        // Video 77 is stored first so the post's video node refers to a known video.
        state.videos.put(77L, JSON.parseObject("{\"url\":\"" + AppServer.FILE_URL_PREFIX + "v.mp4\"}"));
        return store(state, 900001, "{\"content\":\"视频\",\"mediaType\":3,\"quanziDto\":{\"id\":5001,\"quanziName\":\"上海城市漫步\"},\"pois\":[],"
                + "\"nodes\":[{\"nodeType\":3,\"videoInfo\":{\"videoId\":77,\"mediaType\":1}}],"
                + "\"coverImage\":{\"originalUrl\":\"" + AppServer.FILE_URL_PREFIX + "vc.jpg\",\"width\":40,\"height\":30},"
                + "\"shootTime\":\"2023-05-01 00:00:00\",\"shootTimeDisplay\":\"2023-05-01\"}");
    }

    private static long store(AppServer.State state, long authorId, String post) {
        // Each post is kept as post plus authorId under a new server id; the tests rely on
        // authorId to tell the logged-in author's posts from others'.
        long id = state.newId();
        com.alibaba.fastjson.JSONObject stored = new com.alibaba.fastjson.JSONObject();
        stored.put("post", JSON.parseObject(post));
        stored.put("authorId", authorId);
        state.circlePosts.put(id, stored);
        return id;
    }
}
