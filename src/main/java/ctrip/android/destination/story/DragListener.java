package ctrip.android.destination.story;

/**
 * Told by ItemTouchCallback while an item is dragged across a list: onMove to change the data,
 * then onUpdate to move the item on screen.
 */
public interface DragListener {

    void onMove(int oldPos, int newPos);

    void onUpdate(int oldPos, int newPos);
}
