/*
 * Tests the media picker grid and where a chosen video goes next. TableProvider, registered under
 * the "media" authority, serves as the media store. addVideo writes a file, inserts its media
 * store row and registers the same duration with ShadowMediaMetadataRetriever, so both readings
 * agree. open and waitUntil spin the main looper, sleeping between rounds so loader threads can
 * finish, until every grid item is bound. Each test then taps cells and the next button and checks
 * the started activity, its request code and extras, or the picker's own result. The cases cover a
 * rotated picker, camera permission answers, refused short and .mov videos, and passing a trim
 * result back.
 */
package ctrip.android.destination.story.select;

import static org.junit.Assert.assertNull;

import ctrip.android.destination.story.video.VideoRecordActivity;

import android.content.pm.PackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.story.R;
import ctrip.android.destination.story.select.picker.MediaSelector;
import ctrip.android.destination.story.travelshot.publish.ui.GsTravelShotPublishActivity;
import ctrip.android.destination.story.video.GsTravelShootVideoTrimActivity;
import ctrip.android.destination.story.write.GsTravelShootEnterActivity;

@RunWith(RobolectricTestRunner.class)
public class GsMediaSelectActivityTest {

    /**
     * The device's content providers as far as the capture screens read them (media store, contacts):
     * rows inserted per path, all of them answered to a query of that path.
     */
    public static class TableProvider extends ContentProvider {
        /**
         * Rows are kept per Uri path, so the video table's rows are grouped under the external
         * video content path.
         */
        private final Map<String, List<ContentValues>> tables = new HashMap<>();

        /**
         * Registers a provider instance under the given authority for the content resolver of the
         * test application.
         */
        public static void install(String authority) {
            Robolectric.setupContentProvider(TableProvider.class, authority);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An unknown path yields an empty list, so the cursor has no rows, and with no
            // projection it has no columns either.
            List<ContentValues> rows = tables.containsKey(uri.getPath()) ? tables.get(uri.getPath()) : new ArrayList<ContentValues>();
            Set<String> columns = new LinkedHashSet<>();
            if (projection != null) {
                for (String column : projection) {
                    columns.add(column);
                }
            } else {
                // Without a projection the columns are the union of all row keys, kept in
                // first-seen order by the LinkedHashSet.
                for (ContentValues row : rows) {
                    columns.addAll(row.keySet());
                }
            }
            MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
            for (ContentValues row : rows) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : columns) {
                    // A row without a requested column gets null in that cell.
                    builder.add(row.get(column));
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (!tables.containsKey(uri.getPath())) {
                tables.put(uri.getPath(), new ArrayList<ContentValues>());
            }
            // The values are copied, so changes to the caller's ContentValues after insert do not
            // reach the stored row.
            tables.get(uri.getPath()).add(new ContentValues(values));
            // The returned id is the row count after the insert: the first row at a path gets id
            // 1, the third gets 3.
            return ContentUris.withAppendedId(uri, tables.get(uri.getPath()).size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes change nothing and report zero rows affected.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows affected.
            return 0;
        }
    }

    /** Runs the main looper, letting worker threads go on meanwhile, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 3000 rounds with a 10 ms sleep each, about 30 seconds, before the test fails with
        // "timed out".
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** A video file in the device's storage, in the media store, with the length its metadata tells. */
    private static String addVideo(String name, long durationMs) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file gets 2048 zero bytes so it exists on disk with a non-zero size.
            out.write(new byte[2048]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.DATE_ADDED, 1700000000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The metadata duration is the same value as the media store row's, passed as a string as
        // the retriever returns it.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file.getPath();
    }

    private static GsMediaSelectActivity open(Intent start) throws Exception {
        final GsMediaSelectActivity activity = Robolectric.buildActivity(GsMediaSelectActivity.class, start).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.recyclerview);
        // Waiting until every adapter item is a bound child lets tapCell find a view holder for
        // any position; this works as long as the grid fits on screen.
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());
        return activity;
    }

    private static void tapCell(GsMediaSelectActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        // Videos start at position 1 in the order they were added, so position 0 holds a cell that
        // is not a video.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click's effects, such as a toast or the next button's state, are posted, so the
        // looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPickedVideoGoesOnToTrimmingForPublishing() throws Exception {
        TableProvider.install("media");
        String video = addVideo("lake.mp4", 20000);
        CtripBaseActivity host = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        GsMediaSelectActivity.start(host);
        // start() launches the picker with startActivity, not for a result.
        GsMediaSelectActivity picker = open(shadowOf(host).getNextStartedActivity());

        tapCell(picker, 1);
        picker.findViewById(R.id.media_select_next).performClick();

        Intent trim = shadowOf(picker).getNextStartedActivity();
        assertEquals(GsTravelShootVideoTrimActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(video, trim.getStringExtra("MEDIA_VIDEO_TRIM_IN_PATH"));
        // A picker opened through start() marks the trim as a special travel shot.
        assertTrue(trim.getBooleanExtra("MEDIA_VIDEO_TRIM_FOR_SPECIAL_TRAVEL_SHOT", false));
    }

    @Test
    public void aPickerRecreatedAfterRotationStillPicksTheTappedVideo() throws Exception {
        TableProvider.install("media");
        String video = addVideo("lake.mp4", 20000);
        CtripBaseActivity host = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        GsMediaSelectActivity.start(host);
        ActivityController<GsMediaSelectActivity> controller =
                Robolectric.buildActivity(GsMediaSelectActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // recreate() destroys the picker and builds a new instance, as a rotation would, so the
        // grid is waited for again on the new one.
        GsMediaSelectActivity picker = controller.recreate().get();
        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());

        tapCell(picker, 1);
        picker.findViewById(R.id.media_select_next).performClick();
        assertEquals(video, shadowOf(picker).getNextStartedActivity().getStringExtra("MEDIA_VIDEO_TRIM_IN_PATH"));
    }

    @Test
    public void theCameraCellOpensTheRecorderOnlyWhenBothPermissionsAreGranted() throws Exception {
        TableProvider.install("media");
        addVideo("lake.mp4", 20000);
        CtripBaseActivity host = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        GsMediaSelectActivity.start(host);
        GsMediaSelectActivity picker = open(shadowOf(host).getNextStartedActivity());

        picker.findViewById(R.id.camera_layout).performClick();
        // The camera cell asks for permissions instead of opening the recorder directly.
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        // Robolectric records a permission request as a started activity, so it is taken off the
        // queue before checking what the answers start.
        shadowOf(picker).getNextStartedActivity(); // the system's permission screen
        // Two results are passed, one for each of the two requested permissions; with both denied
        // nothing is started.
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(picker).getNextStartedActivity());
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(VideoRecordActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortAndMovVideosAreRefusedAndTheTrimResultGoesBackToThePublishScreen() throws Exception {
        TableProvider.install("media");
        addVideo("short.mp4", 3000);
        addVideo("phone.mov", 20000);
        String good = addVideo("good.mp4", 8000);
        CtripBaseActivity host = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        MediaSelector.selectVideo(host);
        GsMediaSelectActivity picker = open(shadowOf(host).getNextStartedActivityForResult().intent);

        tapCell(picker, 1);
        // A 3000 ms video is below the five-second minimum, so tapping it shows this toast and
        // does not select it.
        assertEquals("选择的片段不能小于5秒哦", ShadowToast.getTextOfLatestToast());
        tapCell(picker, 2);
        // The .mov file is refused with a format toast even though its 20000 ms length is long
        // enough.
        assertEquals("不支持此格式视频压缩", ShadowToast.getTextOfLatestToast());
        // After two refused taps nothing is selected, so the next button stays disabled.
        assertFalse(picker.findViewById(R.id.media_select_next).isEnabled());

        tapCell(picker, 3);
        picker.findViewById(R.id.media_select_next).performClick();
        ShadowActivity.IntentForResult trim = shadowOf(picker).getNextStartedActivityForResult();
        // Opened through selectVideo, the picker starts trimming for a result with request code
        // 212, unlike the plain start() path.
        assertEquals(212, trim.requestCode);
        assertEquals(good, trim.intent.getStringExtra("MEDIA_VIDEO_TRIM_IN_PATH"));

        Bundle trimmed = new Bundle();
        trimmed.putString("video_path", "/trimmed.mp4");
        trimmed.putString("video_cover_path", "/cover.jpeg");
        trimmed.putBoolean("is_video_land", true);
        // The trim screen's answer is a Bundle under one extra, with the trimmed path, cover path
        // and landscape flag.
        shadowOf(picker).receiveResult(trim.intent, Activity.RESULT_OK,
                new Intent().putExtra("MEDIA_VIDEO_TRIM_BACK_CONTENT_COVER", trimmed));
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker copies the three values into the editor's extras and adds publish status 2
        // before finishing.
        assertEquals("/trimmed.mp4", result.getStringExtra(GsTravelShootEnterActivity.mediaVideoList));
        assertEquals("/cover.jpeg", result.getStringExtra(GsTravelShootEnterActivity.mediaVideoCover));
        assertTrue(result.getBooleanExtra(GsTravelShootEnterActivity.mediaVideoLand, false));
        assertEquals(2, result.getIntExtra(GsTravelShotPublishActivity.publishStatusKey, 0));
        assertTrue(picker.isFinishing());
    }
}
