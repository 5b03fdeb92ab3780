/*
 * Shows a prompt with an optional title, content and image, and either two buttons or one, filled
 * from fields that only the nested Builder copies in. Each button first dismisses the dialog and
 * then calls one listener method: the single button calls onRetry, and the two-button pair calls
 * onConfirm and onCancel. The fields are not kept in arguments, so a recreated instance has
 * mLayoutResId 0 and is closed by the base class.
 */
package ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet.dialogs;
import ctrip.android.destination.story.R;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.destination.story.travelshot.publish.ui.poet.DialogViewHolder;
import ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet.GsTsBaseFrgDialog;
import ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet.GsTsFrgDialogListener;
import ctrip.android.destination.story.write.image.ImageLoader;

/**
 * Function: 千社发布的提示信息Dialog
 */
public class GsTsConfirmDialog extends GsTsBaseFrgDialog {


    protected  String mTitle;
    protected  String mContent;
    protected  String mCancel;
    protected  String mConfirm;
    protected  String mSingle;
    /**
     * 0 means no color was set; because 0 is also fully transparent, transparent text cannot be
     * requested.
     */
    protected int contentColor;
    protected String igResourceId;


    @Override
    protected void onCreateView(DialogViewHolder holder) {

        // Empty texts leave whatever the layout defines, and the content color is applied only
        // together with a non-empty content.
        if (!TextUtils.isEmpty(mTitle)) holder.setText(R.id.gs_tsalbum_dialog_title, mTitle);
        if (!TextUtils.isEmpty(mContent)){
            holder.setText(R.id.gs_tsalbum_dialog_content, mContent);
            if (contentColor != 0) {
                ((TextView) holder.getView(R.id.gs_tsalbum_dialog_content)).setTextColor(contentColor);
            }
        }

        // The image view is made visible only here, so without a resource id it keeps its layout
        // visibility.
        if (!TextUtils.isEmpty(igResourceId)) {
            holder.setVisibility(R.id.gs_tsalbum_dialog_image,View.VISIBLE);
            ImageLoader.displayImage(igResourceId,(ImageView)holder.getView(R.id.gs_tsalbum_dialog_image));
        }

        // Two-button mode needs both labels. If either is empty, e.g. cancel set and confirm null,
        // the pair and gs_tsalbum_dialog_view_one are hidden and the single ok button is shown,
        // labeled with mSingle when that is non-empty.
        if (TextUtils.isEmpty(mCancel) || TextUtils.isEmpty(mConfirm)){
            holder.setVisibility(R.id.gs_tsalbum_dialog_view_cancel, View.GONE);
            holder.setVisibility(R.id.gs_tsalbum_dialog_view_confirm, View.GONE);
            holder.setVisibility(R.id.gs_tsalbum_dialog_view_one, View.GONE);
            holder.setVisibility(R.id.gs_tsalbum_dialog_view_ok, View.VISIBLE);
            if (!TextUtils.isEmpty(mSingle)){
                holder.setText(R.id.gs_tsalbum_dialog_view_ok, mSingle);
            }
        }else {
            holder.setText(R.id.gs_tsalbum_dialog_view_confirm, mConfirm);
            holder.setText(R.id.gs_tsalbum_dialog_view_cancel, mCancel);
        }

        // Click listeners are attached to all three buttons, whichever mode left them visible.
        holder.getView(R.id.gs_tsalbum_dialog_view_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
                if (iGsTsFrgDialogListenter != null){
                    iGsTsFrgDialogListenter.onRetry();
                }
            }
        });

        holder.getView(R.id.gs_tsalbum_dialog_view_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (iGsTsFrgDialogListenter != null){
                    iGsTsFrgDialogListenter.onConfirm();
                }
            }
        });

        holder.getView(R.id.gs_tsalbum_dialog_view_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (iGsTsFrgDialogListenter != null){
                    iGsTsFrgDialogListenter.onCancel();
                }
            }
        });

    }



    /**
     * Collects the options and copies them into a new dialog in build; the layout defaults to
     * R.layout.gs_tsalbum_diglog and contentColor defaults to 0.
     */
    public static class Builder{
        private String title;
        private String content;
        private String cancelText;
        private String confirmText;
        private String singleText;
        private GsTsFrgDialogListener listener;
        private boolean bottomShow;
        private int layoutResId = R.layout.gs_tsalbum_diglog;
        private int contentColor;
        private  String resourceId;

        public Builder setContentColor(int contentColor) {
            this.contentColor = contentColor;
            return this;
        }

        public Builder setResourceId(String resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public Builder setSingleText(String singleText) {
            this.singleText = singleText;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }


        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }


        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setListener(GsTsFrgDialogListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call returns a fresh dialog sharing the same listener and texts. Nothing is
         * validated, so an all-empty builder yields a single-button dialog with the layout's
         * default texts.
         */
        public GsTsConfirmDialog build() {
            GsTsConfirmDialog dialog = new GsTsConfirmDialog();
            dialog.iGsTsFrgDialogListenter = listener;
            dialog.mCancel = cancelText;
            dialog.mConfirm = confirmText;
            dialog.mContent = content;
            dialog.mIsBottomShow = bottomShow;
            dialog.mLayoutResId = layoutResId;
            dialog.mTitle = title;
            dialog.mSingle = singleText;
            dialog.igResourceId = resourceId;
            dialog.contentColor = contentColor;
            return dialog;
        }
    }
}
