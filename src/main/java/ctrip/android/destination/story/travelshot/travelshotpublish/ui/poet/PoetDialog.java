package ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet;

import androidx.fragment.app.FragmentManager;

import ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet.dialogs.GsTsConfirmDialog;
import ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet.dialogs.GsTsPoerErrorDialog;

/**
 * The notices of the poem feature on the older publish page, built from its two poet dialogs:
 * text dialogs with one button or with cancel/confirm (optionally with a picture), and error
 * dialogs with a title, a message, an icon and one button. A notice is built by newInstance and
 * shown with show.
 */
public final class PoetDialog {

    private final GsTsBaseFrgDialog dialog;

    private PoetDialog(GsTsBaseFrgDialog dialog) {
        this.dialog = dialog;
    }

    public GsTsBaseFrgDialog show(FragmentManager fragmentManager) {
        return dialog.show(fragmentManager);
    }

    /**
     * A message with one button that only closes the dialog.
     */
    public static PoetDialog newInstance(String content, String single) {
        return new PoetDialog(new GsTsConfirmDialog.Builder()
                .setContent(content)
                .setSingleText(single)
                .build());
    }

    /**
     * A message with cancel and confirm buttons.
     */
    public static PoetDialog newInstance(String content, String cancel, String confirm, GsTsFrgDialogListener listener) {
        return new PoetDialog(new GsTsConfirmDialog.Builder()
                .setContent(content)
                .setCancelText(cancel)
                .setConfirmText(confirm)
                .setListener(listener)
                .build());
    }

    /**
     * A message with cancel and confirm buttons and a picture (by URL; none when null or empty).
     */
    public static PoetDialog newInstance(String content, String cancel, String confirm, String imageUrl, GsTsFrgDialogListener listener) {
        return new PoetDialog(new GsTsConfirmDialog.Builder()
                .setContent(content)
                .setCancelText(cancel)
                .setConfirmText(confirm)
                .setResourceId(imageUrl)
                .setListener(listener)
                .build());
    }

    /**
     * An error with a title, a message, an icon (shown when showIcon) and one button that only
     * closes the dialog. The error layout draws the icon of the errors that show one (iconRes is
     * that icon; the other error shows none).
     */
    public static PoetDialog newInstance(String title, String message, int iconRes, boolean showIcon, String buttonText) {
        return newInstance(title, message, iconRes, showIcon, buttonText, null);
    }

    /**
     * An error whose button also calls the listener's onRetry.
     */
    public static PoetDialog newInstance(String title, String message, int iconRes, boolean showIcon, String buttonText, GsTsFrgDialogListener listener) {
        return new PoetDialog(new GsTsPoerErrorDialog.Builder()
                .setTitle(title)
                .setContent(message)
                .setShowConfirm(showIcon)
                .setConfirmText(buttonText)
                .setListener(listener)
                .build());
    }
}
