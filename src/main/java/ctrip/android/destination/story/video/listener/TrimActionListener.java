package ctrip.android.destination.story.video.listener;

import android.net.Uri;

/**
 * Told by the trimmer view when writing the trimmed file starts, when it is written (a file Uri),
 * and when trimming is given up.
 */
public interface TrimActionListener {
    void onStartTrim();

    void onFinishTrim(Uri uri);

    void onCancelTrim();
}
