/*
 * Runs a RecyclerView story editor over one shared, mutable list of StoryEditModel rows: row 0 is
 * the header that holds location and tags, content rows (image, text, video, poetry) alternate
 * with plus rows, and the footer sits at the end. onCreateViewHolder and onBindViewHolder turn
 * each row's type into a holder and wire its callbacks back into this adapter, whose methods
 * change the list and notify the view. A plus row's actions first store its position in
 * insertIndex, then open a picker or text editor; the result comes back through insertDescription,
 * addVideo, addMedia or addImages, which insert at that position. Image additions copy files on a
 * background thread and post progress to MHandler, which updates progressView on the main thread
 * and hides it after the final step. Plus holders are tracked so that touches and most actions
 * collapse every expanded plus row.
 */
package ctrip.android.destination.story.write.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.destination.business.districtEx.PaipaiCoverImageWritePoemResponse;
import ctrip.android.destination.core.location.GSCity;
import ctrip.android.destination.core.location.LocationManager;
import ctrip.android.destination.core.location.latlng.LatLng;
import ctrip.android.destination.sender.destination.help.PreferencesHelper;
import ctrip.android.destination.story.location.LocationChooseActivity;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.select.MultiSelectImageActivity;
import ctrip.android.destination.story.select.query.VideoQueryHelper;
import ctrip.android.destination.story.tags.TagChooseActivity;
import ctrip.android.destination.story.video.play.ProgressDialogFactory;
import ctrip.android.destination.story.video.play.PlayCallback;
import ctrip.android.destination.story.video.play.RemoteVideoPlayActivity;
import ctrip.android.destination.story.write.GSStoryImageBrowseActivity;
import ctrip.android.destination.story.write.helper.DraftPictureStore;
import ctrip.android.destination.story.write.graphics.CopyProgressView;
import ctrip.android.destination.story.write.holders.ExtraHolder;
import ctrip.android.destination.story.write.holders.ImageHolder;
import ctrip.android.destination.story.write.holders.PlusButtonViewHolder;
import ctrip.android.destination.story.write.holders.PoemHolder;
import ctrip.android.destination.story.write.holders.TextHolder;
import ctrip.android.destination.story.write.holders.VideoHolder;
import ctrip.android.destination.story.write.holders.plus.PlusButton;
import ctrip.android.destination.story.write.models.StoryEditModel;
import ctrip.android.destination.story.write.text.GSStoryTextFragment;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;
import ctrip.android.destination.story.write.tmpModel.VideoInfo;
import ctrip.android.destination.story.write.graphics.TwoButtonDialogFactory;
import ctrip.android.destination.view.util.TraceUtil;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.base.component.CtripBaseApplication;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The bridging base adapter for story edit.
 */
public class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StoryEditListener {

    public static final String TAG = StoryAdapter.class.getCanonicalName();

    /**
     * Cast to Activity, and to FragmentActivity in onAddWords, before launching screens, so it
     * must be an activity of that kind.
     */
    private Context context;

    /**
     * Position of the plus row whose action was used last. It starts at 1, the plus row right
     * after the header. insertDescription and addVideo insert after it (+1), while addMedia and
     * addImages insert at it, pushing the tapped plus row down.
     */
    private int insertIndex = 1;

    RecyclerView recyclerView;

    View footerView;

    /**
     * Shown before image copies start. MHandler sets its progress and hides it once progress
     * equals max.
     */
    public CopyProgressView progressView;
    PoemHolder bottomHolder;

    /**
     * True while the text fragment opened by onAddWords is open. It is cleared on both save and
     * back.
     */
    public boolean isEditingText = false;

    /**
     * The models list is kept by reference and changed in place, so the caller's list and this
     * adapter always see the same rows.
     */
    public StoryAdapter(Context context, List<StoryEditModel> models, RecyclerView recyclerView, View footerView, CopyProgressView progressView) {
        this.context = context;
        this.models = models;
        this.progressView = progressView;
        this.recyclerView = recyclerView;
        this.footerView = footerView;
        // On down, up and cancel every plus row is collapsed. Returning false leaves the event
        // unconsumed, so scrolling and child clicks still work.
        this.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        resetHolders();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * View types are the model's own type constants, which is what onCreateViewHolder switches on.
     */
    @Override
    public int getItemViewType(int position) {
        return models.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder with an editable field gets its own EditTextWatcher, which onBindViewHolder
        // points at the row it shows.
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case StoryEditModel.PLUS:
                PlusButtonViewHolder holder = new PlusButtonViewHolder(LayoutInflater.from(context).inflate(1141047324, parent, false));
                // Only plus holders are collected, so resetHolders can reach them. The shown code
                // only adds to this list; recycled holders stay in it.
                holders.add(holder);
                viewHolder = holder;
                break;
            case StoryEditModel.IMAGE:
                viewHolder = new ImageHolder(LayoutInflater.from(context).inflate(1141047323, parent, false), new EditTextWatcher());
                break;
            case StoryEditModel.TEXT:
                viewHolder = new TextHolder(LayoutInflater.from(context).inflate(1141047326, parent, false), new EditTextWatcher());
                break;
            case StoryEditModel.HEADER:
                // A stored preference flag picks one of two header layouts and is also passed to
                // the PoemHolder.
                boolean flag = PreferencesHelper.getInstance(CtripBaseApplication.getInstance()).getBoolean("AB_POETRY_SUBMIT_OR_A_USER", false);
                if (flag) {
                    viewHolder = new PoemHolder(LayoutInflater.from(context).inflate(1141047322, parent, false), new EditTextWatcher(), true);
                } else {
                    viewHolder = new PoemHolder(LayoutInflater.from(context).inflate(1141047321, parent, false), new EditTextWatcher(), false);
                }
                break;
            case StoryEditModel.FOOTER:
                viewHolder = new ExtraHolder(LayoutInflater.from(context).inflate(1141047320, parent, false));
                break;
            case StoryEditModel.VIDEO:
                viewHolder = new VideoHolder(LayoutInflater.from(context).inflate(1141047327, parent, false), new EditTextWatcher());
                break;
            case StoryEditModel.POETRY:
                // Poetry rows reuse the text holder and layout; onBindViewHolder disables their
                // field.
                viewHolder = new TextHolder(LayoutInflater.from(context).inflate(1141047326, parent, false), new EditTextWatcher());
                break;
            default:
                // Any type without a case here ends in an exception rather than a null holder.
                throw new ClassCastException("wrong type");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Listeners capture the model, not the position. Each handler looks up the row's current
        // position when it runs, so it stays correct after rows move.
        final StoryEditModel model = models.get(position);

        switch (getItemViewType(position)) {
            case StoryEditModel.PLUS:
                final PlusButtonViewHolder plusHolder = (PlusButtonViewHolder) holder;
                // The three options trace a click and start the matching add flow with this plus
                // row's model. Expanding this plus collapses all the others.
                plusHolder.setPlusListener(new PlusButton.PlusActionListener() {
                    @Override
                    public void onLeftClick() {
                        TraceUtil.write("c_add_pic");
                        onAddPicture(model);
                    }

                    @Override
                    public void onCenterClick() {
                        TraceUtil.write("c_add_words");
                        onAddWords(model);
                    }

                    @Override
                    public void onRightClick() {
                        TraceUtil.write("c_add_video");
                        onAddVideo(model);
                    }

                    @Override
                    public void onPlusClick() {
                        resetOtherHolders(plusHolder);
                    }
                });
                break;
            case StoryEditModel.IMAGE:

                final ImageHolder imageHolder = (ImageHolder) holder;

                // The watcher is pointed at this model before the text is put into the field, so
                // any change it reports is written here and not into the row the recycled holder
                // showed before.
                imageHolder.textWatcher.setModel(model);

                // Takes both the local path and the remote id and URL, so rows that came from the
                // server can still load.
                imageHolder.loadImage(model.getImageInfo().imgPath, imageHolder.imageView, model.getImageId(), model.getRemoteImageUrl());

                imageHolder.bindDescription(model.getText(), this, model);
                imageHolder.setCover(model.isCover());

                imageHolder.setMoveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 2131624016 is the "move up" button
                        if (v.getId() == 2131624016) {
                            moveUp(model);
                        } else {
                            moveDown(model);
                        }
                    }
                }, position, models.size());
                imageHolder.setLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the long click unconsumed.
                        showDeleteDialog(model);
                        return false;
                    }
                });
                imageHolder.setImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onImageClick(model);
                    }
                });
                break;
            case StoryEditModel.TEXT:
                final TextHolder textHolder = (TextHolder) holder;
                textHolder.textWatcher.setModel(model);
                textHolder.setText(model.getText());
                textHolder.setMoveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == 2131624016) {
                            moveUp(model);
                        } else {
                            moveDown(model);
                        }
                    }
                }, position, models.size());
                textHolder.setLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDeleteDialog(model);
                        return false;
                    }
                });
                // The adapter is passed as the StoryEditListener, so description actions come back
                // to onDescriptionAdded and onDescriptionEdited.
                textHolder.setActionListener(model, this);
                // Runs after setText and the listeners, so it sees the holder already filled for
                // this row.
                textHolder.bindModel(model);
                break;
            case StoryEditModel.HEADER:
                // The last type 4 row bound becomes bottomHolder. isPoemChecked depends on it.
                bottomHolder = (PoemHolder) holder;
                bottomHolder.textWatcher.setModel(model);
                // The header holder gets the adapter for its title, tag and location callbacks.
                bottomHolder.bind(this, model);
                break;
            case StoryEditModel.FOOTER:
                ExtraHolder extraHolder = (ExtraHolder) holder;
                extraHolder.bind(model, this);
                break;
            case StoryEditModel.VIDEO:
                final VideoHolder videoHolder = (VideoHolder) holder;
                videoHolder.textWatcher.setModel(model);
                // The thumbnail comes from the remote URL or from a thumb generated from the local
                // video, with the video id given alongside.
                videoHolder.loadThumb(model.getRemoteImageUrl(), model.getVideoInfo().generateThumb().getThumbPath(), videoHolder.imageView, model.getVideoId());
                videoHolder.bindDescription(model.getText(), this, model);
                videoHolder.setCover(model.isCover());
                videoHolder.setDuration(model.getVideoDuration());
                videoHolder.setMoveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == 2131624016) {
                            moveUp(model);
                        } else {
                            moveDown(model);
                        }
                    }
                }, position, models.size());
                videoHolder.setLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDeleteDialog(model);
                        return false;
                    }
                });
                videoHolder.setVideoClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onVideoClick(model);
                    }
                });
                break;
            case StoryEditModel.POETRY:
                final TextHolder poetryHolder = (TextHolder) holder;
                poetryHolder.textWatcher.setModel(model);
                poetryHolder.setText(model.getText());
                // Poetry text is shown read-only, but the row can still be moved and deleted like
                // a text row.
                poetryHolder.descriptionEdit.setEnabled(false);
                poetryHolder.setMoveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == 2131624016) {
                            moveUp(model);
                        } else {
                            moveDown(model);
                        }
                    }
                }, position, models.size());
                poetryHolder.setLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDeleteDialog(model);
                        return false;
                    }
                });
                poetryHolder.setActionListener(model, this);
                poetryHolder.bindModel(model);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * One watcher per holder. Every keystroke is copied into the model at once, so the list never
     * lags behind the fields. setModel must run before the field changes, or onTextChanged has no
     * model to write to.
     */
    public class EditTextWatcher implements TextWatcher {

        StoryEditModel model;

        public void setModel(StoryEditModel model) {
            this.model = model;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString();
            model.setText(text);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * An empty text row is never swapped. moveUp and moveDown flag it to breathe instead. The row
     * being moved is checked first, then the target. For example, moving row 4 up checks rows 4
     * and 2, and returns -1 only if neither is an empty text row.
     */
    public int findPairedIndex(int from, int to) {
        if (models.get(from).getType() == StoryEditModel.TEXT && TextUtils.isEmpty(models.get(from).getText())) {
            return from;
        } else if (models.get(to).getType() == StoryEditModel.TEXT && TextUtils.isEmpty(models.get(to).getText())){
            return to;
        } else {
            return -1;
        }
    }

    /**
     * Only image rows count; videos are skipped. Returns -1 when there is none.
     */
    public int findFirstTypeOneIndex() {
        int index = -1;
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).getType() == StoryEditModel.IMAGE) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Only an image row with the cover flag counts. Returns -1 when no image is the cover.
     */
    public int findCoverIndex() {
        int index = -1;
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).getType() == StoryEditModel.IMAGE && models.get(i).isCover()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * index is the content row. Removing index-1 twice takes out the plus row above it and then
     * the content row, which has shifted up. Example: [H,P,I,P,T,P,F] with index 4 becomes
     * [H,P,I,P,F]. If the removed row was the cover, the first remaining image takes over.
     */
    public void removeItemPair(int index) {
        models.remove(index - 1);
        models.remove(index - 1);
        notifyItemRangeRemoved(index - 1, 2);
        int newCoverIndex = findCoverIndex();
        if (newCoverIndex == -1) {
            newCoverIndex = findFirstTypeOneIndex();
            if (newCoverIndex != -1) {
                models.get(newCoverIndex).setCover(true);
                notifyItemChanged(newCoverIndex);
            }
        }
    }

    public void insertDescription(String text) {
        // Both rows go in at the same position, so the text ends up before the new plus row. With
        // insertIndex 1 the list starts [H, P(tapped), T, P(new), ...].
        models.add(insertIndex + 1, new StoryEditModel("", StoryEditModel.PLUS, StoryEditModel.DEFAULT_IMAGE));
        models.add(insertIndex + 1, new StoryEditModel(text, StoryEditModel.TEXT, StoryEditModel.DEFAULT_IMAGE));
        notifyItemRangeInserted(insertIndex + 1, 2);
    }

    public void setLocation(LocationChooseActivity.LocationInfo locationInfo) {
        // Location and tags live on row 0, the header.
        models.get(0).setLocationInfo(locationInfo);
        notifyItemChanged(0);
    }

    public void setTags(List<TagChooseActivity.TagInfo> tags) {
        models.get(0).setTags(tags);
        notifyItemChanged(0);
    }

    public void addVideo(VideoInfo videoInfo) {
        // Same insertion order as insertDescription: the video lands just below the tapped plus
        // row, followed by a new plus row. The full data-set refresh afterwards rebinds every row.
        models.add(insertIndex + 1, new StoryEditModel("", StoryEditModel.PLUS, StoryEditModel.DEFAULT_IMAGE));
        StoryEditModel model = new StoryEditModel("", StoryEditModel.VIDEO, videoInfo.calcDuration());
        models.add(insertIndex + 1, model);
        notifyItemRangeInserted(insertIndex + 1, 2);
        notifyDataSetChanged();
    }

    /**
     * Puts a plus row and an image row from the response's URL and id directly after the header,
     * and resets insertIndex to that plus row. It does not notify the view itself.
     */
    public void setCoverImage(PaipaiCoverImageWritePoemResponse response) {
        final ArrayList<MediaModel> mediaList = new ArrayList<>();
        ImageInfo imageItem = new ImageInfo();
        imageItem.imgPath = response.imageUrl;
        imageItem.id = response.imageId;
        mediaList.add(new MediaModel(imageItem));
        insertIndex = 1;
        List<StoryEditModel> list = new ArrayList<>();
        StoryEditModel model = new StoryEditModel("", StoryEditModel.PLUS, StoryEditModel.DEFAULT_IMAGE);
        list.add(model);
        StoryEditModel imageModel = StoryEditModel.buildImageModel("", imageItem.id, imageItem.imgPath, false);
        list.add(imageModel);
        models.addAll(1, list);
    }

    public void addMedia(List<MediaModel> mediaList) {
        List<StoryEditModel> list = new ArrayList<>();
        // A list of exactly three rows is header, plus and footer, meaning the story has no
        // content yet. Only the first media item may become the cover.
        boolean isCover = (models.size() == 3);
        final List<StoryEditModel> imageModels = new ArrayList<>();
        StoryEditModel model = null, contentModel = null;
        for (MediaModel mediaModel : mediaList) {
            model = new StoryEditModel("", StoryEditModel.PLUS, StoryEditModel.DEFAULT_IMAGE);
            list.add(model);
            if (mediaModel.mediaType == MediaModel.MediaType_Image) {
                contentModel = new StoryEditModel("", StoryEditModel.IMAGE, mediaModel.imageInfo);
                list.add(contentModel);
                imageModels.add(contentModel);
                contentModel.setCover(isCover);
            } else if (mediaModel.mediaType == MediaModel.MediaType_Video) {
                contentModel = new StoryEditModel("", StoryEditModel.VIDEO, mediaModel.videoInfo);
                list.add(contentModel);
            }
            // The flag is cleared after the first item even if that item is a video. In that case
            // no image is flagged here, and ensureCover later picks the first image.
            isCover = false;
        }
        // Only images are copied; video rows keep their original paths. With three images the
        // thread posts 1/3, 2/3 and 3/3, and MHandler hides progressView after 3/3.
        if (imageModels.size() > 0) {
            progressView.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int max = imageModels.size();
                    int progress = 0;
                    for (StoryEditModel editModel : imageModels) {
                        String[] paths = DraftPictureStore.getInstance().createDraftPictures(editModel.getImageInfo().imgPath);
                        // A failed copy stops the loop. Later images keep their original paths and
                        // only the final step is sent, so the progress view is hidden.
                        if (paths == null) {
                            CommonUtil.showToastOnUiThread("图片拷贝出错");
                            Message message = Message.obtain();
                            message.obj = new MHandler.Data(max, max);
                            handler.sendMessage(message);
                            break;
                        } else {
                            // On success the row switches to the draft copy at paths[0] and keeps
                            // the scaled copy at paths[1].
                            editModel.getImageInfo().imgPath = paths[0];
                            editModel.setCachedAndScaledUrl(paths[1]);
                            Log.d("taylor", "cached and scaled path" + paths[1]);
                            Log.d("taylor", "cached path" + paths[0]);
                        }
                        progress++;
                        Message message = Message.obtain();
                        message.obj = new MHandler.Data(progress, max);
                        handler.sendMessage(message);
                    }
                }
            }).start();
        }
        // The rows are inserted right away, while the copy is still running, so they first show
        // the original paths.
        models.addAll(insertIndex, list);
        notifyItemRangeChanged(insertIndex, list.size());
        ensureCover();
        notifyDataSetChanged();
    }

    public void replaceImage(final int index, ImageInfo imageInfo) {
        // The old paths are read before imgPath is overwritten, so the background task can delete
        // the old files.
        final String path = models.get(index).getImageInfo().imgPath;
        final String cachedPath = models.get(index).getCachedUrl();
        models.get(index).getImageInfo().imgPath = imageInfo.imgPath;
        // The row shows the new image at once, before its draft copy exists.
        notifyItemChanged(index);

        progressView.show();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // delete image from tmp folder
                try {
                    if (path != null) {
                        File file = new File(path);
                        boolean deleteSuccess = file.delete();
                        Log.d(TAG, deleteSuccess ? "delete -> " : "delete fail -> " + path);
                    }
                    // A null cachedPath makes the File constructor throw. The catch absorbs that,
                    // so the copy below still runs.
                    File file = new File(cachedPath);
                    if (file.exists()) {
                        boolean deleteSuccess = file.delete();
                        Log.d(TAG, deleteSuccess ? "delete -> " : "delete fail -> " + path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // start cache image
                String[] paths = DraftPictureStore.getInstance().createDraftPictures(models.get(index).getImageInfo().imgPath);
                if (paths == null) {
                    CommonUtil.showToastOnUiThread("图片拷贝出错");
                    // The final step alone hides the progress view shown above.
                    Message message = Message.obtain();
                    message.obj = new MHandler.Data(1, 1);
                    handler.sendMessage(message);
                } else {
                    // Clearing the remote URL and id marks the row as a new local image, so
                    // onImageClick and loadImage stop using the server copy.
                    models.get(index).setCachedAndScaledUrl(paths[1]);
                    models.get(index).getImageInfo().imgPath = paths[0];
                    models.get(index).setRemoteImageUrl(StoryEditModel.REMOTE_URL_NOT_DEFINED);
                    models.get(index).setImageId(StoryEditModel.ID_NOT_DEFINED);
                    int progress = 1;
                    Message message = Message.obtain();
                    // Carries the row index, so MHandler rebinds this row after hiding the
                    // progress view.
                    message.obj = new MHandler.Data(progress, 1, index);
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Every flag is cleared first so only one row stays the cover. A full refresh is used because
     * the old cover could be anywhere in the list.
     */
    public void setCover(int index) {
        for (StoryEditModel model : models) {
            if (model.isCover()) {
                model.setCover(false);
            }
        }
        models.get(index).setCover(true);
        notifyDataSetChanged();
    }

    public void addImages(final ArrayList<ImageInfo> imageInfos) {
        List<StoryEditModel> list = new ArrayList<>();
        // Same cover rule as addMedia: only the first image of an empty story starts as the cover.
        boolean isCover = (models.size() == 3);
        final List<StoryEditModel> imageModels = new ArrayList<>();
        StoryEditModel model;
        for (ImageInfo imageInfo : imageInfos) {
            model = new StoryEditModel("", StoryEditModel.PLUS, StoryEditModel.DEFAULT_IMAGE);
            list.add(model);
            StoryEditModel imageModel = new StoryEditModel("", StoryEditModel.IMAGE, imageInfo);
            list.add(imageModel);
            imageModels.add(imageModel);
            imageModel.setCover(isCover);
            isCover = false;
        }
        // With no images nothing is copied and no progress is sent, so nothing would hide it.
        if (imageModels.size() > 0) {
            progressView.show();
        }
        // The thread runs even for an empty list; the loop then posts nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int max = imageModels.size();
                int progress = 0;
                for (StoryEditModel imageModel : imageModels) {
                    String[] paths = DraftPictureStore.getInstance().createDraftPictures(imageModel.getImageInfo().imgPath);
                    // As in addMedia, a failed copy sends the final step, which hides the view.
                    if (paths == null) {
                        CommonUtil.showToastOnUiThread("图片拷贝出错");
                        Message message = Message.obtain();
                        message.obj = new MHandler.Data(max, max);
                        handler.sendMessage(message);
                        break;
                    } else {
                        imageModel.getImageInfo().imgPath = paths[0];
                        imageModel.setCachedAndScaledUrl(paths[1]);
                        Log.d("taylor", "cached and scaled path" + paths[1]);
                        Log.d("taylor", "cached path" + paths[0]);
                    }
                    progress++;
                    Message message = Message.obtain();
                    message.obj = new MHandler.Data(progress, max);
                    handler.sendMessage(message);
                }
            }
        }).start();
        models.addAll(insertIndex, list);
        notifyItemRangeChanged(insertIndex, list.size());
        ensureCover();
        notifyDataSetChanged();
    }

    /**
     * Keeps one image as the cover whenever the story has any image. If there are no images,
     * nothing changes.
     */
    public void ensureCover() {
        int index = findCoverIndex();
        if (index == -1) {
            index = findFirstTypeOneIndex();
            if (index != -1) {
                models.get(index).setCover(true);
                notifyItemChanged(index);
            }
        }
    }

    public boolean isPoemChecked() {
        // bottomHolder is set only when a header row is bound, so this needs the header to have
        // been bound at least once.
        return bottomHolder.isPoemChecked();
    }

    public boolean hasValidModels() {
        // Delegates the filtering to StoryEditModel, so the meaning of a valid row is defined
        // there.
        return StoryEditModel.getValidModelList(models).size() > 0;
    }

    public List<StoryEditModel> getModels() {
        // Returns the live list. Changes made through it reach no notify call.
        return models;
    }

    /**
     * True only while the list holds no rows at all. A built list always has at least the header,
     * a plus row and the footer.
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Text already reaches the models through the watchers on every change. This ends the edit in
     * the focused field, so no text is left being composed in it.
     */
    public void flushEdits() {
        View focused = recyclerView.findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }

    public void moveUp(StoryEditModel model) {
        TraceUtil.write("c_move");
        // Collapses open plus rows so a move never leaves one expanded over shifted rows.
        resetHolders();
        int index = 0;
        try {
            index = StoryEditModel.calcModelPositionInList(model, models);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Content rows sit two apart with a plus row between them, so the row above is at index -
        // 2.
        int pairedIndex = findPairedIndex(index, index - 2);
        if (pairedIndex != -1) {
            models.get(pairedIndex).setNeedToBreath(true);
            notifyItemChanged(pairedIndex);
        } else if (index - 2 > 0) {
            // The three moves act out the swap across the plus row in between. Rows a,p,b at 2,3,4
            // become a,b,p, then b,a,p, then b,p,a, which matches the swapped list. Rebinding rows
            // 2 to 4 gives the holders their new positions.
            Collections.swap(models, index, index - 2);
            notifyItemMoved(index, index - 1);
            notifyItemMoved(index - 1, index - 2);
            notifyItemMoved(index - 1, index);
            notifyItemRangeChanged(index - 2, 3);
        }
    }

    public void moveDown(StoryEditModel model) {
        TraceUtil.write("c_move");
        resetHolders();
        int index = 0;
        try {
            index = StoryEditModel.calcModelPositionInList(model, models);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int pairedIndex = findPairedIndex(index, index + 2);
        if (pairedIndex != -1) {
            models.get(pairedIndex).setNeedToBreath(true);
            notifyItemChanged(pairedIndex);
        } else if (index + 2 < models.size() - 1) {
            Collections.swap(models, index, index + 2);
            notifyItemMoved(index, index + 1);
            notifyItemMoved(index + 1, index + 2);
            notifyItemMoved(index + 1, index);
            notifyItemRangeChanged(index, 3);
        }
    }

    @Override
    public void onTitleClick() {
        // A title click is only traced; nothing changes.
        TraceUtil.write("c_title");
    }

    public void onImageClick(StoryEditModel model) {
        TraceUtil.write("c_modifypic");
        resetHolders();
        int index = 0;
        try {
            index = StoryEditModel.calcModelPositionInList(model, models);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageInfo imageInfo = models.get(index).getImageInfo();
        // A row with a server id opens with its remote URL, written into its ImageInfo, instead of
        // the local path.
        if (model.getImageId() != StoryEditModel.ID_NOT_DEFINED) {
            imageInfo.imgPath = model.getRemoteImageUrl();
        }
        // The row's position goes along with the browse screen, so its result can name the row.
        GSStoryImageBrowseActivity.startForResult((Activity) context, models.get(index).getImageInfo(), index);
    }

    public void onVideoClick(StoryEditModel model) {
        resetHolders();
        // A video with no playable URL only gets a toast and nothing is launched.
        String videoPath = VideoQueryHelper.toPlayableUrl(model.getVideoInfo().getVideoPath());
        if (TextUtils.isEmpty(videoPath)) {
            CommonUtil.showToast("视频地址无效");
        } else {
            int index = -1;
            try {
                index = StoryEditModel.calcModelPositionInList(model, models);
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = ProgressDialogFactory.getProgressDialog(context, "正在加载中...");
            progressDialog.show();
            notifyItemChanged(index);
            // The player screen reports back through a static callback. It clears itself before
            // dismissing the loading dialog, so it fires once and is not kept afterwards.
            RemoteVideoPlayActivity.callBack = new PlayCallback<String, String>() {
                @Override
                public void onResult(String s) {
                    RemoteVideoPlayActivity.callBack = null;
                    progressDialog.dismiss();
                }
            };
            Intent video_intent = new Intent(context, RemoteVideoPlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("URL", videoPath);
            video_intent.putExtras(bundle);
            context.startActivity(video_intent);
        }
    }

    /**
     * Loading dialog shown while a video opens. It is dismissed by the player callback.
     */
    public Dialog progressDialog;

    @Override
    public void onDescriptionAdded(StoryEditModel model) {
        TraceUtil.write("c_add_description");
        resetHolders();
    }

    @Override
    public void onDescriptionEdited(StoryEditModel model) {
        TraceUtil.write("c_add_description");
        resetHolders();
    }

    public void showDeleteDialog(StoryEditModel model) {
        // The position is taken when the dialog opens, not when it is confirmed.
        int pos = 0;
        try {
            pos = StoryEditModel.calcModelPositionInList(model, models);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final int finalPos = pos;
        TwoButtonDialogFactory.createDialog(context, "删除该节点？", "确定删除", "放弃删除", false, new TwoButtonDialogFactory.DialogButtonListener() {
            @Override
            public void onConfirm() {
                // Removes the plus row above the content row together with it, keeping rows
                // alternating.
                removeItemPair(finalPos);
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    @Override
    public void setEditable(boolean editable) {
        // The flag is ignored; this only collapses the plus rows.
        resetHolders();
    }

    public void onAddPicture(StoryEditModel model) {
        resetHolders();
        updateInsertIndex(model);
        // The picker is given the remaining media quota.
        MultiSelectImageActivity.startSingleImage((Activity) context, getRemainingQuota());
    }

    public void onAddWords(StoryEditModel model) {
        resetHolders();
        updateInsertIndex(model);
        isEditingText = true;
        // The editor is seeded with the plus row's own text, "" for new plus rows. Save inserts
        // the text below the tapped plus row.
        GSStoryTextFragment.go(((FragmentActivity) context).getSupportFragmentManager(), 1141440626, model.getText(), new GSStoryTextFragment.TextListener() {
            @Override
            public void onSave(String text) {
                insertDescription(text);
                isEditingText = false;
            }

            @Override
            public void onBack() {
                isEditingText = false;
            }
        });
    }

    public void onAddVideo(StoryEditModel model) {
        resetHolders();
        updateInsertIndex(model);
        // Videos count toward the same limit as images, so a full quota blocks videos too.
        if (getRemainingQuota() > 0) {
            MultiSelectImageActivity.startSingleVideo((Activity) context, 1);
        } else {
            CommonUtil.showToast("视频和图片数量不能超过" + 100 + "哦");
        }
    }

    @Override
    public void onTagsClick(StoryEditModel model) {
        try {
            StoryEditModel titleModel = StoryEditModel.getTitleModel(getModels());
            LocationChooseActivity.LocationInfo locationInfo = titleModel.getLocationInfo();
            // The chosen location's poiId and poiType are cast to int, or 0 when no location is
            // set. Any exception, such as a missing header, is only printed.
            TagChooseActivity.startWithTags((Activity) context, model.getTags(),
                    locationInfo == null ? 0 : (int) locationInfo.poiId,
                    locationInfo == null ? 0 : (int) locationInfo.poiType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationClick() {
        // Taken before locating, so the chooser also gets a position derived from the story's
        // images.
        final String[] latLng = getLatLngPair();
        // A valid cached device location opens the chooser at once. Otherwise a fresh fix is
        // requested, and only success opens it; every failure callback does nothing.
        if (LocationManager.isCacheLocationValid()) {
            LocationChooseActivity.launch((Activity) context, String.valueOf(LocationManager.getCachedLatitude()), String.valueOf(LocationManager.getCachedLongitude()), latLng[0], latLng[1]);
        } else {
            LocationManager.instance.start(new LocationManager.CallBack() {
                @Override
                public void onLocationSuccess(LatLng location) {
                    LocationChooseActivity.launch((Activity) context, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), latLng[0], latLng[1]);
                }

                @Override
                public void onLocationFailure(LocationManager.ErrorMessage errorMessage) {

                }

                @Override
                public void onLocationGetAddressAndCtripCitySuccess(CTGeoAddress ctGeoAddress, CTCtripCity ctCtripCity) {

                }

                @Override
                public void onLocationGetAddressAndCtripCityFailure(LocationManager.ErrorMessage error) {

                }

                @Override
                public void onLocationGetGSCitySuccess(GSCity city) {

                }

                @Override
                public void onLocationGetGSCityFailure(LocationManager.ErrorMessage error) {

                }
            });
        }
    }

    private void updateInsertIndex(StoryEditModel model) {
        // If the lookup throws, insertIndex keeps its previous value.
        try {
            insertIndex = StoryEditModel.calcModelPositionInList(model, models);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * builds the adapter. Progress posted from the copy threads is then handled there.
     */
    private Handler handler = new MHandler(this);

    /**
     * Static, with only a weak reference to the adapter, so queued messages and the delayed hide
     * do not keep the adapter alive.
     */
    private static class MHandler extends Handler {

        /**
         * One progress step. A position left at -1 means no row needs rebinding after the final
         * step.
         */
        public static class Data implements Serializable {

            public static final int ID_NOT_DEFINED = -1;
            int max, progress, position = ID_NOT_DEFINED;

            public Data(int progress, int max) {
                this.max = max;
                this.progress = progress;
            }

            public Data(int progress, int max, int position) {
                this.progress = progress;
                this.position = position;
                this.max = max;
            }
        }

        WeakReference<StoryAdapter> adapterRef;

        public MHandler(StoryAdapter adapter) {
            this.adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops messages without data, or that arrive after the adapter or its progress view
            // is gone.
            if (msg == null || msg.obj == null) return;
            if (adapterRef.get() == null) return;
            if (adapterRef.get().progressView == null) return;
            final Data data = (Data) msg.obj;
            int progress = data.progress;
            int max = data.max;
            adapterRef.get().progressView.setProgressValue(progress, max);
            // Only the final step (progress == max) hides the view, 400 ms later, so the full bar
            // is seen briefly. Failed copies send max/max for exactly this reason.
            if (progress == max) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapterRef.get().progressView.setVisibility(View.GONE);
                        if (data.position != Data.ID_NOT_DEFINED) {
                            adapterRef.get().notifyItemChanged(data.position);
                        }
                    }
                }, 400L);
            }
        }
    }

    /**
     * Collapses every plus holder ever created, including ones now off screen.
     */
    public void resetHolders() {
        for (PlusButtonViewHolder holder : holders) {
            holder.resumePlus();
        }
    }

    /**
     * Compares holders by identity, so only the invoking plus stays expanded.
     */
    private void resetOtherHolders(PlusButtonViewHolder invoker) {
        for (PlusButtonViewHolder holder : holders) {
            if (invoker != holder) {
                holder.resumePlus();
            }
        }
    }

    private List<PlusButtonViewHolder> holders = new LinkedList<>();

    /**
     * Every image row is scanned, so the last image with both lat and lon wins. The result is
     * {"0","0"} when no image has both.
     */
    public String[] getLatLngPair() {
        String[] latLng = new String[]{"0", "0"};
        for (StoryEditModel model : models) {
            if (model.getType() == StoryEditModel.IMAGE && model.getImageInfo() != null) {
                if (!TextUtils.isEmpty(model.getImageInfo().lat) && !TextUtils.isEmpty(model.getImageInfo().lon)) {
                    latLng = new String[]{model.getImageInfo().lat, model.getImageInfo().lon};
                }
            }
        }
        return latLng;
    }

    private List<StoryEditModel> models;

    /**
     * The limit is 100 image and video rows together. For example, 98 media rows leave 2.
     */
    public int getRemainingQuota() {
        int count = 0;
        for (StoryEditModel model : models) {
            if (model.getType() == StoryEditModel.IMAGE || model.getType() == StoryEditModel.VIDEO) {
                count += 1;
            }
        }
        return 100 - count;
    }
}
