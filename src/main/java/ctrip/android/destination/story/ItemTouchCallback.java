/*
 * Lets the user reorder a RecyclerView's items by dragging. getMovementFlags picks the allowed
 * drag directions from the layout manager, and onMove reports each step of a drag to a
 * DragListener, which owns the data and the adapter updates.
 */
package ctrip.android.destination.story;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a list. Drags are started by the owner (ItemTouchHelper.startDrag on a long
 * press), not by the helper itself; swiping is off.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final DragListener dragListener;

    public ItemTouchCallback(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager is checked first because it extends LinearLayoutManager; with the
        // checks reversed, grids would be held to one axis.
        if (layoutManager instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            // Vertical lists, any other layout manager, and no layout manager at all drag up and
            // down.
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // Passing 0 as the swipe flags turns swiping off.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A holder whose position waits on an adapter update cannot be moved; returning false
        // tells ItemTouchHelper the move did not happen.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
            return false;
        }
        if (dragListener != null) {
            // onMove runs before onUpdate, so the data changes before the screen does. Without a
            // listener the move is still reported as done, although nothing changes.
            dragListener.onMove(from, to);
            dragListener.onUpdate(from, to);
        }
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
