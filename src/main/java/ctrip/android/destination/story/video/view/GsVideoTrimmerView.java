/*
 * Builds a vertical layout with a VideoView above a custom range bar and keeps the chosen range as
 * startMs and endMs in milliseconds. Playback, drawing and saving all read those two fields.
 * setVideoURI must be called first: it reads duration and rotation, resets the range to start at 0
 * and hands the source to the VideoView, whose prepared callback seeks and then plays. Dragging a
 * handle in the inner RangeBar clamps and moves one end of the range, and releasing restarts
 * looped playback from the start. onSaveClicked captures the range, writes the output on a worker
 * thread and posts the result to the main thread for the listener.
 */
package ctrip.android.destination.story.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import ctrip.android.destination.story.config.MediaPathConfig;
import ctrip.android.destination.story.video.listener.TrimActionListener;
import ctrip.android.destination.story.video.util.DensityUtil;
import ctrip.foundation.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Plays a video inside a chosen range and writes that range to a new file. The range bar below the
 * video has a handle at each end; the range is at most the max duration and at least MIN_TRIM_MS.
 * Saving copies the samples of the range (no re-encoding) into TRIM_VIDEO_DIR on a worker thread.
 */
public class GsVideoTrimmerView extends LinearLayout {

    /**
     * Shortest range a drag can leave. moveHandle lowers it to the duration for videos shorter
     * than one second.
     */
    private static final long MIN_TRIM_MS = 1000;
    /**
     * Polling interval of loopChecker, so playback can pass the range end by up to about this long
     * before it jumps back.
     */
    private static final long LOOP_CHECK_MS = 100;

    /**
     * Whether the video is wider than high as shown (rotation taken into account). Valid after
     * setVideoURI.
     */
    public boolean isVideoLand;

    private VideoView videoView;
    private RangeBar rangeBar;
    private TrimActionListener trimListener;
    private TrimStartListener trimStartListener;
    /**
     * Shared by the loop check and by the posted trim results, so both run on the UI thread.
     * destroy clears every message on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean fromCircle;
    /**
     * 0 or less means no cap, as set by setMaxDuration.
     */
    private long maxDurationMs;
    private String videoPath;
    private long durationMs;
    private int rotation;
    private long startMs;
    private long endMs;
    /**
     * When true, the next prepare seeks to pausedPosition and does not play. It is cleared after
     * one use.
     */
    private boolean restoreState;
    private int pausedPosition;
    /**
     * Volatile because the worker thread and copyRange's loop read it while the main thread sets
     * it.
     */
    private volatile boolean trimCancelled;
    private Thread trimThread;

    /**
     * While playing, jumps back to the start of the range at its end.
     */
    private final Runnable loopChecker = new Runnable() {
        @Override
        public void run() {
            // Polling stops once the video is paused, and play posts it again, so a paused video
            // is never pulled back.
            if (!videoView.isPlaying()) {
                return;
            }
            // E.g. with the range 2000–5000, a position of 5040 seeks back to 2000.
            if (videoView.getCurrentPosition() >= endMs) {
                videoView.seekTo((int) startMs);
            }
            mainHandler.postDelayed(this, LOOP_CHECK_MS);
        }
    };

    public GsVideoTrimmerView(Context context) {
        this(context, null);
    }

    public GsVideoTrimmerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GsVideoTrimmerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        FrameLayout videoFrame = new FrameLayout(context);
        videoView = new VideoView(context);
        videoFrame.addView(videoView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Height 0 with weight 1 lets the video area take all the height the range bar and its
        // margin leave.
        addView(videoFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        rangeBar = new RangeBar(context);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 56));
        barParams.topMargin = DensityUtil.dp2px(context, 12);
        addView(rangeBar, barParams);

        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    // Goes through play rather than start so the loop check is scheduled again.
                    play();
                }
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A restored view comes back paused at the old position; any other prepare starts
                // looping from the range start.
                if (restoreState) {
                    restoreState = false;
                    videoView.seekTo(pausedPosition);
                } else {
                    videoView.seekTo((int) startMs);
                    play();
                }
            }
        });
    }

    private void play() {
        videoView.start();
        // Removing first keeps a single pending check when play is called several times.
        mainHandler.removeCallbacks(loopChecker);
        mainHandler.postDelayed(loopChecker, LOOP_CHECK_MS);
    }

    public void setFromCircle(boolean fromCircle) {
        this.fromCircle = fromCircle;
    }

    /**
     * @param maxDuration the longest range that can be chosen, in seconds; 0 or less for no limit
     */
    public void setMaxDuration(int maxDuration) {
        // The long multiplication avoids int overflow; e.g. 15 becomes 15000 ms.
        this.maxDurationMs = maxDuration * 1000L;
    }

    public void setOnTrimVideoListener(TrimActionListener listener) {
        this.trimListener = listener;
    }

    public void setGsTrimCallBack(TrimStartListener listener) {
        this.trimStartListener = listener;
    }

    /**
     * Reads the video's length and size and starts playing it. A source that cannot be read
     * throws. A compressed video keeps the orientation its caller gives, since compressing may
     * have dropped it from the file.
     */
    public void setVideoURI(Uri uri, boolean compressed, boolean land) {
        // Scheme-less and file URIs are kept as plain paths so copyRange and FileInputStream can
        // open them; other schemes keep the full URI string.
        videoPath = uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String width;
        String height;
        try {
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                retriever.setDataSource(videoPath);
            } else {
                retriever.setDataSource(getContext(), uri);
            }
            // parseLong turns missing or non-numeric metadata into 0. A duration of 0 disables
            // dragging and makes saving copy the file as it is.
            durationMs = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            rotation = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        if (compressed || width == null || height == null) {
            isVideoLand = land;
        } else {
            long w = parseLong(width);
            long h = parseLong(height);
            // E.g. 1920x1080 with rotation 90 is shown as 1080x1920, so it counts as portrait.
            if (rotation == 90 || rotation == 270) {
                long t = w;
                w = h;
                h = t;
            }
            isVideoLand = w > h;
        }
        startMs = 0;
        // E.g. a 40000 ms video with a 15 s cap starts with the range 0–15000; with no cap the
        // range is the whole video.
        endMs = maxDurationMs > 0 ? Math.min(durationMs, maxDurationMs) : durationMs;
        // The bar is redrawn for the new range before the video prepares.
        rangeBar.invalidate();
        // Only a scheme-less URI is rebuilt as a file URI; file and other schemes go to the
        // VideoView unchanged.
        if (uri.getScheme() == null) {
            videoView.setVideoURI(Uri.fromFile(new File(videoPath)));
        } else {
            videoView.setVideoURI(uri);
        }
    }

    public long getVideoDuration() {
        return durationMs;
    }

    public long getTrimLength() {
        return endMs - startMs;
    }

    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }

    public void onPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        // Read even when already paused, so a later restore resumes where the user left off.
        pausedPosition = videoView.getCurrentPosition();
    }

    /**
     * Writes the chosen range and reports the new file. The whole video (or one whose length is
     * unknown) is copied as it is, so callers may delete what they are given.
     */
    public void onSaveClicked() {
        // Both listeners are told on the calling thread before any work starts.
        if (trimStartListener != null) {
            trimStartListener.onTrimStart();
        }
        if (trimListener != null) {
            trimListener.onStartTrim();
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        // E.g. the range 0–40000 of a 40000 ms video is copied byte for byte instead of being
        // remuxed.
        final boolean whole = durationMs <= 0 || (startMs == 0 && endMs >= durationMs);
        // Reset here so an earlier cancel does not stop this save.
        trimCancelled = false;
        // Converted to microseconds, the unit MediaExtractor uses, and captured as finals before
        // the thread starts so later drags do not change this save.
        final long fromUs = startMs * 1000;
        final long toUs = endMs * 1000;
        trimThread = new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(MediaPathConfig.TRIM_VIDEO_DIR);
                dir.mkdirs();
                // The current time in the name gives each save its own file.
                final File out = new File(dir, "trim_" + System.currentTimeMillis() + ".mp4");
                boolean done;
                try {
                    done = whole ? FileUtil.copyFile(new FileInputStream(videoPath), new FileOutputStream(out))
                            : copyRange(videoPath, out, fromUs, toUs);
                } catch (Exception e) {
                    e.printStackTrace();
                    done = false;
                }
                // A cancelled save leaves no file and reports nothing.
                if (trimCancelled) {
                    out.delete();
                    return;
                }
                final boolean trimmed = done;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, because a cancel or a cleared listener
                        // can come after the worker ends but before this runs.
                        if (trimCancelled || trimListener == null) {
                            return;
                        }
                        if (trimmed) {
                            deliver(out);
                        } else {
                            out.delete();
                            trimListener.onCancelTrim();
                        }
                    }
                });
            }
        }, "GsVideoTrim");
        trimThread.start();
    }

    private void deliver(File file) {
        if (trimListener != null) {
            trimListener.onFinishTrim(Uri.fromFile(file));
        }
    }

    /**
     * Stops writing the trimmed file; nothing is reported for it afterwards.
     */
    public void cancelTrimVideo() {
        trimCancelled = true;
        if (trimThread != null) {
            trimThread.interrupt();
            trimThread = null;
        }
    }

    public void destroy() {
        cancelTrimVideo();
        // Drops the pending loop check and any posted trim result before playback stops.
        mainHandler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
    }

    /**
     * Copies the samples of every audio and video track between fromUs and toUs into out, the first
     * copied sample at time 0. Starts at the sync frame before fromUs so the video decodes.
     */
    private boolean copyRange(String source, File out, long fromUs, long toUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(source);
            int trackCount = extractor.getTrackCount();
            // Maps each extractor track index to its muxer track index, or -1 for skipped tracks.
            int[] muxerTracks = new int[trackCount];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE among kept tracks, so
            // one buffer holds any sample.
            int bufferSize = 1024 * 1024;
            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            boolean anyTrack = false;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only audio and video tracks are selected and added; other tracks are skipped.
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    muxerTracks[i] = muxer.addTrack(format);
                    anyTrack = true;
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                } else {
                    muxerTracks[i] = -1;
                }
            }
            // Returns before muxer.start, and the finally block releases the unstarted muxer.
            if (!anyTrack) {
                return false;
            }
            // Must be set before start. It reuses the rotation read by setVideoURI, so the copy
            // shows the same way.
            muxer.setOrientationHint(rotation);
            muxer.start();
            // Moves the selected tracks to the sync frame at or before fromUs; e.g. fromUs
            // 5,000,000 with key frames every 2 s lands at 4,000,000.
            extractor.seekTo(fromUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // The first sample's time becomes the base so output times start near 0. max guards
            // against the -1 returned when no sample is left.
            long baseUs = Math.max(0, extractor.getSampleTime());
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!trimCancelled) {
                // Samples of the selected tracks arrive interleaved; -1 means every track is
                // exhausted or unselected.
                int track = extractor.getSampleTrackIndex();
                if (track < 0) {
                    break;
                }
                long time = extractor.getSampleTime();
                // A track past toUs is unselected so the loop goes on with the others, and it ends
                // once none are left.
                if (time > toUs) {
                    extractor.unselectTrack(track);
                    continue;
                }
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                info.offset = 0;
                info.size = size;
                // E.g. base 4,000,000 and sample time 4,033,000 give 33,000. Clamping keeps an
                // earlier sample from another track from going negative.
                info.presentationTimeUs = Math.max(0, time - baseUs);
                // The extractor's sync flag becomes the codec key-frame flag so the muxer marks
                // sync samples.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(muxerTracks[track], buffer, info);
                extractor.advance();
            }
            muxer.stop();
            // A cancel during the loop still stops the muxer but returns false.
            return !trimCancelled;
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }

    /**
     * Null, blank or non-numeric text yields 0 instead of throwing.
     */
    private static long parseLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public interface TrimStartListener {
        void onTrimStart();
    }

    /**
     * The whole video as a bar; the chosen range is bright between two handles that are dragged.
     */
    private class RangeBar extends View {
        private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int handleWidth;
        private final RectF rect = new RectF();
        /**
         * 0 while no handle is held, 1 for the start handle and 2 for the end handle.
         */
        private int dragging;

        RangeBar(Context context) {
            super(context);
            handleWidth = DensityUtil.dp2px(context, 12);
            trackPaint.setColor(0xFF333333);
            rangePaint.setColor(0x66FFFFFF);
            handlePaint.setColor(Color.WHITE);
        }

        private float trackLeft() {
            return handleWidth;
        }

        private float trackWidth() {
            // The handles sit one handle width outside each end of the track. The result is at
            // least 1, so msOf never divides by zero before layout.
            return Math.max(1, getWidth() - 2 * handleWidth);
        }

        private float xOf(long ms) {
            // E.g. width 1000 px and handle 36 px give a 928 px track, and 15000 of 40000 ms maps
            // to 36 + 348 = 384.
            return durationMs <= 0 ? trackLeft() : trackLeft() + trackWidth() * ms / durationMs;
        }

        private long msOf(float x) {
            float fraction = (x - trackLeft()) / trackWidth();
            // Clamped to the track, so touches past either end give 0 or durationMs.
            fraction = Math.max(0, Math.min(1, fraction));
            return (long) (fraction * durationMs);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float top = getHeight() * 0.2f;
            float bottom = getHeight() * 0.8f;
            rect.set(trackLeft(), top, trackLeft() + trackWidth(), bottom);
            canvas.drawRect(rect, trackPaint);
            float left = xOf(startMs);
            float right = xOf(endMs);
            rect.set(left, top, right, bottom);
            canvas.drawRect(rect, rangePaint);
            // The start handle is drawn left of its position and the end handle right of it, so
            // neither covers the range.
            rect.set(left - handleWidth, 0, left, getHeight());
            canvas.drawRect(rect, handlePaint);
            rect.set(right, 0, right + handleWidth, getHeight());
            canvas.drawRect(rect, handlePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With an unknown duration, touches are ignored and the range cannot change.
            if (durationMs <= 0) {
                return false;
            }
            float x = event.getX();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Distances are measured to each handle's centre. A touch more than two handle
                    // widths from both is refused, the nearer handle wins, and a tie goes to the
                    // start.
                    float toStart = Math.abs(x - (xOf(startMs) - handleWidth / 2f));
                    float toEnd = Math.abs(x - (xOf(endMs) + handleWidth / 2f));
                    if (Math.min(toStart, toEnd) > handleWidth * 2) {
                        dragging = 0;
                        return false;
                    }
                    dragging = toStart <= toEnd ? 1 : 2;
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    moveHandle(msOf(x));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging != 0) {
                        dragging = 0;
                        // Releasing a drag always seeks to the range start and resumes looping,
                        // even if the video was paused before.
                        videoView.seekTo((int) startMs);
                        play();
                    }
                    return true;
                default:
                    return true;
            }
        }

        private void moveHandle(long ms) {
            // E.g. a 600 ms video gets a minimum length of 600 instead of 1000.
            long minLength = Math.min(MIN_TRIM_MS, durationMs);
            long maxLength = maxDurationMs > 0 ? maxDurationMs : durationMs;
            if (dragging == 1) {
                // The start stays at least minLength and at most maxLength before endMs, and not
                // below 0. E.g. with end 20000 and a 15000 cap, dragging to 2000 gives 5000.
                long start = Math.min(ms, endMs - minLength);
                start = Math.max(start, endMs - maxLength);
                startMs = Math.max(0, start);
                // Seeking while dragging shows the frame under the handle.
                videoView.seekTo((int) startMs);
            } else if (dragging == 2) {
                // The end stays between startMs + minLength and startMs + maxLength, and not past
                // the duration.
                long end = Math.max(ms, startMs + minLength);
                end = Math.min(end, startMs + maxLength);
                endMs = Math.min(durationMs, end);
                videoView.seekTo((int) endMs);
            }
            invalidate();
        }
    }
}
