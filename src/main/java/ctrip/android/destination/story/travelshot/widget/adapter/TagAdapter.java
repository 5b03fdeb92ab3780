/*
 * Binds a list of items to rows whose layout each item chooses: getItemViewType asks the
 * ItemTypeProvider for a layout resource id, onCreateViewHolder inflates that same id, and the
 * subclass's convert fills the StyleViewHolder; taps go to onItemClick with the row's position at
 * tap time.
 */
package ctrip.android.destination.story.travelshot.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for tag rows: the ItemTypeProvider picks each row's layout, convert binds
 * it and onItemClick reports taps on a row.
 */
public abstract class TagAdapter<T> extends RecyclerView.Adapter<StyleViewHolder> {

    protected final Context context;
    private final ItemTypeProvider<T> typeProvider;
    private List<T> data;

    public TagAdapter(Context context, List<T> data, ItemTypeProvider<T> typeProvider) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and the click listeners never read
        // null.
        this.data = data == null ? new ArrayList<T>() : data;
        this.typeProvider = typeProvider;
    }

    public void setData(List<T> data) {
        // Only the reference is swapped; nothing here tells the RecyclerView to rebind its rows.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the layout id itself, so each distinct layout gets its own recycled
        // pool and onCreateViewHolder needs no lookup.
        return typeProvider.getLayoutId(data.get(position), position);
    }

    @NonNull
    @Override
    public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new StyleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final StyleViewHolder holder, int position) {
        convert(holder, data.get(position), position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, not the one bound, because rows may have
                // moved; the size check covers a shorter list swapped in by setData.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < data.size()) {
                    onItemClick(adapterPosition, data.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public abstract void convert(StyleViewHolder viewHolder, T item, int position);

    public void onItemClick(int position, T item) {
    }
}
