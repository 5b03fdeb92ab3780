package ctrip.android.destination.story.travelshot.widget.adapter;

/**
 * Item taps of the list adapters in the travel shot screens: the position and the item shown there.
 */
public interface ItemClickListener<T> {

    void onItemClick(int position, T data);
}
