/*
 * Shows a horizontal, drag-reorderable strip of GsImageInfo thumbnails. An entry whose original
 * URL is "last" is the add tile, kept at the tail while the list is below the upload limit.
 * setData, addData and setDataVideo load imageList and choose picture or video mode through
 * isVideo; the adapter renders imageList, and ItemTouchCallback routes drag steps into onMove and
 * onUpdate. In picture mode, a tap on the add tile opens the image picker, whose results get the
 * watermark flag and location and go to DragCallback.onImagesSelected instead of being added here;
 * a tap on a picture goes to onImageClick. In video mode, taps go to onVideoClick, and the casts
 * there and in the pickers require the view's context to be a FragmentActivity.
 */
package ctrip.android.destination.story.travelshot.publish.ui.view;
import ctrip.android.destination.story.R;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.destination.library.utils.GSSystemUtil;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.story.ItemSpaceDecoration;
import ctrip.android.destination.story.ItemTouchCallback;
import ctrip.android.destination.story.RecyclerItemClickListener;
import ctrip.android.destination.story.DragListener;
import ctrip.android.destination.story.select.picker.MediaSelector;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.video.GsTravelShootVideoTrimActivity;
import ctrip.android.destination.story.write.image.ImageLoader;
import ctrip.android.destination.view.gshome.mvp.subviews.RoundImageView;
import ctrip.android.destination.view.story.conf.GsTsMobileConfigManager;
import ctrip.android.destination.view.util.GsTravelShootPreferencesUtil;
import ctrip.android.destination.view.util.TraceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GsDragView extends RelativeLayout implements DragListener {

    /**
     * Backing list for the adapter. setData and setDataVideo adopt the caller's list object, and
     * only addData merges into the current one.
     */
    private ArrayList<GsImageInfo> imageList = new ArrayList<>();

    private RecyclerView recyclerView;
    private DragCallback callback;
    private DragAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;
    public static final int MAX_PIC_SIZE = GsTsMobileConfigManager.getUploadPicLimit();
    /**
     * Picture or video mode: setData and addData set it false, setDataVideo sets it true. It picks
     * the tap handler and the empty test, and decides whether every thumbnail shows the video
     * badge.
     */
    public boolean isVideo;
    /**
     * Set just before onVideoClick so that method knows which entry was tapped.
     */
    private int clickedPosition;
    private Context context;
    /**
     * Watermark flag; setWatered copies it onto current entries, and it is copied onto every
     * picked image.
     */
    private boolean watered;
    /**
     * Video-mode values from setDataVideo. A mediaType of 3 stops onVideoClick from opening
     * anything, and the path, flag and tag go to the trim screen.
     */
    private int mediaType;
    private String videoPath;
    private boolean videoFlag;
    private String videoTag;
    private int selectLimit;
    /**
     * Location from the last non-null setData or setDataVideo call, copied onto picked images.
     */
    private double latitude;
    private double longitude;

    public boolean isWatered() {
        return watered;
    }

    /**
     * Also updates every current entry, including the add tile, so getData returns entries that
     * match the flag.
     */
    public void setWatered(boolean watered) {
        this.watered = watered;
        for (GsImageInfo imageInfo : imageList) {
            imageInfo.setIsWaterMarked(watered);
        }
    }

    public void setCallback(DragCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns a new list without the trailing add tile when the tile is there. Otherwise it
     * returns imageList itself, so changes to the result change the view's data. An empty
     * imageList gives a new empty list.
     */
    public ArrayList<GsImageInfo> getData() {
        ArrayList<GsImageInfo> datas = new ArrayList<>();
        if (this.imageList.size() > 0) {
            datas = imageList.get(imageList.size() - 1).getOriginalUrl().equals("last") ?
                new ArrayList<>(imageList.subList(0, imageList.size() - 1)) : imageList;
        }
        return datas;
    }

    public void setData(ArrayList<GsImageInfo> datas, double latitude, double longitude) {
        // A null list is ignored, and the location is left unchanged as well.
        if (datas == null) {
            return;
        }

        this.latitude = latitude;
        this.longitude = longitude;

        // The guide is requested only for more than one image and only while the stored flag is
        // unset; this view reads the flag but never writes it.
        boolean isShowedGuide = GsTravelShootPreferencesUtil.getInstance().getBoolean("sp_travel_shot_showed_guide_toast", false);
        if (callback != null && !isShowedGuide && datas.size() > 1) {
            callback.onGuideToast();
        }

        // Below the limit, the add tile is appended to the caller's list object itself, which then
        // becomes imageList; at or above the limit, the list is used as given. With a limit of 9,
        // eight images give 9 entries, the ninth being the tile.
        if (datas.size() < MAX_PIC_SIZE) {
            GsImageInfo info = new GsImageInfo();
            info.setOriginalUrl("last");
            datas.add(info);
            this.imageList = datas;
        } else {
            this.imageList = datas;
        }
        isVideo = false;
        adapter.notifyDataSetChanged();
    }

    public void addData(ArrayList<GsImageInfo> list, boolean needAutoScroll) {
        if (list == null)
            return;
        // 当添加图片，末尾有“增加”图标时
        if (imageList != null && imageList.size() > 0 &&
            "last".equalsIgnoreCase(imageList.get(imageList.size() - 1).getOriginalUrl())) {
            imageList.remove(imageList.size() - 1);
        }
        imageList.addAll(list);
        // The count is not capped here; the limit only decides whether the tile comes back. With a
        // limit of 9 and 2 images plus the tile, adding 3 gives 5 entries, then 6 with the tile;
        // adding 7 gives 9 and no tile.
        if (imageList.size() < MAX_PIC_SIZE) {
            GsImageInfo info = new GsImageInfo();
            info.setOriginalUrl("last");
            imageList.add(info);
        }
        isVideo = false;
        adapter.notifyDataSetChanged();
        // Scrolling to the last index brings the tile, or the last image, into view.
        if (needAutoScroll) {
            adapter.scrollToItem(imageList.size() - 1);
        }
    }

    public void setDataVideo(ArrayList<GsImageInfo> datas, int mediaType, String videoPath, boolean isNewVideo, String tag, double latitude, double longitude) {
        if (datas == null) {
            return;
        }

        this.latitude = latitude;
        this.longitude = longitude;

        // An empty list becomes just the add tile. A non-empty list is adopted as is, with no tile
        // added after it.
        if (datas.size() == 0) {
            GsImageInfo info = new GsImageInfo();
            info.setOriginalUrl("last");
            datas.add(info);
            this.imageList = datas;
        } else {
            this.imageList = datas;
        }
        // These fields are what onVideoClick reads.
        isVideo = true;
        this.mediaType = mediaType;
        this.videoPath = videoPath;
        this.videoFlag = isNewVideo;
        this.videoTag = tag;
        adapter.notifyDataSetChanged();
    }

    public GsDragView(Context context) {
        this(context, null);
    }

    public GsDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GsDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The two-argument inflate attaches the layout to this view, which initViews needs in
        // order to find the RecyclerView.
        LayoutInflater.from(context).inflate(R.layout.gs_drag_v, this);
        initViews();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemSpaceDecoration(context, 0, (int) GSSystemUtil.getPxFromDp(9)));
        adapter = new DragAdapter();
        recyclerView.setAdapter(adapter);
        // Given this view as its DragListener, so drag steps come back through onMove and onUpdate
        // below.
        ItemTouchCallback callback = new ItemTouchCallback(this);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(recyclerView) {

            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                ArrayList<GsImageInfo> srcData;
                // clickedPosition is stored first because onVideoClick takes no argument.
                if (isVideo) {
                    clickedPosition = position;
                    onVideoClick();
                } else {
                    srcData = new ArrayList<>();
                    // The list handed on leaves out a trailing add tile, as getData does; without
                    // a tile, it is imageList itself.
                    srcData = imageList.get(imageList.size() - 1).getOriginalUrl().equals("last") ?
                        new ArrayList<>(imageList.subList(0, imageList.size() - 1)) : imageList;

                    if ("last".equals(imageList.get(position).getOriginalUrl())) {
                        TraceUtil.write("c_gs_tripshoot_publishphoto_addphoto");
                        // Asks the picker for the free slots: with a limit of 9 and 4 images plus
                        // the tile (size 5), that is 9 - 5 + 1 = 5.
                        selectLimit = MAX_PIC_SIZE - imageList.size() + 1;
                        realToSelectActivity(selectLimit);
                    } else {
                        // GsDragView.this is needed because inside initViews the name callback
                        // refers to the local ItemTouchCallback, not the DragCallback field.
                        if (GsDragView.this.callback != null) {
                            GsDragView.this.callback.onImageClick(position, srcData);
                        }
                    }
                }

            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder, int position) {
                // the last item is add item
                if (position == imageList.size() - 1 &&
                    imageList.get(imageList.size() - 1).getOriginalUrl().equals("last")) {
                    return;
                }
                // Starting the drag on long press lets ItemTouchCallback move the item; the 70 ms
                // vibration is feedback.
                itemTouchHelper.startDrag(viewHolder);
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(70);
            }
        });
    }

    public void realToSelectVideo() {
        // Opens the video picker on the hosting FragmentActivity; nothing in this view receives
        // the result.
        MediaSelector.selectVideo((FragmentActivity) context);
    }

    public void realToSelectActivity(int maxNum) {
        // Multi-image results arrive through onMediaSelected and single images through
        // onImageSelected. Both forward to onImagesSelected without touching imageList, so adding
        // them is left to the host.
        MediaSelector.selectImages((FragmentActivity) context, new MediaSelector.MediaSelectCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onMediaSelected(ArrayList<MediaModel> mediaModels) {
                // A null or empty pick is dropped with no callback, and a cancel does nothing
                // either.
                if (mediaModels == null || mediaModels.size() == 0) {
                    return;
                }
                List<GsImageInfo> list;
                list = new ArrayList<>();
                list = convertToGsImageInfos(mediaModels);
                if (callback != null) {
                    callback.onImagesSelected((ArrayList<GsImageInfo>) list);
                }
            }
        }, maxNum, new MediaSelector.ImageSelectListener() {
            @Override
            public void onImageSelected(GsImageInfo info) {
                List<GsImageInfo> list;
                list = new ArrayList<>(1);
                // The single image gets the same watermark flag and location that
                // convertToGsImageInfos applies.
                info.setIsWaterMarked(watered);
                info.setLat(latitude);
                info.setLon(longitude);
                list.add(info);
                if (callback != null) {
                    callback.onImagesSelected((ArrayList<GsImageInfo>) list);
                }
            }
        });
    }

    public List<GsImageInfo> convertToGsImageInfos(List<MediaModel> images) {
        ArrayList<GsImageInfo> datas = new ArrayList<>(images.size());
        GsImageInfo info;
        for (int i = 0; i < images.size(); i++) {
            info = new GsImageInfo();

            info.setScaleUrl("file://" + images.get(i).imageInfo.imgPath);
            info.setOriginalUrl("file://" + images.get(i).imageInfo.originalPath);

            info.setIsWaterMarked(watered);
            info.setLat(latitude);
            info.setLon(longitude);
            datas.add(info);
        }
        return datas;
    }

    class DragAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new DragPhotoHolder(LayoutInflater.from(context).inflate(R.layout.gs_drag_item, parent, false));
            }
            return new DragAddHolder(LayoutInflater.from(context).inflate(R.layout.gs_drag_item_add, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DragPhotoHolder) {
                ((DragPhotoHolder) holder).bind(position);
            }
        }

        @Override
        public int getItemCount() {
            return imageList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the add tile, matched by its "last" URL, gets view type 1 and the add layout;
            // every other entry uses the photo layout.
            if (imageList.get(position).getOriginalUrl().equals("last")) {
                return 1;
            }
            return 0;
        }

        class DragPhotoHolder extends RecyclerView.ViewHolder {

            RoundImageView image;
            ImageView videoIcon;

            public DragPhotoHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.drag_item_image);
                videoIcon = itemView.findViewById(R.id.ts_drag_image_v_icon);
            }

            public void bind(int position) {
                // The badge follows the view-wide isVideo mode, not the entry, so in video mode
                // every thumbnail shows it.
                if (isVideo) {
                    videoIcon.setVisibility(VISIBLE);
                } else {
                    videoIcon.setVisibility(GONE);
                }
                if (imageList.get(position).getFilterModel() != null) {
                    ImageLoader.displayImage(imageList.get(position)
                        .getOriginalFilterUrl(), image);
                } else {
                    ImageLoader.displayImage(imageList.get(position)
                        .getOriginalUrl(), image);
                }
            }
        }

        class DragAddHolder extends RecyclerView.ViewHolder {

            public DragAddHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        /**
         * A position at or before the first visible item, or past the last, uses scrollToPosition.
         * A visible position is scrolled by the left offset of its child, found by subtracting the
         * first visible position, which moves it to the left edge.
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
        // Refuses a step onto the trailing add tile so the tile stays last; otherwise the two
        // entries are swapped.
        if (newPos == imageList.size() - 1 && imageList.get(imageList.size() - 1).getOriginalUrl().equals("last")) {
            return;
        }
        Collections.swap(imageList, oldPos, newPos);
    }

    @Override
    public void onUpdate(int oldPos, int newPos) {
        // Same guard as onMove. Only the adapter is told; DragCallback hears nothing of the move,
        // though getData then returns the new order.
        if (newPos == imageList.size() - 1 && imageList.get(imageList.size() - 1).getOriginalUrl().equals("last")) {
            return;
        }
        adapter.notifyItemMoved(oldPos, newPos);
    }

    /**
     * In video mode, the list is empty when it has no entries or the first is the add tile. In
     * picture mode, one entry or none counts as empty, since below the limit a lone entry is the
     * add tile.
     */
    public boolean isDataEmpty() {
        boolean isEmpty = false;
        if (isVideo) {
            isEmpty = !(imageList.size() > 0 && !imageList.get(0).getOriginalUrl().equals("last"));
        } else {
            isEmpty = imageList.size() <= 1;
        }
        return isEmpty;
    }

    public void onVideoClick() {
        if (imageList == null || imageList.size() == 0) {
            return;
        }
        // With mediaType 3, only a toast is shown and nothing opens. Otherwise, a tapped add tile
        // opens the video picker, and any other entry opens the trim screen with the stored path,
        // flag and tag.
        if (mediaType == 3) {
            CommonUtil.showToast("已上传的视频不能再编辑了哦～");
        } else {
            if (imageList.get(clickedPosition).getOriginalUrl().equals("last")) {
                realToSelectVideo();
            } else {
                TraceUtil.write("c_gs_tripshoot_publishvideo_editvideo");
                GsTravelShootVideoTrimActivity.startTrimForResult((FragmentActivity) context, videoPath, true, videoFlag, videoTag, true);
            }
        }
    }

    /**
     * Implemented by the host. onImagesSelected receives newly picked images, and onImageClick
     * receives the tapped index and the image list without the add tile.
     */
    public interface DragCallback {

        void onImagesSelected(ArrayList<GsImageInfo> infos);

        void onImageClick(int position, ArrayList<GsImageInfo> datas);

        void onGuideToast();
    }
}
