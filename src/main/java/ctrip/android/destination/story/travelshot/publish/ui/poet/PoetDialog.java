package ctrip.android.destination.story.travelshot.publish.ui.poet;

import ctrip.android.destination.story.travelshot.publish.ui.poet.dialogs.GsTsConfirmDialog;
import ctrip.android.destination.story.travelshot.publish.ui.poet.dialogs.GsTsPoerErrorDialog;

/**
 * The notices of the poem feature, built from the two poet dialogs: text dialogs with one button
 * or with cancel/confirm (optionally with a picture), and error dialogs with a title, a message,
 * an icon and one button.
 */
public final class PoetDialog {

    private PoetDialog() {
    }

    /**
     * A message with one button that only closes the dialog.
     */
    public static GsTsBaseFrgDialog newInstance(String content, String single) {
        return new GsTsConfirmDialog.ConfirmDialogBuilder()
                .setContent(content)
                .setSingle(single)
                .build();
    }

    /**
     * A message with cancel and confirm buttons.
     */
    public static GsTsBaseFrgDialog newInstance(String content, String cancel, String confirm, DialogListener listener) {
        return new GsTsConfirmDialog.ConfirmDialogBuilder()
                .setContent(content)
                .setCancel(cancel)
                .setConfirm(confirm)
                .setListener(listener)
                .build();
    }

    /**
     * A message with cancel and confirm buttons and a picture (by URL; none when null or empty).
     */
    public static GsTsBaseFrgDialog newInstance(String content, String cancel, String confirm, String imageUrl, DialogListener listener) {
        return new GsTsConfirmDialog.ConfirmDialogBuilder()
                .setContent(content)
                .setCancel(cancel)
                .setConfirm(confirm)
                .setImageResId(imageUrl)
                .setListener(listener)
                .build();
    }

    /**
     * An error with a title, a message, an icon (shown when showIcon) and one button that only
     * closes the dialog.
     */
    public static GsTsBaseFrgDialog newInstance(String title, String message, int iconRes, boolean showIcon, String buttonText) {
        return newInstance(title, message, iconRes, showIcon, buttonText, null);
    }

    /**
     * An error whose button also calls the listener's onNeutral.
     */
    public static GsTsBaseFrgDialog newInstance(String title, String message, int iconRes, boolean showIcon, String buttonText, DialogListener listener) {
        return new GsTsPoerErrorDialog.ErrorDialogBuilder()
                .setTitle(title)
                .setMessage(message)
                .setImageResId(iconRes)
                .setShowIcon(showIcon)
                .setButtonText(buttonText)
                .setListener(listener)
                .build();
    }
}
