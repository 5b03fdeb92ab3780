package ctrip.android.destination.story.travelshot.photoviewer;

import android.content.Context;

/**
 * What PhotoEditPresenter asks of the photo editor screen.
 */
public interface PhotoEditView {

    void showLoading();

    void hideLoading();

    Context getContext();

    /**
     * Shows the photos as they are (no filter editing).
     */
    void loadOriginalImages();

    /**
     * Shows each photo on a filter page, with the filter strip.
     */
    void loadFilteredImages();

    void onFilterUnsupported();

    /**
     * Writes the filtered copies of the photos; the screen reports back through onImagesSaved.
     */
    void startSaveTask();

    void showDiscardDialog();
}
