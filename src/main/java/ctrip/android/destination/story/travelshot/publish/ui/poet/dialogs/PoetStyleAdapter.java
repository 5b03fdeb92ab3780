/*
 * Shows a list of style image URLs in a RecyclerView. Each row is inflated from the layout id
 * given at construction. In the bound holder, ImageLoader loads the URL at that position into the
 * image view found by id.
 */
package ctrip.android.destination.story.travelshot.publish.ui.poet.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.destination.story.travelshot.widget.adapter.StyleViewHolder;
import ctrip.android.destination.story.write.image.ImageLoader;

/**
 * The illustrated poem styles (image URLs) of the style picker, one image per item in view
 * 1141506238, which also carries the item's selected state.
 */
public class PoetStyleAdapter extends RecyclerView.Adapter<StyleViewHolder> {

    private final Context context;
    private final List<String> styles;
    private final int layoutId;

    public PoetStyleAdapter(Context context, List<String> styles, int layoutId) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never meet null.
        // A given list is kept by reference, so changes made to it later show only after the
        // adapter is notified.
        this.styles = styles == null ? new ArrayList<String>() : styles;
        this.layoutId = layoutId;
    }

    @NonNull
    @Override
    public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StyleViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
        ImageView image = holder.getView(1141506238);
        ImageLoader.displayImage(styles.get(position), image);
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }
}
