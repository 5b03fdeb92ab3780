/*
 * Extends RecyclerView with a horizontal LinearLayoutManager and a LinearSnapHelper whose scroller
 * always settles in transitionTimeMillis. onLayout pads both sides so the end items can be
 * centred, then scales the children and picks the first current item. The scroll listener rescales
 * on every move, reports the current item's offset from -1 to 1, fires onScrollStart when a drag
 * begins and, once idle, refreshes currentPosition before onScrollEnd. currentPosition is the
 * state that the listener, layout and getCurrentItem share; setAdapter clears it.
 */
package ctrip.android.destination.story.travelshot.widget.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.destination.story.travelshot.widget.discretescrollview.transform.ScaleTransformer;

/**
 * Horizontal list that always comes to rest with one item in the centre (the current item). It
 * reports the current item, the start, progress and end of each scroll, and lets a transformer
 * scale the items by their distance from the centre.
 */
public class GsTsDiscreteScrollView extends RecyclerView {

    public interface ItemChangeListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    public interface ScrollStateListener<T extends ViewHolder> {
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        /**
         * scrollPosition runs from -1 to 1: how far the scroll has moved away from the current item.
         */
        void onScroll(float scrollPosition);
    }

    private final LinearLayoutManager layoutManager;
    private final LinearSnapHelper snapHelper;
    /**
     * Stored raw so a listener typed to any holder fits; the calls below are unchecked.
     */
    private ItemChangeListener itemChangeListener;
    private ScrollStateListener scrollStateListener;
    private ScaleTransformer itemTransformer;
    private int transitionTimeMillis = 150;
    /**
     * Adapter position of the centred item, or NO_POSITION until a layout or an idle scroll finds
     * one.
     */
    private int currentPosition = NO_POSITION;

    public GsTsDiscreteScrollView(@NonNull Context context) {
        this(context, null);
    }

    public GsTsDiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GsTsDiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        // Items scroll through the padding set in onLayout instead of being clipped at it.
        setClipToPadding(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        snapHelper = new LinearSnapHelper() {
            @Nullable
            @Override
            protected SmoothScroller createScroller(@NonNull LayoutManager lm) {
                return new LinearSmoothScroller(getContext()) {
                    @Override
                    protected void onTargetFound(@NonNull View targetView, @NonNull State state, @NonNull Action action) {
                        // The step time ignores distance: whatever the offset, the snap animates
                        // over transitionTimeMillis with deceleration.
                        int[] distances = calculateDistanceToFinalSnap(layoutManager, targetView);
                        if (distances != null) {
                            action.update(distances[0], distances[1], transitionTimeMillis, mDecelerateInterpolator);
                        }
                    }

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Used for targets not yet on screen: 100 ms per inch, e.g. at 480 dpi
                        // about 0.21 ms a pixel.
                        return 100f / displayMetrics.densityDpi;
                    }
                };
            }
        };
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only a finger drag reports a start; a programmatic smooth scroll goes straight
                // to settling.
                if (newState == SCROLL_STATE_DRAGGING) {
                    // No start is reported while the current item is off screen or still unknown.
                    ViewHolder holder = findViewHolderForAdapterPosition(currentPosition);
                    if (scrollStateListener != null && holder != null) {
                        scrollStateListener.onScrollStart(holder, currentPosition);
                    }
                } else if (newState == SCROLL_STATE_IDLE) {
                    // currentPosition is refreshed first so onScrollEnd gets the item the scroll
                    // came to rest on.
                    updateCurrentItem();
                    ViewHolder holder = findViewHolderForAdapterPosition(currentPosition);
                    if (scrollStateListener != null && holder != null) {
                        scrollStateListener.onScrollEnd(holder, currentPosition);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                applyItemTransform();
                if (scrollStateListener != null) {
                    View current = layoutManager.findViewByPosition(currentPosition);
                    if (current != null && current.getWidth() > 0) {
                        // Offset of the current item's centre from the view's centre in item
                        // widths, sign flipped and clamped: an item 600 wide centred at 840 in a
                        // 1080 view gives (840 - 540) / 600 = 0.5, reported as -0.5.
                        float offset = (childCenter(current) - getWidth() / 2f) / current.getWidth();
                        scrollStateListener.onScroll(Math.max(-1f, Math.min(1f, -offset)));
                    }
                }
            }
        });
    }

    public void setCurrentItemChangeListener(ItemChangeListener<?> listener) {
        this.itemChangeListener = listener;
    }

    public void setScrollStateChangeListener(ScrollStateListener<?> listener) {
        this.scrollStateListener = listener;
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        this.itemTransformer = transformer;
        applyItemTransform();
    }

    public void setItemTransitionTimeMillis(int millis) {
        this.transitionTimeMillis = millis;
    }

    public int getCurrentItem() {
        return currentPosition;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Cleared so the next layout picks the current item for the new data.
        currentPosition = NO_POSITION;
        super.setAdapter(adapter);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first and last items can only reach the centre with half a free width beside them.
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child != null && child.getWidth() > 0) {
            // Half the width left beside the first child: a 1080 view with 600-wide items gets 240
            // each side, so either end item can sit centred.
            int side = Math.max(0, (getWidth() - child.getWidth()) / 2);
            if (getPaddingLeft() != side || getPaddingRight() != side) {
                setPadding(side, getPaddingTop(), side, getPaddingBottom());
                // setPadding asks for another layout; the transforms and the current item wait for
                // that pass, which has the final padding.
                return;
            }
        }
        applyItemTransform();
        // Only the first layout after creation or setAdapter sets the position here; after that,
        // idle scrolls do.
        if (currentPosition == NO_POSITION) {
            updateCurrentItem();
        }
    }

    private float childCenter(View child) {
        return (child.getLeft() + child.getRight()) / 2f;
    }

    private void applyItemTransform() {
        if (itemTransformer == null) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() == 0) {
                continue;
            }
            // Each child gets its offset from the centre in its own widths: 0 when centred,
            // negative to the left.
            itemTransformer.transformItem(child, (childCenter(child) - center) / child.getWidth());
        }
    }

    @SuppressWarnings("unchecked")
    private void updateCurrentItem() {
        // The snap view is the child whose centre lies nearest the view's centre.
        View snapped = snapHelper.findSnapView(layoutManager);
        if (snapped == null) {
            return;
        }
        int position = getChildAdapterPosition(snapped);
        // An unchanged position returns early, so ItemChangeListener hears only real changes.
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        currentPosition = position;
        if (itemChangeListener != null) {
            itemChangeListener.onCurrentItemChanged(getChildViewHolder(snapped), position);
        }
    }
}
