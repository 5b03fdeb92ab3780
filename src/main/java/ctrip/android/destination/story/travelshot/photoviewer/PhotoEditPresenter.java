package ctrip.android.destination.story.travelshot.photoviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPhotoEditModel;

/**
 * Decides how the photo editor shows its photos and what it hands back. State 1 edits filters
 * (and saves filtered copies before returning); any other state only views and deletes photos.
 * The photos go back with RESULT_OK: for the circle flow as an "image_list" extra, otherwise in a
 * "bundle_image" bundle with "image_list" and "show_water".
 */
public class PhotoEditPresenter {

    private PhotoEditView view;
    private GsTsPhotoEditModel model;

    public void attachView(PhotoEditView view) {
        this.view = view;
    }

    public void setModel(GsTsPhotoEditModel model) {
        this.model = model;
        if (view == null || model == null) {
            return;
        }
        if (model.getState() == 1) {
            if (!model.getIsHasFilter()) {
                view.onFilterUnsupported();
            }
            view.loadFilteredImages();
        } else {
            view.loadOriginalImages();
        }
    }

    public void onBackClick(boolean isWatermarked, Activity activity) {
        if (view == null || model == null) {
            return;
        }
        if (model.getState() == 1) {
            view.showDiscardDialog();
        } else {
            finishWithImages(activity, isWatermarked);
        }
    }

    public void onSaveClick(boolean isWatermarked, Activity activity) {
        if (view == null || model == null) {
            return;
        }
        if (model.getState() == 1) {
            view.startSaveTask();
        } else {
            finishWithImages(activity, isWatermarked);
        }
    }

    public void onImagesSaved(boolean isWatermarked, Activity activity) {
        if (view != null) {
            view.hideLoading();
        }
        finishWithImages(activity, isWatermarked);
    }

    public void onAllImagesDeleted(boolean isWatermarked, Activity activity) {
        finishWithImages(activity, isWatermarked);
    }

    /**
     * Leaves without handing anything back; the caller keeps its photos as they were.
     */
    public void discardEdit(FragmentActivity activity) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    public void release() {
        view = null;
    }

    private void finishWithImages(Activity activity, boolean isWatermarked) {
        ArrayList<GsImageInfo> images = new ArrayList<>();
        if (model != null && model.getImageInfos() != null) {
            for (GsImageInfo info : model.getImageInfos()) {
                info.setIsWaterMarked(isWatermarked);
                images.add(info);
            }
        }
        Intent intent = new Intent();
        if (model != null && model.getStartType() == GsTsPhotoEditActivity.START_TYPE_CIRCLE) {
            intent.putExtra("image_list", images);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("image_list", images);
            bundle.putBoolean("show_water", isWatermarked);
            intent.putExtra("bundle_image", bundle);
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
