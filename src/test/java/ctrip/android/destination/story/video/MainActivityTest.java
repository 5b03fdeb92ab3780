/*
 * Drives the video-select launcher the way a host reaches it. The bus call on the host records a
 * start intent, and the launcher is built from that intent. Each launcher button is then clicked
 * in turn, and the test records what it starts for a result and with which picker settings. Last,
 * the mixed-media picker is opened through the launcher, and the test checks that a view in it is
 * visible once the main looper has run its delayed work.
 */
package ctrip.android.destination.story.video;

import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.story.DestinationStoryBusObject;
import ctrip.android.destination.story.R;
import ctrip.android.destination.story.config.MediaControlerConfig;
import ctrip.android.destination.story.select.MultiSelectImageActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void videoSelectOpensTheLauncherWhoseButtonsOpenThePickersAndTheRecorder() {
        CtripBaseActivity host = host();
        // Under Robolectric the bus call only records the intent on the host, so the next line
        // takes it and feeds it to buildActivity.
        new DestinationStoryBusObject("destination_story").doDataJob(host, "destination_story/videoselect");
        Intent started = shadowOf(host).getNextStartedActivity();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, started).setup().get();

        List<String> opened = new ArrayList<>();
        // Each click is followed by taking exactly one started-for-result intent, so each button
        // must start one screen for a result. A button that started none would leave next null and
        // fail the test.
        for (int button : new int[]{R.id.image_pick_button, R.id.video_pick_button, R.id.image_edit_button,
                R.id.video_edit_button, R.id.multi_media_select, R.id.video_record_button}) {
            launcher.findViewById(button).performClick();
            ShadowActivity.IntentForResult next = shadowOf(launcher).getNextStartedActivityForResult();
            MediaControlerConfig config = (MediaControlerConfig) next.intent.getSerializableExtra(MediaControlerConfig.MEDIA_SHOW_CONFIG);
            // An entry reads "requestCode ShortClassName" plus, when a config is attached,
            // select/show type and the image and video caps. The recorder's intent has no config,
            // so its entry stops after the class name.
            opened.add(next.requestCode + " " + next.intent.getComponent().getShortClassName() + (config == null ? ""
                    : " " + config.mSelectType + "/" + config.mShowType + "/" + config.mSelectImageMaxNum + "/" + config.mSelectVideoMaxNum));
        }
        assertEquals(Arrays.asList(
                "211 .select.MultiSelectImageActivity 1/1/100/1",
                "211 .select.MultiSelectImageActivity 1/2/100/1",
                "211 .select.MultiSelectImageActivity 1/1/1/1",
                "211 .select.MultiSelectImageActivity 1/2/100/1",
                "210 .select.MultiSelectImageActivity 0/0/100/1",
                "2 .video.VideoRecordActivity"), opened);

        launcher.findViewById(R.id.multi_media_select).performClick();
        MultiSelectImageActivity picker = Robolectric.buildActivity(MultiSelectImageActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Eight seconds of looper time lets the picker's delayed posts run before the visibility
        // check.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.show_district_image).getVisibility());
    }
}
