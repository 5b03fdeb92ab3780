/*
 * Row holder for one image of the post editor: the image, an editable description, a top and a
 * bottom move overlay, and a selected mark. The description text watcher is added once in the
 * constructor and stays for the holder's whole life. bindDescription, setMoveListener, setCover
 * and the click setters replace their listeners on every bind instead. loadImage picks the image
 * source by whether the model has an image id.
 */
package ctrip.android.destination.story.write.holders;

import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ctrip.android.asyncimageloader.core.assist.FailReason;

import ctrip.android.destination.story.select.query.VideoQueryHelper;
import ctrip.android.destination.story.write.adapter.StoryAdapter;
import ctrip.android.destination.story.write.adapter.StoryEditListener;
import ctrip.android.destination.story.write.models.StoryEditModel;
import ctrip.android.destination.view.support.imageload.GSDisplayImageOptionsHelper;
import ctrip.android.destination.view.support.imageload.GSImageLoadingListener;
import ctrip.android.destination.view.support.imageload.ImageLoaderHelper;

public class ImageHolder extends RecyclerView.ViewHolder {

    public View rootView;

    public EditText descriptionEdit;
    public ImageView imageView;
    public ImageView iconView;
    public View topMask, bottomMask;
    public View selectedMark;
    /**
     * Kept so the adapter can reach the watcher given to the constructor; it is attached to
     * descriptionEdit once and never removed, so one watcher serves every model bound to this
     * holder.
     */
    public StoryAdapter.EditTextWatcher textWatcher;

    public ImageHolder(View itemView, StoryAdapter.EditTextWatcher listener) {
        super(itemView);
        rootView = itemView;
        descriptionEdit = (EditText) itemView.findViewById(1141440602);
        imageView = (ImageView) itemView.findViewById(1141440600);
        iconView = (ImageView) itemView.findViewById(1141440601);
        topMask = itemView.findViewById(2131624016);
        bottomMask = itemView.findViewById(1091043928);
        selectedMark = itemView.findViewById(1091043870);
        textWatcher = listener;
        descriptionEdit.addTextChangedListener(listener);
    }

    public void hideTop() {
        topMask.setVisibility(View.GONE);
    }

    public void hideBottom() {
        bottomMask.setVisibility(View.GONE);
    }

    public void showOverlays() {
        topMask.setVisibility(View.VISIBLE);
        bottomMask.setVisibility(View.VISIBLE);
    }

    /**
     * With ID_NOT_DEFINED the local path goes through VideoQueryHelper.toPlayableUrl and loads
     * without disk cache; any other id shows imageUrl. The image goes into the imageView argument,
     * not necessarily the field, and the icon is hidden on both paths.
     */
    public void loadImage(final String localPath, ImageView imageView, long imageId, final String imageUrl) {
        if (imageId == StoryEditModel.ID_NOT_DEFINED) {
            String path = VideoQueryHelper.toPlayableUrl(localPath);
            ImageLoaderHelper.displayImage(path, imageView,
                    GSDisplayImageOptionsHelper.getCtripDisplayImageOptionWithOutDisc(),
                    new GSImageLoadingListener() {
                        // The scale type changes only after a successful load, so a pending or
                        // failed load keeps whatever scale type the view already had.
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            ImageView imageView = (ImageView) view;
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            Log.d("fail", failReason.toString());
                        }
                    });
        } else {
            ImageLoaderHelper.displayImage(imageView, imageUrl);
        }
        iconView.setVisibility(View.GONE);
    }

    public void setMoveListener(View.OnClickListener listener, int itemPosition, int actualSize) {
        topMask.setOnClickListener(listener);
        bottomMask.setOnClickListener(listener);
        // Both overlays are shown first so that a recycled holder drops hides left over from an
        // earlier position.
        showOverlays();
        // With actualSize 6, item 2 hides its top overlay and item 3 hides its bottom one; with
        // actualSize 5, item 2 hides both.
        if (itemPosition == 2) {
            hideTop();
        }
        if (itemPosition == actualSize - 3) {
            hideBottom();
        }
    }

    public void bindDescription(String description, final StoryEditListener listener, final StoryEditModel model) {
        // A null or empty description clears the field and sets the hint. setText in either branch
        // also runs the constructor's text watcher.
        if (TextUtils.isEmpty(description)) {
            descriptionEdit.setText("");
            descriptionEdit.setHint("添加描述");
        } else {
            descriptionEdit.setText(description);
        }

        // Focus and click both report this model through onDescriptionEdited. The listener must not be
        // null.
        descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    listener.onDescriptionEdited(model);
                }
            }
        });
        descriptionEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDescriptionEdited(model);
            }
        });
    }

    public void setCover(boolean visible) {
        selectedMark.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The same listener goes on the row and on the edit field, so a long press on either reaches
     * it.
     */
    public void setLongClickListener(View.OnLongClickListener listener) {
        rootView.setOnLongClickListener(listener);
        descriptionEdit.setOnLongClickListener(listener);
    }

    public void setImageClickListener(View.OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }

}
