package ctrip.android.destination.story.travelshot.travelshotpublish.view;

import java.util.List;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublish;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishPoiItem;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishTagItem;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPoemResult;

/**
 * What PublishManager reports to the older travel shot publish page. Calls arrive on the main
 * thread.
 */
public interface PublishView {

    void showLoading();

    void hideLoading();

    /**
     * Closes the publishing dialog.
     */
    void dismissLoading();

    void onPoiListLoaded(List<GsPublishPoiItem> list);

    /**
     * The topics to offer: the chosen ones first, the suggested ones, then the "addmore" entry.
     */
    void onTagsLoaded(List<GsPublishTagItem> list);

    /**
     * The published article to edit.
     */
    void onPublishLoaded(GsPublish publish);

    /**
     * The answer to a publish; its result says whether the post was taken.
     */
    void onPublishResult(GsPublish publish);

    /**
     * A publish request was answered (or failed); the page stops showing progress for it.
     */
    void onPublishRequestDone();

    /**
     * The publish request is finished and can no longer be cancelled.
     */
    void onPublishRequestCleared();

    void onPublishFailed();

    void onPoemResult(GsTsPoemResult result);

    /**
     * 41: the photo may hold banned content; 42: the photo shows a celebrity; other: the service
     * is unavailable.
     */
    void onPoemError(int errorCode);

    /**
     * An illustrated poem image to add to the post.
     */
    void onPoemImageSelected(GsImageInfo imageInfo);

    void dismissPoetStyleDialog();

    void onPicUploadFailed(int failed);

    void hideStyleLoading();
}
