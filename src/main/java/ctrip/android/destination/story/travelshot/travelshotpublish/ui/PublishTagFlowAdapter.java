package ctrip.android.destination.story.travelshot.travelshotpublish.ui;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The items of a GsTagFlowLayout: createView builds the view of each item, and the positions given
 * to setSelectedPositions start out selected.
 */
public abstract class PublishTagFlowAdapter<T> {

    private final List<T> items;
    private final Set<Integer> selectedPositions = new HashSet<>();

    public PublishTagFlowAdapter(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public abstract View createView(GsFlowLayout flowLayout, int position, T t);

    public List<T> getItems() {
        return items;
    }

    public void setSelectedPositions(Set<Integer> positions) {
        selectedPositions.clear();
        selectedPositions.addAll(positions);
    }

    Set<Integer> getSelectedPositions() {
        return selectedPositions;
    }
}
