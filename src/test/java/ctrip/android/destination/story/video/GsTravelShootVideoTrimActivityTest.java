/*
 * Tests the video trim screen with videos built on Robolectric's media shadows: each file gets
 * metadata and four solid-colour frames, so a chosen cover can be checked by its colour. Tests
 * launch the screen through its static start methods from a plain host and wait until the cover
 * strip has its frames. They then press complete and read either the publish intent the screen
 * starts or the bundle it returns. The returned video is checked to be a byte copy in the trim
 * directory, a file cut from the extractor's samples, or the outcome of compressing a large file.
 */
package ctrip.android.destination.story.video;

import static ctrip.android.destination.story.select.GsMediaSelectActivityTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.story.R;
import ctrip.android.destination.story.config.MediaPathConfig;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.travelshot.publish.ui.GsTravelShotPublishActivity;
import ctrip.android.destination.story.write.GsTravelShootEnterActivity;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;

@RunWith(RobolectricTestRunner.class)
public class GsTravelShootVideoTrimActivityTest {
    /**
     * Frame i is shown at i quarters of the duration, so a cover's colour tells which frame was
     * taken.
     */
    private static final int[] FRAME_COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    @After
    public void tearDown() {
        System.clearProperty("ab.210415_UCC_video");
    }

    /**
     * A video file in the device's storage whose metadata and frames (one colour at each quarter)
     * the media retriever gives; a width of 0 leaves that metadata out.
     */
    private static String video(String name, long durationMs, int width, int height, int rotation) throws IOException {
        // The 4096 zero bytes give the file a size and content to compare copies against.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        String path = file.getPath();
        // The retriever reports these values for this path; the long-video test expects rotation
        // 90 to make a 1280 by 720 video not landscape.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        if (width > 0) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation));
        for (int i = 0; i < 4; i++) {
            Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
            frame.eraseColor(FRAME_COLOURS[i]);
            // Times are in microseconds: for 20000 ms the frames sit at 0, 5000000, 10000000 and
            // 15000000, with durationMs / 4 taken as integer division.
            ShadowMediaMetadataRetriever.addFrame(path, i * (durationMs / 4) * 1000, frame);
        }
        return path;
    }

    private static void makeLarge(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            // 51 MiB, 53477376 bytes, is the size the compression test uses as large, set without
            // writing the data.
            file.setLength(51L * 1024 * 1024);
        }
    }

    private static CtripBaseActivity host() {
        return Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
    }

    /** The trim screen of this start, once its four cover frames are shown. */
    private static GsTravelShootVideoTrimActivity open(Intent start) throws Exception {
        GsTravelShootVideoTrimActivity trim = Robolectric.buildActivity(GsTravelShootVideoTrimActivity.class, start).setup().get();
        final RecyclerView covers = trim.findViewById(R.id.cover_list);
        // The list must hold all four covers and have laid out at least three of them before a
        // cover can be clicked.
        waitUntil(() -> covers.getAdapter().getItemCount() == 4 && covers.getChildCount() >= 3);
        return trim;
    }

    private static GsTravelShootVideoTrimActivity completed(Intent start) throws Exception {
        GsTravelShootVideoTrimActivity trim = open(start);
        trim.findViewById(R.id.complete_button).performClick();
        // The result is set after the click returns, so the wait polls for it.
        waitUntil(() -> shadowOf(trim).getResultIntent() != null);
        return trim;
    }

    private static Bundle trimResult(Activity trim) {
        // Fails unless the screen finished with RESULT_OK; the media comes back in one bundle.
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        return shadowOf(trim).getResultIntent().getBundleExtra("MEDIA_VIDEO_TRIM_BACK_CONTENT_COVER");
    }

    private static void assertColour(int expected, String imagePath) {
        Bitmap image = BitmapFactory.decodeFile(imagePath);
        // Compares the centre pixel with a tolerance of 8 per channel, leaving room for JPEG's
        // lossy colours.
        int pixel = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        assertEquals(Color.red(expected), Color.red(pixel), 8);
        assertEquals(Color.green(expected), Color.green(pixel), 8);
        assertEquals(Color.blue(expected), Color.blue(pixel), 8);
    }

    /** A video kept whole comes back as a copy of its own, which its callers may delete. */
    private static void assertCopy(String source, String kept) throws IOException {
        assertTrue(kept.startsWith(MediaPathConfig.TRIM_VIDEO_DIR));
        assertArrayEquals(Files.readAllBytes(new File(source).toPath()), Files.readAllBytes(new File(kept).toPath()));
    }

    /**
     * Picking the cover at position 2 must give the blue frame at 10 seconds. The publish screen
     * must receive a copy of the video, the landscape flag for 1280 by 720 at rotation 0, and the
     * source passed at start.
     */
    @Test
    public void theChosenCoverFrameAndTheVideoGoOnToPublish() throws Exception {
        String path = video("walk.mp4", 20000, 1280, 720, 0);
        CtripBaseActivity host = host();
        GsTravelShootVideoTrimActivity.startTrimForPublish(host, path, true, "home", "123");
        GsTravelShootVideoTrimActivity trim = open(shadowOf(host).getNextStartedActivity());

        RecyclerView covers = trim.findViewById(R.id.cover_list);
        covers.findViewHolderForAdapterPosition(2).itemView.performClick();
        trim.findViewById(R.id.complete_button).performClick();
        waitUntil(trim::isFinishing);

        Intent publish = shadowOf(trim).getNextStartedActivity();
        assertEquals(GsTravelShotPublishActivity.class.getName(), publish.getComponent().getClassName());
        assertCopy(path, publish.getStringExtra(GsTravelShootEnterActivity.mediaVideoList));
        assertTrue(publish.getBooleanExtra(GsTravelShootEnterActivity.mediaVideoLand, false));
        assertEquals("home", publish.getStringExtra("PARAMS_SOURCE"));
        assertColour(FRAME_COLOURS[2], publish.getStringExtra(GsTravelShootEnterActivity.mediaVideoCover));
        assertTrue(trim.isFinishing());
    }

    /**
     * The extractor is given one video track of 3000 bytes counting 0 to 255 over and over, so the
     * cut file must hold exactly those bytes. A picked image replaces the frame cover, and
     * rotation 90 makes the result not landscape.
     */
    @Test
    public void aVideoLongerThanTheEditLimitIsCutAndAPickedImageCanBeTheCover() throws Exception {
        String path = video("long.mp4", 90000, 1280, 720, 90);
        byte[] samples = new byte[3000];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) i;
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 1280, 720), samples);
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/cover.jpg");
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        CtripBaseActivity host = host();
        GsTravelShootVideoTrimActivity.startTrimForResult(host, path, false, false, null, false);
        GsTravelShootVideoTrimActivity trim = open(shadowOf(host).getNextStartedActivityForResult().intent);

        // upload opens a media picker for a result; answering it with one MediaModel makes the
        // picked file the cover path.
        trim.findViewById(R.id.upload).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(trim).getNextStartedActivityForResult();
        ImageInfo info = new ImageInfo();
        info.imgPath = picked.getPath();
        ArrayList<MediaModel> models = new ArrayList<>();
        models.add(new MediaModel(info));
        shadowOf(trim).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("MEDIA_SELECT_LIST_CONTENT", models));
        trim.findViewById(R.id.complete_button).performClick();
        waitUntil(() -> shadowOf(trim).getResultIntent() != null);

        Bundle result = trimResult(trim);
        String trimmed = result.getString("video_path");
        assertTrue(trimmed.startsWith(MediaPathConfig.TRIM_VIDEO_DIR));
        assertArrayEquals(samples, Files.readAllBytes(new File(trimmed).toPath()));
        assertFalse(result.getBoolean("is_video_land"));
        assertEquals(picked.getPath(), result.getString("video_cover_path"));
    }

    /**
     * Three launches must copy the video unchanged: the large file through startTrimForResult with
     * these arguments, the large file without a width, and the small file. Only startTrim on the
     * large file with full metadata tries to compress. Since that file has no tracks, the
     * compressor fails, and the screen shows its toast, sets no result and stays open.
     */
    @Test
    public void onlyLargeUncompressedVideosWithFullMetadataAreCompressedUnderVersionA() throws Exception {
        String large = video("large.mp4", 20000, 1280, 720, 0);
        makeLarge(large);
        String noWidth = video("nowidth.mp4", 20000, 0, 720, 0);
        makeLarge(noWidth);
        String small = video("small.mp4", 20000, 1280, 720, 0);
        CtripBaseActivity host = host();

        GsTravelShootVideoTrimActivity.startTrimForResult(host, large, true, true, null, true);
        assertCopy(large, trimResult(completed(shadowOf(host).getNextStartedActivityForResult().intent)).getString("video_path"));
        GsTravelShootVideoTrimActivity.startTrim(host, noWidth);
        assertCopy(noWidth, trimResult(completed(shadowOf(host).getNextStartedActivityForResult().intent)).getString("video_path"));
        GsTravelShootVideoTrimActivity.startTrim(host, small);
        assertCopy(small, trimResult(completed(shadowOf(host).getNextStartedActivityForResult().intent)).getString("video_path"));

        GsTravelShootVideoTrimActivity.startTrim(host, large);
        final GsTravelShootVideoTrimActivity compressing = open(shadowOf(host).getNextStartedActivityForResult().intent);
        compressing.findViewById(R.id.complete_button).performClick();
        // the compressor reads the file's tracks; this one has none, so it gives up
        waitUntil(() -> "压缩失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(compressing).getResultIntent());
        assertFalse(compressing.isFinishing());

        // With this setting at B, the same large file is copied again instead of compressed.
        System.setProperty("ab.210415_UCC_video", "B");
        GsTravelShootVideoTrimActivity.startTrim(host, large);
        assertCopy(large, trimResult(completed(shadowOf(host).getNextStartedActivityForResult().intent)).getString("video_path"));
    }
}
