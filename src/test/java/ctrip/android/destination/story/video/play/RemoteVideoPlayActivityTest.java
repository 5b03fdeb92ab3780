/*
 * Checks the remote video player as both bus methods open it. The bus shows a loading dialog and
 * starts the player with the URL. The player's VideoView is found by position under the content
 * root, and its prepared or error callback is fired by hand. Prepared must start playback and
 * close the dialog. An error must finish the player and close the dialog as well.
 */
package ctrip.android.destination.story.video.play;

import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.story.DestinationStoryBusObject;

@RunWith(RobolectricTestRunner.class)
public class RemoteVideoPlayActivityTest {

    @Test
    public void busPlaysTheUrlAndTheLoadingDialogClosesWhenThePlayerStarts() {
        // Both bus method names must behave the same, so the whole check reruns with a fresh host
        // and a fresh dialog for each.
        for (String method : new String[]{"destination_story/playVideo", "destination_story/testVideo"}) {
            CtripBaseActivity host = host();
            new DestinationStoryBusObject("destination_story").doDataJob(host, method, "https://v.example/trip.mp4");
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            Intent started = shadowOf(host).getNextStartedActivity();
            RemoteVideoPlayActivity player = Robolectric.buildActivity(RemoteVideoPlayActivity.class, started).setup().get();

            // The VideoView is reached as the first child of the layout root, so this test depends
            // on the player's view order.
            ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
            ShadowVideoView video = shadowOf((VideoView) root.getChildAt(0));
            assertEquals("https://v.example/trip.mp4", video.getVideoURIString());
            // Robolectric never prepares media on its own, so the prepared callback is invoked
            // directly, with null as the MediaPlayer.
            video.getOnPreparedListener().onPrepared(null);
            assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void aUrlThePlayerCannotPlayClosesThePlayerAndTheDialog() {
        CtripBaseActivity host = host();
        new DestinationStoryBusObject("destination_story").doDataJob(host, "destination_story/playVideo", "https://v.example/gone.mp4");
        Dialog loading = ShadowDialog.getLatestDialog();
        RemoteVideoPlayActivity player = Robolectric.buildActivity(RemoteVideoPlayActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // The error listener is fired with what 1 and extra -1004. The assertions check only that
        // the player finishes and the dialog closes.
        shadowOf((VideoView) root.getChildAt(0)).getOnErrorListener().onError(null, 1, -1004);
        assertTrue(player.isFinishing());
        assertFalse(loading.isShowing());
    }
}
