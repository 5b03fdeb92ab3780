/*
 * Runs the screen where a user composes and publishes a travel shot: new photos, one new video, or
 * an edit of an existing article. The launch extras or a saved draft set publishMode to 1, 2 or 3.
 * initViews looks up the views, initListeners reads the launch data into fields, and loadData
 * starts location, topic, POI and article loading through PublishPresenter, whose results return
 * through the PublishView callbacks on this class. The publish tap validates the form, uploads
 * photos or the cover and video, then sends a GsTripShotRequest. The fields publishCancelled,
 * uploadProgress, uploadedVideoId and videoUrl let the asynchronous upload callbacks decide
 * whether to publish, store a result or stay quiet. Leaving the page or sending the app to the
 * background saves a draft unless draftHandled was set by a discard, a leave or a successful
 * publish.
 */
package ctrip.android.destination.story.travelshot.publish.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.lib.speechrecognizer.utils.StringUtils;
import com.ctrip.ubt.mobile.util.StringUtil;

import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.destination.library.utils.GSLogUtil;
import ctrip.android.destination.library.utils.communication.GSCallback;
import ctrip.android.destination.repository.remote.GSApiManager;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCoverImage;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsHomeUserSeting;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsHomeUserSettingResponse;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublish;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishDraftInfo;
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
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPublishConfig;
import ctrip.android.destination.repository.remote.models.http.travelshoot.v2.GsPublishAtFriendDto;
import ctrip.android.destination.story.ItemSpaceDecoration;
import ctrip.android.destination.story.RecyclerItemClickListener;
import ctrip.android.destination.story.travelshot.filter.FilterSupportChecker;
import ctrip.android.destination.story.select.query.GpsExifHelper;
import ctrip.android.destination.story.travelshot.base.GsBaseActivity;
import ctrip.android.destination.story.travelshot.filter.FileSizeUtil;
import ctrip.android.destination.story.travelshot.filter.FilterFileHelper;
import ctrip.android.destination.story.travelshot.photoviewer.GsTsPhotoEditActivity;
import ctrip.android.destination.story.travelshot.publish.presenter.PublishPresenter;
import ctrip.android.destination.story.travelshot.publish.ui.poet.DialogListener;
import ctrip.android.destination.story.travelshot.publish.ui.poet.PoetDialog;
import ctrip.android.destination.story.travelshot.publish.ui.poet.dialogs.GsTsPoetBottomDialog;
import ctrip.android.destination.story.travelshot.publish.ui.poet.dialogs.GsTsPoetStyleDialog;
import ctrip.android.destination.story.travelshot.publish.ui.poet.dialogs.PoetImageAdapter;
import ctrip.android.destination.story.travelshot.publish.ui.view.GsDragView;
import ctrip.android.destination.story.travelshot.publish.ui.view.GsTsPublishContentEditTextView;
import ctrip.android.destination.story.travelshot.publish.ui.viewholder.contentviewholder.ContentViewHolder;
import ctrip.android.destination.story.travelshot.publish.ui.viewholder.quicktitleviewholder.GsTsPublishQuickTagViewHolder;
import ctrip.android.destination.story.travelshot.publish.ui.viewholder.quicktitleviewholder.listener.QuickTagActionListener;
import ctrip.android.destination.story.travelshot.publish.view.PublishView;
import ctrip.android.destination.story.travelshot.util.ActivityCheckUtil;
import ctrip.android.destination.story.travelshot.util.AsyncTaskRunner;
import ctrip.android.destination.story.travelshot.util.DateFormatUtil;
import ctrip.android.destination.story.travelshot.util.EmojiUtil;
import ctrip.android.destination.story.travelshot.util.ExifUtil;
import ctrip.android.destination.story.travelshot.util.TravelShotDraftManager;
import ctrip.android.destination.story.travelshot.widget.GsDateaPicker;
import ctrip.android.destination.story.travelshot.widget.GsTsPublishCancelDialogFragment;
import ctrip.android.destination.story.travelshot.widget.MaxLengthInputFilter;
import ctrip.android.destination.story.travelshot.widget.adapter.ItemTypeProvider;
import ctrip.android.destination.story.travelshot.widget.adapter.StyleViewHolder;
import ctrip.android.destination.story.travelshot.widget.adapter.TagAdapter;
import ctrip.android.destination.story.video.util.DensityUtil;
import ctrip.android.destination.story.video.util.LoadingHelper;
import ctrip.android.destination.story.write.GsTravelShootEnterActivity;
import ctrip.android.destination.story.write.util.ImageSaveUtil;
import ctrip.android.destination.story.write.util.ImageSizeUtil;
import ctrip.android.destination.view.GsCommonDialogFragment;
import ctrip.android.destination.view.GsLoadingDialogFragment;
import ctrip.android.destination.view.comment.net.IVideoProgressCallBack;
import ctrip.android.destination.view.comment.net.SeparateUploadVideo;
import ctrip.android.destination.view.comment.net.UploadVideo;
import ctrip.android.destination.view.common.DestinationConfigHelper;
import ctrip.android.destination.view.util.GSDateUtil;
import ctrip.android.destination.view.util.GSEnv;
import ctrip.android.destination.view.util.GsTravelShootPreferencesUtil;
import ctrip.android.destination.view.util.TraceUtil;
import ctrip.android.destination.view.widget.GsLoadingDialogCloseCallback;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.component.ForegroundCallbacks;
import ctrip.business.home.HomeABManager;
import ctrip.business.page.CtripPageManager;
import ctrip.business.pic.picupload.CtripFileUploader;
import ctrip.business.util.CheckDoubleClick;
import ctrip.business.util.FileUtil;
import ctrip.business.videoupload.http.response.VideoUploadCompleteResponse;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.imm.CtripInputMethodManager;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler.Callback is implemented only so that handler can be built with this as its callback.
 * handleMessage returns false, so the runnables posted to handler (poem progress ticks, the
 * delayed poem-image prompt) run normally. View.OnClickListener serves the clickable views wired
 * in initViews and initData, and the loading dialog. PublishView receives every presenter result,
 * and ContentViewHolder.ContentCallback receives taps from the content editor.
 */
public class GsTravelShotPublishActivity extends GsBaseActivity implements
        Handler.Callback,
        View.OnClickListener,
        PermissionListener,
        PublishView,
        ContentViewHolder.ContentCallback,
        GsDateaPicker.DateSelectListener,
        GsLoadingDialogCloseCallback, ForegroundCallbacks.Listener {
    // request codes for the photo edit page
    public static int addPhotoRequestCode = 1;
    /**
     * Request code used when a photo is tapped and by the cancel dialog's edit action.
     * onActivityResult replaces the whole image list for this code, while results for
     * addPhotoRequestCode are appended to the drag view.
     */
    public static int editPhotoRequestCode = 2;
    /**
     * Intent extra that carries the page mode: 1 for new photos, 2 for a new video, 3 for editing
     * an article. initListeners reads it with a default of 1, while onNewIntent and the request
     * 101 result default to 2.
     */
    public static String publishStatusKey = "publish_status";
    private RelativeLayout guideToast;
    /**
     * Video orientation handed to the drag view and stored in drafts. It comes from the launch
     * extras, a draft, onNewIntent or a trim or record result, and it is false when none of these
     * set it.
     */
    private boolean videoLandscape;
    private String originalPath;
    /**
     * Photo coordinates read from EXIF; they stay 0 when absent and are forced to 0 for video.
     * They travel with topic, POI and address-page requests next to the device location.
     */
    private double picLat;
    private double picLon;
    /**
     * Set only in restoreNodes, so it describes the loaded article in edit mode. Traces in mode 3
     * read it to choose between the photo and video event names.
     */
    private boolean isVideoPublish;
    /**
     * Current uploader for photos or the video cover. Each upload round replaces it, and
     * cancelPublish cancels it and sets it to null.
     */
    private CtripFileUploader imageUploader;
    /**
     * Publish request returned by the presenter, kept so cancelPublish can cancel it while it
     * runs. The presenter sets it back to null through clearRequest.
     */
    private CTHTTPRequest<GsPublish> publishRequest;
    /**
     * Pixel size of the video cover, read by a bounds-only decode; 0 when the file could not be
     * decoded. publishVideo sends it with the cover of a new video.
     */
    private int coverWidth;
    private int coverHeight;
    /**
     * 1 for photo, 2 for video, 0 when the launch extra is missing. It chooses the trace page code
     * in onResume and triggers the early video upload in initListeners. Unlike publishMode it has
     * no edit value; restoreNodes sets it from the loaded article.
     */
    private int publishType;
    /**
     * Device coordinates copied from the location cache by loadLocation. They stay 0 when the
     * cache holds its -180 marker, and they are written onto every photo by prepareImageInfos.
     */
    private double latitude;
    private double longitude;
    /**
     * Successful photo uploads in the current round. It feeds the progress percent in
     * uploadImageList and is reset at the start and end of a round.
     */
    private int uploadedCount;
    /**
     * Capture time sent as shootTime; initDateToNow writes it as yyyy-MM-dd HH:mm:ss, and a picked
     * or draft date gets 00:00:00 appended. shootDate keeps the date part, shown in dateText and
     * sent as the display time.
     */
    private String shootTime;
    private String shootDate;
    private GsLoadingDialogFragment loadingDialog;
    private GsDateaPicker datePicker;
    private TextView dateText;
    private TextView poemButton;
    private GsTsPoetStyleDialog poetStyleDialog;
    private TextView poemStopButton;
    private TextView poemProgressText;
    private DialogListener poemDialogListener;
    private RecyclerView topicRecyclerView;
    /**
     * Handler created in initListeners on the calling thread's looper. It runs the poem progress
     * ticks and the delayed poem-image prompt, and stays null if initListeners returned early
     * without an intent.
     */
    private Handler handler;
    /**
     * Set when the publish tap begins the upload; onPublishResult logs the elapsed time since
     * then.
     */
    private long publishStartTime;
    private long imageUploadStartTime;
    private long videoUploadStartTime;
    /**
     * Draft read from the publish_draft_data extra. Its selected topics are inserted into the
     * content once and then cleared on the object so they are not inserted a second time.
     */
    private GsPublishDraftInfo draftInfo;
    /**
     * Created on the first window focus, so it is null before that. Callers check for null, except
     * onQuickTagConfigLoaded, whose config is requested right after the holder is created.
     */
    private GsTsPublishQuickTagViewHolder quickTagViewHolder;
    private ContentViewHolder contentViewHolder;
    private NestedScrollView scrollView;
    /**
     * Source channel taken from the draft or from shared storage. Value 28 turns the watermark
     * off, auto-picks the first recommended POI, sets a focus name on the topic page and sends a
     * completion event after publishing. A group business rewrites it to 29 when the request is
     * built.
     */
    private long sourceType;
    private EditText titleEdit;
    private CTLocationManager locationManager;
    private Object locatingToken;
    private RelativeLayout topicLayout;
    /**
     * Place sent with the publish request; null means no place chosen. It is filled from shared
     * storage, a draft, photo POIs, the recommend list, the address page or the loaded article,
     * and its presence counts as content in isContentEmpty.
     */
    private GsPublishPoiItem selectedPoi;
    /**
     * Dialogs are created once and kept; every show first checks isAdded and isVisible so a
     * repeated tap does not add the same fragment twice.
     */
    private GsCommonDialogFragment leaveDialog;
    private GsCommonDialogFragment saveDraftDialog;
    private GsTsPublishCancelDialogFragment cancelDialog;
    /**
     * cover path
     */
    private String coverPath;
    private RelativeLayout poiRow;
    /**
     * Article loaded in edit mode. The publish tap reads its first node to pick the photo or video
     * path, and publishVideo reuses its cover and media type.
     */
    private GsPublish publishData;
    /**
     * Remote file name of the uploaded video cover. A non-empty value in a draft is what makes
     * initListeners restore the stored video id and URL instead of uploading again.
     */
    private String coverFileName;
    private RelativeLayout poiLayout;
    private LinearLayout agreementLayout;
    private TextView agreementCheck;
    private TextView poiNameText;
    private ImageView closeButton;
    private TextView publishButton;
    private GsDragView dragView;
    private RecyclerView poiRecyclerView;
    private TextView watermarkLabel;
    private ImageView watermarkCheck;
    private TextView agreementText;
    private GsTsPublishContentEditTextView contentEdit;
    private TextView draftButton;
    private ImageView guideImage;
    private View guideOverlay;
    private PoiListAdapter poiAdapter;
    private TagAdapter<GsPublishTagItem> topicAdapter;
    /**
     * Uploader used when useNewVideoUpload is true; it reports a video id. separateVideoUploader
     * is the other path and reports a URL instead.
     */
    UploadVideo videoUploader;
    private SeparateUploadVideo separateVideoUploader;
    /**
     * Ticks since the poem request started; the progress runnable maps steps 1 to 5 to 20, 40, 60,
     * 80 and 90 percent, and every later step to 99.
     */
    private int poemProgressStep;
    private Runnable poemProgressRunnable;
    /**
     * Page mode: 1 new photos, 2 new video, 3 editing an article. It chooses the upload path, the
     * trace names, which controls are hidden and whether drafts are saved.
     */
    private int publishMode;
    /**
     * Id of the article being edited; loadData stops before loading anything in mode 3 when it is
     * 0.
     */
    private long articleId;
    private List<GsImageInfo> imageInfos;
    /**
     * Backing list of PoiListAdapter. onPoiListLoaded replaces it outside edit mode, and
     * onPoiItemClicked indexes it directly by the tapped position.
     */
    private List<GsPublishPoiItem> recommendPois;
    private String videoPath;
    private double videoWidth;
    private double videoHeight;
    /**
     * Retries after a failed video upload, at most 3 before onUploadFailed. imageRetryCount counts
     * extra photo upload rounds with the same limit of 3.
     */
    private int videoRetryCount;
    private int imageRetryCount;
    /**
     * upload progress
     */
    private int uploadProgress;
    /**
     * Non-empty once the separate uploader has returned a URL. Together with uploadedVideoId it marks the
     * video as already uploaded, so uploadVideoAndPublish publishes without uploading again.
     */
    private String videoUrl = "";
    /**
     * Set by loadAbTest at the start of initListeners. true uploads with UploadVideo, which
     * returns an id; false uploads with SeparateUploadVideo, which returns a URL.
     */
    private boolean useNewVideoUpload = true;
    // poem progress text
    private final String poemProgressFormat = "小诗机才思泉涌中（%d%%）…";
    private final PublishPresenter publishPresenter = new PublishPresenter();
    /**
     * Photos as handed over by the launch or the draft. In mode 1 loadData turns them into
     * currentImages after filling size, location and watermark.
     */
    private ArrayList<GsImageInfo> originalImages = new ArrayList<>();
    /**
     * Photos being published. It is refreshed from the drag view before every upload and receives
     * the remote file names as uploads finish.
     */
    private ArrayList<GsImageInfo> currentImages = new ArrayList<>();
    /**
     * Remote config flag read in initViews. It shows the poem button for photo content and lets
     * the publish tap and photo failures stop the poem progress.
     */
    private boolean poetrySwitchEnabled = false;
    /**
     * Watermark choice. It starts from the first image, is cleared for source 28, follows the
     * checkbox and is sent with each photo, the photo cover and the editor launches.
     */
    private boolean waterMarked = true;
    /**
     * Passed to the photo editor; it turns false when an edited article's cover is already
     * watermarked.
     */
    private boolean showSwitch = true;
    /**
     * Starts true, so the video upload begun on entry only stores its result without publishing.
     * The publish tap sets it false; each upload callback reads it before publishing or showing an
     * error, and cancelPublish sets it back to true.
     */
    private boolean publishCancelled = true;
    /**
     * Trace page code set in onResume; it stays empty before the first resume and when publishType
     * is neither 1 nor 2.
     */
    private String pageCode = "";
    /**
     * When true, onDestroy deletes the temporary image and filter folders instead of saving a
     * draft, and backgrounding skips the save. Leaving, discarding, confirming an empty save and a
     * successful publish set it.
     */
    private boolean draftHandled = false;
    private boolean quickTagInitialized = false;
    /**
     * Set when the address page is opened from the quick-tag bar. The next address result is then
     * inserted into the content text and becomes the selected POI only if none is set.
     */
    private boolean poiSelectPending = false;
    private boolean unusedFlag = false;
    /**
     * Values of the PARAMS_SOURCE and TIMES_TAMP extras; they are added to publish traces and to
     * the result page link, and stay empty when absent.
     */
    private String sourceParam = "";
    private String timestampParam = "";
    /**
     * Read from shared storage in initListeners. After a successful new publish it makes the page
     * send MapPagePublishEvent instead of opening the result page.
     */
    private boolean fromMap = false;
    /**
     * video id
     */
    private long uploadedVideoId = 0L;
    // user setting value
    private int userSettingValue = 0;
    // max topic count
    private int maxTopicCount = 5;
    // topics not shown yet
    private List<GsPublishTagItem> pendingTopics = new ArrayList<>();

    public static void launchWithImages(FragmentActivity context, ArrayList<GsImageInfo> imageInfos, String source, String timestamp) {
        Intent intent = new Intent(context, GsTravelShotPublishActivity.class);
        intent.putExtra(GsTravelShootEnterActivity.mediaPhotoList, imageInfos);
        intent.putExtra(publishStatusKey, 1);
        intent.putExtra("publish_type", 1);
        intent.putExtra("PARAMS_SOURCE", source);
        intent.putExtra("TIMES_TAMP", timestamp);
        context.startActivity(intent);
    }

    /**
     * Opens the page for a new video with status 2 and type 2. The landscape flag and date are
     * read back in initListeners.
     */
    public static void launchWithVideo(FragmentActivity context, String path, String coverPath, boolean isLand, String date, String source, String timestamp) {

        Intent intent = new Intent(context, GsTravelShotPublishActivity.class);
        intent.putExtra(GsTravelShootEnterActivity.mediaVideoList, path);
        intent.putExtra(GsTravelShootEnterActivity.mediaVideoCover, coverPath);
        intent.putExtra(GsTravelShootEnterActivity.mediaVideoLand, isLand);
        intent.putExtra(GsTravelShootEnterActivity.mediaVideoDate, date);
        intent.putExtra("publish_type",2);
        intent.putExtra(publishStatusKey, 2);
        intent.putExtra("PARAMS_SOURCE",source);
        intent.putExtra("TIMES_TAMP",timestamp);
        context.startActivity(intent);
    }

    /**
     * Opens the page to edit an article with status 3 and the article id. No source extra is
     * passed, so sourceParam stays empty for this entry.
     */
    public static void launchWithArticle(FragmentActivity context, long articleId, String timestamp) {
        Intent intent = new Intent(context, GsTravelShotPublishActivity.class);
        intent.putExtra("publish_artical_id", articleId);
        intent.putExtra(publishStatusKey, 3);
        intent.putExtra("TIMES_TAMP", timestamp);
        context.startActivity(intent);
    }

    /**
     * No publish_status extra is set here. initListeners reads the default 1, takes the draft branch,
     * and the draft's own status then replaces publishMode.
     */
    public static void launchWithDraft(FragmentActivity context, GsPublishDraftInfo draft, String timestamp) {
        Intent intent = new Intent(context, GsTravelShotPublishActivity.class);
        intent.putExtra("publish_draft_data", draft);
        intent.putExtra("TIMES_TAMP", timestamp);
        context.startActivity(intent);
    }

    /**
     * Reads the launch intent into fields, either from a saved draft or from the new-media extras,
     * then sets the watermark controls, starts an early video upload when needed and fetches the
     * user setting. It writes to views assigned in initViews, so it depends on running after it.
     * Without an intent it returns at once and handler stays null.
     */
    @Override
    protected void initListeners() {
        if (getIntent() == null) {
            return;
        }
        // Runs before the early upload below, because uploadVideoAndPublish picks the uploader
        // from useNewVideoUpload.
        loadAbTest();
        handler = new Handler(this);
        // A draft extra is ignored when the status extra says edit. launchWithDraft sets no
        // status, so the default 1 lets this branch run, and the draft's own status then sets
        // publishMode.
        if (getIntent().getSerializableExtra("publish_draft_data") != null
                && getIntent().getIntExtra(publishStatusKey, 1) != 3) {
            Toast.makeText(this, "已为您读取上次保存内容", Toast.LENGTH_SHORT).show();
            draftInfo = (GsPublishDraftInfo) getIntent().getSerializableExtra("publish_draft_data");
            originalImages = (ArrayList<GsImageInfo>) draftInfo.getGsImageInfos();

            // Watermark and EXIF path come from the first draft image; with no images originalPath
            // stays null and loadImageLocation skips EXIF.
            if (originalImages != null && originalImages.size() > 0) {
                waterMarked = originalImages.get(0).getIsWaterMarked();
                originalPath = originalImages.get(0).getOriginalUrl();
            }
            //video
            if (TravelShotDraftManager.isValidPath(draftInfo.getVideoPath()) && TravelShotDraftManager.isValidPath(draftInfo.getVideoCover())) {
                videoPath = draftInfo.getVideoPath();
                coverPath = draftInfo.getVideoCover();
            } else {
                videoPath = "";
                coverPath = "";
            }
            if (!StringUtil.emptyOrNull(coverPath)) {
                // video cover width/height
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decode: BitmapFactory fills outWidth and outHeight without
                // allocating pixels, and leaves -1 there when decoding fails, which is mapped to 0
                // below.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(coverPath, options);
                coverWidth = options.outWidth;
                coverHeight = options.outHeight;
                if (coverWidth == -1) {
                    coverWidth = 0;
                }
                if (coverHeight == -1) {
                    coverHeight = 0;
                }
            }
            shootDate = draftInfo.getTime();
            // The draft keeps only the date, so the time of day is set to midnight.
            shootTime = shootDate + " 00:00:00";
            selectedPoi = draftInfo.getPois();
            if (selectedPoi != null) {
                poiNameText.setText(selectedPoi.getPoiName());
            }
            publishType = draftInfo.getType();
            videoLandscape = draftInfo.isVideoLand();
            publishMode = draftInfo.getStatus();
            articleId = draftInfo.getArticalId();
            titleEdit.setText(draftInfo.getTitleText());
            contentViewHolder.setContent(draftInfo.getContentText());
            coverFileName = draftInfo.getVideoCoverFn();
            // A saved cover file name means the cover upload had finished; only then are the
            // stored video id and URL reused, which lets uploadVideoAndPublish publish without
            // uploading again.
            if (!TextUtils.isEmpty(coverFileName)) {
                uploadedVideoId = draftInfo.getVideoId();
                videoUrl = draftInfo.getVideoUrl();
            }
            sourceType = draftInfo.getSourceType();
            // Saved topics are inserted into the content without a toast and under maxTopicCount,
            // then cleared on the draft so they are not applied again.
            if (draftInfo != null && draftInfo.getSelectedTopics() != null) {
                for (GsPublishTagItem item : draftInfo.getSelectedTopics()) {
                    if (contentViewHolder != null) {
                        contentViewHolder.insertTopic(item, false, maxTopicCount);
                    }
                }
            }
            if (draftInfo != null) {
                draftInfo.setSelectedTopics(null);
            }
            GsTravelShootStorage.getInstance().reset();
        } else {
            // photo
            if (getIntent().getSerializableExtra(GsTravelShootEnterActivity.mediaPhotoList) != null) {
                originalImages = (ArrayList<GsImageInfo>) getIntent().getSerializableExtra(GsTravelShootEnterActivity.mediaPhotoList);
                if (originalImages != null && originalImages.size() > 0) {
                    waterMarked = originalImages.get(0).getIsWaterMarked();
                    originalPath = originalImages.get(0).getOriginalUrl().substring(7);
                }
            }
            // video path
            if (getIntent().getStringExtra(GsTravelShootEnterActivity.mediaVideoList) != null) {
                videoPath = getIntent().getStringExtra(GsTravelShootEnterActivity.mediaVideoList);
            }
            // video date
            if (getIntent().getStringExtra(GsTravelShootEnterActivity.mediaVideoDate) != null && !TextUtils.isEmpty(getIntent().getStringExtra(GsTravelShootEnterActivity.mediaVideoDate))) {
                // The video's date is used as shootDate and midnight is appended for shootTime;
                // without it loadData falls back to today.
                shootDate = getIntent().getStringExtra(GsTravelShootEnterActivity.mediaVideoDate);
                shootTime = shootDate + " 00:00:00";
            }
            // cover path
            if (getIntent().getStringExtra(GsTravelShootEnterActivity.mediaVideoCover) != null) {
                coverPath = getIntent().getStringExtra(GsTravelShootEnterActivity.mediaVideoCover);
                // video cover width/height
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(coverPath, options);
                coverWidth = options.outWidth;
                coverHeight = options.outHeight;
                if (coverWidth == -1) {
                    coverWidth = 0;
                }
                if (coverHeight == -1) {
                    coverHeight = 0;
                }
            }
            // Type, orientation, article id and status come from the intent here; the draft branch
            // above reads them from the draft instead.
            publishType = getIntent().getIntExtra("publish_type", 0);
            // isLandVideo
            videoLandscape = getIntent().getBooleanExtra(GsTravelShootEnterActivity.mediaVideoLand, false);
            // articleid
            articleId = getIntent().getLongExtra("publish_artical_id", 0L);
            // publish status
            publishMode = getIntent().getIntExtra(publishStatusKey, 1);
            // source type
            sourceType = GsTravelShootStorage.getInstance().getSourceType();
        }
        // from
        if (getIntent().getStringExtra("PARAMS_SOURCE") != null) {
            sourceParam = getIntent().getStringExtra("PARAMS_SOURCE");
        }
        // TIMES_TAMP
        if (getIntent().getStringExtra("TIMES_TAMP") != null) {
            timestampParam = getIntent().getStringExtra("TIMES_TAMP");
        }

        fromMap = GsTravelShootStorage.getInstance().isFromMap();

        // Source 28 always publishes without watermark, overriding the value taken from the draft
        // or the first image.
        if (sourceType == 28L) {
            waterMarked = false;
        }

        watermarkCheck.setSelected(waterMarked);
        // Watermark controls are hidden for video and edit modes; the checkbox state set above is
        // still stored in drafts.
        if (publishMode == 3 || publishMode == 2) {
            watermarkLabel.setVisibility(View.GONE);
            watermarkCheck.setVisibility(View.GONE);
        }
        // For a video whose upload has not finished, uploadVideoAndPublish runs now.
        // publishCancelled is still true, so the callbacks only store the id or URL; the publish
        // tap later finds them set and publishes at once.
        if (publishType == 2 && (uploadedVideoId == 0L || TextUtils.isEmpty(videoUrl))) {
            uploadVideoAndPublish();
        }

        if (publishMode == 3) {
            draftButton.setVisibility(View.GONE);
        }

        // Requests user setting 3 with source Get; the answer decides whether the agreement box
        // starts checked and which agreement wording is shown.
        requestUserSetting(new GsHomeUserSeting(3, 0), "Get");
    }

    /**
     * Reads or updates a user setting through GSApiManager. Only a response for the Get source is
     * applied; the Post made at publish time ignores its response, and failures are dropped in
     * both cases.
     */
    private void requestUserSetting(GsHomeUserSeting gsHomeUserSeting, String source) {
        GSApiManager.getUserSetting(gsHomeUserSeting, source, new GSCallback<GsHomeUserSettingResponse>() {
            @Override
            public void onSuccess(@Nullable GsHomeUserSettingResponse result) {
                handleSetting(result);
            }

            public void handleSetting(@Nullable GsHomeUserSettingResponse response) {
                if (response != null && TextUtils.equals(source, "Get")) {
                    // Reads the first returned setting; value 1 pre-checks the agreement box, and
                    // showAgreementText picks its wording from the same value.
                    userSettingValue = response.getUserSettings().get(0).getSettingValue();
                    if (userSettingValue == 1) {
                        agreementCheck.setSelected(true);
                    }
                    showAgreementText();
                }
            }

            @Override
            public void onFailure(@Nullable Integer code, @Nullable String msg) {

            }
        });
    }


    /**
     * new video add
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // A new video replaces the current one. resetUploadState must run before
        // uploadVideoAndPublish; otherwise a leftover uploadedVideoId or videoUrl would make it publish
        // the previous video.
        super.onNewIntent(intent);
        if (intent.getStringExtra(GsTravelShootEnterActivity.mediaVideoList) != null) {
            videoPath = intent.getStringExtra(GsTravelShootEnterActivity.mediaVideoList);
            if (intent.getStringExtra(GsTravelShootEnterActivity.mediaVideoCover) != null) {
                coverPath = intent.getStringExtra(GsTravelShootEnterActivity.mediaVideoCover);
            }
            videoLandscape = intent.getBooleanExtra(GsTravelShootEnterActivity.mediaVideoLand, false);
            // A new intent without a status is treated as video mode.
            publishMode = intent.getIntExtra(publishStatusKey, 2);
            showVideoPreview();
            resetUploadState();
            uploadVideoAndPublish();
        }
    }


    /**
     * Each resume sets the trace page code from publishType and passes it to the quick-tag holder
     * if that already exists; for publishType 0 the previous code stays.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (publishType == 1) {
            pageCode = "gs_tripshoot_publishphoto";
        } else if (publishType == 2) {
            pageCode = "gs_tripshoot_publishvideo";
        }
        TraceUtil.changePageCode(pageCode);
        if (quickTagViewHolder != null) {
            quickTagViewHolder.updateTracePage(pageCode);
        }

    }

    // take location and show poi
    @Override
    protected void loadData() {
        // A place handed over through shared storage becomes the selection for new content, and
        // the recommend list is hidden because a place is already shown.
        if (publishMode != 3 && GsTravelShootStorage.getInstance().getPoiName() != null
                && !TextUtils.isEmpty(GsTravelShootStorage.getInstance().getPoiName())) {
            selectedPoi = new GsPublishPoiItem();
            selectedPoi.setDistrictId(GsTravelShootStorage.getInstance().getDistrictId());
            selectedPoi.setPoiType((int) GsTravelShootStorage.getInstance().getPoiType());
            selectedPoi.setPoiId(GsTravelShootStorage.getInstance().getPoiId());
            selectedPoi.setPoiName(GsTravelShootStorage.getInstance().getPoiName());
            poiNameText.setText(GsTravelShootStorage.getInstance().getPoiName());
            poiRecyclerView.setVisibility(View.GONE);
        }

        // Location is read first because the topic, POI and image calls below use latitude and
        // longitude.
        loadLocation();

        // Topic chips use two layouts: the sentinel named addmore opens the topic page, and any
        // other chip adds its topic to the content.
        topicAdapter = new TagAdapter<GsPublishTagItem>(this, new ArrayList<>(), new ItemTypeProvider<GsPublishTagItem>() {
            @Override
            public int getLayoutId(GsPublishTagItem publishTagItem, int position) {
                if ("addmore".equalsIgnoreCase(publishTagItem.getTopicName())) {
                    return 1141047316;
                }
                return 1141047331;
            }
        }) {

            @SuppressLint("ResourceAsColor")
            @Override
            public void convert(StyleViewHolder viewHolder, GsPublishTagItem item, int position) {
                // Only real topics bind their name; the addmore chip has no name view to fill.
                if (!TextUtils.isEmpty(item.getTopicName()) && !"addmore".equalsIgnoreCase(item.getTopicName())) {
                    ((TextView) viewHolder.getView(1141506225)).setText(item.getTopicName());
                }
            }

            @Override
            public void onItemClick(int position, GsPublishTagItem item) {
                // A real chip is traced under the photo or video event, chosen by mode and, in
                // edit mode, by isVideoPublish.
                if (!"addmore".equalsIgnoreCase(item.getTopicName())) {
                    Map<String, Object> paramsDict = new HashMap<>();
                    paramsDict.put("topicId", item.getTopicId());
                    paramsDict.put("topicName", item.getTopicName());
                    if (publishMode == 3) {
                        if (isVideoPublish) {
                            TraceUtil.write("c_gs_tripshoot_publishvideo_recommendtopic", paramsDict);
                        } else {
                            TraceUtil.write("c_gs_tripshoot_publishphoto_recommendtopic", paramsDict);
                        }
                    } else if (publishMode == 1) {
                        TraceUtil.write("c_gs_tripshoot_publishphoto_recommendtopic", paramsDict);
                    } else {
                        TraceUtil.write("c_gs_tripshoot_publishvideo_recommendtopic", paramsDict);
                    }
                    // Clears any # flag that openTopicSelect left in the tag, so addTopicInternal
                    // does not treat a chip tap as typed input.
                    draftButton.setTag(null);
                    // Focuses the content and moves the cursor to the end of its text before the
                    // topic is added.
                    if (!contentEdit.isFocused()) {
                        contentEdit.requestFocus();
                        contentEdit.setSelection(contentEdit.length());
                    }
                    addTopic(item, !contentEdit.isFocused());
                } else {
                    openTopicSelect(null);
                }
            }
        };
        topicRecyclerView.setAdapter(topicAdapter);
        // The row starts with only the addmore chip until onTopicsLoaded supplies real topics.
        setupDefaultTopics();

        // Article publish
        if (publishMode == 3) {
            // Edit mode without an article id stops here, so no article, topics or POIs are
            // requested.
            if (articleId == 0L) return;
            LoadingHelper.show(this);
            poiRecyclerView.setVisibility(View.GONE);
            // The article arrives in onPublishInfoLoaded, which also dismisses this loading
            // indicator and applies the rest.
            publishPresenter.loadArticle(articleId);
        } else if (publishMode == 1) {
            // poem switch
            if (poetrySwitchEnabled) {
                poemButton.setVisibility(View.VISIBLE);
            }
            // With photos, EXIF location and capture date come from the first one; without photos
            // the date defaults to now.
            if (originalImages.size() > 0) {
                loadImageLocation();
            } else {
                initDateToNow();
                refreshDateText();
            }
            // Topics are requested with the chosen POI, or type 0 and id 0 when none, plus photo
            // and device coordinates.
            publishPresenter.loadTopics(selectedPoi != null ? selectedPoi.getPoiType() : 0, selectedPoi != null ? selectedPoi.getPoiId() : 0L, picLon, picLat, longitude, latitude);
            // Sizes, location and watermark are filled in before the list is handed to the drag
            // view.
            currentImages = prepareImageInfos();
            dragView.setData(currentImages, latitude, longitude);
        } else if (publishMode == 2) {
            // Video has no EXIF coordinates, so the photo position is zeroed for the requests
            // below.
            picLon = 0.0;
            picLat = 0.0;
            // A draft or the launch extras may already have set the date; only when it is missing
            // does it become today.
            if (shootDate == null) {
                initDateToNow();
            }
            refreshDateText();
            publishPresenter.loadTopics(selectedPoi != null ? selectedPoi.getPoiType() : 0, selectedPoi != null ? selectedPoi.getPoiId() : 0L, picLon, picLat, longitude, latitude);
            // With no cover the preview is cleared to an empty video slot.
            if (!StringUtils.isEmpty(coverPath)) {
                showVideoPreview();
            } else {
                clearVideoPreview();
            }
        }

        // 取照片第一个定位作为poi
        if (publishMode != 3 && selectedPoi == null) {
            // POIs stored on the photos may fill the place; only if they do not is a recommend
            // list requested, which arrives in onPoiListLoaded.
            resolvePoiFromPhotos();
            if (selectedPoi == null) {
                publishPresenter.loadRecommendPois(picLon, picLat, longitude, latitude, GsTravelShootStorage.getInstance().getBusinessId(), GsTravelShootStorage.getInstance().getPoiType());
            }
        }

    }


    /**
     * Fills the topic row with only the addmore sentinel, id -9999. updateTopicList later rebuilds
     * the row and again appends the same kind of sentinel last.
     */
    private void setupDefaultTopics() {
        List<GsPublishTagItem> initialTags = new ArrayList<>();

        GsPublishTagItem addTag = new GsPublishTagItem();
        addTag.setTopicId(-9999);
        addTag.setTopicName("addmore");
        initialTags.add(addTag);

        topicAdapter.setData(initialTags);
        topicAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the quick-tag bar once, on the first time the window gains focus, around the
     * content's EditText. The publish config is requested only after the holder exists, because
     * onQuickTagConfigLoaded binds its answer to the holder.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!quickTagInitialized && hasFocus) {
            quickTagInitialized = true;
            quickTagViewHolder = new GsTsPublishQuickTagViewHolder(this,
                    findViewById(1141506189),
                    contentViewHolder.getEditText(),
                    findViewById(1141506188),
                    pageCode
            );
            quickTagViewHolder.setActionListener(new QuickTagActionListener() {

                @Override
                public void onAtFriend() {
                    openUserSearch("@");
                }

                @Override
                public void onInsertPoi() {
                    // Marks that the next address result belongs in the content text, not only in
                    // the place row.
                    poiSelectPending = true;
                    openPoiSearch(true);
                }

                @Override
                public void onStateChanged(@NotNull GsTsPublishQuickTagViewHolder.State state) {
                    contentViewHolder.updateState(state);
                }
            });
            publishPresenter.loadPublishConfig(latitude, longitude);
        }
    }

    /**
     * Passes both configs to the quick-tag bar; it is called after the config request made once
     * the holder was created.
     */
    @Override
    public void onQuickTagConfigLoaded(@androidx.annotation.Nullable GsTsPublishConfig config, @androidx.annotation.Nullable GsTsPublishConfig extraConfig) {
        quickTagViewHolder.bindConfig(config, extraConfig);
    }

    @Override
    public void onContentConfigLoaded(@androidx.annotation.Nullable GsTsPublishConfig info) {
        contentViewHolder.setConfig(info);
    }

    @Override
    public void onQuickWordsLoaded(@androidx.annotation.Nullable List<String> quicks) {
        contentViewHolder.setQuickWords(quicks);
    }

    /**
     * Picks a random hint: Math.random() is in [0, 1), so with 3 tips the index is 0, 1 or 2.
     */
    @Override
    public void onTitleHintsLoaded(@androidx.annotation.Nullable List<String> tips) {
        if (tips != null && tips.size() > 0) {
            titleEdit.setHint(tips.get((int) (Math.random() * tips.size())));
        }
    }

    /**
     * 取照片第一个定位作为poi
     */
    private void resolvePoiFromPhotos() {
        // Collects every POI with a non-zero type from all photos, duplicates included, in photo
        // order.
        List<GsTravelShotRequestPoi> requestPois = new ArrayList<>();
        for (GsImageInfo img : currentImages) {
            if (img.getPois() != null && img.getPois().size() > 0) {
                for (GsTravelShotRequestPoi poi : img.getPois()) {
                    if (poi != null && poi.getPoiType() != 0) {
                        requestPois.add(poi);
                    }
                }
            }
        }
        // A single photo POI is used as the place as it is.
        if (requestPois.size() == 1) {
            setPoiFromList(requestPois);
        } else if (requestPois.size() > 1) {
            // Several POIs: if all share the first one's district id, the district becomes the
            // place (type 4, id equal to the district id), named by the district name or, if that
            // is empty, the first POI's name. If any district differs, the first POI is used.
            boolean isSameDistrictId = true;
            GsTravelShotRequestPoi poi0 = requestPois.get(0);
            for (int i = 1; i < requestPois.size(); i++) {
                if (poi0.getDistrictId() != requestPois.get(i).getDistrictId()) {
                    isSameDistrictId = false;
                    break;
                }
            }
            if (isSameDistrictId) {
                // all photos are in one district: use the district as poi
                selectedPoi = new GsPublishPoiItem();
                if (TextUtils.isEmpty(requestPois.get(0).getDistrictName())) {
                    selectedPoi.setPoiName(requestPois.get(0).getPoiName());
                } else {
                    selectedPoi.setPoiName(requestPois.get(0).getDistrictName());
                }
                selectedPoi.setPoiType(4);
                selectedPoi.setPoiId(requestPois.get(0).getDistrictId());
                selectedPoi.setDistrictId(requestPois.get(0).getDistrictId());
                poiNameText.setText(selectedPoi.getPoiName());
                poiRecyclerView.setVisibility(View.GONE);
            } else {
                setPoiFromList(requestPois);
            }
        }
    }

    /**
     * Selects the first POI of the list and shows its name, hiding the recommend list. Both
     * callers pass a list with at least one entry.
     */
    private void setPoiFromList(List<GsTravelShotRequestPoi> requestPois) {
        selectedPoi = new GsPublishPoiItem();
        GsTravelShotRequestPoi requestPoi = requestPois.get(0);
        selectedPoi.setPoiId(requestPoi.getPoiId());
        selectedPoi.setPoiType(requestPoi.getPoiType());
        selectedPoi.setPoiName(requestPoi.getPoiName());
        selectedPoi.setDistrictId(requestPoi.getDistrictId());
        poiNameText.setText(selectedPoi.getPoiName());
        poiRecyclerView.setVisibility(View.GONE);
    }

    /**
     * load image loc
     */
    private void loadImageLocation() {
        // Reads GPS and capture time from the first photo's EXIF. An IOException from initExif is
        // only printed, and the attribute reads still run afterwards.
        if (isNotEmpty(originalPath)) {
            GpsExifHelper parser = new GpsExifHelper();
            try {
                parser.initExif(originalPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            parser.readGpsAttributes();
            // Each coordinate is set only when both its value and hemisphere reference exist;
            // parseCoordinate combines them into a signed number.
            if (parser.latitude != null && parser.latitudeRef != null) {
                picLat = parser.parseCoordinate(parser.latitude, parser.latitudeRef);
            }
            if (parser.longitude != null && parser.longitudeRef != null) {
                picLon = parser.parseCoordinate(parser.longitude, parser.longitudeRef);
            }
            // The date part is derived first from the raw EXIF time, and only then is shootTime
            // reformatted, so time2Day works on the original string.
            if (parser.getDateTime() != null) {
                shootTime = parser.getDateTime();
                shootDate = GSDateUtil.time2Day(shootTime);
                shootTime = GSDateUtil.changeStringFormate(shootTime);
            }
        }
        // Falls back to the current time when EXIF gave no date or there was no path.
        if (shootTime == null || shootDate == null) {
            initDateToNow();
        }
        refreshDateText();
    }

    /**
     * Writes the current time with the same patterns used elsewhere: full date and time for
     * shootTime, date only for shootDate.
     */
    public void initDateToNow() {
        shootTime = DateFormatUtil.formatNow("yyyy-MM-dd HH:mm:ss");
        shootDate = DateFormatUtil.formatNow("yyyy-MM-dd");
    }

    /**
     * Leaves the label unchanged while shootDate is null.
     */
    public void refreshDateText() {
        if (shootDate != null) {
            dateText.setText(shootDate);
        }
    }

    public void showVideoPreview() {
        ArrayList<GsImageInfo> imageInfos = new ArrayList<>(1);
        GsImageInfo imageInfo = new GsImageInfo();
        imageInfo.setOriginalUrl("file://" + coverPath);
        imageInfo.setOriginalUrl("file://" + coverPath);
        imageInfos.add(imageInfo);
        dragView.setDataVideo(imageInfos, 2, videoPath, videoLandscape, coverPath, latitude, longitude);
    }

    /**
     * 图片处理
     *
     * @return
     */
    private ArrayList<GsImageInfo> prepareImageInfos() {
        // Updates the original GsImageInfo objects in place rather than copies, adding device
        // location, watermark and pixel size, then returns them in a new list in the same order.
        ArrayList<GsImageInfo> imageInfos = new ArrayList<>(originalImages.size());
        for (int i = 0; i < originalImages.size(); i++) {
            GsImageInfo imageInfo = originalImages.get(i);
            imageInfo.setLat(latitude);
            imageInfo.setLon(longitude);
            imageInfo.setIsWaterMarked(waterMarked);
            String paths = originalImages.get(i).getOriginalUrl().substring(7);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(paths, options);
            int rotation = ExifUtil.getRotationDegree(paths);
            // For rotation 90 or 270 width and height are swapped: a file stored 4000 wide and
            // 3000 high with rotation 90 is recorded as 3000 wide and 4000 high.
            switch (rotation) {
                case 90:
                case 270: {
                    imageInfo.setWidth(options.outHeight);
                    imageInfo.setHeight(options.outWidth);
                    break;
                }
                default: {
                    imageInfo.setWidth(options.outWidth);
                    imageInfo.setHeight(options.outHeight);
                    break;
                }
            }
            imageInfos.add(i, imageInfo);
        }
        return imageInfos;
    }


    /**
     * cancel
     */
    public void cancelPublish() {
        // Stops every running upload and the publish request and marks the publish cancelled, so
        // late upload callbacks neither publish nor report errors. The loading dialog's close and
        // onDestroy both call it.
        TraceUtil.write("c_gs_tripshoot_publish_cancel");
        publishCancelled = true;
        if (imageUploader != null) {
            imageUploader.cancelAll();
            imageUploader = null;
        }
        if (videoUploader != null) {
            videoUploader.cancelUploadVideo();
            videoUploader = null;
        }
        if (separateVideoUploader != null) {
            separateVideoUploader.cancelUploadVideo();
            separateVideoUploader = null;
        }
        // publishRequest is not cleared here; clearRequest does that when the presenter calls it.
        if (publishRequest != null) {
            publishPresenter.cancelRequest(publishRequest);
        }
        // Resetting progress lets the next publish tap start a fresh video upload, because
        // uploadVideoAndPublish returns early while uploadProgress is above 0.
        uploadProgress = 0;
        dismissLoadingDialog();
    }


    /**
     * Rebuilds the media of an edited article from its nodes: type 2 nodes become photos carrying
     * their POIs, and a type 3 node is shown through the article cover. Any video node switches
     * the page to video; otherwise the photos are shown, capped at GsDragView.MAX_PIC_SIZE.
     */
    void restoreNodes(List<GsPublishNode> nodeList, GsCoverImage image) {
        currentImages = new ArrayList<>();
        ArrayList<GsImageInfo> videoCovers = new ArrayList<>();
        for (int i = 0; i < nodeList.size(); i++) {
            if (nodeList.get(i).getNodeType() == 2) {
                GsImageInfo gsImageInfo = nodeList.get(i).getImageInfo();
                gsImageInfo.setOriginalUrl(nodeList.get(i).getImageInfo().getOriginalUrl());
                gsImageInfo.setPois(nodeList.get(i).getPois());
                currentImages.add(gsImageInfo);
            } else if (nodeList.get(i).getNodeType() == 3) {
                GsImageInfo gsImageInfo = new GsImageInfo();
                if (image != null) {
                    gsImageInfo.setImageId(image.getImageId());
                    gsImageInfo.setOriginalUrl(image.getOriginalUrl());
                    gsImageInfo.setOriginalUrl(image.getOriginalUrl());
                    gsImageInfo.setLon(image.getLon());
                    gsImageInfo.setLat(image.getLat());
                    gsImageInfo.setWidth(image.getWidth());
                    gsImageInfo.setHeight(image.getHeight());
                    videoCovers.add(gsImageInfo);
                }
            }
        }

        // video
        if (videoCovers.size() > 0) {
            isVideoPublish = true;
            publishType = 2;
            ArrayList<GsImageInfo> coverList = new ArrayList<>(1);
            coverList.add(videoCovers.get(0));
            // The video stays on the server, so the drag view gets mode value 3 and empty paths,
            // showing only the cover.
            dragView.setDataVideo(coverList, 3, "", videoLandscape, "", latitude, longitude);
        } else {
            // poem switch
            if (poetrySwitchEnabled) {
                poemButton.setVisibility(View.VISIBLE);
            }
            isVideoPublish = false;
            publishType = 1;
            // Photos beyond the drag view's limit are dropped from currentImages as well as from
            // the view.
            if (currentImages.size() > GsDragView.MAX_PIC_SIZE) {
                currentImages = new ArrayList<>(currentImages.subList(0, GsDragView.MAX_PIC_SIZE));
                dragView.setData(currentImages, latitude, longitude);
            } else if (currentImages.size() > 0) {
                dragView.setData(currentImages, latitude, longitude);
            }
        }
    }

    /**
     * init data
     */
    @Override
    protected void initData() {
        // Wires the close, publish and draft buttons, taps on recommended POIs and scroll
        // forwarding; long presses on POIs do nothing.
        closeButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        draftButton.setOnClickListener(this);
        poiRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(poiRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder child, int position) {
                onPoiItemClicked(position);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder view, int position) {

            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) { // content edit
                // Every scroll change of the page is forwarded to the content holder.
                if (contentViewHolder != null) {
                    contentViewHolder.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
                }
            }
        });
    }

    /**
     * Handles a tap on a recommended POI: traces it, selects it, hides the list and reloads topics
     * for the place. It does nothing when no recommendations are loaded, and onPoiListLoaded also
     * calls it with position 0 for source 28.
     */
    private void onPoiItemClicked(int position) {
        if (recommendPois == null || recommendPois.size() == 0)
            return;
        Map<String, Object> paramsDict = new HashMap<>();
        if (recommendPois.get(position) != null) {
            paramsDict.put("poiId", recommendPois.get(position).getPoiId());
        }
        // Modes 1 and 2 choose the event name directly; edit mode falls back to isVideoPublish.
        if (publishMode == 1) {
            TraceUtil.write("c_gs_tripshoot_publishphoto_recommendpoi", paramsDict);
        } else if (publishMode == 2) {
            TraceUtil.write("c_gs_tripshoot_publishvideo_recommendpoi", paramsDict);
        } else if (isVideoPublish) {
            TraceUtil.write("c_gs_tripshoot_publishvideo_recommendpoi", paramsDict);
        } else {
            TraceUtil.write("c_gs_tripshoot_publishphoto_recommendpoi", paramsDict);
        }

        selectedPoi = recommendPois.get(position);
        poiNameText.setText(recommendPois.get(position).getPoiName());
        poiRecyclerView.setVisibility(View.GONE);
        // fetch topics with poi info
        publishPresenter.loadTopics(selectedPoi != null ? selectedPoi.getPoiType() : 0, selectedPoi != null ? selectedPoi.getPoiId() : 0L, picLon, picLat, longitude, latitude);
    }

    /**
     * Registers this page under the CTDestTRDistributePage id with the activity stack and page
     * manager, removing any earlier callback for that id first. unregisterPageCode undoes it in
     * onDestroy.
     */
    private void registerPageCode() {
        ActivityStack.setActivityID(this, "CTDestTRDistributePage");
        CtripPageManager.instance().removePageCallback("CTDestTRDistributePage");
        CtripPageManager.instance().addNativePage("CTDestTRDistributePage");
    }

    private void unregisterPageCode() {
        ActivityStack.removeActivity(this);
        CtripPageManager.instance().removePageCallback("CTDestTRDistributePage");
    }

    /**
     * Sets the layout and window background, attaches the presenter and assigns every view field;
     * initListeners and loadData read these fields, so they need this to have run.
     */
    @Override
    protected void initViews() {
        CtripStatusBarUtil.setStatusBarForWhiteTitleBar(this);
        getWindow().setBackgroundDrawableResource(1140981776);
        setContentView(1141047322);
        registerPageCode();

        // The poem switch is read once here; every later check uses this stored value.
        poetrySwitchEnabled = DestinationConfigHelper.getDestinationConfig().isPoetrySwitchFlag();
        //mvp
        publishPresenter.attachView(this, PublishView.class);
        //view init
        closeButton = this.findViewById(1141506149);
        publishButton = this.findViewById(1141506150);
        poemButton = this.findViewById(1141506159);
        poemStopButton = this.findViewById(1141506160);
        poemProgressText = this.findViewById(1141506161);
        dragView = this.findViewById(1141506153);
        poiNameText = this.findViewById(1141506172);
        dateText = this.findViewById(1141506165);
        poiRecyclerView = this.findViewById(1141506174);
        agreementText = this.findViewById(1141506187);
        poiRow = this.findViewById(1141506169);
        topicLayout = this.findViewById(1141506163);
        guideToast = this.findViewById(1141506157);
        agreementLayout = this.findViewById(1141506185);
        agreementCheck = this.findViewById(1141506186);
        poiLayout = this.findViewById(1141506170);
        topicRecyclerView = this.findViewById(1141506181);
        watermarkLabel = this.findViewById(1141506166);
        watermarkCheck = this.findViewById(1141506167);
        titleEdit = this.findViewById(1141506154);
        scrollView = this.findViewById(1141506151);
        draftButton = this.findViewById(1141506429);
        guideImage = this.findViewById(1141506436);
        guideOverlay = findViewById(1141506431);

        InputFilter[] filters = new InputFilter[1];
        // Caps the title at 20 characters; the 4 character minimum is checked only at publish
        // time.
        filters[0] = new MaxLengthInputFilter(20, "标题请控制在4-20字哦~");
        titleEdit.setFilters(filters);

        this.findViewById(1141506152).setOnClickListener(this);

        poiLayout.setOnClickListener(this);

        agreementCheck.setOnClickListener(this);

        // poem
        poemButton.setOnClickListener(this);
        poemStopButton.setOnClickListener(this);

        dateText.setOnClickListener(this);
        watermarkCheck.setOnClickListener(this);
        watermarkLabel.setOnClickListener(this);

        //contenViewHolder
        contentEdit = this.findViewById(1141506155);
        contentViewHolder = new ContentViewHolder(contentEdit, this);
        contentViewHolder.setCallback(this);
        contentViewHolder.setCountView((TextView) findViewById(1141506156));
        contentViewHolder.setClearView((View) findViewById(1141506260));

        // The drag view's callbacks open the photo editor: adding uses addPhotoRequestCode and its
        // result is appended, tapping uses editPhotoRequestCode with the tapped position and its
        // result replaces the list.
        dragView.setCallback(new GsDragView.DragCallback() {
            @Override
            public void onImagesSelected(ArrayList<GsImageInfo> images) {
                TraceUtil.write("c_gs_tripshoot_publishphoto_editphoto");
                GsTsPhotoEditModel.Builder builder = new GsTsPhotoEditModel.Builder();
                boolean hasFilter = FilterSupportChecker.isSupported(GsTravelShotPublishActivity.this);
                // Editor state 1 allows filters; computeState gives 2 in edit mode or when filters
                // are unsupported.
                int state = computeState(hasFilter);
                GsTsPhotoEditModel gsTsPhotoEditModel = builder.setImageInfos(images)
                        .setShowSwitch(showSwitch)
                        .setShowWater(waterMarked)
                        .setStartType(GsTsPhotoEditActivity.START_TYPE_PUBLISH)
                        .setState(state)
                        .setIsHasFilter(hasFilter)
                        .setRequestCode(addPhotoRequestCode)
                        .build();
                GsTsPhotoEditActivity.launchForResult(GsTravelShotPublishActivity.this, gsTsPhotoEditModel);
            }

            @Override
            public void onImageClick(int position, ArrayList<GsImageInfo> images) {
                TraceUtil.write("c_gs_tripshoot_publishphoto_editphoto");
                GsTsPhotoEditModel.Builder builder = new GsTsPhotoEditModel.Builder();
                boolean hasFilter = FilterSupportChecker.isSupported(GsTravelShotPublishActivity.this);
                int state = computeState(hasFilter);
                GsTsPhotoEditModel gsTsPhotoEditModel = builder.setImageInfos(images)
                        .setShowSwitch(showSwitch)
                        .setShowWater(waterMarked)
                        .setStartType(GsTsPhotoEditActivity.START_TYPE_PUBLISH)
                        .setState(state)
                        .setPosition(position)
                        .setRequestCode(editPhotoRequestCode)
                        .setIsHasFilter(hasFilter)
                        .build();

                GsTsPhotoEditActivity.launchForResult(GsTravelShotPublishActivity.this, gsTsPhotoEditModel);
            }

            @Override
            public void onGuideToast() {
                // The guide toast is shown for 3 seconds outside edit mode; when it hides, a
                // preference records that it has been shown.
                if (publishMode != 3) {
                    guideToast.setVisibility(View.VISIBLE);
                    guideToast.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            guideToast.setVisibility(View.GONE);
                            GsTravelShootPreferencesUtil.getInstance().putBoolean("sp_travel_shot_showed_guide_toast", true);
                        }
                    }, 3000L);
                }
            }
        });
        // Both horizontal lists use 8dp between items and no top spacing.
        int topSpace = DensityUtil.dp2px(this, 0);
        int innerSpace = DensityUtil.dp2px(this, 8);
        poiRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        poiRecyclerView.addItemDecoration(new ItemSpaceDecoration(this, 0, innerSpace, topSpace));
        poiAdapter = new PoiListAdapter();
        poiRecyclerView.setAdapter(poiAdapter);

        topicRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        topicRecyclerView.addItemDecoration(new ItemSpaceDecoration(this, 0, innerSpace, topSpace));

        // poem progress, stepped once per second
        poemButton.post(new Runnable() {
            @Override
            public void run() {
                // The ticking runnable is built inside a task posted to the poem button, so
                // poemProgressRunnable is null until the view's queue has run that task.
                poemProgressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Each tick advances one step and reposts itself after one second until
                        // showPoemProgress removes it. Step 1 shows 20%, step 3 shows 60%, and
                        // from step 6 on the label stays at 99%.
                        poemProgressStep++;
                        switch (poemProgressStep) {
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
                        handler.postDelayed(this, 1000L);
                    }
                };
            }
        });

        // Registers the address, at-user and topic event handlers; onDestroy unregisters all three
        // by the same names.
        registerEventCallbacks();

        // Content and a topic handed over through shared storage prefill the editor; the topic is
        // inserted without a toast and under maxTopicCount.
        if (GsTravelShootStorage.getInstance().getContentText() != null && !TextUtils.isEmpty(GsTravelShootStorage.getInstance().getContentText())) {
            contentViewHolder.setContent(GsTravelShootStorage.getInstance().getContentText());
        }
        if (!TextUtils.isEmpty(GsTravelShootStorage.getInstance().getTopicName())) {
            GsPublishTagItem item = new GsPublishTagItem();
            item.setTopicName(GsTravelShootStorage.getInstance().getTopicName());
            item.setTopicId((int) GsTravelShootStorage.getInstance().getTopicId());
            item.setType(GsTravelShootStorage.getInstance().getTopicType());
            contentViewHolder.insertTopic(item, false, maxTopicCount);
        }
        // The foreground listener lets onBecameBackground save a draft when the app leaves the
        // foreground; onDestroy removes it.
        ForegroundCallbacks.get(getApplication()).addListener(this);
        // poi hint
        setSpannableHint();
        // The save-draft guide shows outside edit mode until its overlay is tapped once, which
        // stores a preference so it never shows again.
        if (getIntent().getIntExtra(publishStatusKey, 1) != 3 && !GsTravelShootPreferencesUtil.getInstance().getBoolean("sp_travel_shot_showed_guide_save_draft", false)) {
            guideImage.setVisibility(View.VISIBLE);
            guideOverlay.setVisibility(View.VISIBLE);
            guideOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GsTravelShootPreferencesUtil.getInstance().putBoolean("sp_travel_shot_showed_guide_save_draft", true);
                    guideImage.setVisibility(View.GONE);
                    guideOverlay.setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * Editor state: 1 when not editing an article and filters are supported, else 2. && binds
     * tighter than ?:, so mode 3 always gives 2.
     */
    private int computeState(boolean hasFilter) {
        return publishMode != 3 && hasFilter ? 1 : 2;
    }

    /**
     * Closes the quick-tag input whenever the page stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (quickTagViewHolder != null) {
            quickTagViewHolder.dismissInput();
        }
    }

    /**
     * Builds the agreement line. userSettingValue 0 picks the wording for the checkbox, any other
     * value the wording for the publish tap; the part from the first 《 to the end is a blue link
     * that opens the agreement page.
     */
    private void showAgreementText() {
        String message;
        if (userSettingValue == 0) {
            message = "勾选表示已阅读并同意《示例社区发布规则》";
        } else {
            message = "点击发布表示已阅读并同意《示例社区发布规则》";
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(message);
        // Both wordings contain the bracket, so indexOf finds the link start; the span runs to the
        // end of the message.
        int start = message.indexOf("《");
        int end = message.length();
        // LinkMovementMethod lets the clickable span receive taps inside the TextView.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        spannableStringBuilder.setSpan(new CommonClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                traceAgreementCheck();
                CTRouter.openUri(GsTravelShotPublishActivity.this, GSEnv.basePageUrl()
                        + "/webapp/you/tripshoot/paipai/home/distributeAgreement?seo=0&isHideNavBar=YES&navBarStyle=white", null);
            }

        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#0086F6")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spannableStringBuilder);
    }

    /**
     * Edit mode picks the event by isVideoPublish; mode 1 is photo and any other mode video.
     * openTopicSelect uses the same rule.
     */
    private void traceAgreementCheck() {
        if (publishMode == 3) {
            if (isVideoPublish) {
                TraceUtil.write("c_gs_tripshoot_publishvideo_agreementcheck");
            } else {
                TraceUtil.write("c_gs_tripshoot_publishphoto_agreementcheck");
            }
        } else if (publishMode == 1) {
            TraceUtil.write("c_gs_tripshoot_publishphoto_agreementcheck");
        } else {
            TraceUtil.write("c_gs_tripshoot_publishvideo_agreementcheck");
        }
    }

    /**
     * Opens the topic picker page with photo and device coordinates and the current POI; the
     * chosen topic returns through the CTDestTRDistributeVCTagCallback event. The flag is parked
     * in draftButton's tag until that topic is added.
     */
    private void openTopicSelect(String flag) {
        if (publishMode == 3) {
            if (isVideoPublish) {
                TraceUtil.write("c_gs_tripshoot_publishvideo_moretopic");
            } else {
                TraceUtil.write("c_gs_tripshoot_publishphoto_moretopic");
            }
        } else if (publishMode == 1) {
            TraceUtil.write("c_gs_tripshoot_publishphoto_moretopic");
        } else {
            TraceUtil.write("c_gs_tripshoot_publishvideo_moretopic");
        }
        String url = GSEnv.basePageUrl()
                + "/webapp/you/tripshoot/paipai/topicSelect/topicSelect?seo=0&isHideHeader=true&isHideNavBar=YES&navBarStyle=white&picLon=%f&picLat=%f&lon=%f&lat=%f&poiType=%d&poiId=%d&focusName=%s";
        long poiId = selectedPoi != null ? selectedPoi.getPoiId() : 0L;
        int poiType = selectedPoi != null ? selectedPoi.getPoiType() : 0;
        // source value
        String focusName = (sourceType == 28L) ? "酒店" : "";
        // open h5 page
        CTRouter.openUri(this, String.format(url, picLon, picLat, longitude, latitude, poiType, poiId, focusName), null);
        // # marks a picker opened from the content input; addTopicInternal reads it, and a chip
        // tap clears it.
        draftButton.setTag(flag);
    }

    /**
     * Copies the cached location only when both values differ from -180, treating -180 as no
     * cached value; otherwise the coordinates keep their current values, 0 at start.
     */
    private void loadLocation() {
        if (CTLocationUtil.getCachedLatitude() != -180.0 && CTLocationUtil.getCachedLongitude() != -180.0) {
            latitude = CTLocationUtil.getCachedLatitude();
            longitude = CTLocationUtil.getCachedLongitude();
        }
    }


    /**
     * Closing the publishing dialog cancels all uploads and the request in flight.
     */
    @Override
    public void onDialogCloseClick() {
        cancelPublish();
    }

    @Override
    public void hideLoading() {
        LoadingHelper.dismiss(this);
    }

    /**
     * A picked date has no time part, so midnight is appended for shootTime.
     */
    @Override
    public void onDateSelected(String date) {
        shootDate = date;
        shootTime = shootDate + " 00:00:00";
        refreshDateText();
    }

    @Override
    public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissionGroup) {
        Toast.makeText(this, "1", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissionGroup) {
        Toast.makeText(this, "2", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onShowRequestPermissionRationale(int requestCode, boolean setCancel, String... permissionGroup) {
        Toast.makeText(this, "3", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsError(int requestCode, int[] grantResults, String failMessage, String... permissionGroup) {
        Toast.makeText(this, "4", Toast.LENGTH_SHORT).show();
    }

    /**
     * common click
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Taps that follow the previous one too quickly are ignored for every view served here.
        if (CheckDoubleClick.isFastDoubleClick()) {
            return;
        }
        Map<String, Object> paramsDict = new HashMap<>();
        paramsDict.put("source", sourceParam);
        paramsDict.put("timestamp", timestampParam);

        int id = v.getId();
        // Any tap first closes the quick-tag input.
        if (quickTagViewHolder != null) {
            quickTagViewHolder.dismissInput();
        }
        // The close button asks whether to leave, keep a draft or discard.
        if (id == 1141506149) {
            showCancelDialog();
        } else if (id == 1141506150) {// 发布
            // The title may be empty, but a non-empty title needs at least 4 characters; the input
            // filter already caps it at 20.
            if (!TextUtils.isEmpty(titleEdit.getText()) && titleEdit.getText().length() < 4) {
                CommonUtil.showToast("标题请控制在4-20字哦~");
                return;
            }

            // At least a title or body text is required.
            if (TextUtils.isEmpty(titleEdit.getText()) && contentViewHolder.getContent().isEmpty()) {
                CommonUtil.showToast("请填写标题或正文");
                return;
            }

            // poem
            if (!isVideoPublish && publishMode != 2 && poetrySwitchEnabled) {
                // A running poem request is stopped for photo content before the upload begins.
                stopPoem();
            }
            if (publishMode == 3) {
                if (isVideoPublish) {
                    TraceUtil.write("c_gs_tripshoot_publishvideo_publish", paramsDict);
                } else {
                    TraceUtil.write("c_gs_tripshoot_publishphoto_publish");
                }
            } else if (publishMode == 1) {
                TraceUtil.write("c_gs_tripshoot_publishphoto_publish");
            } else {
                TraceUtil.write("c_gs_tripshoot_publishvideo_publish", paramsDict);
            }

            // validatePublish shows its own toasts and highlights; here only the dev trace is
            // written.
            if (!validatePublish()) {
                TraceUtil.logDevTrace("c_gs_tripshoot_publish_notfilled");
                return;
            }

            // can not edit
            if (publishData != null && publishData.getTripShoot() != null && !publishData.getTripShoot().getCanEdit()) {
                CommonUtil.showToast("该篇笔记暂无法编辑哦～");
                return;
            }

            // Records locally that the agreement has been accepted at least once.
            if (!GsTravelShootPreferencesUtil.getInstance().getBoolean("sp_travel_shot_protocal_agreed", false)) {
                GsTravelShootPreferencesUtil.getInstance().putBoolean("sp_travel_shot_protocal_agreed", true);
            }
            // From here the publish is live: the loading dialog shows, publishCancelled turns
            // false so upload callbacks may publish, and the start time is kept for the duration
            // trace.
            showLoadingDialog();
            publishCancelled = false;
            publishStartTime = System.currentTimeMillis();
            // A user who had not agreed before is stored as agreed with setting 3 and value 1; the
            // response is ignored.
            if (userSettingValue == 0) {
                requestUserSetting(new GsHomeUserSeting(3, 1), "Post");
            }
            // Mode 1 uploads photos, mode 2 uploads the video or publishes at once when it is
            // already uploaded, and mode 3 decides from the article's first node.
            switch (publishMode) {
                case 1:
                    uploadImagesAndPublish();
                    break;
                case 2:
                    uploadVideoAndPublish();
                    break;
                case 3: {
                    //article edit
                    boolean photoArticle = (publishData.getTripShoot().getNodes().get(0).getVideoInfo() == null);
                    // A first node without video info means a photo article.
                    if (photoArticle) {
                        uploadImagesAndPublish();
                    } else {
                        uploadVideoAndPublish();
                    }
                }
                break;
            }

        } else if (id == 1141506170) {// poi
            if (publishMode == 1) {
                TraceUtil.write("c_gs_tripshoot_publishphoto_morepoi");
            } else if (publishMode == 2) {
                TraceUtil.write("c_gs_tripshoot_publishvideo_morepoi");
            } else if (isVideoPublish) {
                TraceUtil.write("c_gs_tripshoot_publishvideo_morepoi");
            } else {
                TraceUtil.write("c_gs_tripshoot_publishphoto_morepoi");
            }

            // Opens the address page without filtering custom POIs; the choice returns through the
            // CTDestTRDistributeVCAddressCallback event.
            openPoiSearch(false);
        } else if (id == 1141506186) {
            // The agreement box toggles locally; validatePublish reads its selected state.
            agreementCheck.setSelected(!agreementCheck.isSelected());
        } else if (id == 1141506152) {
            CtripInputMethodManager.hideSoftInput(this);
        } else if (id == 1141506165) {
            CtripInputMethodManager.hideSoftInput(this);
            // The keyboard is hidden first and the date picker is shown 50 ms later.
            AsyncTaskRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDatePicker();
                }
            }, 50L);
        } else if (id == 1141506159) {
            TraceUtil.write("c_gs_tripshoot_publishphoto_poem");
            startPoem();
        } else if (id == 1141506160) {
            TraceUtil.write("c_gs_tripshoot_publishphoto_poem_stop");
            stopPoem();
        } else if (id == 1141506166 || id == 1141506167) {
            TraceUtil.write("c_gs_tripshoot_publishphoto_watermark");
            // The watermark state follows the checkbox after the toggle and is pushed to the drag
            // view.
            watermarkCheck.setSelected(!watermarkCheck.isSelected());
            waterMarked = watermarkCheck.isSelected();
            dragView.setWatered(watermarkCheck.isSelected());
        } else if (id == 1141506429) {
            showSaveDraftDialog();
        }
    }

    /**
     * Confirming save finishes the page, and onDestroy writes the draft because draftHandled stays
     * false. When nothing was entered, draftHandled is set instead and a new video file is
     * deleted, so no empty draft is written.
     */
    private void showSaveDraftDialog() {
        Map<String, Object> paramsDict = new HashMap<>();
        paramsDict.put("pageId", pageCode);
        TraceUtil.logTrace("c_gs_tripshoot_draft_click", paramsDict);
        if (saveDraftDialog == null) {
            saveDraftDialog = GsCommonDialogFragment.newInstance("", "确认保存你笔记至草稿箱吗？",
                    "取消", "保存",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // the draft itself is written in onDestroy
                            if (!isContentEmpty()) {
                                CommonUtil.showToast(getString(1141374999));
                            } else {
                                draftHandled = true;
                                deleteVideoFile();
                            }
                            finish();
                        }
                    });
        }
        // Shows the dialog only if it is not already added or visible.
        if (!saveDraftDialog.isAdded() && !saveDraftDialog.isVisible()) {
            saveDraftDialog.show(getSupportFragmentManager(), "saveDraftDialog");
        }
    }

    /**
     * isFilterPoi is sent as 1 or 0 in isFilterCustomPoi; the quick-tag path passes true and the
     * place row passes false.
     */
    private void openPoiSearch(boolean isFilterPoi) {
        openAddAddress(isFilterPoi);
    }

    private void openAddAddress(boolean isFilterPoi) {
        CTRouter.openUri(this, GSEnv.basePageUrl()
                + "/webapp/you/tripshoot/paipai/addAddress/addAddress?isHideHeader=true&isHideNavBar=YES&seo=0&picLon=" + picLon
                + "&picLat=" + picLat
                + "&lon=" + longitude
                + "&lat=" + latitude
                + "&navBarStyle=white"
                + "&isFilterCustomPoi=" + (isFilterPoi ? 1 : 0), null);
    }

    /**
     * Opens the user search page; the source value, @ from the quick-tag bar, returns in the
     * at-user event and decides whether the input is shown.
     */
    private void openUserSearch(String source) {
        CTRouter.openUri(this, GSEnv.basePageUrl()
                + "/webapp/you/tripshoot/paipai/searchPage/searchUsers?isHideHeader=true&isHideNavBar=YES&seo=0&disable_redirect_https=1"
                + "&source="
                + source, null);
    }

    /**
     * Stops the presenter's poem request and restores the poem button.
     */
    public void stopPoem() {
        publishPresenter.stopPoem();
        showPoemProgress(false);
    }


    /**
     * Uses the drag view's images: one goes straight to poem generation, several open a picker,
     * and none shows a notice if the activity is still alive.
     */
    public void startPoem() {
        List<GsImageInfo> images = dragView.getData();
        if (images != null && images.size() != 0) {
            if (images.size() == 1) {
                startPoemWithImage(images.get(0));
            } else {
                showPoemDialog(images);
            }
        } else {
            if (!ActivityCheckUtil.isActivityAlive(this, getClass().getName())) {
                return;
            }
            PoetDialog.newInstance("未上传图片，小诗机无法写诗哦", "我知道了")
                    .show(getSupportFragmentManager());
        }
    }

    /**
     * 画廊
     *
     * @param images
     */
    private void showPoemDialog(List<GsImageInfo> images) {
        // Bottom sheet for choosing the photo to write about; cancelling does nothing.
        GsTsPoetBottomDialog.getInstance(1141047333,
                images,
                new PoetImageAdapter.PoetImageListener() {
                    @Override
                    public void onImageSelected(GsImageInfo item) {
                        startPoemWithImage(item);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show(getSupportFragmentManager());
    }

    /**
     * @param image
     */
    public void startPoemWithImage(GsImageInfo image) {
        // Shows the progress, then asks the presenter for a poem on that single image;
        // onPoemGenerated or onPoemError follows.
        showPoemProgress(true);
        List<GsImageInfo> infos = new ArrayList<>(1);
        infos.add(image);
        publishPresenter.generatePoem(infos);
    }

    /**
     * 进度
     *
     * @param show
     */
    private void showPoemProgress(boolean show) {
        // Both branches reset the label and step and remove pending ticks, so starting again never
        // doubles the ticking. Showing swaps the poem button for the progress and stop controls
        // and schedules the first tick one second later.
        if (show) {
            poemProgressText.setText("小诗机才思泉涌中（0%）…");
            poemProgressStep = 0;
            handler.removeCallbacks(poemProgressRunnable);
            poemButton.setVisibility(View.INVISIBLE);
            poemProgressText.setVisibility(View.VISIBLE);
            poemStopButton.setVisibility(View.VISIBLE);
            handler.postDelayed(poemProgressRunnable, 1000L);
        } else {
            poemProgressText.setText("小诗机才思泉涌中（0%）…");
            poemProgressStep = 0;
            handler.removeCallbacks(poemProgressRunnable);
            poemButton.setVisibility(View.VISIBLE);
            poemProgressText.setVisibility(View.GONE);
            poemStopButton.setVisibility(View.GONE);
        }
    }

    /**
     * loading dialog
     */
    private void showLoadingDialog() {
        // A still-attached dialog is removed before a new one is made, so one publishing dialog
        // exists at a time; it is not cancelable by back or outside taps.
        if (loadingDialog != null && loadingDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(loadingDialog).commitAllowingStateLoss();
        }
        loadingDialog = new GsLoadingDialogFragment();
        loadingDialog.setOnClickListener(this);
        loadingDialog.setName("正在努力发布中...");
        loadingDialog.show(getSupportFragmentManager(), "travelshootloading");
        loadingDialog.setCancelable(false);
    }

    /**
     * Uses the framework fragment manager, unlike the other dialogs; any attached picker is
     * removed first, and the new one opens at shootDate.
     */
    public void showDatePicker() {
        if (datePicker != null && datePicker.isAdded()) {
            getFragmentManager().beginTransaction().remove(datePicker).commitAllowingStateLoss();
        }
        datePicker = GsDateaPicker.newInstance(DateFormatUtil.toDate(shootDate, "yyyy-MM-dd"));
        datePicker.show(getFragmentManager(), "travelshotdatedialog");
    }

    /**
     * register Ctrip Event Callbacks
     */
    private void registerEventCallbacks() {

        // CTDestTRDistributeVCAddressCallback location
        CtripEventCenter.getInstance().register(
                "CTDestTRDistributeVCAddressCallback",
                "CTDestTRDistributeVCAddressCallback",
                new CtripEventCenter.OnInvokeResponseCallback() {
                    @Override
                    public void invokeResponseCallback(String callbackName, JSONObject jsonObject) {
                        // Address result: poiType, poiId, poiName and districtId are read with 0
                        // or null defaults. A name with emoji is refused with a toast and the
                        // event dropped; a JSON error keeps whatever was read before it.
                        if (jsonObject != null) {
                            String poiName = null;
                            int poiType = 0;
                            long poiId = 0L;
                            long districtId = 0L;
                            try {
                                poiType = jsonObject.has("poiType") ? jsonObject.getInt("poiType") : 0;
                                poiId = jsonObject.has("poiId") ? jsonObject.getLong("poiId") : 0L;
                                if (jsonObject.has("poiName")) {
                                    poiName = jsonObject.getString("poiName");
                                    if (!TextUtils.isEmpty(poiName) && EmojiUtil.containsEmoji(poiName)) {
                                        CommonUtil.showToast("添加地点不支持添加表情~");
                                        return;
                                    }
                                }
                                if (jsonObject.has("districtId")) {
                                    districtId = jsonObject.getLong("districtId");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            GsPublishPoiItem item = new GsPublishPoiItem();
                            item.setPoiId(poiId);
                            item.setPoiName(poiName);
                            item.setPoiType(poiType);
                            item.setDistrictId(districtId);
                            // From the quick-tag bar, the POI goes into the content and becomes
                            // the selection only when none exists; from the place row it replaces
                            // the selection.
                            if (poiSelectPending) {
                                poiSelectPending = false;
                                if (selectedPoi == null) {
                                    setSelectedPoi(item);
                                }
                                // The content edit is posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        contentViewHolder.insertPoi(item);
                                    }
                                });
                            } else {
                                setSelectedPoi(item);
                            }
                        }
                    }
                });

        // CTInputPannel_select_at_user_event user
        CtripEventCenter.getInstance().register(
                "CTInputPannel_select_at_user_event",
                "CTInputPannel_select_at_user_event",
                new CtripEventCenter.OnInvokeResponseCallback() {

                    @Override
                    public void invokeResponseCallback(String callbackName,
                                                       JSONObject jsonObject) {
                        if (jsonObject != null) {
                            String userName = "";
                            String userId = "";
                            String userAppUrl = "";
                            String userH5Url = "";
                            boolean isShowInput = false;
                            try {
                                // The input is shown only when the search was opened with @. A
                                // missing userInfo object throws, leaving name, id and URLs empty.
                                isShowInput = jsonObject.has("source") && jsonObject.getString("source").equals("@");
                                JSONObject userInfo = jsonObject.getJSONObject("userInfo");
                                userName = userInfo.has("name") ? userInfo.getString("name") : "";
                                userId = userInfo.has("id") ? userInfo.getString("id") : "";
                                userAppUrl = userInfo.has("appurl") ? userInfo.getString("appurl") : "";
                                if (userInfo.has("h5url")) {
                                    userH5Url = userInfo.getString("h5url");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            GsPublishAtFriendDto gsPublishAtFriendDto = new GsPublishAtFriendDto();
                            gsPublishAtFriendDto.setId(userId);
                            // The stored name gets a leading @ in front of the user name.
                            gsPublishAtFriendDto.setName("@" + userName);
                            gsPublishAtFriendDto.setAppUrl(userAppUrl);
                            gsPublishAtFriendDto.setH5Url(userH5Url);
                            gsPublishAtFriendDto.setType(2);
                            boolean finalIsShowInput = isShowInput;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    contentViewHolder.insertAtFriend(gsPublishAtFriendDto, finalIsShowInput);
                                }
                            });
                        }
                    }
                });

        // CTDestTRDistributeVCTagCallback tag
        CtripEventCenter.getInstance().register(
                "CTDestTRDistributeVCTagCallback",
                "CTDestTRDistributeVCTagCallback",
                new CtripEventCenter.OnInvokeResponseCallback() {
                    @Override
                    public void invokeResponseCallback(String callbackName, JSONObject jsonObject) {
                        if (jsonObject != null) {
                            String topicName = null;
                            GsPublishTagItem item = new GsPublishTagItem();
                            String iconImage = "";
                            GsPublishTagImage topicImage = new GsPublishTagImage();
                            int type = 0;
                            int topicId = 0;
                            try {
                                // Topic result: id, type, name, cover image and icon URL are read,
                                // each with a default when absent; a name with emoji is refused
                                // with a toast.
                                topicId = jsonObject.has("topicId") ? jsonObject.getInt("topicId") : 0;
                                if (jsonObject.has("type")) {
                                    type = jsonObject.getInt("type");
                                }
                                if (jsonObject.has("topicName")) {
                                    topicName = jsonObject.getString("topicName");
                                    if (!TextUtils.isEmpty(topicName) && EmojiUtil.containsEmoji(topicName)) {
                                        CommonUtil.showToast("添加标签不支持添加表情~");
                                        return;
                                    }
                                }
                                if (jsonObject.has("image") && jsonObject.getJSONObject("image").has("originalUrl")) {
                                    topicImage.setOriginalUrl(jsonObject.getJSONObject("image").getString("originalUrl"));
                                }
                                if (jsonObject.has("iconImage") && jsonObject.getJSONObject("iconImage").has("originalUrl")) {
                                    iconImage = jsonObject.getJSONObject("iconImage").getString("originalUrl");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            item.setTopicId(topicId);
                            item.setTopicName(topicName);
                            item.setImage(topicImage);
                            item.setType(type);
                            // An icon object is attached only when an icon URL was sent.
                            if (!TextUtils.isEmpty(iconImage)) {
                                GsPublishTagIconImage icon = new GsPublishTagIconImage();
                                icon.setOriginalUrl(iconImage);
                                item.setIconImage(icon);
                            }
                            // The topic is added with the toast allowed.
                            addTopic(item, true);
                        }
                    }
                });
    }


    /**
     * In edit mode or with nothing entered, a plain leave or stay dialog is used, and leaving sets
     * draftHandled so no draft is saved. Otherwise a four-action dialog offers keep draft,
     * discard, cancel and edit media.
     */
    private void showCancelDialog() {

        if (publishMode == 3 || isContentEmpty()) {
            if (leaveDialog == null) {
                leaveDialog = GsCommonDialogFragment.newInstance("", "还没有发布呢，真的要离开吗？",
                        "确定离开", "留在这里",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                draftHandled = true;
                                deleteVideoFile();
                                finish();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
            }
            if (!leaveDialog.isAdded() && !leaveDialog.isVisible()) {
                leaveDialog.show(getSupportFragmentManager(), "publishDialog");
            }
        } else {
            if (cancelDialog == null) {
                cancelDialog = GsTsPublishCancelDialogFragment.newInstance(new GsTsPublishCancelDialogFragment.PublishCancelListener() {
                    // keep draft
                    @Override
                    public void onFirstAction() {
                        // Keeping only finishes the page; onDestroy saves the draft because
                        // draftHandled is still false.
                        CommonUtil.showToast(getString(1141374999));
                        finish();
                        if (publishMode == 1) {
                            saveDraftTrace("c_gs_tripshoot_publishphoto_keepdraft");
                        } else if (publishMode == 2) {
                            saveDraftTrace("c_gs_tripshoot_publishvideo_keepdraft");
                        }
                    }

                    // discard draft
                    @Override
                    public void onSecondAction() {
                        // Discarding stops the URL-based uploader and deletes a new video file
                        // before finishing; draftHandled prevents the save in onDestroy.
                        draftHandled = true;
                        if (publishMode == 1) {
                            saveDraftTrace("c_gs_tripshoot_publishphoto_unretaineddraft");
                        } else if (publishMode == 2) {
                            saveDraftTrace("c_gs_tripshoot_publishvideo_unretaineddraft");
                        }
                        if (separateVideoUploader != null) {
                            separateVideoUploader.cancelUploadVideo();
                            separateVideoUploader = null;
                        }
                        deleteVideoFile();
                        finish();
                    }

                    @Override
                    public void onThirdAction() {
                        cancelDialog.dismissSelf();
                        if (publishMode == 1) {
                            saveDraftTrace("c_gs_tripshoot_publishphoto_cancel");
                        } else if (publishMode == 2) {
                            saveDraftTrace("c_gs_tripshoot_publishvideo_cancel");
                        }
                    }

                    // go edit photo
                    @Override
                    public void onFourthAction() {
                        cancelDialog.dismissSelf();
                        // Edit media: a video goes to the drag view's video flow, photos open the
                        // editor at the first image.
                        if (dragView.isVideo) {
                            dragView.onVideoClick();
                        } else {
                            GsTsPhotoEditModel.Builder builder = new GsTsPhotoEditModel.Builder();
                            boolean hasFilter = FilterSupportChecker.isSupported(GsTravelShotPublishActivity.this);
                            int state = computeState(hasFilter);
                            GsTsPhotoEditModel gsTsPhotoEditModel = builder.setImageInfos(dragView.getData())
                                    .setShowSwitch(showSwitch)
                                    .setShowWater(waterMarked)
                                    .setStartType(GsTsPhotoEditActivity.START_TYPE_PUBLISH)
                                    .setState(state)
                                    .setPosition(0)
                                    .setRequestCode(editPhotoRequestCode)
                                    .setIsHasFilter(hasFilter)
                                    .build();

                            GsTsPhotoEditActivity.launchForResult(GsTravelShotPublishActivity.this, gsTsPhotoEditModel);
                        }
                    }
                });
            }
            if (!cancelDialog.isAdded() && !cancelDialog.isVisible()) {
                cancelDialog.show(getSupportFragmentManager(), "cancelDialog");
                // Posted after show so the dialog's views exist when it is told whether to hide
                // the edit action.
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelDialog == null) return;
                        cancelDialog.setHideEditView(dragView.isDataEmpty());
                    }
                });
                if (publishMode == 1) {
                    traceWithContext("o_gs_tripshoot_publishphoto_draftwindows");
                } else if (publishMode == 2) {
                    traceWithContext("o_gs_tripshoot_publishvideo_draftwindows");
                }
            }
        }
    }


    /**
     * content is empty
     *
     * @return
     */
    private boolean isContentEmpty() {
        // Content counts as present when there is any media, body text, a selected POI or a title;
        // drafts and the leave dialog depend on this.
        if ((dragView.getData() != null && dragView.getData().size() != 0) ||
                !contentViewHolder.isEmpty() || selectedPoi != null ||
                !StringUtils.isEmpty(titleEdit.getText().toString())) {
            return false;
        }
        return true;
    }

    /**
     * validate publish
     *
     * @return
     */
    private boolean validatePublish() {
        // Collects error codes: 0 emoji in the place name, 1 no media, 2 no place, 5 agreement
        // unchecked, 8 body too long. One error shows its own toast and highlight; two or more
        // show a general toast and highlight each without toasts. For example, no media and no
        // agreement give count 2: a general toast, and the drag view and agreement row flash.
        int count = 0;
        List<Integer> errors = new ArrayList<>();

        if (!TextUtils.isEmpty(poiNameText.getText()) && EmojiUtil.containsEmoji(poiNameText.getText().toString())) {
            count++;
            errors.add(0);
        }

        if (dragView.isDataEmpty()) {
            count++;
            TraceUtil.write("c_gs_tripshoot_publish_notfilled_pic");
            errors.add(1);
        }

        // setSpannableHint put this same string in the label, so equal text means no place was
        // chosen.
        if (poiNameText.getText().toString().equals(getString(1141374993))) {
            count++;
            errors.add(2);
        }


        if (!agreementCheck.isSelected()) {
            TraceUtil.write("c_gs_tripshoot_publish_notfilled_agreement");
            count++;
            errors.add(5);
        }

        // Compares the content's character count with ContentViewHolder.MAX_LENGTH.
        if (contentEdit.length() > ContentViewHolder.MAX_LENGTH) {
            count++;
            errors.add(8);
        }

        if (errors.contains(4) && errors.contains(7))
            count--;

        // Returns true only when count is 0.
        if (count > 1) {
            CommonUtil.showToast("请先补充必要的信息再发布哦~");
            for (int i = 0; i < errors.size(); i++) {
                showValidationError(errors.get(i), false);
            }
        } else if (count == 1) {
            showValidationError(errors.get(0), true);
        } else {
            return true;
        }
        return false;
    }


    /**
     * Each highlight turns its area light yellow and back to white after 3 seconds; the toast
     * appears only when showToast is true. Codes 4, 6, 7 and 8 only toast.
     */
    public void showValidationError(int type, boolean showToast) {
        switch (type) {
            case 0:
                if (showToast) {
                    CommonUtil.showToast("地点不支持输入表情哦~");
                }
                poiRow.setBackgroundColor(Color.parseColor("#FEFBEB"));
                poiRow.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        poiRow.setBackgroundColor(Color.WHITE);
                    }
                }, 3000L);
                break;
            case 1:
                if (showToast) {
                    if (dragView.isVideo) {
                        CommonUtil.showToast("您还没有添加视频呦~");
                    } else {
                        CommonUtil.showToast("至少要发布一张图片哟~");
                    }
                }
                dragView.setBackgroundColor(Color.parseColor("#FEFBEB"));
                dragView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dragView.setBackgroundColor(Color.WHITE);
                    }
                }, 3000L);
                break;
            case 2:
                if (showToast) {
                    CommonUtil.showToast("亲，还没有添加地点呢~");
                }
                poiRow.setBackgroundColor(Color.parseColor("#FEFBEB"));
                poiRow.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        poiRow.setBackgroundColor(Color.WHITE);
                    }
                }, 3000L);
                break;
            case 3:
                if (showToast) {
                    CommonUtil.showToast("建议给照片配上文字，回忆更丰满哦~");
                }
                contentViewHolder.setContentBackgroundColor(Color.parseColor("#FEFBEB"));
                // The reset for code 3 is posted through poiRow but restores the content
                // background.
                poiRow.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentViewHolder.setContentBackgroundColor(Color.WHITE);
                    }
                }, 3000L);
                break;
            case 4:
                if (showToast) {
                    // Formats maxTopicCount into the resource message.
                    CommonUtil.showToast(String.format(getResources().getString(1141375004), maxTopicCount));
                }
                break;
            case 5:
                if (showToast) {
                    CommonUtil.showToast("请先阅读并同意《示例社区发布规则》");
                }
                agreementLayout.setBackgroundColor(Color.parseColor("#FEFBEB"));
                agreementLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        agreementLayout.setBackgroundColor(Color.WHITE);
                    }
                }, 3000L);
                break;
            case 6:
                if (showToast) {
                    CommonUtil.showToast("话题不支持添加表情哦~ ");
                }
                break;
            case 7:
                if (showToast) {
                    CommonUtil.showToast("同时只能参加一个赛道活动哦~");
                }
                break;
            case 8:
                if (showToast) {
                    CommonUtil.showToast(getResources().getString(1141375005));
                }
                break;
            default:
                break;
        }
    }

    // upload
    private void uploadImagesAndPublish() {
        uploadedCount = 0;
        imageRetryCount = 0;
        imageInfos = new ArrayList<>();
        if (publishMode == 3) {
            currentImages = dragView.getData();
            List<GsImageInfo> localImages = new ArrayList<>();
            // only newly added local photos need uploading
            for (int i = 0; i < currentImages.size(); i++) {
                // In edit mode only photos without a server image id and with a file URL are
                // uploaded; server photos keep their ids.
                if (currentImages.get(i).getImageId() == 0L) {
                    GsImageInfo gsImageInfo = currentImages.get(i);
                    if (gsImageInfo.getOriginalUrl() != null && currentImages.get(i).getOriginalUrl().startsWith("file")) {
                        localImages.add(gsImageInfo);
                    }
                }
            }
            // When nothing new needs uploading, the request is sent at once with the current
            // images.
            if (localImages.size() == 0) {
                publishImages(currentImages);
                return;
            }
            List<CtripFileUploader.ImageUploadOption> options = new ArrayList<>();
            for (GsImageInfo imageInfo : localImages) {
                CtripFileUploader.ImageUploadOption imageUploadOption;
                // A filter model with a filtered URL means the filtered file is uploaded.
                if (imageInfo.getFilterModel() != null && !TextUtils.isEmpty(imageInfo.getOriginalFilterUrl())) {
                    imageUploadOption = buildImageOption(imageInfo.getOriginalFilterUrl().substring(7));

                } else {
                    imageUploadOption = buildImageOption(imageInfo.getOriginalUrl().substring(7));
                }
                options.add(imageUploadOption);
                traceImageUpload(imageInfo.getOriginalUrl().substring(7),imageUploadOption.filePath);
            }
            imageUploadStartTime = System.currentTimeMillis();
            uploadImageList(options);

        } else {
            currentImages = dragView.getData();
            List<CtripFileUploader.ImageUploadOption> options = new ArrayList<>();
            for (GsImageInfo imageInfo : currentImages) {
                CtripFileUploader.ImageUploadOption imageUploadOption;
                if (imageInfo.getFilterModel() != null && !TextUtils.isEmpty(imageInfo.getOriginalFilterUrl())) {
                    imageUploadOption = buildImageOption(imageInfo.getOriginalFilterUrl().substring(7));

                } else {
                    imageUploadOption = buildImageOption(imageInfo.getOriginalUrl().substring(7));
                }
                options.add(imageUploadOption);
                // upload trace
                traceImageUpload(imageInfo.getOriginalUrl().substring(7),imageUploadOption.filePath);
            }
            imageUploadStartTime = System.currentTimeMillis();
            uploadImageList(options);
        }
    }

    /**
     * Logs the uploaded and original file sizes on a background thread; errors are only printed.
     */
    private void traceImageUpload(String originalUrl,String filePath) {
        AsyncTaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("imageUrl", filePath);
                    params.put("imageSize", ImageSizeUtil.getFileSize(filePath));
                    params.put("originImageSize", ImageSizeUtil.getFileSize(originalUrl));
                    params.put("originImageUrl", originalUrl);
                    TraceUtil.logDevTrace("o_dest_tripshoot_uploadImage",params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void traceUploadSuccess(GsImageInfo picInfo) {
        if (picInfo != null){
            try {
                HashMap<String, Object> params = new HashMap<>();
                String imagePath;
                if (picInfo.getFilterModel() != null && !TextUtils.isEmpty(picInfo.getOriginalFilterUrl())) {
                    imagePath = picInfo.getOriginalFilterUrl();
                } else {
                    imagePath = picInfo.getOriginalUrl();
                }
                params.put("imageUrl", imagePath);
                params.put("imageSize", ImageSizeUtil.getFileSize(imagePath.substring(7)));
                params.put("originImageSize", ImageSizeUtil.getFileSize(picInfo.getOriginalUrl().substring(7)));
                params.put("originImageUrl", picInfo.getOriginalUrl());
                TraceUtil.logDevTrace("o_dest_tripshoot_uploadImageSucess",params);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * upload images, retrying failed ones
     */
    private void uploadImageList(@NonNull final List<CtripFileUploader.ImageUploadOption> options) {
        // Each round uses a new uploader that sends files one at a time. currentCount is fixed at
        // the start, so with 3 images the progress reads 32, 65 and 99 as each succeeds.
        imageUploader = new CtripFileUploader();
        CtripFileUploader.ExtraConfig config = new CtripFileUploader.ExtraConfig();
        config.isConcurrent = false;
        final int currentCount = currentImages.size();
        imageUploader.uploadImageFileList(options, config, new CtripFileUploader.UploadFileListCallBack() {
            @Override
            public void process(CtripFileUploader.UploadResultInfo result) {
                if (isUploadSuccess(result)) {
                    uploadedCount++;
                    int uploadProgress = (uploadedCount * 100) / currentCount - 1;
                    if (uploadProgress <= 100) {
                        updatePublishProgress(uploadProgress);
                    }
                }
            }

            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> results) {
                List<CtripFileUploader.UploadResultInfo> failedResults = new ArrayList<>(1);
                int failedCount = 0;
                // Results are matched only while currentImages has at least as many entries as
                // there are results.
                if (currentImages != null && currentImages.size() >= results.size()) {
                    for (CtripFileUploader.UploadResultInfo result : results) {
                        if (isUploadSuccess(result)) {
                            GsImageInfo photo = new GsImageInfo();
                            photo.setOriginalUrl("file://" + result.localFilePath);
                            int index = -1;
                            for (int i = 0; i < currentImages.size(); i++) {
                                GsImageInfo gsImageInfo = currentImages.get(i);
                                if ((photo.equals(gsImageInfo) || photo.getOriginalUrl().equals(gsImageInfo.getOriginalFilterUrl())) && TextUtils.isEmpty(gsImageInfo.getFname())) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index != -1) {
                                GsImageInfo temp = currentImages.get(index);
                                temp.setFname(result.remoteFileName);
                                currentImages.set(index, temp);
                            }
                        } else {
                            failedCount++;
                            failedResults.add(result);
                        }
                    }
                }
                // When every file succeeded the request is sent: edit mode passes currentImages as
                // it is, new content goes through mapToCurrentImages.
                if (failedCount == 0) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("totalCount", currentImages.size());
                    TraceUtil.write("c_gs_tripshoot_publishphoto_succ", map);
                    tracePublishPerformance(System.currentTimeMillis() - imageUploadStartTime, options.size());
                    if (publishMode == 3) {
                        publishImages(currentImages);
                    } else {
                        publishImages(mapToCurrentImages(currentImages));
                    }
                } else {
                    List<String> erroReasons = new ArrayList<>();
                    Map<String, Object> params = new HashMap<>();
                    // Only failed files are retried, in up to 3 extra rounds. The return skips the
                    // counter reset below, since the new round's callback handles completion.
                    List<CtripFileUploader.ImageUploadOption> retryOptions = new ArrayList<>(1);
                    for (CtripFileUploader.UploadResultInfo uploadResultInfo : failedResults) {
                        retryOptions.add(buildImageOption(uploadResultInfo.localFilePath));
                        erroReasons.add(uploadResultInfo.erroReason);
                    }
                    if (imageRetryCount < 3) {
                        imageRetryCount++;
                        params.put("retryCount", imageRetryCount);
                        params.put("erroReason", erroReasons);
                        TraceUtil.logDevTrace("c_gs_tripshoot_publishimage_retry", params);
                        uploadImageList(retryOptions);
                        return;
                    }
                    Map<String, Object> erroMaps = new HashMap<>();
                    erroMaps.put("erroReason", erroReasons);
                    // After the retries run out, the failure is reported with the number of failed
                    // files and their reasons.
                    onPublishImageFailed(failedCount, erroMaps);
                }
                uploadedCount = 0;
            }
        });
    }

    /**
     * A result counts as success only when it exists, is flagged successful and has a non-empty
     * remote file name.
     */
    private boolean isUploadSuccess(@androidx.annotation.Nullable CtripFileUploader.UploadResultInfo result) {
        return result != null && result.uploadResult && (!TextUtils.isEmpty(result.remoteFileName));
    }

    /**
     * @param path
     * @return
     */
    private CtripFileUploader.ImageUploadOption buildImageOption(String path) {
        // Public upload in the tripshoot channel, keeping EXIF and without rotation.
        CtripFileUploader.ImageUploadOption option = new CtripFileUploader.ImageUploadOption();
        option.channel = "tripshoot";
        option.filePath = path;
        option.isPublic = true;
        option.needExif = true;
        option.needRotate = false;
        return option;
    }

    /**
     * Logs upload duration in milliseconds and file count as strings.
     */
    public void tracePublishPerformance(long duration, int size) {
        Map<String, String> map = new HashMap<>(1);
        map.put("duration", "" + duration);
        map.put("count", "" + size);
        TraceUtil.logDevTrace("gs_tech_tripshoot_performance_uploadphoto", map);
    }

    // copy the uploaded file names onto the current images
    public ArrayList<GsImageInfo> mapToCurrentImages(ArrayList<GsImageInfo> results) {
        // Copies fname by index from results onto currentImages and returns those objects; results
        // must not be longer than currentImages. Passed currentImages itself, each entry keeps its
        // own name.
        ArrayList<GsImageInfo> resultList = new ArrayList<>();
        for (int j = 0; j < results.size(); j++) {
            GsImageInfo gsImageInfo = currentImages.get(j);
            gsImageInfo.setFname(results.get(j).getFname());
            resultList.add(gsImageInfo);
        }
        return resultList;
    }

    /**
     * Runs on the UI thread; it does nothing while the dialog is not visible, as during the
     * background upload before the publish tap.
     */
    public void updatePublishProgress(final int progress) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.updateProgress(progress);
                }
            }
        });
    }

    /**
     * publish video
     *
     * @param currentVideoId
     */
    private void publishVideo(long currentVideoId) {
        // Builds one video node of type 3 with the uploaded id and URL and sends it. It returns
        // silently while publishCancelled is set, which is the state while the entry upload runs
        // before any publish tap.
        if (publishCancelled) {
            return;
        }
        GsTripShotRequest tripShot = new GsTripShotRequest();
        if (!TextUtils.isEmpty(titleEdit.getText())) {
            tripShot.setTitle(titleEdit.getText().toString());
        }
        List<GsTripShotRequestNode> nodes = new ArrayList<>();
        GsTripShotRequestNode node = new GsTripShotRequestNode();
        GsTripShotRequestVideoInfo videoInfo = new GsTripShotRequestVideoInfo();
        videoInfo.setVideoId(currentVideoId);
        videoInfo.setFpath(videoUrl);
        videoInfo.setWidth(videoWidth);
        videoInfo.setHeight(videoHeight);
        node.setNodeType(3);
        if (publishMode == 3) {
            // Edit mode keeps the article's media type; a new video uses 1.
            videoInfo.setMediaType(publishData.getTripShoot().getNodes().get(0).getVideoInfo().getMediaType());
        } else {
            videoInfo.setMediaType(1);
        }
        node.setVideoInfo(videoInfo);
        nodes.add(node);
        // The request always holds exactly one POI entry, empty when no place is chosen.
        List<GsTravelShotRequestPoi> pois = new ArrayList<>();
        GsTravelShotRequestPoi requestPoi = new GsTravelShotRequestPoi();
        if (selectedPoi != null) {
            requestPoi.setPoiId(selectedPoi.getPoiId());
            requestPoi.setPoiType(selectedPoi.getPoiType());
            requestPoi.setPoiName(selectedPoi.getPoiName());
            requestPoi.setDistrictId(selectedPoi.getDistrictId());
        }
        pois.add(requestPoi);

        GsCoverImage gsCoverImage = new GsCoverImage();
        // A new video's cover is built from the uploaded cover name, its decoded size and the
        // device location. Edit mode reuses the article's cover when present; the later
        // setCoverImage call decides what is sent.
        if (publishMode != 3) {
            gsCoverImage.setFname(coverFileName);
            gsCoverImage.setHeight(coverHeight);
            gsCoverImage.setWidth(coverWidth);
            gsCoverImage.setLat(latitude);
            gsCoverImage.setLon(longitude);
            tripShot.setCoverImage(gsCoverImage);
        } else {
            if (publishData != null && publishData.getTripShoot().getCoverImage() != null) {
                gsCoverImage = publishData.getTripShoot().getCoverImage();
            }
        }
        if (publishMode == 3) {
            tripShot.setArticleId(articleId);
        }
        tripShot.setPois(pois);
        tripShot.setNodes(nodes);
        tripShot.setShootTime(shootTime);
        tripShot.setShootTimeDisplay(shootDate);
        tripShot.setCoverImage(gsCoverImage);
        tripShot.setContent(contentViewHolder.getContent());

        // A group business source rewrites sourceType to 29, in the field and in storage, before
        // it is sent.
        if (!TextUtils.isEmpty(GsTravelShootStorage.getInstance().getFromBusiness()) && GsTravelShootStorage.getInstance().getFromBusiness().equals("group")) {
            GsTravelShootStorage.getInstance().setSourceType(sourceType = 29L);
        }
        tripShot.setSourceType(sourceType);
        tripShot.setSourceId(GsTravelShootStorage.getInstance().getSourceId());
        if (publishCancelled) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // The whole request is logged as JSON before it is sent.
        map.put("paramDict", com.alibaba.fastjson.JSONObject.toJSON(tripShot).toString());
        TraceUtil.logDevTrace("c_gs_tripshoot_publishvideo_start", map);
        // The returned request is kept for cancelPublish; the answer arrives in onPublishResult.
        publishRequest = publishPresenter.publishVideo(tripShot, getPublishType());
    }

    /**
     * Edit mode updates the existing article; every other mode publishes a new one.
     */
    public String getPublishType() {
        return publishMode == 3 ? "update" : "publish";
    }

    /**
     * publish image /article
     *
     * @param imageInfos
     */
    private void publishImages(List<GsImageInfo> imageInfos) {
        // Builds one node of type 2 per image in list order; a node carries the image's POIs only
        // when the first of them has a non-zero type.
        if (publishCancelled) return;
        GsTripShotRequest tripShot = new GsTripShotRequest();
        if (!TextUtils.isEmpty(titleEdit.getText())) {
            tripShot.setTitle(titleEdit.getText().toString());
        }
        List<GsTripShotRequestNode> nodes = new ArrayList<>();
        List<GsTravelShotRequestPoi> pois = new ArrayList<>();
        for (int index = 0; index < imageInfos.size(); index++) {
            GsTripShotRequestNode node = new GsTripShotRequestNode();
            node.setNodeType(2);
            node.setImageInfo(imageInfos.get(index));
            if ((imageInfos.get(index).getPois()) != null
                    && (imageInfos.get(index).getPois()).size() > 0
                    && imageInfos.get(index).getPois().get(0).getPoiType() != 0) {
                node.setPois(imageInfos.get(index).getPois());
            }
            nodes.add(node);
            traceUploadSuccess(imageInfos.get(index));
        }

        GsTravelShotRequestPoi requestPoi = new GsTravelShotRequestPoi();
        if (selectedPoi != null) {
            requestPoi.setPoiId(selectedPoi.getPoiId());
            requestPoi.setPoiType(selectedPoi.getPoiType());
            requestPoi.setPoiName(selectedPoi.getPoiName());
            requestPoi.setDistrictId(selectedPoi.getDistrictId());
        }

        pois.add(requestPoi);

        // The first image is the cover: a server image is referenced by its id, a new one by its
        // uploaded file name. An empty list leaves the cover blank.
        GsCoverImage coverImage = new GsCoverImage();
        if (imageInfos.size() > 0) {
            if (imageInfos.get(0).getImageId() != 0L) {
                coverImage.setImageId(imageInfos.get(0).getImageId());
            } else {
                coverImage.setFname(imageInfos.get(0).getFname());
            }
            coverImage.setLat(imageInfos.get(0).getLat());
            coverImage.setLon(imageInfos.get(0).getLon());
            coverImage.setIsWaterMarked(imageInfos.get(0).getIsWaterMarked());
            coverImage.setWidth(imageInfos.get(0).getWidth());
            coverImage.setHeight(imageInfos.get(0).getHeight());
        }
        if (publishMode == 3) {
            tripShot.setArticleId(articleId);
        }
        tripShot.setPois(pois);
        tripShot.setNodes(nodes);
        tripShot.setShootTime(shootTime);
        tripShot.setShootTimeDisplay(shootDate);
        tripShot.setCoverImage(coverImage);
        tripShot.setContent(contentViewHolder.getContent());
        if (!TextUtils.isEmpty(GsTravelShootStorage.getInstance().getFromBusiness()) && GsTravelShootStorage.getInstance().getFromBusiness().equals("group")) {
            GsTravelShootStorage.getInstance().setSourceType(sourceType = 29L);
        }
        tripShot.setSourceType(sourceType);
        tripShot.setSourceId(GsTravelShootStorage.getInstance().getSourceId());
        if (publishCancelled) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("paramDict", com.alibaba.fastjson.JSONObject.toJSON(tripShot).toString());
        params.put("source", sourceParam);
        params.put("timestamp", timestampParam);
        TraceUtil.write("c_gs_tripshoot_publishphoto_start", params);
        publishRequest = publishPresenter.publishImages(tripShot, getPublishType());
    }

    /**
     * upload before publish
     */
    private void uploadVideoAndPublish() {

        // Already uploaded: show 100 percent and publish right away. uploadedVideoId is 0 when only a URL
        // came back.
        if (uploadedVideoId != 0L || !TextUtils.isEmpty(videoUrl)) {
            // video already uploaded
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUploadProgress(100);
                    publishVideo(uploadedVideoId);
                }
            });
            return;
        }
        // Edit mode never uploads: it republishes the article's existing video id, or shows a
        // failure toast when the article has no video info.
        if (publishMode == 3) {
            if (publishData != null && publishData.getTripShoot().getNodes() != null && publishData.getTripShoot().getNodes().get(0).getVideoInfo() != null) {
                long videoId = publishData.getTripShoot().getNodes().get(0).getVideoInfo().getVideoId();
                if (publishCancelled) return;
                publishVideo(videoId);
            } else {
                if (publishCancelled) return;
                CommonUtil.showToast("发布失败");
            }
        } else {
            // A non-zero progress means an upload is running; its completion callback publishes
            // once publishCancelled is false, so no second upload starts.
            if (uploadProgress > 0)
                return;

            // upload cover file
            ArrayList<CtripFileUploader.ImageUploadOption> images = new ArrayList<>();
            // The cover is uploaded first; only after it succeeds is the video uploaded by the
            // uploader that loadAbTest chose.
            Map<String, Object> map = new HashMap<>();
            map.put("filename", coverPath);
            TraceUtil.write("c_gs_tripshoot_publishvideo_videostart", map);
            CtripFileUploader.ImageUploadOption option = new CtripFileUploader.ImageUploadOption();
            option.channel = "tripshoot";
            option.filePath = coverPath;
            option.isPublic = true;
            option.needExif = true;
            option.needRotate = false;
            images.add(option);
            imageUploader = new CtripFileUploader();
            CtripFileUploader.ExtraConfig config = new CtripFileUploader.ExtraConfig();
            config.isConcurrent = false;
            TraceUtil.logDevTrace("c_gs_tripshoot_publish_picstart");
            imageUploader.uploadImageFileList(images, config, new CtripFileUploader.UploadFileListCallBack() {
                @Override
                public void process(CtripFileUploader.UploadResultInfo result) {
                }

                @Override
                public void complete(ArrayList<CtripFileUploader.UploadResultInfo> results) {
                    if (results != null && results.size() > 0 && isUploadSuccess(results.get(0))) {
                        TraceUtil.write("c_gs_tripshoot_publishvideo_coverpicsucc");
                        traceVideoUpload(videoPath);
                        // The cover's remote name is kept for publishVideo and for drafts.
                        coverFileName = results.get(0).remoteFileName;
                        if (useNewVideoUpload) {
                            uploadVideo();
                        } else {
                            uploadVideoSeparately();
                        }
                    } else {
                        TraceUtil.write("c_gs_tripshoot_publishvideo_coverpicfailed");
                        // A cover failure resets progress and reports only if publish has been
                        // tapped and not cancelled.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!publishCancelled) {
                                    uploadProgress = 0;
                                    dismissLoadingDialog();
                                    CommonUtil.showToast("发布失败");
                                }
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * Logs the video path and size on a background thread.
     */
    private void traceVideoUpload(String videoPath) {
        AsyncTaskRunner.runInBackground(() -> logVideoUpload(videoPath));
    }

    private static void logVideoUpload(String videoPath) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("videoPath", videoPath);
            params.put("videoSize", ImageSizeUtil.getFileSize(videoPath));
            TraceUtil.logDevTrace("o_dest_tripshoot_uploadVideo",params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs the path, size and error message on a background thread.
     */
    private void traceVideoFailure(String videoPath,Exception e) {
        AsyncTaskRunner.runInBackground(() -> logVideoUploadFailure(videoPath,e));
    }

    private static void logVideoUploadFailure(String videoPath,Exception e) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("videoPath", videoPath);
            params.put("videoSize", ImageSizeUtil.getFileSize(videoPath));
            params.put("errorMsg", e.getMessage());
            TraceUtil.logDevTrace("o_dest_tripshoot_uploadVideoFail",params);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reads the video upload experiment with default A; A selects UploadVideo, any other value
     * SeparateUploadVideo.
     */
    private void loadAbTest() {
        // get upload ab
        String code = HomeABManager.getAbResultByCode("210415_UCC_video", "A");
        if ("A".equalsIgnoreCase(code)) {
            useNewVideoUpload = true;
        } else {
            useNewVideoUpload = false;
        }
    }

    /**
     * URL-based upload. The uploader is created once and reused; success stores the URL and video
     * size, then publishes with id 0, so publishVideo relies on videoUrl. A null response or one
     * without URL is ignored and leaves the dialog as it is.
     */
    private void uploadVideoSeparately() {
        videoUploadStartTime = System.currentTimeMillis();
        uploadProgress = 0;
        if (separateVideoUploader == null) {
            separateVideoUploader = new SeparateUploadVideo(videoPath, new SeparateUploadVideo.VideoSeparateUploadCallback() {
                @Override
                public void fail(Exception e) {
                    traceVideoFailure(videoPath,e);
                    onUploadFailed();
                }

                @Override
                public void separateUploadComplete(VideoUploadCompleteResponse videoUploadCompleteResponse) {
                    TraceUtil.logTrace("c_gs_tripshoot_publishvideo_uploadsuccess");
                    // complete upload
                    if (videoUploadCompleteResponse == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(videoUploadCompleteResponse.url)) {
                        return;
                    }
                    videoUrl = videoUploadCompleteResponse.url;
                    if (videoUploadCompleteResponse.video != null) {
                        videoHeight = videoUploadCompleteResponse.video.height;
                        videoWidth = videoUploadCompleteResponse.video.width;
                    }
                    // publish
                    uploadProgress = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!publishCancelled) {
                                publishVideo(0L);
                            }
                        }
                    });
                }
            });

            separateVideoUploader.setProgressCallback(new IVideoProgressCallBack() {
                @Override
                public void onUpdate(int progress) {
                    // Progress below the stored value is ignored. Before the publish tap the value
                    // is only stored; after it, it is rescaled and shown.
                    if (uploadProgress <= progress) {
                        if (!publishCancelled) {
                            updateUploadProgress(progress);
                        } else {
                            uploadProgress = progress;
                        }

                    }
                }
            });
        }
        separateVideoUploader.separateUploadVideo();

    }

    /**
     * Id-based upload. Success stores the id, so a later tap publishes without uploading again,
     * and publishes now if the user has already tapped. A failure retries on the same uploader up
     * to 3 times, then calls onUploadFailed.
     */
    private void uploadVideo() {
        videoUploadStartTime = System.currentTimeMillis();
        videoRetryCount = 0;
        uploadProgress = 0;
        if (videoUploader == null) {
            TraceUtil.logDevTrace("c_gs_tripshoot_publish_videostart");
            videoUploader = new UploadVideo(videoPath, new UploadVideo.VideoUploadCallback() {
                @Override
                public void complete(long videoId, long bizType) {
                    TraceUtil.logDevTrace("c_gs_tripshoot_publish_videosuccess");
                    Map<String, String> map = new HashMap<>(1);
                    map.put("duration", "" + (System.currentTimeMillis() - videoUploadStartTime));
                    // File size in whole megabytes: 52,428,800 bytes gives 50.
                    map.put("size", "" + FileSizeUtil.getFileSize(new File(videoPath)) / 1024L / 1024L);
                    TraceUtil.logDevTrace("tripshoot_performance_uploadvideo", map);
                    uploadedVideoId = videoId;
                    videoRetryCount = 0;
                    uploadProgress = 0;
                    GSLogUtil.d("uploader==>", "upload success videoId:" + videoId);
                    // publish video
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!publishCancelled) {
                                publishVideo(uploadedVideoId);
                            }
                        }
                    });
                }

                @Override
                public void fail(Exception e) {
                    traceVideoFailure(videoPath,e);
                    TraceUtil.logDevTrace("c_gs_tripshoot_publish_videofailed");
                    if (videoRetryCount < 3) {
                        videoRetryCount++;
                        Map<String, Object> map = new HashMap<>();
                        map.put("retryCount", videoRetryCount);
                        TraceUtil.write("c_gs_tripshoot_publishvideo_fragment_retry", map);
                        if (videoUploader != null) {
                            videoUploader.uploadVideo();
                        } else {
                            onUploadFailed();
                        }
                    } else {
                        onUploadFailed();
                    }
                }
            }, "DianPing");
            videoUploader.setProgressCallback(new IVideoProgressCallBack() {
                @Override
                public void onUpdate(int progress) {
                    // ignore progress lower than what was already shown
                    if (uploadProgress <= progress) {
                        if (!publishCancelled) {
                            updateUploadProgress(progress);
                        } else {
                            uploadProgress = progress;
                        }
                    }
                }
            });
            videoUploader.uploadVideo();
        }
    }

    /**
     * Drops both uploaders and every marker of a finished upload, so the next
     * uploadVideoAndPublish uploads the current video. It runs whenever the video is replaced or
     * removed.
     */
    private void resetUploadState() {
        if (videoUploader != null) {
            videoUploader.cancelUploadVideo();
            videoUploader = null;
        }
        if (separateVideoUploader != null) {
            separateVideoUploader.cancelUploadVideo();
            separateVideoUploader = null;
        }
        uploadedVideoId = 0L;
        uploadProgress = 0;
        coverFileName = "";
        videoUrl = "";
    }

    /**
     * rescales the upload progress from the first reported value to 100
     *
     * @param progress
     */
    private void updateUploadProgress(int progress) {
        double scaledProgress;
        // The first reported value becomes the baseline and later values are scaled over what
        // remained: baseline 20, then 60 gives (60-20)/(100-20)*100 = 50. Exactly 100 is shown as
        // 100, and a value stored before the tap serves as the baseline.
        if (progress != 100) {
            if (uploadProgress <= 0) uploadProgress=progress;
            double done = progress - uploadProgress;
            double rest = 100 - uploadProgress;
            scaledProgress = done / rest * 100.0;
        } else {
            scaledProgress = progress;
        }
        updatePublishProgress((int) scaledProgress);
    }

    /**
     * On the UI thread, resets counters, cancels the id uploader and marks the URL uploader
     * failed; the dialog closes and the toast shows only if publish is still active.
     */
    private void onUploadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TraceUtil.write("c_gs_tripshoot_publishvideo_fragment_retryfail");
                videoRetryCount = 0;
                uploadProgress = 0;
                if (videoUploader != null) {
                    videoUploader.cancelUploadVideo();
                    videoUploader = null;
                }
                if (separateVideoUploader != null) {
                    separateVideoUploader.failUploadVideo();
                    separateVideoUploader = null;
                }
                if (!publishCancelled) {
                    dismissLoadingDialog();
                    CommonUtil.showToast("发布失败");
                }
            }
        });
    }

    /**
     * Tears down the page: unregisters it, deletes object.txt in the app files folder, then
     * deletes the temporary image and filter folders when draftHandled is set, or saves a draft
     * otherwise. Publishing is cancelled, the three event handlers, shared storage and the
     * foreground listener are cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterPageCode();
        if (locationManager != null) {
            locationManager.cancelLocating(locatingToken);
        }
        // delete file
        FileUtil.delFile(getFilesDir().getAbsolutePath() + File.separator + "object.txt");

        if (draftHandled) {
            TravelShotDraftManager.deleteFile(new File(ImageSaveUtil.imageDir));
            TravelShotDraftManager.deleteFile(new File(FilterFileHelper.path));
        } else {
            saveDraft();
        }
        if (datePicker != null && datePicker.isAdded()) {
            getFragmentManager().beginTransaction().remove(datePicker).commitAllowingStateLoss();
        }
        cancelPublish();
        CtripEventCenter.getInstance().unregister(
                "CTDestTRDistributeVCAddressCallback",
                "CTDestTRDistributeVCAddressCallback");
        CtripEventCenter.getInstance().unregister(
                "CTDestTRDistributeVCTagCallback",
                "CTDestTRDistributeVCTagCallback");
        CtripEventCenter.getInstance().unregister(
                "CTInputPannel_select_at_user_event",
                "CTInputPannel_select_at_user_event");
        GsTravelShootStorage.getInstance().reset();
        ForegroundCallbacks.get(getApplication()).removeListener(this);
    }

    // poi list
    @Override
    public void onPoiListLoaded(final List<GsPublishPoiItem> pois) {
        // Empty lists are ignored. In edit mode the first POI is the article's place and becomes
        // the selection; otherwise the list becomes recommendations, shown only while the label
        // still holds the hint, and source 28 picks the first at once.
        if (pois == null || pois.size() < 1)
            return;
        if (publishMode == 3) {
            selectedPoi = pois.get(0);
            if (poiNameText != null) {
                if (selectedPoi != null && selectedPoi.getPoiName() != null && !TextUtils.isEmpty(selectedPoi.getPoiName())) {
                    poiNameText.setText(selectedPoi.getPoiName());
                }
            }
        } else {
            recommendPois = pois;
            if (poiNameText != null && poiNameText.getText() != null && poiNameText.getText().toString().equals(getString(1141374993))) {
                poiRecyclerView.setVisibility(View.VISIBLE);
                poiAdapter.notifyDataSetChanged();
            }
            if (sourceType == 28L) {
                onPoiItemClicked(0);
            }
        }
    }

    /**
     * The field is set at once; the label, list hiding and topic reload are posted to the UI
     * thread, and only while poiNameText exists.
     */
    public void setSelectedPoi(GsPublishPoiItem item) {
        selectedPoi = item;
        if (poiNameText != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    poiNameText.setText(selectedPoi.getPoiName());
                    poiRecyclerView.setVisibility(View.GONE);
                    // fetch topics with poi info
                    publishPresenter.loadTopics(selectedPoi != null ? selectedPoi.getPoiType() : 0, selectedPoi != null ? selectedPoi.getPoiId() : 0L, picLon, picLat, longitude, latitude);
                }
            });
        }
    }

    // topic list
    @Override
    public void onTopicsLoaded(List<GsPublishTagItem> topics) {
        loadTopicsAsync(topics);
    }

    /**
     * Values of 0 or below keep the current limit, 5 at start.
     */
    @Override
    public void setMaxTopicCount(int maxTopicCount) {
        if (maxTopicCount > 0) {
            this.maxTopicCount = maxTopicCount;
        }
    }

    private void loadTopicsAsync(List<GsPublishTagItem> topics) {
        ThreadUtils.post(() -> updateTopicList(topics));
    }

    /**
     * Rebuilds the chip row: topics already in the content are removed, up to 6 are shown, the
     * rest stay in pendingTopics, which is the list object passed in, and addmore goes last. With
     * 9 topics, one already selected, 6 are shown and 2 wait.
     */
    private void updateTopicList(List<GsPublishTagItem> topics) {
        Set<Integer> selectedTopicIds = contentViewHolder.getSelectedTopicIds();
        pendingTopics = topics;
        List<GsPublishTagItem> visibleTopics = new ArrayList<>();
        if (pendingTopics != null) {
            // Loops backwards so removals do not shift indices still to be checked.
            for (int i = pendingTopics.size() - 1; i >= 0; i--) {
                if (selectedTopicIds.contains(pendingTopics.get(i).getTopicId())) {
                    pendingTopics.remove(i);
                }
            }

            // show at most 6 topics, keep the rest for later
            ListIterator<GsPublishTagItem> iterator = pendingTopics.listIterator();
            while (iterator.hasNext() && visibleTopics.size() < 6) {
                visibleTopics.add(iterator.next());
                iterator.remove();
            }
        }

        GsPublishTagItem addTag = new GsPublishTagItem();
        addTag.setTopicId(-9999);
        addTag.setTopicName("addmore");
        visibleTopics.add(addTag);

        topicAdapter.setData(visibleTopics);
        topicAdapter.notifyDataSetChanged();
    }

    private void addTopic(GsPublishTagItem item, boolean showToast) {
        runOnUiThread(() -> addTopicInternal(item, showToast));
    }

    private void addTopicInternal(GsPublishTagItem item, boolean showToast) {
        // When the content accepts the topic, it leaves the chip row and the waiting list, and the
        // next waiting topic takes a slot just before addmore. A row A, B, C, addmore where A is
        // picked becomes B, C, D, addmore.
        if (contentViewHolder.addTopic(item, "#".equals(draftButton.getTag()), maxTopicCount, showToast)) {
            List<GsPublishTagItem> allTopics = topicAdapter.getData();
            if (allTopics != null) {
                allTopics.remove(item);
            }
            if (pendingTopics != null) {
                pendingTopics.remove(item);
            }

            if (pendingTopics != null && !pendingTopics.isEmpty()) {
                GsPublishTagItem next = pendingTopics.remove(0);
                if (next != null && allTopics != null) {
                    allTopics.add(allTopics.isEmpty() ? 0 : allTopics.size() - 1, next);
                }
            }

            topicAdapter.notifyDataSetChanged();
        }
    }

    // article loaded for editing
    @Override
    public void onPublishInfoLoaded(GsPublish publish) {
        // Applies a loaded article: a watermarked cover locks the watermark switch, the article
        // POI is selected through onPoiListLoaded, nodes rebuild the media, title, content and
        // date are applied, then topics load for that POI. Without a trip shoot it stops after
        // storing publishData.
        LoadingHelper.dismiss(this);
        publishData = publish;
        if (publish.getTripShoot() == null) {
            return;
        }

        if (publish.getTripShoot().getCoverImage() != null) {
            waterMarked = publish.getTripShoot().getCoverImage().getIsWaterMarked();
            if (waterMarked) {
                showSwitch = false;
            }
            dragView.setWatered(waterMarked);
        }
        onPoiListLoaded(publish.getTripShoot().getPois());
        if (publish.getTripShoot().getNodes() != null) {
            restoreNodes(publish.getTripShoot().getNodes(), publish.getTripShoot().getCoverImage());
        }
        applyDraftShot(publish.getTripShoot());

        publishPresenter.loadTopics(
                selectedPoi != null ? selectedPoi.getPoiType() : 0,
                selectedPoi != null ? selectedPoi.getPoiId() : 0L,
                picLon, picLat, longitude, latitude);

    }

    /**
     * Null results are ignored. On success draftHandled blocks the draft, then edit mode opens the
     * detail page, a map entry posts MapPagePublishEvent, and other entries open the result page;
     * source 28 also posts a completion event before finishing. On failure the server text or a
     * default is shown and the page stays open.
     */
    @Override
    public void onPublishResult(GsPublish result) {
        if (result == null || result.getResult() == null)
            return;
        if (result.getResult().isResult()) {
            draftHandled = true;
            int isNew;
            if (publishMode == 3) {
                isNew = 0;
            } else {
                isNew = 1;
            }
            long publishEndTime = System.currentTimeMillis();
            Map<String, String> map = new HashMap<>(1);
            map.put("duration", "" + (publishEndTime - publishStartTime));
            TraceUtil.logDevTrace("tripshoot_performance_publish", map);
            if (publishMode == 3) {
                int isFirstPublish = result.getIsFirstPublish() ? 1 : 0;
                if (result.getRewardInfo() != null && result.getRewardInfo().getMessage() != null && !TextUtils.isEmpty(result.getRewardInfo().getMessage())) {
                    CommonUtil.showToast(result.getRewardInfo().getMessage());
                }
                if (DestinationConfigHelper.getDestinationConfig().getTravelDetailActivityUrl() != null && !TextUtils.isEmpty(DestinationConfigHelper.getDestinationConfig().getTravelDetailActivityUrl())) {
                    // Format arguments in order: result id, isNew as a boolean, activity id, and
                    // isFirstPublish as 0 or 1.
                    CTRouter.openUri(this, String.format(DestinationConfigHelper.getDestinationConfig().getTravelDetailActivityUrl() + "&id=%d&isNewPublish=%b&activityId=%d&isFirstPublish=%d", result.getResult().getResultId(), isNew == 1, GsTravelShootStorage.getInstance().getActivityId(), isFirstPublish), null);
                } else if (result.getTripShoot() != null && !TextUtils.isEmpty(result.getTripShoot().getEditDoneUrl())) {
                    CTRouter.openUri(this, result.getTripShoot().getEditDoneUrl(), null);
                } else {
                    CTRouter.openUri(this, "/rn_destination_video/main.js?CRNModuleName=destinationlive&CRNType=1&initialPage=travelRecord_detail&id=" + result.getResult().getResultId() + "&isNewPublish=" + isNew + "&activityId=" + GsTravelShootStorage.getInstance().getActivityId() + "&isFirstPublish=" + isFirstPublish, null);
                }

            } else if (fromMap) {
                JSONObject object = new JSONObject();
                try {
                    object.put("poiId", selectedPoi.getPoiId());
                    object.put("poiName", selectedPoi.getPoiName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CtripEventCenter.getInstance().sendMessage("MapPagePublishEvent", object);
            } else {
                CTRouter.openUri(this, GSEnv.basePageUrl() + "/webapp/you/tripshoot/paipai/user/publishResult?isHideNavBar=YES&navBarStyle=white&seo=0&taskIdList=" + result.getTaskIdListStr() + "&articleId=" + result.getResult().getResultId() + "&isNewPublish=" + isNew + "&timestamp=" + timestampParam + "&source=" + sourceParam, null);
            }
            if (sourceType == 28L) {
                JSONObject object = new JSONObject();
                try {
                    object.put("sourceId", GsTravelShootStorage.getInstance().getSourceId());
                    object.put("sourceType", sourceType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CtripEventCenter.getInstance().sendMessage("CTDestTSDistributeCompletedNotification", object);
            }
            finish();
        } else {
            String resultText = isNotEmpty(result.getResult().getResultText()) ? result.getResult().getResultText() : "发布失败";
            CommonUtil.showToast(resultText);
            Map<String, Object> map = new HashMap<>();
            map.put("error", resultText);
            TraceUtil.write("c_gs_tripshoot_publishphoto_failed", map);
        }
    }


    /**
     * State-loss dismissal lets it run even after the activity saved its state.
     */
    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPublishPrepared() {
        LoadingHelper.dismiss(this);
    }


    @Override
    public void clearRequest() {
        publishRequest = null;
    }

    @Override
    public void showMessage(String message) {
        CommonUtil.showToast(message);
    }

    /**
     * @param result
     */
    @Override
    public void onPoemGenerated(GsTsPoemResult result) {
        // Records success and stops the progress, then appends the poem unless current length plus
        // poem length would exceed MAX_LENGTH, in which case a notice is shown instead.
        Map<String, Object> poemDict = new HashMap<>();
        poemDict.put("status", 1);
        TraceUtil.TraceLog("o_gs_tripshoot_publishphoto_poem_status", poemDict);

        showPoemProgress(false);
        if (!TextUtils.isEmpty(result.getContent())) {
            if (contentViewHolder.getContentLength() + result.getContent().length() > ContentViewHolder.MAX_LENGTH) {
                if (!ActivityCheckUtil.isActivityAlive(this, getClass().getName())) {
                    return;
                }
                PoetDialog.newInstance("正文字数太多，诗歌放不下啦", "我知道了")
                        .show(getSupportFragmentManager());
                return;
            }
            // A non-empty body gets the poem on a new line.
            if (contentViewHolder.isEmpty()) {
                contentViewHolder.appendContent(result.getContent());
            } else {
                contentViewHolder.appendContent("\n" + result.getContent());
            }
            // Half a second later, if the page is alive, offers to add the poem's first image;
            // accepting opens the style dialog.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ActivityCheckUtil.isActivityAlive(GsTravelShotPublishActivity.this, GsTravelShotPublishActivity.this.getClass().getName())) {
                        return;
                    }
                    PoetDialog.newInstance("是否再添加诗歌配图？", "不感兴趣", "去试试",  result.getImageList()!=null&&result.getImageList().size()!=0? result.getImageList().get(0):null,new DialogListener() {
                        @Override
                        public void onNegative() {
                            TraceUtil.write("c_gs_tripshoot_publishphoto_poem_pic_cancel");
                        }

                        @Override
                        public void onPositive() {
                            TraceUtil.write("c_gs_tripshoot_publishphoto_poem_pic_confirm");
                            showPoemStyleDialog(result);
                        }

                        @Override
                        public void onNeutral() {
                        }
                    }).show(getSupportFragmentManager());
                }
            }, 500L);
        }
    }

    /**
     * Confirm passes true and save passes false to composePoemImage, both with the current
     * watermark choice.
     */
    private void showPoemStyleDialog(GsTsPoemResult result) {
        poetStyleDialog = GsTsPoetStyleDialog.getInstance(new GsTsPoetStyleDialog.StyleActionListener() {
            @Override
            public void onConfirm(String url) {
                publishPresenter.composePoemImage(url, true, waterMarked);
            }

            @Override
            public void onSave(String url) {
                publishPresenter.composePoemImage(url, false, waterMarked);
            }

            @Override
            public void onCancel() {
            }
        }, result.getImageList(), 1141047337);
        poetStyleDialog.show(getSupportFragmentManager());
    }

    /**
     * @param errorCode
     */
    @Override
    public void onPoemError(int errorCode) {
        // Records failure and stops the progress. Codes 41 and 42 get their own dialogs, and with
        // two or more photos their button reopens the photo picker; other codes show a try-later
        // dialog.
        Map<String, Object> poemDict = new HashMap<>();
        poemDict.put("status", 0);
        TraceUtil.TraceLog("o_gs_tripshoot_publishphoto_poem_status", poemDict);
        showPoemProgress(false);

        final List<GsImageInfo> selectedPhoto = dragView.getData();
        int photoCount = selectedPhoto.size();
        String dialogButtonTitle;
        if (photoCount < 2) {
            dialogButtonTitle = "我知道了";
        } else {
            dialogButtonTitle = "换张图试试";
        }
        // The listener is built once and keeps the photo list captured at the first error.
        if (poemDialogListener == null) {
            poemDialogListener = new DialogListener() {

                @Override
                public void onNegative() {
                }

                @Override
                public void onPositive() {
                }

                @Override
                public void onNeutral() {
                    showPoemDialog(selectedPhoto);
                }
            };
        }
        if (!ActivityCheckUtil.isActivityAlive(this, getClass().getName())) {
            return;
        }
        switch (errorCode) {
            case 41:
                if (photoCount < 2) {
                    PoetDialog.newInstance("照片辣眼，诗兴全无", "图片内容可能违禁",
                            1140981870, true, dialogButtonTitle)
                            .show(getSupportFragmentManager());
                } else {
                    PoetDialog.newInstance("照片辣眼，诗兴全无", "图片内容可能违禁",
                            1140981870, true, dialogButtonTitle, poemDialogListener)
                            .show(getSupportFragmentManager());
                }
                break;
            case 42:
                if (photoCount < 2) {
                    PoetDialog.newInstance("才疏学浅，不敢妄自写诗", "不支持给名人图配诗哦",
                            1140981870, true, dialogButtonTitle)
                            .show(getSupportFragmentManager());
                } else {
                    PoetDialog.newInstance("才疏学浅，不敢妄自写诗", "不支持给名人图配诗哦",
                            1140981870, true, dialogButtonTitle, poemDialogListener)
                            .show(getSupportFragmentManager());
                }
                break;
            default:
                PoetDialog.newInstance("诗仙告饶暂小憩\n求诗之人已盈门",
                        "当前服务暂不可用",
                        1140981871, false, "稍后再试")
                        .show(getSupportFragmentManager());
                break;
        }
    }

    /**
     * @param selectedImage
     */
    @Override
    public void onPoemImageSelected(GsImageInfo selectedImage) {
        if (dragView.getData().size() > 8) {
            if (!ActivityCheckUtil.isActivityAlive(this, getClass().getName())) {
                return;
            }
            PoetDialog.newInstance("图片数量超出限制，无法添加诗\n歌配图，是否保存到本地相册？", "取消", "保存",
                    new DialogListener() {
                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onPositive() {
                            publishPresenter.saveImageToAlbum(selectedImage.getOriginalUrl().substring(7), false);
                        }

                        @Override
                        public void onNeutral() {
                        }
                    }).show(getSupportFragmentManager());
        } else {
            ArrayList<GsImageInfo> list = new ArrayList<>(1);
            list.add(selectedImage);
            addImages(list, true);
        }

    }

    @Override
    public void dismissPoemStyle() {
        poetStyleDialog.dismiss();
    }

    /**
     * @param failedCount
     * @param tags
     */
    @Override
    public void onPublishImageFailed(int failedCount, Map<String, Object> tags) {
        // Traces the failure, then closes the dialog and shows a toast on the UI thread, also
        // stopping the poem progress when poems are enabled.
        Map<String, Object> paramsDict = new HashMap<>();
        paramsDict.put("totalCount", failedCount);
        paramsDict.put("erroReason", tags);
        TraceUtil.write("c_gs_tripshoot_publishphoto_picfailed", paramsDict);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                CommonUtil.showToast("发布图片失败");
                if (poetrySwitchEnabled) {
                    showPoemProgress(false);
                }
            }
        });
    }

    @Override
    public void hidePoemStyleLoading() {
        if (poetStyleDialog != null) {
            poetStyleDialog.hideLoading();
        }
    }

    /**
     * Fills the title only when it is empty, then the body. An article with empty content returns
     * right after the title, leaving the agreement box and date unchanged.
     */
    private void applyDraftShot(GsTripShot shot) {
        String draftTitle = null;
        if (shot != null && !TextUtils.isEmpty(shot.getTitle())) {
            draftTitle = shot.getTitle();
        }

        if (titleEdit != null && TextUtils.isEmpty(titleEdit.getText().toString())) {
            titleEdit.setText(draftTitle);
        }

        if (shot != null && shot.getContent() != null) {
            String draftContent = shot.getContent();
            if (TextUtils.isEmpty(draftContent)) {
                return;
            }
            contentViewHolder.setContent(draftContent);
        }

        agreementCheck.setSelected(true);
        if (shot != null) {
            shootTime = shot.getShootTime();
            shootDate = shot.getShootTimeDisplay();
            refreshDateText();
        }
    }

    /**
     * photo refresh
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            // super is called only for successful results that carry data.
            super.onActivityResult(requestCode, resultCode, data);
            // Edited photos replace the whole list; added photos are appended.
            if (requestCode == editPhotoRequestCode) {
                Bundle bundle = data.getBundleExtra("bundle_image");
                if (bundle == null) {
                    return;
                }
                currentImages = (ArrayList<GsImageInfo>) bundle.getSerializable("image_list");
                setImageList(currentImages);
            } else if (requestCode == addPhotoRequestCode) {
                Bundle bundle = data.getBundleExtra("bundle_image");
                if (bundle == null) {
                    return;
                }
                addImages((ArrayList<GsImageInfo>) bundle.getSerializable("image_list"), false);
            } else if (requestCode == 212) {
                Bundle bundle = data.getBundleExtra("MEDIA_VIDEO_TRIM_BACK_CONTENT_COVER");
                if (bundle == null) {
                    return;
                }
                deleteVideoFile();
                if (!bundle.containsKey("video_path")) {
                    videoPath = "";
                    coverPath = "";
                    resetUploadState();
                    clearVideoPreview();
                    return;
                }
                videoPath = bundle.getString("video_path");
                coverPath = bundle.getString("video_cover_path");
                videoLandscape = bundle.getBoolean("is_video_land", false);
                showVideoPreview();
                resetUploadState();
                uploadVideoAndPublish();
            } else if (requestCode == 101) {
                if (data.getStringExtra(GsTravelShootEnterActivity.mediaVideoList) != null) {
                    videoPath = data.getStringExtra(GsTravelShootEnterActivity.mediaVideoList);
                }
                if (data.getStringExtra(GsTravelShootEnterActivity.mediaVideoCover) != null) {
                    coverPath = data.getStringExtra(GsTravelShootEnterActivity.mediaVideoCover);
                }
                videoLandscape = data.getBooleanExtra(GsTravelShootEnterActivity.mediaVideoLand, false);
                publishMode = data.getIntExtra(publishStatusKey, 2);
                showVideoPreview();
                resetUploadState();
            }
        }
    }

    /**
     * An empty list makes the drag view show no cover while keeping the paths.
     */
    private void clearVideoPreview() {
        ArrayList<GsImageInfo> imageInfos = new ArrayList<>(1);
        dragView.setDataVideo(imageInfos, 2, videoPath, videoLandscape, coverPath, latitude, longitude);
    }

    /**
     * @param imageInfos
     */
    private void setImageList(ArrayList<GsImageInfo> imageInfos) {
        dragView.setData(imageInfos, latitude, longitude);
    }

    private void addImages(ArrayList<GsImageInfo> images, boolean delay) {
        dragView.addData(images, delay);
    }

    /**
     * The first 4 characters of the hint get one color at 15dp, the rest another at 14dp, so the
     * hint must be at least 4 characters. validatePublish and onPoiListLoaded compare the label
     * with this text.
     */
    private void setSpannableHint() {
        SpannableString ss = new SpannableString(getString(1141374993));
        ForegroundColorSpan headColor = new ForegroundColorSpan(getColor(2131099740));
        AbsoluteSizeSpan headSize = new AbsoluteSizeSpan(15, true);
        ss.setSpan(headColor, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(headSize, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan tailColor = new ForegroundColorSpan(getColor(2131099744));
        AbsoluteSizeSpan tailSize = new AbsoluteSizeSpan(14, true);
        ss.setSpan(tailColor, 4, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(tailSize, 4, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        poiNameText.setText(ss);
    }


    @Override
    protected void initParams() {

    }

    /**
     * Back never leaves directly: it closes the quick-tag input and shows the leave dialog.
     */
    @Override
    public void onBackPressed() {
        if (quickTagViewHolder != null) {
            quickTagViewHolder.dismissInput();
        }
        showCancelDialog();
    }

    /**
     * The back key is consumed here too, so the leave dialog shows without onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (quickTagViewHolder != null) {
                quickTagViewHolder.dismissInput();
            }
            showCancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes the local video file only in mode 2.
     */
    public void deleteVideoFile() {
        if (publishMode == 2 && isNotEmpty(videoPath)) {
            FileUtil.delFile(videoPath);
        }
    }

    public boolean isNotEmpty(String path) {
        return path != null && !TextUtils.isEmpty(path);
    }

    /**
     * Edit mode never saves a draft. The snapshot includes the upload markers (video id, cover
     * file name, URL) so a restored draft skips a finished upload. onDestroy and
     * onBecameBackground call it.
     */
    public void saveDraft() {
        if (publishMode == 3)
            return;
        GsPublishDraftInfo draftInfo = new GsPublishDraftInfo();
        draftInfo.setCheckWater(watermarkCheck.isSelected());
        draftInfo.setContentText(contentViewHolder.getContent());
        draftInfo.setGsImageInfos(dragView.getData());
        draftInfo.setTime(shootDate);
        draftInfo.setPois(selectedPoi);
        draftInfo.setVideoPath(videoPath);
        draftInfo.setVideoCover(coverPath);
        draftInfo.setType(publishType);
        draftInfo.setVideoLand(videoLandscape);
        draftInfo.setStatus(publishMode);
        draftInfo.setVideoId(uploadedVideoId);
        draftInfo.setVideoCoverFn(coverFileName);
        draftInfo.setTitleText(titleEdit.getText().toString());
        draftInfo.setVideoUrl(videoUrl);
        draftInfo.setSourceType(sourceType);

        TravelShotDraftManager.saveDraft(this, draftInfo);
    }

    /**
     * Topic ids are joined each with a trailing comma, so two ids give a,b, ; poiID and destID
     * default to 0 without a place.
     */
    private void saveDraftTrace(String traceKey) {
        Map<String, Object> paramsDict = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        Set<Integer> selectedIds = contentViewHolder.getSelectedTopicIds();
        for (Integer selectedId : selectedIds) {
            builder.append(selectedId.intValue());
            builder.append(",");
        }
        paramsDict.put("poiID", selectedPoi != null ? selectedPoi.getPoiId() : 0L);
        paramsDict.put("topicID", builder.toString());
        paramsDict.put("destID", selectedPoi != null ? selectedPoi.getDistrictId() : 0L);
        TraceUtil.write(traceKey, paramsDict);
    }

    /**
     * Builds the same parameters as saveDraftTrace but logs through TraceLog.
     */
    private void traceWithContext(String key) {
        Map<String, Object> paramsDict = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        Set<Integer> selectedIds = contentViewHolder.getSelectedTopicIds();
        for (Integer selectedId : selectedIds) {
            builder.append(selectedId.intValue());
            builder.append(",");
        }
        paramsDict.put("poiID", selectedPoi != null ? selectedPoi.getPoiId() : 0L);
        paramsDict.put("topicID", builder.toString());
        paramsDict.put("destID", selectedPoi != null ? selectedPoi.getDistrictId() : 0L);
        TraceUtil.TraceLog(key, paramsDict);
    }

    @Override
    public void onBecameForeground() {

    }

    /**
     * Saves a draft when the app goes to the background, unless it is already handled or nothing
     * was entered.
     */
    @Override
    public void onBecameBackground() {
        if (!draftHandled && !isContentEmpty()) {
            saveDraft();
        }
    }

    /**
     * The topic button in the content opens the picker with the # flag.
     */
    @Override
    public void onTopicInputClick() {
        TraceUtil.write("c_gs_tripshoot_publish_topicinput");
        openTopicSelect("#");
    }

    /**
     * Returns false, so messages go to the Handler's own handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }


    /**
     * Adapter over recommendPois; it reads the field on every call, so notifyDataSetChanged after
     * replacing the list is enough.
     */
    class PoiListAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(1141047358, parent,false);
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
            return recommendPois == null ? 0 : recommendPois.size();
        }

        class PoiViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            View divider;

            public PoiViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(1141506337);
                divider = itemView.findViewById(1141506438);
            }

            /**
             * Only the first item shows the divider.
             */
            public void bind(int position) {
                if (position == 0) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
                nameView.setText(recommendPois.get(position).getPoiName());
            }
        }
    }

}
