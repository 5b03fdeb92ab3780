/*
 * Runs the screen where a user writes a travel-shot post from photos or a video, or edits one
 * already published, and submits it through PublishManager. The static starters put the media and
 * a mode (photo, video or edit) into the intent. initParams reads the intent, initViews binds the
 * views and registers listeners and event-center callbacks, and loadData fills in the location,
 * date, topics and media strip; in edit mode loadData instead fetches the article, which comes
 * back through onPublishLoaded. Tapping publish validates the form, uploads the files, and only
 * when the uploads succeed builds a GsTripShotRequest for PublishManager, whose answers return
 * through the PublishView methods. The cancelled flag, the two uploader fields and publishRequest
 * are shared by that chain and by cancelPublish, which stops whatever is still running.
 */
package ctrip.android.destination.story.travelshot.travelshotpublish.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCoverImage;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublish;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishNode;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishPoiItem;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishTagIconImage;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishTagImage;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishTagItem;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShootStorage;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShotRequestPoi;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTripShot;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTripShotRequest;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTripShotRequestNode;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTripShotRequestVideoInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPhotoEditModel;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPoemResult;
import ctrip.android.destination.story.ItemSpaceDecoration;
import ctrip.android.destination.story.RecyclerItemClickListener;
import ctrip.android.destination.story.travelshot.util.DateFormatUtil;
import ctrip.android.destination.story.travelshot.util.EmojiUtil;
import ctrip.android.destination.story.travelshot.util.TravelShotDraftManager;
import ctrip.android.destination.story.travelshot.util.TravelShotPaths;
import ctrip.android.destination.story.travelshot.util.ExifUtil;
import ctrip.android.destination.story.travelshot.util.ActivityCheckUtil;
import ctrip.android.destination.story.travelshot.base.GsBaseActivity;
import ctrip.android.destination.story.travelshot.filter.FilterFileHelper;
import ctrip.android.destination.story.travelshot.filter.FileSizeUtil;
import ctrip.android.destination.story.travelshot.photoviewer.GsTsPhotoEditActivity;
import ctrip.android.destination.story.travelshot.travelshotpublish.presenter.PublishManager;
import ctrip.android.destination.story.travelshot.travelshotpublish.view.PublishView;
import ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet.GsTsFrgDialogListener;
import ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet.PoetDialog;
import ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet.dialogs.GsTsPoetBottomDialog;
import ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet.dialogs.GsTsPoetStyleDialog;
import ctrip.android.destination.story.travelshot.publish.ui.poet.dialogs.PoetImageAdapter;
import ctrip.android.destination.story.travelshot.publish.ui.view.GsDragView;
import ctrip.android.destination.story.travelshot.publish.ui.CommonClickableSpan;
import ctrip.android.destination.story.travelshot.widget.GsDateaPicker;
import ctrip.android.destination.story.travelshot.widget.TextLimitWatcher;
import ctrip.android.destination.story.travelshot.widget.adapter.TagAdapter;
import ctrip.android.destination.story.travelshot.widget.adapter.ItemTypeProvider;
import ctrip.android.destination.story.travelshot.widget.adapter.StyleViewHolder;
import ctrip.android.destination.story.video.util.DensityUtil;
import ctrip.android.destination.story.video.util.LoadingHelper;
import ctrip.android.destination.story.select.query.GpsExifHelper;
import ctrip.android.destination.story.write.GsTravelShootEnterActivity;
import ctrip.android.destination.story.write.image.ImageLoader;
import ctrip.android.destination.story.write.util.ImageSaveUtil;
import ctrip.android.destination.view.GsCommonDialogFragment;
import ctrip.android.destination.view.GsLoadingDialogFragment;
import ctrip.android.destination.view.comment.net.IVideoProgressCallBack;
import ctrip.android.destination.view.comment.net.UploadVideo;
import ctrip.android.destination.view.common.DestinationConfigHelper;
import ctrip.android.destination.view.util.GSDateUtil;
import ctrip.android.destination.view.util.GsTravelShootPreferencesUtil;
import ctrip.android.destination.view.util.TraceUtil;
import ctrip.android.destination.view.widget.GsLoadingDialogCloseCallback;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.view.h5.CtripH5Manager;
import ctrip.business.page.CtripPageManager;
import ctrip.business.pic.picupload.CtripFileUploader;
import ctrip.business.util.CheckDoubleClick;
import ctrip.business.util.FileUtil;
import ctrip.foundation.imm.CtripInputMethodManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PublishView so PublishManager can send back the fetched article, POI and topic lists,
 * publish results and poem results. Implementing Handler.Callback lets the activity build its own
 * Handler. Because handleMessage handles nothing, that handler only runs posted runnables, such as
 * the poem progress ticker and the delayed poem dialog.
 */
public class GsTravelShotPublishActivity extends GsBaseActivity implements View.OnClickListener, PublishView,
        GsDateaPicker.DateSelectListener,
        GsLoadingDialogCloseCallback, Handler.Callback {

    /**
     * Photos passed in by startPhotoPublish. In initParams the first entry supplies the watermark
     * flag and firstImagePath, and buildImageInfos changes these same objects in place.
     */
    private ArrayList<GsImageInfo> imageList = new ArrayList<>();
    /**
     * Images that will be published. loadData fills it from buildImageInfos, and publishPhotos
     * rebuilds it from the drag view, which is the list the request is built from.
     */
    private ArrayList<GsImageInfo> selectedImages = new ArrayList<>();
    /**
     * Topics to send. It starts with a topic taken from the shared storage. syncSelectedTags
     * replaces it with a new list of the adapter items marked selected. In edit mode
     * onPublishLoaded passes this same list object to the tag adapter as its data, so it becomes
     * the adapter's list.
     */
    private List<GsPublishTagItem> selectedTags = new ArrayList<>();
    private String videoPath;
    private String coverPath;
    private String coverRemoteName;
    private boolean isLandscape;
    /**
     * 1 for photos and 2 for video, used by onResume to pick the page code. startEdit leaves it at
     * 0 until loadPublishedNodes sets it from the fetched article.
     */
    private int publishType;
    /**
     * Picked once, when the class loads, from the runtime environment. The agreement, topic and
     * address H5 pages are all built on this base.
     */
    private static final String h5BaseUrl = Env.isProductEnv() ? "https://m.travel.example" : "https://gateway.uat.travel.example";
    /**
     * Preference key that records that the drag-view guide has been shown. The runnable posted in
     * onGuideToast sets it once the guide has been hidden again.
     */
    private static String spShowedGuide = "sp_travel_shot_showed_guide_toast";
    /**
     * Preference key for the one-time bubble next to the help icon. showGuideBubble sets it as
     * soon as the bubble appears, so the bubble shows only once for each stored preferences set.
     */
    private static String spShowPublishBubble = "sp_travel_shot_qipao";
    private LinearLayout rootLayout;
    private ImageView backButton;
    private TextView publishButton;
    private GsDragView photoDragView;
    private TextView poiNameText;
    private EditText contentEdit;
    private RecyclerView poiRecycler;
    private TextView dateText;
    private GsTagFlowLayout topicFlowLayout;
    private TextView agreementText;
    private TextView agreementCheck;
    private LinearLayout agreementLayout;
    private RelativeLayout poiBlock;
    private RelativeLayout topicBlock;
    private RelativeLayout dateLayout;
    private RelativeLayout guideView;
    private GsTagFlowLayout secondTopicFlowLayout;
    private GsPublishPoiItem selectedPoi;
    private ImageView helpImage;
    /**
     * Whether photos carry a watermark. It is taken from the first incoming photo, or from the
     * cover of an article being edited, and is sent to the photo editor and the poem styling call.
     */
    private boolean showWatermark = true;
    /**
     * Whether the photo editor may offer the watermark toggle. onPublishLoaded clears it when the
     * edited article's cover is already watermarked, and onActivityResult then keeps the watermark
     * on, whatever the editor returns.
     */
    private boolean showSwitch = true;
    /**
     * Pixel size of the local video cover, read from the file bounds in initParams. A failed
     * decode leaves 0 rather than -1. Only new video posts send these values.
     */
    private int imageWidth;
    private int imageHeight;
    private RecyclerView topicRecycler;
    private TagAdapter<GsPublishTagItem> tagAdapter;
    private PublishTagFlowAdapter<GsPublishTagItem> recommendTagAdapter;
    private PublishTagFlowAdapter<GsPublishTagItem> defaultTagAdapter;
    private GsDateaPicker datePicker;
    private GsCommonDialogFragment exitDialog;
    /**
     * Device position from the cached location fix or LocationCallback. It stays 0 until a fix
     * arrives, and the POI click in onClick uses the 0/0 pair as the sign that it should locate
     * again.
     */
    private double latitude;
    private double longitude;
    /**
     * Start times, in milliseconds, for the publish, photo-upload and video-upload performance
     * traces.
     */
    private long publishStartTime;
    private long uploadStartTime;
    private long videoStartTime;
    /**
     * shootTime uses the "yyyy-MM-dd HH:mm:ss" form that the request sends. shootDate is the
     * "yyyy-MM-dd" value that is shown and sent as the display time. Paths that set only a date
     * give shootTime a midnight time.
     */
    private String shootTime;
    private String shootDate;
    /**
     * Article fetched in edit mode. Its canEdit flag can block publishing, and whether its first
     * node holds a video decides between the photo and video publish paths.
     */
    private GsPublish publish;
    private LinearLayout guideBubble;
    private RelativeLayout topicRow;
    private RelativeLayout rlPosition;
    private GsLoadingDialogFragment loadingDialog;
    private String firstImagePath;
    /**
     * Where the first photo was taken, read from its EXIF GPS tags. Both stay 0 when there is no
     * tag, and video posts always set them to 0.
     */
    private double pictureLatitude;
    private double pictureLongitude;

    /**
     * Placeholder texts for the content field. loadData picks one at random when the shared
     * storage has no prefilled text.
     */
    private String[] titleTips = new String[]{
            "第一句话会自动成为你的标题，好标题可以吸引更多观众~",
            "分享你的真实体会感受、路线科普、避雷指南、费用花销等，用心写的好东西总是不缺观众~",
            "添加更精确的拍摄地点，会使你的文章被更多想要了解这个地方的小伙伴发现哟！",
            "第一张图片会自动成为你的“封面”，竖图美照更受欢迎！",
    };
    /**
     * The video upload in progress. It is null whenever no upload is running, and uploadVideo only
     * builds a new one while it is null.
     */
    UploadVideo videoUploader;
    /**
     * Id of the article being edited. 0 means no id was given, and loadData then stops before
     * fetching anything.
     */
    private long articleId;
    private List<GsImageInfo> uploadedImages;
    /**
     * Set only in edit mode by loadPublishedNodes. It picks the photo or video trace names and
     * controls whether the publish click stops a running poem.
     */
    private boolean isVideo;

    private TextView poemButton;
    private TextView stopPoemButton;
    private TextView poemProgressText;
    /**
     * Remote switch for the poem generator, read in initViews. The poem button is shown only for
     * photo content while this is true.
     */
    private boolean poetrySwitch = false;
    private GsTsPoetStyleDialog poetStyleDialog;
    private Handler handler;
    /**
     * Number of ticks since the poem progress started. poemTicker turns it into a percentage, and
     * showPoemProgress resets it to 0.
     */
    private int poemTickCount;
    private Runnable poemTicker;
    /**
     * %d takes the percentage and %% prints a literal percent sign, so 40 gives "小诗机才思泉涌中（40%）…".
     */
    private String poemProgressFormat = "小诗机才思泉涌中（%d%%）…";
    /**
     * Dialog listener built on the first poem error and reused by later ones. Its retry opens the
     * image chooser.
     */
    private GsTsFrgDialogListener poetCallback;
    /**
     * Retries of the current video upload, checked by the fail callback. uploadVideo, a success
     * and onVideoUploadFailed each reset it to 0.
     */
    private int videoRetryCount;
    /**
     * Highest video upload percentage reported so far. It lets the progress callback ignore values
     * that go backwards.
     */
    private int videoProgress;

    /**
     * Opens the page in photo mode, passing the picked images as a serializable list with
     * publish_type 1.
     */
    public static void startPhotoPublish(FragmentActivity activity, ArrayList<GsImageInfo> images) {
        Intent intent = new Intent(activity, GsTravelShotPublishActivity.class);
        intent.putExtra(GsTravelShootEnterActivity.mediaPhotoList, images);
        intent.putExtra(PUBLISH_STATUS_KEY, PHOTO_PUBLISH);
        intent.putExtra("publish_type", 1);
        activity.startActivity(intent);
    }

    /**
     * Opens the page in video mode with the trimmed video, its cover, its orientation and an
     * optional shooting date.
     */
    public static void startVideoPublish(FragmentActivity activity, String videoPath, String coverPath, boolean isLandscape, String shootDate) {
        Intent intent = new Intent(activity, GsTravelShotPublishActivity.class);
        intent.putExtra(GsTravelShootEnterActivity.mediaVideoList, videoPath);
        intent.putExtra(GsTravelShootEnterActivity.mediaVideoCover, coverPath);
        intent.putExtra(GsTravelShootEnterActivity.mediaVideoLand, isLandscape);
        intent.putExtra(GsTravelShootEnterActivity.mediaVideoDate, shootDate);
        intent.putExtra("publish_type", 2);
        intent.putExtra(PUBLISH_STATUS_KEY, VIDEO_PUBLISH);
        activity.startActivity(intent);
    }

    /**
     * Opens the page in edit mode for an existing article. No media or publish_type is passed, so
     * everything shown comes from fetching the article.
     */
    public static void startEdit(FragmentActivity activity, long articleId) {
        Intent intent = new Intent(activity, GsTravelShotPublishActivity.class);
        intent.putExtra(PUBLISH_ARTICLE_ID_KEY, articleId);
        intent.putExtra(PUBLISH_STATUS_KEY, PUBLISH_EDIT);
        activity.startActivity(intent);
    }

    @Override
    protected void initParams() {
        // Copies the launch extras into fields. The Handler that the poem ticker and delayed
        // dialogs use is created only inside this intent check.
        Intent intent = getIntent();
        if (intent != null) {
            handler = new Handler(this);
            if (getIntent().getSerializableExtra(GsTravelShootEnterActivity.mediaPhotoList) != null) {
                imageList = (ArrayList<GsImageInfo>) getIntent().getSerializableExtra(GsTravelShootEnterActivity.mediaPhotoList);
                if (imageList != null && imageList.size() > 0) {
                    showWatermark = imageList.get(0).getIsWaterMarked();
                    firstImagePath = imageList.get(0).getOriginalUrl().substring(7);
                }
            }
            if (getIntent().getStringExtra(GsTravelShootEnterActivity.mediaVideoList) != null) {
                videoPath = getIntent().getStringExtra(GsTravelShootEnterActivity.mediaVideoList);
            }
            // A shooting date passed for a video becomes shootDate. shootTime gets 00:00:00 added,
            // because the request needs a full date and time.
            if (getIntent().getStringExtra(GsTravelShootEnterActivity.mediaVideoDate) != null && !TextUtils.isEmpty(getIntent().getStringExtra(GsTravelShootEnterActivity.mediaVideoDate))) {
                shootDate = getIntent().getStringExtra(GsTravelShootEnterActivity.mediaVideoDate);
                shootTime = shootDate + " 00:00:00";
            }
            if (getIntent().getStringExtra(GsTravelShootEnterActivity.mediaVideoCover) != null) {
                coverPath = getIntent().getStringExtra(GsTravelShootEnterActivity.mediaVideoCover);
                // inJustDecodeBounds makes decodeFile read only the image header and fill outWidth
                // and outHeight without decoding pixels. An unreadable file leaves both at -1,
                // which the next checks turn into 0.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(coverPath, options);
                imageWidth = options.outWidth;
                imageHeight = options.outHeight;
                if (imageWidth == -1) {
                    imageWidth = 0;
                }
                if (imageHeight == -1) {
                    imageHeight = 0;
                }
            }
            publishType = intent.getIntExtra("publish_type", 0);
            isLandscape = intent.getBooleanExtra(GsTravelShootEnterActivity.mediaVideoLand, false);
            articleId = intent.getLongExtra(PUBLISH_ARTICLE_ID_KEY, 0);
            // Without a status extra the page behaves as a photo post. onNewIntent and the 101
            // result use VIDEO_PUBLISH as their default instead.
            publishMode = intent.getIntExtra(PUBLISH_STATUS_KEY, PHOTO_PUBLISH);
            // A topic placed in the shared storage by the page that opened this one is added
            // already selected. It gets type 3 only when it has an image URL, and
            // hasTooManyIconTags allows at most one selected topic of that type.
            if (!(GsTravelShootStorage.getInstance().getTopicName() == null || TextUtils.isEmpty(GsTravelShootStorage.getInstance().getTopicName()))) {
                GsPublishTagItem tag = new GsPublishTagItem();
                tag.setTopicId((int) GsTravelShootStorage.getInstance().getTopicId());
                tag.setTopicName(GsTravelShootStorage.getInstance().getTopicName());
                if (!TextUtils.isEmpty(GsTravelShootStorage.getInstance().getTopicImageUrl())) {
                    tag.setType(3);
                    GsPublishTagIconImage iconImage = new GsPublishTagIconImage();
                    iconImage.setOriginalUrl(GsTravelShootStorage.getInstance().getTopicImageUrl());
                    tag.setIconImage(iconImage);
                }
                tag.setIsSelecte(true);
                selectedTags.add(tag);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getStringExtra(GsTravelShootEnterActivity.mediaVideoList) != null) {
            videoPath = intent.getStringExtra(GsTravelShootEnterActivity.mediaVideoList);
        }
        if (intent.getStringExtra(GsTravelShootEnterActivity.mediaVideoCover) != null) {
            coverPath = intent.getStringExtra(GsTravelShootEnterActivity.mediaVideoCover);
        }
        isLandscape = intent.getBooleanExtra(GsTravelShootEnterActivity.mediaVideoLand, false);
        publishMode = intent.getIntExtra(PUBLISH_STATUS_KEY, VIDEO_PUBLISH);
        showCoverPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (publishType == 1) {
            pageCodeValue = "gs_tripshoot_publishphoto";
        } else if (publishType == 2) {
            pageCodeValue = "gs_tripshoot_publishvideo";
        }
        TraceUtil.changePageCode(pageCodeValue);
    }

    @Override
    protected void loadData() {
        if (publishMode != PUBLISH_EDIT) {
            if (!(GsTravelShootStorage.getInstance().getPoiName() == null || TextUtils.isEmpty(GsTravelShootStorage.getInstance().getPoiName()))) {
                selectedPoi = new GsPublishPoiItem();
                selectedPoi.setDistrictId(GsTravelShootStorage.getInstance().getDistrictId());
                selectedPoi.setPoiType((int) GsTravelShootStorage.getInstance().getPoiType());
                selectedPoi.setPoiId(GsTravelShootStorage.getInstance().getPoiId());
                selectedPoi.setPoiName(GsTravelShootStorage.getInstance().getPoiName());
                poiNameText.setText(GsTravelShootStorage.getInstance().getPoiName());
                // Once a POI is known, the recommended-POI strip is hidden. onPoiListLoaded shows
                // it again only while the POI label still reads 添加地点.
                poiRecycler.setVisibility(View.GONE);
            }
            if (!(GsTravelShootStorage.getInstance().getContentText() == null || TextUtils.isEmpty(GsTravelShootStorage.getInstance().getContentText()))) {
                // Stored text is shown here as the hint. initViews has already put the same stored
                // text into the field itself.
                contentEdit.setHint(GsTravelShootStorage.getInstance().getContentText());
            } else {
                // Any one of the titleTips.
                int i = new Random().nextInt(titleTips.length);
                contentEdit.setHint(titleTips[i]);
            }
        }
        locateIfNeeded();
        // Holds the recommended topics and the sentinel "addmore" item. The layout is chosen per
        // item, so the sentinel is drawn differently from real topics.
        tagAdapter = new TagAdapter<GsPublishTagItem>(this, new ArrayList<GsPublishTagItem>(), new ItemTypeProvider<GsPublishTagItem>() {
            @Override
            public int getLayoutId(GsPublishTagItem item, int position) {
                if ("addmore".equalsIgnoreCase(item.getTopicName())) {
                    return 1141047313;
                }
                return 1141047326;
            }
        }) {
            @Override
            public void convert(StyleViewHolder holder, GsPublishTagItem gsPublishTagItem, int position) {
                bindTag(holder, gsPublishTagItem, position);
            }

            @Override
            public void onItemClick(int position, GsPublishTagItem gsPublishTagItem) {
                handleTagClick(position, gsPublishTagItem);
            }

            // Real topics get their name, an optional icon and a selected state taken from
            // isSelecte. Items with no name and the sentinel are left as the layout inflates them.
            public void bindTag(StyleViewHolder holder, final GsPublishTagItem item, int position) {
                final View llTag = holder.getView(1141440650);
                if (!(TextUtils.isEmpty(item.getTopicName()) || "addmore".equalsIgnoreCase(item.getTopicName()))) {
                    holder.setText(1141440652, item.getTopicName());
                    ImageView ivTag = (ImageView) holder.getView(1141440651);
                    if (item.getIconImage() != null && !TextUtils.isEmpty(item.getIconImage().getOriginalUrl())) {
                        ivTag.setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(item.getIconImage().getOriginalUrl(), ivTag);
                    } else {
                        ivTag.setVisibility(View.GONE);
                    }
                    llTag.setSelected(item.getIsSelecte());
                }
            }

            // Tapping a real topic flips its isSelecte flag and redraws the list, and the
            // publish-time sync reads that flag. Tapping the sentinel opens the H5 topic page
            // instead. The trace name depends on the mode and, in edit mode, on isVideo.
            public void handleTagClick(int position, GsPublishTagItem items) {
                if (!"addmore".equalsIgnoreCase(items.getTopicName())) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("topicId", items.getTopicId());
                    map.put("topicName", items.getTopicName());
                    if (publishMode == PUBLISH_EDIT) {
                        if (isVideo) {
                            TraceUtil.write("c_gs_tripshoot_publishvideo_recommendtopic", map);
                        } else {
                            TraceUtil.write("c_gs_tripshoot_publishphoto_recommendtopic", map);
                        }
                    } else if (publishMode == PHOTO_PUBLISH) {
                        TraceUtil.write("c_gs_tripshoot_publishphoto_recommendtopic", map);
                    } else {
                        TraceUtil.write("c_gs_tripshoot_publishvideo_recommendtopic", map);
                    }
                    items.setIsSelecte(!items.getIsSelecte());
                    tagAdapter.notifyDataSetChanged();
                } else {
                    openTopicPage();
                }
            }
        };
        topicRecycler.setAdapter(tagAdapter);
        // Edit mode without an article id stops here, with an empty topic list and no fetch. With
        // an id it shows the loading indicator, hides the POI suggestions and asks PublishManager
        // for the article; the rest of the set-up happens in onPublishLoaded.
        if (publishMode == PUBLISH_EDIT) {
            if (articleId == 0) {
                return;
            }
            LoadingHelper.show(this);
            poiRecycler.setVisibility(View.GONE);
            publishManager.fetchArticle(articleId);
            // Builds the second topic row with only its "+  更多" entry, since there is no preset
            // topic to show.
            setupDefaultTags(null);
        } else if (publishMode == PHOTO_PUBLISH) {
            if (poetrySwitch) {
                poemButton.setVisibility(View.VISIBLE);
            }
            // The EXIF of the first photo supplies the location and shooting date. With no photos,
            // the date falls back to now.
            if ((imageList.size() > 0)) {
                loadPhotoMetadata();
            } else {
                initDefaultDates();
                refreshDateText();
            }
            // Sends the current topics, POI type and id (0 when no POI is chosen), and the picture
            // and device coordinates to PublishManager, which uses them to look for
            // recommendations.
            publishManager.setPublishContext(selectedTags, selectedPoi != null ? selectedPoi.getPoiType() : 0, selectedPoi != null ? selectedPoi.getPoiId() : 0, pictureLongitude, pictureLatitude, longitude, latitude);
            // buildImageInfos fills in size, coordinates and watermark on the incoming images, and
            // they become both the upload list and the drag view data.
            selectedImages = buildImageInfos();
            photoDragView.setData(selectedImages, latitude, longitude);
        } else if (publishMode == VIDEO_PUBLISH) {
            pictureLongitude = 0;
            pictureLatitude = 0;
            // A video with no date from the intent gets today's date and time, and refreshDateText
            // then shows it.
            if (shootDate == null) initDefaultDates();
            refreshDateText();
            publishManager.setPublishContext(selectedTags, selectedPoi != null ? selectedPoi.getPoiType() : 0, selectedPoi != null ? selectedPoi.getPoiId() : 0, pictureLongitude, pictureLatitude, longitude, latitude);
            showCoverPreview();
        }
        // New posts also report the picture and device coordinates on their own. Edit mode skips
        // this, because its coordinates come from the fetched article.
        if (publishMode != PUBLISH_EDIT)
            publishManager.setPictureLocation(pictureLongitude, pictureLatitude, longitude, latitude);
    }

    private void syncSelectedTags() {
        // Rebuilds selectedTags from the isSelecte flags in the topic adapter, so a tap made since
        // the last sync is counted. It runs before validation, before building a request and
        // before sending the publish context.
        selectedTags = new ArrayList<>();
        for (GsPublishTagItem items : tagAdapter.getData()) {
            if (items.getIsSelecte())
                selectedTags.add(items);
        }
    }

    private void loadPhotoMetadata() {
        // The EXIF read is only tried when the first image has a path. If initExif throws, the
        // stack trace is printed and readGpsAttributes still runs; afterwards each coordinate is
        // used only when both its value and its hemisphere tag are present.
        if (isNotEmpty(firstImagePath)) {
            GpsExifHelper exifInterface = new GpsExifHelper();
            try {
                exifInterface.initExif(firstImagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            exifInterface.readGpsAttributes();
            // read the shooting location and time from the photo's EXIF data
            if (exifInterface.latitude != null && exifInterface.latitudeRef != null) {
                pictureLatitude = exifInterface.parseCoordinate(exifInterface.latitude, exifInterface.latitudeRef);
            }
            if (exifInterface.longitude != null && exifInterface.longitudeRef != null) {
                pictureLongitude = exifInterface.parseCoordinate(exifInterface.longitude, exifInterface.longitudeRef);
            }
            // shootDate is taken from the raw EXIF date-time before shootTime is rewritten into
            // the request format, so both come from the same EXIF value.
            if (exifInterface.getDateTime() != null) {
                shootTime = exifInterface.getDateTime();
                shootDate = GSDateUtil.time2Day(shootTime);
                shootTime = GSDateUtil.changeStringFormate(shootTime);
            }
        }
        // If there was no EXIF date, both fields are set to now, so the request always has a
        // shooting time.
        if (shootTime == null || shootDate == null) {
            initDefaultDates();
        }
        refreshDateText();
    }

    /**
     * Both fields take the current time, one as "yyyy-MM-dd HH:mm:ss" and the other as
     * "yyyy-MM-dd".
     */
    public void initDefaultDates() {
        shootTime = DateFormatUtil.formatNow("yyyy-MM-dd HH:mm:ss");
        shootDate = DateFormatUtil.formatNow("yyyy-MM-dd");
    }

    public void refreshDateText() {
        // A null date leaves the label as it was, which is either its layout text or the previous
        // date.
        if (shootDate != null) {
            dateText.setText(shootDate);
        }
    }

    public void showCoverPreview() {
        ArrayList<GsImageInfo> imageInfos = new ArrayList<>(1);
        GsImageInfo gsImageInfo = new GsImageInfo();
        gsImageInfo.setOriginalUrl("file://" + coverPath);
        gsImageInfo.setOriginalUrl("file://" + coverPath);
        imageInfos.add(gsImageInfo);
        photoDragView.setDataVideo(imageInfos, 2, videoPath, isLandscape, coverPath, latitude, longitude);
    }

    private ArrayList<GsImageInfo> buildImageInfos() {
        // Changes the incoming GsImageInfo objects in place and returns them in a new list in the
        // same order. Each one gets the device coordinates, the watermark flag and its shown size.
        ArrayList<GsImageInfo> images = new ArrayList<>(imageList.size());
        for (int i = 0; i < imageList.size(); i++) {
            GsImageInfo image = imageList.get(i);
            image.setLat(latitude);
            image.setLon(longitude);
            image.setIsWaterMarked(showWatermark);
            String srcPath = imageList.get(i).getOriginalUrl().substring(7);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);
            // The header gives the stored pixel size, and the EXIF rotation says how the photo is
            // shown. For 90 and 270 degrees the width and height are swapped, so a 4000x3000 file
            // rotated by 90 is recorded as 3000 wide and 4000 high.
            int rotation = ExifUtil.getRotationDegree(srcPath);
            int w, h;
            if (rotation == 90 || rotation == 270) {
                w = options.outHeight;
                h = options.outWidth;
            } else {
                w = options.outWidth;
                h = options.outHeight;
            }
            image.setWidth(w);
            image.setHeight(h);
            // i equals the current size of the list at this point, so add(i, ...) appends and
            // keeps the original order.
            images.add(i, image);
        }
        return images;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextLimitWatcher(3000, contentEdit));
        poiRecycler.addOnItemTouchListener(new RecyclerItemClickListener(poiRecycler) {
            // A recommended POI becomes the selected POI. Its name replaces the placeholder, the
            // strip is hidden, and the publish context is sent again with the new POI and the
            // current topics.
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                HashMap<String, Object> map = new HashMap<>();
                if (poiList.get(position) != null) {
                    map.put("poiId", poiList.get(position).getPoiId());
                }
                if (publishMode == PHOTO_PUBLISH) {
                    TraceUtil.write("c_gs_tripshoot_publishphoto_recommendpoi", map);
                } else if (publishMode == VIDEO_PUBLISH) {
                    TraceUtil.write("c_gs_tripshoot_publishvideo_recommendpoi", map);
                } else if (isVideo)
                    TraceUtil.write("c_gs_tripshoot_publishvideo_recommendpoi", map);
                else
                    TraceUtil.write("c_gs_tripshoot_publishphoto_recommendpoi", map);
                selectedPoi = poiList.get(position);
                poiNameText.setText(poiList.get(position).getPoiName());
                poiRecycler.setVisibility(View.GONE);
                syncSelectedTags();
                publishManager.setPublishContext(selectedTags, selectedPoi != null ? selectedPoi.getPoiType() : 0, selectedPoi != null ? selectedPoi.getPoiId() : 0, pictureLongitude, pictureLatitude, longitude, latitude);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, int position) {

            }
        });

    }

    /**
     * Registers this activity under a page id used by the app's page stack. Any page callback left
     * under that id is removed first, so only one is registered at a time. unregisterPage undoes
     * this in onDestroy.
     */
    private void registerPage() {
        ActivityStack.setActivityID(this, "CTDestTRDistributePage");
        CtripPageManager.instance().removePageCallback("CTDestTRDistributePage");
        CtripPageManager.instance().addNativePage("CTDestTRDistributePage");
    }

    private void unregisterPage() {
        ActivityStack.removeActivity(this);
        CtripPageManager.instance().removePageCallback("CTDestTRDistributePage");
    }

    @Override
    protected void initViews() {
        setContentView(1141047319);
        registerPage();
        poetrySwitch = DestinationConfigHelper.getDestinationConfig().isPoetrySwitchFlag();
        publishManager.attachView(this);
        backButton = findViewById(1141440587);
        publishButton = findViewById(1141440588);
        poemButton = findViewById(1141440595);
        stopPoemButton = findViewById(1141440596);
        poemProgressText = findViewById(1141440597);
        photoDragView = findViewById(1141440591);
        poiNameText = findViewById(1141440606);
        dateText = findViewById(1141440601);
        contentEdit = findViewById(1141440594);
        poiRecycler = findViewById(1141440608);
        topicFlowLayout = findViewById(1141440616);
        secondTopicFlowLayout = findViewById(1141440617);
        agreementText = findViewById(1141440621);
        poiBlock = findViewById(1141440603);
        topicBlock = findViewById(1141440610);
        dateLayout = findViewById(1141440599);
        guideView = findViewById(1141440592);
        rootLayout = findViewById(1141440585);
        agreementLayout = findViewById(1141440619);
        agreementCheck = findViewById(1141440620);
        rlPosition = findViewById(1141440604);
        helpImage = findViewById(1141440589);
        topicRecycler = findViewById(1141440615);
        guideBubble = findViewById(1141440590);
        topicRow = findViewById(1141440611);
        helpImage.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        rlPosition.setOnClickListener(this);
        agreementCheck.setOnClickListener(this);
        poemButton.setOnClickListener(this);
        stopPoemButton.setOnClickListener(this);
        topicRow.setOnClickListener(this);
        // Touch handling for the content field. A press outside the focused EditText clears its
        // focus. Otherwise the parent is asked not to take over the gesture until the finger
        // lifts, so the text can scroll inside a scrolling page.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View focusedView = getCurrentFocus();
                    if (isTouchOutsideEditText(focusedView, event) && contentEdit != null) {
                        contentEdit.clearFocus();
                        return false;
                    }
                }

                // 处理事件分发
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        // The drag view sends its edit requests here. onImagesSelected opens the photo editor with
        // REQUEST_CODE_VIEW, and onActivityResult appends that result. onImageClick opens it at
        // the tapped position with REQUEST_CODE_EDIT, and that result replaces the whole list.
        // State 2 tells the editor the page is in edit mode.
        photoDragView.setCallback(new GsDragView.DragCallback() {
            @Override
            public void onImagesSelected(ArrayList<GsImageInfo> imageList) {
                TraceUtil.write("c_gs_tripshoot_publishphoto_editphoto");
                GsTsPhotoEditModel model = new GsTsPhotoEditModel.Builder()
                        .setImageInfos(imageList)
                        .setShowSwitch(showSwitch)
                        .setShowWater(showWatermark)
                        .setRequestCode(GsTsPhotoEditActivity.REQUEST_CODE_VIEW)
                        .setState(publishMode == PUBLISH_EDIT ? 2 : 1)
                        .build();
                GsTsPhotoEditActivity.launchForResult(GsTravelShotPublishActivity.this, model);
            }

            @Override
            public void onImageClick(int position, ArrayList<GsImageInfo> imageList) {
                TraceUtil.write("c_gs_tripshoot_publishphoto_editphoto");
                GsTsPhotoEditModel model = new GsTsPhotoEditModel.Builder()
                        .setImageInfos(imageList)
                        .setShowSwitch(showSwitch)
                        .setShowWater(showWatermark)
                        .setRequestCode(GsTsPhotoEditActivity.REQUEST_CODE_EDIT)
                        .setState(publishMode == PUBLISH_EDIT ? 2 : 1)
                        .setPosition(position)
                        .build();
                GsTsPhotoEditActivity.launchForResult(GsTravelShotPublishActivity.this, model);
            }

            @Override
            public void onGuideToast() {
                if (publishMode == PUBLISH_EDIT) {
                    return;
                }
                guideView.setVisibility(View.VISIBLE);
                guideView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        guideView.setVisibility(View.GONE);
                        GsTravelShootPreferencesUtil.getInstance().putBoolean(spShowedGuide, true);
                    }
                }, 3000);
            }
        });
        // 46 dp and 8 dp become pixel spacing for both horizontal rows: the recommended POI strip
        // and the topic strip.
        int spacePx = DensityUtil.dp2px(this, 46);
        int itemSpacePx = DensityUtil.dp2px(this, 8);
        poiRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        poiRecycler.addItemDecoration(new ItemSpaceDecoration(this, 0, itemSpacePx, spacePx));
        poiAdapter = new PoiListAdapter();
        poiRecycler.setAdapter(poiAdapter);

        topicRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        topicRecycler.addItemDecoration(new ItemSpaceDecoration(this, 0, itemSpacePx, spacePx));
        setupProtocolText();
        showGuideBubble();
        // poemTicker is assigned only when this posted runnable runs, after the button has been
        // laid out. Before then the field is null.
        poemButton.post(new Runnable() {
            @Override
            public void run() {
                poemTicker = new Runnable() {
                    @Override
                    public void run() {
                        poemTickCount++;
                        // Each tick runs one second after the last and shows 20, 40, 60, 80 and 90
                        // percent, then stays at 99 until showPoemProgress(false) or onDestroy
                        // removes it.
                        switch (poemTickCount) {
                            case 1:
                                poemProgressText.setText(String.format(poemProgressFormat, 20));
                                break;
                            case 2:
                                poemProgressText.setText(String.format(poemProgressFormat, 40));
                                break;
                            case 3:
                                poemProgressText.setText(String.format(poemProgressFormat, 60));
                                break;
                            case 4:
                                poemProgressText.setText(String.format(poemProgressFormat, 80));
                                break;
                            case 5:
                                poemProgressText.setText(String.format(poemProgressFormat, 90));
                                break;
                            default:
                                poemProgressText.setText(String.format(poemProgressFormat, 99));
                                break;
                        }
                        // The ticker posts itself again one second later, so it keeps running
                        // until someone removes it from the handler.
                        handler.postDelayed(this, 1000);
                    }
                };
            }
        });

        // A user who has accepted the rules on an earlier publish starts with the box already
        // checked. setupProtocolText also changes its wording for the same preference.
        if (GsTravelShootPreferencesUtil.getInstance().getBoolean("sp_travel_shot_protocal_agreed", false)) {
            agreementCheck.setSelected(true);
        }
        registerEventCallbacks();
        // Text placed in the shared storage becomes the starting content of the post.
        if (GsTravelShootStorage.getInstance().getContentText() != null && !TextUtils.isEmpty(GsTravelShootStorage.getInstance().getContentText())) {
            contentEdit.setText(GsTravelShootStorage.getInstance().getContentText());
        }
    }

    private void showGuideBubble() {
        // The bubble is marked as shown as soon as it appears, not when it hides, so leaving
        // within the three seconds still counts as shown.
        if (!GsTravelShootPreferencesUtil.getInstance().getBoolean(spShowPublishBubble, false)) {
            guideBubble.setVisibility(View.VISIBLE);
            GsTravelShootPreferencesUtil.getInstance().putBoolean(spShowPublishBubble, true);
            guideBubble.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideBubble.setVisibility(View.GONE);
                }
            }, 3 * 1000L);
        }
    }


    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // True only for a non-null EditText when the event's x and y lie outside the rectangle
        // built from the view's window position and size. A point exactly on an edge also counts
        // as outside, because the bounds checks are strict. For a null view or any other view type
        // it returns false.
        if (v != null && v instanceof EditText) {
            int[] loc = {0, 0};
            v.getLocationInWindow(loc);
            int left = loc[0];
            int top = loc[1];
            int right = v.getWidth() + left;
            int bottom = v.getHeight() + top;
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void setupProtocolText() {
        // The wording depends on whether the rules were accepted before. From the 《 mark to the
        // end the text is a clickable link to the rules page, drawn in the teal color. The grey
        // span runs from the start up to and including that mark.
        String tip;
        if (!GsTravelShootPreferencesUtil.getInstance().getBoolean("sp_travel_shot_protocal_agreed", false)) {
            tip = "勾选表示已阅读并同意《途悦旅拍平台用户规则》";
        } else {
            tip = "点击发布表示已阅读并同意《途悦旅拍平台用户规则》";
        }
        SpannableStringBuilder agreementTxt = new SpannableStringBuilder(tip);
        int start = tip.indexOf("《");
        int end = tip.length();
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTxt.setSpan(new CommonClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                traceAgreementCheck();
                String url = h5BaseUrl + "/webapp/you/livestream/paipai/protocoluser.html?autoawaken=close&navBarStyle=white&popup=close";
                CtripH5Manager.openUrl(GsTravelShotPublishActivity.this, url, null);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementTxt.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementTxt.setSpan(new ForegroundColorSpan(Color.parseColor("#2fcfbb")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(agreementTxt);
    }

    private void traceAgreementCheck() {
        // Writes the agreement trace for the current content type. In edit mode that is isVideo,
        // otherwise the mode, so VIDEO_PUBLISH and any other value give the video name.
        if (publishMode == PUBLISH_EDIT) {
            if (isVideo) {
                TraceUtil.write("c_gs_tripshoot_publishvideo_agreementcheck");
            } else {
                TraceUtil.write("c_gs_tripshoot_publishphoto_agreementcheck");
            }
        } else if (publishMode == PHOTO_PUBLISH) {
            TraceUtil.write("c_gs_tripshoot_publishphoto_agreementcheck");
        } else {
            TraceUtil.write("c_gs_tripshoot_publishvideo_agreementcheck");
        }
    }

    private void openTopicPage() {
        // Opens the H5 topic picker, passing the picture and device coordinates as %f and the POI
        // type and id as %d. Both POI values are longs and are 0 when no POI is chosen. A topic
        // picked there comes back through the CTDestTRDistributeVCTagCallback event.
        if (publishMode == PUBLISH_EDIT) {
            if (isVideo) {
                TraceUtil.write("c_gs_tripshoot_publishvideo_moretopic");
            } else {
                TraceUtil.write("c_gs_tripshoot_publishphoto_moretopic");
            }
        } else if (publishMode == PHOTO_PUBLISH) {
            TraceUtil.write("c_gs_tripshoot_publishphoto_moretopic");
        } else {
            TraceUtil.write("c_gs_tripshoot_publishvideo_moretopic");
        }
        String url = h5BaseUrl + "/webapp/you/livestream/paipai/TripShootTopic.html?isHideHeader=true&isHideNavBar=YES&navBarStyle=white&picLon=%f&picLat=%f&lon=%f&lat=%f&poiType=%d&poiId=%d";
        long poiId = selectedPoi != null ? selectedPoi.getPoiId() : 0, poiType = selectedPoi != null ? selectedPoi.getPoiType() : 0;
        CtripH5Manager.openUrl(GsTravelShotPublishActivity.this, String.format(url, pictureLongitude, pictureLatitude, longitude, latitude, poiType, poiId), null);
    }

    /**
     * Tracking page code set in onResume. It stays empty until the page first resumes with
     * publishType 1 or 2.
     */
    private String pageCodeValue = "";


    private void locateIfNeeded() {
        // A cached value of -180 for either coordinate means there is no usable cached fix. In
        // that case a location request is started and latitude and longitude are updated later by
        // LocationCallback.
        if (CTLocationUtil.getCachedLatitude() != -180 && CTLocationUtil.getCachedLongitude() != -180) {
            latitude = CTLocationUtil.getCachedLatitude();
            longitude = CTLocationUtil.getCachedLongitude();
        } else {
            startLocating();
        }
    }

    private void startLocating() {
        // Turns off the system mock-location setting before asking for a position. The result
        // arrives in LocationCallback.onCoordinateSuccess.
        CTLocationManager locationManager = CTLocationManager.getInstance(getContext());
        CTLocationUtil.setSysMockEnable(false);
        locationManager.startLocating(3000, false, new LocationCallback(), false);
    }

    @Override
    public void onDialogCloseClick() {
        cancelPublish();
    }

    @Override
    public void showLoading() {
        LoadingHelper.show(this);
    }

    @Override
    public void hideLoading() {
        LoadingHelper.dismiss(this);
    }

    @Override
    public void onDateSelected(String date) {
        shootDate = date;
        shootTime = shootDate + " 00:00:00";
        refreshDateText();
    }

    @Override
    public void onClick(View v) {
        if (!CheckDoubleClick.isFastDoubleClick()) {
            switch (v.getId()) {
                case 1141440587:
                    showExitDialog();
                    break;
                case 1141440588:
                    // Stops any poem run before publishing, but only where the poem feature is
                    // available: poems switched on and content that is neither a new video nor an
                    // edited video.
                    if (!isVideo && publishMode != VIDEO_PUBLISH && poetrySwitch) {
                        stopPoem();
                    }

                    if (publishMode == PUBLISH_EDIT) {
                        if (isVideo) {
                            TraceUtil.write("c_gs_tripshoot_publishvideo_publish");
                        } else {
                            TraceUtil.write("c_gs_tripshoot_publishphoto_publish");
                        }
                    } else if (publishMode == PHOTO_PUBLISH) {
                        TraceUtil.write("c_gs_tripshoot_publishphoto_publish");
                    } else {
                        TraceUtil.write("c_gs_tripshoot_publishvideo_publish");
                    }
                    // Validation failures return early. They are traced here, and validatePublish
                    // has already shown the hints.
                    if (!validatePublish()) {
                        TraceUtil.write("c_gs_tripshoot_publish_notfilled");
                        return;
                    }
                    // An article fetched as not editable blocks publishing. New posts have no
                    // publish object and skip this check.
                    if (publish != null && publish.getTripShoot() != null && !publish.getTripShoot().getCanEdit()) {
                        CommonUtil.showToast("该篇旅拍暂无法编辑哦～");
                        return;
                    }

                    // The first publish stores acceptance of the rules. After that the box starts
                    // checked and setupProtocolText shows the "tapping publish means agreement"
                    // wording.
                    if (!GsTravelShootPreferencesUtil.getInstance().getBoolean("sp_travel_shot_protocal_agreed", false)) {
                        GsTravelShootPreferencesUtil.getInstance().putBoolean("sp_travel_shot_protocal_agreed", true);
                    }
                    showLoadingDialog();
                    // Clears the cancel state left by an earlier attempt. The request builders
                    // check cancelled again before sending anything.
                    cancelled = false;
                    publishStartTime = System.currentTimeMillis();
                    // 先上传文件 再发布内容
                    if (publishMode == PHOTO_PUBLISH) {
                        publishPhotos();
                    } else if (publishMode == VIDEO_PUBLISH) {
                        uploadVideoCover();
                    } else if (publishMode == PUBLISH_EDIT) {
                        // In edit mode the first node decides the path. With no video info the
                        // photo path runs; otherwise uploadVideoCover reuses the existing video id
                        // without uploading.
                        if (publish.getTripShoot().getNodes().get(0).getVideoInfo() == null) {
                            publishPhotos();
                        } else {
                            uploadVideoCover();
                        }
                    }
                    break;
                case 1141440604:
                    if (publishMode == PUBLISH_EDIT) {
                        if (isVideo) {
                            TraceUtil.write("c_gs_tripshoot_publishvideo_morepoi");
                        } else {
                            TraceUtil.write("c_gs_tripshoot_publishphoto_morepoi");
                        }
                    } else if (publishMode == PHOTO_PUBLISH) {
                        TraceUtil.write("c_gs_tripshoot_publishphoto_morepoi");
                    } else if (publishMode == VIDEO_PUBLISH) {
                        TraceUtil.write("c_gs_tripshoot_publishvideo_morepoi");
                    } else if (isVideo) {
                        TraceUtil.write("c_gs_tripshoot_publishvideo_morepoi");
                    } else {
                        TraceUtil.write("c_gs_tripshoot_publishphoto_morepoi");
                    }
                    // Starts a location request if there is no fix yet. The address page opens
                    // right away with whatever coordinates are stored now, so they may still be 0.
                    // The chosen POI comes back through CTDestTRDistributeVCAddressCallback.
                    if (latitude == 0 && longitude == 0) {
                        startLocating();
                    }
                    CtripH5Manager.openUrl(GsTravelShotPublishActivity.this, h5BaseUrl + "/webapp/you/livestream/paipai/address.html?isHideHeader=true&isHideNavBar=YES&picLon=" + pictureLongitude + "&picLat=" + pictureLatitude + "&lon=" + longitude + "&lat=" + latitude, null);
                    break;
                // The checkbox is a TextView whose selected state counts as agreement in
                // validatePublish.
                case 1141440620:
                    agreementCheck.setSelected(!agreementCheck.isSelected());
                    break;
                case 1141440585:
                    CtripInputMethodManager.hideSoftInput(this, contentEdit);
                    break;
                case 1141440599:
                    showDatePicker();
                    break;
                case 1141440595:
                    TraceUtil.write("c_gs_tripshoot_publishphoto_poem");

                    startPoem();
                    break;
                case 1141440596:
                    TraceUtil.write("c_gs_tripshoot_publishphoto_poem_stop");
                    stopPoem();
                    break;
                case 1141440589:
                    guideBubble.setVisibility(View.GONE);
                    CtripH5Manager.openUrl(GsTravelShotPublishActivity.this, "https://m.travel.example/webapp/you/article/detail/5211365.html", null);
                    break;
                case 1141440611:
                    openTopicPage();
                    break;
            }
        }
    }

    /**
     * Tells PublishManager to stop the poem request and puts the poem button back in place of the
     * progress text.
     */
    public void stopPoem() {
        publishManager.stopPoem();
        showPoemProgress(false);
    }

    public void startPoem() {
        // No image shows a hint dialog, one image is sent at once, and two or more open a chooser
        // so the user picks which one the poem is about.
        List<GsImageInfo> samples = photoDragView.getData();
        if (samples == null || samples.size() == 0) {
            if (ActivityCheckUtil.isActivityAlive(this, getClass().getName())) {
                PoetDialog poetDialog = PoetDialog.newInstance("未上传图片，小诗机无法写诗哦", "我知道了");
                poetDialog.show(getSupportFragmentManager());
            }
        } else if (samples.size() == 1) {
            generatePoemForImage(samples.get(0));
        } else {
            showPoetBottomDialog(samples);
        }
    }

    private void showPoetBottomDialog(List<GsImageInfo> samples) {
        // The bottom sheet lists the candidate images. Picking one starts generation for that
        // image; cancelling does nothing.
        GsTsPoetBottomDialog bottomDialog = GsTsPoetBottomDialog.getInstance(1141047328, samples, new PoetImageAdapter.PoetImageListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onImageSelected(GsImageInfo image) {
                generatePoemForImage(image);
            }
        });
        bottomDialog.show(getSupportFragmentManager());
    }

    public void generatePoemForImage(GsImageInfo image) {
        // Starts the progress display before the request, because onPoemResult and onPoemError
        // both end it.
        showPoemProgress(true);
        List<GsImageInfo> pictures = new ArrayList<>(1);
        pictures.add(image);
        publishManager.generatePoem(pictures);
    }

    private void showPoemProgress(boolean show) {
        // Both branches reset the count and remove the ticker before anything else. Removing it
        // first means a second start cannot leave two tickers running. Showing posts the first
        // tick one second later, so the text reads 0% for the first second.
        if (show) {
            poemProgressText.setText("小诗机才思泉涌中（0%）…");
            poemTickCount = 0;
            handler.removeCallbacks(poemTicker);
            poemButton.setVisibility(View.INVISIBLE);
            poemProgressText.setVisibility(View.VISIBLE);
            stopPoemButton.setVisibility(View.VISIBLE);
            handler.postDelayed(poemTicker, 1000);
        } else {
            poemProgressText.setText("小诗机才思泉涌中（0%）…");
            poemTickCount = 0;
            handler.removeCallbacks(poemTicker);
            poemButton.setVisibility(View.VISIBLE);
            poemProgressText.setVisibility(View.GONE);
            stopPoemButton.setVisibility(View.GONE);
        }
    }

    private void showLoadingDialog() {
        // Any dialog still added is removed, and a new one is shown for each publish. It cannot be
        // cancelled with back, so the way out is its close control, which calls onDialogCloseClick
        // and then cancelPublish.
        if (loadingDialog != null && loadingDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(loadingDialog).commitAllowingStateLoss();
        }
        loadingDialog = new GsLoadingDialogFragment();
        loadingDialog.setOnClickListener(this);
        loadingDialog.setName("正在努力发布中...");
        loadingDialog.show(getSupportFragmentManager(), "travelshootloading");
        loadingDialog.setCancelable(false);
    }

    public void showDatePicker() {
        // Uses the framework fragment manager, unlike the other dialogs here. onDestroy removes
        // the picker through the same manager. The picker opens on the current shootDate.
        if (datePicker != null && datePicker.isAdded()) {
            getFragmentManager().beginTransaction().remove(datePicker).commitAllowingStateLoss();
        }
        datePicker = GsDateaPicker.newInstance(DateFormatUtil.toDate(shootDate, "yyyy-MM-dd"));
        datePicker.show(getFragmentManager(), "travelshotdatedialog");
    }

    private void registerEventCallbacks() {
        // Answer from the H5 address page. Any key missing from the body is taken as 0 or null. A
        // name containing emoji shows a toast and returns without changing the POI. A
        // JSONException stops the parsing, and the values read so far are still used. A null body
        // does nothing.
        CtripEventCenter.getInstance().register("CTDestTRDistributeVCAddressCallback", "CTDestTRDistributeVCAddressCallback", new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String callbackName, JSONObject body) {
                int poiType = 0;
                long poiId = 0, districtId = 0;
                String poiName = null;
                if (body != null) {
                    try {
                        poiType = body.has("poiType") ? body.getInt("poiType") : 0;
                        poiId = body.has("poiId") ? body.getLong("poiId") : 0;
                        poiName = body.has("poiName") ? body.getString("poiName") : null;
                        if (!TextUtils.isEmpty(poiName)) {
                            if (EmojiUtil.containsEmoji(poiName)) {
                                CommonUtil.showToast("添加地点不支持添加表情~");
                                return;
                            }
                        }
                        districtId = body.has("districtId") ? body.getLong("districtId") : 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GsPublishPoiItem poiItem = new GsPublishPoiItem();
                    poiItem.setPoiId(poiId);
                    poiItem.setPoiName(poiName);
                    poiItem.setPoiType(poiType);
                    poiItem.setDistrictId(districtId);
                    selectPoi(poiItem);
                }
            }
        });
        // Answer from the H5 topic page. The topic is built from the body, with an optional image
        // and icon URL, marked selected and put at the front of the topic list by addTagItem.
        // Names containing emoji are rejected with a toast. Both registrations are removed in
        // onDestroy.
        CtripEventCenter.getInstance().register("CTDestTRDistributeVCTagCallback", "CTDestTRDistributeVCTagCallback", new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String callbackName, JSONObject body) {
                if (body != null) {
                    GsPublishTagItem publishTagItem = new GsPublishTagItem();
                    int topicId = 0, type = 0;
                    String topicName = null;
                    String iconImage = "";
                    GsPublishTagImage image = new GsPublishTagImage();
                    try {
                        topicId = body.has("topicId") ? body.getInt("topicId") : 0;
                        type = body.has("type") ? body.getInt("type") : 0;
                        topicName = body.has("topicName") ? body.getString("topicName") : null;
                        if (!TextUtils.isEmpty(topicName)) {
                            if (EmojiUtil.containsEmoji(topicName)) {
                                CommonUtil.showToast("添加标签不支持添加表情~");
                                return;
                            }
                        }
                        if (body.has("image")) {
                            JSONObject imageJson = body.getJSONObject("image");
                            if (imageJson.has("originalUrl")) {
                                image.setOriginalUrl(imageJson.getString("originalUrl"));
                            }
                        }
                        iconImage = body.has("iconImage") && body.getJSONObject("iconImage").has("originalUrl") ? body.getJSONObject("iconImage").getString("originalUrl") : "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    publishTagItem.setTopicId(topicId);
                    publishTagItem.setTopicName(topicName);
                    publishTagItem.setImage(image);
                    publishTagItem.setType(type);
                    if (!TextUtils.isEmpty(iconImage)) {
                        GsPublishTagIconImage tagIconImage = new GsPublishTagIconImage();
                        tagIconImage.setOriginalUrl(iconImage);
                        publishTagItem.setIconImage(tagIconImage);
                    }
                    publishTagItem.setIsSelecte(true);
                    addTagItem(publishTagItem);
                }
            }
        });
    }

    private void showExitDialog() {
        // The dialog is created once and reused, and it is shown only when it is not already added
        // or visible. The right-hand button deletes the temporary video of a new video post and
        // closes the page.
        if (exitDialog == null) {
            exitDialog = GsCommonDialogFragment.newInstance("", "还没有发布呢，真的要离开吗？", "留在这里", "确定离开", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击左侧留在发布页
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击右侧确定离开
                    deleteTempFile();
                    finish();
                }
            });
        }
        if (!exitDialog.isAdded() && !exitDialog.isVisible()) {
            exitDialog.show(getSupportFragmentManager(), "publishDialog");
        }
    }

    private boolean validatePublish() {
        // Collects a problem code for each missing or bad field, using the codes listed above
        // showValidationHint. It shows the hints and returns true only when no problem is counted.
        // The problem count is the number of codes, minus one when both 4 and 7 are present.
        boolean canPublish = false;
        List<Integer> typeList = new ArrayList<>();
        if (!TextUtils.isEmpty(poiNameText.getText())) {
            if (EmojiUtil.containsEmoji(poiNameText.getText().toString())) {
                typeList.add(0);
            }
        }
        if (photoDragView.isDataEmpty()) {
            TraceUtil.write("c_gs_tripshoot_publish_notfilled_pic");
            typeList.add(1);
        }
        String defText = "添加地点";
        // The label still showing the 添加地点 placeholder means no POI has been chosen yet.
        if (poiNameText.getText().equals(defText)) {
            typeList.add(2);
        }
        if (TextUtils.isEmpty(contentEdit.getText())) {
            typeList.add(3);
        }
        syncSelectedTags();
        // The topic count is checked after a fresh sync, so six or more selected topics fail and
        // five pass.
        if (selectedTags != null && selectedTags.size() > 5) {
            TraceUtil.write("c_gs_tripshoot_publish_notfilled_tag");
            typeList.add(4);
        }
        if (!agreementCheck.isSelected()) {
            TraceUtil.write("c_gs_tripshoot_publish_notfilled_agreement");
            typeList.add(5);
        }
        if (hasSensitiveTag()) {
            typeList.add(6);
        }
        if (hasTooManyIconTags()) {
            typeList.add(7);
        }

        // For example, too many topics together with two activity topics gives [4, 7]. That counts
        // as one problem, so only the toast for code 4 is shown. Missing content with an unchecked
        // agreement gives [3, 5], which counts as two, so the general toast is shown and both
        // fields are highlighted without their own toasts.
        int problemCount = typeList.size();
        // 话题超过5个和多个赛道活动同时存在时只算一项
        if (typeList.contains(4) && typeList.contains(7)) {
            problemCount = problemCount - 1;
        }

        if (problemCount > 1) {
            CommonUtil.showToast("请先补充必要的信息再发布哦~");
            for (int i = 0; i < typeList.size(); i++) {
                showValidationHint(typeList.get(i), false);
            }
        } else if (problemCount == 1) {
            showValidationHint(typeList.get(0), true);
        } else {
            canPublish = true;
        }
        return canPublish;
    }

    private boolean hasTooManyIconTags() {
        // Counts selected topics of type 3 and returns true at the second one, so one such topic
        // is allowed.
        int iconTagCount = 0;
        for (GsPublishTagItem items : selectedTags) {
            if (items.getType() == 3) {
                iconTagCount++;
                if (iconTagCount > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasSensitiveTag() {
        // True when any selected topic name contains emoji. Empty names are skipped.
        for (GsPublishTagItem item : selectedTags) {
            if (!TextUtils.isEmpty(item.getTopicName())) {
                if (EmojiUtil.containsEmoji(item.getTopicName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // 0 poi emoji, 1 media, 2 poi, 3 content, 4 topic count, 5 agreement, 6 topic emoji, 7 activity topics
    public void showValidationHint(int type, boolean toast) {
        switch (type) {
            case 0:
                if (toast) {
                    CommonUtil.showToast("地点不支持输入表情哦~");
                }
                poiBlock.setBackgroundColor(Color.parseColor("#FEFBEB"));
                poiBlock.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        poiBlock.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                }, 3000);

                break;
            case 1:
                if (toast) {
                    // The drag view's own isVideo flag picks the wording, so the text matches the
                    // media type it is showing.
                    if (photoDragView.isVideo) {
                        CommonUtil.showToast("您还没有添加视频呦~");
                    } else
                        CommonUtil.showToast("至少要发布一张图片哟~");
                }
                photoDragView.setBackgroundColor(Color.parseColor("#FEFBEB"));
                photoDragView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        photoDragView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                }, 3000);
                break;
            case 2:
                if (toast) {
                    CommonUtil.showToast("亲，还没有添加地点呢~");
                }
                poiBlock.setBackgroundColor(Color.parseColor("#FEFBEB"));
                poiBlock.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        poiBlock.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                }, 3000);
                break;
            case 3:
                if (toast) {
                    CommonUtil.showToast("建议给照片配上文字，回忆更丰满哦~");
                }
                contentEdit.setBackgroundColor(Color.parseColor("#FEFBEB"));
                contentEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentEdit.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                }, 3000);
                break;
            case 4:
                if (toast) {
                    CommonUtil.showToast("添加的话题不要超过5个哟~");
                }
                break;
            case 5:
                if (toast) {
                    CommonUtil.showToast("请先阅读并同意《途悦旅拍平台用户规则》");
                }
                agreementLayout.setBackgroundColor(Color.parseColor("#FEFBEB"));
                agreementLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        agreementLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                }, 3000);

                break;
            case 6:
                if (toast) {
                    CommonUtil.showToast("话题不支持添加表情哦~ ");
                }
                break;
            case 7:
                if (toast) {
                    CommonUtil.showToast("同时只能参加一个赛道活动哦~");
                }
                break;
        }
    }

    private void publishPhotos() {
        // Uploads the images one after another and then calls publishPhotoRequest. In edit mode
        // only images that are new and local are uploaded, and kept images are sent again as they
        // are. For a new post every image is uploaded, using the filtered copy when one exists.
        uploadProgress = 0;
        TraceUtil.write("c_gs_tripshoot_publishphoto_publish");
        uploadedImages = new ArrayList<>();
        if (publishMode == PUBLISH_EDIT) {
            // Only images with imageId 0 and a URL starting with "file" count as new. Images
            // already stored on the server have an id and are not uploaded again.
            selectedImages = photoDragView.getData();
            // 区分是已经存在的还是新添加的，新添加的是会有 file:// 开头的
            final List<GsImageInfo> gsImageInfos = new ArrayList<>();
            for (int i = 0; i < selectedImages.size(); i++) {
                if (selectedImages.get(i).getImageId() == 0) {
                    GsImageInfo gsImageInfo = selectedImages.get(i);
                    if (gsImageInfo.getOriginalUrl() != null) {
                        if (selectedImages.get(i).getOriginalUrl().startsWith("file")) {
                            gsImageInfos.add(gsImageInfo);
                        }
                    }
                }
            }

            // If every image is already stored, the request is sent at once with the current list
            // and no upload happens.
            if (gsImageInfos.size() == 0) {
                publishPhotoRequest(selectedImages);
            } else {
                final ArrayList<CtripFileUploader.ImageUploadOption> options = new ArrayList<>();
                for (int i = 0; i < gsImageInfos.size(); i++) {
                    CtripFileUploader.ImageUploadOption option = new CtripFileUploader.ImageUploadOption();
                    option.channel = "tripshoot";
                    option.filePath = gsImageInfos.get(i).getOriginalUrl().substring(7);
                    option.isPublic = true;
                    option.needExif = true;
                    option.needRotate = false;
                    options.add(option);
                }
                uploadStartTime = System.currentTimeMillis();
                imageUploader = new CtripFileUploader();
                CtripFileUploader.ExtraConfig extraConfig = new CtripFileUploader.ExtraConfig();
                // isConcurrent false turns off concurrent uploading for this batch. The progress
                // below comes from the position of each reported file.
                extraConfig.isConcurrent = false;
                imageUploader.uploadImageFileList(options, extraConfig, new CtripFileUploader.UploadFileListCallBack() {
                    @Override
                    public void process(CtripFileUploader.UploadResultInfo uploadResultInfo) {
                        String path = uploadResultInfo.localFilePath;
                        int pos = 0;
                        for (int i = 0; i < gsImageInfos.size(); i++) {
                            if (gsImageInfos.get(i).getOriginalUrl().equals("file://" + path)) {
                                pos = i;
                                break;
                            }
                        }
                        int percent = (pos + 1) * 100 / gsImageInfos.size() - 1;
                        // Progress only goes up, so a callback that arrives out of order cannot
                        // move the bar back.
                        if (uploadProgress < percent) {
                            uploadProgress = percent;
                            updateUploadProgress(uploadProgress);
                        }
                    }

                    @Override
                    public void complete(ArrayList<CtripFileUploader.UploadResultInfo> list) {
                        // On full success each result is matched back to its entry in
                        // selectedImages by a probe carrying only its file URL. That match depends
                        // on GsImageInfo.equals. The matched entry gets the remote file name, and
                        // the full list, kept images included, is published. Any failure goes to
                        // onPicUploadFailed.
                        uploadProgress = 0;
                        int count = countFailedUploads(list);
                        if (count == 0) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("totalCount", list.size());
                            TraceUtil.write("c_gs_tripshoot_publishphoto_succ", map);
                            long end = System.currentTimeMillis();
                            tracePhotoUpload(end - uploadStartTime, options.size());
                            for (int i = 0; i < list.size(); i++) {
                                if (selectedImages != null && selectedImages.size() >= list.size()) {
                                    String localPath = list.get(i).localFilePath;
                                    GsImageInfo imageInfo = new GsImageInfo();
                                    imageInfo.setOriginalUrl("file://" + localPath);
                                    int curPos = selectedImages.indexOf(imageInfo);
                                    if (curPos != -1) {
                                        GsImageInfo temp = selectedImages.get(curPos);
                                        temp.setFname(list.get(i).remoteFileName);
                                        selectedImages.set(curPos, temp);
                                    }
                                }
                            }
                            publishPhotoRequest(selectedImages);
                        } else {
                            onPicUploadFailed(count);
                        }
                    }
                });
            }

        } else {
            imageUploader = new CtripFileUploader();
            final ArrayList<CtripFileUploader.ImageUploadOption> options = new ArrayList<>();
            selectedImages = photoDragView.getData();
            for (int i = 0; i < selectedImages.size(); i++) {
                CtripFileUploader.ImageUploadOption option = new CtripFileUploader.ImageUploadOption();
                option.channel = "tripshoot";
                // Images with a filter model upload their filtered copy. The process callback
                // below therefore matches a reported path against either the original or the
                // filtered URL.
                if (selectedImages.get(i).getFilterModel() != null) {
                    option.filePath = selectedImages.get(i).getOriginalFilterUrl().substring(7);
                } else {
                    option.filePath = selectedImages.get(i).getOriginalUrl().substring(7);
                }
                option.isPublic = true;
                option.needExif = true;
                option.needRotate = false;
                options.add(option);
            }
            CtripFileUploader.ExtraConfig extraConfig = new CtripFileUploader.ExtraConfig();
            extraConfig.isConcurrent = false;
            uploadStartTime = System.currentTimeMillis();
            imageUploader.uploadImageFileList(options, extraConfig, new CtripFileUploader.UploadFileListCallBack() {
                @Override
                public void process(CtripFileUploader.UploadResultInfo uploadResultInfo) {
                    String path = uploadResultInfo.localFilePath;
                    int pos = 0;
                    for (int i = 0; i < selectedImages.size(); i++) {
                        if (selectedImages.get(i).getOriginalUrl().equals("file://" + path) || ("file://" + path).equalsIgnoreCase(selectedImages.get(i).getOriginalFilterUrl())) {
                            pos = i;
                            break;
                        }
                    }
                    // Here the progress has no minus one. Three images report 33, 66 and 100,
                    // because the integer division rounds down.
                    int percent = (pos + 1) * 100 / selectedImages.size();
                    if (uploadProgress < percent) {
                        uploadProgress = percent;
                        updateUploadProgress(uploadProgress);
                    }
                }

                @Override
                public void complete(ArrayList<CtripFileUploader.UploadResultInfo> list) {
                    uploadProgress = 0;
                    int failureTotalCount = countFailedUploads(list);
                    // On success buildUploadedImages pairs result i with image i, so the remote
                    // names are right only if the results come back in the order the options were
                    // given. On any failure nothing is published and the error is shown on the UI
                    // thread.
                    if (failureTotalCount == 0) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("totalCount", list.size());
                        TraceUtil.write("c_gs_tripshoot_publishphoto_succ", map);
                        long end = System.currentTimeMillis();
                        tracePhotoUpload(end - uploadStartTime, options.size());
                        ArrayList<GsImageInfo> uploads = buildUploadedImages(list);
                        publishPhotoRequest(uploads);
                    } else {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("totalCount", failureTotalCount);
                        TraceUtil.write("c_gs_tripshoot_publish_picfailed", map);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                CommonUtil.showToast("发布图片失败");
                            }
                        });
                    }
                }
            });
        }
    }

    public void tracePhotoUpload(long duration, int count) {
        // Sends a development trace with the upload time in milliseconds and the number of files,
        // both as strings.
        Map<String, String> map = new HashMap<>(1);
        map.put("duration", duration + "");
        map.put("count", count + "");
        TraceUtil.logDevTrace("tripshoot_performance_uploadphoto", map);
    }

    public int countFailedUploads(List<CtripFileUploader.UploadResultInfo> list) {
        // Counts the results whose uploadResult is false. A null or empty list gives 0, which
        // callers treat as success.
        int failureTotalCount = 0;
        if (list != null && list.size() > 0) {
            for (CtripFileUploader.UploadResultInfo info : list) {
                failureTotalCount += info.uploadResult ? 0 : 1;
            }
        }
        return failureTotalCount;
    }

    public ArrayList<GsImageInfo> buildUploadedImages(ArrayList<CtripFileUploader.UploadResultInfo> list) {
        // Sets the remote name on the selected image at the same index and collects it. Results
        // beyond the number of selected images are left out.
        ArrayList<GsImageInfo> uploads = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (selectedImages != null && selectedImages.size() - 1 >= i) {
                GsImageInfo info = selectedImages.get(i);
                info.setFname(list.get(i).remoteFileName);
                uploads.add(info);
            }
        }
        return uploads;
    }

    public void updateUploadProgress(final int progress) {
        // Posts the update to the UI thread and applies it only while the loading dialog is
        // visible. After a cancel or a dismiss, late progress is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.updateProgress(progress);
                }
            }
        });
    }

    private void publishVideoRequest(long videoId) {
        // Builds a request with one video node of type 3 and sends it. The media type is copied
        // from the edited article or set to 1 for a new video. The POI list always has one entry,
        // which is left empty when no POI is chosen. cancelled is checked both on entry and again
        // right before sending, so a cancel made while building stops the request.
        if (!cancelled) {
            GsTripShotRequest request = new GsTripShotRequest();
            final List<GsTripShotRequestNode> nodes = new ArrayList<>();
            GsTripShotRequestNode node = new GsTripShotRequestNode();
            GsTripShotRequestVideoInfo videoInfo = new GsTripShotRequestVideoInfo();
            videoInfo.setVideoId(videoId);
            node.setNodeType(3);
            if (publishMode == PUBLISH_EDIT) {
                videoInfo.setMediaType(publish.getTripShoot().getNodes().get(0).getVideoInfo().getMediaType());
            } else {
                videoInfo.setMediaType(1);
            }
            node.setVideoInfo(videoInfo);
            nodes.add(node);

            List<GsTravelShotRequestPoi> poiList = new ArrayList<>();
            GsTravelShotRequestPoi poi = new GsTravelShotRequestPoi();
            if (selectedPoi != null) {
                poi.setPoiId(selectedPoi.getPoiId());
                poi.setPoiType(selectedPoi.getPoiType());
                poi.setPoiName(selectedPoi.getPoiName());
                poi.setDistrictId(selectedPoi.getDistrictId());
            }
            poiList.add(poi);
            syncSelectedTags();
            List<GsPublishTagItem> topicItems = selectedTags;
            GsCoverImage coverImage = new GsCoverImage();
            // In edit mode the article's own cover is sent again, or an empty one if it has none.
            // A new video sends the uploaded cover name, its local size and the device
            // coordinates.
            if (publishMode == PUBLISH_EDIT) {
                if (publish != null && publish.getTripShoot().getCoverImage() != null) {
                    coverImage = publish.getTripShoot().getCoverImage();
                }
            } else {
                coverImage.setFname(coverRemoteName);
                coverImage.setHeight(imageHeight);
                coverImage.setWidth(imageWidth);
                coverImage.setLat(latitude);
                coverImage.setLon(longitude);
                request.setCoverImage(coverImage);
            }

            if (publishMode == PUBLISH_EDIT) {
                request.setArticleId(articleId);
            }
            request.setTopics(topicItems);
            request.setPois(poiList);
            request.setNodes(nodes);
            request.setShootTime(shootTime);
            request.setShootTimeDisplay(shootDate);
            request.setCoverImage(coverImage);
            request.setContent(contentEdit.getText().toString());
            if (!cancelled) {
                Map<String, Object> map = new HashMap<>();
                map.put("paramDict", com.alibaba.fastjson.JSONObject.toJSON(request).toString());
                TraceUtil.write("c_gs_tripshoot_publishvideo_start", map);
                // The returned request is kept so cancelPublish can cancel it.
                // onPublishRequestCleared sets it back to null.
                publishRequest = publishManager.submitVideo(request, getPublishAction());
            }
        }
    }


    public ArrayList<GsPublishTagItem> getSelectedTags() {
        // Reads the topics from the two flow layouts by selected position, recommended row first
        // and default row second. A position past the end of its adapter list is skipped, and a
        // missing recommended adapter gives an empty first part.
        ArrayList<GsPublishTagItem> items = new ArrayList<>();
        List<GsPublishTagItem> recommendItems = new ArrayList<>();
        if (recommendTagAdapter != null) {
            recommendItems = recommendTagAdapter.getItems();
        }
        Set<Integer> recommendPositions = topicFlowLayout.getSelectedList();
        if (recommendPositions.size() > 0) {
            for (int position : recommendPositions) {
                if (recommendItems.size() - 1 >= position) {
                    items.add(recommendItems.get(position));
                }
            }
        }
        if (defaultTagAdapter != null) {
            List<GsPublishTagItem> defaultItems = defaultTagAdapter.getItems();
            Set<Integer> defaultPositions = secondTopicFlowLayout.getSelectedList();
            if (defaultPositions.size() > 0) {
                for (int position : defaultPositions) {
                    if (defaultItems.size() - 1 >= position) {
                        items.add(defaultItems.get(position));
                    }
                }
            }
        }
        return items;
    }

    public String getPublishAction() {
        // Server action name: "update" when editing an article, "publish" otherwise.
        return publishMode == PUBLISH_EDIT ? "update" : "publish";
    }

    private void publishPhotoRequest(List<GsImageInfo> uploadedImages) {
        // Builds one image node of type 2 for each image, in order, so the order in the drag view
        // is the order of the post. The first image becomes the cover: an image already stored is
        // referenced by its imageId, a newly uploaded one by its remote file name, and its
        // coordinates, watermark flag and size are copied over.
        if (!cancelled) {
            GsTripShotRequest request = new GsTripShotRequest();
            final List<GsTripShotRequestNode> nodes = new ArrayList<>();
            for (int i = 0; i < uploadedImages.size(); i++) {
                GsTripShotRequestNode node = new GsTripShotRequestNode();
                node.setNodeType(2);
                node.setImageInfo(uploadedImages.get(i));
                nodes.add(node);
            }

            List<GsTravelShotRequestPoi> poiList = new ArrayList<>();
            GsTravelShotRequestPoi poi = new GsTravelShotRequestPoi();
            if (selectedPoi != null) {
                poi.setPoiId(selectedPoi.getPoiId());
                poi.setPoiType(selectedPoi.getPoiType());
                poi.setPoiName(selectedPoi.getPoiName());
                poi.setDistrictId(selectedPoi.getDistrictId());
            }
            poiList.add(poi);
            syncSelectedTags();
            List<GsPublishTagItem> topicItems = selectedTags;
            GsCoverImage coverImage = new GsCoverImage();
            if (uploadedImages != null && uploadedImages.size() > 0) {
                if (uploadedImages.get(0).getImageId() != 0) {
                    coverImage.setImageId(uploadedImages.get(0).getImageId());
                } else {
                    coverImage.setFname(uploadedImages.get(0).getFname());
                }
                coverImage.setLat(uploadedImages.get(0).getLat());
                coverImage.setLon(uploadedImages.get(0).getLon());
                coverImage.setIsWaterMarked(uploadedImages.get(0).getIsWaterMarked());
                coverImage.setWidth(uploadedImages.get(0).getWidth());
                coverImage.setHeight(uploadedImages.get(0).getHeight());
            }
            if (publishMode == PUBLISH_EDIT) {
                request.setArticleId(articleId);
            }
            request.setTopics(topicItems);
            request.setPois(poiList);
            request.setNodes(nodes);
            request.setShootTime(shootTime);
            request.setShootTimeDisplay(shootDate);
            request.setCoverImage(coverImage);
            request.setContent(contentEdit.getText().toString());
            if (!cancelled) {
                Map<String, Object> map = new HashMap<>();
                map.put("paramDict", com.alibaba.fastjson.JSONObject.toJSON(request).toString());
                TraceUtil.write("c_gs_tripshoot_publishphoto_start", map);
                publishRequest = publishManager.submitPhotos(request, getPublishAction());
            }
        }
    }

    private void uploadVideoCover() {
        // Edit mode sends again the id of the video already stored, without uploading, and shows a
        // failure toast when the article has no video node. A new video uploads its cover first;
        // only a successful cover upload stores coverRemoteName and starts the video upload, which
        // publishVideoRequest then needs.
        if (publishMode == PUBLISH_EDIT) {
            if (publish != null && publish.getTripShoot().getNodes() != null && publish.getTripShoot().getNodes().get(0).getVideoInfo() != null) {
                publishVideoRequest(publish.getTripShoot().getNodes().get(0).getVideoInfo().getVideoId());
            } else {
                CommonUtil.showToast("发布失败");
            }
        } else {
            ArrayList<CtripFileUploader.ImageUploadOption> options = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            map.put("filename", coverPath);
            TraceUtil.write("c_gs_tripshoot_publishvideo_videostart", map);
            CtripFileUploader.ImageUploadOption option = new CtripFileUploader.ImageUploadOption();
            option.channel = "tripshoot";
            option.filePath = coverPath;
            option.isPublic = true;
            option.needExif = true;
            option.needRotate = false;
            options.add(option);
            imageUploader = new CtripFileUploader();
            CtripFileUploader.ExtraConfig extraConfig = new CtripFileUploader.ExtraConfig();
            extraConfig.isConcurrent = false;
            TraceUtil.write("c_gs_tripshoot_publish_picstart");
            imageUploader.uploadImageFileList(options, extraConfig, new CtripFileUploader.UploadFileListCallBack() {
                @Override
                public void process(CtripFileUploader.UploadResultInfo uploadResultInfo) {
                }

                @Override
                public void complete(ArrayList<CtripFileUploader.UploadResultInfo> list) {
                    // The single cover result is used only when the list is non-empty and its
                    // first entry succeeded. Anything else ends the publish with a toast on the UI
                    // thread.
                    if (list != null && list.size() > 0 && list.get(0).uploadResult) {
                        TraceUtil.write("c_gs_tripshoot_publishvideo_coverpicsucc");
                        coverRemoteName = list.get(0).remoteFileName;
                        uploadVideo();
                    } else {
                        TraceUtil.write("c_gs_tripshoot_publishvideo_coverpicfailed");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                CommonUtil.showToast("发布失败");
                            }
                        });
                    }
                }
            });
        }
    }

    private void uploadVideo() {
        // Resets the timer, retry count and progress for a new attempt.
        videoStartTime = System.currentTimeMillis();
        videoRetryCount = 0;
        videoProgress = 0;
        // An uploader is built only when none exists. cancelPublish, a finished upload and a final
        // failure set it back to null, so the next attempt builds a fresh one.
        if (videoUploader == null) {
            TraceUtil.write("c_gs_tripshoot_publish_videostart");
            videoUploader = new UploadVideo(videoPath, new UploadVideo.VideoUploadCallback() {
                @Override
                public void complete(final long videoId, long bizType) {
                    TraceUtil.write("c_gs_tripshoot_publish_videosuccess");
                    Map<String, String> map = new HashMap<>(1);
                    map.put("duration", (System.currentTimeMillis() - videoStartTime) + "");
                    // The file size is reported in whole megabytes, because integer division
                    // rounds down. For example, 5,500,000 bytes gives 5.
                    map.put("size", FileSizeUtil.getFileSize(new File(videoPath)) / 1024L / 1024L + "");
                    TraceUtil.logDevTrace("tripshoot_performance_uploadvideo", map);
                    videoRetryCount = 0;
                    videoProgress = 0;
                    // Clearing the uploader after a success lets the next publish build a fresh
                    // one. The publish request is then built on the UI thread, where it reads
                    // contentEdit.
                    videoUploader = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            publishVideoRequest(videoId);
                        }
                    });
                }

                @Override
                public void fail(Exception e) {
                    TraceUtil.write("c_gs_tripshoot_publish_videofailed");
                    // retry the upload up to three times
                    if (videoRetryCount < 3) {
                        videoRetryCount++;
                        Map<String, Object> map = new HashMap<>();
                        map.put("retryCount", videoRetryCount);
                        TraceUtil.write("c_gs_tripshoot_publishvideo_fragment_retry", map);
                        // After cancelPublish has dropped the uploader, a late failure cannot
                        // retry and is reported as a failure instead.
                        if (videoUploader != null) {
                            videoUploader.uploadVideo();
                        } else {
                            onVideoUploadFailed();
                        }
                    } else {
                        // With the count checked before incrementing, failures at counts 0, 1 and
                        // 2 each trigger a retry. The fourth failure in a row gives up, so an
                        // upload gets at most four attempts. The uploader is dropped, so the next
                        // publish builds a fresh one.
                        videoUploader = null;
                        onVideoUploadFailed();
                    }
                }
            }, "DianPing");
            // Only progress that is equal to or higher than the last value reaches the dialog.
            videoUploader.setProgressCallback(new IVideoProgressCallBack() {
                @Override
                public void onUpdate(int progress) {
                    Log.i("TraveShotPublish", Thread.currentThread().getName());
                    if (videoProgress <= progress) {
                        videoProgress = progress;
                        updateUploadProgress(progress);
                    }
                }
            });
            videoUploader.uploadVideo();
        }
    }

    private void onVideoUploadFailed() {
        // Runs on the UI thread: resets the retry and progress counters, closes the loading dialog
        // and shows the failure toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TraceUtil.write("c_gs_tripshoot_publishvideo_fragment_retryfail");
                videoRetryCount = 0;
                videoProgress = 0;
                dismissLoading();
                CommonUtil.showToast("发布失败");
            }
        });
    }

    private int uploadProgress;
    /**
     * Set by cancelPublish and cleared at the start of each publish. Upload callbacks that finish
     * after a cancel stop at the request builders' checks.
     */
    private boolean cancelled;

    /**
     * The image uploader for the current photo or cover upload, so that cancelPublish can cancel
     * every file in it.
     */
    private CtripFileUploader imageUploader;
    private CTHTTPRequest<GsPublish> publishRequest;
    private static String PUBLISH_ARTICLE_ID_KEY = "publish_artical_id";
    /**
     * Recommended POIs for new posts, which PoiListAdapter reads directly. In edit mode the
     * fetched POI list is used only to pick the selected POI.
     */
    private List<GsPublishPoiItem> poiList;
    private PoiListAdapter poiAdapter;
    /**
     * Created with the activity. initViews attaches this activity as its view and onDestroy
     * detaches it.
     */
    private PublishManager publishManager = new PublishManager();
    public static String PUBLISH_STATUS_KEY = "publish_status";
    private int publishMode;
    /**
     * Values of publishMode. initParams, onNewIntent and the 101 result set it from the
     * PUBLISH_STATUS_KEY extra.
     */
    private static final int PHOTO_PUBLISH = 1;
    private static final int VIDEO_PUBLISH = 2;
    private static final int PUBLISH_EDIT = 3;

    public void cancelPublish() {
        // A second call while already cancelled only writes the trace. The first call cancels
        // every image upload, the video upload and the pending request, drops both uploaders so a
        // new publish starts fresh, and closes the loading dialog.
        TraceUtil.write("c_gs_tripshoot_publish_cancel");
        if (cancelled) {
            return;
        }
        cancelled = true;
        if (imageUploader != null) {
            imageUploader.cancelAll();
            imageUploader = null;
        }
        if (videoUploader != null) {
            videoUploader.cancelUploadVideo();
            videoUploader = null;
        }
        if (publishRequest != null) {
            publishManager.cancelRequest(publishRequest);
        }
        dismissLoading();
    }


    void loadPublishedNodes(List<GsPublishNode> nodes, GsCoverImage coverImage) {
        // Splits the fetched nodes into images (type 2) and a video (type 3). A video node adds an
        // entry only when the article has a cover, and the first such entry puts the page in video
        // mode, showing the cover with type 3 and no local paths.
        selectedImages = new ArrayList<>();
        ArrayList<GsImageInfo> images = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getNodeType() == 2) {
                GsImageInfo imageInfo = nodes.get(i).getImageInfo();
                imageInfo.setOriginalUrl(nodes.get(i).getImageInfo().getOriginalUrl());
                selectedImages.add(imageInfo);
            } else if (nodes.get(i).getNodeType() == 3) {
                GsImageInfo videoCover = new GsImageInfo();
                if (coverImage != null) {
                    videoCover.setImageId(coverImage.getImageId());
                    videoCover.setOriginalUrl(coverImage.getOriginalUrl());
                    videoCover.setOriginalUrl(coverImage.getOriginalUrl());
                    videoCover.setLon(coverImage.getLon());
                    videoCover.setLat(coverImage.getLat());
                    videoCover.setWidth(coverImage.getWidth());
                    videoCover.setHeight(coverImage.getHeight());
                    images.add(videoCover);
                }
            }
        }
        if (images.size() > 0) {
            isVideo = true;
            publishType = 2;
            ArrayList<GsImageInfo> coverList = new ArrayList<>(1);
            coverList.add(images.get(0));
            photoDragView.setDataVideo(coverList, 3, "", isLandscape, "", latitude, longitude);
        } else {
            if (poetrySwitch) {
                poemButton.setVisibility(View.VISIBLE);
            }
            isVideo = false;
            publishType = 1;
            // More than nine images are trimmed to the first nine before being shown.
            if (selectedImages.size() > 9) {
                selectedImages = new ArrayList<>(selectedImages.subList(0, 9));
                photoDragView.setData(selectedImages, latitude, longitude);
            } else if (selectedImages.size() > 0) {
                photoDragView.setData(selectedImages, latitude, longitude);
            }
        }
    }

    @Override
    public void onPoiListLoaded(List<GsPublishPoiItem> list) {
        if (list != null && list.size() >= 1) {
            if (publishMode == PUBLISH_EDIT) {
                selectedPoi = list.get(0);
                if (poiNameText != null && selectedPoi != null && selectedPoi.getPoiName() != null && !TextUtils.isEmpty(selectedPoi.getPoiName())) {
                    poiNameText.setText(selectedPoi.getPoiName());
                }
            } else {
                poiList = list;
                if (poiNameText != null && poiNameText.getText() != null && poiNameText.getText().equals("添加地点")) {
                    poiRecycler.setVisibility(View.VISIBLE);
                    poiAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void selectPoi(GsPublishPoiItem poi) {
        // The POI is stored at once on the calling thread, while the label, the strip and the
        // publish context are updated on the UI thread. Before the views are bound only the field
        // is set.
        selectedPoi = poi;
        if (poiNameText != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    poiNameText.setText(selectedPoi.getPoiName());
                    poiRecycler.setVisibility(View.GONE);
                    syncSelectedTags();
                    publishManager.setPublishContext(selectedTags, selectedPoi != null ? selectedPoi.getPoiType() : 0, selectedPoi != null ? selectedPoi.getPoiId() : 0, pictureLongitude, pictureLatitude, longitude, latitude);
                }
            });

        }
    }

    @Override
    public void onTagsLoaded(List<GsPublishTagItem> list) {
        if (list != null) {
            tagAdapter.setData(list);
            tagAdapter.notifyDataSetChanged();
        }
    }

    private View createTagView(final List<GsPublishTagItem> items, int position, GsFlowLayout flowLayout) {
        // Inflates a topic chip with a "#" prefix, using topicFlowLayout for layout params without
        // attaching. The icon is made visible only when the topic has an icon URL.
        LinearLayout view = (LinearLayout) LayoutInflater.from(flowLayout.getContext()).inflate(1141047314, topicFlowLayout, false);
        ImageView logoView = view.findViewById(1141440563);
        TextView tagNameView = view.findViewById(1141440564);
        tagNameView.setText("#" + items.get(position).getTopicName());
        if (items.get(position).getIconImage() != null && isNotEmpty(items.get(position).getIconImage().getOriginalUrl())) {
            logoView.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(items.get(position).getIconImage().getOriginalUrl(), logoView);
        }
        return view;
    }

    public void addTagItem(GsPublishTagItem publishTagItem) {
        // A topic already in the list, as decided by GsPublishTagItem.equals, is marked selected
        // again. A new one is put first, and the list scrolls to it.
        List<GsPublishTagItem> items = tagAdapter.getData();
        if (items.contains(publishTagItem)) {
            int index = items.indexOf(publishTagItem);
            if (index != -1) {
                items.get(index).setIsSelecte(true);
            }
        } else {
            items.add(0, publishTagItem);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tagAdapter.notifyDataSetChanged();
                topicRecycler.smoothScrollToPosition(0);
            }
        });
    }

    public void setupDefaultTags(GsPublishTagItem item) {
        // Builds the default row. The last position is always the "+  更多" entry, drawn as plain
        // text; the others are topic chips. When a preset topic is given the row has two items,
        // and position 0 is preselected.
        final List<GsPublishTagItem> items = new ArrayList<>();
        if (item != null) {
            items.add(item);
        }
        GsPublishTagItem moreTopic = new GsPublishTagItem();
        moreTopic.setTopicName("+  更多");
        items.add(moreTopic);
        defaultTagAdapter = new PublishTagFlowAdapter<GsPublishTagItem>(items) {
            @Override
            public View createView(GsFlowLayout flowLayout, int position, GsPublishTagItem gsPublishTagItem) {
                if (position == defaultTagAdapter.getItems().size() - 1) {
                    TextView textView = (TextView) LayoutInflater.from(flowLayout.getContext()).inflate(1141047313, topicFlowLayout, false);
                    textView.setText(defaultTagAdapter.getItems().get(position).getTopicName());
                    return textView;
                }
                return createTagView(items, position, flowLayout);
            }
        };
        if (items != null && items.size() == 2) {
            Set<Integer> set = new HashSet<>(1);
            set.add(0);
            defaultTagAdapter.setSelectedPositions(set);
        }
        secondTopicFlowLayout.setAdapter(defaultTagAdapter);
    }

    @Override
    public void onPublishLoaded(GsPublish publish) {
        LoadingHelper.dismiss(this);
        this.publish = publish;
        if (publish.getTripShoot() != null) {
            if (publish.getTripShoot().getCoverImage() != null) {
                showWatermark = publish.getTripShoot().getCoverImage().getIsWaterMarked();
                if (showWatermark) {
                    showSwitch = false;
                }
                photoDragView.setWatered(showWatermark);
            }
            addMoreTopicItem(publish.getTripShoot().getTopics());
            onPoiListLoaded(publish.getTripShoot().getPois());
            onTagsLoaded(selectedTags);
            if (publish.getTripShoot().getNodes() != null) {
                loadPublishedNodes(publish.getTripShoot().getNodes(), publish.getTripShoot().getCoverImage());
            }
            applyShotDetails(publish.getTripShoot());
        }
    }

    private void addMoreTopicItem(List<GsPublishTagItem> list) {
        // Changes the server's topic list in place. Every topic is marked selected, the sentinel
        // is added at the end, and the whole list is appended to selectedTags.
        for (GsPublishTagItem item : list) {
            item.setIsSelecte(true);
        }
        GsPublishTagItem item = new GsPublishTagItem();
        item.setTopicName("addmore");
        list.add(item);
        selectedTags.addAll(list);
    }

    @Override
    public void onPublishResult(GsPublish publish) {
        if (publish != null && publish.getResult() != null) {
            if (publish.getResult().isResult()) {
                int isNewPublish = publishMode == PUBLISH_EDIT ? 0 : 1;
                boolean isFirstPublish = publish.getIsFirstPublish();
                if (publish.getRewardInfo() != null && publish.getRewardInfo().getMessage() != null && !TextUtils.isEmpty(publish.getRewardInfo().getMessage())) {
                    CommonUtil.showToast(publish.getRewardInfo().getMessage());
                }
                long endTime = System.currentTimeMillis();
                Map<String, String> map = new HashMap<>(1);
                map.put("duration", (endTime - publishStartTime) + "");
                TraceUtil.logDevTrace("tripshoot_performance_publish", map);

                if (DestinationConfigHelper.getDestinationConfig().getTravelDetailActivityUrl() != null && !TextUtils.isEmpty(DestinationConfigHelper.getDestinationConfig().getTravelDetailActivityUrl())) {
                    // The configured URL gets id, isNewPublish, activityId and isFirstPublish
                    // added. %b prints true or false, so a new post adds isNewPublish=true, and
                    // the fallback route below sends 1 or 0 instead.
                    String h5Redirect = String.format(DestinationConfigHelper.getDestinationConfig().getTravelDetailActivityUrl() + "&id=%d&isNewPublish=%b&activityId=%d&isFirstPublish=%d", publish.getResult().getResultId(), isNewPublish == 1, GsTravelShootStorage.getInstance().getActivityId(), isFirstPublish ? 1 : 0);
                    CtripH5Manager.openUrl(GsTravelShotPublishActivity.this, h5Redirect, null);
                } else {
                    String jsRouter = "/rn_destination_video/main.js?CRNModuleName=destinationlive&CRNType=1&initialPage=travelRecord_detail&" + "id=" + publish.getResult().getResultId() + "&isNewPublish=" + isNewPublish + "&activityId=" + GsTravelShootStorage.getInstance().getActivityId() + "&isFirstPublish=" + (isFirstPublish ? 1 : 0);
                    CtripH5Manager.openUrl(GsTravelShotPublishActivity.this, jsRouter, null);
                }
                finish();
            } else {
                String errorMsg = "发布失败";
                if (isNotEmpty(publish.getResult().getResultText())) {
                    errorMsg = publish.getResult().getResultText();
                }
                CommonUtil.showToast(errorMsg);
                HashMap<String, Object> map = new HashMap<>();
                map.put("error", errorMsg);
                TraceUtil.write("c_gs_tripshoot_publishphoto_failed", map);
            }
        }
    }

    @Override
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPublishRequestDone() {
        LoadingHelper.dismiss(this);
    }

    @Override
    public void onPublishRequestCleared() {
        publishRequest = null;
    }

    @Override
    public void onPublishFailed() {
        CommonUtil.showToast("发布失败");
    }

    @Override
    public void onPoemResult(final GsTsPoemResult gsTsPoemResult) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", 1);
        TraceUtil.TraceLog("o_gs_tripshoot_publishphoto_poem_status", map);

        showPoemProgress(false);
        if (!TextUtils.isEmpty(gsTsPoemResult.getContent())) {
            if (contentEdit.getText().length() + gsTsPoemResult.getContent().length() < 3001) {
                if (TextUtils.isEmpty(contentEdit.getText())) {
                    contentEdit.append(gsTsPoemResult.getContent());
                } else {
                    contentEdit.append("\n" + gsTsPoemResult.getContent());
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityCheckUtil.isActivityAlive(GsTravelShotPublishActivity.this, GsTravelShotPublishActivity.this.getClass().getName())) {
                            PoetDialog poetDialog = PoetDialog.newInstance("是否再添加诗歌配图？", "不感兴趣", "去试试", (gsTsPoemResult.getImageList() == null || gsTsPoemResult.getImageList().size() == 0) ? null : gsTsPoemResult.getImageList().get(0), new GsTsFrgDialogListener() {
                                @Override
                                public void onCancel() {
                                    TraceUtil.write("c_gs_tripshoot_publishphoto_poem_pic_cancel");
                                }

                                @Override
                                public void onConfirm() {
                                    TraceUtil.write("c_gs_tripshoot_publishphoto_poem_pic_confirm");
                                    showPoetStyleDialog(gsTsPoemResult);
                                }

                                @Override
                                public void onRetry() {

                                }
                            });
                            poetDialog.show(getSupportFragmentManager());
                        }
                    }
                }, 500);
            } else {
                if (ActivityCheckUtil.isActivityAlive(GsTravelShotPublishActivity.this, getClass().getName())) {
                    PoetDialog poetDialog = PoetDialog.newInstance("正文字数太多，诗歌放不下啦", "我知道了");
                    poetDialog.show(getSupportFragmentManager());
                }
            }
        }
    }

    private void showPoetStyleDialog(GsTsPoemResult gsTsPoemResult) {
        // Confirm and save both pass the chosen style URL to applyPoem with the current watermark
        // flag, with true for confirm and false for save. Cancel does nothing.
        poetStyleDialog = GsTsPoetStyleDialog.getInstance(new GsTsPoetStyleDialog.StyleActionListener() {
            @Override
            public void onConfirm(String url) {
                publishManager.applyPoem(url, true, showWatermark);
            }

            @Override
            public void onSave(String url) {
                publishManager.applyPoem(url, false, showWatermark);
            }

            @Override
            public void onCancel() {

            }
        }, gsTsPoemResult.getImageList(), 1141047332);
        poetStyleDialog.show(getSupportFragmentManager());
    }

    @Override
    public void onPoemError(int errorCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", 0);
        TraceUtil.TraceLog("o_gs_tripshoot_publishphoto_poem_status", map);

        showPoemProgress(false);
        final List<GsImageInfo> images = photoDragView.getData();
        int size = images.size();
        String buttonText;
        if (size < 2) {
            buttonText = "我知道了";
        } else {
            buttonText = "换张图试试";
        }
        if (poetCallback == null) {
            poetCallback = new GsTsFrgDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {

                }

                @Override
                public void onRetry() {
                    showPoetBottomDialog(images);
                }
            };
        }
        if (ActivityCheckUtil.isActivityAlive(this, getClass().getName())) {
            switch (errorCode) {
                case 41:
                    if (size < 2) {
                        PoetDialog poetDialog = PoetDialog.newInstance("照片辣眼，诗兴全无", "图片内容可能违禁", 1140981850, true, buttonText);
                        poetDialog.show(getSupportFragmentManager());
                    } else {
                        PoetDialog poetDialog = PoetDialog.newInstance("照片辣眼，诗兴全无", "图片内容可能违禁", 1140981850, true, buttonText, poetCallback);
                        poetDialog.show(getSupportFragmentManager());
                    }
                    break;
                case 42:
                    if (size < 2) {
                        PoetDialog poetDialog = PoetDialog.newInstance("才疏学浅，不敢妄自写诗", "不支持给名人图配诗哦", 1140981850, true, buttonText);
                        poetDialog.show(getSupportFragmentManager());
                    } else {
                        PoetDialog poetDialog = PoetDialog.newInstance("才疏学浅，不敢妄自写诗", "不支持给名人图配诗哦", 1140981850, true, buttonText, poetCallback);
                        poetDialog.show(getSupportFragmentManager());
                    }
                    break;
                default:
                    PoetDialog poetDialog = PoetDialog.newInstance("诗仙告饶暂小憩\n求诗之人已盈门", "当前服务暂不可用", 1140981851, false, "稍后再试");
                    poetDialog.show(getSupportFragmentManager());
                    break;
            }
        }
    }

    @Override
    public void onPoemImageSelected(final GsImageInfo imageInfo) {
        List<GsImageInfo> images = photoDragView.getData();
        if (images.size() > 8) {
            if (ActivityCheckUtil.isActivityAlive(this, getClass().getName())) {
                PoetDialog poetDialog = PoetDialog.newInstance("图片数量超出限制，无法添加诗\n歌配图，是否保存到本地相册？", "取消", "保存", new GsTsFrgDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        publishManager.saveToAlbum(imageInfo.getOriginalUrl().substring(7), false);
                    }

                    @Override
                    public void onRetry() {

                    }
                });
                poetDialog.show(getSupportFragmentManager());
            }
        } else {
            ArrayList<GsImageInfo> temp = new ArrayList<>(1);
            temp.add(imageInfo);
            addPhotoData(temp, true);
        }
    }


    @Override
    public void dismissPoetStyleDialog() {
        poetStyleDialog.dismiss();
    }

    @Override
    public void onPicUploadFailed(int failed) {
        Map<String, Object> map = new HashMap<>();
        map.put("totalCount", failed);
        TraceUtil.write("c_gs_tripshoot_publishphoto_picfailed", map);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                CommonUtil.showToast("发布图片失败");
                showPoemProgress(false);
            }
        });

    }

    @Override
    public void hideStyleLoading() {
        if (poetStyleDialog != null) {
            poetStyleDialog.hideLoading();
        }
    }

    private void applyShotDetails(GsTripShot tripShot) {
        // Puts the article title, if any, on its own line before the content and cuts the result
        // to 3000 characters. If the combined text is empty the method returns before checking the
        // agreement box and setting the date. A null content skips the text but still does both.
        String title = tripShot != null && !TextUtils.isEmpty(tripShot.getTitle()) ? tripShot.getTitle() : null;
        if (tripShot != null && tripShot.getContent() != null) {
            String content = tripShot.getContent();
            content = title != null ? title + "\n" + content : content;
            if (TextUtils.isEmpty(content)) {
                return;
            }
            contentEdit.setText(content.length() > 3000 ? content.substring(0, 3000) : content);
        }
        agreementCheck.setSelected(true);
        if (tripShot != null) {
            shootTime = tripShot.getShootTime();
            shootDate = tripShot.getShootTimeDisplay();
            refreshDateText();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == GsTsPhotoEditActivity.REQUEST_CODE_EDIT) {
                Bundle bundle = data.getBundleExtra("bundle_image");
                if (bundle != null) {
                    selectedImages = (ArrayList<GsImageInfo>) bundle.getSerializable("image_list");
                    if (publishMode == PUBLISH_EDIT && !showSwitch)
                        showWatermark = true;
                    else
                        showWatermark = bundle.getBoolean("show_water");
                    photoDragView.setWatered(showWatermark);
                    setPhotoData(selectedImages);
                }
            } else if (requestCode == GsTsPhotoEditActivity.REQUEST_CODE_VIEW) {
                Bundle bundle = data.getBundleExtra("bundle_image");
                if (bundle != null) {
                    ArrayList<GsImageInfo> imageInfos = (ArrayList<GsImageInfo>) bundle.getSerializable("image_list");
                    if (publishMode == PUBLISH_EDIT && !showSwitch)
                        showWatermark = true;
                    else
                        showWatermark = bundle.getBoolean("show_water");
                    photoDragView.setWatered(showWatermark);
                    addPhotoData(imageInfos, false);
                }
            } else if (requestCode == 212) {
                Bundle result = data.getBundleExtra("MEDIA_VIDEO_TRIM_BACK_CONTENT_COVER");
                if (result != null) {
                    // Deletes the previous temporary video first, because the result replaces the
                    // paths and nothing else would remove the old file.
                    deleteTempFile();
                    if (!result.containsKey("video_path")) {
                        videoPath = "";
                        coverPath = "";
                        showEmptyVideoPreview();
                    } else {
                        videoPath = result.getString("video_path");
                        coverPath = result.getString("video_cover_path");
                        isLandscape = result.getBoolean("is_video_land", false);
                        showCoverPreview();
                    }
                }
            } else if (requestCode == 101) {
                //返回到发布页面上,重新设置了视频
                if (data.getStringExtra(GsTravelShootEnterActivity.mediaVideoList) != null) {
                    videoPath = data.getStringExtra(GsTravelShootEnterActivity.mediaVideoList);
                }
                if (data.getStringExtra(GsTravelShootEnterActivity.mediaVideoCover) != null) {
                    coverPath = data.getStringExtra(GsTravelShootEnterActivity.mediaVideoCover);
                }
                isLandscape = data.getBooleanExtra(GsTravelShootEnterActivity.mediaVideoLand, false);
                publishMode = data.getIntExtra(PUBLISH_STATUS_KEY, VIDEO_PUBLISH);
                showCoverPreview();
            }
        }
    }


    private void showEmptyVideoPreview() {
        // Gives the drag view an empty list with type 2, so it shows the empty video slot while
        // keeping the current paths and coordinates.
        ArrayList<GsImageInfo> imageInfos = new ArrayList<>(1);
        photoDragView.setDataVideo(imageInfos, 2, videoPath, isLandscape, coverPath, latitude, longitude);
    }

    /**
     * Shows the recommended POI names from the activity's poiList field. The count is 0 while the
     * list is null, and clicks are handled by the item-touch listener set in initListeners.
     */
    class PoiListAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(1141047347, parent, false);
            return new PoiViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PoiViewHolder) {
                ((PoiViewHolder) holder).bind(position);
            }
        }

        @Override
        public int getItemCount() {
            return poiList == null ? 0 : poiList.size();
        }

        class PoiViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;

            public PoiViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(1141440738);
            }

            public void bind(int position) {
                nameText.setText(poiList.get(position).getPoiName());
            }
        }
    }

    /**
     * Replaces all photos in the drag view and passes along the device coordinates.
     */
    private void setPhotoData(ArrayList<GsImageInfo> imageInfos) {
        photoDragView.setData(imageInfos, latitude, longitude);
    }

    /**
     * Appends photos to the drag view. isCamera is true only for the poem image.
     */
    private void addPhotoData(ArrayList<GsImageInfo> imageInfos, boolean isCamera) {
        photoDragView.addData(imageInfos, isCamera);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void deleteTempFile() {
        // Removes the local video file only for a new video post with a non-empty path. In edit
        // mode the video file is left in place.
        if ((publishMode == VIDEO_PUBLISH) && isNotEmpty(videoPath))
            FileUtil.delFile(videoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterPage();

        TravelShotDraftManager.deleteFile(new File(ImageSaveUtil.imageDir));
        TravelShotDraftManager.deleteFile(new File(FilterFileHelper.path));
        TravelShotDraftManager.deleteFile(new File(TravelShotPaths.imageDir));

        if (datePicker != null && datePicker.isAdded()) {
            getFragmentManager().beginTransaction().remove(datePicker).commitAllowingStateLoss();
        }
        publishManager.detachView();
        // The poem answer no longer reaches this page, so its ticker is stopped here.
        handler.removeCallbacks(poemTicker);
        CtripEventCenter.getInstance().unregister("CTDestTRDistributeVCAddressCallback", "CTDestTRDistributeVCAddressCallback");
        CtripEventCenter.getInstance().unregister("CTDestTRDistributeVCTagCallback", "CTDestTRDistributeVCTagCallback");
        GsTravelShootStorage.getInstance().reset();

    }

    /**
     * True for a non-null string with at least one character.
     */
    public boolean isNotEmpty(String src) {
        return src != null && !TextUtils.isEmpty(src);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private class LocationCallback extends CTLocationListener {
        /**
         * Stores a new fix in the location cache and reads the coordinates back from it. The
         * publish context is not sent again here; later POI and topic actions use the new values.
         * A failure leaves the coordinates as they were.
         */
        @Override
        public void onCoordinateSuccess(CTCoordinate2D coordinate) {
            CTLocationUtil.setCachedCoordinate(coordinate);
            longitude = CTLocationUtil.getCachedLongitude();
            latitude = CTLocationUtil.getCachedLatitude();
        }

        @Override
        public void onLocationFail(CTLocation.CTLocationFailType failType) {

        }
    }


}
