/*
 * Shows an error message with a title, a content text, a retry button and a second button that can
 * be hidden, configured through the nested Builder. Unlike the confirm dialog, it writes the
 * title, the content and the button text even when they are null. Of its click handlers, only the
 * retry button's reaches the listener.
 */
package ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet.dialogs;
import ctrip.android.destination.story.R;

import android.view.View;

import ctrip.android.destination.story.travelshot.publish.ui.poet.DialogViewHolder;
import ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet.GsTsBaseFrgDialog;
import ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet.GsTsFrgDialogListener;

public class GsTsPoerErrorDialog extends GsTsBaseFrgDialog{


    private String title;
    private String content;
    private int textColor;
    private GsTsFrgDialogListener listener;
    private String confirmText;
    /**
     * Defaults to true here and in the Builder, so the second button shows unless
     * setShowConfirm(false) is called.
     */
    private boolean showConfirm = true;

    @Override
    protected void onCreateView(DialogViewHolder holder) {

        holder.setText(R.id.gs_tsalbum_dialog_poem_error_content,content);
        // The button whose id ends in btn_cancel carries confirmText and, below, triggers onRetry.
        holder.setText(R.id.gs_tsalbum_dialog_poem_error_btn_cancel,confirmText);
        // As in the confirm dialog, a color of 0 means "not set" and leaves the layout's color.
        if (textColor != 0){
            holder.setTextColor(1141440662,textColor);
        }
        // Both branches set visibility, so the result does not depend on the layout's default.
        if (showConfirm){
            holder.setVisibility(R.id.gs_tsalbum_dialog_poem_error_btn_confirm, View.VISIBLE);
        }else {
            holder.setVisibility(R.id.gs_tsalbum_dialog_poem_error_btn_confirm, View.GONE);
        }
        holder.setText(R.id.gs_tsalbum_dialog_poem_error_title,title);

        // The button closes the dialog before onRetry is called, and onRetry is skipped when no
        // listener was set.
        holder.getView(R.id.gs_tsalbum_dialog_poem_error_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null){
                    listener.onRetry();
                }
            }
        });

        // This view only closes the dialog and reports nothing to the listener.
        holder.getView(1141440659).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Values are copied into a new dialog in build, and the layout defaults to
     * R.layout.gs_tsalbum_diglog_poem_error. Being plain fields rather than arguments, they are
     * gone in a recreated instance, which the base class then closes.
     */
    public static class Builder {
        private int layoutResId = R.layout.gs_tsalbum_diglog_poem_error;
        private String title;
        private String content;
        private String confirmText;
        private int textColor;
        private GsTsFrgDialogListener listener;
        private boolean showConfirm = true;

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setListener(GsTsFrgDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setShowConfirm(boolean showConfirm) {
            this.showConfirm = showConfirm;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public GsTsPoerErrorDialog build() {

            GsTsPoerErrorDialog dialog = new GsTsPoerErrorDialog();
            dialog.title = title;
            dialog.textColor = textColor;
            dialog.showConfirm = showConfirm;
            dialog.mLayoutResId = layoutResId;
            dialog.content = content;
            dialog.confirmText = confirmText;
            dialog.listener = listener;

            return dialog;
        }
    }

}
