/*
 * Bar for a picker limited to one media type, chosen by config.mShowType. It uses its own header
 * layout and its own back, next and footer button fields, looked up and wired without calling the
 * base versions. The show type decides which list the activity shows, whether the bottom is
 * visible, which limit applies to a pick, and which list next hands to the callback. Unlike the
 * mixed bar, it has no total limit, no action logging and no count in the label.
 */
package ctrip.android.destination.story.select.view;
import ctrip.android.destination.story.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.destination.story.config.MediaControlerConfig;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.select.MultiSelectImageActivity;
import ctrip.android.destination.story.select.presenter.MediaSelectCallback;

public class SingleTypeBottomBar extends BottomBar {

    public SingleTypeBottomBar(MultiSelectImageActivity activity,  MediaSelectCallback selector, MediaControlerConfig config) {
        super(activity, selector, config);

        headerView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.publish_story_bottom_header_single,null);
        footerView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.pub_story_bottom_footer,null);

        initViews();
        bindClickListeners();
        // Both types start with next disabled; the video type also hides the bottom.
        onShowTypeChanged(config.mShowType);
    }

    @Override
    protected void initViews(){
        // The base initViews is not called, so the base backButton and nextButton are never set;
        // this class uses backButton2 and nextButton2 instead.
        backButton2 = headerView.findViewById(R.id.back);
        nextButton2 = (TextView) headerView.findViewById(R.id.next);
        footerButton = (TextView) footerView.findViewById(R.id.btn_album_list);
    }

    private View backButton2;
    private TextView nextButton2;
    private TextView footerButton;

    @Override
    protected void onShowTypeChanged(int type) {

        // Any type other than SHOW_TYPE_IMAGE is handled as video.
        if(type == MediaControlerConfig.SHOW_TYPE_IMAGE) {
            //图片
            activity.showImageList();
            activity.setBottomVisible(true);
            updateNextButton(0);
        } else {
            activity.showVideoList();
            activity.setBottomVisible(false);
            updateNextButton(0);
        }
    }

    @Override
    protected void bindClickListeners() {
        nextButton2.setOnClickListener(this);
        backButton2.setOnClickListener(this);
        // Footer taps come from the btn_album_list view inside the footer, not from the footer
        // itself.
        footerButton.setOnClickListener(this);
    }

    // media types: 0 take photo, 1 record video, 2 image, 3 video
    public void onMediaClicked(View v, MediaModel item) {

        // Unchecking works as in the mixed bar: the item is removed from the list for its type,
        // then the grid is refreshed and the count redone.
        if(item.checked) {
            item.checked = false;
            if(item.mediaType == MediaModel.MediaType_Image) {
                activity.albumList.remove(item);
            } else if (item.mediaType == MediaModel.MediaType_Video) {
                activity.recordList.remove(item);
            }
            activity.mediaAdapter.notifyDataSetChanged();
            updateNextButton(activity.getSelectedMedia().size());
            return;
        }

        // Limits follow the bar's show type, not the tapped item's type. With the image type and
        // mSelectImageMaxNum 9, nine chosen images block every further tap, the camera tile
        // included. The video limit is skipped when mIsSelectCover is set.
        if (config.mShowType == MediaControlerConfig.SHOW_TYPE_IMAGE
                && activity.albumList.size() >= config.mSelectImageMaxNum) {
            CommonUtil.showToastOnUiThread("选择照片数超限");
        } else if (!config.mIsSelectCover && config.mShowType == MediaControlerConfig.SHOW_TYPE_VIDEO
                && activity.recordList.size() >= config.mSelectVideoMaxNum) {
            CommonUtil.showToastOnUiThread("选择视频数超限");
        } else if (item.mediaType != MediaModel.MediaType_StartVideo && item.mediaType != MediaModel.MediaType_StartCamera) {
            if (item.mediaType == MediaModel.MediaType_Video) {
                // clearImageChecks runs and recordList is emptied before the add, so the new video
                // is the only entry in recordList.
                activity.clearImageChecks();
                activity.recordList.clear();
                item.checked = true;
                activity.recordList.add(item);
            } else if(item.mediaType == MediaModel.MediaType_Image) {
                item.checked = true;
                activity.albumList.add(item);
            }
            activity.mediaAdapter.notifyDataSetChanged();
            updateNextButton(activity.getSelectedMedia().size());
        } else if(item.mediaType == MediaModel.MediaType_StartCamera) {
            cameraPath = selector.capturePhoto();
        } else {
            selector.startVideoRecord();
        }
    }

    public void updateNextButton(int n) {
        // Only the enabled state changes; the button's text is left as it is.
        nextButton2.setEnabled(n > 0);
    }

    @Override
    public void onNextClicked() {
        // The image type confirms albumList; any other type confirms recordList.
        selector.confirmSingle(config.mShowType == MediaControlerConfig.SHOW_TYPE_IMAGE ? activity.albumList : activity.recordList);
    }

    @Override
    public void onClick(View view) {
        // Matches the bar's own button fields by identity. Unlike the mixed bar, no action codes
        // are logged.
        if (view == nextButton2) {
            onNextClicked();
        } else if (view == backButton2) {
            activity.finish();
        } else if (view == footerButton) {
            selector.chooseAlbum();
        }
    }
}
