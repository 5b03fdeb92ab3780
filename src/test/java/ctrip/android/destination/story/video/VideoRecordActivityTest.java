/*
 * Checks the video recorder reached through the launcher's record button. A held button returns a
 * digits-only named file in the record directory to the launcher. After a switch to a front
 * camera, recording uses that camera's own camcorder profile. A recording that cannot start, or
 * whose stop throws, produces no result. The camera, hold, record, open and answer steps are
 * shared from the picker's test class, and recorderScreen repeats the host, bus, launcher,
 * recorder path for the tests that don't need the launcher afterwards.
 */
package ctrip.android.destination.story.video;

import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.answer;
import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.cameraDevice;
import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.hold;
import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.host;
import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.open;
import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
        // Request code 2 is the code the launcher test expects for the record button.
        VideoRecordActivity recorder = open(launcher, VideoRecordActivity.class, 2);

        String path = record(recorder);
        assertEquals(new File(MediaPathConfig.RECORD_DIR), new File(path).getParentFile());
        // The name is the CtripRecord_ prefix followed only by digits, with no extension.
        assertTrue(new File(path).getName().matches("CtripRecord_[0-9]+"));
        answer(launcher, recorder);
        // The toast is the launcher's handling of the result: it echoes request code 2 and a media
        // list of one item.
        assertEquals("success,requestCode:2.\n media size:1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void frontCameraRecordsWithItsOwnProfile() {
        cameraDevice();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera index 1 is registered as front-facing, and the profile added for index 1 has a
        // 640x480 frame. The height check of 480 below therefore passes only if the recorder used
        // camera 1's profile after the switch.
        ShadowCamera.addCameraInfo(1, front);
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 2));
        VideoRecordActivity recorder = recorderScreen();
        recorder.findViewById(R.id.video_switch_camera_button).performClick();

        record(recorder);
        // The MediaRecorder is read from the activity's private "recorder" field by reflection,
        // and its shadow reports the video size it was given.
        MediaRecorder device = ReflectionHelpers.getField(recorder, "recorder");
        assertEquals(480, shadowOf(device).getVideoHeight());
    }

    @Test
    public void recordingThatCannotStartTellsTheUserAndReturnsNothing() {
        cameraDevice();
        // With every camcorder profile cleared, the recorder has none to apply. The test expects
        // the failure toast and no result intent.
        ShadowCamcorderProfile.reset();
        VideoRecordActivity recorder = recorderScreen();

        hold(recorder);
        assertEquals("录制失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recorder).getResultIntent());
    }

    /**
     * FailingStop replaces MediaRecorder's shadow for this test only, so every stop call throws.
     */
    @Test
    @Config(shadows = FailingStop.class)
    public void recordingWhoseStopFailsIsNotReturned() {
        cameraDevice();
        VideoRecordActivity recorder = recorderScreen();

        hold(recorder);
        // A throwing stop must leave the screen open and set no result, so the launcher receives
        // nothing.
        assertFalse(recorder.isFinishing());
        assertNull(shadowOf(recorder).getResultIntent());
    }

    /** A recorder whose stop fails, as it does when it got no usable data. */
    @Implements(MediaRecorder.class)
    public static class FailingStop extends ShadowMediaRecorder {
        /**
         * Throws on every call, so any stop the activity makes fails the same way.
         */
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    /**
     * Builds the same path as the first test: host, bus videoselect call, launcher, record button,
     * then the recorder opened for request code 2.
     */
    private static VideoRecordActivity recorderScreen() {
        CtripBaseActivity host = host();
        new DestinationStoryBusObject("destination_story").doDataJob(host, "destination_story/videoselect");
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        launcher.findViewById(R.id.video_record_button).performClick();
        return open(launcher, VideoRecordActivity.class, 2);
    }
}
