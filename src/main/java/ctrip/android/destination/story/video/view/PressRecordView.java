/*
 * Drives a progress arc and the base view's recording calls from one press. Touch down starts
 * recording and posts a ticker on the main looper, which raises the progress every tenth of a
 * second until the time cap. Each way out runs endRecord, which clears the flag, removes the
 * ticker and resets the progress before the listener learns how the recording ended.
 */
package ctrip.android.destination.story.video.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Press and hold to record: pressing starts, releasing finishes (or stops, when held for less than
 * MIN_RECORD_MS), a cancelled touch cancels, and reaching MAX_RECORD_MS finishes by itself. The
 * progress arc counts tenths of a second.
 */
public class PressRecordView extends StoryRecordProgressView {

    private static final long MIN_RECORD_MS = 1000;
    private static final long MAX_RECORD_MS = 30000;
    private static final long TICK_MS = 100;

    private RecordListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Blocks a second start from another down, and makes a tick that runs after the end return
     * early.
     */
    private boolean recording;
    private long startTime;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            // Progress comes from elapsed time, not from counted ticks, so a late tick still shows
            // the true amount; e.g. 2350 ms shows 23.
            long elapsed = SystemClock.uptimeMillis() - startTime;
            setProgress((int) (elapsed / TICK_MS));
            // Ending here sets recording to false, so a later release reports nothing more.
            if (elapsed >= MAX_RECORD_MS) {
                endRecord();
                if (listener != null) {
                    listener.onRecordFinished();
                }
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public PressRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 30000 / 100 gives 300 steps to fill the arc.
        setmTotalProgress((int) (MAX_RECORD_MS / TICK_MS));
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!recording) {
                    recording = true;
                    startTime = SystemClock.uptimeMillis();
                    setProgress(0);
                    startRecord();
                    if (listener != null) {
                        listener.onRecordStarted();
                    }
                    handler.postDelayed(ticker, TICK_MS);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (recording) {
                    long elapsed = SystemClock.uptimeMillis() - startTime;
                    endRecord();
                    if (listener != null) {
                        // E.g. a release at 800 ms reports stopped, and one at 1200 ms reports
                        // finished.
                        if (elapsed < MIN_RECORD_MS) {
                            listener.onRecordStopped();
                        } else {
                            listener.onRecordFinished();
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (recording) {
                    endRecord();
                    if (listener != null) {
                        listener.onRecordCanceled();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void endRecord() {
        recording = false;
        handler.removeCallbacks(ticker);
        stopRecord();
        setProgress(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending tick is removed so it does not run after detaching; the recording flag is
        // left as it is.
        handler.removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    public interface RecordListener {
        void onRecordFinished();

        void onRecordCanceled();

        void onRecordStarted();

        void onRecordStopped();
    }
}
