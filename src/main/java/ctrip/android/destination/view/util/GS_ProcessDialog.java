package ctrip.android.destination.view.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The one progress dialog of a long task (publishing a story): a spinner, a text and, if asked
 * for, a cancel button. Showing a new one closes the one before.
 */
public class GS_ProcessDialog {

    private static final GS_ProcessDialog instance = new GS_ProcessDialog();

    private Dialog dialog;

    public static GS_ProcessDialog getInstance() {
        return instance;
    }

    /**
     * @param cancelable           whether the back key closes the dialog
     * @param title                shown above the spinner when not empty
     * @param showCancelButton     whether a cancel button runs cancelListener
     * @param cancelOnTouchOutside whether a touch outside closes the dialog
     * @param message              the text under the spinner
     */
    public void showProcessView(Activity activity, boolean cancelable, String title, boolean showCancelButton,
                                boolean cancelOnTouchOutside, String message, View.OnClickListener cancelListener) {
        removeProcessView();
        int padding = GSDeviceHelper.getPixelFromDip(16);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(16);
            content.addView(titleView);
        }
        content.addView(new ProgressBar(activity));
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setPadding(0, padding / 2, 0, 0);
        content.addView(messageView);
        if (showCancelButton) {
            TextView cancelButton = new TextView(activity);
            cancelButton.setText("取消");
            cancelButton.setPadding(padding, padding / 2, padding, 0);
            cancelButton.setOnClickListener(cancelListener);
            content.addView(cancelButton);
        }

        Dialog newDialog = new Dialog(activity);
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newDialog.setContentView(content);
        newDialog.setCancelable(cancelable);
        newDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog = newDialog;
        newDialog.show();
    }

    public void removeProcessView() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
