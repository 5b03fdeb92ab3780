/*
 * Builds a black full-screen layout with a centred VideoView in code, streams the URL and routes
 * every outcome through report, whose reported flag lets only the first result reach callBack.
 * Completion and errors finish the activity, and the "closed" from onDestroy only goes out when
 * nothing was reported before.
 */
package ctrip.android.destination.story.video.play;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the "URL" extra full screen. The caller's static callBack is told once: when
 * playback starts ("prepared"), when it fails ("error"), or when the screen closes first ("closed").
 */
public class RemoteVideoPlayActivity extends Activity {

    /**
     * Static, so the caller sets it before starting the activity; it outlives the activity and is
     * never cleared here.
     */
    public static PlayCallback<String, String> callBack;

    private VideoView videoView;
    private boolean reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(videoView, params);
        setContentView(root);

        // No extras or an empty URL counts as an error before anything plays.
        String url = getIntent().getExtras() == null ? null : getIntent().getExtras().getString("URL");
        if (url == null || url.length() == 0) {
            report("error");
            finish();
            return;
        }
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Reported before start, so the caller hears success as soon as the source is
                // ready.
                report("prepared");
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                report("error");
                finish();
                // Returning true marks the error handled, so VideoView shows no dialog of its own
                // and the screen just closes.
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Finishing after a normal end reports nothing new, since "prepared" already went
                // out.
                finish();
            }
        });
        videoView.setVideoURI(Uri.parse(url));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // Runs on every close, but report drops it once a result was sent; leaving before
        // preparing sends "closed".
        report("closed");
    }

    private void report(String result) {
        if (reported) {
            return;
        }
        reported = true;
        if (callBack != null) {
            callBack.onResult(result);
        }
    }
}
