/*
 * Tests the photo filter screen end to end. Each photo is a real one-colour JPEG written to
 * external storage and wrapped as a picker result, and the screen is built from the intent that
 * startForPublish fires from a host screen. Taps are spaced past the screen's double-tap guard;
 * they choose filters, apply one to all, switch the watermark and delete a photo. Tapping "next"
 * starts the publish screen, whose photo list is read back, and the centre pixel of each filtered
 * file is checked against the colour the filter should give.
 */
package ctrip.android.destination.story.write;

import static ctrip.android.destination.story.select.GsMediaSelectActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.story.R;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.travelshot.publish.ui.GsTravelShotPublishActivity;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;
import ctrip.android.httpv2.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class GsTravelShotPhotoActivityTest {
    /**
     * Chosen so each filter visibly moves the red and blue channels while green stays put.
     */
    private static final int ORANGE = Color.rgb(200, 100, 50);
    private static final int TEAL = Color.rgb(40, 160, 120);

    @Before
    public void setUp() {
        System.setProperty("login.user", "storyuser");
        AppServer.reset();
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 is OpenGL ES 2.0 in reqGlEsVersion's major-in-the-high-16-bits form; it is set
        // as the device configuration.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
    }

    @After
    public void tearDown() {
        // Clearing the property keeps it from reaching later tests in the same JVM.
        System.clearProperty("login.user");
    }

    /** A photo of one colour written to the device's storage. */
    public static String photo(String name, int colour) throws IOException {
        // The DCIM folder may not exist yet on the test's storage, hence mkdirs before writing.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        // Uniform colour makes the centre pixel stand for the whole photo; JPEG at quality 100
        // still shifts values slightly, which assertColour's tolerance allows for.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    /** What the image picker hands back for these local photos. */
    static ArrayList<MediaModel> picked(String... paths) {
        ArrayList<MediaModel> models = new ArrayList<>();
        for (String path : paths) {
            // Both paths point at the same file, as for a photo picked without editing.
            ImageInfo info = new ImageInfo();
            info.imgPath = path;
            info.originalPath = path;
            models.add(new MediaModel(info));
        }
        return models;
    }

    private static GsTravelShotPhotoActivity open(ArrayList<MediaModel> picked) throws Exception {
        CtripBaseActivity host = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        // startForPublish only fires an intent from the host; the screen itself is then built from
        // that intent.
        GsTravelShotPhotoActivity.startForPublish(host, picked);
        GsTravelShotPhotoActivity screen = Robolectric.buildActivity(GsTravelShotPhotoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        final RecyclerView filters = screen.findViewById(R.id.filter_list);
        // findViewHolderForAdapterPosition(2) needs the third item laid out, so this waits until
        // the adapter is set and more than two children exist.
        waitUntil(() -> filters.getAdapter() != null && filters.getChildCount() > 2);
        return screen;
    }

    /** A tap, half a second after the last one (the screen drops faster double taps). */
    private static void tap(View view) {
        // Advancing the main looper's clock by 600 ms puts each tap more than half a second after
        // the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapFilter(GsTravelShotPhotoActivity screen, int position) {
        RecyclerView filters = screen.findViewById(R.id.filter_list);
        tap(filters.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Taps "next" and answers the photos handed on to the publish screen. */
    @SuppressWarnings("unchecked")
    private static ArrayList<GsImageInfo> next(final GsTravelShotPhotoActivity screen) throws Exception {
        tap(screen.findViewById(R.id.next));
        // The publish screen may be started only after background work, so this polls until a
        // start is queued before taking it.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent publish = shadowOf(screen).getNextStartedActivity();
        assertEquals(GsTravelShotPublishActivity.class.getName(), publish.getComponent().getClassName());
        return (ArrayList<GsImageInfo>) publish.getSerializableExtra(GsTravelShootEnterActivity.mediaPhotoList);
    }

    /** The colour in the middle of the image at this "file://" URL. */
    private static void assertColour(int r, int g, int b, String url) {
        Bitmap image = BitmapFactory.decodeFile(url.substring(7));
        int pixel = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        // A tolerance of 4 per channel absorbs JPEG error and the rounding of scaled values.
        assertEquals(r, Color.red(pixel), 4);
        assertEquals(g, Color.green(pixel), 4);
        assertEquals(b, Color.blue(pixel), 4);
    }

    @Test
    public void theChosenFilterIsComputedOnThePhotoAndThePhotoGoesOnToPublish() throws Exception {
        String path = photo("orange.jpg", ORANGE);
        GsTravelShotPhotoActivity screen = open(picked(path));

        // Position 2 is the cool filter: orange 200,100,50 becomes 180, 100 and 50 x 1.15 = 57.5,
        // which is checked as 58.
        tapFilter(screen, 2);
        ArrayList<GsImageInfo> photos = next(screen);

        assertEquals(1, photos.size());
        assertEquals("file://" + path, photos.get(0).getOriginalUrl());
        // the cool filter: red x0.9, green kept, blue x1.15
        assertColour(180, 100, 58, photos.get(0).getOriginalFilterUrl());
        // Handing the photos on to publish also closes the filter screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFilterAppliedToAllStaysWithEachPhotoAfterADeleteAndTheWatermarkSwitchIsKept() throws Exception {
        GsTravelShotPhotoActivity screen = open(picked(photo("orange.jpg", ORANGE), photo("teal.jpg", TEAL)));

        // Position 1 is the warm filter; apply_all then sets it on every photo, not only the one
        // shown.
        tapFilter(screen, 1);
        tap(screen.findViewById(R.id.apply_all));
        tap(screen.findViewById(R.id.watermark_switch));
        tap(screen.findViewById(R.id.photo_delete));
        // The delete asks for confirmation in a dialog fragment tagged "notWifiDialog"; its right
        // button confirms.
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("notWifiDialog");
        tap(confirm.getDialog().findViewById(R.id.gs_common_dialog_right));
        ArrayList<GsImageInfo> photos = next(screen);

        // One photo remains and its colour is teal, so the delete removed the orange photo shown
        // first.
        assertEquals(1, photos.size());
        // The watermark switch tapped before the delete still holds for the remaining photo.
        assertTrue(photos.get(0).getIsWaterMarked());
        // the teal photo through the warm filter: red x1.1, green kept, blue x0.85
        assertColour(44, 160, 102, photos.get(0).getOriginalFilterUrl());
    }
}
