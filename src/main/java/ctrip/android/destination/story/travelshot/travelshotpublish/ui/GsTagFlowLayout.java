/*
 * Builds one child view per adapter item and tracks which positions are selected. setAdapter
 * copies the adapter's starting selection, each tap toggles one position, and getSelectedList
 * reads the current set back.
 */
package ctrip.android.destination.story.travelshot.travelshotpublish.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A flow layout of tags built by a PublishTagFlowAdapter; a tap on a tag selects or deselects it.
 */
public class GsTagFlowLayout extends GsFlowLayout {

    /**
     * A separate set that addAll fills from the adapter, so taps change only this layout's
     * selection and leave the adapter's set as it was.
     */
    private final Set<Integer> selectedPositions = new HashSet<>();

    public GsTagFlowLayout(Context context) {
        super(context);
    }

    public GsTagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GsTagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public <T> void setAdapter(PublishTagFlowAdapter<T> adapter) {
        removeAllViews();
        // Cleared first so positions chosen under an earlier adapter do not carry over to the new
        // items.
        selectedPositions.clear();
        selectedPositions.addAll(adapter.getSelectedPositions());
        for (int i = 0; i < adapter.getItems().size(); i++) {
            // A final copy of i for the click listener, so each listener keeps its own position.
            final int position = i;
            View child = adapter.createView(this, i, adapter.getItems().get(i));
            child.setSelected(selectedPositions.contains(i));
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns true only when the position was selected, so one call both
                    // tests and deselects; tapping position 2 twice first adds it, then removes
                    // it.
                    if (selectedPositions.remove(position)) {
                        v.setSelected(false);
                    } else {
                        selectedPositions.add(position);
                        v.setSelected(true);
                    }
                }
            });
            addView(child);
        }
    }

    /**
     * Positions of the selected tags.
     */
    public Set<Integer> getSelectedList() {
        // Returns a copy, so callers cannot change the selection through the result.
        return new HashSet<>(selectedPositions);
    }
}
