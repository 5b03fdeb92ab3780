/*
 * Opens straight into the photo picker without showing an entrance. Once onCreate has returned, it
 * asks PermissionsDispatcher for camera and storage under request code 1, and the dispatcher
 * reports back through permissionListener. When both are held, the picker opens, the chosen media
 * go to GsTravelShotPhotoActivity and this activity closes. Cancelling the picker, a dispatcher
 * error, or the denial cases described at the denied callback also close it, so the screen lives
 * only for this one pass.
 */
package ctrip.android.destination.story.write;
import ctrip.android.destination.story.R;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.basebusiness.permission.PermissionsDispatcher;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.select.picker.MediaSelector;
import ctrip.android.destination.view.story.conf.GsTsMobileConfigManager;

import java.util.ArrayList;

public class GsTravelShootEnterActivity extends CtripBaseActivity
        implements View.OnClickListener {
    public static String mediaPhotoList = "media_photo_list";
    public static String mediaVideoList = "media_video_list";
    public static String mediaVideoCover = "media_video_cover";
    public static String mediaVideoLand = "media_video_land";
    public static String mediaVideoDate = "media_video_date";

    private RelativeLayout enterLayout;
    private String[] photoPermissions = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private String[] videoPermissions = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * PermissionChecker also counts an app-op block as not granted, so this can return false even
     * when the runtime grant exists.
     */
    private boolean hasPermission(String permission) {
        return PermissionChecker.checkSelfPermission(this, permission)
                == PermissionChecker.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The system result has to be forwarded so the dispatcher can call the matching
        // permissionListener method; without this, nothing happens after the dialog closes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults,
                permissionListener);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs_publish_enter_layout);
        initViews();
    }
    
    public void initViews(){
        enterLayout = findViewById(R.id.publish_camera_entrance_layout);
        // The entrance buttons stay hidden, because this screen only hosts the permission dialog
        // and the picker.
        enterLayout.setVisibility(View.GONE);
        // Posting defers the request until onCreate has returned and the message loop runs it, so
        // the dialog is raised by a fully created activity.
        enterLayout.post(new Runnable() {
            @Override
            public void run() {
                requestPermissionsIfNeeded(photoPermissions, 1);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The dispatcher decides whether a dialog is needed, and the outcome arrives in
     * permissionListener with the same requestCode.
     */
    private void requestPermissionsIfNeeded(String[] permissions, int requestCode) {
        PermissionsDispatcher.checkPermissions(this,
                requestCode,
                permissionListener,
                permissions);
    }

    /**
     * The picker is capped at the configured upload limit, and every outcome ends this activity: a
     * selection first starts the publish screen with the picked list.
     */
    private void onPermissionsReady() {
        // Photos go the way of the video branch: picked here, then filtered and published.
        MediaSelector.selectImages(this, new MediaSelector.MediaSelectCallback() {
            @Override
            public void onMediaSelected(ArrayList<MediaModel> mediaModels) {
                GsTravelShotPhotoActivity.startForPublish(GsTravelShootEnterActivity.this, mediaModels);
                finishActivity();
            }

            @Override
            public void onCancel() {
                finishActivity();
            }
        }, GsTsMobileConfigManager.getUploadPicLimit(), null);
    }

    /**
     * The isFinishing guard lets several callbacks, such as a picker result and a permission
     * outcome, call this without calling finish() twice.
     */
    public void finishActivity() {
        if(!isFinishing()){
            finish();
        }
    }

    // Request code 1: photo permissions (camera and storage)
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
            if (permissions != null && permissions.length > 0) {
                // Both permissions are checked again against their current state rather than the
                // callback array, so a partial grant under code 1 opens nothing.
                if(requestCode == 1){
                    if(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)){
                        onPermissionsReady();
                    }
                }
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
            if(requestCode == 1 && permissions != null && permissions.length > 0){
                // With two denied entries, the activity closes only when neither permission is
                // held now, so storage granted with camera denied leaves it open. A denied list of
                // any other length closes it at once.
                if(permissions.length == 2){
                    if(!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !hasPermission(Manifest.permission.CAMERA)){
                        finishActivity();
                    }
                } else {
                    finishActivity();
                }
            }
        }

        @Override
        public void onShowRequestPermissionRationale(int requestCode, boolean generalPermission, String... permissions) {
            if (permissions != null && permissions.length > 0) {
                // On a rationale prompt the same permissions are requested again right away with
                // the original request code, so the answer comes back through this listener.
                PermissionsDispatcher.requestPermissions(GsTravelShootEnterActivity.this,
                        requestCode, permissions);
            }
        }

        @Override
        public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permissions) {
            if(requestCode == 1){
                finishActivity();
            }
        }
    };
}
