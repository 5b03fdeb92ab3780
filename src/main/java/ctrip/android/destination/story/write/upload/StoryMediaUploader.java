/*
 * Uploads a story's images and videos through one shared instance. Each upload method maps the
 * StoryEditModel list to the uploader's input, sends progress for each successful item with a
 * running count, and ends with onSuccess or onFailure on completion. A null or empty list calls
 * onSuccess at once, so callback must not be null there. Each image upload gets a new
 * CtripFileUploader, while videos reuse the constructor's GSVideoUploader.
 */
package ctrip.android.destination.story.write.upload;

import ctrip.android.destination.story.write.models.StoryEditModel;
import ctrip.android.destination.story.write.net.GSVideoUploader;
import ctrip.android.destination.story.write.tmpModel.VideoInfo;
import ctrip.business.pic.picupload.CtripFileUploader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * 封装了图片以及视频上传类 CtripFileUploader, GSVideoUploader. 在使用的时候要注意上传前删除列表没有数据时， uploader 没初始化。
 * </p>
 */
public class StoryMediaUploader {
	public static final String LOG_TAG = StoryMediaUploader.class.getCanonicalName();

	public interface VideoUploadCallback {
		void onSuccess();

		void onProgress(int current, int all, GSVideoUploader.VideoUploadResult result);

		void onFailure();
	}

	public interface ImageUploadCallback {
		void onSuccess();

		void onProgress(int current, int all, CtripFileUploader.UploadResultInfo result);

		void onFailure();
	}

	private static StoryMediaUploader INSTANCE = new StoryMediaUploader();

	public static StoryMediaUploader getInstance() {
		return INSTANCE;
	}

	/**
	 * Set true when an upload starts and back to false in its completion callback.
	 */
	private boolean imageUploading = false;
	private boolean videoUploading = false;
	private CtripFileUploader imageUploader;
	private GSVideoUploader videoUploader;

	private StoryMediaUploader() {
		videoUploader = new GSVideoUploader();
	}

	public void uploadImages(List<StoryEditModel> images, final ImageUploadCallback callback) {
		if (images == null || images.size() == 0) {
			callback.onSuccess();
			return;
		}

		imageUploading = true;
		// Replaces the previous call's uploader in the field.
		imageUploader = new CtripFileUploader();
		final int all = images.size();
		// Counts only successful items, so if one of 3 images fails, progress reaches 2 of 3 and
		// complete reports onFailure. The counter is atomic because the config asks for concurrent
		// upload.
		final AtomicInteger counter = new AtomicInteger(0);
		CtripFileUploader.ExtraConfig config = new CtripFileUploader.ExtraConfig();
		config.isConcurrent = true;
		imageUploader.uploadImageFileList(toImageUploadOptions(images), config, new CtripFileUploader.UploadFileListCallBack() {
			@Override
			public void process(CtripFileUploader.UploadResultInfo uploadResultInfo) {
				if (callback != null && uploadResultInfo.uploadResult) {
					callback.onProgress(counter.incrementAndGet(), all, uploadResultInfo);
				}
			}

			@Override
			public void complete(ArrayList<CtripFileUploader.UploadResultInfo> results) {
				imageUploading = false;
				boolean totalSuccess = true;
				// Success needs every result flagged true; an empty result list counts as success.
				for (CtripFileUploader.UploadResultInfo result : results) {
					if (result.uploadResult == false) totalSuccess = false;
				}

				if (callback != null) {
					if (totalSuccess) callback.onSuccess();
					else callback.onFailure();
				}
			}
		});
	}

	public void uploadVideos(List<StoryEditModel> videos, final VideoUploadCallback callback) {
		if (videos == null || videos.size() == 0) {
			callback.onSuccess();
			return;
		}

		videoUploading = true;
		final int all = videos.size();
		final AtomicInteger counter = new AtomicInteger(0);
		videoUploader.uploadVideos(toVideoInfos(videos), new GSVideoUploader.UploadListener() {
			@Override
			public void onUploaded(GSVideoUploader.VideoUploadResult result) {
				if (callback != null && result.Result) {
					callback.onProgress(counter.incrementAndGet(), all, result);
				}
			}

			@Override
			public void onAllUploaded(List<GSVideoUploader.VideoUploadResult> results) {
				videoUploading = false;
				if (callback != null) {
					// Success compares the result count with the video count, not each Result
					// flag: 3 videos with 2 results give onFailure.
					if (all == results.size()) callback.onSuccess();
					else callback.onFailure();
				}
			}
		});
	}

	public static List<CtripFileUploader.ImageUploadOption> toImageUploadOptions(List<StoryEditModel> images) {
		List<CtripFileUploader.ImageUploadOption> options = new ArrayList<>();
		for (StoryEditModel model : images) {
			CtripFileUploader.ImageUploadOption option = new CtripFileUploader.ImageUploadOption();
			// Each option takes the model's cached path as a public file with needExif set.
			option.filePath = model.getCachedUrl();
			option.channel = "tg";
			option.isPublic = true;
			option.needExif = true;
			options.add(option);
		}
		return options;
	}

	public static List<VideoInfo> toVideoInfos(List<StoryEditModel> models) {
		List<VideoInfo> videos = new ArrayList<>();
		for (StoryEditModel model : models) {
			videos.add(model.getVideoInfo());
		}
		return videos;
	}
}
