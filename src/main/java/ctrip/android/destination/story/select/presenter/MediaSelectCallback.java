/*
 * Contract between the media picker screen and the code behind it. It covers adding a captured
 * photo or recorded video to the shown list and the selection, confirming a single or multi
 * selection, launching the camera, recorder or album picker, setting a business type, and filling
 * a banner view.
 */
package ctrip.android.destination.story.select.presenter;

import android.view.View;

import ctrip.android.destination.business.districtEx.model.DistrictBannerItemModel;
import ctrip.android.destination.story.model.MediaModel;

import java.util.ArrayList;

public interface MediaSelectCallback {

    void addPhoto(String photoPath, ArrayList<MediaModel> models, ArrayList<MediaModel> selModels);

    void confirmSingle(ArrayList<MediaModel> models);

    void confirmMulti(ArrayList<MediaModel> pics, ArrayList<MediaModel> videos);

    void startVideoRecord();

    void addVideo(String videoPath, ArrayList<MediaModel> models, ArrayList<MediaModel> selModels);

    void finishWithResult(ArrayList<MediaModel> models);

    void chooseAlbum();

    String capturePhoto();

    void setBizType(String bizType);

    void showDistrictBanner(View view, ArrayList<DistrictBannerItemModel> list);
}
