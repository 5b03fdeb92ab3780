/*
 * The holder finds its views once in the constructor and attaches the adapter's text watcher
 * there, so that watcher sees every later change to the field, including those made by setText.
 * During a bind the adapter fills the field with setText, wires the masks with setMoveListener and
 * the long press with setLongClickListener. bindModel and setActionListener then run effects that
 * the model requests through flags, and each flag is cleared once its effect has played.
 */
package ctrip.android.destination.story.write.holders;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import ctrip.android.destination.story.write.adapter.StoryAdapter;
import ctrip.android.destination.story.write.adapter.StoryEditListener;
import ctrip.android.destination.story.write.helper.KeyboardHelper;
import ctrip.android.destination.story.write.helper.ViewAnimations;
import ctrip.android.destination.story.write.models.StoryEditModel;

/**
 * Holder for a text item, with the same tappable top and bottom masks as the media items.
 */
public class TextHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public EditText descriptionEdit;
    public View topMask;
    public View bottomMask;
    public View overlayView;
    public StoryAdapter.EditTextWatcher textWatcher;

    public TextHolder(View itemView, StoryAdapter.EditTextWatcher listener) {
        super(itemView);
        rootView = itemView;
        descriptionEdit = (EditText) itemView.findViewById(1141440606);
        topMask = itemView.findViewById(2131624016);
        bottomMask = itemView.findViewById(1091043928);
        overlayView = itemView.findViewById(1141440514);
        textWatcher = listener;
        // The watcher is added here and not on bind, so a recycled holder never collects a second
        // copy of it.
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

    public void setText(final String description) {
        if (TextUtils.isEmpty(description)) {
            // The field is cleared explicitly because a recycled holder still shows the previous
            // item's text, and the hint appears only while the field is empty.
            descriptionEdit.setText("");
            descriptionEdit.setHint("添加描述");
        } else {
            descriptionEdit.setText(description);
        }
        descriptionEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Same mask rule: show both, then hide the top at position 2 and the bottom at actualSize - 3.
     */
    public void setMoveListener(View.OnClickListener listener, int itemPosition, int actualSize) {
        topMask.setOnClickListener(listener);
        bottomMask.setOnClickListener(listener);
        // Resetting both masks first undoes any hiding a recycled holder kept from its previous
        // position; for example, with actualSize 5 the item at position 2 matches both checks and
        // loses both masks.
        showOverlays();
        if (itemPosition == 2) {
            hideTop();
        }
        if (itemPosition == actualSize - 3) {
            hideBottom();
        }
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        rootView.setOnLongClickListener(listener);
        // The field gets the same listener as the row, so a long press on the text area reaches it
        // too instead of going only to the EditText's own handling.
        descriptionEdit.setOnLongClickListener(listener);
    }

    public void bindModel(StoryEditModel model) {
        // One-shot: clearing the flag keeps a rebind from refocusing or toggling the keyboard
        // again. A second toggle could hide it.
        if (model.isNeedToFocus()) {
            descriptionEdit.requestFocus();
            ViewAnimations.slideIn(rootView);
            KeyboardHelper.getInstance().toggleKeyboard();
            model.setNeedToFocus(false);
        }
    }

    public void setActionListener(StoryEditModel model, StoryEditListener listener) {
        // One-shot like focus: the shake plays once per request.
        if (model.isNeedToBreath()) {
            ViewAnimations.shakeHorizontally(rootView);
            model.setNeedToBreath(false);
        }
    }
}
