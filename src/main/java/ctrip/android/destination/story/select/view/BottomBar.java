/*
 * Base for the bars of the media picker screen, holding the picker activity, the selection
 * callback and the config that subclasses share. A subclass constructor inflates headerView and
 * footerView first. It then calls initViews, which finds back and next in the header, and
 * bindClickListeners, which routes next, back and footer taps to this object's onClick. The
 * abstract methods let the activity forward media taps, count changes and confirmation to
 * whichever bar is in use.
 */
package ctrip.android.destination.story.select.view;
import ctrip.android.destination.story.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.android.destination.story.config.MediaControlerConfig;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.select.MultiSelectImageActivity;
import ctrip.android.destination.story.select.presenter.MediaSelectCallback;

abstract public class  BottomBar implements View.OnClickListener{

    MediaControlerConfig config;
    MultiSelectImageActivity activity;
    MediaSelectCallback selector;

    ViewGroup headerView;
    ViewGroup footerView;

    public BottomBar(MultiSelectImageActivity activity, MediaSelectCallback selector, MediaControlerConfig config) {
        this.activity = activity;
        this.selector = selector;
        this.config = config;
    }

    public abstract void onMediaClicked(View v, MediaModel item);
    public abstract void updateNextButton(int size);
    public abstract void onNextClicked();
    /**
     * Hook run when the show type is applied; the base version does nothing.
     */
    protected void onShowTypeChanged(int type){}

    protected void initViews() {
        backButton = headerView.findViewById(R.id.back);
        nextButton = (TextView) headerView.findViewById(R.id.next);
    }
    protected void bindClickListeners() {
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        footerView.setOnClickListener(this);
    }
    protected View backButton;
    protected TextView nextButton;

    /**
     * Holds the value returned by the callback's capturePhoto when a subclass starts the camera.
     */
    public String cameraPath;

    public View getHeaderView() {
        return headerView;
    }

    public View getFooterView() {
        return footerView;
    }

    public void selectVideoTab() {

    }
}
