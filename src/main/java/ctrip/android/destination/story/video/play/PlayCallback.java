package ctrip.android.destination.story.video.play;

/**
 * Told by the player when it has started playing or given up.
 */
public interface PlayCallback<T, E> {
    void onResult(T result);
}
