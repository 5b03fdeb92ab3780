package ctrip.android.destination.story.travelshot.circlepubish;

import android.content.Context;

import ctrip.android.destination.library.base.mvp.GSMvpContract;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirPbDto;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirPublish;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirQuanziInfoSummary;

/**
 * The contract of the circle publish page (GsCirPbActivity) and its presenter (PublishPresenterImpl).
 */
public interface CirclePublishContract {

    /**
     * What the presenter reports to the page. Calls arrive on the main thread.
     */
    interface PublishView extends GSMvpContract.GSIView {

        /**
         * The post the page starts from: editType 0 for a new post (an empty one, a kept draft or
         * one started with a video), 1 for a published post opened to be edited. The dto always
         * carries the circle.
         */
        void onDraftLoaded(int editType, GsCirPbDto dto);

        /**
         * Fills the page from the dto; with force (an edited post) the dto replaces the page's own.
         */
        void onDraftRefreshed(GsCirPbDto dto, boolean force);

        void onQuanziSummaryLoaded(GsCirQuanziInfoSummary quanziInfoSummary);

        void onPublishSuccess(GsCirPublish publishResult);

        void onPublishFailed(String msg);

        /**
         * Upload progress of a publish, 0 to 100.
         */
        void onUploadProgress(int percent);

        void showToastMessage(String msg);

        /**
         * Closes the publishing dialog.
         */
        void dismissLoadingDialog();

        void showLoading();

        void dismissLoading();

        void showError(String msg);

        boolean isActive();
    }

    /**
     * What the page asks of the presenter.
     */
    interface Presenter {

        void attachView(PublishView view);

        void init(long articleId, Context context, long quanziId, String quanziName);

        void loadDraft(int editType, long articleId);

        void loadQuanziInfo(long quanziId);

        void publish(int editType, GsCirPbDto publishDto);

        void cancelPublish();
    }
}
