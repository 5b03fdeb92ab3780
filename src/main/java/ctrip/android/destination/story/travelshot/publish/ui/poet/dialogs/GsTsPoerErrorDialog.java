/*
 * Single-button error dialog built through ErrorDialogBuilder. build() copies the title, message,
 * button text, icon settings, layout and listener into a new dialog, and onCreateView writes them
 * into the layout and wires two clickable views. Its listener sits in its own field rather than
 * the base class's iGsTsFrgDialogListenter. As with the confirm dialog, its values exist only on
 * the built instance.
 */
package ctrip.android.destination.story.travelshot.publish.ui.poet.dialogs;

import android.view.View;

import ctrip.android.destination.story.travelshot.publish.ui.poet.DialogListener;
import ctrip.android.destination.story.travelshot.publish.ui.poet.DialogViewHolder;
import ctrip.android.destination.story.travelshot.publish.ui.poet.GsTsBaseFrgDialog;

/**
 * <p>
 * description:
 * 错误提示对话框
 */
public class GsTsPoerErrorDialog extends GsTsBaseFrgDialog {

    private String title;
    private int imageResId;
    /**
     * Defaults to true, so view 1141506236 is visible unless the builder turns it off.
     */
    private boolean showIcon = true;
    private String message;
    private String buttonText;
    private DialogListener listener;

    public static class ErrorDialogBuilder {

        private String title;
        private int imageResId;
        private boolean showIcon = true;
        //默认的对话框布局
        private int layoutResId = 1141047335;

        private String message;
        private String buttonText;
        private DialogListener listener;

        public ErrorDialogBuilder setImageResId(int imageResId) {
            this.imageResId = imageResId;
            return this;
        }

        public ErrorDialogBuilder setListener(DialogListener listener) {
            this.listener = listener;
            return this;
        }

        public ErrorDialogBuilder setShowIcon(boolean showIcon) {
            this.showIcon = showIcon;
            return this;
        }

        public ErrorDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ErrorDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ErrorDialogBuilder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        /**
         * Each call makes a new dialog from the builder's current values; later setter calls do
         * not change dialogs already built.
         */
        public GsTsPoerErrorDialog build() {
            GsTsPoerErrorDialog dialog = new GsTsPoerErrorDialog();
            dialog.title = this.title;
            dialog.imageResId = this.imageResId;
            dialog.showIcon = this.showIcon;
            dialog.mLayoutResId = this.layoutResId;
            dialog.message = this.message;
            dialog.buttonText = this.buttonText;
            dialog.listener = this.listener;
            return dialog;
        }
    }

    /**
     * Texts and the icon are written unconditionally. A null message, title or button text is
     * passed straight to the holder, and imageResId is 0 when setImageResId was never called.
     */
    @Override
    protected void onCreateView(DialogViewHolder viewHolder) {

        //设置文字内容
        viewHolder.setText(1141506233, message);
        viewHolder.setText(1141506234, title);

        //图标资源
        viewHolder.setImageResource(1141506235, imageResId);

        //是否显示图标
        if (showIcon) {
            viewHolder.setVisibility(1141506236, View.VISIBLE);
        } else {
            viewHolder.setVisibility(1141506236, View.GONE);
        }

        viewHolder.setText(1141506237, buttonText);

        // A click on 1141506237 closes the dialog and then calls onNeutral.
        viewHolder.findView(1141506237).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GsTsPoerErrorDialog.super.dismiss();
                if (listener != null) {
                    listener.onNeutral();
                }
            }
        });

        // View 1141506232 only closes the dialog and reports nothing, so the listener learns of a
        // close only through the 1141506237 button.
        viewHolder.findView(1141506232).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GsTsPoerErrorDialog.super.dismiss();
            }
        });

    }
}
