package ctrip.android.destination.story.travelshot.publish.ui.viewholder.quicktitleviewholder.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps of the quick-tag grid: 16dp at the sides and between columns, 10dp between rows. Full-width
 * entries (the header) only get the side gaps.
 */
public class QuickTagItemDecoration extends RecyclerView.ItemDecoration {

    private final int sideSpace;
    private final int rowSpace;

    public QuickTagItemDecoration(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        this.sideSpace = (int) (16 * density + 0.5f);
        this.rowSpace = (int) (10 * density + 0.5f);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = layoutManager.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
        int spanSize = lookup.getSpanSize(position);
        if (spanSize >= spanCount) {
            outRect.set(sideSpace, 0, sideSpace, 0);
            return;
        }
        int column = lookup.getSpanIndex(position, spanCount);
        // Each of the spanCount + 1 gaps is sideSpace wide, shared so the columns stay equal.
        outRect.left = sideSpace - column * sideSpace / spanCount;
        outRect.right = (column + 1) * sideSpace / spanCount;
        outRect.top = rowSpace;
        outRect.bottom = 0;
    }
}
