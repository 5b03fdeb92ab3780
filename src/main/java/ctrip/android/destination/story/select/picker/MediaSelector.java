package ctrip.android.destination.story.select.picker;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPhotoEditModel;
import ctrip.android.destination.story.config.MediaControlerConfig;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.select.GsMediaSelectActivity;
import ctrip.android.destination.story.select.MultiSelectImageActivity;
import ctrip.android.destination.story.travelshot.photoviewer.GsTsPhotoEditActivity;
import ctrip.android.destination.view.story.conf.GsTsMobileConfigManager;

import java.util.ArrayList;

/**
 * Opens the media pickers for the travel-shot screens. selectVideo hands the picked and trimmed
 * video back to the caller's onActivityResult (101); selectImages reports the picked images to a
 * callback; selectPhotos and selectMorePhotos pass the picked photos on to the photo editor, which
 * returns them to the caller under request code 11.
 */
public class MediaSelector {

    public static final int REQUEST_SELECT_VIDEO = 101;
    public static final int REQUEST_SELECT_PHOTOS = 11;
    private static int launchCount = 0;

    public interface MediaSelectCallback {
        void onMediaSelected(ArrayList<MediaModel> mediaModels);

        void onCancel();
    }

    public interface ImageSelectListener {
        void onImageSelected(GsImageInfo info);
    }

    /**
     * The video picker returns the trimmed video's path, cover and orientation with RESULT_OK.
     */
    public static void selectVideo(FragmentActivity activity) {
        Intent intent = new Intent(activity, GsMediaSelectActivity.class);
        intent.putExtra("media_type_to_show", 1);
        intent.putExtra("request_from", "publish");
        activity.startActivityForResult(intent, REQUEST_SELECT_VIDEO);
    }

    /**
     * Up to maxNum images from the image picker. A pick reaches callback.onMediaSelected, a back
     * press callback.onCancel. The picker hands back whole lists only, so listener, the receiver of
     * a single ready-made image, gets nothing from it.
     */
    public static void selectImages(FragmentActivity activity, final MediaSelectCallback callback, int maxNum, ImageSelectListener listener) {
        pickImages(activity, maxNum, new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                ArrayList<MediaModel> models = readImages(result);
                if (callback == null) {
                    return;
                }
                if (models == null) {
                    callback.onCancel();
                } else {
                    callback.onMediaSelected(models);
                }
            }
        });
    }

    /**
     * Picks up to the upload limit of photos, then opens the circle photo editor on them with the given
     * watermark flag and editor state.
     */
    public static void selectPhotos(final FragmentActivity activity, final boolean waterMark, final int state) {
        pickImages(activity, GsTsMobileConfigManager.getUploadPicLimit(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                openPhotoEditor(activity, readImages(result), waterMark, state);
            }
        });
    }

    /**
     * Picks up to count more photos for a post that already has some; they are new photos, so the
     * editor opens them in state 1 (filters on).
     */
    public static void selectMorePhotos(final FragmentActivity activity, int count, final boolean waterMark) {
        pickImages(activity, count, new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                openPhotoEditor(activity, readImages(result), waterMark, 1);
            }
        });
    }

    /**
     * Starts the single-type image picker and delivers its result once; the registration is
     * dropped as soon as the result arrives.
     */
    private static void pickImages(FragmentActivity activity, int maxNum, final ActivityResultCallback<ActivityResult> callback) {
        MediaControlerConfig config = new MediaControlerConfig();
        config.buildSelectType(MediaControlerConfig.SELECT_TYPE_SINGLE);
        config.buildTypeShow(MediaControlerConfig.SHOW_TYPE_IMAGE);
        config.buildSelectImageMaxNum(maxNum);
        Intent intent = new Intent(activity, MultiSelectImageActivity.class);
        intent.putExtra(MediaControlerConfig.MEDIA_SHOW_CONFIG, config);

        final ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<Intent> launcher = activity.getActivityResultRegistry().register(
                "media_selector_" + (launchCount++),
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        holder[0].unregister();
                        callback.onActivityResult(result);
                    }
                });
        holder[0] = launcher;
        launcher.launch(intent);
    }

    /**
     * The picked images, or null when the picker was left without a pick. Picked local images are
     * their own originals.
     */
    private static ArrayList<MediaModel> readImages(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return null;
        }
        ArrayList<MediaModel> models = (ArrayList<MediaModel>) result.getData().getSerializableExtra("MEDIA_SELECT_LIST_CONTENT");
        if (models == null) {
            return null;
        }
        for (MediaModel model : models) {
            if (model.imageInfo != null && model.imageInfo.originalPath == null) {
                model.imageInfo.originalPath = model.imageInfo.imgPath;
            }
        }
        return models;
    }

    private static void openPhotoEditor(FragmentActivity activity, ArrayList<MediaModel> models, boolean waterMark, int state) {
        if (models == null || models.size() == 0) {
            return;
        }
        ArrayList<GsImageInfo> images = new ArrayList<>(models.size());
        for (MediaModel model : models) {
            GsImageInfo info = new GsImageInfo();
            info.setScaleUrl("file://" + model.imageInfo.imgPath);
            info.setOriginalUrl("file://" + model.imageInfo.imgPath);
            info.setIsWaterMarked(waterMark);
            images.add(info);
        }
        GsTsPhotoEditModel editModel = new GsTsPhotoEditModel.Builder()
                .setImageInfos(images)
                .setShowSwitch(false)
                .setShowWater(waterMark)
                .setStartType(GsTsPhotoEditActivity.START_TYPE_CIRCLE)
                .setState(state)
                .setIsHasFilter(true)
                .setRequestCode(REQUEST_SELECT_PHOTOS)
                .build();
        GsTsPhotoEditActivity.launchForResult(activity, editModel);
    }
}
