package ctrip.android.destination.story.video.play;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with a message; the caller shows and dismisses it.
 */
public class ProgressDialogFactory {

    public static Dialog getProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
