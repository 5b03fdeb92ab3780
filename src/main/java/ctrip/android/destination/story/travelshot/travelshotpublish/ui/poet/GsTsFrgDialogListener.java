package ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet;

/**
 * Button callbacks of the older poet dialogs: onCancel for the cancel button, onConfirm for the
 * confirm button, onRetry for the single button of a one-button dialog.
 */
public interface GsTsFrgDialogListener {

    void onCancel();

    void onConfirm();

    void onRetry();
}
