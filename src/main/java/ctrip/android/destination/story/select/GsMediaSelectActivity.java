/*
 * Lets the user pick one local video or record a new one, then passes the result on. On creation
 * it reads the launch extras. When the media type is 1 it builds the media list from the video
 * query, with a camera entry at index 0, and hands that list to a GsVideoSelectFragment grid,
 * while a MediaBottomBar shows the current choice. Grid taps come back through selectItem, and a
 * tap on index 0 runs the camera and audio permission flow before opening the recorder, whose
 * result is inserted at index 1 and selected. A trim result is returned to the caller for publish
 * launches, and the screen then closes.
 */
package ctrip.android.destination.story.select;
import ctrip.android.destination.story.R;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.basebusiness.permission.PermissionsDispatcher;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.select.query.VideoQueryHelper;
import ctrip.android.destination.story.select.view.MediaBottomBar;
import ctrip.android.destination.story.travelshot.publish.ui.GsTravelShotPublishActivity;
import ctrip.android.destination.story.video.VideoRecordActivity;
import ctrip.android.destination.story.write.GsTravelShootEnterActivity;
import ctrip.android.destination.story.write.tmpModel.VideoInfo;
import ctrip.android.destination.view.util.TraceUtil;

import java.util.ArrayList;

public class GsMediaSelectActivity extends CtripBaseActivity implements PermissionListener {

    /**
     * Request codes that route the results: 213 marks the recorder and 212 the trim screen in
     * onActivityResult, and 100 lets onRequestPermissionsResult match the permission request.
     */
    private static final int DEFAULT_VIDEO_RECORD_REQ_CODE = 213;
    private static final int DEFAULT_VIDEO_TRIM_REQ_CODE = 212;
    private static final int DEFAULT_PERMISSION_REQ_CODE = 100;
    private FrameLayout bottomContainer;

    private FrameLayout fragmentContainer;

    public String mediaPath;

    /**
     * Defaults to 1 when the extra is missing, and only the value 1 makes loadVideoList fill the
     * list.
     */
    public int mediaTypeToShow;

    /**
     * Only the value "publish" makes a trim result get copied into this screen's own result.
     */
    private String requestFrom;

    public MediaBottomBar bottomBar;

    /**
     * When videos are shown, index 0 holds the camera entry, the videos follow it, and a new
     * recording is inserted at index 1.
     */
    public ArrayList<MediaModel> mediaList = new ArrayList<>();

    public int selectedPosition = -1; // 选中的列表中的位置，如果是录制，位置是 1. 若不选中任何视频，就是 -1

    /**
     * Launches with type 1 and without request_from, and it uses no request code, so no result
     * reaches the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GsMediaSelectActivity.class);
        intent.putExtra("media_type_to_show", 1);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Order matters: the extras decide whether a list is loaded, the list must exist before
        // the fragment gets it, and findViews creates the bottom bar that setupFragment attaches.
        readIntentExtras();
        loadVideoList();
        setContentView(R.layout.gs_media_select_activity_layout);
        findViews();
        setupFragment(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TraceUtil.changePageCode("gs_tripshoot_selectvideo");
    }

    private void setupFragment(Bundle savedInstanceState) {
        // The bottom bar is attached on every creation, restored or not. Only the fragment is
        // skipped on restore; the restored one gets the click listener again, which it does not keep.
        bottomContainer.addView(bottomBar.getView());
        GsVideoSelectFragment.VideoItemClickListener itemClickListener = new GsVideoSelectFragment.VideoItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectItem(position); // 必须先调用
                if (position == 0) { // 点了拍摄按钮
                    // By now selectItem has cleared the selection and the bottom bar, and the
                    // recorder opens only if the permission flow succeeds.
                    requestCameraPermission();
                }
            }
        };
        // 从保存状态恢复时，fragment 已由系统恢复，不需要重新加载
        if (savedInstanceState == null) {
            GsVideoSelectFragment fragment = GsVideoSelectFragment.newInstance(mediaList, itemClickListener);
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        } else if (getFragmentManager().findFragmentById(R.id.fragment_container) instanceof GsVideoSelectFragment) {
            ((GsVideoSelectFragment) getFragmentManager().findFragmentById(R.id.fragment_container)).setOnItemClickListener(itemClickListener);
        }
    }



    // position 为 0（拍摄按钮）或 -1 时表示未选中任何视频
    private void selectItem(int position) {
        if (position == 0) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }

        // Example: position 3 takes the path of mediaList[3] and tells the bar 1 item, while
        // position 0 or -1 gives an empty path and 0 items.
        String videoPath = selectedPosition != -1 ? mediaList.get(selectedPosition).videoInfo.getVideoPath() : "";
        bottomBar.updateSelection(selectedPosition == -1 ? 0 : 1, videoPath);
    }

    private void requestCameraPermission() {
        // Camera and microphone are requested together, and the outcome arrives through the
        // PermissionListener callbacks below or onRequestPermissionsResult with code 100.
        PermissionsDispatcher.checkPermissions(this, DEFAULT_PERMISSION_REQ_CODE,
                this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    // 跳转进入录制页面：VideoRecordActivity
    private void openVideoRecorder() {
        Intent intent = new Intent();
        // The recording comes back in onActivityResult under the record request code.
        intent.putExtra("record_time", 120);
        intent.setClass(GsMediaSelectActivity.this, VideoRecordActivity.class);
        startActivityForResult(intent, DEFAULT_VIDEO_RECORD_REQ_CODE);
    }

    private void findViews() {
        bottomContainer = findViewById(R.id.fl_bottom_bar);
        fragmentContainer = findViewById(R.id.fragment_container);
        bottomBar = new MediaBottomBar(this);
    }

    private void loadVideoList() {
        if (this.mediaTypeToShow == 1) {
            // The queried videos are wrapped in MediaModel and the camera entry goes in front of
            // them, so video positions start at 1.
            this.mediaList = toMediaModels(VideoQueryHelper.queryVideos(this));
            addCameraPlaceholder();
        }
    }

    private void addCameraPlaceholder() {
        MediaModel cameraPlaceholder = new MediaModel(MediaModel.MediaType_StartVideo);
        mediaList.add(0, cameraPlaceholder);
    }

    private void readIntentExtras() {

        if (getIntent() != null) {
            mediaPath = getIntent().getStringExtra("media_path");
            mediaTypeToShow = getIntent().getIntExtra("media_type_to_show", 1);
            requestFrom = getIntent().getStringExtra("request_from");
        }
    }

    private ArrayList<MediaModel> toMediaModels(ArrayList<VideoInfo> infos) {

        ArrayList<MediaModel> ret = new ArrayList<>();
        for (VideoInfo videoInfo : infos) {
            ret.add(new MediaModel(videoInfo));
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves the list, the selection and this screen unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        // request video record
        if (requestCode == DEFAULT_VIDEO_RECORD_REQ_CODE) {
            // Stays empty when the result has no extras, and that empty path is still passed to
            // addRecordedVideo and the bottom bar.
            String recordVideoPath = "";
            if (data.getExtras() != null) {
                recordVideoPath = data.getExtras().getString("MEDIA_VIDEO_RECORD_BACK_CONTENT");
            }

            addRecordedVideo(recordVideoPath);
            // addRecordedVideo must run first so the fragment redraws a list that already holds
            // the new item at index 1.
            refreshVideoList();
            bottomBar.updateSelection(1, recordVideoPath);
            bottomBar.setRecordedVideo(recordVideoPath);
        } else if (requestCode == DEFAULT_VIDEO_TRIM_REQ_CODE) {
            Bundle bundle = data.getBundleExtra("MEDIA_VIDEO_TRIM_BACK_CONTENT_COVER");
            if (bundle != null) {
                String outputVideoPath = bundle.getString("video_path");
                String videoCoverPath = bundle.getString("video_cover_path");
                boolean isVideoLand = bundle.getBoolean("is_video_land");
                // Only a publish launch gets the trimmed path, cover, orientation and status 2 as
                // its result, and the screen finishes in every case, even when the bundle is
                // missing.
                if (requestFrom != null && requestFrom.equals("publish")) {
                    Intent out = new Intent();
                    out.putExtra(GsTravelShootEnterActivity.mediaVideoList, outputVideoPath);
                    out.putExtra(GsTravelShootEnterActivity.mediaVideoCover, videoCoverPath);
                    out.putExtra(GsTravelShootEnterActivity.mediaVideoLand, isVideoLand);
                    out.putExtra(GsTravelShotPublishActivity.publishStatusKey, 2);
                    setResult(RESULT_OK, out);
                }
            }
            finish();
        }
    }

    private void refreshVideoList() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        // Does nothing when the container holds no grid fragment.
        if (fragment == null) {
            return;
        }

        if (!(fragment instanceof GsVideoSelectFragment)) {
            return;
        }
        ((GsVideoSelectFragment)fragment).refreshVideoList(mediaList);
    }

    /**
     * Builds a model from the recorded path, marks it checked, places it right after the camera
     * entry, and then points both this screen's selection and the fragment's selection at index 1.
     */
    public void addRecordedVideo(String videoContentPath) {
        VideoInfo videoInfo = VideoInfo.buildVideo(this, videoContentPath);
        MediaModel mediaModel = new MediaModel(videoInfo);
        mediaModel.checked = true; // 新的录制视频，默认选中
        mediaList.add(1, mediaModel);
        selectedPosition = 1; // 显示选中状态
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            return;
        }

        if (!(fragment instanceof GsVideoSelectFragment)) {
            return;
        }
        ((GsVideoSelectFragment)fragment).setSelectedItemPosition(selectedPosition);
    }

    @Override
    public void onPermissionsGranted(int requestCode, int[] grantResults, @NonNull String... permission) {
        // The recorder opens only when both requested permissions are reported together.
        if (permission != null && permission.length == 2) {
            openVideoRecorder();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, int[] grantResults, @NonNull String... permission) {
    }

    @Override
    public void onShowRequestPermissionRationale(int requestCode, boolean showRequestPermissionRationale, @NonNull String... permission) {
        // When a rationale is due, the same permissions are requested again with the same code, so
        // the answer lands in onRequestPermissionsResult.
        if (showRequestPermissionRationale) {
            PermissionsDispatcher.requestPermissions(this, requestCode, permission);
        }
    }

    @Override
    public void onPermissionsError(int requestCode, int[] grantResults, @NonNull String message, @NonNull String... permission) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case DEFAULT_PERMISSION_REQ_CODE:
                // The recorder opens only when every permission in the result was granted.
                for (int index = 0; index < grantResults.length; index++) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                // An empty result array contains no denial, so it also reaches this call.
                openVideoRecorder();
                break;
        }
    }
}
