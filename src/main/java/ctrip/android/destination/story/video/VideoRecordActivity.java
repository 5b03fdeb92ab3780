/*
 * Shows a full-screen camera preview; pressing the record view records a portrait video to
 * MediaPathConfig.RECORD_DIR, and a finished press returns the file path to the caller.
 * surfaceCreated opens the camera for the current facing. PressRecordView callbacks start the
 * MediaRecorder on that camera and stop it, keeping the file only for onRecordFinished. The
 * camera, the recorder and the recording flag are shared by those callbacks, the buttons and the
 * lifecycle methods. Switching cameras or pausing stops and discards any recording in progress.
 * onPause also releases the camera and finishes the activity, and surfaceDestroyed releases the
 * recorder.
 */
package ctrip.android.destination.story.video;
import ctrip.android.destination.story.R;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.destination.story.config.MediaPathConfig;
import ctrip.android.destination.story.video.util.CameraHelper;
import ctrip.android.destination.story.video.util.StorageHelper;
import ctrip.android.destination.story.video.view.PressRecordView;
import ctrip.android.destination.story.write.helper.FileUtils;
import ctrip.business.ubt.CtripActionLogUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class VideoRecordActivity extends CtripBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Path of the file being recorded; cleared only when starting fails.
     */
    String outputPath;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private MediaRecorder recorder;
    private Camera camera;
    private Camera.Parameters cameraParams;
    private View cancelButton;
    private View flashButton;
    private ImageView flashIcon;
    private View switchCameraButton;
    private PressRecordView recordView;

    /**
     * Facing in use; switchCamera toggles it between CameraHelper's default and opposite facings.
     */
    int cameraFacing;
    /**
     * True from a successful recorder.start until a successful stop; guards the stops in
     * switchCamera and onPause.
     */
    boolean recording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageCode = "shootvideo";
        setContentView(R.layout.activity_video_record);
        findViews();
        initSurface();
        bindListeners();
    }

    private void findViews() {
        cancelButton = findViewById(R.id.video_cancel_button);
        flashButton = findViewById(R.id.video_flash_button);
        switchCameraButton = findViewById(R.id.video_switch_camera_button);
        flashIcon = (ImageView)findViewById(R.id.video_flash_icon_image);
        surfaceView = (SurfaceView) findViewById(R.id.video_record_surface);
        recordView = (PressRecordView)findViewById(R.id.press_record_view);
    }


    private void initSurface() {
        // The camera opens later, in surfaceCreated, once the preview surface exists.
        cameraFacing = CameraHelper.getDefaultFacing();

        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        // deprecated setting, but required on Android versions prior to 3.0
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        recordView.setListener(new PressRecordView.RecordListener() {
            @Override
            public void onRecordFinished() {
                // Only a finished press keeps the file and returns it; cancel and stop discard it.
                stopRecording(true);
            }
            @Override
            public void onRecordCanceled() {
                stopRecording(false);
            }
            @Override
            public void onRecordStarted() {
                CtripActionLogUtil.logCode("c_shootvedio");
                startRecording();
            }
            @Override
            public void onRecordStopped() {
                stopRecording(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_cancel_button) {
            CtripActionLogUtil.logCode("c_cancel");
            stopRecording(false);
            // Stopping first discards any partial recording before the activity closes without a
            // result.
            finish();
        } else if (v.getId() == R.id.video_switch_camera_button) {
            switchCamera();
        } else if (v.getId() == R.id.video_flash_button) {
            toggleFlash();
        }
    }

    public static String createTimestamp() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        // Calendar months count from zero, hence month + 1; each field after the year is padded to
        // two digits, giving 14 digits for a four-digit year, and Locale.US keeps the digits
        // ASCII.
        String date = String.format(Locale.US, "%d%02d%02d%02d%02d%02d", year, month + 1, day, hour, minute, second);

        Log.d("VideoTest", "date:" + date);

        return date;
    }

    private void switchCamera() {
        // With fewer than two cameras there is nothing to switch to.
        if (CameraHelper.getCameraCount() < 2) {
            return;
        }

        if (recorder != null && recording) {
            stopRecording(false);
        }
        // openCamera does nothing while camera is set, so the old camera must be released first.
        releaseCamera();
        if (cameraFacing == CameraHelper.getDefaultFacing()) {
            cameraFacing = CameraHelper.getOppositeFacing();
        } else {
            cameraFacing = CameraHelper.getDefaultFacing();
        }
        openCamera();
    }

    private void toggleFlash() {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        // Cycles off, then auto, then torch, then off again; any other mode, including null when
        // the camera reports none, is left as it is.
        if ("off".equals(params.getFlashMode())) {
            params.setFlashMode("auto");
            flashIcon.setImageResource(R.drawable.ic_flash_auto);
            camera.setParameters(params);
        } else if ("auto".equals(params.getFlashMode())) {
            params.setFlashMode("torch");
            flashIcon.setImageResource(R.drawable.ic_flash_torch);
            camera.setParameters(params);
        } else if ("torch".equals(params.getFlashMode())) {
            params.setFlashMode("off");
            flashIcon.setImageResource(R.drawable.ic_flash_off);
            camera.setParameters(params);
        }
    }

    public void finishWithResult(String videoPath) {
        Intent intent = new Intent();
        // Callers read the path from MEDIA_VIDEO_RECORD_BACK_CONTENT.
        intent.putExtra("MEDIA_VIDEO_RECORD_BACK_CONTENT", videoPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release, and camera is set to null so that openCamera
            // will open one again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void openCamera() {
        if (camera == null) {
            try {
                Log.i("VideoTest", "camera.open");
                camera = CameraHelper.openCamera(cameraFacing);
                // Rotates the preview 90 degrees for portrait; setOrientationHint(90) in
                // startRecording matches it in the file.
                camera.setDisplayOrientation(90);
                cameraParams = camera.getParameters();
                cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                camera.setParameters(cameraParams);
                // Uses surfaceHolder, which surfaceCreated sets before calling here.
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure to open or set up the camera is reported by a toast.
                CommonUtil.showToast("");
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.surfaceHolder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        openCamera();
    }


    private void startRecording() {
        // Each check returns before the camera is unlocked, so a refused start leaves the camera
        // as it was.
        if (!isStorageReady()) {
            return;
        }

        if (recorder == null) {
            // One recorder is reused across recordings; stopRecording resets it and
            // surfaceDestroyed releases it.
            recorder = new MediaRecorder();
        }

        if (!StorageHelper.isPathReady(MediaPathConfig.RECORD_DIR)) {
            CommonUtil.showToast("");
            return;
        }

        try {
            // The camera must be unlocked before MediaRecorder can take it over.
            camera.unlock();
            recorder.setCamera(camera);

            // Sources go before setProfile, which sets the format, encoders and size from the
            // profile.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // The profile of the camera in use; one without 720p records at its highest quality.
            int cameraId = CameraHelper.getCameraId(cameraFacing);
            CamcorderProfile profile = CamcorderProfile.get(cameraId, CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)
                    ? CamcorderProfile.QUALITY_720P : CamcorderProfile.QUALITY_HIGH);

            recorder.setProfile(profile);

            recorder.setPreviewDisplay(surfaceHolder.getSurface());
            recorder.setOrientationHint(90);

            File storageDirectory = new File(MediaPathConfig.RECORD_DIR);
            if (!storageDirectory.exists()) {
                storageDirectory.mkdirs();
            }
            // The file name is CtripRecord_ followed by createTimestamp().
            String path = new File(storageDirectory, "CtripRecord_" + createTimestamp() + "").getPath();
            recorder.setOutputFile(path);
            outputPath = path;

            // prepare must follow all the settings and come before start.
            recorder.prepare();
            recorder.start();

            // Set only after start succeeded; a failure leaves it false.
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing records: the recorder and the camera are given back, the file is dropped so
            // that no release hands it on, and the user is told.
            recorder.reset();
            if (camera != null) {
                camera.lock();
            }
            if (outputPath != null) {
                FileUtils.deleteFile(outputPath);
                outputPath = null;
            }
            CommonUtil.showToast("录制失败");
        }
    }

    private boolean isStorageReady() {
        if (!FileUtils.isExternalStorageMounted()) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void stopRecording(boolean keepFile) {
        if (recorder == null) {
            return;
        }
        // Taken before stopping, so the path can be deleted or returned afterwards.
        String tmpPath = outputPath;

        try {
            recorder.stop();
            recording = false;
            // Reset returns the recorder to its idle state, so startRecording can configure it
            // again.
            recorder.reset();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed stop leaves no playable file: it is deleted, not handed back.
            keepFile = false;
            recorder.reset();
        }

        if (tmpPath != null) {
            if (!keepFile) {
                FileUtils.deleteFile(tmpPath);
            } else {
                // Ends the activity with the path as its result.
                finishWithResult(tmpPath);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A recording in progress is discarded.
        if (recorder != null && recording) {
            stopRecording(false);
        }

        releaseCamera();
        // The activity finishes on every pause, so it never resumes with a released camera.
        finish();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The holder is cleared so nothing uses the destroyed surface, and the recorder is
        // released and set to null so the next start creates a new one.
        surfaceView = null;
        surfaceHolder = null;
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
