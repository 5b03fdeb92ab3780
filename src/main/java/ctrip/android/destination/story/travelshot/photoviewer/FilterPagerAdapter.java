/*
 * selectedPosition is the only selection state; select updates it, redraws the old and new rows,
 * and scrolls the strip when the new row is not fully on screen. Both taps and setSelectedModel go
 * through select, but only taps call the listener, so selecting from code does not report back.
 * getSelectedItem reads the same position.
 */
package ctrip.android.destination.story.travelshot.photoviewer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsFilterItem;
import ctrip.android.destination.story.R;
import ctrip.android.destination.story.travelshot.widget.adapter.ItemClickListener;

/**
 * The filter strip under the photo pages: one item per filter (its name), the selected one marked.
 * A tap selects the filter, scrolls it into view and reports it to the listener.
 */
public class FilterPagerAdapter extends RecyclerView.Adapter<FilterPagerAdapter.FilterHolder> {

    private final Context context;
    private final List<GsFilterItem> items;
    private final int layoutId;
    private final LinearLayoutManager layoutManager;
    private final RecyclerView recyclerView;
    private ItemClickListener listener;
    /**
     * Starts on the first item without select being called, so no scroll happens for it.
     */
    private int selectedPosition = 0;

    public FilterPagerAdapter(Context context, List<GsFilterItem> items, int layoutId, LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.layoutManager = layoutManager;
        // layoutManager and recyclerView may be null; select then skips scrolling.
        this.recyclerView = recyclerView;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the filter with this model (null: the item without a model, the original photo).
     */
    public void setSelectedModel(String model) {
        // The first matching item wins; when none matches, the selection stays where it was.
        // TextUtils.equals treats two nulls as equal.
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getModel(), model)) {
                select(i);
                return;
            }
        }
    }

    public GsFilterItem getSelectedItem() {
        if (selectedPosition < 0 || selectedPosition >= items.size()) {
            // For an out-of-range position, for example an empty list with selectedPosition 0, an
            // empty item is returned instead of null.
            return new GsFilterItem();
        }
        return items.get(selectedPosition);
    }

    private void select(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // The old row is redrawn to clear its mark; when the same row is picked again both calls
        // redraw that one row.
        notifyItemChanged(old);
        notifyItemChanged(position);
        if (layoutManager != null && recyclerView != null) {
            // Only fully visible rows count. With first 2 and last 5, selecting 6 scrolls and
            // selecting 4 does not; when no row is fully visible both are NO_POSITION (-1), so any
            // position scrolls.
            int first = layoutManager.findFirstCompletelyVisibleItemPosition();
            int last = layoutManager.findLastCompletelyVisibleItemPosition();
            if (position < first || position > last) {
                recyclerView.smoothScrollToPosition(position);
            }
        }
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull final FilterHolder holder, int position) {
        GsFilterItem item = items.get(position);
        holder.name.setText(item.getName());
        // Set on every bind so a recycled view does not keep a mark from its previous row.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // select runs before the listener, so getSelectedItem already returns the tapped
                // item inside onItemClick.
                select(adapterPosition);
                if (listener != null) {
                    listener.onItemClick(adapterPosition, items.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        final TextView name;

        FilterHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.filter_item_name);
        }
    }
}
