/*
 * Videos are uploaded strictly one at a time: each upload's completion or failure callback starts
 * the next one by index, so the list order is kept. The shared uploaded list collects only the
 * successes and is handed to onAllUploaded once the index reaches the end.
 */
package ctrip.android.destination.story.write.net;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.destination.story.write.tmpModel.VideoInfo;
import ctrip.android.destination.view.comment.net.UploadVideo;

/**
 * Uploads the story's videos one after another. Each video's outcome goes to onUploaded; onAllUploaded
 * then gets the successful ones only. Callbacks come on the main thread.
 */
public class GSVideoUploader {

    private static final String CHANNEL = "tg";

    public interface UploadListener {
        void onUploaded(VideoUploadResult result);

        void onAllUploaded(List<VideoUploadResult> results);
    }

    public static class VideoUploadResult {
        /** The instance that was handed to uploadVideos. */
        public VideoInfo videoInfo;
        public long VideoFileId;
        public boolean Result;
    }

    public void uploadVideos(List<VideoInfo> videos, UploadListener listener) {
        // A copy is walked, so later changes to the caller's list do not affect which videos are
        // uploaded.
        uploadNext(new ArrayList<>(videos), 0, new ArrayList<VideoUploadResult>(), listener);
    }

    private void uploadNext(final List<VideoInfo> videos, final int index, final List<VideoUploadResult> uploaded,
                            final UploadListener listener) {
        // An empty list reaches this at once, and onAllUploaded gets an empty list synchronously
        // on the calling thread.
        if (index == videos.size()) {
            listener.onAllUploaded(uploaded);
            return;
        }
        final VideoUploadResult result = new VideoUploadResult();
        result.videoInfo = videos.get(index);
        new UploadVideo(result.videoInfo.getVideoPath(), new UploadVideo.VideoUploadCallback() {
            @Override
            public void complete(long videoId, long bizType) {
                result.VideoFileId = videoId;
                result.Result = true;
                uploaded.add(result);
                listener.onUploaded(result);
                // onUploaded for this video always runs before the next upload starts.
                uploadNext(videos, index + 1, uploaded, listener);
            }

            @Override
            public void fail(Exception e) {
                // A failed video keeps VideoFileId 0 and is not added to uploaded, but the chain
                // still moves on.
                result.Result = false;
                listener.onUploaded(result);
                uploadNext(videos, index + 1, uploaded, listener);
            }
        }, CHANNEL).uploadVideo();
    }
}
