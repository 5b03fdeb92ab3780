package ctrip.android.destination.story.travelshot.publish.view;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublish;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishPoiItem;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishTagItem;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPoemResult;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPublishConfig;

/**
 * What PublishPresenter reports to the travel shot publish page. Calls arrive on the main thread.
 */
public interface PublishView {

    /**
     * The quick-tag panel's configuration: the single titles and the grouped ones.
     */
    void onQuickTagConfigLoaded(@Nullable GsTsPublishConfig config, @Nullable GsTsPublishConfig extraConfig);

    void onContentConfigLoaded(@Nullable GsTsPublishConfig info);

    void onQuickWordsLoaded(@Nullable List<String> quicks);

    void onTitleHintsLoaded(@Nullable List<String> tips);

    /**
     * Loading an article failed; the page's loader goes away.
     */
    void hideLoading();

    void onPoiListLoaded(List<GsPublishPoiItem> pois);

    void onTopicsLoaded(List<GsPublishTagItem> topics);

    void setMaxTopicCount(int maxTopicCount);

    /**
     * The published article to edit.
     */
    void onPublishInfoLoaded(GsPublish publish);

    /**
     * The answer to a publish; its result says whether the post was taken.
     */
    void onPublishResult(GsPublish result);

    void dismissLoadingDialog();

    /**
     * A publish request was answered (or failed); the page stops showing progress for it.
     */
    void onPublishPrepared();

    /**
     * The publish request is finished and can no longer be cancelled.
     */
    void clearRequest();

    void showMessage(String message);

    void onPoemGenerated(GsTsPoemResult result);

    /**
     * 41: the photo may hold banned content; 42: the photo shows a celebrity; other: the service
     * is unavailable.
     */
    void onPoemError(int errorCode);

    /**
     * An illustrated poem image to add to the post.
     */
    void onPoemImageSelected(GsImageInfo selectedImage);

    void dismissPoemStyle();

    void onPublishImageFailed(int failedCount, Map<String, Object> tags);

    void hidePoemStyleLoading();
}
