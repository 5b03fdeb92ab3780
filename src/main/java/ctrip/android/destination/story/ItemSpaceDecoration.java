/*
 * Adds fixed gaps by setting each item's offsets in getItemOffsets; it reserves space only and
 * draws nothing.
 */
package ctrip.android.destination.story;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space between the items of a linear list. orientation is RecyclerView.HORIZONTAL (0) or
 * VERTICAL (1); space goes after every item but the last; edgeSpace goes before the first item.
 */
public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int space;
    private final int edgeSpace;

    public ItemSpaceDecoration(Context context, int orientation, int space) {
        // This form puts no space before the first item.
        this(context, orientation, space, 0);
    }

    public ItemSpaceDecoration(Context context, int orientation, int space, int edgeSpace) {
        this.orientation = orientation;
        this.space = space;
        this.edgeSpace = edgeSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // An item with no adapter position, such as one being removed, gets no offsets set here.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        int before = position == 0 ? edgeSpace : 0;
        // With 3 items and space 8, positions 0 and 1 get 8 after them and position 2 gets 0. With
        // no adapter, count is 0, so no item gets space after it.
        int after = position < count - 1 ? space : 0;
        // Any orientation value other than HORIZONTAL is treated as vertical.
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }
}
