/*
 * Confirmation dialog with one or two buttons, built through ConfirmDialogBuilder. build() copies
 * the builder's values into a new dialog's fields, and onCreateView writes them into the layout's
 * views and wires the buttons. Each click dismisses the dialog first and then calls the
 * DialogListener's onPositive, onNegative or onNeutral. The values live only in instance fields,
 * not in fragment arguments, so they exist only on the instance that build() returned.
 */
package ctrip.android.destination.story.travelshot.publish.ui.poet.dialogs;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.destination.story.travelshot.publish.ui.poet.DialogListener;
import ctrip.android.destination.story.travelshot.publish.ui.poet.DialogViewHolder;
import ctrip.android.destination.story.travelshot.publish.ui.poet.GsTsBaseFrgDialog;
import ctrip.android.destination.story.write.image.ImageLoader;

/**
 * <p>
 * description:
 * 确认对话框
 *
 * 提供ConfirmDialogBuilder快速构建GsTsConfirmDialog
 */
public class GsTsConfirmDialog extends GsTsBaseFrgDialog{

    protected String mTitle;
    protected String mContent;
    protected String mConfirm;
    protected String mCancel;

    protected String igResourceId;
    protected String mSingle;
    /**
     * Zero means the layout's content color is kept; any other value is applied as an ARGB color,
     * so fully transparent black (0) cannot be requested.
     */
    protected int contentColor;

    public static class ConfirmDialogBuilder {
        private String title;
        private String content;
        private String confirm;
        private String cancel;
        private String imageResId;
        private String single;
        private int contentColor;

        private DialogListener listener;

        private boolean isBottomShow;
        //默认的对话框布局
        private int layoutResId = 1141047327;

        public ConfirmDialogBuilder setContentColor(int contentColor) {
            this.contentColor = contentColor;
            return this;
        }

        public ConfirmDialogBuilder setImageResId(String imageResId) {
            this.imageResId = imageResId;
            return this;
        }

        public ConfirmDialogBuilder setSingle(String single) {
            this.single = single;
            return this;
        }

        public ConfirmDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public ConfirmDialogBuilder setCancel(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public ConfirmDialogBuilder setConfirm(String confirm) {
            this.confirm = confirm;
            return this;
        }

        public ConfirmDialogBuilder setListener(DialogListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes a fresh dialog from the builder's current values; setter calls made
         * afterwards leave dialogs that were already built unchanged.
         */
        public GsTsConfirmDialog build() {
            GsTsConfirmDialog confirmDialog = new GsTsConfirmDialog();

            confirmDialog.iGsTsFrgDialogListenter = this.listener;
            confirmDialog.mCancel = this.cancel;
            confirmDialog.mConfirm = this.confirm;
            confirmDialog.mContent = this.content;
            confirmDialog.mIsBottomShow = this.isBottomShow;
            confirmDialog.mLayoutResId = this.layoutResId;
            confirmDialog.mTitle = this.title;
            confirmDialog.mSingle = this.single;
            confirmDialog.igResourceId = this.imageResId;
            confirmDialog.contentColor = this.contentColor;
            return confirmDialog;
        }
    }

    @Override
    protected void onCreateView(DialogViewHolder viewHolder) {
        // Text views are written only for non-empty strings, so null or an empty string leaves
        // whatever text the layout declares.
        if (!TextUtils.isEmpty(mTitle)) {
            viewHolder.setText(1141506204, mTitle);
        }

        if (!TextUtils.isEmpty(mContent)) {
            viewHolder.setText(1141506205, mContent);

            // The color is applied only when content text was also set.
            if(contentColor != 0) {
                TextView contentView = (TextView) viewHolder.findView(1141506205);
                contentView.setTextColor(contentColor);
            }
        }

        // The image view is made visible and loaded only for a non-empty source; otherwise its
        // visibility stays as the layout sets it.
        if (!TextUtils.isEmpty(igResourceId)) {
            viewHolder.setVisibility(1141506206, View.VISIBLE);

            ImageLoader.displayImage(igResourceId, (ImageView)viewHolder.findView(1141506206));
        }

        // Two-button mode needs both labels to be non-empty. For example, cancel "No" with confirm
        // null falls into the else branch, which hides 1141506207, 1141506209 and 1141506208 and
        // shows 1141506210, labelled with mSingle when that is non-empty.
        if(!TextUtils.isEmpty(mCancel) && !TextUtils.isEmpty(mConfirm)){
            viewHolder.setText(1141506209, mConfirm);
            viewHolder.setText(1141506207, mCancel);
        } else {
            viewHolder.setVisibility(1141506207, View.GONE);
            viewHolder.setVisibility(1141506209, View.GONE);
            viewHolder.setVisibility(1141506208, View.GONE);
            viewHolder.setVisibility(1141506210, View.VISIBLE);

            if (!TextUtils.isEmpty(mSingle)) {
                viewHolder.setText(1141506210, mSingle);
            }
        }

        // Listeners are attached to all three buttons whichever mode was chosen; GONE buttons
        // simply receive no clicks. 1141506210 maps to onNeutral, 1141506209 to onPositive and
        // 1141506207 to onNegative.
        viewHolder.findView(1141506210).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GsTsConfirmDialog.super.dismiss();
                if (iGsTsFrgDialogListenter != null) {
                    iGsTsFrgDialogListenter.onNeutral();
                }
            }
        });
        viewHolder.findView(1141506209).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GsTsConfirmDialog.super.dismiss();
                if (iGsTsFrgDialogListenter != null) {
                    iGsTsFrgDialogListenter.onPositive();
                }
            }
        });
        viewHolder.findView(1141506207).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GsTsConfirmDialog.super.dismiss();
                if (iGsTsFrgDialogListenter != null) {
                    iGsTsFrgDialogListenter.onNegative();
                }
            }
        });
    }

}
