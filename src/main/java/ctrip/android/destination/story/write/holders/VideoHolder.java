/*
 * Holds one video item of the story editor list: a thumbnail, a duration label, an editable
 * description, a selection mark and two overlay views that take move clicks. The adapter creates
 * it with a shared text watcher and then calls the set and bind methods for each item. Because
 * holders are recycled, those methods reset visibility and text on both branches rather than only
 * in one case.
 */
package ctrip.android.destination.story.write.holders;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.assist.ImageScaleType;

import ctrip.android.destination.story.write.adapter.StoryAdapter;
import ctrip.android.destination.story.write.adapter.StoryEditListener;
import ctrip.android.destination.story.write.models.StoryEditModel;

public class VideoHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public EditText descriptionEdit;
    public ImageView imageView;
    public ImageView iconView;
    private TextView durationText;
    private TextView titleText;
    public View topMask, bottomMask;
    public View selectedMark;
    public StoryAdapter.EditTextWatcher textWatcher;

    public VideoHolder(View itemView, StoryAdapter.EditTextWatcher listener) {
        super(itemView);
        rootView = itemView;
        descriptionEdit = (EditText) itemView.findViewById(1141440602);
        imageView = (ImageView) itemView.findViewById(1141440600);
        iconView = (ImageView) itemView.findViewById(1141440601);
        durationText = (TextView) itemView.findViewById(1141440607);
        titleText = (TextView) itemView.findViewById(1141440608);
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

    public void loadThumb(String imageUrl, String localPath, ImageView imageView, long videoId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageForEmptyUri(1140981766)
                .build();
        if (videoId == StoryEditModel.ID_NOT_DEFINED) {
            try {
                ImageLoader.getInstance().displayImage("file://" + localPath, imageView, options);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
        }
    }

    public void setDuration(long duration) {
        // Duration is in milliseconds. Zero hides the label, and any other value shows it again,
        // since a recycled holder may have hidden it for an earlier video.
        if (duration == 0) {
            durationText.setVisibility(View.GONE);
        } else {
            durationText.setVisibility(View.VISIBLE);
            // Whole seconds are rounded half up: 1500 ms gives 1.5 and shows "2s", 1499 ms shows
            // "1s", and 400 ms shows "0s" while the label stays visible.
            double dur = Double.parseDouble(String.valueOf(duration));
            durationText.setText(Math.round(dur / 1000) + "s");
        }
    }

    public void setMoveListener(View.OnClickListener listener, int itemPosition, int actualSize) {
        topMask.setOnClickListener(listener);
        bottomMask.setOnClickListener(listener);
        // Both overlays are shown first so that a recycled holder does not keep one hidden from an
        // earlier position. Then position 2 loses the top overlay and position actualSize - 3
        // loses the bottom one; with actualSize 5, position 2 matches both and loses both.
        showOverlays();
        if (itemPosition == 2) {
            hideTop();
        }
        if (itemPosition == actualSize - 3) {
            hideBottom();
        }
    }

    public void bindDescription(String description, final StoryEditListener listener, final StoryEditModel model) {
        // An empty description clears the text as well as setting the hint, since a recycled
        // holder may still show an earlier item's text. setText also reaches the shared text
        // watcher.
        if (TextUtils.isEmpty(description)) {
            descriptionEdit.setText("");
            descriptionEdit.setHint("添加描述");
        } else {
            descriptionEdit.setText(description);
        }

        // Focus and click both report this model through onDescriptionAdded. The listener must not be
        // null.
        descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    listener.onDescriptionAdded(model);
                }
            }
        });
        descriptionEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDescriptionAdded(model);
            }
        });
    }

    public void setCover(boolean visible) {
        selectedMark.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        // Also set on the description, since the edit text handles its own touches.
        rootView.setOnLongClickListener(listener);
        descriptionEdit.setOnLongClickListener(listener);
    }

    public void setVideoClickListener(View.OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }

}
