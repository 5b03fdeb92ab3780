package ctrip.android.destination.story.travelshot.photoviewer.view;

import android.content.Context;

import java.util.List;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShotRequestPoi;

/**
 * What PoiSearchPresenter asks of the place search screen.
 */
public interface PoiSearchView {

    void showLoading();

    /**
     * The search found no place.
     */
    void showSearchEmpty();

    void showPoiList(List<GsTravelShotRequestPoi> results);

    void showError(String error);

    Context getContext();
}
