package ctrip.android.destination.view.widget;

/**
 * Told when the close button of a loading dialog (GsLoadingDialogFragment) is tapped.
 */
public interface GsLoadingDialogCloseCallback {
    void onDialogCloseClick();
}
