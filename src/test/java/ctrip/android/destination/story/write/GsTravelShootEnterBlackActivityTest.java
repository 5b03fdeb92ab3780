/*
 * Runs the travel-shot entry screens under Robolectric. A host screen asks VideoRouter to open the
 * video editor, and the intent it fires is used to build GsTravelShootEnterBlackActivity twice:
 * the photo entrance leads through the image picker to the filter screen in share mode, and the
 * video entrance leads to the media selector. Both entry screens finish once they have handed on.
 * The plain GsTravelShootEnterActivity opens the picker by itself and finishes when the pick is
 * cancelled.
 */
package ctrip.android.destination.story.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.story.R;
import ctrip.android.destination.story.select.GsMediaSelectActivity;
import ctrip.android.destination.story.select.MultiSelectImageActivity;
import ctrip.android.destination.story.video.router.VideoRouter;

@RunWith(RobolectricTestRunner.class)
public class GsTravelShootEnterBlackActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void photosArePickedThenFilteredAndAVideoIsPickedFromTheVideoList() throws Exception {
        // Granted to the application before any screen starts, so the entry screens already hold
        // camera, storage and audio access when they run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        CtripBaseActivity host = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        VideoRouter.openVideoEditor(host);
        // The intent VideoRouter fired becomes the start intent of both entry screens, so they get
        // whatever extras the router put in.
        Intent start = shadowOf(host).getNextStartedActivity();

        GsTravelShootEnterBlackActivity enter = Robolectric.buildActivity(GsTravelShootEnterBlackActivity.class, start).setup().get();
        enter.findViewById(R.id.publish_camera_entrance_photo).performClick();
        // The photo entrance starts the picker for a result; the result below hands back one
        // picked photo in the list shape the picker returns.
        ShadowActivity.IntentForResult pick = shadowOf(enter).getNextStartedActivityForResult();
        assertEquals(MultiSelectImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        String path = GsTravelShotPhotoActivityTest.photo("beach.jpg", Color.CYAN);
        shadowOf(enter).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("MEDIA_SELECT_LIST_CONTENT", GsTravelShotPhotoActivityTest.picked(path)));

        Intent filter = shadowOf(enter).getNextStartedActivity();
        assertEquals(GsTravelShotPhotoActivity.class.getName(), filter.getComponent().getClassName());
        Bundle photos = filter.getBundleExtra("bundle_image");
        assertEquals(GsTravelShotPhotoActivity.MODE_SHARE, photos.getInt("from"));
        assertEquals("file://" + path, ((ArrayList<GsImageInfo>) photos.getSerializable("image_list")).get(0).getOriginalUrl());
        assertTrue(enter.isFinishing());

        // A fresh screen is built from the same intent, because the first one is already
        // finishing.
        GsTravelShootEnterBlackActivity again = Robolectric.buildActivity(GsTravelShootEnterBlackActivity.class, start).setup().get();
        again.findViewById(R.id.publish_camera_entrance_video).performClick();
        Intent videos = shadowOf(again).getNextStartedActivity();
        assertEquals(GsMediaSelectActivity.class.getName(), videos.getComponent().getClassName());
        // 0 is the value read when the extra is absent, so this checks the extra was set, to 1.
        assertEquals(1, videos.getIntExtra("media_type_to_show", 0));
        assertTrue(again.isFinishing());

        // the screen without choices goes to the photo picker at once and closes when it is left
        GsTravelShootEnterActivity plain = Robolectric.buildActivity(GsTravelShootEnterActivity.class).setup().get();
        // The picker start is only found after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult plainPick = shadowOf(plain).getNextStartedActivityForResult();
        assertEquals(MultiSelectImageActivity.class.getName(), plainPick.intent.getComponent().getClassName());
        // A cancelled pick with no data leaves the plain screen nothing to show, and it finishes.
        shadowOf(plain).receiveResult(plainPick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(plain.isFinishing());
    }
}
