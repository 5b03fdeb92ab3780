/*
 * Feeds every touch the RecyclerView sees into one GestureDetector. The detector turns a completed
 * tap into onItemClick and a held press into onItemLongClick for the child under the finger. It
 * never claims the touch stream, so scrolling and the children's own touch handling go on as
 * usual, and subclasses only implement the two callbacks.
 */
package ctrip.android.destination.story;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on a RecyclerView's children into item callbacks with the child's
 * holder and adapter position. Touches that hit no child are ignored.
 */
public abstract class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The child is found from the tap's coordinates within the list, not from the view
                // that first got the touch.
                View child = RecyclerItemClickListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerView.ViewHolder holder = RecyclerItemClickListener.this.recyclerView.getChildViewHolder(child);
                    int position = holder.getAdapterPosition();
                    // A child whose adapter position is pending, such as one being removed,
                    // reports no click.
                    if (position != RecyclerView.NO_POSITION) {
                        onItemClick(holder, position);
                    }
                }
                // The detector's return value is ignored by both touch methods, so returning true
                // here changes nothing for the list.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = RecyclerItemClickListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerView.ViewHolder holder = RecyclerItemClickListener.this.recyclerView.getChildViewHolder(child);
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onItemLongClick(holder, position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false lets the event go on to the RecyclerView and its children; the detector
        // only watches.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // RecyclerView calls this only for a listener that intercepted, and onInterceptTouchEvent
        // never does, so the detector is in effect fed from there.
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(RecyclerView.ViewHolder viewHolder, int position);

    public abstract void onItemLongClick(RecyclerView.ViewHolder viewHolder, int position);
}
