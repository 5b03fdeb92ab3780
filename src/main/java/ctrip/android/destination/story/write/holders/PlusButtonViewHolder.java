/*
 * Wraps a PlusButton item view for a RecyclerView and passes listener setup and resume calls
 * straight through to that button.
 */
package ctrip.android.destination.story.write.holders;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import ctrip.android.destination.story.write.holders.plus.PlusButton;

public class PlusButtonViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public PlusButton plusButton;

    public PlusButtonViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        // The item view itself must be a PlusButton, or this cast throws ClassCastException.
        plusButton = (PlusButton) itemView;
    }

    public void setPlusListener(PlusButton.PlusActionListener listener) {
        plusButton.setListener(listener);
    }

    public void resumePlus() {
        plusButton.resume();
    }
}
