package ctrip.android.destination.view.comment.net;

/**
 * Upload progress of a video, in percent.
 */
public interface IVideoProgressCallBack {
    void onUpdate(int progress);
}
