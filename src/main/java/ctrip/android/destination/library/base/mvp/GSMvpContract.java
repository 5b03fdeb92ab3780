package ctrip.android.destination.library.base.mvp;

import android.content.Context;

/**
 * The roles of the module's model-view-presenter screens.
 */
public interface GSMvpContract {

    /**
     * A screen that a presenter drives: it gives the presenter its context.
     */
    interface GSIView {
        Context getContext();
    }
}
