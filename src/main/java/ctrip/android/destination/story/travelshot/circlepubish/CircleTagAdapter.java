/*
 * Shows the circle's tags in a RecyclerView, one row per tag, and keeps at most one tag chosen.
 * Each row's text colour and selected state come from comparing its tag id with selectedTag. A tap
 * toggles that choice and rebinds every row, so the highlight moves from the old row to the new
 * one. The page reads the result through getSelectedTag and can preset it with setSelectedTag.
 */
package ctrip.android.destination.story.travelshot.circlepubish;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirQZTagDto;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirTagDto;
import ctrip.android.destination.story.R;

/**
 * The tag strip of the circle publish page: the circle's tags, of which one may be chosen. A tap
 * chooses a tag, a tap on the chosen one clears the choice. The choice is kept by tag id, so it
 * survives a new tag list.
 */
public class CircleTagAdapter extends RecyclerView.Adapter<CircleTagAdapter.TagHolder> {

    /**
     * Never null: both the constructor and setTags turn a null list into an empty one, so
     * getItemCount and binding need no null check.
     */
    private List<GsCirTagDto> tags;
    /**
     * Only its id is compared or set here; a tag chosen by a tap carries nothing but the id.
     */
    private GsCirQZTagDto selectedTag;

    public CircleTagAdapter(List<GsCirTagDto> tags) {
        this.tags = tags == null ? new ArrayList<GsCirTagDto>() : tags;
    }

    public void setTags(List<GsCirTagDto> tags) {
        this.tags = tags == null ? new ArrayList<GsCirTagDto>() : tags;
    }

    /**
     * The chosen tag, or null.
     */
    public GsCirQZTagDto getSelectedTag() {
        return selectedTag;
    }

    public void setSelectedTag(GsCirQZTagDto selectedTag) {
        this.selectedTag = selectedTag;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gs_cir_tag_item, parent, false);
        return new TagHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final TagHolder holder, int position) {
        GsCirTagDto tag = tags.get(position);
        // Compared by id, not by object, so a preset tag or a tag from a reloaded list still
        // matches; tag 7 shows as chosen whenever selectedTag has id 7.
        boolean selected = selectedTag != null && selectedTag.getId() == tag.getId();
        holder.nameText.setText(tag.getTagName());
        holder.itemView.setSelected(selected);
        holder.nameText.setTextColor(Color.parseColor(selected ? "#2698F7" : "#333333"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, because the bound position can be stale after
                // the list changes; NO_POSITION means the row is no longer in the adapter.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                GsCirTagDto clicked = tags.get(adapterPosition);
                // Tapping the chosen tag clears the choice; tapping any other tag replaces it.
                if (selectedTag != null && selectedTag.getId() == clicked.getId()) {
                    selectedTag = null;
                } else {
                    selectedTag = new GsCirQZTagDto();
                    selectedTag.setId(clicked.getId());
                }
                // A full refresh, because both the previously chosen row and the tapped row must
                // be rebound.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        TagHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.gs_cir_tag_name);
        }
    }
}
