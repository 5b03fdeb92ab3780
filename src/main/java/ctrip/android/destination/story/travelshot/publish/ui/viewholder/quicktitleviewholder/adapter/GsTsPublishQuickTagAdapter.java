/*
 * Mixes two kinds of entries in one list. Any View object in data is a header, shown by placing
 * that very view inside a holder's FrameLayout. Every other entry is bound as a config item, with
 * its title in an inflated row. Taps on a row are sent to the listener set with setListener. That
 * field is read at tap time, so the listener may be set after the rows are bound.
 */
package ctrip.android.destination.story.travelshot.publish.ui.viewholder.quicktitleviewholder.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPublishConfig;
import ctrip.android.destination.story.R;
import ctrip.android.destination.story.travelshot.publish.ui.viewholder.quicktitleviewholder.listener.QuickTagClickListener;

/**
 * The quick-tag panel's list: a View entry is shown as it is (the header with the group items and
 * the title), a config item as a tappable title that reports QIUCK_TITLE.
 */
public class GsTsPublishQuickTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final List<Object> data;
    private QuickTagClickListener listener;

    public GsTsPublishQuickTagAdapter(List<Object> data) {
        this.data = data;
    }

    public void setListener(QuickTagClickListener listener) {
        this.listener = listener;
    }

    public Object getData(int position) {
        return data.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The type is chosen by the entry's class alone. Every entry that is not a View is
        // therefore expected to be a GsTsPublishConfigItem, which onBindViewHolder casts it to.
        return data.get(position) instanceof View ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header holder starts as an empty full-width, wrap-height FrameLayout. The header
            // view itself is put in at bind time, because that one View object can have only one
            // parent.
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderHolder(container);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gs_ts_publish_quick_tag_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = data.get(position);
        if (holder instanceof HeaderHolder) {
            View header = (View) item;
            FrameLayout container = (FrameLayout) holder.itemView;
            // If the header already sits in this container, nothing changes. Otherwise it is taken
            // out of its current ViewGroup parent, such as another recycled container, and the
            // container is emptied before adding it, so addView is not handed a view that still
            // has a parent.
            if (header.getParent() != container) {
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                container.removeAllViews();
                container.addView(header);
            }
        } else if (holder instanceof ItemHolder) {
            final GsTsPublishConfig.GsTsPublishConfigItem configItem = (GsTsPublishConfig.GsTsPublishConfigItem) item;
            ((ItemHolder) holder).title.setText(configItem.getTitle());
            // A new click listener is set on every bind and captures the item for this position,
            // so a recycled row reports the item it shows now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onQuickTagClick(configItem, QuickTagClickListener.QuickTagType.QIUCK_TITLE);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items, so RecyclerView asks for no position and the other methods
        // are not reached.
        return data == null ? 0 : data.size();
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.gs_ts_quick_tag_title);
        }
    }
}
