package ctrip.android.destination.story.travelshot.widget.adapter;

/**
 * Chooses the item layout of a TagAdapter row; the layout id doubles as the view type.
 */
public interface ItemTypeProvider<T> {

    int getLayoutId(T item, int position);
}
