/*
 * Screen whose buttons each open one of the MultiSelectImageActivity entry points or
 * VideoRecordActivity, and which toasts what comes back. Eight seconds after creation it sends a
 * broadcast through MultiSelectImageActivity with three banner models. A result with request code
 * 1 is expected to carry a content Uri and goes to GsTravelShootVideoTrimActivity. Any other code
 * is read as a bundle, and its media count is shown. Picking a video from other apps first asks
 * for storage read permission, and a grant for request 101 calls pickVideo again.
 */
package ctrip.android.destination.story.video;
import ctrip.android.destination.story.R;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import ctrip.android.destination.business.districtEx.model.DistrictBannerItemModel;
import ctrip.android.destination.story.select.MultiSelectImageActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video_main);
        findViewById(R.id.image_pick_button).setOnClickListener(this);
        findViewById(R.id.video_pick_button).setOnClickListener(this);
        findViewById(R.id.image_edit_button).setOnClickListener(this);
        findViewById(R.id.video_edit_button).setOnClickListener(this);
        findViewById(R.id.multi_media_select).setOnClickListener(this);
        findViewById(R.id.video_record_button).setOnClickListener(this);


        // The Handler is created on the main thread in onCreate, so the banner broadcast runs
        // there after 8000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<DistrictBannerItemModel> banners = new ArrayList<>();
                DistrictBannerItemModel model = new DistrictBannerItemModel();
                DistrictBannerItemModel model2 = new DistrictBannerItemModel();
                DistrictBannerItemModel model3 = new DistrictBannerItemModel();
                model.imgUrl = "";
                model.linkUrl = "http://www.baidu.com";
                model2.imgUrl = "";
                model2.linkUrl = "http://www.baidu.com";
                model3.imgUrl = "";
                model3.linkUrl = "http://www.baidu.com";
                banners.add(model);
                banners.add(model2);
                banners.add(model3);
                MultiSelectImageActivity.sendShowImageBroadcast(MainActivity.this, banners);
            }
        }, 8000);
    }

    private void openVideoRecord() {
        Intent intent = new Intent(this, VideoRecordActivity.class);
        // Request code 2; VideoRecordActivity returns its file path in
        // MEDIA_VIDEO_RECORD_BACK_CONTENT, which onActivityResult counts as one medium.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_pick_button:
                MultiSelectImageActivity.startSingleVideo(MainActivity.this, 1);
                break;
            case R.id.image_pick_button:
                MultiSelectImageActivity.startSingleImage(MainActivity.this,100);
                break;
            case R.id.image_edit_button:
                MultiSelectImageActivity.startSingleImageDefault(MainActivity.this);
                break;
            case R.id.video_edit_button:
                MultiSelectImageActivity.startSingleVideoDefault(MainActivity.this);
                break;
            case R.id.multi_media_select:
                MultiSelectImageActivity.startMultiSelect(MainActivity.this, 100, 100,1, false);
                break;
            case R.id.video_record_button:
                openVideoRecord();
                break;

        }
    }

    private void pickVideo() {
        // Runtime check only on versions above M; without the grant, the request goes through
        // requestPermissionWithRationale with code 101.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionWithRationale(Manifest.permission.READ_EXTERNAL_STORAGE, "", 101);
        } else {
            Intent intent = new Intent();
            intent.setTypeAndNormalize("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Request code 1 sends the result to the trim branch in onActivityResult.
            startActivityForResult(Intent.createChooser(intent, ""), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK shows nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                Uri uri = data.getData();

                if (uri != null) {
                    // uri.getPath() is the path part of the Uri and is handed to the trimmer as it
                    // stands.
                    GsTravelShootVideoTrimActivity.startTrim(MainActivity.this, uri.getPath());
                } else {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                }
            } else {
                Bundle bundle = data.getExtras();
                Log.i("CTDestinationVideoTAG", "requestCode:" + requestCode);
                Log.i("CTDestinationVideoTAG", "END");
                Serializable mediaList = bundle.getSerializable("MEDIA_SELECT_LIST_CONTENT");
                int mediaSize = 0;
                // A selection list gives its size and a recorded video path counts as one; with
                // neither, the count stays 0.
                if (mediaList instanceof ArrayList) {
                    mediaSize = ((ArrayList) mediaList).size();
                } else if (bundle.getString("MEDIA_VIDEO_RECORD_BACK_CONTENT") != null) {
                    mediaSize = 1;
                }
                Toast.makeText(this, "success,requestCode:" + requestCode + ".\n media size:" + mediaSize, Toast.LENGTH_SHORT).show();

            }
        }
    }

    private void requestPermissionWithRationale(final String permission, String rationale, final int requestCode) {
        // When the system says a rationale should be shown, the request waits for the dialog's
        // positive button, and Cancel closes the dialog without a request.
        if (shouldShowRequestPermissionRationale(permission)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage(rationale);
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.requestPermissions(new String[]{permission}, requestCode);
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.show();
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // pickVideo is retried only on a grant; it then passes the check and opens the
                // chooser.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickVideo();
                }
                break;
            default:
                // Codes other than 101 go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
