/*
 * A cover picker for a video: a horizontal list of bitmap thumbnails plus an upload button that
 * opens the image picker and shows the chosen file as a custom cover. Exactly one choice is
 * tracked in selectedIndex, which holds either a thumbnail position or 5, the value that marks the
 * uploaded cover. setOnItemClickListener must be called before refreshCoverList, because it
 * creates the adapter that refreshCoverList notifies. Setting an upload path beforehand makes the
 * uploaded cover the initial choice. The view must be built with a FragmentActivity context for
 * the picker to open.
 */
package ctrip.android.destination.story.video.view;
import ctrip.android.destination.story.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.destination.story.ItemSpaceDecoration;
import ctrip.android.destination.story.model.CoverMediaItem;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.select.picker.MediaSelector;
import ctrip.android.destination.story.video.util.DensityUtil;
import ctrip.android.destination.story.write.image.ImageLoader;
import ctrip.android.destination.view.gshome.mvp.subviews.RoundImageView;
import ctrip.android.destination.view.util.TraceUtil;

import java.util.ArrayList;
import java.util.List;

public class GsChooseCoverView extends RelativeLayout {
    private RecyclerView coverList;
    private List<CoverMediaItem> coverItems = new ArrayList<>();
    private CoverAdapter coverAdapter;
    private Context context;
    private TextView titleView;
    private RelativeLayout uploadButton;
    private TextView uploadCheck, uploadHint, tipView;
    private RoundImageView coverImage;
    /**
     * Starts at 0, so the first thumbnail is selected by default. It becomes 5 once a custom cover
     * is set or picked, and is otherwise the adapter position of the checked thumbnail.
     */
    private int selectedIndex;
    private String uploadCoverString = "";

    public String getUploadCoverString() {
        return uploadCoverString;
    }

    public void setUploadCoverString(String uploadCoverString) {
        this.uploadCoverString = uploadCoverString;
    }

    public GsChooseCoverView(Context context) {
        this(context, null);
    }

    public GsChooseCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GsChooseCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Callers get either a thumbnail position or 5 for the uploaded cover.
     */
    public int getSelectedCover() {
        return selectedIndex;
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.gs_choose_cover_view, this);
        tipView = view.findViewById(R.id.tip);
        uploadHint = view.findViewById(R.id.upload_hint);
        titleView = view.findViewById(R.id.title);
        uploadButton = view.findViewById(R.id.upload);
        uploadCheck = view.findViewById(R.id.upload_check);
        coverImage = view.findViewById(R.id.upload_cover);
        coverList = view.findViewById(R.id.cover_list);

        // Both this button and each thumbnail write the same trace key before acting.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceUtil.write("c_gs_tripshoot_editvideo_selectcover");
                onCoverClick();
            }
        });
    }

    /**
     * The gap between thumbnails is a quarter of the screen width left after 312dp. For example, a
     * 1080px screen at density 3 gives (1080 - 936) / 4 = 36px.
     */
    private void setupCover() {
        //设置封面的item
        int leftRight = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 312)) / 4;
        coverList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        coverList.addItemDecoration(new ItemSpaceDecoration(context, 0, leftRight));
        // A path set before this runs makes the upload the selection, so refreshCoverList will not
        // check the first thumbnail.
        if (uploadCoverString != null && !TextUtils.isEmpty(uploadCoverString)) {
            selectedIndex = 5;
            ImageLoader.displayImage("file://" + uploadCoverString, coverImage);
            setUploadCoverVisible(true);
        }
    }

    /**
     * Runs setupCover, then appends one item per bitmap to coverItems and redraws the list. An
     * empty or null list only redraws. coverAdapter must already exist.
     */
    public void refreshCoverList(ArrayList<Bitmap> list) {
        setupCover();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                CoverMediaItem coverMedia = new CoverMediaItem();
                coverMedia.setBitmap(list.get(i));
                // The first bitmap is checked only while no other choice exists (selectedIndex
                // still 0).
                if (i == 0 && selectedIndex == 0) {
                    coverMedia.setSelected(true);
                }
                coverItems.add(coverMedia);
            }
        }
        coverAdapter.notifyDataSetChanged();
    }

    /**
     * Creates a new adapter bound to the shared coverItems, so each call replaces the previous
     * listener.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        coverAdapter = new CoverAdapter(listener);
        coverList.setAdapter(coverAdapter);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private void onCoverClick() {
        openCoverPicker();
    }

    private void openCoverPicker() {
        // The cast requires the view's context to be a FragmentActivity. Only the first returned
        // image is used, and a cancel leaves everything unchanged.
        MediaSelector.selectImages((FragmentActivity) context, new MediaSelector.MediaSelectCallback() {
            @Override
            public void onMediaSelected(ArrayList<MediaModel> resultMedia) {
                if (resultMedia != null && resultMedia.size() > 0) {
                    uploadCoverString = resultMedia.get(0).imageInfo.imgPath;
                    ImageLoader.displayImage("file://" +uploadCoverString, coverImage);
                    setUploadCoverVisible(true);
                    // Unchecks the previous thumbnail only when one was chosen and its index is
                    // inside the list; an earlier upload needs no unchecking.
                    if (selectedIndex != 5 && selectedIndex < coverItems.size()) {
                        coverItems.get(selectedIndex).setSelected(false);
                        coverAdapter.notifyDataSetChanged();
                    }
                    selectedIndex = 5;
                }
            }

            @Override
            public void onCancel() {
            }
        }, 1, null);
    }

    /**
     * Showing marks the upload as checked and reveals both hint texts.
     */
    public void setUploadCoverVisible(boolean visible) {
        if (visible) {
            tipView.setVisibility(VISIBLE);
            uploadHint.setVisibility(VISIBLE);
            uploadCheck.setSelected(true);
        } else {
            // When hidden, the tip stays visible as long as a custom path exists, so the picked
            // file is still indicated after a thumbnail is chosen.
            if (uploadCoverString != null && !TextUtils.isEmpty(uploadCoverString)) {
                tipView.setVisibility(VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
            uploadHint.setVisibility(View.GONE);
            uploadCheck.setSelected(false);
        }
    }

    private class CoverAdapter extends RecyclerView.Adapter<CoverViewHolder> {
        private OnItemClickListener itemClickListener;

        public CoverAdapter(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gs_cover_item, parent, false);
            return new CoverViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CoverViewHolder holder, int position) {
            holder.bind(position, itemClickListener);
        }

        @Override
        public int getItemCount() {
            // The null guard lets an adapter with no items report zero.
            return coverItems == null ? 0 : coverItems.size();
        }
    }

    private class CoverViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView thumbImage;
        private TextView badgeView, checkView;
        private RelativeLayout itemLayout;

        public CoverViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            badgeView = itemView.findViewById(R.id.badge);
            checkView = itemView.findViewById(R.id.check);
            thumbImage = itemView.findViewById(R.id.thumb);
        }

        /**
         * The check and badge views follow the item's selected flag, so every bind reflects the
         * current coverItems state.
         */
        public void bind(final int position, final OnItemClickListener listener) {
            thumbImage.setImageBitmap(coverItems.get(position).getBitmap());
            if (coverItems.get(position).isSelected()) {
                badgeView.setVisibility(View.VISIBLE);
                checkView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
                checkView.setVisibility(View.GONE);
            }
            itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TraceUtil.write("c_gs_tripshoot_editvideo_selectcover");
                    // The listener is told before the selection changes and also fires when the
                    // already selected item is tapped again.
                    listener.onItemClick(v, position);
                    // Re-tapping the current choice changes nothing.
                    if (selectedIndex != position) {
                        // Leaving the upload (5) only clears its checked state. Leaving thumbnail
                        // 2 for 0 toggles item 2 off and item 0 on, refreshing just those two
                        // rows.
                        if (selectedIndex == 5) {
                            setUploadCoverVisible(false);
                        } else {
                            coverItems.get(selectedIndex).setSelected(!coverItems.get(selectedIndex).isSelected());
                            coverAdapter.notifyItemChanged(selectedIndex);
                        }
                        coverItems.get(position).setSelected(!coverItems.get(position).isSelected());
                        coverAdapter.notifyItemChanged(position);
                        selectedIndex = position;
                    }
                }
            });
        }
    }
}
