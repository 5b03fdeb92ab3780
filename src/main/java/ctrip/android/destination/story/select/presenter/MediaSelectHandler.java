/*
 * Implements the picker callback for MultiSelectImageActivity. Confirm actions send a chosen video
 * to the trim screen and pass images to finishWithResult. That method either posts a JSON object
 * on CtripEventBus, when bizType is "Comment", or returns the list as an activity result, and then
 * it closes the activity. The camera, recorder and album methods start other activities under
 * request codes 214, 213 and 215, so the activity must match those codes when results arrive.
 * addPhoto and addVideo put the new item at the front of the shown list and at the end of the
 * selection, already checked.
 */
package ctrip.android.destination.story.select.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.destination.business.districtEx.model.DistrictBannerItemModel;
import ctrip.android.destination.story.config.MediaControlerConfig;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.select.ImageAlbumSelectActivity;
import ctrip.android.destination.story.select.MultiSelectImageActivity;
import ctrip.android.destination.story.select.query.GpsExifHelper;
import ctrip.android.destination.story.select.view.ImageShowView;
import ctrip.android.destination.story.video.VideoRecordActivity;
import ctrip.android.destination.story.video.GsTravelShootVideoTrimActivity;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;
import ctrip.android.destination.story.write.tmpModel.VideoInfo;
import ctrip.android.destination.story.write.util.ImageRotateUtil;
import ctrip.android.destination.view.util.GSDeviceHelper;
import ctrip.android.view.h5.CtripH5Manager;
import ctrip.business.ubt.CtripActionLogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MediaSelectHandler implements MediaSelectCallback {

    /**
     * The owning screen. Its config decides the select and show modes, and it is the context used
     * to start, return results from and finish activities.
     */
    MultiSelectImageActivity activity;

    /**
     * Defaults to an empty string, so finishWithResult returns an activity result unless
     * setBizType was given "Comment" first.
     */
    private String bizType = "";

    public MediaSelectHandler(MultiSelectImageActivity activity) {
        this.activity = activity;
    }


    @Override
    public void confirmMulti(ArrayList<MediaModel> pics, ArrayList<MediaModel> videos) {

        // Acts only in multi-select mode with at least one item; otherwise the call does nothing.
        // A video takes priority: with 2 pictures and 1 video, only the video goes to trimming and
        // the pictures are not returned by this call.
        if (activity.config.mSelectType == MediaControlerConfig.SELECT_TYPE_MULTI
                && (pics.size() != 0 || videos.size() != 0)) {
            if (videos.size() > 0) {
                MediaModel m = videos.get(0);
                GsTravelShootVideoTrimActivity.startTrim(activity, m.videoInfo.getVideoPath());
            } else {
                finishWithResult(pics);
            }
        }
    }

    @Override
    public void confirmSingle(ArrayList<MediaModel> models) {

        // In video show mode only the first model counts, and only if it is a video; it is trimmed
        // instead of returned. Every other show type returns the models directly.
        if (activity.config.mShowType == MediaControlerConfig.SHOW_TYPE_VIDEO) {

            if (models.size() != 0) {
                MediaModel m = models.get(0);
                if (m.mediaType == MediaModel.MediaType_Video) {
                    GsTravelShootVideoTrimActivity.startTrim(activity, m.videoInfo.getVideoPath());
                }
            }

        } else {
            finishWithResult(models);
        }
    }

    @Override
    public void finishWithResult(ArrayList<MediaModel> models) {

        // The first model's type decides the payload, so this branch needs a non-empty list. With
        // images, every model's imgPath is sent; with a video, only the first video's path and
        // thumbnail are sent.
        if (bizType.equals("Comment")) {
            Integer type = models.get(0).mediaType;
            boolean isImage = type == MediaModel.MediaType_Image;
            JSONObject jsonObject = new JSONObject();
            if (isImage) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < models.size(); i++) {
                    list.add(models.get(i).imageInfo.imgPath);
                }
                // For example, two images give {"imageList": [pathA, pathB]}.
                jsonObject.put("imageList", list);
            } else {
                VideoInfo videoInfoTmp = models.get(0).videoInfo;
                jsonObject.put("videoPath", videoInfoTmp.getVideoPath());
                // generateThumb is called here, so the thumbnail path is produced at confirm time.
                jsonObject.put("videoThumb", videoInfoTmp.generateThumb().getThumbPath());
            }
            CtripEventBus.post(jsonObject);
        } else {
            // 封装返回Model
            Bundle bundle = new Bundle();
            // The caller reads the serialized list back under this key.
            bundle.putSerializable("MEDIA_SELECT_LIST_CONTENT", models);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            activity.setResult(Activity.RESULT_OK, intent);
        }
        // Both branches end here, so the picker closes whichever way the result is delivered.
        activity.finish();
    }

    @Override
    public String capturePhoto() {
        // Stays "" only if something throws before the path is built. Otherwise the planned path
        // is returned whether or not a camera app was started.
        String photoPath = "";
        try {
            Intent intent = new Intent();
            String tempPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                    + "/gsCtrip/";
            File dir = new File(tempPath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            // The name follows the pattern yyyyMMdd_hhmmss taken from the current time, with a
            // .jpg suffix.
            String fileName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            photoPath = tempPath + fileName;
            File out = new File(photoPath);
            // The Uri is passed as EXTRA_OUTPUT, so the camera writes the full-size image to
            // photoPath rather than returning a thumbnail.
            Uri bigUri = GSDeviceHelper.fixAndroidN(activity, out);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, bigUri);

            // Without a matching camera app no activity is started, which avoids an
            // ActivityNotFoundException.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, 214);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "启动相机失败,请重试", Toast.LENGTH_LONG).show();
        }
        return photoPath;
    }

    @Override
    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    @Override
    public void addPhoto(String photoPath, ArrayList<MediaModel> models, ArrayList<MediaModel> selModels) {
        // A null or empty path is ignored silently. A path whose file does not exist shows the
        // failure toast.
        if (!StringUtil.emptyOrNull(photoPath)) {
            GpsExifHelper exif = new GpsExifHelper();
            File photo = new File(photoPath);
            if (photo != null && photo.exists()) {
                try {
                    exif.initExif(photoPath);
                    // The GPS tags are read before saveBitmap rewrites the file, so they can be
                    // written back after the rotation.
                    exif.readGpsAttributes();
                    int orientation = ImageRotateUtil.getRotation(photoPath);
                    // Only a rotated photo is re-encoded, and the GPS rewrite happens only in this
                    // branch.
                    if (orientation != 0) {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath(), opt);
                        Bitmap res = ImageRotateUtil.rotateBitmap(orientation, bitmap);
                        ImageRotateUtil.saveBitmap(photoPath, res);
                        if (!TextUtils.isEmpty(exif.latitude) && !TextUtils.isEmpty(exif.longitude)) {
                            // 坐标转换
                            double latitude = exif.parseCoordinate(exif.latitude, exif.latitudeRef);
                            double longitude = exif.parseCoordinate(exif.longitude, exif.longitudeRef);
                            // 写入gps 信息
                            exif.writeGpsLocation(photoPath, latitude, longitude);
                        }
                    }

                    ImageInfo imageInfo = ImageInfo.buildOneImage(photoPath);
                    MediaModel mediaModel = new MediaModel(imageInfo);
                    mediaModel.checked = true;
                    // Index 0 shows the new photo first in the grid, while the selection keeps
                    // pick order by appending.
                    models.add(0, mediaModel);
                    selModels.add(mediaModel);
                } catch (Throwable e) {
                    Toast.makeText(activity, "照相失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity, "照相失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void startVideoRecord() {
        // Both camera and audio permissions are needed. If either is missing, both are requested
        // with code 1 and recording does not start on this call.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setClass(activity, VideoRecordActivity.class);
            activity.startActivityForResult(intent, 213);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    public void addVideo(String videoPath, ArrayList<MediaModel> models, ArrayList<MediaModel> selModels) {
        // Unlike addPhoto, there is no path or file check; the model is built straight from
        // VideoInfo.buildVideo.
        VideoInfo videoInfoTmp = VideoInfo.buildVideo(activity, videoPath);
        MediaModel m = new MediaModel(videoInfoTmp);
        m.checked = true;
        models.add(0, m);
        selModels.add(m);
    }

    @Override
    public void chooseAlbum() {
        CtripActionLogUtil.logCode("c_changefile");
        Intent intent = new Intent();
        intent.setClass(activity, ImageAlbumSelectActivity.class);
        activity.startActivityForResult(intent, 215);
    }

    @Override
    public void showDistrictBanner(final View view, ArrayList<DistrictBannerItemModel> list) {
        // An empty list hides the container. Otherwise the pager gets one stretched image per
        // banner, each opening its linkUrl through CtripH5Manager when tapped.
        if (list.size() > 0) {
            // The pager and the close button are looked up inside the given container by numeric
            // view ids.
            ImageShowView showView = (ImageShowView) view.findViewById(1141440581);
            ArrayList<View> views = new ArrayList<>();
            for (final DistrictBannerItemModel banner : list) {
                ImageView imageView = new ImageView(activity);
                ImageLoader.getInstance().displayImage(banner.imgUrl, imageView);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                views.add(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CtripH5Manager.openUrl(activity, banner.linkUrl, "");
                    }
                });
            }

            // The pages appear in the same order as the banner list.
            showView.setPageList(views);

            // close button of the banner
            ImageView cancel = (ImageView) view.findViewById(1141440582);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    CtripActionLogUtil.logCode("c_close");
                    // Closing hides the whole container, not just the pager.
                    view.setVisibility(View.GONE);
                }
            });
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
