/*
 * Drives the circle publish page: it picks the post the page starts from, fetches the circle
 * summary, and runs a publish as a chain of callbacks. A publish first uploads the media that is
 * still a local file (photos one after another, or a video's cover and then the video). It writes
 * the returned remote names and ids into the same GsCirPbDto, then sends that dto with submit.
 * Progress runs 0 to 90 during uploads, stays at 90 while the post request runs, and reaches 100
 * on success. attachView and init must come before loadDraft, which reads the context and the
 * circle id and name; network callbacks reach the page only after isViewActive.
 */
package ctrip.android.destination.story.travelshot.circlepubish;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.destination.library.utils.communication.GSCallback;
import ctrip.android.destination.repository.remote.GSApiManager;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirPbDto;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirPublish;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirQZInfoDto;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirQuanziInfoSummary;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCoverImage;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishNode;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsVideoInfo;
import ctrip.android.destination.story.travelshot.util.TravelShotDraftManager;
import ctrip.android.destination.view.comment.net.IVideoProgressCallBack;
import ctrip.android.destination.view.comment.net.UploadVideo;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.business.pic.picupload.CtripFileUploader;

/**
 * The presenter of the circle publish page. It chooses what the page starts from (a published post
 * to edit, a kept draft, or an empty post), loads the circle's tags, and publishes: new local
 * photos, or the video's cover and then the video, are uploaded first, with progress, and then the
 * post goes to the server.
 */
public class PublishPresenterImpl implements CirclePublishContract.Presenter {

    /**
     * Channel name passed to both the image uploader and the video uploader.
     */
    private static final String UPLOAD_CHANNEL = "tripshoot";
    private static final String FILE_PREFIX = "file://";

    /**
     * Share of the progress bar the uploads take; the rest is the post request.
     */
    private static final int UPLOAD_PERCENT = 90;

    private CirclePublishContract.PublishView view;
    private Context context;
    private long articleId;
    private long quanziId;
    private String quanziName;

    /**
     * Set by cancelPublish and cleared at the start of each publish. The upload and request
     * callbacks check it and drop their result once it is set, so a cancelled publish never
     * reaches the server request or the success callback.
     */
    private boolean cancelled;
    /**
     * The upload or request in flight, if any, kept so cancelPublish can stop it; each is set to
     * null when its callback runs.
     */
    private CtripFileUploader imageUploader;
    private UploadVideo videoUploader;
    private CTHTTPRequest<GsCirPublish> publishRequest;

    @Override
    public void attachView(CirclePublishContract.PublishView view) {
        this.view = view;
    }

    @Override
    public void init(long articleId, Context context, long quanziId, String quanziName) {
        this.articleId = articleId;
        this.context = context;
        this.quanziId = quanziId;
        this.quanziName = quanziName;
    }

    /**
     * A positive articleId opens that published post to be edited. Otherwise the page starts a
     * new post: from the kept draft of the same circle (which is then forgotten; leaving the page
     * again offers to keep it anew), else empty.
     */
    @Override
    public void loadDraft(int editType, long articleId) {
        // The parameter, not the field set by init, chooses the mode. An edited post is fetched
        // from the server behind a loading state, and on failure the page only shows a toast and
        // stays unfilled.
        if (articleId > 0) {
            view.showLoading();
            GSApiManager.getCirclePost(articleId, new GSCallback<GsCirPbDto>() {
                @Override
                public void onSuccess(GsCirPbDto result) {
                    if (!isViewActive()) {
                        return;
                    }
                    view.dismissLoading();
                    if (result == null) {
                        view.showToastMessage("加载失败");
                        return;
                    }
                    // Reported as an edit (1) and then forced onto the page, so the fetched post
                    // replaces whatever the page holds.
                    view.onDraftLoaded(1, result);
                    view.onDraftRefreshed(result, true);
                }

                @Override
                public void onFailure(Integer httpCode, String msg) {
                    if (!isViewActive()) {
                        return;
                    }
                    view.dismissLoading();
                    view.showToastMessage(TextUtils.isEmpty(msg) ? "加载失败" : msg);
                }
            });
            return;
        }

        GsCirPbDto dto = null;
        GsCirPbDto draft = TravelShotDraftManager.loadDraft(context, GsCirPbDto.class);
        // Only a draft of this same circle is used and then deleted; a draft of another circle
        // stays stored untouched, and the page starts empty.
        if (draft != null && draft.getQuanziDto() != null && draft.getQuanziDto().getId() == quanziId) {
            TravelShotDraftManager.deleteDraft(context, GsCirPbDto.class);
            dto = draft;
        }
        // Even an empty post carries the circle from init, as onDraftLoaded expects.
        if (dto == null) {
            dto = new GsCirPbDto();
            GsCirQZInfoDto quanzi = new GsCirQZInfoDto();
            quanzi.setId(quanziId);
            quanzi.setQuanziName(quanziName);
            dto.setQuanziDto(quanzi);
        }
        view.onDraftLoaded(0, dto);
        view.onDraftRefreshed(dto, false);
    }

    @Override
    public void loadQuanziInfo(long quanziId) {
        GSApiManager.getCircleSummary(quanziId, new GSCallback<GsCirQuanziInfoSummary>() {
            @Override
            public void onSuccess(GsCirQuanziInfoSummary result) {
                if (isViewActive()) {
                    view.onQuanziSummaryLoaded(result);
                }
            }

            @Override
            public void onFailure(Integer httpCode, String msg) {
                if (isViewActive()) {
                    view.showError(msg);
                }
            }
        });
    }

    @Override
    public void publish(final int editType, final GsCirPbDto publishDto) {
        cancelled = false;
        // Media type 3 takes the video path; every other value is published as photos.
        if (publishDto.getMediaType() == 3) {
            publishVideoPost(editType, publishDto);
        } else {
            publishPhotoPost(editType, publishDto);
        }
    }

    @Override
    public void cancelPublish() {
        // Set first, so a callback that is already queued still sees the cancel even if the cancel
        // calls below cannot stop it.
        cancelled = true;
        if (imageUploader != null) {
            imageUploader.cancelAll();
            imageUploader = null;
        }
        if (videoUploader != null) {
            videoUploader.cancelUploadVideo();
            videoUploader = null;
        }
        if (publishRequest != null) {
            GSApiManager.cancel(publishRequest);
            publishRequest = null;
        }
    }

    /**
     * Uploads the photos that are still local files (edited posts keep their published photos by
     * id), names each by its remote file name, and gives a cover without an image id the first
     * photo's file name.
     */
    private void publishPhotoPost(final int editType, final GsCirPbDto publishDto) {
        final List<GsImageInfo> localImages = new ArrayList<>();
        final ArrayList<CtripFileUploader.ImageUploadOption> options = new ArrayList<>();
        if (publishDto.getNodes() != null) {
            for (GsPublishNode node : publishDto.getNodes()) {
                GsImageInfo image = node.getImageInfo();
                // Skips nodes without a photo, and photos with a nonzero image id, which are
                // already published and are kept by that id.
                if (image == null || image.getImageId() != 0) {
                    continue;
                }
                // Uploads the filtered copy when there is one, otherwise the original; a remote
                // URL gives a null path, and that photo is left as it is.
                String path = localPath(TextUtils.isEmpty(image.getOriginalFilterUrl()) ? image.getOriginalUrl() : image.getOriginalFilterUrl());
                if (path == null) {
                    continue;
                }
                options.add(uploadOption(path));
                localImages.add(image);
            }
        }
        // Nothing local to upload, so the post goes straight to the server.
        if (options.isEmpty()) {
            submit(editType, publishDto);
            return;
        }
        imageUploader = new CtripFileUploader();
        CtripFileUploader.ExtraConfig extraConfig = new CtripFileUploader.ExtraConfig();
        extraConfig.isConcurrent = false;
        // A one-element array, so the anonymous callback can count finished uploads.
        final int[] done = {0};
        imageUploader.uploadImageFileList(options, extraConfig, new CtripFileUploader.UploadFileListCallBack() {
            @Override
            public void process(CtripFileUploader.UploadResultInfo uploadResultInfo) {
                if (cancelled || !isViewActive()) {
                    return;
                }
                done[0]++;
                // Maps finished uploads onto 0..UPLOAD_PERCENT with integer division: with 3
                // photos the bar shows 30, 60 and 90, and with 7 it shows 12 after the first.
                view.onUploadProgress(done[0] * UPLOAD_PERCENT / options.size());
            }

            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> results) {
                imageUploader = null;
                if (cancelled) {
                    return;
                }
                // Pairs result i with localImages i, the photo whose option was added at index i;
                // the first failed result stops the publish with an error, and nothing is sent.
                for (int i = 0; i < results.size(); i++) {
                    if (!results.get(i).uploadResult) {
                        fail("图片上传失败");
                        return;
                    }
                    localImages.get(i).setFname(results.get(i).remoteFileName);
                }
                // A cover with image id 0 is not yet published, so it takes the file name of the
                // first node's photo once that photo has one.
                GsCoverImage cover = publishDto.getCoverImage();
                GsImageInfo first = publishDto.getNodes().get(0).getImageInfo();
                if (cover != null && cover.getImageId() == 0 && first != null && !TextUtils.isEmpty(first.getFname())) {
                    cover.setFname(first.getFname());
                }
                submit(editType, publishDto);
            }
        });
    }

    /**
     * A new video goes up after its cover: the cover's remote file name and the video's id are
     * put into the post. An edited post keeps its published video.
     */
    private void publishVideoPost(final int editType, final GsCirPbDto publishDto) {
        final GsVideoInfo video = findVideo(publishDto);
        final GsCoverImage cover = publishDto.getCoverImage();
        // No upload when there is no video, when the video already has an id (a published video),
        // or when it has no URL.
        if (video == null || video.getVideoId() != 0 || TextUtils.isEmpty(video.getVideoUrl())) {
            submit(editType, publishDto);
            return;
        }
        // A remote or absent cover needs no upload, so the video goes up at once.
        String coverPath = cover == null ? null : localPath(cover.getOriginalUrl());
        if (coverPath == null) {
            uploadVideo(editType, publishDto, video);
            return;
        }
        ArrayList<CtripFileUploader.ImageUploadOption> options = new ArrayList<>(1);
        options.add(uploadOption(coverPath));
        imageUploader = new CtripFileUploader();
        CtripFileUploader.ExtraConfig extraConfig = new CtripFileUploader.ExtraConfig();
        extraConfig.isConcurrent = false;
        imageUploader.uploadImageFileList(options, extraConfig, new CtripFileUploader.UploadFileListCallBack() {
            @Override
            public void process(CtripFileUploader.UploadResultInfo uploadResultInfo) {
            }

            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> results) {
                imageUploader = null;
                if (cancelled) {
                    return;
                }
                if (results.isEmpty() || !results.get(0).uploadResult) {
                    fail("封面上传失败");
                    return;
                }
                cover.setFname(results.get(0).remoteFileName);
                // Clearing the URL makes localPath return null for the cover, so a later publish
                // of the same dto does not upload the cover again.
                cover.setOriginalUrl(null);
                if (isViewActive()) {
                    // The cover counts as the first 10 percent of the bar.
                    view.onUploadProgress(10);
                }
                uploadVideo(editType, publishDto, video);
            }
        });
    }

    private void uploadVideo(final int editType, final GsCirPbDto publishDto, final GsVideoInfo video) {
        videoUploader = new UploadVideo(localPath(video.getVideoUrl()), new UploadVideo.VideoUploadCallback() {
            @Override
            public void complete(long videoId, long bizType) {
                videoUploader = null;
                if (cancelled) {
                    return;
                }
                // Writes the id from the video service into the node's video; the server receives
                // this id, and a later publish of the same dto skips the upload because of it.
                video.setVideoId(videoId);
                submit(editType, publishDto);
            }

            @Override
            public void fail(Exception e) {
                videoUploader = null;
                if (!cancelled) {
                    PublishPresenterImpl.this.fail("视频上传失败");
                }
            }
        }, UPLOAD_CHANNEL);
        videoUploader.setProgressCallback(new IVideoProgressCallBack() {
            @Override
            public void onUpdate(int progress) {
                if (!cancelled && isViewActive()) {
                    // Maps the video's 0..100 onto 10..90: progress 50 gives 10 + 50 * 80 / 100 =
                    // 50.
                    view.onUploadProgress(10 + progress * (UPLOAD_PERCENT - 10) / 100);
                }
            }
        });
        videoUploader.uploadVideo();
    }

    private void submit(int editType, GsCirPbDto publishDto) {
        // A cancel that lands between the end of an upload and this point stops the post from
        // being sent.
        if (cancelled) {
            return;
        }
        if (isViewActive()) {
            // The uploads are done, so the bar sits at 90 while the request runs.
            view.onUploadProgress(UPLOAD_PERCENT);
        }
        // The article id goes with the request only for an edit; a new post sends 0.
        publishRequest = GSApiManager.publishCirclePost(publishDto, editType, editType == 1 ? articleId : 0, new GSCallback<GsCirPublish>() {
            @Override
            public void onSuccess(GsCirPublish result) {
                publishRequest = null;
                if (!isViewActive()) {
                    return;
                }
                // Success needs a result whose inner result flag is true; anything else fails with
                // the server's text, or with a fixed message when that text is empty.
                if (result != null && result.getResult() != null && result.getResult().isResult()) {
                    view.onUploadProgress(100);
                    view.onPublishSuccess(result);
                } else {
                    fail(result != null && result.getResult() != null && !TextUtils.isEmpty(result.getResult().getResultText())
                            ? result.getResult().getResultText() : "发布失败");
                }
            }

            @Override
            public void onFailure(Integer httpCode, String msg) {
                publishRequest = null;
                fail(TextUtils.isEmpty(msg) ? "发布失败" : msg);
            }
        });
    }

    /**
     * Closes the publishing dialog before reporting the failure, and reports nothing when the page
     * is gone.
     */
    private void fail(String msg) {
        if (!isViewActive()) {
            return;
        }
        view.dismissLoadingDialog();
        view.onPublishFailed(msg);
    }

    private static CtripFileUploader.ImageUploadOption uploadOption(String path) {
        CtripFileUploader.ImageUploadOption option = new CtripFileUploader.ImageUploadOption();
        option.channel = UPLOAD_CHANNEL;
        option.filePath = path;
        option.isPublic = true;
        // Photos are uploaded as public files, with their EXIF data kept and no rotation by the
        // uploader.
        option.needExif = true;
        option.needRotate = false;
        return option;
    }

    private boolean isViewActive() {
        return view != null && view.isActive();
    }

    private static GsVideoInfo findVideo(GsCirPbDto publishDto) {
        if (publishDto.getNodes() == null) {
            return null;
        }
        // The first node that carries a video wins; later ones are ignored.
        for (GsPublishNode node : publishDto.getNodes()) {
            if (node.getVideoInfo() != null) {
                return node.getVideoInfo();
            }
        }
        return null;
    }

    /**
     * The file path of a local picture or video ("file://..." or a plain path), or null for a
     * remote one.
     */
    private static String localPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith(FILE_PREFIX)) {
            return url.substring(FILE_PREFIX.length());
        }
        return url.startsWith("/") ? url : null;
    }
}
