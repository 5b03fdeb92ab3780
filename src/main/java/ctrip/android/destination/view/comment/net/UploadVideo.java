/*
 * Sends one video/upload request carrying the file path and channel, then passes the answer's
 * videoId and bizType, or the error, to the callback. The request is kept in a field so that
 * cancelUploadVideo can cancel it, and each uploadVideo call replaces it with a new one.
 */
package ctrip.android.destination.view.comment.net;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;

/**
 * Uploads a video file in one request to the video service of a channel; the answer is the video's id.
 * Callbacks come on the main thread. uploadVideo() may be called again after a failure.
 */
public class UploadVideo {

    public interface VideoUploadCallback {
        void complete(long videoId, long bizType);

        void fail(Exception e);
    }

    private final String videoPath;
    private final VideoUploadCallback callback;
    private final String channel;
    private IVideoProgressCallBack progressCallback;
    /**
     * The last request started, which is null until uploadVideo runs.
     */
    private CTHTTPRequest<JSONObject> request;

    public UploadVideo(String videoPath, VideoUploadCallback callback, String channel) {
        this.videoPath = videoPath;
        this.callback = callback;
        this.channel = channel;
    }

    public void setProgressCallback(IVideoProgressCallBack progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void uploadVideo() {
        JSONObject body = new JSONObject();
        body.put("filePath", videoPath);
        body.put("channel", channel);
        request = CTHTTPRequest.buildHTTPRequest("video/upload", body, JSONObject.class);
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<JSONObject>() {
            @Override
            public void onResponse(CTHTTPResponse<JSONObject> response) {
                // A single request has no intermediate progress, so the progress callback hears
                // 100 once the answer arrives and nothing on failure.
                if (progressCallback != null) {
                    progressCallback.onUpdate(100);
                }
                // getLongValue gives 0 for a missing key, so an answer without videoId reports id
                // 0.
                callback.complete(response.responseBean.getLongValue("videoId"), response.responseBean.getLongValue("bizType"));
            }

            @Override
            public void onError(CTHTTPError<CTHTTPRequest<JSONObject>> error) {
                callback.fail(error.exception);
            }
        });
    }

    public void cancelUploadVideo() {
        CTHTTPClient.getInstance().cancelRequest(request);
    }
}
