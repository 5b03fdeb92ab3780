package ctrip.android.destination.view.story.base;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Base of the publish screen's view holders that live as long as their screen: the holder follows
 * the owner's lifecycle and releases what it holds when the owner is destroyed.
 */
public abstract class GsTsBaseViewHolder implements LifecycleEventObserver {

    public GsTsBaseViewHolder(LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(this);
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.getLifecycle().removeObserver(this);
            releaseResources();
        }
    }

    /**
     * Drops listeners and pending callbacks; called once when the owner is destroyed.
     */
    public abstract void releaseResources();
}
