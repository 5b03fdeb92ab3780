/*
 * Bar for a picker that offers both images and videos under two tabs. The image tab shows the
 * image list and the album footer; the video tab shows the video list and hides the footer; either
 * tab recounts the next button. onMediaClicked checks per-type and total limits against the
 * activity's albumList and recordList before adding an item, and starts the camera or video
 * recording for the start tiles. Next hands both lists to the selection callback.
 */
package ctrip.android.destination.story.select.view;
import ctrip.android.destination.story.R;

import android.view.View;
import android.view.ViewGroup;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.destination.story.config.MediaControlerConfig;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.select.MultiSelectImageActivity;
import ctrip.android.destination.story.select.presenter.MediaSelectCallback;
import ctrip.business.ubt.CtripActionLogUtil;

public class MixedBottomBar extends BottomBar {

    /**
     * Format of the next button label. The selected count fills the %s, so a count of 3 gives a
     * label ending in (3).
     */
    private String nextLabelFormat = "下一步 (%s)";

    public MixedBottomBar(MultiSelectImageActivity activity,  MediaSelectCallback selector, MediaControlerConfig config) {
        super(activity, selector, config);

        // The header and footer must exist before initViews and bindClickListeners run, because
        // both read them.
        headerView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.publish_story_bottom_header_mixed,null);
        footerView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.pub_story_bottom_footer,null);
        this.initViews();
        this.bindClickListeners();
        // mShowType is passed in, but the override below ignores it and always starts on the image
        // list.
        this.onShowTypeChanged(config.mShowType);
    }

    @Override
    protected void onShowTypeChanged(int type) {

        activity.showImageList();
        activity.setBottomVisible(true);
        // Starts with the next button disabled and showing a count of 0.
        updateNextButton(0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The base version has already found back and next. bindClickListeners needs tabLayout,
        // which is set here.
        tabLayout = (DSTabLayout) headerView.findViewById(R.id.btn_tab_layout);
    }

    @Override
    protected void bindClickListeners() {
        super.bindClickListeners();
        tabLayout.setTabLayoutOnClickItemListener(new DSTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(ViewGroup parent, View view, int index) {
                // Index 0 is the image tab; any other index is treated as video.
                if(index == 0) {
                    //图片
                    activity.showImageList();
                    setFooterVisible(true);
                    CtripActionLogUtil.logCode("c_pic");
                } else {
                    //视频
                    activity.showVideoList();
                    setFooterVisible(false);
                    CtripActionLogUtil.logCode("c_video");
                }
                // Recounts from the activity's selected media after each tab switch.
                updateNextButton(activity.getSelectedMedia().size());
            }
        });

    }
    private DSTabLayout tabLayout;

    public void setFooterVisible(boolean isVisible) {
        if (isVisible) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    public void updateNextButton(int n) {
        nextButton.setText(String.format(nextLabelFormat, n));
        nextButton.setEnabled(n > 0);
    }

    // media types: 0 take photo, 1 record video, 2 image, 3 video
    public void onMediaClicked(View v, MediaModel item) {

        // A checked item is unchecked and removed from the list for its type, then the grid and
        // counter are refreshed. The limit checks below are skipped for it.
        if(item.checked) {
            item.checked = false;
            if(item.mediaType == MediaModel.MediaType_Image) {
                activity.albumList.remove(item);
                CtripActionLogUtil.logCode("c_pic_cancel");
            } else if (item.mediaType == MediaModel.MediaType_Video) {
                activity.recordList.remove(item);
                CtripActionLogUtil.logCode("c_video_cancel");
            }
            activity.mediaAdapter.notifyDataSetChanged();
            updateNextButton(activity.getSelectedMedia().size());
            return;
        }

        // Limits are checked in order: image, then video, then total. They also apply to the
        // camera and record tiles. For example, with mSelectImageMaxNum 9 and nine images chosen,
        // tapping an image or the camera tile only shows a toast. With mSelectAllMaxNum 4, three
        // images and one video block any further pick.
        if((item.mediaType == MediaModel.MediaType_StartCamera ||item.mediaType == MediaModel.MediaType_Image)
                && activity.albumList.size() >= config.mSelectImageMaxNum) {
            CommonUtil.showToastOnUiThread("选择照片数超限");
        }else if (!config.mIsSelectCover && (item.mediaType == MediaModel.MediaType_StartVideo || item.mediaType == MediaModel.MediaType_Video)
                && activity.recordList.size() >= config.mSelectVideoMaxNum) {
                CommonUtil.showToastOnUiThread("选择视频数超限");
        }else if ( activity.albumList.size() + activity.recordList.size() >= config.mSelectAllMaxNum) {
            CommonUtil.showToast("选择媒体数超限");
        }else if(item.mediaType != MediaModel.MediaType_StartVideo && item.mediaType != MediaModel.MediaType_StartCamera) {
            // A video pick first clears the checks and contents of recordList, so at most one
            // video stays selected. With mSelectVideoMaxNum 1 and one video already chosen, the
            // video limit above blocks the swap unless mIsSelectCover skips that check.
            if (item.mediaType == MediaModel.MediaType_Video) {
                activity.clearChecked(activity.recordList);
                activity.recordList.clear();
                item.checked = true;
                activity.recordList.add(item);
                CtripActionLogUtil.logCode("c_video_select");
            } else if (item.mediaType == MediaModel.MediaType_Image) {
                item.checked = true;
                activity.albumList.add(item);
                CtripActionLogUtil.logCode("c_pic_select");
            }
            activity.mediaAdapter.notifyDataSetChanged();
            updateNextButton(activity.getSelectedMedia().size());
        } else if(item.mediaType == MediaModel.MediaType_StartCamera) {
            CtripActionLogUtil.logCode("c_takepic");
            // The returned path is stored in the base field cameraPath.
            cameraPath = selector.capturePhoto();
        }else {
            // Reaching this branch means the item is the record-video tile.
            CtripActionLogUtil.logCode("c_shootvedio");
            selector.startVideoRecord();
        }
    }

    @Override
    public void onNextClicked() {
        // Both lists go to the callback together, images and videos.
        selector.confirmMulti(activity.albumList,activity.recordList);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity; a footer tap opens the album chooser.
        if (view == nextButton) {
            onNextClicked();
            CtripActionLogUtil.logCode("c_next");
        } else if (view == backButton) {
            CtripActionLogUtil.logCode("c_back");
            activity.finish();
        } else if (view == footerView) {
            selector.chooseAlbum();
        }
    }

    @Override
    public void selectVideoTab() {
        // Clicks the layout's second tab, which runs the video branch of the tab listener.
        tabLayout.setSelectVideo();
    }
}
