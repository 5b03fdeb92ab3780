package ctrip.android.destination.story.select.view;
import ctrip.android.destination.story.R;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ctrip.android.destination.story.select.GsMediaSelectActivity;
import ctrip.android.destination.story.video.GsTravelShootVideoTrimActivity;

/**
 * Bottom bar of the video picker: shows how many videos are chosen and moves the chosen one on to
 * trimming. Started for the publish screen ("request_from" is "publish"), the trim result comes
 * back to the picker (212), which returns it; otherwise the trim screen goes on to publishing by
 * itself.
 */
public class MediaBottomBar implements View.OnClickListener {

    /**
     * n fills %s. Example: one chosen video shows "(1)".
     */
    private String nextLabelFormat = "下一步 (%s)";

    private GsMediaSelectActivity activity;

    private View rootView;

    private TextView nextButton;

    /**
     * Path of the chosen video, "" while none is chosen.
     */
    private String selectedPath = "";

    public MediaBottomBar(GsMediaSelectActivity activity) {
        this.activity = activity;
        rootView = activity.getLayoutInflater().inflate(R.layout.gs_media_select_bottom_bar, null);
        nextButton = (TextView) rootView.findViewById(R.id.media_select_next);
        nextButton.setOnClickListener(this);
        updateSelection(0, "");
    }

    public View getView() {
        return rootView;
    }

    /**
     * count is 0 (nothing chosen) or 1; path is the chosen video's path.
     */
    public void updateSelection(int count, String path) {
        selectedPath = count > 0 && path != null ? path : "";
        nextButton.setText(String.format(nextLabelFormat, count));
        nextButton.setEnabled(count > 0);
    }

    /**
     * A video just recorded goes on to trimming without another tap.
     */
    public void setRecordedVideo(String path) {
        updateSelection(TextUtils.isEmpty(path) ? 0 : 1, path);
        goNext();
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            goNext();
        }
    }

    private void goNext() {
        if (TextUtils.isEmpty(selectedPath)) {
            return;
        }
        if ("publish".equals(activity.getIntent().getStringExtra("request_from"))) {
            GsTravelShootVideoTrimActivity.startTrim(activity, selectedPath);
        } else {
            GsTravelShootVideoTrimActivity.startTrimForPublish(activity, selectedPath, true, null, null);
        }
    }
}
