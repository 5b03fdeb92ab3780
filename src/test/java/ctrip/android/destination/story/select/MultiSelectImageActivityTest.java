/*
 * Exercises the media picker screen end to end under Robolectric, from the caller's start request
 * to the result the picker hands back. An in-memory provider registered under the media authority
 * answers the picker's media-store queries. The photo and video helpers write real files into
 * external storage and insert their rows with a rising clock, so later files always sort as newer.
 * The open helper builds each screen from the intent its caller started for a result and checks
 * the request code; tap and hold play user input and flush the main looper; answer returns a
 * finished screen's result to its caller; picked reads the chosen list. setUpDevice runs before
 * each test so the provider and the file-provider roots match that test's storage.
 */
package ctrip.android.destination.story.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.business.districtEx.model.DistrictBannerItemModel;
import ctrip.android.destination.story.DestinationStoryBusObject;
import ctrip.android.destination.story.R;
import ctrip.android.destination.story.config.MediaPathConfig;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.video.GsTravelShootVideoTrimActivity;
import ctrip.android.destination.story.video.VideoRecordActivity;
import ctrip.android.view.h5.CtripH5Manager;

@RunWith(RobolectricTestRunner.class)
public class MultiSelectImageActivityTest {

    /** The device's media store: rows kept as inserted, answered in the order asked for. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Default projection, used when a query passes none; its order fixes the cursor's column
         * indices, and any column a row lacks comes back as null.
         */
        static final String[] COLUMNS = {"_id", "_data", "_display_name", "bucket_display_name", "date_added",
                "date_modified", "orientation", "latitude", "longitude", "duration", "image_id"};
        /**
         * Rows per table, keyed by URI path, so images and videos inserted under their own content
         * URIs stay apart and a query sees only the table it names.
         */
        private final Map<String, List<ContentValues>> tables = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<>());
            ContentValues row = new ContentValues(values);
            // Rows are never removed, because delete changes nothing, so the id is the row's
            // 1-based position: the third image inserted gets _id 3, and the returned URI also
            // ends in /3 because rows.size() is read after the add.
            row.put("_id", rows.size() + 1);
            rows.add(row);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Sorting works on a copy, so the stored insertion order never changes; a path with no
            // inserts yields an empty cursor. Selection and its arguments are ignored, so every
            // row of the table is returned.
            List<ContentValues> rows = new ArrayList<>(tables.getOrDefault(uri.getPath(), new ArrayList<>()));
            if (sort != null) {
                // A sort such as "date_added DESC" splits on whitespace into the column name and
                // an optional direction; only those first two words are read.
                String[] order = sort.trim().split("\\s+");
                rows.sort((a, b) -> {
                    Object x = a.get(order[0]), y = b.get(order[0]);
                    // Numeric values compare as longs, so 1000 sorts before 1001 whatever their
                    // boxed type; anything else, including a missing value seen as the text
                    // "null", compares by its string form.
                    int c = x instanceof Number && y instanceof Number
                            ? Long.compare(((Number) x).longValue(), ((Number) y).longValue())
                            : String.valueOf(x).compareTo(String.valueOf(y));
                    // A second word of desc, in any case, flips the comparison; with no second
                    // word the order is ascending.
                    return order.length > 1 && order[1].equalsIgnoreCase("desc") ? -c : c;
                });
            }
            String[] columns = projection != null ? projection : COLUMNS;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    /**
     * Collects every JSONObject posted on the bus it is registered with; the comment test
     * registers it on the default EventBus and reads posted afterwards.
     */
    public static class Events {
        public final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void on(JSONObject event) {
            posted.add(event);
        }
    }

    /**
     * Timestamp given to each inserted photo or video and then advanced, so each later insert has
     * larger date_added and date_modified values. The first insert gets 1000 for both and leaves
     * the clock at 1001.
     */
    private static long clock = 1000;

    @Before
    public void setUpDevice() throws Exception {
        // Registers the in-memory store under the media authority that MediaStore content URIs
        // use, so the picker's resolver queries and the helpers' inserts both reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // As on a device, DCIM and the other public folders lie in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Each test has its own storage dirs; the file provider keeps the roots of the first one.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private and static, so it has to be made accessible before it can be
        // read and cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Drops the login user that commentPickIsPostedOnTheEventBus sets, so a later test does
        // not start logged in.
        System.clearProperty("login.user");
    }

    /** A photo in the folder under external storage, put into the media store. */
    public static String photo(String folder, String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // A real 40 by 30 JPEG, so code that decodes, rotates or reads EXIF from the file can
            // open it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The bucket is the last folder name only, so DCIM/Camera gives Camera, and two folders
        // named Trip share a bucket name while keeping different paths.
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
        values.put(MediaStore.Images.Media.DATE_ADDED, clock);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, clock++);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /** A video file of the given length, put into the media store. */
    public static String video(String name, long durationMs) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // Sixty-four zero bytes are not a playable video, so the duration the code sees comes
            // from the metadata registered below and from the row's duration column.
            out.write(new byte[64]);
        }
        // The shadow retriever answers only for paths registered here; a duration of 0 lets a test
        // offer a video whose length reads as zero.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.DATE_ADDED, clock);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, clock++);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /**
     * A plain base activity taken through its full lifecycle, used as the caller that starts
     * screens for a result.
     */
    public static CtripBaseActivity host() {
        return Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
    }

    /** Opens the screen the caller started for a result, from the intent it started. */
    public static <T extends Activity> T open(Activity caller, Class<T> screen, int requestCode) {
        // Consumes the oldest pending start-for-result of the caller, so each call to open must
        // match the next screen started; with none pending this fails.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // The screen is built from the very intent the caller sent, so its extras reach it as a
        // real start would deliver them.
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** Taps the grid tile at the position, as a user does. */
    public static void tap(MultiSelectImageActivity picker, int position) {
        GridView grid = picker.findViewById(R.id.mediaGridView);
        // The tile view is built fresh through the adapter with no recycled view, and the position
        // doubles as the item id; idling the main looper then runs any work the click posted.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** A back camera that records 720p, on mounted storage, with both recording permissions granted. */
    public static void cameraDevice() {
        // Storage is reported as mounted, camera 0 faces back and has a 720p profile, and camera
        // and audio permissions are granted, so the recorder finds everything it checks for before
        // recording.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_720P, 2, 2, 5000000, 30, 1280, 720, 3, 96000, 44100, 2));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** The preview surface comes up, then the user holds the record button for two seconds. */
    public static void hold(VideoRecordActivity recorder) {
        ShadowSurfaceView.FakeSurfaceHolder surface =
                shadowOf((SurfaceView) recorder.findViewById(R.id.video_record_surface)).getFakeSurfaceHolder();
        // Each registered callback is told the surface exists, as a device would report it, so the
        // recorder can start its preview before the press.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        View press = recorder.findViewById(R.id.press_record_view);
        // Press at event time 0, let two seconds of main-looper time pass, then release at 2000
        // ms, so the recorder sees a two-second hold.
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        press.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** A recording held for two seconds, and the file path that the recorder returns. */
    public static String record(VideoRecordActivity recorder) {
        hold(recorder);
        // A finished recording is expected to close the recorder with its result set; the path
        // comes back under MEDIA_VIDEO_RECORD_BACK_CONTENT.
        assertTrue(recorder.isFinishing());
        return shadowOf(recorder).getResultIntent().getStringExtra("MEDIA_VIDEO_RECORD_BACK_CONTENT");
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<MediaModel> picked(Activity picker) {
        // The picker must have finished with RESULT_OK; its list travels as a serializable extra,
        // hence the unchecked cast.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return (ArrayList<MediaModel>) shadowOf(picker).getResultIntent().getSerializableExtra("MEDIA_SELECT_LIST_CONTENT");
    }

    @Test
    public void storyPickerReturnsTheChosenPhotos() throws Exception {
        // Tile 0 opens the camera (see the camera test) and tiles follow newest first, so tile 1
        // is b.jpg and tile 2 is a.jpg.
        String older = photo("DCIM/Camera", "a.jpg");
        String newer = photo("Pictures/Trip", "b.jpg");
        CtripBaseActivity editor = host();
        // Starts the picker from the editor; the intent must come back on request code 210.
        MultiSelectImageActivity.startMultiSelect(editor, 100, 100, 1, false);
        MultiSelectImageActivity picker = open(editor, MultiSelectImageActivity.class, 210);

        // Tapping the older photo first and the newer one second gives a result in tap order,
        // older first, not in grid order; the next button's label shows the count, 2.
        tap(picker, 2);
        tap(picker, 1);
        assertEquals("下一步 (2)", ((TextView) picker.findViewById(R.id.next)).getText().toString());
        picker.findViewById(R.id.next).performClick();

        ArrayList<MediaModel> result = picked(picker);
        assertEquals(2, result.size());
        assertEquals(older, result.get(0).imageInfo.imgPath);
        assertEquals(newer, result.get(1).imageInfo.imgPath);
    }

    @Test
    public void commentPickIsPostedOnTheEventBus() throws Exception {
        // Tile 1 is b.jpg, the newer photo; tapping tile 2 after it must show the over-limit
        // toast, since the bus arguments allow one image.
        photo("DCIM/Camera", "a.jpg");
        String second = photo("DCIM/Camera", "b.jpg");
        System.setProperty("login.user", "storyuser");
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            CtripBaseActivity host = host();
            // The bus job starts the picker on request code 211 from its JSON arguments: comment
            // source, no video, a limit of one image.
            new DestinationStoryBusObject("destination_story").doDataJob(host, "destination_story/fromComment",
                    "{\"from\":\"Comment\",\"showVideo\":false,\"imageLimit\":1}");
            MultiSelectImageActivity picker = open(host, MultiSelectImageActivity.class, 211);

            tap(picker, 1);
            tap(picker, 2);
            assertEquals("选择照片数超限", ShadowToast.getTextOfLatestToast());
            // In this flow the choice leaves through the event bus: exactly one event carrying the
            // chosen photo's path in imageList, and no result intent.
            picker.findViewById(R.id.next).performClick();

            assertTrue(picker.isFinishing());
            assertEquals(1, events.posted.size());
            assertEquals(Arrays.asList(second), ((JSONObject) events.posted.get(0)).get("imageList"));
            assertNull(shadowOf(picker).getResultIntent());
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving this listener on the
            // shared default bus.
            EventBus.getDefault().unregister(events);
        }
    }

    /** Hands the screen's result back to the caller that started it. */
    public static void answer(Activity caller, Activity screen) {
        // Delivers the screen's own result code and data to the caller's onActivityResult, matched
        // by the intent that started it, then runs what that posts.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void chosenVideoGoesThroughTheTrimScreenAndComesBack() throws Exception {
        photo("DCIM/Camera", "a.jpg");
        video("unreadable.mp4", 0);
        video("trip.mp4", 8000);
        CtripBaseActivity editor = host();
        MultiSelectImageActivity.startSingleVideo(editor, 1);
        MultiSelectImageActivity picker = open(editor, MultiSelectImageActivity.class, 211);
        // Two entries: tile 0, the record tile, and trip.mp4; the photo and the video whose
        // duration reads 0 are not listed.
        assertEquals(2, picker.displayList.size());

        tap(picker, 1);
        // Choosing a video sends it to the trim screen on request code 212 instead of returning at
        // once.
        picker.findViewById(R.id.next).performClick();
        GsTravelShootVideoTrimActivity trim = open(picker, GsTravelShootVideoTrimActivity.class, 212);
        trim.findViewById(R.id.complete_button).performClick();
        // Trimming finishes asynchronously, so this polls until the trim screen has set its
        // result.
        GsMediaSelectActivityTest.waitUntil(() -> shadowOf(trim).getResultIntent() != null);
        String kept = shadowOf(trim).getResultIntent().getBundleExtra("MEDIA_VIDEO_TRIM_BACK_CONTENT_COVER").getString("video_path");
        assertTrue(kept.startsWith(MediaPathConfig.TRIM_VIDEO_DIR));
        // The trimmed copy is a new path the shadow retriever does not know, so it gets a duration
        // too; the picker is expected to read its 8000 ms from here.
        ShadowMediaMetadataRetriever.addMetadata(kept, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        answer(picker, trim);

        ArrayList<MediaModel> result = picked(picker);
        assertEquals(1, result.size());
        assertEquals(kept, result.get(0).videoInfo.getVideoPath());
        assertEquals(8000, result.get(0).videoInfo.getDuration());
    }

    @Test
    @Config(qualifiers = "de-rDE") // seconds are written with a decimal comma
    public void cameraPhotoIsTurnedUprightKeepsItsPositionAndIsChosen() throws Exception {
        CtripBaseActivity editor = host();
        MultiSelectImageActivity.startMultiSelect(editor, 100, 100, 1, false);
        MultiSelectImageActivity picker = open(editor, MultiSelectImageActivity.class, 210);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "device.camera";
        cameraApp.activityInfo.name = "device.camera.Capture";
        // Registers a camera app that resolves ACTION_IMAGE_CAPTURE, so tapping tile 0 can start
        // the capture on request code 214.
        shadowOf(picker.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);

        tap(picker, 0);
        ShadowActivity.IntentForResult shot = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(214, shot.requestCode);
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path starts with the file provider's external root; dropping
        // "/external/" and resolving the rest under external storage gives the file the camera app
        // has to write.
        String path = new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length())).getPath();
        try (OutputStream o = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        ExifInterface exif = new ExifInterface(path);
        // Rotate-90 plus GPS in degrees, minutes and seconds as rationals: latitude 31 + 13/60 +
        // 49.44/3600 ≈ 31.2304 and longitude 121 + 28/60 + 12/3600 ≈ 121.4700, which the asserts
        // check to within 0.001.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "31/1,13/1,4944/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,28/1,12/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        // The camera wrote to EXTRA_OUTPUT, so the result carries no data intent.
        shadowOf(picker).receiveResult(shot.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // The new shot is expected to be chosen already, so next returns it without a tap.
        picker.findViewById(R.id.next).performClick();

        ArrayList<MediaModel> result = picked(picker);
        assertEquals(1, result.size());
        assertEquals(path, result.get(0).imageInfo.imgPath);
        assertEquals(31.23, Double.parseDouble(result.get(0).imageInfo.lat), 0.001);
        assertEquals(121.47, Double.parseDouble(result.get(0).imageInfo.lon), 0.001);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // Decoding only the bounds shows the file itself was rewritten upright: the 40 by 30 image
        // turned by 90 degrees becomes 30 wide and 40 tall.
        BitmapFactory.decodeFile(path, size);
        assertEquals(30, size.outWidth);
        assertEquals(40, size.outHeight);
    }

    @Test
    public void limitsShowTheirToastsAndKeepTheSelection() throws Exception {
        photo("DCIM/Camera", "a.jpg");
        photo("DCIM/Camera", "b.jpg");
        video("one.mp4", 6000);
        video("two.mp4", 7000);
        CtripBaseActivity editor = host();
        // With these arguments a second photo is refused with the photo-limit toast, and a video
        // beyond two items in all is refused with the media-limit toast.
        MultiSelectImageActivity.startMultiSelect(editor, 2, 1, 1, false);
        MultiSelectImageActivity picker = open(editor, MultiSelectImageActivity.class, 210);

        tap(picker, 1);
        tap(picker, 2);
        assertEquals("选择照片数超限", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) picker.findViewById(R.id.btn_tab_layout)).getChildAt(1).performClick();
        // On the video tab tile 1 is two.mp4 and tile 2 is one.mp4, newest first; with one photo
        // and one video chosen, the second video would make three items and is refused.
        tap(picker, 1);
        tap(picker, 2);
        assertEquals("选择媒体数超限", ShadowToast.getTextOfLatestToast());
        // Untapping two.mp4 frees its place, so one.mp4 can now be taken; both lists end with one
        // item each, and the refused taps changed nothing.
        tap(picker, 1);
        tap(picker, 2);
        assertEquals(1, picker.albumList.size());
        assertEquals(1, picker.recordList.size());
        assertEquals("one.mp4", picker.recordList.get(0).videoInfo.getVideoName());
        assertEquals("下一步 (2)", ((TextView) picker.findViewById(R.id.next)).getText().toString());
    }

    @Test
    public void recordTileRecordsOnlyWithPermissionsAndSendsTheRecordingToTrim() {
        CtripBaseActivity editor = host();
        MultiSelectImageActivity.startSingleVideo(editor, 1);
        MultiSelectImageActivity picker = open(editor, MultiSelectImageActivity.class, 211);
        String[] needed = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

        tap(picker, 0);
        // The first tap asks for camera and audio permission with request code 1 instead of
        // opening the recorder.
        assertEquals(1, shadowOf(picker).getLastRequestedPermission().requestCode);
        // Drains every pending start, so the check after the denial sees only what the denial
        // itself starts.
        while (shadowOf(picker).getNextStartedActivity() != null) {
            // the asking for permission, as the system records it
        }
        // A denial of both permissions must start nothing.
        picker.onRequestPermissionsResult(1, needed, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(picker).getNextStartedActivity());

        // Only now are the device and permissions in place, so the granted answer opens the
        // recorder on request code 213.
        cameraDevice();
        picker.onRequestPermissionsResult(1, needed, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        VideoRecordActivity recorder = open(picker, VideoRecordActivity.class, 213);
        String path = record(recorder);
        // The recording goes straight to trim on 212, carrying the recorder's path as its input.
        answer(picker, recorder);
        ShadowActivity.IntentForResult trim = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(212, trim.requestCode);
        assertEquals(path, trim.intent.getStringExtra("MEDIA_VIDEO_TRIM_IN_PATH"));
    }

    @Test
    public void guideBannersShowInTheOpenPickerOpenTheirLinkAndClose() {
        CtripBaseActivity editor = host();
        MultiSelectImageActivity.startMultiSelect(editor, 100, 100, 1, false);
        MultiSelectImageActivity picker = open(editor, MultiSelectImageActivity.class, 210);
        ArrayList<DistrictBannerItemModel> banners = new ArrayList<>();
        for (String link : new String[]{"https://m.example/guide/1", "https://m.example/guide/2"}) {
            DistrictBannerItemModel banner = new DistrictBannerItemModel();
            banner.imgUrl = "";
            banner.linkUrl = link;
            banners.add(banner);
        }

        // The broadcast is sent from the editor, not from the picker, and must still reach the
        // open picker.
        MultiSelectImageActivity.sendShowImageBroadcast(editor, banners);
        ShadowLooper.idleMainLooper();
        View box = picker.findViewById(R.id.show_district_image);
        assertEquals(View.VISIBLE, box.getVisibility());
        ViewPager pager = box.findViewById(R.id.viewpager_idfk);
        assertEquals(2, pager.getAdapter().getCount());
        // Cleared first so only these two taps count; comparing as sets ignores the order of the
        // pages.
        CtripH5Manager.OPENED_URLS.clear();
        pager.getChildAt(0).performClick();
        pager.getChildAt(1).performClick();
        assertEquals(new HashSet<>(Arrays.asList("https://m.example/guide/1", "https://m.example/guide/2")),
                new HashSet<>(CtripH5Manager.OPENED_URLS));
        box.findViewById(R.vid.district_image_close).performClick();
        assertEquals(View.GONE, box.getVisibility());
    }
}
