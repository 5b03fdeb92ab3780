/*
 * Shows a horizontal strip of GsCirDragListDo entries that can be reordered by dragging. Media
 * type 1 marks an add tile kept at the tail, type 3 marks a video, and type 2 entries are handed
 * to onPreviewImages. setData and addData rebuild or extend mediaList and decide whether the add
 * tile is present, and the adapter renders mediaList directly. ItemTouchCallback routes drag steps
 * back into onMove and onUpdate. Taps become CircleDragListener calls chosen by the tapped entry's
 * type, so every handler relies on the add tile being last, and taps do nothing until a listener
 * is set.
 */
package ctrip.android.destination.story.travelshot.publish.ui.view;
import ctrip.android.destination.story.R;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.destination.library.utils.GSSystemUtil;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirDragListDo;
import ctrip.android.destination.story.ItemSpaceDecoration;
import ctrip.android.destination.story.ItemTouchCallback;
import ctrip.android.destination.story.RecyclerItemClickListener;
import ctrip.android.destination.story.DragListener;
import ctrip.android.destination.story.travelshot.circlepubish.CirclePublishTracker;
import ctrip.android.destination.story.write.image.ImageLoader;
import ctrip.android.destination.view.gshome.mvp.subviews.RoundImageView;
import ctrip.android.destination.view.story.conf.GsTsMobileConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GsCircleDragListView extends RelativeLayout implements DragListener {

    /**
     * Backing list for the adapter; setData replaces the instance and addData mutates it. The add
     * tile (type 1) is only ever appended at the end, so handlers look at the last entry to find
     * it.
     */
    private List<GsCirDragListDo> mediaList = new ArrayList<>();

    private RecyclerView recyclerView;
    private CircleDragListener listener;
    private CircleAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Read once from the mobile config when the class is initialised. It decides whether the add
     * tile is kept and how many entries the pickers are asked for.
     */
    public static final int MAX_PIC_SIZE = GsTsMobileConfigManager.getUploadPicLimit();
    private Context context;

    public void setListener(CircleDragListener listener) {
        this.listener = listener;
    }

    public GsCircleDragListView(Context context) {
        this(context, null);
    }

    public GsCircleDragListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must be inflated into this view before initViews runs, because initViews looks up
     * the RecyclerView inside it.
     */
    public GsCircleDragListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.gs_circle_drag_v, this, true);
        initViews();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.circle_drag_recycler_view);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemSpaceDecoration(context, 0, (int) GSSystemUtil.getPxFromDp(9)));
        // The callback gets this view as its DragListener, so drag steps come back through onMove
        // and onUpdate below.
        ItemTouchCallback callback = new ItemTouchCallback(this);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                if (listener != null) {
                    CirclePublishTracker.traceItemClick();
                    Log.i("shan>>>", "click type=" + mediaList.get(position).getMediaType());
                    int mediaType = mediaList.get(position).getMediaType();
                    // Type 1 is the add tile. When it is the only entry, the full limit goes to
                    // onPickPictures. Otherwise more are requested only when the list holds type-2
                    // entries, asking for the free slots: with a limit of 9 and 4 entries plus the
                    // tile (size 5), that is 9 - 5 + 1 = 5.
                    if (mediaType == 1) { // add btn
                        if (mediaList.size() == 1) {
                            listener.onPickPictures(MAX_PIC_SIZE);
                        } else {
                            if (mediaList.get(0).getMediaType() == 2) {
                                listener.onPickMore(MAX_PIC_SIZE - mediaList.size() + 1);
                            }
                        }
                    } else if (mediaType == 2) {
                        // The preview list leaves out a trailing add tile; it is a subList view
                        // over mediaList, not a copy.
                        int size = mediaList.size();
                        if (mediaList.get(size - 1).getMediaType() == 1) {
                            size--;
                        }
                        listener.onPreviewImages(position, mediaList.subList(0, size));
                    } else if (mediaType == 3) { // video
                        // Only the first entry is handed on, whatever position was tapped.
                        listener.onVideoPreview(position, mediaList.subList(0, 1));
                    }
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder, int position) {
                if (position == mediaList.size() - 1 && mediaList
                    .get(mediaList.size() - 1).getMediaType() == 1) {
                    // the last item is the add item
                    return;
                }
                // Starting the drag on long press is what lets ItemTouchCallback move the item;
                // the 70 ms vibration is feedback.
                itemTouchHelper.startDrag(viewHolder);
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(70);
            }
        });
        // The add tile goes in before the adapter is attached, so the strip first shows just that
        // tile and isEmpty returns true.
        addAddItem();
        adapter = new CircleAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void addAddItem() {
        GsCirDragListDo model = new GsCirDragListDo();
        model.setMediaType(1); // set last image as add tag
        mediaList.add(model); // add to tail
    }

    /**
     * True only when the sole entry is the add tile; a single video or type-2 entry gives false.
     */
    public boolean isEmpty() {
        return mediaList.size() == 1 && mediaList
            .get(0).getMediaType() == 1;
    }

    /**
     * The shown methods never leave the list empty, so index 0 exists; the result is 1 while only
     * the add tile is there.
     */
    public int getMediaType() {
        return mediaList.get(0).getMediaType();
    }

    public void setData(@Nullable List<GsCirDragListDo> datas) {
        mediaList = new ArrayList<>();
        // A null or empty argument leaves only the add tile and reports onEmpty instead of
        // onMediaTypeChanged.
        if (datas == null || datas.size() == 0) {
            addAddItem();
            if (listener != null) {
                listener.onEmpty();
            }
        } else {
            // The caller's list is copied, so the add item and later drag swaps stay out of it,
            // and the list given before, or a part of the current one, can be given again.
            mediaList = new ArrayList<>(datas);
            // The first entry's type decides the shape: the add tile is appended only for type 2
            // below the limit, so a video list or a full list has none. With a limit of 9, eight
            // type-2 entries become 9 with the tile, and nine stay at 9 without it.
            int mediaType = mediaList.get(0).getMediaType();
            if (mediaType == 2 && mediaList.size() < MAX_PIC_SIZE) {
                addAddItem();
            }
            if (listener != null) {
                listener.onMediaTypeChanged(mediaType);
            }
        }
        Log.i("shan>>>", "draglistview mediaType = " + mediaList.get(0).getMediaType());
        // The whole strip is rebound because the list instance was replaced.
        adapter.notifyDataSetChanged();
    }

    public void addData(@NotNull List<GsCirDragListDo> mediaModelList) {
        // An empty argument is ignored and nothing is notified.
        if (mediaModelList.size() > 0) {
            if (listener != null) {
                // The listener is told the incoming type before mediaList is changed.
                listener.onMediaTypeChanged(mediaModelList.get(0).getMediaType());
            }
            // A list starting with a video replaces everything, including the add tile, and no new
            // tile is added.
            if (mediaModelList.get(0).getMediaType() == 3) {
                // overwrite list
                mediaList.clear();
                mediaList.addAll(mediaModelList);
            } else {
                // Other entries are merged only when the tail is the add tile. If the list is full
                // or holds a video, the new entries are not added, though the notify and scroll
                // below still run.
                if (mediaList.get(mediaList.size() - 1).getMediaType() == 1) {
                    // remove last item which is the add button
                    mediaList.remove(mediaList.size() - 1);
                    mediaList.addAll(mediaModelList);

                    // With a limit of 9: 3 entries plus the tile, adding 6, gives 9 after the tile
                    // is removed, so no tile comes back; adding 5 gives 8, and the tile returns as
                    // the ninth entry.
                    if (mediaList.size() < MAX_PIC_SIZE) {
                        addAddItem();
                    }
                }
            }
            Log.i("shan>>>", "draglistview mediaType = " + mediaList.get(0).getMediaType());
            adapter.notifyDataSetChanged();
            // Brings the last entry into view, which is the add tile when it is present.
            adapter.scrollToItem(mediaList.size() - 1);
        }
    }

    class CircleAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 0 comes from getItemViewType for types 2 and 3. Anything else gets the add
            // layout, which has nothing to bind.
            if (viewType == 0) {
                return new CirclePhotoHolder(LayoutInflater.from(context).inflate(R.layout.gs_drag_item, parent, false));
            }
            return new CircleAddHolder(LayoutInflater.from(context).inflate(R.layout.gs_drag_item_add, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CirclePhotoHolder) {
                ((CirclePhotoHolder) holder).bind(position);
            }
        }

        @Override
        public int getItemCount() {
            return mediaList.size();
        }

        @Override
        public int getItemViewType(int position) {
            int mediaType = mediaList.get(position).getMediaType();
            if (mediaType == 2 || mediaType == 3) {
                return 0;
            } else {
                return 1;
            }
        }

        class CirclePhotoHolder extends RecyclerView.ViewHolder {

            RoundImageView image;
            ImageView videoIcon;

            public CirclePhotoHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.drag_item_image);
                videoIcon = itemView.findViewById(R.id.ts_drag_image_v_icon);
            }

            public void bind(int position) {
                // Only type 3 shows the video badge; the thumbnail comes from getThumbPath for
                // both types.
                if (mediaList.get(position).getMediaType() == 3) {
                    videoIcon.setVisibility(VISIBLE);
                } else {
                    videoIcon.setVisibility(GONE);
                }
                ImageLoader.displayImage(mediaList.get(position).getThumbPath(), image);
            }
        }

        class CircleAddHolder extends RecyclerView.ViewHolder {

            public CircleAddHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        /**
         * A position at or before the first visible item, or past the last, uses scrollToPosition.
         * A visible position is scrolled by its child's left offset, with the child found by
         * subtracting the first visible position, which moves it to the left edge.
         */
        public void scrollToItem(int pos) {
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            if (pos <= firstItemPosition) {
                recyclerView.scrollToPosition(pos);
            } else if (pos <= lastItemPosition) {
                int left = recyclerView.getChildAt(pos - firstItemPosition).getLeft();
                recyclerView.scrollBy(left, 0);
            } else {
                recyclerView.scrollToPosition(pos);
            }
        }
    }

    @Override
    public void onMove(int oldPos, int newPos) {
        // Swaps entries on each drag step, but refuses a step onto the trailing add tile so the
        // tile stays last.
        if (newPos == mediaList.size() - 1 && mediaList.get(mediaList.size() - 1).getMediaType() == 1) {
            // do nothing
            return;
        }
        Collections.swap(mediaList, oldPos, newPos);
    }

    @Override
    public void onUpdate(int oldPos, int newPos) {
        // Same guard as onMove; otherwise the listener hears of the step before the adapter is
        // told of the move.
        if (newPos == mediaList.size() - 1 && mediaList
            .get(mediaList.size() - 1).getMediaType() == 1) {
            // do nothing
            return;
        }
        if (listener != null) {
            listener.onItemMoved(oldPos, newPos);
        }
        adapter.notifyItemMoved(oldPos, newPos);
    }

    /**
     * Implemented by the host to act on taps and list changes. The sizes passed to onPickPictures
     * and onPickMore are how many more entries may be chosen.
     */
    public interface CircleDragListener {

        void onVideoPreview(int pos, List<GsCirDragListDo> datas);

        void onPreviewImages(int pos, List<GsCirDragListDo> datas);

        void onItemMoved(int from, int to);

        void onPickPictures(int size);

        void onPickMore(int size);

        void onMediaTypeChanged(int mediaType);

        void onEmpty();
    }
}
