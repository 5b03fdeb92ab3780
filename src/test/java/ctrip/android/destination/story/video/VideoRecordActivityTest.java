package ctrip.android.destination.story.video;

import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.answer;
import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.cameraDevice;
import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.host;
import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.open;
import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.story.DestinationStoryBusObject;
import ctrip.android.destination.story.R;
import ctrip.android.destination.story.config.MediaPathConfig;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

    @Test
    public void heldRecordButtonReturnsTheRecordedFileToTheLauncher() {
        cameraDevice();
        CtripBaseActivity host = host();
        new DestinationStoryBusObject("destination_story").doDataJob(host, "destination_story/videoselect");
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        launcher.findViewById(R.id.video_record_button).performClick();
        VideoRecordActivity recorder = open(launcher, VideoRecordActivity.class, 2);

        String path = record(recorder);
        assertEquals(new File(MediaPathConfig.RECORD_DIR), new File(path).getParentFile());
        assertTrue(new File(path).getName().matches("CtripRecord_[0-9]+"));
        answer(launcher, recorder);
        assertEquals("success,requestCode:2.\n media size:1", ShadowToast.getTextOfLatestToast());
    }
}
