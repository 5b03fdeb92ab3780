package ctrip.android.destination.story.travelshot.photoviewer.presenter;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.destination.library.utils.communication.GSCallback;
import ctrip.android.destination.repository.remote.GSApiManager;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShotRequestPoi;
import ctrip.android.destination.story.travelshot.photoviewer.view.PoiSearchView;

/**
 * Searches places for a photo (near the photo, else near the user) and hands the chosen one back
 * to the screen that opened the search. Only the answer to the latest search is shown.
 */
public class PoiSearchPresenter {

    /**
     * The result extra holding the chosen GsTravelShotRequestPoi.
     */
    public static final String EXTRA_POI = "poi";

    private PoiSearchView view;
    private int searchSeq;

    public void attachView(PoiSearchView view) {
        this.view = view;
    }

    /**
     * An empty keyword lists the places nearby (recommendations).
     */
    public void search(String keyword, double picLon, double picLat, double lon, double lat, int count) {
        final int seq = ++searchSeq;
        if (view != null) {
            view.showLoading();
        }
        GSApiManager.searchPoi(keyword == null ? "" : keyword.trim(), picLon, picLat, lon, lat, count, new GSCallback<JSONObject>() {
            @Override
            public void onSuccess(@Nullable JSONObject result) {
                if (view == null || seq != searchSeq) {
                    return;
                }
                List<GsTravelShotRequestPoi> pois = new ArrayList<>();
                if (result != null && result.getString("pois") != null) {
                    pois = JSON.parseArray(result.getString("pois"), GsTravelShotRequestPoi.class);
                }
                if (pois.isEmpty()) {
                    view.showSearchEmpty();
                } else {
                    view.showPoiList(pois);
                }
            }

            @Override
            public void onFailure(@Nullable Integer httpCode, @Nullable String msg) {
                if (view != null && seq == searchSeq) {
                    view.showError(msg);
                }
            }
        });
    }

    /**
     * Returns the chosen place (extra EXTRA_POI) with RESULT_OK and closes the search.
     */
    public void selectPoi(Activity activity, GsTravelShotRequestPoi poi) {
        Intent data = new Intent();
        data.putExtra(EXTRA_POI, poi);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
