/*
 * Builds a title dialog with confirm and cancel buttons and a transparent window sized to its
 * content. Each button first reports to the optional DialogButtonListener and then dismisses the
 * dialog. The caller gets back a dialog that has not been shown yet.
 */
package ctrip.android.destination.story.write.graphics;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class TwoButtonDialogFactory {

    public static Dialog createDialog(Context context, String titleText, String confirmBtnText,
                                      String cancelBtnText, boolean canceledOnTouchOutside, DialogButtonListener listener) {
        final Dialog dialog = new Dialog(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the window's final size comes from the setLayout call below
        // and not from a container.
        View contentView = inflater.inflate(1141047319, null);
        TextView confirmBtn = (TextView) contentView.findViewById(2131624614);
        TextView cancelBtn = (TextView) contentView.findViewById(2131624612);
        TextView titleView = (TextView) contentView.findViewById(2131624611);
        titleView.setText(titleText);
        confirmBtn.setText(confirmBtnText);
        cancelBtn.setText(cancelBtnText);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null listener is allowed. The button then only closes the dialog.
                if (listener != null) {
                    listener.onConfirm();
                }
                // Dismissal happens after the callback on either button, so the listener runs
                // while the dialog is still showing.
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        // An outside touch, when allowed, cancels the dialog without calling onCancel, because
        // only the cancel button calls it.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        // Replaces the default window background, so only the inflated layout's own drawing is
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    public interface DialogButtonListener {
        void onConfirm();

        void onCancel();
    }

}
