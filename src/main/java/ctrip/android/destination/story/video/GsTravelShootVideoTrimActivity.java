/*
 * Hosts a video trimming screen: the static launchers put the input path and mode flags into an
 * Intent, onCreate reads them, wires the trimmer, top bar and cover picker, and starts a worker
 * thread that pulls four frames as cover candidates. When the user saves, the trimmer calls
 * onFinishTrim, which either finishes at once or runs a compression task whose progress drives a
 * loading dialog until onCompressFinished. finishTrim then picks the chosen cover and either opens
 * a publish screen or returns the result to the caller. Cover file paths, the video duration and
 * the metadata-failure flag are written by the frame thread and read later by the trim and
 * compress steps.
 */
package ctrip.android.destination.story.video;
import ctrip.android.destination.story.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirVideoInfo;
import ctrip.android.destination.story.travelshot.util.ExifUtil;
import ctrip.android.destination.story.travelshot.util.AsyncTaskRunner;
import ctrip.android.destination.story.travelshot.util.TravelShotPaths;
import ctrip.android.destination.story.travelshot.circlepubish.GsCirPbActivity;
import ctrip.android.destination.story.travelshot.filter.FileSizeUtil;
import ctrip.android.destination.story.travelshot.publish.ui.GsTravelShotPublishActivity;
import ctrip.android.destination.story.video.listener.TrimActionListener;
import ctrip.android.destination.story.video.util.LoadingHelper;
import ctrip.android.destination.story.video.util.VideoCompressor;
import ctrip.android.destination.story.video.util.DensityUtil;
import ctrip.android.destination.story.video.util.ThumbnailUtil;
import ctrip.android.destination.story.write.util.ImageSizeUtil;
import ctrip.android.destination.story.write.util.ImageSaveUtil;
import ctrip.android.destination.story.write.util.FileNameUtil;
import ctrip.android.destination.story.video.view.GsChooseCoverView;
import ctrip.android.destination.story.video.view.GsVideoTrimTopView;
import ctrip.android.destination.story.video.view.GsVideoTrimmerView;
import ctrip.android.destination.view.GsCommonDialogFragment;
import ctrip.android.destination.view.GsLoadingDialogFragment;
import ctrip.android.destination.view.story.conf.GsTsMobileConfigManager;
import ctrip.android.destination.view.util.TraceUtil;
import ctrip.android.destination.view.widget.GsLoadingDialogCloseCallback;
import ctrip.business.home.HomeABManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as the trimmer's listener, the top bar's listener and the loading dialog's close
 * callback, so every user action comes back into this activity.
 */
public class GsTravelShootVideoTrimActivity extends CtripBaseActivity implements TrimActionListener,
        GsVideoTrimTopView.TopViewListener, GsLoadingDialogCloseCallback {


    /**
     * Read once when the class initialises and handed to the trimmer as its upper limit on clip
     * length.
     */
    public static final int VIDEO_MAX_EDIT_TIME = GsTsMobileConfigManager.getvideoMaxEditTime();

    /**
     * Uses request code 212, so the caller's onActivityResult gets the RESULT_OK intent built in
     * finishTrim; an empty path starts nothing.
     */
    public static void startTrim(FragmentActivity activity, String inPath) {
        if (TextUtils.isEmpty(inPath))
            return;
        Intent intent = new Intent(activity, GsTravelShootVideoTrimActivity.class);
        intent.putExtra("MEDIA_VIDEO_TRIM_IN_PATH", inPath);
        activity.startActivityForResult(intent, 212);
    }

    /**
     * Started without a result; with the special flag set, finishTrim sends the output to the
     * publish screen together with source and timestamp, which also become the top bar's trace
     * parameters.
     */
    public static void startTrimForPublish(FragmentActivity activity, String inPath, boolean isSpecialTravelShot, String source, String timestamp) {
        if (TextUtils.isEmpty(inPath))
            return;
        Intent intent = new Intent(activity, GsTravelShootVideoTrimActivity.class);
        intent.putExtra("MEDIA_VIDEO_TRIM_IN_PATH", inPath);
        intent.putExtra("MEDIA_VIDEO_TRIM_FOR_SPECIAL_TRAVEL_SHOT", isSpecialTravelShot);
        intent.putExtra("PARAMS_SOURCE", source);
        intent.putExtra("TIMES_TAMP", timestamp);
        activity.startActivity(intent);
    }


    public static void startTrimSpecial(FragmentActivity activity, String inPath, boolean isSpecialTravelShot) {
        if (TextUtils.isEmpty(inPath))
            return;
        Intent intent = new Intent(activity, GsTravelShootVideoTrimActivity.class);
        intent.putExtra("MEDIA_VIDEO_TRIM_IN_PATH", inPath);
        intent.putExtra("MEDIA_VIDEO_TRIM_FOR_SPECIAL_TRAVEL_SHOT", isSpecialTravelShot);
        activity.startActivity(intent);
    }

    /**
     * Sets video_compressed to false so the size check in onFinishTrim may compress; the circle
     * flag sends the output to the circle publish screen.
     */
    public static void startByCircle(FragmentActivity activity, String inPath, boolean isForCircle) {
        if (TextUtils.isEmpty(inPath))
            return;
        Intent intent = new Intent(activity, GsTravelShootVideoTrimActivity.class);
        intent.putExtra("MEDIA_VIDEO_TRIM_IN_PATH", inPath);
        intent.putExtra("MEDIA_VIDEO_TRIM_FOR_SPECIAL_CIRCLE", isForCircle);
        intent.putExtra("video_compressed", false);
        Log.i("VideoTrim>>>", "startByCircle videoPath=" + inPath + "   isForCirCle" + isForCircle);
        activity.startActivity(intent);
    }

    /**
     * publishFrom swaps the top bar's back image, and a given cover path is handed to the cover
     * view as its upload cover.
     */
    public static void startTrimForResult(FragmentActivity activity, String inPath, boolean videoCompressed, boolean isVideoLand, String coverPath, boolean publishFrom) {
        if (TextUtils.isEmpty(inPath))
            return;
        Intent intent = new Intent(activity, GsTravelShootVideoTrimActivity.class);
        intent.putExtra("MEDIA_VIDEO_TRIM_IN_PATH", inPath);
        intent.putExtra("video_compressed", videoCompressed);
        intent.putExtra("is_video_land", isVideoLand);
        intent.putExtra("video_cover", coverPath);
        intent.putExtra("publish_from", publishFrom);
        activity.startActivityForResult(intent, 212);
    }

    /**
     * The request code is used both as the result code and as an extra that onCreate reads back; a
     * value of 10 makes isForCircle() true. A null info or an empty path starts nothing.
     */
    public static void startTrimWithVideoInfo(FragmentActivity activity, GsCirVideoInfo videoInfo, int requestCode) {
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getVideoPath())) {
            Intent intent = new Intent(activity, GsTravelShootVideoTrimActivity.class);
            intent.putExtra("MEDIA_VIDEO_TRIM_IN_PATH", videoInfo.getVideoPath());
            intent.putExtra("video_compressed", videoInfo.getVideoCompressed());
            intent.putExtra("is_video_land", videoInfo.getIsVideoLand());
            intent.putExtra("video_cover", videoInfo.getVideoCoverPath());
            intent.putExtra("video_request_code", requestCode);
            activity.startActivityForResult(intent, requestCode);
        }
    }


    private GsVideoTrimmerView trimmerView;
    private GsChooseCoverView coverView;
    private GsVideoTrimTopView topView;

    /**
     * 压缩中弹框
     */
    GsLoadingDialogFragment loadingDialog;

    /**
     * Highest percentage shown so far; updateCoverProgress only raises it, and both cancelCompress
     * and onCompleteClick reset it to 0.
     */
    private int coverProgress;
    private String inPath = "";

    private boolean videoCompressed;
    private boolean isVideoLand;
    private boolean isForCircle;
    private String coverPath;
    private String videoPath;
    private long videoDuration;


    private boolean isPublishFrom;

    /**
     * Full-size frame files saved by extractCoverFrames, in the same order as the thumbnails sent
     * to the cover view, so a cover index from the view maps into this list.
     */
    private List<String> coverPaths = new ArrayList<>();

    /**
     * Posts work to the frame-extraction HandlerThread; onDestroy quits its looper.
     */
    private Handler compressHandler;
    private TrimCompressTask trimTask;
    /**
     * Created on the main thread in initWorker, so messages sent to it are handled on the main
     * thread.
     */
    private ThumbHandler resultHandler;

    /**
     * Holds the activity weakly so a queued message does not keep a destroyed activity reachable;
     * message 1 carries the thumbnail list under cover_thumbs.
     */
    private static class ThumbHandler extends Handler {
        private WeakReference<GsTravelShootVideoTrimActivity> activityRef;

        public ThumbHandler(GsTravelShootVideoTrimActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Dismisses the loading indicator that initWorker showed; the thumbnails are
                // passed on only if the activity is still alive.
                LoadingHelper.dismiss(activityRef.get());
                Bundle bundle = msg.getData();
                ArrayList<Bitmap> bitmaps = bundle.getParcelableArrayList("cover_thumbs");
                if (activityRef.get() != null) {
                    activityRef.get().showCovers(bitmaps);
                }
            }
        }
    }

    public void showCovers(ArrayList<Bitmap> bitmaps) {
        coverView.refreshCoverList(bitmaps);
    }

    private String createTime;
    private String paramsSource = "";
    private String timestamp = "";

    /**
     * Runs the trace off the main thread because it reads the file size from disk.
     */
    private void reportVideoOpen(String inPath) {
        AsyncTaskRunner.runInBackground(() -> {
            traceVideoOpen(inPath);
        });
    }

    private static void traceVideoOpen(String inPath) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("videoPath", inPath);
            params.put("videoSize", ImageSizeUtil.getFileSize(inPath));
            TraceUtil.logDevTrace("o_dest_videoEdit_in", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 10 counts as circle mode even when the circle flag is absent.
     */
    private boolean isForCircle() {
        return isForCircle || requestCode == 10;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CtripStatusBarUtil.setStatusBarForWhiteTitleBar(this);
        setContentView(R.layout.gs_layout_travelshot_video_trim_activity);
        isSlideSwitch = false;

        if (getIntent() != null) {
            getIntent();
            inPath = getIntent().getStringExtra("MEDIA_VIDEO_TRIM_IN_PATH");
            // 视频是否压缩过，如果上游已经压过，这边就不压
            videoCompressed = getIntent().getBooleanExtra("video_compressed", false);
            isVideoLand = getIntent().getBooleanExtra("is_video_land", false);
            coverPath = getIntent().getStringExtra("video_cover");
            isSpecialTravelShot = getIntent().getBooleanExtra("MEDIA_VIDEO_TRIM_FOR_SPECIAL_TRAVEL_SHOT", false);
            isForCircle = getIntent().getBooleanExtra("MEDIA_VIDEO_TRIM_FOR_SPECIAL_CIRCLE", false);

            // Read from the source file before trimming and passed on as the video's create time
            // to the publish screen or to the result info.
            createTime = ExifUtil.getCreateTime(inPath);

            requestCode = getIntent().getIntExtra("video_request_code", 0);
            isPublishFrom = getIntent().getBooleanExtra("publish_from", false);
            this.paramsSource = getIntent().getStringExtra("PARAMS_SOURCE");
            this.timestamp = getIntent().getStringExtra("TIMES_TAMP");
            reportVideoOpen(inPath);
        }
        Log.i("VideoTrim>>>", "onCreate isForCircle" + isForCircle);
        trimmerView = findViewById(R.id.gs_travelshot_video_trimmer);
        trimmerView.setFromCircle(isForCircle());
        trimmerView.setMaxDuration(VIDEO_MAX_EDIT_TIME);
        trimmerView.setOnTrimVideoListener(this);

        // Any exception from loading the video or wiring the views shows a toast and closes the
        // screen.
        try {
            trimmerView.setVideoURI(Uri.parse(inPath), videoCompressed, isVideoLand);
            trimmerView.setGsTrimCallBack(new GsVideoTrimmerView.TrimStartListener() {
                @Override
                public void onTrimStart() {
                    loadingDialog = new GsLoadingDialogFragment();
                    // Shows the compressing text only when the experiment value is A and metadata
                    // was read, the same test onFinishTrim uses before it considers compression;
                    // metaFailed is set by the frame thread, so its value at trim start decides.
                    if ("A".equalsIgnoreCase(HomeABManager.getAbResultByCode("210415_UCC_video", "A")) && !metaFailed) {
                        loadingDialog.setName("视频压缩中，请稍后…");
                    } else {
                        loadingDialog.setName("视频处理中，请稍候…");
                    }
                    loadingDialog.setOnClickListener(GsTravelShootVideoTrimActivity.this);
                    // The dialog cannot be dismissed with back; its click callback reaches
                    // onDialogCloseClick, which cancels compression.
                    loadingDialog.setCancelable(false);
                    loadingDialog.updateProgress(0);
                    loadingDialog.show(getSupportFragmentManager(), "travelshootCopressing");
                }
            });
            topView = findViewById(R.id.gs_travelshot_video_top_view);
            if (isPublishFrom) {
                topView.setBackImg();
            }
            topView.setTopViewListener(this);
            // Delete is offered only for an already compressed video; confirming it goes through
            // finishWithCover.
            if (videoCompressed) {
                topView.setDeleteVisibility(true);
            }
            Map<String, Object> traceParams = new HashMap<>();
            traceParams.put("source", this.paramsSource);
            traceParams.put("timestamp", this.timestamp);
            topView.seTraceParams(traceParams);
            coverView = findViewById(R.id.gs_travelshot_video_cover_view);
            coverView.setOnItemClickListener(new GsChooseCoverView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    // Position 4 is traced as an uploaded cover and any other position as a frame
                    // selection; nothing is traced outside circle mode.
                    if (pos == 4) {
                        if (isForCircle()) {
                            TraceUtil.write("c_gs_tripshoot_circle_videoedit_uploadcover");
                        }
                    } else {
                        if (isForCircle()) {
                            TraceUtil.write("c_gs_tripshoot_circle_videoedit_selectcover");
                        }
                    }
                }
            });
            if (coverPath != null) {
                coverView.setUploadCoverString(coverPath);
            }
            // Starts frame extraction, whose thumbnails reach coverView through ThumbHandler.
            initWorker();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.showToast("无法播放该视频");

            finish();
        }

    }


    /**
     * Stops the trimmer's own job and the compression task, then resets progress so the next
     * save's dialog starts from 0.
     */
    public void cancelCompress() {
        TraceUtil.write("c_gs_tripshoot_publish_cancelcompress");
        if (trimmerView != null) {
            trimmerView.cancelTrimVideo();
        }
        if (trimTask != null) {
            trimTask.cancelTask();
            trimTask = null;
        }
        dismissLoading();
        coverProgress = 0;
    }

    public void dismissLoading() {
        // Skipped while finishing; dismissing with state loss allowed lets it run even after the
        // activity state was saved, such as when compression ends in the background.
        if (loadingDialog != null && !isFinishing() && loadingDialog.isVisible()) {
            loadingDialog.dismissAllowingStateLoss();
        }

    }

    public void initWorker() {
        // Each call starts a new thread; quitting the looper in onDestroy is what ends it.
        HandlerThread trimThread = new HandlerThread("GsTravelShotVideoTrimCompress");
        trimThread.start();
        LoadingHelper.show(this);

        resultHandler = new ThumbHandler(this);
        compressHandler = new Handler(trimThread.getLooper());
        compressHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(inPath)) {
                    extractCoverFrames(inPath);
                }
            }
        });
    }

    private long startTime;

    /**
     * Runs on the worker thread: reads duration and size metadata, saves four evenly spaced frames
     * as files and posts 60dp thumbnails to the main thread.
     */
    private void extractCoverFrames(String videoPath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(videoPath);
        String videoDurationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String videoWidthStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String videoHeightStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String videoRotationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // Any missing field sets metaFailed, which later rules out compression in onFinishTrim and
        // changes the dialog text.
        if (videoDurationStr == null || videoWidthStr == null || videoHeightStr == null || videoRotationStr == null) {
            Map<String, Object> map = new HashMap<>();
            map.put("path", this.videoPath);
            TraceUtil.logDevTrace("tripshoot_retrieve_video_meta_failed", map);
            metaFailed = true;
        }
        // A missing duration makes parseLong throw here and leaves videoDuration at 0, so every
        // frame below is taken at time 0.
        try {
            videoDuration = Long.parseLong(videoDurationStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The duration in ms is split in four with integer division, then scaled to microseconds
        // for getFrameAtTime: 10000 ms gives 2500, so frames come from 0, 2.5 s, 5 s and 7.5 s,
        // and none from the last quarter.
        double timeInterval = videoDuration / 4;
        timeInterval = timeInterval * 1000;


        final int THUMBNAIL_SIZE = DensityUtil.dp2px(this, 60);

        ArrayList<Bitmap> thumbnailAll = new ArrayList<>(4);

        try {

            for (int i = 0; i < 4; i++) {
                double startPos = 0;
                double frameTime = startPos + (i * timeInterval);
                // Takes the nearest sync frame, so the captured time can be earlier or later than
                // frameTime.
                Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime((long) frameTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                // A null frame is skipped in both lists, so they stay aligned but may hold fewer
                // than four entries.
                if (frameAtTime != null) {
                    String fileImageFullPath = "";
                    // Special mode writes to the shared image folder with no extension; other
                    // modes write to the travel-shot folder with .jpeg.
                    if (isSpecialTravelShot) {
                        fileImageFullPath = ImageSaveUtil.imageDir + "/" + FileNameUtil.newFileName();
                        File fileImage = new File(ImageSaveUtil.imageDir);
                        if (!fileImage.exists()) {
                            fileImage.mkdirs();
                        }

                    } else {
                        fileImageFullPath = TravelShotPaths.imageDir + "/" + FileNameUtil.newFileName() + ".jpeg";
                        File fileImage = new File(TravelShotPaths.imageDir);
                        if (!fileImage.exists()) {
                            fileImage.mkdirs();
                        }
                    }
                    ImageSaveUtil.saveBitmap(fileImageFullPath, frameAtTime);
                    coverPaths.add(fileImageFullPath);

                    Bitmap thumbnail = ThumbnailUtil.createThumbnail(frameAtTime, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
                    thumbnailAll.add(thumbnail);
                }
            }
            mediaMetadataRetriever.release();

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("cover_thumbs", thumbnailAll);

            Message message = Message.obtain();
            message.what = 1;
            message.setData(bundle);
            // Delivered to ThumbHandler on the main thread as message 1.
            resultHandler.sendMessage(message);
        } catch (final Throwable e) {
            // release() declares a checked IOException; rethrow it unchanged
            throw sneakyThrow(e);
        }
    }


    @Override
    public void onStartTrim() {
        // Marks the start of the span that onCompressFinished reports as duration.
        startTime = System.currentTimeMillis();
    }


    /**
     * Set by the frame thread and read on the main thread at trim start and at finish.
     */
    private boolean metaFailed = false;

    @Override
    public void onFinishTrim(Uri uri) {
        // Compression is considered only when the experiment value is A, metadata was read, the
        // file exceeds the configured size, compression is enabled and the input was not already
        // compressed; every other case finishes at once with the trimmed file.
        String ab = HomeABManager.getAbResultByCode("210415_UCC_video", "A");

        videoPath = uri.getPath();

        if (!"A".equalsIgnoreCase(ab) || metaFailed) {
            finishTrim(videoPath);
            return;
        }

        long maxSize = GsTsMobileConfigManager.getVideoNeedCompressSizeAndroid();
        File sourceFile = new File(videoPath);

        // Whole megabytes by integer division: 157,286,400 bytes gives 150, so a file just under
        // 151 MB with a limit of 150 does not count as over it.
        long sourceSize = FileSizeUtil.getFileSize(sourceFile) / 1024 / 1024;

        if (sourceSize > maxSize) {
            //视频很大时需要弹框
            if (GsTsMobileConfigManager.getNeedCompressVideo()) {
                if (videoCompressed) {
                    finishTrim(videoPath);
                } else {
                    startCompressTask();
                }
            } else {
                finishTrim(videoPath);
            }
        } else {
            //视频很小直接返回
            finishTrim(videoPath);
        }
    }

    private void startCompressTask() {
        // Passing the duration in ms times 10 lets the task turn progress into a percentage.
        trimTask = new TrimCompressTask(videoPath, this, videoDuration * 10);
        // Each task gets a fresh single-thread executor, so it runs on its own thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        trimTask.executeOnExecutor(executor);
        // The task handed over still runs; the thread ends after it.
        executor.shutdown();
    }

    @Override
    public void onCancelTrim() {
        trimmerView.destroy();
        finish();
    }


    /**
     * Compresses the trimmed file off the main thread, publishes progress to the loading dialog
     * and, on success, passes the output path to onCompressFinished.
     */
    private static class TrimCompressTask extends AsyncTask<Long, Long, Boolean> {
        private String sourcePath;
        private WeakReference<GsTravelShootVideoTrimActivity> activityRef;
        private long maxDuration;
        private VideoCompressor compressor;

        public TrimCompressTask(String sourcePath, GsTravelShootVideoTrimActivity activity, long maxDuration) {
            this.sourcePath = sourcePath;
            this.maxDuration = maxDuration;
            this.activityRef = new WeakReference<>(activity);
        }


        /**
         * Interrupts the task with cancel(true), stops the compressor and drops the activity
         * reference, so any later progress or result callback does nothing.
         */
        public void cancelTask() {
            cancel(true);
            if (compressor != null) {
                compressor.cancel();//这里取消压缩
            }
            activityRef = null;
            compressor = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Long... longs) {
            VideoCompressor videoCompressor = new VideoCompressor();
            // Kept in a field so cancelTask and onPostExecute reach the same instance.
            this.compressor = videoCompressor;
            videoCompressor.setProgressListener(new VideoCompressor.ProgressListener() {
                @Override
                public void onProgress(long timeUs) {
                    publishProgress(timeUs);
                }
            });
            return videoCompressor.compress(sourcePath);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (activityRef != null && activityRef.get() != null) {
                // Dividing the reported position by the ms duration times 10 gives a percent when
                // the position is in microseconds: a 20000 ms video at 10,000,000 gives 10,000,000
                // / 200,000 = 50.
                int progress = (int) (values[0] / maxDuration);
                activityRef.get().updateCoverProgress(progress);
            }
        }


        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (activityRef != null && activityRef.get() != null) {
                // A false result only shows a toast; onCompressFinished runs only on success while
                // the compressor is still set.
                if (success) {
                    VideoCompressor compressor = this.compressor;
                    if (compressor != null) {
                        File file = compressor.getOutputFile();
                        String filePath = file.getPath();
                        activityRef.get().onCompressFinished(success, filePath);
                    }
                } else {
                    CommonUtil.showToast("压缩失败");
                }
            }
        }
    }


    /**
     * Ignored while the dialog is hidden and never moves backwards, so repeated or late values
     * only raise it, up to the 100 that finishTrim sends.
     */
    public void updateCoverProgress(int progress) {
        if (loadingDialog != null && loadingDialog.isVisible()) {
            if (coverProgress < progress) {
                coverProgress = progress;
                loadingDialog.updateProgress(progress);
            }
        }
    }


    /**
     * Logs the time since onStartTrim with the output path; on failure it finishes with an empty
     * path, which leaves this screen open after the toast.
     */
    public void onCompressFinished(boolean result, String filePath) {
        dismissLoading();
        if (result && !TextUtils.isEmpty(filePath)) {
            Map<String, Object> perfMap = new HashMap<>(1);
            perfMap.put("duration", "" + (System.currentTimeMillis() - startTime));
            perfMap.put("path", filePath);
            TraceUtil.logDevTrace("tripshoot_performance_videocompress", perfMap);
            finishTrim(filePath);
        } else {
            CommonUtil.showToastOnUiThread("压缩视频失败，请选择其它视频。");
            finishTrim("");
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        if (this.isForCircle()) {
            TraceUtil.changePageCode("gs_tripshoot_circle_videoedit");
        } else {
            TraceUtil.changePageCode("gs_tripshoot_editvideo");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback and sets the trimmer's restore flag.
        trimmerView.onPause();
        trimmerView.setRestoreState(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trimmerView != null)
            trimmerView.destroy();
        if (compressHandler != null) {
            // Drops frame extraction if it is still queued, and ends its thread.
            compressHandler.removeCallbacksAndMessages(null);
            compressHandler.getLooper().quit();
        }
    }


    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onCompleteClick() {
        // Circle mode traces the original and the trimmed lengths.
        if (isForCircle()) {
            HashMap<String, Object> hashMap = new HashMap<>();
            if (trimmerView != null) {
                hashMap.put("start_videolength", trimmerView.getVideoDuration());
                hashMap.put("end_videolength", trimmerView.getTrimLength());
            }
            TraceUtil.write("c_gs_tripshoot_circle_videoedit_complete", hashMap);
        }
        // Progress restarts at 0 before the trimmer saves.
        coverProgress = 0;
        trimmerView.onSaveClicked();
    }

    @Override
    public void onDeleteClick() {
        showDeleteDialog();
    }

    private GsCommonDialogFragment confirmDialog;


    /**
     * Built once and reused; the isAdded check stops a second tap from adding it twice. The cancel
     * listener is empty.
     */
    private void showDeleteDialog() {
        if (confirmDialog == null) {
            confirmDialog = GsCommonDialogFragment.newInstance("", "确定要删除吗？",
                    "取消", "确定删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finishWithCover();
                        }
                    });
        }
        if (!confirmDialog.isAdded() && !confirmDialog.isVisible()) {
            confirmDialog.show(getSupportFragmentManager(), "travelshot_trim");
        }
    }

    /**
     * Returns RESULT_OK with an empty bundle under the cover key and no video path.
     */
    private void finishWithCover() {
        Intent intent = new Intent();
        Bundle value = new Bundle();
        intent.putExtra("MEDIA_VIDEO_TRIM_BACK_CONTENT_COVER", value);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onDialogCloseClick() {
        cancelCompress();
        dismissLoading();
    }

    private boolean isSpecialTravelShot;

    int requestCode;

    /**
     * Raises progress to 100 and closes the dialog; an empty path stops there and leaves the
     * screen open. Otherwise it picks the cover and routes the file by mode before finishing.
     */
    private void finishTrim(String path) {
        updateCoverProgress(100);
        Log.i("VideoTrim>>>", "doBack path=" + path + "   isSpecial =" + isSpecialTravelShot);
        dismissLoading();
        if (path != null && !TextUtils.isEmpty(path)) {
            String coverPath = null;
            // Slot 5 means the custom cover; other slots index the saved frames, and an index past
            // the end of the list gives no cover.
            if (coverView.getSelectedCover() == 5) {
                //封面为自定义的图片
                coverPath = coverView.getUploadCoverString();
            } else {
                coverPath = coverView.getSelectedCover() < coverPaths.size() ? coverPaths.get(coverView.getSelectedCover()) : null;
            }
            // Special mode takes priority over circle; the routing checks the circle flag alone,
            // so request code 10 without that flag takes the result route.
            if (isSpecialTravelShot) {

                Log.i("VideoTrim>>>", "doback isSpecial");
                GsTravelShotPublishActivity.launchWithVideo(this, path, coverPath, trimmerView.isVideoLand, createTime, paramsSource, timestamp);
            } else if (isForCircle) {
                Log.i("VideoTrim>>>", "doback isForcircle");
                GsCirPbActivity.startWithVideo(this, buildVideoInfo(path, coverPath));
            } else {
                Log.i("VideoTrim>>>", "doback onresult 方式");
                // Returns the same data twice: once as a GsCirVideoInfo and once as a bundle plus
                // the plain path, each under its own key.
                Intent intent = new Intent();
                GsCirVideoInfo result = buildVideoInfo(path, coverPath);
                Bundle value = new Bundle();
                value.putString("video_path", path);
                value.putString("video_cover_path", coverPath);
                value.putBoolean("is_video_land", trimmerView.isVideoLand);
                intent.putExtra("video_trim_back_data", result);
                intent.putExtra("MEDIA_VIDEO_TRIM_BACK_CONTENT_COVER", value);
                intent.putExtra("MEDIA_VIDEO_TRIM_BACK_CONTENT", path);
                setResult(RESULT_OK, intent);
            }

            reportVideoLeave(inPath, path);
            finish();
        }
    }


    private void reportVideoLeave(String inPath, String outPath) {
        AsyncTaskRunner.runInBackground(() -> {
            traceVideoLeave(inPath, outPath);
        });
    }

    /**
     * The output size falls back to the input file when no output path is given.
     */
    private static void traceVideoLeave(String inPath, String outPath) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("originVideoPath", inPath);
            params.put("originVideoSize", ImageSizeUtil.getFileSize(inPath));
            String path = inPath;
            if (!TextUtils.isEmpty(outPath)) {
                path = outPath;
            }
            params.put("videoPath", path);
            params.put("videoSize", ImageSizeUtil.getFileSize(path));
            TraceUtil.logDevTrace("o_dest_videoEdit_leave", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the info as compressed, so passing it back to startTrimWithVideoInfo sets
     * video_compressed and onFinishTrim skips compression. The cover size is read from the image
     * file, width first, then height.
     */
    private GsCirVideoInfo buildVideoInfo(String path, String coverPath) {
        Log.i("VideoTrim>>>", "doback isForcircle assembleVideoInfo");
        GsCirVideoInfo result = new GsCirVideoInfo();

        result.setVideoPath(path);
        result.setVideoCoverPath(coverPath);
        result.setVideoCompressed(true);
        result.setIsVideoLand(trimmerView.isVideoLand);
        result.setVideoCreateTime(createTime);
        int[] coverSize = ExifUtil.getImageSize(coverPath);
        result.setVideoCoverWidth(coverSize[0]);
        result.setVideoCoverHeight(coverSize[1]);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Casting to an inferred unchecked T lets any Throwable escape without a throws clause; the
     * cast is erased, so the original object is thrown, and the RuntimeException return type only
     * lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
