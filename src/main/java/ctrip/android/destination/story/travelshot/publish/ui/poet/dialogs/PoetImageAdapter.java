/*
 * Shows the post's photos in a RecyclerView with a single choice. selectedPosition starts at 0,
 * and a tap moves it and rebinds only the old and new rows, so the check mark follows the choice.
 * The picker reads the current choice through getSelectedImage and reports confirm or cancel
 * through PoetImageListener.
 */
package ctrip.android.destination.story.travelshot.publish.ui.poet.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.story.R;
import ctrip.android.destination.story.write.image.ImageLoader;

/**
 * The photos of the post in the poem picker: one can be chosen (the first at the start), and the
 * chosen one is marked.
 */
public class PoetImageAdapter extends RecyclerView.Adapter<PoetImageAdapter.ImageHolder> {

    /**
     * What the poem picker reports: the photo chosen on confirm, or that it was cancelled.
     */
    public interface PoetImageListener {
        void onImageSelected(GsImageInfo item);

        void onCancel();
    }

    private final Context context;
    private final List<GsImageInfo> images;
    private final int layoutId;
    /**
     * An index into images; it starts at 0 even for an empty list, which getSelectedImage guards
     * against.
     */
    private int selectedPosition = 0;

    public PoetImageAdapter(Context context, List<GsImageInfo> images, int layoutId) {
        this.context = context;
        // A null list becomes an empty one, so the item count is 0 and there is no choice.
        this.images = images == null ? new ArrayList<GsImageInfo>() : images;
        this.layoutId = layoutId;
    }

    /**
     * The chosen photo, or null when there are no photos.
     */
    public GsImageInfo getSelectedImage() {
        // Guards the empty list, where the index 0 is out of range.
        if (selectedPosition < 0 || selectedPosition >= images.size()) {
            return null;
        }
        return images.get(selectedPosition);
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageHolder holder, int position) {
        GsImageInfo info = images.get(position);
        // Shows the filtered image when a filter model exists and its URL is non-null; otherwise
        // the original is shown.
        String url = info.getFilterModel() != null && info.getOriginalFilterUrl() != null
                ? info.getOriginalFilterUrl() : info.getOriginalUrl();
        ImageLoader.displayImage(url, holder.image);
        boolean selected = position == selectedPosition;
        holder.itemView.setSelected(selected);
        holder.check.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the bound position can be stale.
                // NO_POSITION covers a row being removed, and tapping the chosen row does nothing.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition == selectedPosition) {
                    return;
                }
                int old = selectedPosition;
                selectedPosition = adapterPosition;
                // Only the two affected rows are rebound: the old one loses its check mark and the
                // new one gains it.
                notifyItemChanged(old);
                notifyItemChanged(adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View check;

        ImageHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.gs_ts_poet_image);
            check = itemView.findViewById(R.id.gs_ts_poet_image_check);
        }
    }
}
