/*
 * Shows the media list as a grid of square camera tiles and video tiles, and tracks one selected
 * position. The list arrives through the fragment arguments and can be replaced later by
 * refreshVideoList. The tap listener is set on the instance, so the host must set it again after a
 * restore, and it must be in place before onViewCreated, where the adapter captures it. Each
 * accepted tap updates the models' checked flags and selectedItemPosition, redraws the affected
 * rows, and then reports the resulting position, where -1 means nothing is selected.
 */
package ctrip.android.destination.story.select;
import ctrip.android.destination.story.R;

import android.app.Fragment;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.destination.story.SpaceItemDecoration;
import ctrip.android.destination.story.config.GridConfig;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.select.query.VideoQueryHelper;
import ctrip.android.destination.story.select.view.PicItemCheckedView;
import ctrip.android.destination.story.video.util.DensityUtil;
import ctrip.android.destination.story.write.image.ImageLoader;
import ctrip.android.destination.story.write.tmpModel.VideoInfo;
import ctrip.android.destination.view.util.GSDateUtil;

import java.util.ArrayList;

public class GsVideoSelectFragment extends Fragment {

    private ArrayList<MediaModel> mediaList;
    private RecyclerView recyclerView;

    private VideoAdapter adapter;

    private VideoItemClickListener onItemClickListener;

    public interface VideoItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The list goes into the arguments under video_list so onCreate can read it back, while the
     * listener is stored only on the instance.
     */
    public static GsVideoSelectFragment newInstance(ArrayList<MediaModel> mediaList, VideoItemClickListener onItemClickListener) {
        GsVideoSelectFragment fragment = new GsVideoSelectFragment();
        fragment.setOnItemClickListener(onItemClickListener);
        Bundle args = new Bundle();
        args.putSerializable("video_list", mediaList);
        fragment.setArguments(args);
        return fragment;
    }


    public VideoItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(VideoItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads back the list from newInstance, and without arguments the list stays null and
            // the grid shows nothing.
            mediaList = (ArrayList<MediaModel>) getArguments().getSerializable("video_list");
        }
    }

    /**
     * Index of the selected tile, or -1 for none, and the host moves it with
     * setSelectedItemPosition after inserting a recording.
     */
    public int selectedItemPosition = -1;

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gs_video_select_fragment_layout, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), GridConfig.COLUMN_COUNT, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(getActivity()));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // refreshVideoList relies on the adapter created here, and that adapter exists only if the
        // list was non-empty at this point.
        if (mediaList != null && mediaList.size() > 0) {
            adapter = new VideoAdapter(onItemClickListener);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Chooses each row's view from its model's mediaType and hands each holder its model, position
     * and the captured listener.
     */
    private class VideoAdapter extends RecyclerView.Adapter {

        private VideoItemClickListener listener;

        public VideoAdapter(VideoItemClickListener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            if (type == MediaModel.MediaType_StartVideo) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gs_video_select_photo_item_layout, viewGroup, false);
                LinearLayout cameraLayout = view.findViewById(R.id.camera_layout);
                // A square one grid column wide: for example, a 1080-pixel screen with 4 columns
                // gives 270 by 270.
                int size = DensityUtil.getScreenWidth(viewGroup.getContext()) / GridConfig.COLUMN_COUNT;
                cameraLayout.getLayoutParams().height = size;
                cameraLayout.getLayoutParams().width = size;
                return new CameraHolder(view);
            } else if (type == MediaModel.MediaType_Video) {
                PicItemCheckedView picItemCheckedView = new PicItemCheckedView(viewGroup.getContext(), null, 0, false);
                return new VideoHolder(picItemCheckedView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // Position i is captured by the click handler and sent to the listener on tap, and
            // notifyDataSetChanged rebinds every row after the list changes.
            if (viewHolder instanceof CameraHolder) {
                ((CameraHolder)viewHolder).bind(mediaList.get(i), i, listener);
            } else if (viewHolder instanceof VideoHolder) {
                ((VideoHolder)viewHolder).bind(mediaList.get(i), i, listener);
            }
        }

        @Override
        public int getItemCount() {
            return mediaList == null ? 0 : mediaList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Row types are the models' mediaType values, which onCreateViewHolder matches, and
            // without a list the default type 0 is used.
            if (mediaList != null && mediaList.size() > 0) {
                return mediaList.get(position).mediaType;
            } else {
                return super.getItemViewType(position);
            }
        }
    }

    /**
     * Tile for the camera entry, and tapping it clears any selection before it reports its own
     * index.
     */
    private class CameraHolder extends RecyclerView.ViewHolder {

        private TextView label;
        private LinearLayout cameraLayout;

        public CameraHolder(@NonNull View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            label = itemView.findViewById(R.id.label_camera);
            cameraLayout = itemView.findViewById(R.id.camera_layout);
        }

        private void bind(MediaModel mediaModel, final int position, final VideoItemClickListener listener) {
            cameraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedItemPosition != -1) { // 取消之前选中的
                        mediaList.get(selectedItemPosition).checked = false;
                        adapter.notifyItemChanged(selectedItemPosition);
                    }
                    selectedItemPosition = -1;
                    // Reports the tile's own index, and the activity starts the recording flow for
                    // index 0.
                    listener.onItemClick(v, position);
                }
            });
        }
    }

    private class VideoHolder extends RecyclerView.ViewHolder {

        private PicItemCheckedView checkedView;

        private ImageView thumbnail;
        private LinearLayout durationLayout;
        private TextView durationText;

        public VideoHolder(@NonNull View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            if (!(itemView instanceof PicItemCheckedView)) {
                return;
            }

            checkedView = (PicItemCheckedView)itemView;
            thumbnail = checkedView.getImageView();
            durationLayout = checkedView.findViewById(R.id.duration_layout);
            durationText = checkedView.findViewById(R.id.duration_time);
        }

        private void bind(MediaModel model, final int position, final VideoItemClickListener listener) {
            VideoInfo videoInfo = model.videoInfo;
            ImageLoader.displayImage(VideoQueryHelper.toPlayableUrl(videoInfo.getVideoPath()), thumbnail);
            durationLayout.setVisibility(View.VISIBLE);
            // Durations are in milliseconds, so 65000 becomes 65 seconds before GSDateUtil formats
            // it.
            durationText.setText(GSDateUtil.convertSecondsToTime(videoInfo.getDuration() / 1000L));
            checkedView.setChecked(model.checked);
            checkedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap counts only after three checks pass in order: a non-empty path, a
                    // readable duration of at least 5000 ms, and an extension other than mov. Any
                    // rejection leaves the checked flags, the selection and the listener
                    // untouched.
                    boolean longEnough = true;
                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    try {
                        if (model.videoInfo.getVideoPath() != null && !TextUtils.isEmpty(model.videoInfo.getVideoPath())) {
                            retr.setDataSource(model.videoInfo.getVideoPath());
                            int duration = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            // Example: a 4200 ms clip sets longEnough to false and is rejected
                            // with a toast.
                            if(duration < 5000){
                                longEnough = false;
                            }
                        } else {
                            return;
                        }
                    } catch (Exception e) {
                        CommonUtil.showToast("解析错误");
                        return;
                    } finally {
                        try {
                            retr.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if(!longEnough){
                        CommonUtil.showToast("选择的片段不能小于5秒哦");
                        return;
                    }
                    if(isMovFormat(model.videoInfo.getVideoPath())) {
                        CommonUtil.showToast("不支持此格式视频压缩");
                        return;
                    }
                    // Toggles this model first and then clears the previous selection. Example:
                    // with 3 selected, tapping 5 checks 5, unchecks 3 and stores 5, and tapping 5
                    // again unchecks it and stores -1.
                    model.checked = !model.checked;
                    adapter.notifyItemChanged(position);
                    if (selectedItemPosition != position) { // 切换条目
                        if (selectedItemPosition != -1) { // 取消之前选中条目
                            mediaList.get(selectedItemPosition).checked = false;
                            adapter.notifyItemChanged(selectedItemPosition);
                        }
                        selectedItemPosition = position;
                    } else { // 点击当前条目
                        if (model.checked) { // 选中
                            selectedItemPosition = position;
                        } else { // 取消
                            selectedItemPosition = -1;
                        }
                    }
                    // Sends the new selection rather than the tapped index, so a deselect reports
                    // -1.
                    listener.onItemClick(v, selectedItemPosition);
                }
            });
        }

        // 无扩展名或为 mov 格式时返回 true
        public boolean isMovFormat(String srcPath) {
            // Example: "clip.MOV" yields "MOV" and true, "clip.mp4" gives false, and a path with
            // no dot gives true.
            int loc = srcPath.lastIndexOf(".");
            if(loc < 0) {
                return true;
            } else {
                String formatStr = srcPath.substring(loc + 1);
                return formatStr.equalsIgnoreCase("mov");
            }
        }
    }


    /**
     * Takes the host's list and redraws every row, but leaves selectedItemPosition as it is, since
     * the host sets that separately.
     */
    public void refreshVideoList(ArrayList<MediaModel> mediaList) {
        this.mediaList = mediaList;
        adapter.notifyDataSetChanged();
    }
}
