/*
 * Adapts the older publish page's interface to PublishPresenter. Each public method forwards a
 * request to the presenter. The inner Bridge, registered with the presenter in attachView,
 * receives the presenter's answers and calls the matching method of the older PublishView. Every
 * forwarding method checks view for null, so answers arriving before attachView or after
 * detachView are dropped. Topics chosen in setPublishContext are kept in contextTags and merged
 * with the loaded topics when those arrive.
 */
package ctrip.android.destination.story.travelshot.travelshotpublish.presenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublish;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishPoiItem;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishTagItem;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTripShotRequest;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPoemResult;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPublishConfig;
import ctrip.android.destination.story.travelshot.publish.presenter.PublishPresenter;
import ctrip.android.destination.story.travelshot.travelshotpublish.view.PublishView;
import ctrip.android.httpv2.CTHTTPRequest;

/**
 * The server side of the older travel shot publish page. The work is the publish page's
 * (PublishPresenter): this hands the older page's requests to it and turns its answers into the
 * older page's callbacks. Topics are offered with the chosen ones first and the "addmore" entry
 * last.
 */
public class PublishManager {

    /**
     * The name of the last topic entry, which opens the topic page.
     */
    private static final String ADD_MORE = "addmore";

    /**
     * Created with the manager. attachView hands it a new Bridge on each call.
     */
    private final PublishPresenter presenter = new PublishPresenter();
    private PublishView view;
    /**
     * Holds the tags from the latest setPublishContext. onTopicsLoaded reads it to put those tags
     * first.
     */
    private List<GsPublishTagItem> contextTags = new ArrayList<>();

    public void attachView(PublishView view) {
        this.view = view;
        // The presenter is given the newer page's PublishView class together with the Bridge. The
        // fully qualified name tells that interface apart from the older PublishView imported
        // above.
        presenter.attachView(new Bridge(), ctrip.android.destination.story.travelshot.publish.view.PublishView.class);
    }

    /**
     * Answers that arrive after this are dropped.
     */
    public void detachView() {
        // The Bridge is not taken back from the presenter. Its methods check view and do nothing
        // while it is null.
        view = null;
    }

    public void fetchArticle(long articleId) {
        presenter.loadArticle(articleId);
    }

    /**
     * The chosen topics and the place of the post: topics for them are loaded (onTagsLoaded).
     */
    public void setPublishContext(List<GsPublishTagItem> tags, int poiType, long poiId, double picLon, double picLat, double lon, double lat) {
        // The tags are copied, so later changes to the caller's list do not reach the topic list
        // built in onTopicsLoaded. A null list becomes empty.
        contextTags = tags == null ? new ArrayList<GsPublishTagItem>() : new ArrayList<>(tags);
        presenter.loadTopics(poiType, poiId, picLon, picLat, lon, lat);
    }

    /**
     * Where the photo and the user are: places to suggest are loaded (onPoiListLoaded).
     */
    public void setPictureLocation(double picLon, double picLat, double lon, double lat) {
        // The last two arguments are passed as 0 rather than taken from the caller.
        presenter.loadRecommendPois(picLon, picLat, lon, lat, 0, 0);
    }

    /**
     * The returned request is the handle to pass to cancelRequest.
     */
    public CTHTTPRequest<GsPublish> submitPhotos(GsTripShotRequest request, String type) {
        return presenter.publishImages(request, type);
    }

    public CTHTTPRequest<GsPublish> submitVideo(GsTripShotRequest request, String type) {
        return presenter.publishVideo(request, type);
    }

    public void cancelRequest(CTHTTPRequest<GsPublish> request) {
        presenter.cancelRequest(request);
    }

    public void generatePoem(List<GsImageInfo> images) {
        presenter.generatePoem(images);
    }

    public void stopPoem() {
        presenter.stopPoem();
    }

    /**
     * The illustrated poem image of the chosen style goes into the post (confirm) or to the album.
     */
    public void applyPoem(String style, boolean confirm, boolean watermark) {
        presenter.composePoemImage(style, confirm, watermark);
    }

    /**
     * fromStyleDialog: the style dialog's loading view is hidden afterwards.
     */
    public void saveToAlbum(String path, boolean fromStyleDialog) {
        presenter.saveImageToAlbum(path, fromStyleDialog);
    }

    /**
     * The publish page's callbacks, passed on to the older page while it is attached.
     */
    private class Bridge implements ctrip.android.destination.story.travelshot.publish.view.PublishView {

        /**
         * The quick-tag, content, quick-word and title-hint configurations, like the maximum topic
         * count, have no counterpart in the older view and are ignored.
         */
        @Override
        public void onQuickTagConfigLoaded(GsTsPublishConfig config, GsTsPublishConfig extraConfig) {
        }

        @Override
        public void onContentConfigLoaded(GsTsPublishConfig info) {
        }

        @Override
        public void onQuickWordsLoaded(List<String> quicks) {
        }

        @Override
        public void onTitleHintsLoaded(List<String> tips) {
        }

        @Override
        public void hideLoading() {
            if (view != null) {
                view.hideLoading();
            }
        }

        @Override
        public void onPoiListLoaded(List<GsPublishPoiItem> pois) {
            if (view != null) {
                view.onPoiListLoaded(pois);
            }
        }

        @Override
        public void onTopicsLoaded(List<GsPublishTagItem> topics) {
            if (view == null) {
                return;
            }
            // For example, with contextTags [A, B] and loaded topics [B, C], items becomes [A, B,
            // C, addmore]. Duplicates are found by contains, so they are dropped only as far as
            // GsPublishTagItem.equals matches them.
            List<GsPublishTagItem> items = new ArrayList<>(contextTags);
            if (topics != null) {
                for (GsPublishTagItem topic : topics) {
                    if (!items.contains(topic)) {
                        items.add(topic);
                    }
                }
            }
            // This last entry has only its name set to ADD_MORE. It is appended even when no
            // topics were loaded, so the list handed on always has at least one item.
            GsPublishTagItem addMore = new GsPublishTagItem();
            addMore.setTopicName(ADD_MORE);
            items.add(addMore);
            view.onTagsLoaded(items);
        }

        @Override
        public void setMaxTopicCount(int maxTopicCount) {
        }

        @Override
        public void onPublishInfoLoaded(GsPublish publish) {
            if (view != null) {
                view.onPublishLoaded(publish);
            }
        }

        @Override
        public void onPublishResult(GsPublish result) {
            if (view != null) {
                view.onPublishResult(result);
            }
        }

        @Override
        public void dismissLoadingDialog() {
            if (view != null) {
                view.dismissLoading();
            }
        }

        @Override
        public void onPublishPrepared() {
            if (view != null) {
                view.onPublishRequestDone();
            }
        }

        @Override
        public void clearRequest() {
            if (view != null) {
                view.onPublishRequestCleared();
            }
        }

        /**
         * The message is shown as a toast here instead of being passed to the view, and only while
         * a view is attached.
         */
        @Override
        public void showMessage(String message) {
            if (view != null) {
                CommonUtil.showToast(message);
            }
        }

        @Override
        public void onPoemGenerated(GsTsPoemResult result) {
            if (view != null) {
                view.onPoemResult(result);
            }
        }

        @Override
        public void onPoemError(int errorCode) {
            if (view != null) {
                view.onPoemError(errorCode);
            }
        }

        @Override
        public void onPoemImageSelected(GsImageInfo selectedImage) {
            if (view != null) {
                view.onPoemImageSelected(selectedImage);
            }
        }

        @Override
        public void dismissPoemStyle() {
            if (view != null) {
                view.dismissPoetStyleDialog();
            }
        }

        /**
         * Only the failed count reaches the older view; the tags map is not passed on.
         */
        @Override
        public void onPublishImageFailed(int failedCount, Map<String, Object> tags) {
            if (view != null) {
                view.onPicUploadFailed(failedCount);
            }
        }

        /**
         * Hides the style dialog's loading view on the older page, matching saveToAlbum calls made
         * with fromStyleDialog.
         */
        @Override
        public void hidePoemStyleLoading() {
            if (view != null) {
                view.hideStyleLoading();
            }
        }
    }
}
