/*
 * Drives a chained upload over the HTTP client. separateUploadVideo first aborts any upload left
 * open, then sends an init request whose answer supplies uploadId. Each part's response triggers
 * the next part through sendPart, and a complete request ends the chain once the offset reaches
 * the file's length. The steps share request, the one in flight, and uploadId, which is non-zero
 * from the init answer until complete or dropUpload resets it. A network or read error goes to
 * callback.fail and stops the chain without aborting.
 */
package ctrip.android.destination.view.comment.net;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.business.videoupload.http.response.VideoUploadCompleteResponse;

/**
 * Uploads a video file in parts: opens an upload, sends the parts in order (reporting progress after
 * each), then closes it; the answer is the video's URL and size. Callbacks come on the main thread.
 * separateUploadVideo() starts over; cancelUploadVideo() and failUploadVideo() drop the open upload.
 */
public class SeparateUploadVideo {

    /**
     * fail receives the HTTP or read exception. separateUploadComplete receives the complete
     * request's answer converted to VideoUploadCompleteResponse.
     */
    public interface VideoSeparateUploadCallback {
        void fail(Exception e);

        void separateUploadComplete(VideoUploadCompleteResponse videoUploadCompleteResponse);
    }

    /**
     * Each part carries 512 KiB of raw bytes, which grows after Base64. For example, a file of
     * 1,258,291 bytes gives parts 0 and 1 of 524,288 bytes and part 2 of 209,715 bytes.
     */
    private static final int PART_SIZE = 512 * 1024;

    private final String videoPath;
    private final VideoSeparateUploadCallback callback;
    private IVideoProgressCallBack progressCallback;
    private CTHTTPRequest<JSONObject> request;
    /**
     * A value of 0 means no upload is open, and dropUpload checks it to decide whether an abort is
     * needed.
     */
    private long uploadId;

    public SeparateUploadVideo(String videoPath, VideoSeparateUploadCallback callback) {
        this.videoPath = videoPath;
        this.callback = callback;
    }

    public void setProgressCallback(IVideoProgressCallBack progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void separateUploadVideo() {
        dropUpload();
        JSONObject body = new JSONObject();
        body.put("fileName", new File(videoPath).getName());
        send("video/separate/init", body, new Step() {
            @Override
            public void next(JSONObject answer) {
                // Parts start at index 0 only after the server has issued the id, because every
                // part body carries it.
                uploadId = answer.getLongValue("uploadId");
                sendPart(0);
            }
        });
    }

    public void cancelUploadVideo() {
        dropUpload();
    }

    /**
     * fail leaves uploadId set, so calling this after a failure aborts the upload the broken chain
     * left open.
     */
    public void failUploadVideo() {
        dropUpload();
    }

    private void sendPart(final int index) {
        // The length is read again for each part. The offset is computed as a long so that index *
        // PART_SIZE cannot overflow an int for large files.
        final long length = new File(videoPath).length();
        long offset = (long) index * PART_SIZE;
        // Reaching or passing the end means all parts were sent, so an empty file goes straight
        // from init to complete.
        if (offset >= length) {
            JSONObject body = new JSONObject();
            body.put("uploadId", uploadId);
            send("video/separate/complete", body, new Step() {
                @Override
                public void next(JSONObject answer) {
                    // The id is cleared before the callback so that a later dropUpload does not
                    // abort a finished upload.
                    uploadId = 0;
                    callback.separateUploadComplete(JSON.toJavaObject(answer, VideoUploadCompleteResponse.class));
                }
            });
            return;
        }
        // The last part is cut to the bytes that remain, for example 209,715 bytes for the
        // 1,258,291-byte file.
        byte[] part = new byte[(int) Math.min(PART_SIZE, length - offset)];
        try (RandomAccessFile in = new RandomAccessFile(videoPath, "r")) {
            in.seek(offset);
            in.readFully(part);
        } catch (IOException e) {
            // A read failure stops the chain here, and uploadId stays set for a later abort.
            callback.fail(e);
            return;
        }
        JSONObject body = new JSONObject();
        body.put("uploadId", uploadId);
        body.put("index", index);
        body.put("data", Base64.encodeToString(part, Base64.NO_WRAP));
        send("video/separate/part", body, new Step() {
            @Override
            public void next(JSONObject answer) {
                if (progressCallback != null) {
                    // Progress comes from the server's received count. For example, 1,048,576
                    // received of 1,258,291 bytes gives 104,857,600 / 1,258,291 = 83, rounded down
                    // by long division.
                    progressCallback.onUpdate((int) (answer.getLongValue("received") * 100 / length));
                }
                sendPart(index + 1);
            }
        });
    }

    private interface Step {
        void next(JSONObject answer);
    }

    private void send(String path, JSONObject body, final Step step) {
        // The request in flight is remembered so that dropUpload can cancel whichever step is
        // running.
        request = CTHTTPRequest.buildHTTPRequest(path, body, JSONObject.class);
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<JSONObject>() {
            @Override
            public void onResponse(CTHTTPResponse<JSONObject> response) {
                step.next(response.responseBean);
            }

            @Override
            public void onError(CTHTTPError<CTHTTPRequest<JSONObject>> error) {
                callback.fail(error.exception);
            }
        });
    }

    /** Stops the running request and tells the server to forget the open upload, if any. */
    private void dropUpload() {
        CTHTTPClient.getInstance().cancelRequest(request);
        request = null;
        if (uploadId != 0) {
            JSONObject body = new JSONObject();
            body.put("uploadId", uploadId);
            // The abort is sent without a callback and is not stored in request, so a later
            // dropUpload cannot cancel it.
            CTHTTPClient.getInstance().sendRequest(CTHTTPRequest.buildHTTPRequest("video/separate/abort", body, JSONObject.class), null);
            uploadId = 0;
        }
    }
}
