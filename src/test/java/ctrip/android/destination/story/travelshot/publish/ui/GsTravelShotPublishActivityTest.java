/*
 * Robolectric tests that drive the travel shot publish screen end to end. Each test builds a bare
 * host activity, starts the screen through one of its static launchWith methods, and rebuilds the
 * started intent with open(). It then edits and taps views found by id and checks what the
 * in-process AppServer stored, which URL the H5 manager recorded, or which toast showed. State
 * lives in static singletons and system properties, so setUp resets them and tearDown clears the
 * properties. Main-looper time moves only when idle() advances it, so every helper that taps or
 * answers idles around itself.
 */
package ctrip.android.destination.story.travelshot.publish.ui;

import static org.junit.Assert.assertArrayEquals;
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
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishDraftInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShootStorage;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShotRequestPoi;
import ctrip.android.destination.story.R;
import ctrip.android.destination.story.travelshot.publish.ui.view.GsDragView;
import ctrip.android.destination.story.travelshot.util.TravelShotDraftManager;
import ctrip.android.destination.story.travelshot.widget.GsDateaPicker;
import ctrip.android.httpv2.server.AppServer;
import ctrip.android.view.h5.CtripH5Manager;
import ctrip.business.login.CtripLoginManager;
import ctrip.business.util.CheckDoubleClick;

/**
 * The runner shadows the Android framework on the JVM, so activities, views and the main looper
 * run in-process and only advance when a test idles them.
 */
@RunWith(RobolectricTestRunner.class)
public class GsTravelShotPublishActivityTest {

    // ---- helpers for the travel shot publish area (also used by the photoviewer tests) ----

    @Before
    public void setUp() {
        // Every test starts as the same logged-in user; the ownership test switches it after
        // storing a post, and tearDown clears it so no later test inherits the switch.
        System.setProperty("login.user", "storyuser");
        // Emptying the server store lets onlyPost() demand exactly one post per test.
        AppServer.reset();
        // The opened-URL list is static, so clearing it keeps lastUrl() pointing at pages this
        // test opened.
        CtripH5Manager.OPENED_URLS.clear();
        // The storage singleton keeps values such as the fromBusiness source across tests; without
        // this reset a later post would carry the group sourceType.
        GsTravelShootStorage.getInstance().reset();
        // the host's double-tap guard keeps the time of the last tap of an earlier test: start it now
        CheckDoubleClick.isFastDoubleClick();
    }

    @After
    public void tearDown() {
        // Cleared after each test so a user switched mid-test does not leak into the next one.
        System.clearProperty("login.user");
        // The video tests set this A/B property to B; clearing it lets every other test run
        // without it.
        System.clearProperty("ab.210415_UCC_video");
    }

    /**
     * Writes a test media file into the app's external Pictures folder, overwriting any file of
     * that name. A .jpg gets a 64x48 single-colour bitmap compressed as JPEG at quality 95. Any
     * other name gets 4096 zero bytes, which the tests use both as a video and as a photo that
     * cannot be decoded.
     */
    public static File file(String name, int color) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures");
        // The result of mkdirs is ignored because the folder may already exist from an earlier
        // call.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".jpg")) {
                Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(color);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } else {
                out.write(new byte[4096]);
            }
        }
        return file;
    }

    public static GsImageInfo image(String name, int color) throws Exception {
        GsImageInfo info = new GsImageInfo();
        info.setOriginalUrl("file://" + file(name, color).getAbsolutePath());
        return info;
    }

    public static void idle(long ms) {
        // idleFor moves the main looper clock forward by ms and runs every task due by then,
        // including delayed posts, so timed behaviour in the screen progresses only here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void tap(View view) {
        // The 600 ms pause spaces each tap from the previous one in looper time before clicking.
        idle(600);
        // performClick returns true only when a click listener handled it, so this also asserts
        // the view is wired up.
        assertTrue(view.performClick());
        // The 200 ms after the click lets posted follow-up work such as dialog commits or page
        // starts run before the test checks results.
        idle(200);
    }

    /** A finger tap on the index-th row of a list that takes taps by touch. */
    public static void tapItem(RecyclerView list, int index) {
        idle(600);
        View child = list.getChildAt(index);
        // getLeft and getTop are relative to the list, so this point lies at the child's centre in
        // the list's own coordinates, where dispatching to the list routes it to that child.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share the same downTime and point, and the UP comes 50 ms later, so the list
        // sees a short tap rather than a long press or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(200);
    }

    public static CtripBaseActivity host() {
        // setup() creates, starts and resumes the host; it serves only as the caller whose started
        // intent open() picks up.
        return Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
    }

    /** The publish screen as the host's start left it, with its window focused. */
    public static ActivityController<GsTravelShotPublishActivity> open(Activity host) {
        // getNextStartedActivity removes the intent from the host's queue, so each open() needs a
        // fresh launch call before it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(GsTravelShotPublishActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent passes every extra the launch method put, exactly as
        // the real start would.
        ActivityController<GsTravelShotPublishActivity> controller = Robolectric.buildActivity(GsTravelShotPublishActivity.class, intent).setup();
        idle(200);
        // Delivers window focus after setup and idles again so any work the screen posts on
        // gaining focus has run before the test acts.
        controller.windowFocusChanged(true);
        idle(200);
        return controller;
    }

    /** What a web page of the host sends back to the screen. */
    public static void answer(String event, String json) throws Exception {
        // The fully qualified org.json type is needed because the fastjson JSONObject is imported.
        // Its lenient parser accepts the unquoted keys and single-quoted strings the tests pass.
        CtripEventCenter.getInstance().sendMessage(event, new org.json.JSONObject(json));
        idle(200);
    }

    public static void choosePlace(Activity page) throws Exception {
        // Tapping this view opens the place page, and the answer below plays the page's address
        // callback with a fixed POI and districtId 2.
        tap(page.findViewById(1141506170));
        answer("CTDestTRDistributeVCAddressCallback", "{poiId:75595,poiType:3,poiName:'外滩',districtId:2}");
    }

    public static View dialogView(Activity page, String tag) {
        // Idling first lets a pending fragment transaction commit. A missing tag makes getView
        // throw a NullPointerException, so callers also use this to assert the dialog exists.
        idle(200);
        Fragment dialog = ((androidx.fragment.app.FragmentActivity) page).getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getView();
    }

    public static JSONObject onlyPost() {
        // Counting all stored travel shots means an edit must update in place; a second record
        // would fail the size check.
        Collection<JSONObject> posts = AppServer.get().state().travelShots.values();
        assertEquals(1, posts.size());
        return posts.iterator().next();
    }

    public static String lastUrl() {
        // Throws an IndexOutOfBoundsException when no URL has been opened since setUp cleared the
        // list.
        return CtripH5Manager.OPENED_URLS.get(CtripH5Manager.OPENED_URLS.size() - 1);
    }

    public static ArrayList<GsImageInfo> images(String... names) throws Exception {
        ArrayList<GsImageInfo> images = new ArrayList<>();
        for (String name : names) {
            // The red channel grows 40 per image: the first photo gets red 60, the second 100, the
            // third 140, all with green 120 and blue 90. The poem test recognises the second photo
            // by its red value of 100.
            images.add(image(name, Color.rgb(40 * images.size() + 60, 120, 90)));
        }
        return images;
    }

    // ---- jobs ----

    @Test
    public void publishPhotosStoresThePostWithWhatTheUserEntered() throws Exception {
        CtripBaseActivity host = host();
        // Two local photos are passed with the strings home and 42, which the test otherwise never
        // checks.
        GsTravelShotPublishActivity.launchWithImages(host, images("a.jpg", "b.jpg"), "home", "42");
        GsTravelShotPublishActivity page = open(host).get();
        // the page shows only its own part of the layout it shares with the story editor
        assertTrue(page.findViewById(1141506150).isShown());
        assertFalse(page.findViewById(R.vid.title_edit).isShown());

        ((EditText) page.findViewById(1141506154)).setText("湖边散步的一天");
        EditText content = page.findViewById(1141506155);
        content.setText("今天天气很好 ");
        // The cursor goes to the end so the topic and the mention inserted next land after the
        // typed text.
        content.setSelection(content.length());
        View topic = ((RecyclerView) page.findViewById(1141506181)).getChildAt(0);
        String topicName = ((TextView) topic.findViewById(1141506225)).getText().toString();
        // Tapping the first suggested topic row inserts that topic into the body; the content
        // assertion below shows it as # plus the name and a space.
        tap(topic);
        tap(page.findViewById(R.id.gs_ts_publish_at_tv));
        // The screen waits on this event after the @ view is tapped; the answer inserts @ plus the
        // user name and a trailing space.
        answer("CTInputPannel_select_at_user_event", "{source:'@',userInfo:{name:'旅行者小周',id:'900001'}}");
        choosePlace(page);
        tap(page.findViewById(1141506165));
        // The date dialog is a platform fragment, so it is found through getFragmentManager rather
        // than the support manager.
        View picker = ((GsDateaPicker) page.getFragmentManager().findFragmentByTag("travelshotdatedialog")).getView();
        ((DatePicker) ((ViewGroup) picker.findViewById(R.id.gs_time_date_picker)).getChildAt(0)).updateDate(2024, 4, 1);
        tap(picker.findViewById(R.id.gs_date_picker_confirm_button));
        // the agreement and watermark checks look different when ticked
        View agreement = page.findViewById(1141506186);
        // getCurrent returns the drawable chosen for the present state, so a different instance
        // after the tap shows the ticked state took effect.
        Drawable unticked = agreement.getBackground().getCurrent();
        tap(agreement);
        assertNotSame(unticked, agreement.getBackground().getCurrent());
        ImageView watermark = page.findViewById(1141506167);
        unticked = watermark.getDrawable().getCurrent();
        tap(watermark);
        assertNotSame(unticked, watermark.getDrawable().getCurrent());
        // The second tap puts the watermark check back to how it started before publishing.
        tap(watermark);
        tap(page.findViewById(1141506150));

        JSONObject post = onlyPost();
        assertEquals("湖边散步的一天", post.getString("title"));
        // The body keeps the typed trailing space, then the topic and the mention, each followed
        // by its own space, in the order they were inserted.
        assertEquals("今天天气很好 #" + topicName + " @旅行者小周 ", post.getString("content"));
        assertEquals("外滩", post.getJSONArray("pois").getJSONObject(0).getString("poiName"));
        assertEquals("2024-05-01", post.getString("shootTimeDisplay"));
        JSONArray nodes = post.getJSONArray("nodes");
        assertEquals(2, nodes.size());
        // The server stores each upload under a new name ending in an underscore and the local
        // name, so the suffix identifies which photo went where.
        assertTrue(nodes.getJSONObject(0).getJSONObject("imageInfo").getString("originalUrl").endsWith("_a.jpg"));
        assertTrue(nodes.getJSONObject(1).getJSONObject("imageInfo").getString("originalUrl").endsWith("_b.jpg"));
        // With no cover chosen, the post's cover is the first photo node's image.
        assertEquals(nodes.getJSONObject(0).getJSONObject("imageInfo").getString("originalUrl"), post.getJSONObject("coverImage").getString("originalUrl"));
        // After publishing, the screen opens a result page that carries the new article id.
        assertTrue(lastUrl().contains("publishResult?") && lastUrl().contains("articleId=" + post.getLongValue("articleId")));
        assertTrue(page.isFinishing());
    }

    @Test
    public void publishVideoUploadsItEarlyThenPostsItWithItsCover() throws Exception {
        CtripBaseActivity host = host();
        String video = file("trip.mp4", 0).getAbsolutePath();
        String cover = file("cover.jpg", Color.CYAN).getAbsolutePath();
        GsTravelShotPublishActivity.launchWithVideo(host, video, cover, true, "2024-03-08", "home", "7");
        GsTravelShotPublishActivity page = open(host).get();
        // One video is already on the server right after the screen opens, before any publish tap,
        // so the upload starts on open.
        assertEquals(1, AppServer.get().state().videos.size());
        long videoId = AppServer.get().state().videos.keySet().iterator().next();

        ((EditText) page.findViewById(1141506154)).setText("江边的晚风");
        choosePlace(page);
        tap(page.findViewById(1141506186));
        tap(page.findViewById(1141506150));

        JSONObject post = onlyPost();
        JSONObject node = post.getJSONArray("nodes").getJSONObject(0);
        // Video nodes carry nodeType 3, while photo nodes carry 2, as storeArticle builds them.
        assertEquals(3, node.getIntValue("nodeType"));
        assertEquals(videoId, node.getJSONObject("videoInfo").getLongValue("videoId"));
        assertTrue(post.getJSONObject("coverImage").getString("originalUrl").endsWith("_cover.jpg"));
        // The shoot date string passed to launchWithVideo becomes the post's display date
        // unchanged.
        assertEquals("2024-03-08", post.getString("shootTimeDisplay"));
        // Still one video after publishing, so the post reuses the upload made on open rather than
        // uploading again.
        assertEquals(1, AppServer.get().state().videos.size());
        assertTrue(page.isFinishing());

        String coverUrl = post.getJSONObject("coverImage").getString("originalUrl");
        // Reopening the stored post for editing and publishing it unchanged must keep the same
        // cover URL, which onlyPost also proves was updated in place.
        GsTravelShotPublishActivity.launchWithArticle(host, post.getLongValue("articleId"), "9");
        tap(open(host).get().findViewById(1141506150));
        assertEquals(coverUrl, onlyPost().getJSONObject("coverImage").getString("originalUrl"));
    }

    @Test
    public void draftIsSavedOnLeaveAndRestored() throws Exception {
        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.launchWithImages(host, images("a.jpg", "b.jpg"), "home", "1");
        ActivityController<GsTravelShotPublishActivity> controller = open(host);
        GsTravelShotPublishActivity page = controller.get();
        ((EditText) page.findViewById(1141506154)).setText("还没写完的游记");
        ((EditText) page.findViewById(1141506155)).setText("第一天到了外滩");
        choosePlace(page);
        // The back key goes through onKeyDown, which shows the leave dialog tagged cancelDialog
        // instead of closing at once.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(dialogView(page, "cancelDialog").findViewById(R.id.gs_ts_cancel_keep_draft));
        assertTrue(page.isFinishing());
        // Destroying the first page before loading the draft means whatever the leave path saved
        // is on disk when the next launch reads it.
        controller.pause().stop().destroy();

        GsPublishDraftInfo draft = TravelShotDraftManager.loadDraft(host, GsPublishDraftInfo.class);
        GsTravelShotPublishActivity.launchWithDraft(host, draft, "2");
        ActivityController<GsTravelShotPublishActivity> again = open(host);
        GsTravelShotPublishActivity restored = again.get();
        assertEquals("还没写完的游记", ((EditText) restored.findViewById(1141506154)).getText().toString());
        assertEquals("第一天到了外滩", ((EditText) restored.findViewById(1141506155)).getText().toString());
        assertEquals("外滩", ((TextView) restored.findViewById(1141506172)).getText().toString());
        ArrayList<GsImageInfo> media = ((GsDragView) restored.findViewById(1141506153)).getData();
        assertEquals(2, media.size());
        // Restored media keep the local file URLs they had when the draft was saved.
        assertTrue(media.get(1).getOriginalUrl().endsWith("/b.jpg"));

        tap(restored.findViewById(1141506186));
        tap(restored.findViewById(1141506150));
        // The page is destroyed before the draft check so any save on teardown would already have
        // happened; the draft must be gone once the post exists.
        again.pause().stop().destroy();
        onlyPost();
        assertNull(TravelShotDraftManager.loadDraft(host, GsPublishDraftInfo.class));
    }

    /** A post of the logged-in user, with that many photos, stored on the server as another client posts it. */
    public static long storeArticle(int photos) throws Exception {
        // The upload call returns the server-side file name, which every node and the cover then
        // reuse, so all photos of the stored post point at one image.
        String fname = ((JSONObject) AppServer.get().call("image/upload",
                JSON.parseObject("{channel:'tripshoot',filePath:'" + file("old.jpg", Color.RED) + "'}"))).getString("remoteFileName");
        JSONArray nodes = new JSONArray();
        for (int i = 0; i < photos; i++) {
            nodes.add(JSON.parseObject("{nodeType:2,imageInfo:{fname:'" + fname + "',width:64,height:48}}"));
        }
        JSONObject body = JSON.parseObject("{type:'publish',tripShot:{title:'旧标题',content:'旧正文',shootTime:'2023-01-02 00:00:00',"
                + "shootTimeDisplay:'2023-01-02',pois:[{poiId:75595,poiType:3,poiName:'外滩',districtId:2}],coverImage:{fname:'" + fname + "'}}}");
        body.getJSONObject("tripShot").put("nodes", nodes);
        // The login ticket in head.auth makes the post belong to the user logged in at that
        // moment, which the other-user test relies on.
        body.put("head", JSON.parseObject("{auth:'" + CtripLoginManager.getLoginTicket() + "'}"));
        // The server's resultId serves as the article id for the launchWithArticle calls.
        return ((JSONObject) AppServer.get().call("travelshoot/publishTripShoot", body)).getJSONObject("result").getLongValue("resultId");
    }

    @Test
    public void editingAPublishedPostUpdatesItOnTheServer() throws Exception {
        long articleId = storeArticle(1);
        // The server-assigned imageId is read before editing so the test can prove the unchanged
        // photo keeps it.
        long imageId = onlyPost().getJSONArray("nodes").getJSONObject(0).getJSONObject("imageInfo").getLongValue("imageId");

        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.launchWithArticle(host, articleId, "9");
        GsTravelShotPublishActivity page = open(host).get();
        EditText title = page.findViewById(1141506154);
        assertEquals("旧标题", title.getText().toString());
        title.setText("新标题的外滩");
        tap(page.findViewById(1141506150));

        JSONObject post = onlyPost();
        assertEquals(articleId, post.getLongValue("articleId"));
        assertEquals("新标题的外滩", post.getString("title"));
        assertEquals("旧正文", post.getString("content"));
        assertEquals("2023-01-02", post.getString("shootTimeDisplay"));
        assertEquals(imageId, post.getJSONArray("nodes").getJSONObject(0).getJSONObject("imageInfo").getLongValue("imageId"));
        // After an edit, the screen opens the editDoneUrl the server keeps with the post rather
        // than the publish result page.
        assertEquals(post.getString("editDoneUrl"), lastUrl());
        assertTrue(page.isFinishing());
    }

    @Test
    public void poemIsWrittenForTheChosenPhotoAndItsIllustrationJoinsThePost() throws Exception {
        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.launchWithImages(host, images("a.jpg", "b.jpg"), "home", "1");
        GsTravelShotPublishActivity page = open(host).get();
        EditText content = page.findViewById(1141506155);
        content.setText("海边");

        // Opens the poem dialog; it and the notice and confirm views that follow share the
        // fragment tag gsTsFrgDig.
        tap(page.findViewById(1141506159));
        View picker = dialogView(page, "gsTsFrgDig");
        // Row index 1 is the second photo, whose red channel images() set to 100.
        tap(((RecyclerView) picker.findViewById(1141506227)).getChildAt(1));
        tap(picker.findViewById(1141506228));
        idle(1000);
        // The poem is appended on a new line after the text already typed.
        assertTrue(content.getText().toString().startsWith("海边\n"));
        assertTrue(content.length() > 10);
        View confirm = dialogView(page, "gsTsFrgDig");
        assertTrue(confirm.findViewById(1141506209).isShown());
        assertFalse(confirm.findViewById(R.vid.media_image).isShown());
        Bitmap picture = ((BitmapDrawable) ((ImageView) confirm.findViewById(1141506206)).getDrawable()).getBitmap();
        // Sampling the centre pixel of the 64x48 illustration shows it was made from the chosen
        // photo: red 100, with a tolerance of 8 for JPEG loss.
        assertEquals(100, Color.red(picture.getPixel(32, 24)), 8);
        tap(confirm.findViewById(1141506209));
        tap(dialogView(page, "gsTsFrgDig").findViewById(1141506242));
        // The new media item arrives from work that does not run on the main looper, so the loop
        // mixes real sleeps with looper idling for up to 600 rounds of 50 ms until a third item
        // appears.
        for (int i = 0; i < 600 && ((GsDragView) page.findViewById(1141506153)).getData().size() < 3; i++) {
            Thread.sleep(50);
            idle(50);
        }

        ArrayList<GsImageInfo> media = ((GsDragView) page.findViewById(1141506153)).getData();
        assertEquals(3, media.size());
        assertTrue(new File(media.get(2).getOriginalUrl().substring(7)).isFile());
        // The dialog is gone once its last button is tapped.
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("gsTsFrgDig") == null);
    }

    @Test
    public void quickTitlesAndTemplatesAreInsertedIntoTheText() throws Exception {
        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.launchWithImages(host, images("a.jpg"), "home", "1");
        GsTravelShotPublishActivity page = open(host).get();
        EditText content = page.findViewById(1141506155);
        View panel = page.findViewById(1141506189);

        tap(panel.findViewById(R.id.gs_ts_publish_fast_tv));
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView titles = panel.findViewById(R.id.gs_ts_publish_tag_container);
        // Child 0 of the list holds the template group, so child 1 is the first quick title.
        TextView firstTitle = titles.getChildAt(1).findViewById(R.id.gs_ts_quick_tag_title);
        assertEquals("今日份的快乐", firstTitle.getText().toString());
        tap(titles.getChildAt(1));
        // The inserted text is longer than the row's label: tapping a title puts a whole sentence
        // into the body.
        assertEquals("今日份的快乐来自旅行", content.getText().toString());
        ViewGroup templates = titles.getChildAt(0).findViewById(R.id.gs_ts_publish_group_item);
        tap(templates.getChildAt(1).findViewById(R.id.group_title));
        // A template appends its lines below the existing text, and the panel hides afterwards.
        assertEquals("今日份的快乐来自旅行\n【机位】\n【时间】\n【穿搭】\n", content.getText().toString());
        assertEquals(View.GONE, panel.getVisibility());

        // Typing # in the body opens the topic selection page, and the tag callback inserts # plus
        // the name and a space at the end.
        content.getText().append("#");
        assertTrue(lastUrl().contains("/topicSelect/topicSelect?"));
        answer("CTDestTRDistributeVCTagCallback", "{topicId:101,type:1,topicName:'城市漫步'}");
        assertTrue(content.getText().toString().endsWith("【穿搭】\n#城市漫步 "));
    }

    // ---- rules the jobs rest on ----

    /** A page with an unreadable file before a photo, where the poem is asked for on the first. */
    private static ActivityController<GsTravelShotPublishActivity> poemOnAnUnreadablePhoto() throws Exception {
        CtripBaseActivity host = host();
        ArrayList<GsImageInfo> images = images("a.jpg");
        GsImageInfo unreadable = new GsImageInfo();
        // The 4096 zero bytes cannot be decoded as a picture, so the poem request on it fails.
        unreadable.setOriginalUrl("file://" + file("scan.bin", 0).getAbsolutePath());
        // Placed at index 0 so it is the photo the picker starts on; the request below is sent
        // without choosing a row.
        images.add(0, unreadable);
        GsTravelShotPublishActivity.launchWithImages(host, images, "home", "1");
        ActivityController<GsTravelShotPublishActivity> controller = open(host);
        tap(controller.get().findViewById(1141506159));
        tap(dialogView(controller.get(), "gsTsFrgDig").findViewById(1141506228));
        // The half-second idle lets the failed request come back and the notice replace the
        // picker.
        idle(500);
        return controller;
    }

    @Test
    public void aPhotoThePoetCannotReadGetsItsNoticeWhichOffersAnotherPhoto() throws Exception {
        GsTravelShotPublishActivity page = poemOnAnUnreadablePhoto().get();
        View notice = dialogView(page, "gsTsFrgDig");
        assertEquals("照片辣眼，诗兴全无", ((TextView) notice.findViewById(1141506234)).getText().toString());
        assertEquals("换张图试试", ((TextView) notice.findViewById(1141506237)).getText().toString());
        // A failed poem leaves the body untouched.
        assertEquals("", ((EditText) page.findViewById(1141506155)).getText().toString());
        tap(notice.findViewById(1141506237));
        // Tapping the notice's second button brings back the picker with both photos listed.
        assertEquals(2, ((RecyclerView) dialogView(page, "gsTsFrgDig").findViewById(1141506227)).getAdapter().getItemCount());
    }

    @Test
    public void thePoemNoticeShownWhenTheScreenIsRecreatedIsClosed() throws Exception {
        ActivityController<GsTravelShotPublishActivity> controller = poemOnAnUnreadablePhoto();
        assertNotNull(dialogView(controller.get(), "gsTsFrgDig").findViewById(1141506237));
        // recreate() destroys and rebuilds the activity; the notice fragment must not come back
        // with it.
        controller.recreate();
        idle(500);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("gsTsFrgDig"));
    }

    @Test
    public void publishIsRefusedUntilTheRequiredFieldsAreThere() throws Exception {
        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.launchWithImages(host, images("a.jpg"), "home", "1");
        GsTravelShotPublishActivity page = open(host).get();
        EditText title = page.findViewById(1141506154);
        View publish = page.findViewById(1141506150);

        tap(publish);
        // The checks run in a fixed order, and each tap shows the first one that fails.
        assertEquals("请填写标题或正文", ShadowToast.getTextOfLatestToast());
        // A three-character title fails the 4 to 20 character length rule, while the
        // seven-character title below passes it.
        title.setText("短标题");
        tap(publish);
        assertEquals("标题请控制在4-20字哦~", ShadowToast.getTextOfLatestToast());
        title.setText("一个够长的标题");
        tap(publish);
        assertEquals("请先补充必要的信息再发布哦~", ShadowToast.getTextOfLatestToast());
        choosePlace(page);
        tap(publish);
        assertEquals("请先阅读并同意《示例社区发布规则》", ShadowToast.getTextOfLatestToast());
        tap(page.findViewById(1141506186));
        StringBuilder longText = new StringBuilder();
        // 301 rounds of ten digits make a 3010-character body, long enough to be refused with the
        // message from that string resource.
        for (int i = 0; i < 301; i++) {
            longText.append("0123456789");
        }
        ((EditText) page.findViewById(1141506155)).setText(longText);
        tap(publish);
        assertEquals(page.getString(1141375005), ShadowToast.getTextOfLatestToast());
        // Nothing reaches the server while any check fails.
        assertTrue(AppServer.get().state().travelShots.isEmpty());
        ((EditText) page.findViewById(1141506155)).setText("");
        // Clearing the body still publishes because the title alone satisfies the first check.
        tap(publish);
        assertEquals(1, AppServer.get().state().travelShots.size());

        GsTravelShotPublishActivity.launchWithImages(host, images("b.jpg"), "home", "2");
        // The agreement tick from the earlier post is still set on a new screen.
        assertTrue(open(host).get().findViewById(1141506186).isSelected());
    }

    @Test
    public void theFirstBackspaceAfterATopicSelectsItAndTheSecondDeletesIt() throws Exception {
        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.launchWithImages(host, images("a.jpg"), "home", "1");
        GsTravelShotPublishActivity page = open(host).get();
        EditText content = page.findViewById(1141506155);
        content.setText("去看海");
        content.requestFocus();
        content.setSelection(content.length());
        tap(((RecyclerView) page.findViewById(1141506181)).getChildAt(0));
        String withTopic = content.getText().toString();
        // The text ends with the topic and a space, so length minus one puts the cursor right
        // after the topic name.
        content.setSelection(withTopic.length() - 1);
        android.view.inputmethod.InputConnection input = content.onCreateInputConnection(new android.view.inputmethod.EditorInfo());

        // Deleting through the InputConnection acts like a keyboard backspace, which the screen
        // treats differently from plain text edits.
        input.deleteSurroundingText(1, 0);
        idle(100);
        assertEquals(withTopic, content.getText().toString());
        // The first backspace leaves the text as it was and moves the selection start to 3, the
        // end of the three typed characters, where the topic begins.
        assertEquals(3, content.getSelectionStart());
        input.deleteSurroundingText(1, 0);
        idle(100);
        // The second backspace removes the whole topic at once, leaving the typed text and the
        // space after it.
        assertEquals("去看海 ", content.getText().toString());
    }

    @Test
    public void requestCarriesThePhotosDistrictAndTheGroupSource() throws Exception {
        // With fromBusiness set to group, the post's sourceType comes out as 29.
        GsTravelShootStorage.getInstance().setFromBusiness("group");
        CtripBaseActivity host = host();
        ArrayList<GsImageInfo> images = images("a.jpg", "b.jpg");
        images.get(0).setPois(JSON.parseArray("[{poiId:75595,poiType:3,poiName:'外滩',districtId:2,districtName:'上海'}]",
                GsTravelShotRequestPoi.class));
        images.get(1).setPois(JSON.parseArray("[{poiId:76136,poiType:3,poiName:'豫园',districtId:2,districtName:'上海'}]",
                GsTravelShotRequestPoi.class));
        GsTravelShotPublishActivity.launchWithImages(host, images, "home", "1");
        GsTravelShotPublishActivity page = open(host).get();
        // The two photos carry different POIs in the same district, so the place line shows the
        // district name.
        assertEquals("上海", ((TextView) page.findViewById(1141506172)).getText().toString());
        ((EditText) page.findViewById(1141506154)).setText("上海两日游记");
        tap(page.findViewById(1141506186));
        tap(page.findViewById(1141506150));

        JSONObject post = onlyPost();
        assertEquals(29, post.getIntValue("sourceType"));
        JSONObject poi = post.getJSONArray("pois").getJSONObject(0);
        // The post-level place becomes the district: poiType 4 with the districtId as poiId, while
        // each node keeps its own photo POI.
        assertEquals(4, poi.getIntValue("poiType"));
        assertEquals(2, poi.getLongValue("poiId"));
        assertEquals("豫园", post.getJSONArray("nodes").getJSONObject(1).getJSONArray("pois").getJSONObject(0).getString("poiName"));
    }

    @Test
    public void anotherUserOpeningAPostToEditGetsTheScreensRefusal() throws Exception {
        long articleId = storeArticle(1);
        // The post was stored under the first user; switching the login makes this user a stranger
        // to it.
        System.setProperty("login.user", "otheruser");
        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.launchWithArticle(host, articleId, "9");
        GsTravelShotPublishActivity page = open(host).get();
        ((EditText) page.findViewById(1141506154)).setText("别人的新标题");
        tap(page.findViewById(1141506150));
        assertEquals("该篇笔记暂无法编辑哦～", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the stored title as it was.
        assertEquals("旧标题", onlyPost().getString("title"));
    }

    @Test
    public void aVideoUploadedInPartsIsStoredAsItIsRunAfterRun() throws Exception {
        // With this A/B value set, the video goes up through the upload path this test checks for.
        System.setProperty("ab.210415_UCC_video", "B");
        for (int run = 0; run < 2; run++) {
            // Each run resets the server so onlyPost finds that run's post alone and the bytes are
            // compared anew.
            AppServer.reset();
            CtripBaseActivity host = host();
            File video = file("trip.mp4", 0);
            GsTravelShotPublishActivity.launchWithVideo(host, video.getAbsolutePath(),
                    file("cover.jpg", Color.CYAN).getAbsolutePath(), false, "", "home", "7");
            GsTravelShotPublishActivity page = open(host).get();
            ((EditText) page.findViewById(1141506154)).setText("江边的晚风");
            choosePlace(page);
            tap(page.findViewById(1141506186));
            tap(page.findViewById(1141506150));
            String url = onlyPost().getJSONArray("nodes").getJSONObject(0).getJSONObject("videoInfo").getString("videoUrl");
            // localFileOf maps the posted URL back to the file the server stored; it must match
            // the local video byte for byte.
            assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(AppServer.get().localFileOf(url).toPath()));
        }
    }

    @Test
    public void anArticleWithMorePhotosThanTheLimitKeepsTheLimit() throws Exception {
        // One photo more than GsDragView.MAX_PIC_SIZE is stored so the screen has to drop the
        // extra.
        long articleId = storeArticle(GsDragView.MAX_PIC_SIZE + 1);
        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.launchWithArticle(host, articleId, "9");
        GsTravelShotPublishActivity page = open(host).get();
        assertEquals(GsDragView.MAX_PIC_SIZE, ((GsDragView) page.findViewById(1141506153)).getData().size());
    }

    @Test
    public void separatelyUploadedVideoIsPostedByItsUrlAndARetrimKeepsItsOrientation() throws Exception {
        System.setProperty("ab.210415_UCC_video", "B");
        CtripBaseActivity host = host();
        GsTravelShotPublishActivity.launchWithVideo(host, file("trip.mp4", 0).getAbsolutePath(),
                file("cover.jpg", Color.CYAN).getAbsolutePath(), false, "", "home", "7");
        GsTravelShotPublishActivity page = open(host).get();
        RecyclerView strip = page.findViewById(R.id.recyclerView);
        // Rows of this strip take taps by touch, so tapItem is used; the tap opens the trim screen
        // for a result.
        tapItem(strip, 0);
        Intent trim = shadowOf(page).getNextStartedActivityForResult().intent;
        assertFalse(trim.getBooleanExtra("is_video_land", true));
        Bundle trimmed = new Bundle();
        trimmed.putString("video_path", file("trimmed.mp4", 0).getAbsolutePath());
        trimmed.putString("video_cover_path", file("cover2.jpg", Color.BLUE).getAbsolutePath());
        trimmed.putBoolean("is_video_land", true);
        // The trimmed path, cover and orientation come back bundled under a single extra.
        shadowOf(page).receiveResult(trim, Activity.RESULT_OK, new Intent().putExtra("MEDIA_VIDEO_TRIM_BACK_CONTENT_COVER", trimmed));
        idle(500);
        tapItem(strip, 0);
        // Trimming again passes on the orientation the last trim reported.
        assertTrue(shadowOf(page).getNextStartedActivityForResult().intent.getBooleanExtra("is_video_land", false));

        ((EditText) page.findViewById(1141506154)).setText("剪过的视频");
        choosePlace(page);
        tap(page.findViewById(1141506186));
        tap(page.findViewById(1141506150));
        JSONObject post = onlyPost();
        JSONObject video = post.getJSONArray("nodes").getJSONObject(0).getJSONObject("videoInfo");
        // The post uses the trimmed file's URL and its new cover rather than the originals given
        // at launch.
        assertTrue(video.getString("videoUrl").endsWith("_trimmed.mp4"));
        assertTrue(post.getJSONObject("coverImage").getString("originalUrl").endsWith("_cover2.jpg"));
    }
}
