/*
 * Shows an entrance with photo, video and exit buttons and sends each media choice through a
 * runtime permission check first. Photo asks for camera and storage under request code 1 and, once
 * both are held, opens the image picker, whose selection goes to GsTravelShotPhotoActivity. Video
 * asks for camera, audio and storage under code 2 and, once all three are held, starts
 * GsMediaSelectActivity. PermissionsDispatcher reports outcomes to permissionListener, which
 * branches on the request code. Both forward paths and exit close this activity, while denial,
 * error or a cancelled picker leave it open for another try.
 */
package ctrip.android.destination.story.write;
import ctrip.android.destination.story.R;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.basebusiness.permission.PermissionsDispatcher;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.select.picker.MediaSelector;
import ctrip.android.destination.view.story.conf.GsTsMobileConfigManager;
import ctrip.android.destination.story.select.GsMediaSelectActivity;
import ctrip.android.destination.view.util.TraceUtil;

import java.util.ArrayList;

public class GsTravelShootEnterBlackActivity extends CtripBaseActivity
        implements View.OnClickListener {

    private TextView photoButton;
    private TextView videoButton;
    private ImageView exitButton;
    private RelativeLayout enterLayout;
    /**
     * Request code 1 goes with this array and code 2 with videoPermissions, and the granted
     * branches check exactly these sets.
     */
    private String[] photoPermissions = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private String[] videoPermissions = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * PermissionChecker also counts an app-op block as not granted, so this can be false even when
     * the runtime grant exists.
     */
    private boolean hasPermission(String permission) {
        return PermissionChecker.checkSelfPermission(this, permission)
                == PermissionChecker.PERMISSION_GRANTED;
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
            // Each branch checks its set again against current state rather than trusting the
            // callback array, so nothing starts unless every permission of that set is held.
            if (permissions != null && permissions.length > 0) {
                if(requestCode == 1){
                    // Photo: camera and storage
                    if(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)){
                        onPermissionsReady();
                    }
                } else if(requestCode == 2){
                    // Video: camera, storage and audio
                    if(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)
                            && hasPermission(Manifest.permission.RECORD_AUDIO)){
                        goToMediaSelect();
                    }
                }
            }
        }

        // Denial and error do nothing, so the entrance stays on screen and the user can tap again.
        @Override
        public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {

        }

        @Override
        public void onShowRequestPermissionRationale(int requestCode, boolean generalPermission, String... permissions) {
            // The same permissions are requested again at once with the original request code, so
            // the answer comes back to this listener.
            if (permissions != null && permissions.length > 0) {
                PermissionsDispatcher.requestPermissions(GsTravelShootEnterBlackActivity.this,
                        requestCode, permissions);
            }
        }

        @Override
        public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permissions) {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The system result has to be forwarded so the dispatcher can call permissionListener;
        // without this, neither branch ever starts.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults,
                permissionListener);
    }

    /**
     * The entrance is closed after the launch, so back navigation from the selection screen skips
     * it.
     */
    private void goToMediaSelect() {
        GsMediaSelectActivity.start(this);
        finishActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page code is set on every resume, so it is restored when the user comes back to this
        // screen, for example after cancelling the picker.
        TraceUtil.changePageCode("gs_tripshoot_publishhome");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs_publish_enter_layout);
        initViews();
    }
    
    public void initViews(){
        enterLayout = findViewById(R.id.publish_camera_entrance_layout);

        photoButton = findViewById(R.id.publish_camera_entrance_photo);
        videoButton = findViewById(R.id.publish_camera_entrance_video);
        exitButton = findViewById(R.id.publish_camera_entrance_exit);

        photoButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Photo and video clicks log a click event and then start the permission flow with codes 1
        // and 2; exit logs through the dev trace and closes.
        int id = v.getId();
        if(id == R.id.publish_camera_entrance_photo){
            TraceUtil.write("c_gs_tripshoot_publishhome_publishphototype");
            requestPermissionsIfNeeded(photoPermissions, 1);
        } else if(id == R.id.publish_camera_entrance_video){
            TraceUtil.write("c_gs_tripshoot_publishhome_publishvideotype");
            requestPermissionsIfNeeded(videoPermissions, 2);
        } else if(id == R.id.publish_camera_entrance_exit){
            TraceUtil.logDevTrace("c_gs_tripshoot_publishhome_exit");
            finishActivity();
        }
    }

    private void requestPermissionsIfNeeded(String[] permissions, int requestCode) {
        PermissionsDispatcher.checkPermissions(this,
                requestCode,
                permissionListener,
                permissions);
    }

    /**
     * The picker is capped at the configured upload limit. A selection starts the publish screen
     * and closes this one, while the empty onCancel leaves the entrance open.
     */
    private void onPermissionsReady() {
        // Photos go the way of the video branch: picked here, then filtered and published.
        MediaSelector.selectImages(this, new MediaSelector.MediaSelectCallback() {
            @Override
            public void onMediaSelected(ArrayList<MediaModel> mediaModels) {
                GsTravelShotPhotoActivity.startForPublish(GsTravelShootEnterBlackActivity.this, mediaModels);
                finishActivity();
            }

            @Override
            public void onCancel() {}
        }, GsTsMobileConfigManager.getUploadPicLimit(), null);
    }

    /**
     * The isFinishing guard keeps a second call, such as a click arriving after a launch, from
     * calling finish() again.
     */
    public void finishActivity() {
        if(!isFinishing()){
            finish();
        }
    }
}
