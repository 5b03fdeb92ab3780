package ctrip.android.destination.story.travelshot.publish.ui.poet;

/**
 * Button callbacks of the poet dialogs: onNegative for the cancel button, onPositive for the
 * confirm button, onNeutral for the single button of a one-button dialog.
 */
public interface DialogListener {

    void onNegative();

    void onPositive();

    void onNeutral();
}
