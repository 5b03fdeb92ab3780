/*
 * Keeps a place list that is never null, replaced by setData, and binds each row from the entry at
 * its index. The district line is hidden when a place has no district name. A tap reads the row's
 * current position and hands that place to an optional listener.
 */
package ctrip.android.destination.story.travelshot.photoviewer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShotRequestPoi;
import ctrip.android.destination.story.R;

/**
 * Rows of the place search: the place name and its district. A tap reports the place.
 */
public class PoiSearchAdapter extends RecyclerView.Adapter<PoiSearchAdapter.PoiHolder> {

    public interface PoiSelectListener {
        void onPoiSelected(int position, GsTravelShotRequestPoi poi);
    }

    private final Context context;
    private final int layoutId;
    private final PoiSelectListener listener;
    /**
     * Never null: the constructor and setData both turn null into an empty list, so getItemCount
     * and binding need no check.
     */
    private List<GsTravelShotRequestPoi> data;

    public PoiSearchAdapter(Context context, List<GsTravelShotRequestPoi> data, int layoutId, PoiSelectListener listener) {
        this.context = context;
        this.data = data == null ? new ArrayList<GsTravelShotRequestPoi>() : data;
        this.layoutId = layoutId;
        this.listener = listener;
    }

    public void setData(List<GsTravelShotRequestPoi> data) {
        // No notify call here, so new results appear only after the caller triggers a redraw.
        this.data = data == null ? new ArrayList<GsTravelShotRequestPoi>() : data;
    }

    @NonNull
    @Override
    public PoiHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PoiHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final PoiHolder holder, int position) {
        GsTravelShotRequestPoi poi = data.get(position);
        holder.name.setText(poi.getPoiName());
        holder.district.setText(poi.getDistrictName());
        // An empty or null district name sets the view to GONE so it takes no space in the row.
        holder.district.setVisibility(TextUtils.isEmpty(poi.getDistrictName()) ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                // A null listener makes taps do nothing; NO_POSITION means the row left the
                // adapter after binding, so the tap is dropped.
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onPoiSelected(adapterPosition, data.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class PoiHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView district;

        PoiHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.poi_search_name);
            district = itemView.findViewById(R.id.poi_search_district);
        }
    }
}
