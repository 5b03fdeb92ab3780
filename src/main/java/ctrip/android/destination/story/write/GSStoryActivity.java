/*
 * Runs the story editor: it builds a StoryAdapter over the RecyclerView from launch extras,
 * updates it from picker results, and saves or publishes its models. The JUMP_TYPE extra picks the
 * start: 1002 is a new story that opens the media picker, 1003 a cached draft, 1004 an online
 * story, and 1005 a comment flow that builds no adapter and only opens a single-item picker.
 * Publishing runs as a chain of callbacks: save draft, check network and login, validate,
 * optionally write a cover poem, upload images, upload videos, post the story, then report
 * timings. The publishCancelled flag is shared by every stage; the progress dialog's cancel click
 * sets it, and later stages check it before continuing. savedContentSnapshot holds the JSON of the
 * last loaded or saved models, and back or cancel compares it with the current JSON to decide
 * whether to offer a draft save.
 */
package ctrip.android.destination.story.write;
import ctrip.android.destination.story.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.destination.business.districtEx.DistrictBannerListResponse;
import ctrip.android.destination.business.districtEx.PaipaiCoverImageWritePoemResponse;
import ctrip.android.destination.core.location.LocationManager;
import ctrip.android.destination.sender.destination.core.DataEvent;
import ctrip.android.destination.sender.destination.help.PreferencesHelper;
import ctrip.android.destination.sender.destination.inter.ModuleManager;
import ctrip.android.destination.story.config.PoetryUrlConfig;
import ctrip.android.destination.story.location.LocationChooseActivity;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.select.MultiSelectImageActivity;
import ctrip.android.destination.story.tags.TagChooseActivity;
import ctrip.android.destination.story.write.adapter.StoryAdapter;
import ctrip.android.destination.story.write.helper.ListUtils;
import ctrip.android.destination.story.write.util.GuidGenerator;
import ctrip.android.destination.story.write.graphics.CopyProgressView;
import ctrip.android.destination.story.write.graphics.TwoButtonDialogFactory;
import ctrip.android.destination.story.write.holders.PoemHolder;
import ctrip.android.destination.story.write.models.StoryCache;
import ctrip.android.destination.story.write.models.StoryEditModel;
import ctrip.android.destination.story.write.models.FlagHolder;
import ctrip.android.destination.story.write.net.GSVideoUploader;
import ctrip.android.destination.story.write.net.StoryApiClient;
import ctrip.android.destination.story.write.serverconn.PublishResponseModel;
import ctrip.android.destination.story.write.serverconn.RetrieveStoryResponseModel;
import ctrip.android.destination.story.write.serverconn.StoryDBModel;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;
import ctrip.android.destination.story.write.tmpModel.VideoInfo;
import ctrip.android.destination.story.write.upload.StoryMediaUploader;
import ctrip.android.destination.view.GSHomeActivity;
import ctrip.android.destination.view.base.GSBaseActivity;
import ctrip.android.destination.view.gshome.mvp.util.GSNetWorkUtil;
import ctrip.android.destination.view.h5.GSH5Util;
import ctrip.android.destination.view.support.ActivityStarter;
import ctrip.android.destination.view.util.GSBitmapUtils;
import ctrip.android.destination.view.util.GS_ProcessDialog;
import ctrip.android.destination.view.util.LoginHelper;
import ctrip.android.destination.view.util.TraceUtil;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.view.h5.util.H5Global;
import ctrip.base.component.CtripBaseApplication;
import ctrip.business.login.CtripLoginManager;
import ctrip.business.pic.picupload.CtripFileUploader;
import ctrip.business.util.CheckDoubleClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GSStoryActivity extends GSBaseActivity {

    private static final String LOG_TAG = GSStoryActivity.class.getCanonicalName();
    /**
     * Passed to every StoryAdapter this activity builds, whether in onCreate or
     * onRestoreInstanceState.
     */
    private CopyProgressView copyProgressView;

    /**
     * 游记编辑界面的操作条
     */
    public static class TravelInfoBar {

        /**
         * View holders are public so callers can reach the bar's widgets directly; only the two
         * text views get click listeners, through setClickListeners.
         */
        public View tagIcon;
        public TextView locationText;
        public View locationIcon;
        public TextView tagText;
        public View container;

        /**
         * Replaced wholesale by showTags, which keeps the caller's list object rather than a copy;
         * the tag click listener passes it to the tag chooser as the preselection.
         */
        List<TagChooseActivity.TagInfo> selectedTags = new ArrayList<>();

        /**
         * Takes plain Views and casts the location and tag views to TextView, so the ids passed
         * from onCreate must resolve to text views or construction throws ClassCastException.
         */
        public TravelInfoBar(View tagIcon, View locationText, View locationIcon, View tagText, View container) {
            this.tagIcon = tagIcon;
            this.locationText = (TextView) locationText;
            this.locationIcon = locationIcon;
            this.tagText = (TextView) tagText;
            this.container = container;
        }

        /**
         * Reads info.name directly, so a null info throws; the draft and online paths in onCreate
         * rely on their surrounding try blocks to absorb that.
         */
        public void showLocation(LocationChooseActivity.LocationInfo info) {
            this.locationText.setText(info.name);

        }

        /**
         * Builds the label by appending each tag name plus a space, then trimming; for tags
         * "Beach" and "Sunset" the text becomes "Beach Sunset ", shown as "Beach Sunset". An empty
         * list shows the add-tag placeholder instead, and a null list throws before anything
         * changes.
         */
        public void showTags(List<TagChooseActivity.TagInfo> tags) {
            String tagText = "";
            if (tags.size() == 0) {
                tagText = "添加标签";
            } else {
                for (TagChooseActivity.TagInfo tag : tags) {
                    tagText += tag.name + " ";
                }
            }

            this.tagText.setText(tagText.trim());
            // Stored after the label is set, so the chooser later reopens with exactly the tags
            // currently shown.
            selectedTags = tags;
        }

        public void hide() {
            // GONE rather than INVISIBLE, so the bar takes no layout space while the list is near
            // its top.
            container.setVisibility(View.GONE);
        }


        public void show() {
            container.setVisibility(View.VISIBLE);
        }

        /**
         * The first listener belongs to the tag text, the second to the location text; the icons
         * are not made clickable here.
         */
        public void setClickListeners(View.OnClickListener tagsListener, View.OnClickListener locationListener) {
            tagText.setOnClickListener(tagsListener);
            locationText.setOnClickListener(locationListener);
        }

    }

    private RecyclerView recyclerView;
    private StoryAdapter storyAdapter;
    private TextView publishButton;
    private View cancelButton;
    private View saveButton;
    /**
     * Reassigned at the start of every upload or publish stage by showProcessDialog, which always
     * hands back the same GS_ProcessDialog.getInstance() object.
     */
    private GS_ProcessDialog processDialog;


    /**
     * These four durations are whole seconds, filled in by the poem and publish callbacks and read
     * only by reportPublishTrace; none are reset between publish attempts, so a later report can
     * still carry an earlier attempt's value.
     */
    private long poemDurationSeconds = 0;
    private long poemFailSeconds = 0;
    private long publishDurationSeconds = 0;
    private long publishFailSeconds = 0;

    /**
     * Set only when the poem request succeeds while publishing is not cancelled; publishStory then
     * uses its imageUrl as the story cover.
     */
    private PaipaiCoverImageWritePoemResponse poemResponse;

    // 在发布过程中，用户可以取消发布，点击后finish掉转场的loading框。
    private boolean publishCancelled;

    /**
     * 来源
     */
    private String fromWhere = "";

    /**
     * 进入图编类型
     */
    private int jumpType = 1002;

    private TravelInfoBar infoBar;

    /**
     * A fresh id per activity instance; the draft path replaces it with the draft's own uuid and a
     * restore replaces it with the saved key, so saves overwrite one cache entry and a successful
     * publish deletes that entry.
     */
    private String draftUuid = GuidGenerator.newGuid();

    /**
     * Stays -1 unless an online story is edited; it goes into every saved and posted model and,
     * after publishing, its string form is also deleted from the draft store.
     */
    private long cugId = -1;

    /**
     * Kept as a field so the scroll listener can ask it for the first fully visible position.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Both are millisecond timestamps; the callbacks subtract them from the current time and
     * divide by 1000, truncating, to get the stored seconds.
     */
    private long publishStartTime, poemStartTime;

    // 在弹出保存草稿的弹窗之前，拍摄一下保存的草稿快照，
    // 只有有更改的情况下才弹出保存草稿的弹窗。
    private String savedContentSnapshot = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result is otherwise ignored. Request 210 closes the editor when the adapter
        // reports it is not empty; from a comment, where no adapter is built, any one closes it.
        if (resultCode != Activity.RESULT_OK) {
            if ((requestCode == 210 && !storyAdapter.isEmpty()) || "Comment".equals(fromWhere)) {
                finish();
            }

            return;
        }

        // Request 211 returns picked media; only the first item's type decides the branch, so for
        // [image, video, image] the two images are added and the video is dropped, while a first
        // video adds only that single video.
        if (requestCode == 211 && data.getExtras() != null) {
            ArrayList<MediaModel> list = (ArrayList<MediaModel>) data.getExtras().getSerializable("MEDIA_SELECT_LIST_CONTENT");
            if (list == null) {
                return;
            }

            int size = list.size();

            if (size == 0) {
                return;
            }

            boolean isImage = list.get(0).mediaType == MediaModel.MediaType_Image;
            // In the comment flow any successful pick closes the editor without touching the
            // adapter, which that flow never builds.
            if (!TextUtils.isEmpty(fromWhere) && fromWhere.equals("Comment")) {
                finish();
            } else if (isImage) {
                ArrayList<ImageInfo> imageInfos = new ArrayList<>();
                for (MediaModel model : list) {
                    if (model.mediaType == MediaModel.MediaType_Image) {
                        imageInfos.add(model.imageInfo);
                    }
                }
                storyAdapter.addImages(imageInfos);
            } else {
                VideoInfo videoInfo = list.get(0).videoInfo;

                if (videoInfo != null) {
                    storyAdapter.addVideo(videoInfo);
                }
            }

        } else if (requestCode == 210 && data.getExtras() != null) {
            // Request 210 is the picker's first result for a new story; the whole list goes to
            // addMedia before the one-time guide is considered.
            ArrayList<MediaModel> list = (ArrayList<MediaModel>) data.getExtras().getSerializable("MEDIA_SELECT_LIST_CONTENT");
            storyAdapter.addMedia(list);

            // The guide flag is written before the overlay is built, so the overlay is offered at
            // most once for this preference store even if building it fails.
            if (!PreferencesHelper.getInstance(CtripBaseApplication.getInstance()).getBoolean("STORY_GUIDE", false)) {
                PreferencesHelper.getInstance(CtripBaseApplication.getInstance()).putBoolean("STORY_GUIDE", true);
                try {
                    // Uses the first item's image path for the guide pictures; a first item
                    // without imageInfo, or an empty list, throws here and the guide is rebuilt
                    // with no picture.
                    setupGuideViews(list.get(0).imageInfo.imgPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    setupGuideViews(null);
                }
                // Only the overlay and its step two are made visible; the later steps appear
                // through the next buttons wired in setupGuideViews.
                guideOverlayFirst.setVisibility(View.VISIBLE);
                guideStepTwo.setVisibility(View.VISIBLE);
            } else {
                // Users who have already seen the guide get only the treasure box entry.
                treasureBoxText.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 37636 && data.getExtras() != null) {

            // 替换图片或者删除图片
            int position = data.getExtras().getInt("POSITION");
            // POSITION is the adapter index of the card that opened the image screen; 0 is used if
            // the extra is absent.
            int resultType = data.getExtras().getInt("RESULT_TYPE");

            // 4610 replaces the item at POSITION with the first returned image, 4611 makes it the
            // cover, and other result types are ignored.
            switch (resultType) {
                case 4610:
                    ArrayList<MediaModel> imageList = (ArrayList<MediaModel>) data.getExtras().getSerializable("IMAGE_URL");
                    // An empty or missing IMAGE_URL list leaves the card unchanged.
                    if (!ListUtils.isEmpty(imageList)) {
                        storyAdapter.replaceImage(position, imageList.get(0).imageInfo);
                    }
                    break;
                case 4611:
                    storyAdapter.setCover(position);
                    break;
            }

        } else if (requestCode == 4393) {

            // 添加标签返回
            ArrayList<TagChooseActivity.TagInfo> tagList = (ArrayList<TagChooseActivity.TagInfo>) data.getExtras().getSerializable("SELECTED_TAGS");
            // Tags reach both the adapter, which owns the saved data, and the info bar, which only
            // displays them.
            if (!ListUtils.isNull(tagList)) {
                storyAdapter.setTags(tagList);
                infoBar.showTags(tagList);
            }

        } else if (requestCode == 1234) {
            // 从选择地点
            LocationChooseActivity.LocationInfo locationInfo = (LocationChooseActivity.LocationInfo) data.getExtras().getSerializable("SELECT_LOCATION");

            // Like tags, a chosen location is written to the adapter and mirrored in the info bar.
            if (locationInfo != null) {
                storyAdapter.setLocation(locationInfo);
                infoBar.showLocation(locationInfo);
            }
        }
    }

    /**
     * Only the draft key is saved, not the editor content; onRestoreInstanceState reloads the
     * content from StoryCache under this key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("SAVED_ADAPTER_CONTENT", draftUuid);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The adapter built in onCreate is replaced only if StoryCache holds a story under the
        // restored key; otherwise the onCreate adapter stays in place.
        this.draftUuid = savedInstanceState.getString("SAVED_ADAPTER_CONTENT");
        if (this.draftUuid != null) {
            StoryDBModel model = StoryCache.getInstance().loadStory(this.draftUuid);
            if (model != null) {
                List<StoryEditModel> models = StoryEditModel.parseData(model);
                storyAdapter = new StoryAdapter(this, models, recyclerView, publishButton, copyProgressView);
                recyclerView.setAdapter(storyAdapter);
                // Resetting the snapshot to the restored models means leaving right after a
                // restore asks nothing unless the user edits again.
                savedContentSnapshot = JSON.toJSONString(models);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page code is set before any tracing so events from this screen carry it.
        PageCode = "editepage";
        GSHomeActivity.moveStoryDrafts();
        Log.d(LOG_TAG, "moving draft story activity");
        setContentView(R.layout.activity_story_gs);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        publishButton = (TextView) findViewById(R.id.story_publish_post_button);
        cancelButton = findViewById(R.id.story_cancel_post_button);
        saveButton = findViewById(R.id.story_save_post_button);
        // Argument order matters: tag icon, location text, location icon, tag text, container,
        // matching the constructor's casts.
        infoBar = new TravelInfoBar(findViewById(R.id.tags_edit_icon),
                findViewById(R.id.location),
                findViewById(R.id.location_edit_icon),
                findViewById(R.id.tags),
                findViewById(R.id.info_container));

        treasureBoxText = (TextView) findViewById(R.id.treasure_box_text);

        copyProgressView = (CopyProgressView) findViewById(R.id.copy_progress_view);


        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // 判断AB测标识
        CtripABTestingManager.CtripABTestResultModel model = CtripABTestingManager.getInstance().getABTestResultModelByExpCode("170526_rab_poems", null);

        if (getIntent().getExtras() != null) {
            int type = getIntent().getExtras().getInt("JUMP_TYPE");
            fromWhere = getIntent().getExtras().getString("KEY_FROM_WHERE", "");
            // Any JUMP_TYPE other than the four handled values builds no adapter.
            switch (type) {
                case 1002:
                    // Group "A" stores AB_POETRY_SUBMIT_OR_A_USER as true, which makes
                    // prepareUpload skip the cover-poem step and also picks which guide overlay
                    // setupGuideViews uses.
                    if (model != null && model.expVersion.equals("A")) {
                        PreferencesHelper.getInstance(CtripBaseApplication.getInstance()).putBoolean("AB_POETRY_SUBMIT_OR_A_USER", true);
                    } else {
                        PreferencesHelper.getInstance(CtripBaseApplication.getInstance()).putBoolean("AB_POETRY_SUBMIT_OR_A_USER", false);
                    }

                    PreferencesHelper.getInstance(CtripBaseApplication.getInstance().getApplicationContext()).putBoolean("AB_POETRY_IS_SUBMIT", true);

                    this.jumpType = 1002;
                    ArrayList<ImageInfo> pictures_album = (ArrayList<ImageInfo>) getIntent().getExtras().getSerializable("FIELD_PICTURES");
                    TagChooseActivity.TagInfo tagInfo = (TagChooseActivity.TagInfo) getIntent().getExtras().getSerializable("FIELD_TAG");
                    LocationChooseActivity.LocationInfo locationInfo = (LocationChooseActivity.LocationInfo) getIntent().getExtras().getSerializable("FIELD_LOCATION");
                    // A tag extra wins over a location extra when both are present; the tag shown
                    // in the bar is read back from the first model that parseDataWithTag produced.
                    if (tagInfo != null) {
                        storyAdapter = new StoryAdapter(this, StoryEditModel.parseDataWithTag(pictures_album, tagInfo), recyclerView, publishButton, copyProgressView);
                        recyclerView.setAdapter(storyAdapter);
                        infoBar.showTags(storyAdapter.getModels().get(0).getTags());
                    } else if (locationInfo != null) {
                        storyAdapter = new StoryAdapter(this, StoryEditModel.parseDataWithLocation(pictures_album, locationInfo), recyclerView, publishButton, copyProgressView);
                        recyclerView.setAdapter(storyAdapter);
                        infoBar.showLocation(locationInfo);
                    } else {
                        storyAdapter = new StoryAdapter(this, StoryEditModel.parseData(pictures_album), recyclerView, publishButton, copyProgressView);
                        recyclerView.setAdapter(storyAdapter);
                    }


                    boolean isVideo = getIntent().getBooleanExtra("FIRST_SHOW_VIDEO", false);
                    // The picker opens only on a fresh start, so an activity recreated after
                    // process death does not push the picker again over the restored content.
                    if (savedInstanceState == null) {
                        MultiSelectImageActivity.startMultiSelect(this, 100, 100, 1, isVideo);
                    }
                    break;
                case 1003:
                    this.jumpType = 1003;
                    // 草稿箱编辑
                    StoryDBModel model_draft = (StoryDBModel) getIntent().getExtras().getSerializable("FIELD_PICTURES");
                    // Returning here also skips bindClickListeners, so the screen's buttons get no
                    // listeners when the draft extra is missing.
                    if (model_draft == null) {
                        return;
                    }
                    List<StoryEditModel> models_draft = StoryEditModel.parseData(model_draft);
                    storyAdapter = new StoryAdapter(this, models_draft, recyclerView, publishButton, copyProgressView);
                    recyclerView.setAdapter(storyAdapter);
                    try {
                        // A draft without a title model throws here, and one with a null location
                        // after its tags are shown. The bar then keeps its default location text.
                        StoryEditModel model_infoBar = StoryEditModel.getTitleModel(storyAdapter.getModels());
                        infoBar.showTags(model_infoBar.getTags());
                        infoBar.showLocation(model_infoBar.getLocationInfo());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Taking the snapshot from the loaded draft lets an unchanged draft close
                    // without the save prompt.
                    savedContentSnapshot = JSON.toJSONString(models_draft);

                    // A draft uuid shorter than 15 characters in group "A" sets both poem flags
                    // true; every other draft sets both false, so prepareUpload then takes the
                    // poem path for them.
                    if (model_draft.uuid.length() < 15 && model != null && model.expVersion.equals("A")) {
                        PreferencesHelper.getInstance(CtripBaseApplication.getInstance()).putBoolean("AB_POETRY_SUBMIT_OR_A_USER", true);
                        PreferencesHelper.getInstance(CtripBaseApplication.getInstance().getApplicationContext()).putBoolean("AB_POETRY_IS_SUBMIT", true);
                    } else {
                        PreferencesHelper.getInstance(CtripBaseApplication.getInstance()).putBoolean("AB_POETRY_SUBMIT_OR_A_USER", false);
                        PreferencesHelper.getInstance(CtripBaseApplication.getInstance().getApplicationContext()).putBoolean("AB_POETRY_IS_SUBMIT", false);
                    }

                    // Adopting the draft's uuid makes later saves overwrite this draft and a
                    // successful publish delete it.
                    draftUuid = model_draft.uuid;

                    break;
                case 1004:
                    // Online edits always skip the poem step, whatever the experiment group.
                    PreferencesHelper.getInstance(CtripBaseApplication.getInstance()).putBoolean("AB_POETRY_SUBMIT_OR_A_USER", true);
                    PreferencesHelper.getInstance(CtripBaseApplication.getInstance().getApplicationContext()).putBoolean("AB_POETRY_IS_SUBMIT", false);
                    jumpType = 1004;
                    // 线上编辑
                    RetrieveStoryResponseModel model_list = (RetrieveStoryResponseModel) getIntent().getExtras().getSerializable("FIELD_PICTURES");
                    if (model_list == null) {
                        return;
                    }
                    List<StoryEditModel> models_list = StoryEditModel.parseData(model_list);
                    storyAdapter = new StoryAdapter(GSStoryActivity.this, models_list, recyclerView, publishButton, copyProgressView);
                    recyclerView.setAdapter(storyAdapter);
                    try {
                        StoryEditModel infoBarModel = StoryEditModel.getTitleModel(storyAdapter.getModels());
                        // Location is shown before tags here, so a null location throws and leaves
                        // the tag label at its default, the reverse of the draft path's order.
                        infoBar.showLocation(infoBarModel.getLocationInfo());
                        infoBar.showTags(infoBarModel.getTags());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    savedContentSnapshot = JSON.toJSONString(models_list);
                    // Read without a null check on cugDetail, outside the try block above.
                    cugId = model_list.cugDetail.cugId;
                    break;
                case 1005:
                    // The comment flow picks a single video or a single image; whatever comes back
                    // closes the activity through the Comment checks in onActivityResult.
                    boolean isVideo_comment = getIntent().getBooleanExtra("FIRST_SHOW_VIDEO", false);
                    if (isVideo_comment) {
                        MultiSelectImageActivity.startSingleVideo(GSStoryActivity.this, 1);
                    } else {
                        MultiSelectImageActivity.startSingleImage(GSStoryActivity.this, 15);
                    }
                    break;
            }
        }

        // Runs for every path that does not return early, including the comment flow.
        bindClickListeners();

    }

    /**
     * treasureBoxText is found in onCreate; guideSkipText is only set once setupGuideViews has
     * run.
     */
    TextView treasureBoxText, guideSkipText;


    /**
     * The overlay layout depends on the stored AB flag, and every later lookup searches inside the
     * chosen overlay, so both layouts must contain the same child ids.
     */
    private void setupGuideViews(String path) {
        if (PreferencesHelper.getInstance(CtripBaseApplication.getInstance()).getBoolean("AB_POETRY_SUBMIT_OR_A_USER", false)) {
            guideOverlayFirst = (RelativeLayout) findViewById(R.id.guie_overlay_first);
        } else {
            guideOverlayFirst = (RelativeLayout) findViewById(R.id.guie_overlay_final);
        }
        guideSkipText = (TextView) guideOverlayFirst.findViewById(R.id.guide_skip_text);
        guideStepTwo = (RelativeLayout) guideOverlayFirst.findViewById(R.id.guide_step_two);
        guideStepThree = (RelativeLayout) guideOverlayFirst.findViewById(R.id.guide_step_three);
        guideStepFour = (RelativeLayout) guideOverlayFirst.findViewById(R.id.guide_step_four);
        guideStepFive = (RelativeLayout) guideOverlayFirst.findViewById(R.id.guide_step_five);
        guideNextButton1 = (ImageView) guideOverlayFirst.findViewById(R.id.guide_next_button);
        guideNextButton2 = (ImageView) guideOverlayFirst.findViewById(R.id.guide_next_button_2);
        guideNextButton3 = (ImageView) guideOverlayFirst.findViewById(R.id.guide_next_button_3);
        guideDoneButton = (Button) guideOverlayFirst.findViewById(R.id.guide_button_done);
        TextView textView = (TextView) guideOverlayFirst.findViewById(R.id.guide_text_one);
        SpannableString spanTxt = new SpannableString("添加地点\n标记你的旅行足迹");
        // AbsoluteSizeSpan with an int takes pixels; this one enlarges the first four characters,
        // the headline before the newline.
        spanTxt.setSpan(new AbsoluteSizeSpan(60), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanTxt);
        TextView textViewStep3 = (TextView) guideOverlayFirst.findViewById(R.id.guide_text_two);
        SpannableString spanTxtStep3 = new SpannableString("添加准确丰富的标签\n 可以让更多人看到");
        // Indices 0 to 9 cover the nine-character first line, leaving the second line at normal
        // size.
        spanTxtStep3.setSpan(new AbsoluteSizeSpan(60), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewStep3.setText(spanTxtStep3);
        TextView textTreeStep4 = (TextView) guideOverlayFirst.findViewById(R.id.guide_text_three);
        SpannableString spanTxtStep4 = new SpannableString("点击卡片右侧箭头可进行\n上下排序");
        // Indices 11 to 16 run from the newline to the end, so here the second line is enlarged
        // instead of the first.
        spanTxtStep4.setSpan(new AbsoluteSizeSpan(60), 11, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textTreeStep4.setText(spanTxtStep4);
        TextView textView4 = (TextView) guideOverlayFirst.findViewById(R.id.guide_text_four);
        SpannableString spanTxt4 = new SpannableString("长按卡片删除相关内容");
        // Indices 0 to 10 span the whole ten-character text, set at 50 pixels.
        spanTxt4.setSpan(new AbsoluteSizeSpan(50), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView4.setText(spanTxt4);
        // With an empty path or a bitmap that fails to decode, both guide pictures keep their
        // layout defaults; otherwise the same bitmap, stretched with FIT_XY, fills both.
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = GSBitmapUtils.getLoacalBitmap(path);
            if (bitmap != null) {
                ImageView iv = (ImageView) guideOverlayFirst.findViewById(R.id.guide_picture_one);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageBitmap(bitmap);
                iv = (ImageView) guideOverlayFirst.findViewById(R.id.guide_picture_four);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageBitmap(bitmap);

            }
        }

        // The next buttons step the overlay forward one card at a time: two to three, three to
        // four, then four to five.
        guideNextButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideStepTwo.setVisibility(View.GONE);
                guideStepThree.setVisibility(View.VISIBLE);
            }
        });

        guideNextButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideStepThree.setVisibility(View.GONE);
                guideStepFour.setVisibility(View.VISIBLE);
            }
        });

        guideNextButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideStepFour.setVisibility(View.GONE);
                // The skip link is hidden on the last step, where the done button is the only way
                // out.
                guideSkipText.setVisibility(View.GONE);
                guideStepFive.setVisibility(View.VISIBLE);
            }
        });

        // Done and skip both close the whole overlay and reveal the treasure box entry.
        guideDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideOverlayFirst.setVisibility(View.GONE);
                treasureBoxText.setVisibility(View.VISIBLE);
            }
        });

        guideSkipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideOverlayFirst.setVisibility(View.GONE);
                treasureBoxText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * These views are assigned only in setupGuideViews and remain null until the guide has been
     * set up.
     */
    RelativeLayout guideOverlayFirst, guideStepTwo, guideStepThree, guideStepFour, guideStepFive;
    ImageView guideNextButton1, guideNextButton2, guideNextButton3;
    Button guideDoneButton;

    private void bindClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending text edits are committed first so the snapshot comparison below sees
                // them.
                storyAdapter.flushEdits();
                TraceUtil.write("c_cancel");
                // While the adapter reports text still being edited, the click is consumed and the
                // editor stays open.
                if (storyAdapter.isEditingText) {
                    return;
                }

                // Compares whole JSON strings, so any change in any model, even reverting and
                // redoing an edit that ends up identical, is judged by final content only.
                if (savedContentSnapshot.equals(JSON.toJSONString(storyAdapter.getModels()))) {
                    finish();
                } else {
                    confirmSaveDraft();
                }
            }
        });

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPublishClicked();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storyAdapter.flushEdits();
                // A FlagHolder(true) event is posted on the default EventBus before saving, as
                // saveAndPublish also does.
                EventBus.getDefault().post(new FlagHolder(true));
                List<StoryEditModel> models = storyAdapter.getModels();
                // The snapshot is updated before the save attempt, so a save that throws still
                // counts as saved for the next back press.
                savedContentSnapshot = JSON.toJSONString(models);

                try {
                    StoryDBModel model = StoryDBModel.parseData(models, draftUuid, cugId);
                    StoryDBModel.save(model);
                    // false selects the after-save H5 refresh callback for the current entry type.
                    setH5RefreshCallback(false);
                    CommonUtil.showToast("保存成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.showToast("保存失败");
                }
            }
        });


        infoBar.setClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The title model carries the story's tags and location; if it cannot be found
                    // the exception is caught and no chooser opens.
                    StoryEditModel modelForTitle = StoryEditModel.getTitleModel(storyAdapter.getModels());
                    LocationChooseActivity.LocationInfo locationInfo = modelForTitle.getLocationInfo();
                    // Passes the shown tags plus the location's poi id and type, or 0 for each
                    // when no location is set; both longs are narrowed to int.
                    TagChooseActivity.startWithTags(GSStoryActivity.this, infoBar.selectedTags, locationInfo == null ? 0 : (int) locationInfo.poiId, locationInfo == null ? 0 : (int) locationInfo.poiType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser receives the cached device coordinates and the story's own pair;
                // getLatLngPair must return at least two entries.
                String[] latLng = storyAdapter.getLatLngPair();
                LocationChooseActivity.launch(GSStoryActivity.this, String.valueOf(LocationManager.getCachedLatitude()), String.valueOf(LocationManager.getCachedLongitude()), latLng[0], latLng[1]);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.d(LOG_TAG, "onScrollStateChanged: " + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The bar appears once the first fully visible item is at position 2 or later, for
                // example position 3; positions 0 and 1, or -1 when no item is fully visible, hide
                // it.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() > 1) {
                    infoBar.show();
                } else {
                    infoBar.hide();
                }
            }
        });


        treasureBoxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is traced first, then an H5 page is opened with an empty title argument.
                TraceUtil.write("c_treasure_box");
                GSH5Util.goByUrl(GSStoryActivity.this, "https://m.travel.example/webapp/you/user?clientAuth=CLIENT_AUTH_PLACEHOLDER", "");

            }
        });

    }


    /**
     * A logged-in member goes straight to the editor; otherwise login runs first and only a
     * RESULT_OK reply opens it. The activity is cast to FragmentActivity for the login helper, so
     * other activity types throw.
     */
    public static void openAfterLogin(final Activity activity, final boolean firstShowVideo, final String fromWhere) {
        if (CtripLoginManager.isMemberLogin()) {
            startEditor(activity, firstShowVideo, fromWhere);
        } else {
            LoginHelper.startLogin((FragmentActivity) activity, new ActivityStarter.OnActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (Activity.RESULT_OK == resultCode) {
                        startEditor(activity, firstShowVideo, fromWhere);
                    }
                }
            });
        }
    }

    /**
     * @param from_where 是否来自评论(来自评论 进去直接去相册)
     */
    public static void startEditor(final Activity context, boolean isFirstShowVideo, String from_where) {
        // A null or finishing caller gets nothing, since starting a new screen from it would be
        // pointless.
        if (null == context || context.isFinishing()) {
            return;
        }
        Intent intent = new Intent(context, GSStoryActivity.class);
        Bundle bundle = new Bundle();
        // An empty picture list gives the new-story path a story with no images before the picker
        // adds some.
        bundle.putSerializable("FIELD_PICTURES", new ArrayList<ImageInfo>());
        bundle.putString("KEY_FROM_WHERE", from_where);
        // The comment source maps to 1005, which skips the editor content and goes straight to the
        // picker; every other source is a normal new story.
        if (from_where.equals("Comment")) {
            bundle.putInt("JUMP_TYPE", 1005);
        } else {
            bundle.putInt("JUMP_TYPE", 1002);
        }
        bundle.putBoolean("FIRST_SHOW_VIDEO", isFirstShowVideo);
        intent.putExtras(bundle);
        // The video preference is also stored globally, in addition to the extra read by onCreate.
        PreferencesHelper.getInstance(CtripBaseApplication.getInstance().getApplicationContext()).putBoolean("FIRST_SHOW_VIDEO", isFirstShowVideo);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always a new story (1002) with no FIRST_SHOW_VIDEO extra, so the picker opens in its image
     * mode; the tag id is narrowed to int for TagInfo.
     */
    public static void startEditorWithTag(Activity context, ArrayList<ImageInfo> imageUrls, long tagId, String tagName) {
        if (null == context || context.isFinishing()) {
            return;
        }
        Intent intent = new Intent(context, GSStoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("FIELD_PICTURES", imageUrls);
        bundle.putSerializable("FIELD_TAG", new TagChooseActivity.TagInfo(tagName, (int) tagId));
        bundle.putInt("JUMP_TYPE", 1002);
        intent.putExtras(bundle);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Packs the location fields into a LocationInfo in constructor order, so onCreate's location
     * branch seeds the story and the info bar with it.
     */
    public static void startEditorWithLocation(Activity context, ArrayList<ImageInfo> imageUrls, long locId, String locName, long locType, long districtId, long parentId, String dName, String nName) {
        if (null == context || context.isFinishing()) {
            return;
        }
        Intent intent = new Intent(context, GSStoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("FIELD_PICTURES", imageUrls);
        LocationChooseActivity.LocationInfo locInfo = new LocationChooseActivity.LocationInfo(locId, locName, locType, districtId, parentId, dName, nName);
        bundle.putSerializable("FIELD_LOCATION", locInfo);

        bundle.putInt("JUMP_TYPE", 1002);
        intent.putExtras(bundle);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The online model travels under the FIELD_PICTURES key, the same key used for images and
     * drafts; onCreate casts it according to JUMP_TYPE 1004.
     */
    public static void startEditorForOnlineStory(final Activity context, RetrieveStoryResponseModel model) {
        if (null == context || context.isFinishing()) {
            return;
        }
        Intent intent = new Intent(context, GSStoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("FIELD_PICTURES", model);
        bundle.putInt("JUMP_TYPE", 1004);
        intent.putExtras(bundle);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The draft is loaded before launching; a load failure or missing entry returns silently, and
     * unlike the other launchers startActivity is not wrapped in a try.
     */
    public static void startEditorForDraft(final Activity context, String cacheKey) {
        if (null == context || context.isFinishing()) {
            return;
        }

        StoryDBModel model = null;

        try {
            model = StoryCache.getInstance().loadStory(cacheKey);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (model == null) {
            return;
        }
        Intent intent = new Intent(context, GSStoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("FIELD_PICTURES", model);
        bundle.putInt("JUMP_TYPE", 1003);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    public void onPublishClicked() {
        // A fast repeated tap is ignored, and the publish trace is written only when the publish
        // flow actually starts.
        if (!CheckDoubleClick.isFastDoubleClick()) {
            saveAndPublish();
            TraceUtil.write("c_publish");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any progress dialog the adapter left open when the screen returns to the
        // foreground.
        if ((storyAdapter != null) && (storyAdapter.progressDialog != null) && (storyAdapter.progressDialog.isShowing())) {
            storyAdapter.progressDialog.dismiss();
        }
    }

    // 保存并发布
    public void saveAndPublish() {
        // The current content is saved as a draft before any network check, so it survives an
        // offline or failed publish; a save exception is ignored and publishing carries on.
        storyAdapter.flushEdits();
        try {
            StoryDBModel model = StoryDBModel.parseData(storyAdapter.getModels(), draftUuid, cugId);
            StoryDBModel.save(model);
            setH5RefreshCallback(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Offline stops the flow here with a toast, after the draft has already been saved.
        if (!GSNetWorkUtil.isNetWorkConnected()) {
            Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试!", Toast.LENGTH_SHORT).show();

            return;
        }

        EventBus.getDefault().post(new FlagHolder(true));
        // Validation runs only for a logged-in member, or after login returns RESULT_OK; any other
        // login result ends the flow.
        if (CtripLoginManager.isMemberLogin()) {
            checkPublishable();
        } else {
            LoginHelper.startLogin(this, new ActivityStarter.OnActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (Activity.RESULT_OK == resultCode) {
                        checkPublishable();
                    }
                }
            });
        }
    }

    private void checkPublishable() {
        // Checks run in order (content, title, agreement) and only the first failure shows a
        // toast; a story with no content and no title shows just the no-content message.
        boolean isPublishable = true;

        // 判断内容是否为空
        boolean isEmpty = (StoryEditModel.getImageOrVideoOrTextNodeList(storyAdapter.getModels()).size() == 0);
        if (isEmpty) {
            Toast.makeText(getApplicationContext(), "亲，你还没有写内容呢~", Toast.LENGTH_SHORT).show();
            isPublishable = false;
        }

        // 检查标题和协议
        try {
            // If the footer or title model cannot be found, the exception skips the remaining
            // checks and leaves the result as it was, so only the emptiness check then decides.
            StoryEditModel footerModel = StoryEditModel.getFooterModel(storyAdapter.getModels());
            if (TextUtils.isEmpty(StoryEditModel.getTitleModel(storyAdapter.getModels()).getText())) {
                if (isPublishable) {
                    Toast.makeText(getApplicationContext(), "这么好的内容，快起个标题吧！", Toast.LENGTH_SHORT).show();
                }
                isPublishable = false;
            }

            if (!footerModel.isAgreed()) {
                if (isPublishable) {
                    Toast.makeText(getApplicationContext(), "您还没有接受用户协议！", Toast.LENGTH_SHORT).show();
                }
                isPublishable = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isPublishable) {
            prepareUpload();
        }

    }

    private void prepareUpload() {
        // The start time and cancel flag are reset for each attempt; the timer spans everything
        // from here to the post result.
        publishStartTime = System.currentTimeMillis();
        publishCancelled = false;

        // Cleared on every attempt; publishStory sets it back to true only when a poem cover is
        // actually applied.
        PreferencesHelper.getInstance(CtripBaseApplication.getInstance().getApplicationContext()).putBoolean("AB_AUTO_POETRY_IS_SUCCESS", false);
        // A,B判断是否走诗句逻辑
        if (PreferencesHelper.getInstance(CtripBaseApplication.getInstance()).getBoolean("AB_POETRY_SUBMIT_OR_A_USER", true)) {

            // 直接图片上传，然后发布，不生成诗句的逻辑
            uploadPictures();

        } else {

            PreferencesHelper.getInstance(CtripBaseApplication.getInstance().getApplicationContext()).putBoolean("ab_auto_poetry_is_used", false);
            // Records whether the story has a cover, found by findCoverIndex returning something
            // other than -1.
            PreferencesHelper.getInstance(CtripBaseApplication.getInstance().getApplicationContext()).putBoolean("ab_auto_poetry_last_", storyAdapter.findCoverIndex() != -1);

            // 生成诗句的数据
            if (storyAdapter.findCoverIndex() != -1) {
                List<StoryEditModel> editModelList = StoryEditModel.getImageNodeListNotUpdated(storyAdapter.getModels());


                String imagePath = "";

                // Searches only images not yet uploaded, taking the first marked as cover;
                // imagePath stays empty when no such model is the cover.
                for (StoryEditModel model : editModelList) {
                    if (model.isCover()) {
                        imagePath = model.getCachedUrl();
                        break;
                    }
                }

                poemStartTime = System.currentTimeMillis();

                processDialog = showProcessDialog("正在封面写诗");


                // A single public image with EXIF data, uploaded without concurrency; its remote
                // path then becomes the poem request's input.
                CtripFileUploader ctripFileUploader = new CtripFileUploader();

                ArrayList listOptions = new ArrayList();
                CtripFileUploader.ImageUploadOption imageOption = new CtripFileUploader.ImageUploadOption();
                imageOption.channel = "tg";
                imageOption.filePath = imagePath;
                imageOption.isPublic = true;
                imageOption.needExif = true;

                listOptions.add(imageOption);
                CtripFileUploader.ExtraConfig extraConfig = new CtripFileUploader.ExtraConfig();
                extraConfig.isConcurrent = false;
                ctripFileUploader.uploadImageFileList(listOptions, extraConfig, new CtripFileUploader.UploadFileListCallBack() {
                    @Override
                    public void process(CtripFileUploader.UploadResultInfo uploadResultInfo) {

                    }


                    @Override
                    public void complete(ArrayList<CtripFileUploader.UploadResultInfo> arrayList) {

                        ModuleManager.getDistrictLinkedSender().sendPaipaiWritePoemRequest(new DataEvent<PaipaiCoverImageWritePoemResponse>() {
                            @Override
                            public void onSuccess(Object o) {
                                handlePoemResponse((PaipaiCoverImageWritePoemResponse) o);
                            }

                            @Override
                            public void onFail(int i, ResponseModel responseModel) {
                                // A poem failure only records its duration; publishing continues
                                // without a poem unless it was cancelled.
                                poemFailSeconds = (System.currentTimeMillis() - poemStartTime) / 1000;
                                processDialog.removeProcessView();
                                if (!publishCancelled) {
                                    uploadPictures();
                                }
                            }

                            // The duration is recorded even when cancelled, but the response is
                            // kept and uploading continues only if not cancelled.
                            public void handlePoemResponse(PaipaiCoverImageWritePoemResponse response) {
                                poemDurationSeconds = (System.currentTimeMillis() - poemStartTime) / 1000;

                                if (!publishCancelled) {
                                    poemResponse = response;
                                    processDialog.removeProcessView();
                                    uploadPictures();
                                }
                            }

                        }, arrayList.get(0).remoteFilePath);
                    }
                });


            } else {
                uploadPictures();
            }
        }

    }

    /*
    第一步，上传图片。
     */

    public void uploadPictures() {
        // Only images not yet uploaded are sent; each onProgress marks its node with the remote
        // path, so a later attempt fetches only nodes that getImageNodeListNotUpdated still
        // returns.
        final List<StoryEditModel> dataList = StoryEditModel.getImageNodeListNotUpdated(storyAdapter.getModels());
        // With no pending images no dialog is shown and the flow goes straight to videos.
        if (dataList.size() == 0) {
            uploadVideos();
            return;
        }

        processDialog = showProcessDialog("正在上传图片中");
        Log.d(LOG_TAG, "uploadPictures: " + dataList.size());

        StoryMediaUploader.getInstance().uploadImages(dataList, new StoryMediaUploader.ImageUploadCallback() {
            @Override
            public void onProgress(int current, int all, CtripFileUploader.UploadResultInfo resultInfo) {
                Log.d(LOG_TAG, "onProgress: " + resultInfo.localFilePath);
                StoryEditModel.labelImageNodeAsUploaded(resultInfo.localFilePath, resultInfo.remoteFilePath, dataList);
            }

            @Override
            public void onSuccess() {
                Log.d(LOG_TAG, "onAllSuccess: ");
                TraceUtil.write("upload_images_success");
                processDialog.removeProcessView();
                if (!publishCancelled) {
                    uploadVideos();
                }
            }

            @Override
            public void onFailure() {
                TraceUtil.write("upload_images_fail");
                Log.d(LOG_TAG, "onFail: ");
                CommonUtil.showToast("上传图片失败");
                processDialog.removeProcessView();
            }
        });
    }

    public void uploadVideos() {
        // Only videos not yet uploaded are sent, and each progress result labels its node with the
        // returned file id.
        final List<StoryEditModel> videoList = StoryEditModel.getVideoNodeListNotUpdated(storyAdapter.getModels());
        Log.d(LOG_TAG, "uploadVideos: " + videoList.size());

        // With no pending videos the story is posted at once.
        if (videoList.size() == 0) {
            publishStory();
        } else {
            processDialog = showProcessDialog("正在上传视频中");

            StoryMediaUploader.getInstance().uploadVideos(videoList, new StoryMediaUploader.VideoUploadCallback() {
                @Override
                public void onProgress(int current, int all, GSVideoUploader.VideoUploadResult resultInfo) {
                    StoryEditModel.labelVideoNodeAsUploaded(resultInfo.videoInfo, resultInfo.VideoFileId, videoList);
                }

                @Override
                public void onSuccess() {
                    TraceUtil.write("upload_videos_success");

                    processDialog.removeProcessView();
                    // The post is moved to the UI thread, and the failure path uses the UI-thread
                    // toast helper, since these callbacks are not assumed to arrive on the main
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            publishStory();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    TraceUtil.write("upload_videos_fail");
                    CommonUtil.showToastOnUiThread("上传视频失败");
                    processDialog.removeProcessView();
                }
            });
        }
    }

    /**
     * Also reached straight from uploadVideos, so the cancel check lives here rather than in the
     * callers.
     */
    public void publishStory() {
        Log.d(LOG_TAG, "publishStory: ");

        if (publishCancelled) {
            return;
        }
        processDialog = showProcessDialog("正在发布");
        // A poem result with an image URL replaces the cover and marks the poem as successful for
        // later readers of the flag.
        if ((poemResponse != null) && (!TextUtils.isEmpty(poemResponse.imageUrl))) {
            storyAdapter.setCoverImage(poemResponse);
            PreferencesHelper.getInstance(CtripBaseApplication.getInstance().getApplicationContext()).putBoolean("AB_AUTO_POETRY_IS_SUCCESS", true);
        }

        // The posted data includes cugId, -1 for new stories, and the draft uuid.
        StoryApiClient.getInstance().publishStory(StoryEditModel.parseDataToPost(storyAdapter.getModels(), cugId, draftUuid), new StoryApiClient.ResponseCallback<PublishResponseModel>() {
            @Override
            public void onSuccess(PublishResponseModel responseModel) {

                // 打点
                publishDurationSeconds = (System.currentTimeMillis() - publishStartTime) / 1000;
                // Seconds are truncated, so a post finishing 7.9 s after publishStartTime reports
                // 7.
                reportPublishTrace();

                processDialog.removeProcessView();

                // Both possible draft keys are removed: the uuid and the cugId string, for example
                // "12345" for an online story or "-1" for a new one.
                StoryDBModel.deleteStory(draftUuid);
                StoryDBModel.deleteStory(String.valueOf(cugId));

                Log.d(LOG_TAG, "onSuccess: " + responseModel.cugId);
                // true selects the after-publish H5 refresh callback, whatever the entry type.
                setH5RefreshCallback(true);

                // Opens the poetry page for the new cugId and closes the editor.
                GSH5Util.goByUrl(GSStoryActivity.this, PoetryUrlConfig.buildPoetryUrl(responseModel.cugId), "");
                finish();
            }

            @Override
            public void onError() {
                // 打点
                publishFailSeconds = (System.currentTimeMillis() - publishStartTime) / 1000;
                // On failure the draft saved by saveAndPublish is kept, and the editor stays open
                // for a retry.
                reportPublishTrace();

                processDialog.removeProcessView();
                CommonUtil.showToastOnUiThread("发布失败");
            }
        }, 0);
    }

    // 上报发布结果打点
    public void reportPublishTrace() {
        // start_status comes from the poem AB check in PoemHolder. end_status reflects
        // whether a cover image exists when the report is sent.
        int startStatus = PoemHolder.isPoemEnabledByAb() ? 1 : 0;

        // A cover is detected when findCoverIndex does not return -1.
        int endStatus = storyAdapter.findCoverIndex() != -1 ? 1 : 0;

        CtripABTestingManager.CtripABTestResultModel ctripABTestResultModel = CtripABTestingManager.getInstance().getABTestResultModelByExpCode("170526_rab_poems", null);

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("pagecode", "editepage");

        map.put("actiontype", "click");

        map.put("actioncode", "c_submit");

        // abversion is added only when the default version is present, but the value written is
        // expVersion.
        if (ctripABTestResultModel != null && ctripABTestResultModel.expDefaultVersion != null) {

            map.put("abversion", ctripABTestResultModel.expVersion);

        }
        map.put("start_status", startStatus);

        // The four timing keys carry whatever each duration field holds, 0 for stages that never
        // ran.
        map.put("c_createpoem_success", poemDurationSeconds);

        map.put("c_createpoem_failure", poemFailSeconds);

        map.put("c_publish_success", publishDurationSeconds);

        map.put("c_publish_failure", publishFailSeconds);

        map.put("end_status", endStatus);

        map.put("pagecode", "editepage");

        // The map goes out under trace id 100712 together with the success and failure durations.
        TraceUtil.TraceLog("100712", map);
    }

    public void confirmSaveDraft() {
        // The confirm button saves and then closes the editor; the cancel button closes without
        // saving.
        TwoButtonDialogFactory.createDialog(this, "即将离开页面，是否要保存草稿？", "保存草稿", "直接退出", true, new TwoButtonDialogFactory.DialogButtonListener() {
            @Override
            public void onConfirm() {
                StoryDBModel model;
                try {
                    model = StoryDBModel.parseData(storyAdapter.getModels(), draftUuid, cugId);
                    StoryDBModel.save(model);
                    setH5RefreshCallback(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // finish runs even if the save threw, so a failed save loses the unsaved edits.
                finish();
                TraceUtil.write("c_alert_save");
            }

            @Override
            public void onCancel() {
                TraceUtil.write("c_alert_cancel");
                finish();
            }
        }).show();
    }

    // 设置H5页面的刷新回调：发布后与保存后按进入类型使用不同的回调。
    private void setH5RefreshCallback(boolean published) {
        // Published stories always use the draft refresh name; saves pick a name by entry type,
        // 1003 or 1004, and a new story (1002) leaves the global value unchanged.
        if (published) {
            H5Global.h5WebViewCallbackString = "travelDraftRefreshCallBack";
        } else {
            switch (jumpType) {
                case 1003:
                    H5Global.h5WebViewCallbackString = "travelAllRefreshCallBack";
                    break;
                case 1004:
                    H5Global.h5WebViewCallbackString = "travelOnlineRefreshCallBack";
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so banners are requested again each time the editor returns to the
        // foreground.
        fetchGuideBanners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back follows the same rules as the cancel button: flush edits, stay while text is being
        // edited, then finish or offer to save.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            storyAdapter.flushEdits();
            if (storyAdapter.isEditingText) {
                return true;
            }

            if (savedContentSnapshot.equals(JSON.toJSONString(storyAdapter.getModels()))) {
                finish();
            } else {
                confirmSaveDraft();
            }
        }

        // Every key event returns true, so keys other than back are consumed with no action.
        return true;
    }

    private void fetchGuideBanners() {
        final PreferencesHelper helper = PreferencesHelper.getInstance(CtripBaseApplication.getInstance());
        // The stored JSON is read once, before the request, and the callback compares against this
        // captured value.
        final String savedUrls = helper.getString("SAVED_GUIDE_URLS");

        ModuleManager.getStorySender().getStoryGuideBanners(new DataEvent<DistrictBannerListResponse>() {
            @Override
            public void onSuccess(Object o) {
                handleBanners((DistrictBannerListResponse) o);
            }

            @Override
            public void onFail(int i, ResponseModel responseModel) {
                Log.d(LOG_TAG, "onFail: ");
            }

            public void handleBanners(DistrictBannerListResponse response) {
                // An empty or missing list is ignored; otherwise the picker is told to show
                // banners only when no list was stored or the new JSON differs, and the new JSON
                // is then stored.
                if ((response.bannerList != null) && (response.bannerList.size() != 0)) {

                    if (TextUtils.isEmpty(savedUrls)) {
                        MultiSelectImageActivity.sendShowImageBroadcast(GSStoryActivity.this, response.bannerList);
                        Log.d(LOG_TAG, "onSuccess: " + JSON.toJSONString(response.bannerList));
                        helper.putString("SAVED_GUIDE_URLS", JSON.toJSONString(response.bannerList));
                    } else {
                        String newUrls = JSON.toJSONString(response.bannerList);
                        if (!savedUrls.equals(newUrls)) {
                            MultiSelectImageActivity.sendShowImageBroadcast(GSStoryActivity.this, response.bannerList);
                            Log.d(LOG_TAG, "onSuccess: " + JSON.toJSONString(response.bannerList));
                            helper.putString("SAVED_GUIDE_URLS", JSON.toJSONString(response.bannerList));
                        } else {
                            // A list identical to the stored one only logs, so the same banners
                            // are not re-broadcast on every start.
                            Log.d(LOG_TAG, "onSuccess: " + "和上次一样");
                        }
                    }

                }


            }
        }, "xtravelad", 0);
    }

    /**
     * Each call resets publishCancelled to false and shows the shared dialog; its cancel click
     * shows a toast, closes the dialog and sets the flag, so a cancel is seen only by checks made
     * before the next call here.
     */
    public GS_ProcessDialog showProcessDialog(String text) {
        final GS_ProcessDialog dialog = GS_ProcessDialog.getInstance();
        publishCancelled = false;
        dialog.showProcessView(this, false, "", true, false, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.showToast("取消发布");
                dialog.removeProcessView();
                publishCancelled = true;
            }
        });
        return dialog;
    }
}
