/*
 * Runs the screen where a user composes a circle post (text, several photos or one video, a place,
 * a shooting date, a circle tag, a watermark toggle and the rules consent) and then publishes it
 * through the presenter or saves it as a local draft. Launch extras become ids. The presenter
 * answers with draft data through onDraftLoaded and onDraftRefreshed, which copy it into
 * publishDto, imageInfos, videoInfo, poiItem and the drag list. User actions mutate those same
 * fields, and on send validateRequiredFields and buildPublishPayload turn them into the request
 * passed to presenter.publish. Places come back through an event-center callback relayed via a
 * Handler, media edits through onActivityResult with request codes 10, 11 and 12, and onDestroy
 * removes temporary media unless a draft was saved.
 */
package ctrip.android.destination.story.travelshot.circlepubish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.destination.R;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirDragListDo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirPbDto;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirPublish;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirQZInfoDto;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirQZTagDto;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirQuanziInfoSummary;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirTagDto;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirVideoInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCoverImage;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishNode;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublishPoiItem;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPhotoEditModel;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsVideoInfo;
import ctrip.android.destination.story.ItemSpaceDecoration;
import ctrip.android.destination.story.select.query.GpsExifHelper;
import ctrip.android.destination.story.select.picker.MediaSelector;
import ctrip.android.destination.story.travelshot.circlepubish.model.CircleTagModel;
import ctrip.android.destination.story.travelshot.util.AsyncTaskRunner;
import ctrip.android.destination.story.travelshot.util.DateFormatUtil;
import ctrip.android.destination.story.travelshot.util.EmojiUtil;
import ctrip.android.destination.story.travelshot.util.TravelShotDraftManager;
import ctrip.android.destination.story.travelshot.util.TravelShotPaths;
import ctrip.android.destination.story.travelshot.base.GsBaseActivity;
import ctrip.android.destination.story.travelshot.photoviewer.GsTsPhotoEditActivity;
import ctrip.android.destination.story.travelshot.publish.ui.CommonClickableSpan;
import ctrip.android.destination.story.travelshot.publish.ui.view.GsCircleDragListView;
import ctrip.android.destination.story.travelshot.widget.GsDateaPicker;
import ctrip.android.destination.story.travelshot.widget.GsTsPublishCancelDialogFragment;
import ctrip.android.destination.story.video.GsTravelShootVideoTrimActivity;
import ctrip.android.destination.story.video.util.DensityUtil;
import ctrip.android.destination.view.GsCommonDialogFragment;
import ctrip.android.destination.view.GsLoadingDialogFragment;
import ctrip.android.destination.view.util.GSDateUtil;
import ctrip.android.destination.view.util.GSEnv;
import ctrip.android.destination.view.util.GsTravelShootPreferencesUtil;
import ctrip.android.destination.view.util.TraceUtil;
import ctrip.android.destination.view.widget.GsLoadingDialogCloseCallback;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.business.page.CtripPageManager;
import ctrip.business.util.CheckDoubleClick;
import ctrip.business.util.FileUtil;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.imm.CtripInputMethodManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布到圈子页 Activity
 *
 * 功能：
 * - 支持新建图文/视频发布到圈子
 * - 支持编辑已有草稿
 * - 支持选择圈子标签、地点、拍摄日期
 * - 支持添加水印
 * - 支持拖拽排序图片列表
 * - 支持从视频编辑页返回
 *
 * 业务流程：
 * 1. 加载草稿或编辑数据，editType 为 0 表示新建，1 表示编辑
 * 2. 用户选择/编辑内容后点击发布，或离开时保存草稿
 * 3. 发布成功后发送发布事件
 */
public class GsCirPbActivity extends GsBaseActivity implements View.OnClickListener, CirclePublishContract.PublishView,
        GsCircleDragListView.CircleDragListener, GsDateaPicker.DateSelectListener, GsLoadingDialogCloseCallback {

    /**
     * 发布内容输入框的类型标识
     */
    static final Integer TYPE_CONTENT = 0;

    /**
     * 发布媒体(图片/视频)的类型标识
     */
    static final Integer TYPE_MEDIA = 1;

    /**
     * 关联圈子的类型标识
     */
    static final Integer TYPE_QUANZI = 2;

    /**
     * 协议同意复选框的类型标识
     */
    static final Integer TYPE_PROTOCOL = 3;

    /**
     * 缺失项集合，用于校验时收集未填写项
     */
    private static final List<Integer> missingItems = new ArrayList<>(5);

    // ==================== UI 组件 ====================
    private ImageView backButton; // 返回按钮
    private TextView publishButton; // 发布按钮
    private GsCircleDragListView dragListView; // 图片拖拽列表
    private EditText contentEdit; // 发布内容输入框

    private RelativeLayout addPoiLayout; // 添加地点布局

    private TextView poiNameText; // 地点名称显示
    private LinearLayout quanziLayout; // 圈子布局
    private TextView quanziNameText; // 圈子名称显示
    private RecyclerView recyclerView; // 标签列表
    private LinearLayout quanziTagLayout; // 标签容器

    private RelativeLayout datePanel; // 日期面板
    private TextView locationText; // 位置文本
    private TextView dateText; // 日期文本
    private TextView watermarkHint; // 水印提示文本
    private ImageView watermarkIcon; // 水印图标

    private LinearLayout protocolLayout; // 协议布局
    private TextView protocolCheck; // 协议复选框
    private TextView protocolText; // 协议文本

    private GsTsPublishCancelDialogFragment cancelDialog; // 取消确认对话框
    private GsCommonDialogFragment leaveDialog; // 离开确认对话框
    private GsLoadingDialogFragment loadingDialog; // 加载对话框

    /**
     * Bound to the same view id as dateText in initParams, so both fields point at one TextView.
     */
    private TextView sendText; // 发送文本(与dateText相同)
    private ImageView mediaIcon; // 媒体类型图标

    // ==================== 数据相关 ====================
    private GsCirVideoInfo videoInfo; // 视频信息
    /**
     * Kept in the same order as the drag list: onItemMoved swaps entries in place, and
     * syncImageOrder rebuilds the list from the on-screen order before the photo editor opens.
     */
    private List<GsImageInfo> imageInfos = new ArrayList<>(); // 图片信息列表
    /**
     * Replaced wholesale when the presenter delivers a draft (onDraftLoaded, or onDraftRefreshed
     * with force); the other methods then read and write this instance.
     */
    private GsCirPbDto publishDto = new GsCirPbDto(); // 发布数据对象
    /**
     * A poiId of 0 means no place is chosen; fillPublishDto and buildPublishPayload only put this
     * item into the place list when its id is non-zero.
     */
    private GsPublishPoiItem poiItem = new GsPublishPoiItem(); // 当前地点
    private CircleTagModel tagModel = new CircleTagModel(false);
    /**
     * Starts as an empty list handed to the adapter; onQuanziSummaryLoaded swaps in the loaded
     * tags and pushes them to the adapter through setTags.
     */
    private List<GsCirTagDto> quanziTags = new ArrayList<>(); // 圈子标签列表
    private String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Parsed from the launch extras and passed to the presenter in init and loadDraft; stays 0
     * when the extra is absent.
     */
    private long articleId; // 发布 ID(草稿/编辑ID)
    private long quanziId; // 圈子 ID
    private String quanziName; // 圈子名称
    private long initPoiId; // 初始地点 ID
    private long initDistrictId; // 初始地点区域 ID
    private long initPoiType; // 初始地点类型
    private String initPoiName; // 初始地点名称
    /**
     * Assigned only in onDraftLoaded from the presenter's answer, so it stays 0 (new post) until
     * that callback runs.
     */
    private int editType; // 编辑类型: 0=新建, 1=编辑

    // ==================== 状态变量 ====================
    String quanziTitleFormat = "发布到圈子\"%s\""; // 圈子标题格式
    /**
     * Set just before a draft is written; onDestroy reads it to decide whether the temporary photo
     * and edit folders and the video file are deleted.
     */
    boolean draftSaved = false; // 是否已保存草稿，保存后不删除缓存文件
    private double longitude; // 当前经度
    private double latitude; // 当前纬度
    /**
     * Filled from the EXIF GPS data of the first photo in refreshShootTime and sent to the place
     * page; resetLocation puts both back to 0.
     */
    double picLon = 0; // 图片经度
    double picLat = 0; // 图片纬度
    private GsCirQZTagDto quanziTag; // 当前选中的圈子标签
    private GsDateaPicker datePicker; // 日期选择器
    /**
     * Created in initViews without an explicit Looper, so it delivers on the thread that ran
     * initViews; it applies place selections to poiItem.
     */
    private Handler handler; // 消息处理器

    // ==================== Presenter ====================
    CirclePublishContract.Presenter presenter = new PublishPresenterImpl();

    /**
     * Tracks the selected tag; fillPublishDto and buildPublishPayload read it through
     * getSelectedTag.
     */
    private CircleTagAdapter adapter; // RecyclerView 适配器

    /**
     * 启动发布页(新建模式)
     *
     * @param activity 上下文
     * @param articleId 文章ID(草稿ID)
     * @param quanziId 圈子ID
     * @param quanziName 圈子名称
     * @param poiId 地点ID
     * @param districtId 地点区域ID
     * @param poiName 地点名称
     * @param poiType 地点类型
     */
    public static void startWithPublishIds(FragmentActivity activity, long articleId, long quanziId, String quanziName, long poiId, long districtId, String poiName, long poiType) {
        // Each id is turned into a decimal string with + "", and initViews parses them back with
        // Long.parseLong; a value of 0 travels as "0".
        Intent intent = new Intent(activity, GsCirPbActivity.class);
        intent.putExtra("circle_publish_id", articleId + "");
        intent.putExtra("circle_publish_id_qz", quanziId + "");
        intent.putExtra("circle_publish_name_qz", quanziName);
        intent.putExtra("circle_publish_poi_name", poiName);
        intent.putExtra("circle_publish_poi_district_id", districtId + "");
        intent.putExtra("circle_publish_poi_id", poiId + "");
        intent.putExtra("circle_publish_poi_type", poiType + "");
        Log.i("zed>>>", "artcleId:" + articleId + "   quanziId:" + quanziId + "   quanziName:" + quanziName);
        activity.startActivity(intent);
    }

    /**
     * 基于视频信息启动发布页
     *
     * @param activity 上下文
     * @param info 视频信息
     */
    public static void startWithVideo(FragmentActivity activity, GsCirVideoInfo info) {
        // Calls toString on info, so info must be non-null.
        Log.i("zed>>>", info.toString());
        Intent intent = new Intent(activity, GsCirPbActivity.class);
        // Read back in loadData on a fresh launch, or in onNewIntent when an existing instance
        // receives the new intent.
        intent.putExtra("new_intent_data_video", info);
        activity.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see these newest extras rather than
        // the launch ones.
        setIntent(intent);
        Log.i("zed>>>", "onnewintent intent==null?" + (intent == null));
        if (intent == null) return;

        // Only a video extra changes state here; other extras on a reused instance are ignored.
        GsCirVideoInfo newVideo = (GsCirVideoInfo) intent.getSerializableExtra("new_intent_data_video");
        if (newVideo != null) {
            setVideoInfo(newVideo);
            refreshVideoDragList();
        }
    }

    /**
     * 初始化位置，获取当前位置用于设置媒体地理位置
     */
    private void initLocation() {
        // Either cached coordinate equal to -180 makes the code start a fresh location request;
        // otherwise the cached pair is used immediately.
        if (CTLocationUtil.getCachedLatitude() == -180 || CTLocationUtil.getCachedLongitude() == -180) {
            // The result arrives later in LocationCallback; until then latitude and longitude keep
            // their default 0, which is what publish and the place page use.
            startLocating();
        } else {
            latitude = CTLocationUtil.getCachedLatitude();
            longitude = CTLocationUtil.getCachedLongitude();
        }
    }

    /**
     * 开始定位
     */
    private void startLocating() {
        // The request is asynchronous; LocationCallback writes the coordinates into this
        // activity's fields once a fix arrives.
        CTLocationManager locationManager = CTLocationManager.getInstance(getContext());
        // Mock locations are switched off before the request starts.
        CTLocationUtil.setSysMockEnable(false);
        LocationCallback locationListener = new LocationCallback();
        locationManager.startLocating("GS_DEST", 3000, false, locationListener, false);
    }

    /**
     * Reads launch extras, builds the place Handler, starts location and wires the presenter; the
     * presenter must be initialised after the ids are parsed because init receives them.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void initViews() {

        // 从 Intent 获取初始参数
        if (getIntent() != null) {
            // The ids travel as strings (see startWithPublishIds) and are parsed with
            // Long.parseLong. A non-numeric string throws NumberFormatException.
            if (getIntent().getStringExtra("circle_publish_id") != null)
                articleId = Long.parseLong(getIntent().getStringExtra("circle_publish_id"));
            // Each extra is parsed only when present, so a missing id keeps the field's default 0.
            if (getIntent().getStringExtra("circle_publish_id_qz") != null)
                quanziId = Long.parseLong(getIntent().getStringExtra("circle_publish_id_qz"));
            if (getIntent().getStringExtra("circle_publish_poi_id") != null)
                initPoiId = Long.parseLong(getIntent().getStringExtra("circle_publish_poi_id"));
            if (getIntent().getStringExtra("circle_publish_poi_district_id") != null)
                initDistrictId = Long.parseLong(getIntent().getStringExtra("circle_publish_poi_district_id"));
            if (getIntent().getStringExtra("circle_publish_poi_type") != null)
                initPoiType = Long.parseLong(getIntent().getStringExtra("circle_publish_poi_type"));
            // These two may be null when the activity was started with a video instead of ids.
            quanziName = getIntent().getStringExtra("circle_publish_name_qz");
            initPoiName = getIntent().getStringExtra("circle_publish_poi_name");
            Log.i("zed>>>", "initData artcleId:" + articleId + "   quanziId:" + quanziId + "   quanziName:" + quanziName);
        }

        // 初始化消息处理器，用于处理地点选择回调
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The Bundle carries a serialized GsPublishPoiItem under "address", built in
                // registerCallbacks.
                super.handleMessage(msg);
                Bundle data = msg.getData();
                if (data != null) {
                    // A message without an "address" entry leaves the current place unchanged.
                    GsPublishPoiItem item = (GsPublishPoiItem) data.get("address");
                    if (item != null) {
                        // Copies values into the existing poiItem instead of replacing it, so
                        // other holders of this reference see the new place.
                        poiItem.setDistrictId(item.getDistrictId());
                        poiItem.setPoiId(item.getPoiId());
                        poiItem.setPoiName(item.getPoiName());
                        poiItem.setPoiType(item.getPoiType());
                        // The place label is updated only after all four values are copied.
                        refreshPoiName();
                    }
                }
            }
        };

        // Uses the cached fix when one exists, otherwise triggers an asynchronous lookup.
        initLocation();
        if (presenter != null) {
            presenter.attachView(this);
            // Hands over the parsed ids and the circle name; later draft callbacks (onDraftLoaded,
            // onDraftRefreshed, onQuanziSummaryLoaded) come back through the view attached on the
            // line above.
            presenter.init(articleId, this, quanziId, quanziName);
        }
    }

    @Override
    protected void loadData() {
        // Passes the current editType, which is only assigned once onDraftLoaded runs; the
        // presenter's answer then arrives through that callback.
        presenter.loadDraft(editType, articleId);
        // A video passed at launch fills the drag list directly with a single video item.
        GsCirVideoInfo startVideo = (GsCirVideoInfo) getIntent().getSerializableExtra("new_intent_data_video");
        if (startVideo != null) {
            setVideoInfo(startVideo);
            refreshVideoDragList();
        }
    }

    @Override
    protected void initData() {
        // All these views route to onClick, which tells them apart by view id.
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        dragListView.setListener(this);
        dateText.setOnClickListener(this);
        watermarkIcon.setOnClickListener(this);
        addPoiLayout.setOnClickListener(this);
        protocolCheck.setOnClickListener(this);

        // The text watcher, the place event and page registration need the views found in
        // initParams, so they run here, not earlier.
        setupTextWatcher();
        registerCallbacks();
        setupPageTracking();
    }

    /**
     * 设置文本输入监听器和触摸监听器
     *
     * <p>功能：
     * - 字数限制(3000字)
     * - 根据输入状态启用/禁用发布按钮
     * - 修复EditText在ScrollView中的滑动冲突
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTextWatcher() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            // The latest full text, captured in onTextChanged and measured in afterTextChanged.
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the whole sequence so afterTextChanged can check its length against the
                // 3000 limit.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Selection ends are read before any trimming so the cursor can be put back
                // afterwards.
                editStart = contentEdit.getSelectionStart();
                editEnd = contentEdit.getSelectionEnd();
                // When the text goes past 3000 characters, the character just before the cursor is
                // removed and the text is set again.
                if (temp.length() > 3000) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editEnd;
                    contentEdit.setText(s);
                    contentEdit.setSelection(tempSelection);
                }

                // Text that is only whitespace counts as empty, so it does not enable sending on
                // its own.
                if (s != null && !TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(s.toString().trim())) {
                    // 有内容，可以发布
                    if (!publishButton.isSelected()) {
                        // The isSelected check above avoids repeating the style change on every
                        // keystroke once the button is active.
                        publishButton.setSelected(true);
                        publishButton.setEnabled(true);
                        publishButton.setTextColor(Color.parseColor("#ffffffff"));
                    }
                } else {
                    // 检查是否有媒体
                    if (dragListView.isEmpty()) {
                        // 没有内容也没有媒体，禁用按钮
                        if (publishButton.isSelected()) {
                            // Clearing the text disables sending only when the drag list holds no
                            // media, so a post with media but no text stays sendable.
                            publishButton.setSelected(false);
                            publishButton.setEnabled(false);
                            publishButton.setTextColor(Color.parseColor("#FF999999"));
                        }
                    }
                }
            }
        });

        // 修复 EditText 在 ScrollView 中的触摸事件冲突
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            // Stops the surrounding scroll container from taking the gesture while the finger is
            // down or moving inside the input, and gives it back on release.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false lets the EditText still process the event for cursor placement
                // and its own scrolling.
                return false;
            }
        });
    }

    /**
     * 注册地点选择页返回数据的事件回调
     */
    private void registerCallbacks() {
        // Registered under the same name and id that unregisterCallbacks removes in onDestroy.
        CtripEventCenter.getInstance().register(
                "CTDestTRDistributeVCAddressCallback",
                "CTDestTRDistributeVCAddressCallback",
                new CtripEventCenter.OnInvokeResponseCallback() {
                    public void invokeResponseCallback(String callbackId, final JSONObject body) {
                        Log.i("zed>>>", "select poi back json body = " + body.toString() + "Thread name:" + Thread.currentThread().getName());
                        // Work is moved to the UI thread because the callback's thread is not
                        // known; the log prints it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (body != null) {
                                    String addrName = null;
                                    long addrId = 0;
                                    int addrType = 0;
                                    long districtId = 0;
                                    try {
                                        // Absent keys leave the defaults of null name and 0 for
                                        // id, type and district.
                                        if (body.has("poiType")) addrType = body.getInt("poiType");
                                        if (body.has("poiId")) addrId = body.getLong("poiId");
                                        if (body.has("poiName")) {
                                            addrName = body.getString("poiName");
                                            // 检查用户选择的地点名称是否包含表情符号，如果有则提示不支持
                                            if (!TextUtils.isEmpty(addrName) && EmojiUtil.containsEmoji(addrName)) {
                                                // A place name with emoji is rejected and the
                                                // current place is left as it was.
                                                CommonUtil.showToast("添加地点不支持添加表情~");
                                                return;
                                            }
                                        }
                                        if (body.has("districtId")) {
                                            districtId = body.getLong("districtId");
                                        }
                                    } catch (JSONException e) {
                                        // On a JSON error, values parsed before it are kept and
                                        // the partly filled item is still sent on.
                                        e.printStackTrace();
                                    }
                                    // The place is packed into a Message so the Handler applies it
                                    // on the next pass of the main loop.
                                    Message msg = Message.obtain();
                                    GsPublishPoiItem item = new GsPublishPoiItem();
                                    item.setPoiId(addrId);
                                    item.setPoiName(addrName);
                                    item.setPoiType(addrType);
                                    item.setDistrictId(districtId);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("address", item);
                                    msg.setData(bundle);
                                    // handleMessage copies these four values into poiItem and
                                    // refreshes the label.
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 注册页面追踪
     */
    private void setupPageTracking() {
        // The page id is attached to this activity and any earlier callback under the same page
        // name is removed before the native page is added.
        ActivityStack.setActivityID(this, "CTCirclePublishPage");
        CtripPageManager.instance().removePageCallback("CTCirclePublishPage");
        CtripPageManager.instance().addNativePage("CTCirclePublishPage");
    }

    /**
     * 取消注册页面追踪
     */
    private void teardownPage() {
        // Called from onDestroy to undo the registration done in setupPageTracking.
        ActivityStack.removeActivity(this);
        CtripPageManager.instance().removePageCallback("CTCirclePublishPage");
    }

    /**
     * 刷新地点显示
     */
    private void refreshPoiName() {
        // A null name from a failed parse simply clears the label.
        poiNameText.setText(poiItem.getPoiName());
    }

    @Override
    protected void initParams() {
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.gs_cir_pb_layout);
        Log.i("zed>>>", "init view");

        // 初始化视图组件
        backButton = (ImageView) findViewById(R.id.gs_cir_back);
        // Every view field used by the later setup methods is bound in this method, so it must run
        // first.
        publishButton = (TextView) findViewById(R.id.gs_cir_send);
        recyclerView = (RecyclerView) findViewById(R.id.gs_cir_quanzi_rv);


        quanziTagLayout = (LinearLayout) findViewById(R.id.quanzi_tag_layout);
        contentEdit = (EditText) findViewById(R.id.gs_cir_publish_input2);
        dragListView = (GsCircleDragListView) findViewById(R.id.dragx_listview2);

        addPoiLayout = (RelativeLayout) findViewById(R.id.gs_cir_pb_poi_layout2);
        datePanel = (RelativeLayout) findViewById(R.id.gs_cir_date_panel);

        locationText = (TextView) findViewById(R.id.lo_icon);
        dateText = (TextView) findViewById(R.id.date_send_text);
        watermarkHint = (TextView) findViewById(R.id.tv_add_water_toast);
        watermarkIcon = (ImageView) findViewById(R.id.iv_add_watermark);

        poiNameText = (TextView) findViewById(R.id.gs_cir_pb_poi_name3);
        mediaIcon = (ImageView) findViewById(R.id.iv_add_media1);
        quanziNameText = (TextView) findViewById(R.id.gs_cir_quanzi_name1);
        quanziLayout = (LinearLayout) findViewById(R.id.gs_cir_quanzi_layout);
        protocolText = (TextView) findViewById(R.id.commit_info);
        protocolCheck = (TextView) findViewById(R.id.iv_check_right);
        protocolLayout = (LinearLayout) findViewById(R.id.gs_cir_agree1_layout);
        // Uses the same id as dateText, so sendText is the date label.
        sendText = (TextView) findViewById(R.id.date_send_text);

        // 初始化发布按钮状态为禁用
        publishButton.setEnabled(false);
        // Sending starts disabled and grey; the text watcher or onMediaTypeChanged enables it.
        publishButton.setSelected(false);
        publishButton.setTextColor(Color.parseColor("#FF999999"));

        // 初始化水印图标为选中状态
        watermarkIcon.setSelected(true);

        // The tag list and the rules text need the views bound above.
        setupRecyclerView();
        setupProtocolText();
    }

    /**
     * 设置协议文本和协议同意状态
     */
    private void setupProtocolText() {
        String protocolStr;
        // The stored flag is set by markProtocolAgreed on the first validated send, so later
        // visits start with the box already checked and the shorter wording.
        if (GsTravelShootPreferencesUtil.getInstance().getBoolean("sp_cir_protocal_agreed", false)){
            protocolCheck.setSelected(true);
            protocolStr = "点击发布表示已阅读并同意《悦游兴趣圈平台用户规则》";
         } else {
            protocolCheck.setSelected(false);
            protocolStr = "勾选表示已阅读并同意《悦游兴趣圈平台用户规则》";
        }
        SpannableStringBuilder span = new SpannableStringBuilder(protocolStr);
        // Both wordings contain this bracket, so start is never -1; the link runs from the bracket
        // to the end of the string.
        int start = protocolStr.indexOf("《");
        int end = protocolStr.length();

        // A LinkMovementMethod is needed for the clickable span to receive taps.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        // 添加可点击的链接
        span.setSpan(new CommonClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Opens the rules page relative to the environment's base page URL through the
                // router.
                CTRouter.openUri(GsCirPbActivity.this, GSEnv.basePageUrl() + "/webapp/you/destination_circle/circle/user/userAgreement?seo=0&isHideNavBar=YES&navBarStyle=white", null);
            }
        },start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置前部分文字颜色
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置链接颜色
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#2698F7")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The movement method is set again before the styled text is applied.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setText(span);
    }

    /**
     * 设置标签 RecyclerView
     */
    private void setupRecyclerView() {
        // Spacing values are converted from dp to pixels for the item decoration.
        int HorizontalSpacing = DensityUtil.dp2px(this, 14);
        int VticalSpacing = DensityUtil.dp2px(this, 8);
        // Tags scroll horizontally in one row.
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(lm);
        recyclerView.addItemDecoration(new ItemSpaceDecoration(this, 0, VticalSpacing, HorizontalSpacing));
        // The adapter begins with the empty quanziTags list; showQuanziTags later supplies the
        // loaded tags.
        adapter = new CircleTagAdapter(quanziTags);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean isActive() {
        // Reports false once the activity is destroyed.
        return !isDestroyed();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        // 处理快速点击
        if (CheckDoubleClick.isFastDoubleClick()) {
            // Rapid repeat taps are ignored before any branch runs, including the send button.
            return;
        }
        int id = v.getId();
        if (id == R.id.gs_cir_back) {
            onBackRequested();
        } else if (id == R.id.gs_cir_send) {
            // The click is tracked before validation so failed attempts are counted too.
            CirclePublishTracker.tracePublishClick();
            if (validateRequiredFields()) {
                // The loading dialog appears before the payload is built and stays until
                // dismissLoadingDialog runs.
                showLoadingDialog();
                // Consent is stored only after validation passed, which required the box to be
                // checked.
                markProtocolAgreed();
                // buildPublishPayload sets the media type again from the same drag list.
                publishDto.setMediaType(dragListView.getMediaType());
                buildPublishPayload();
                // Results return through onUploadProgress, onPublishSuccess or onPublishFailed.
                presenter.publish(editType, publishDto);
            } else {
                // Validation has already shown its toast and highlight by this point.
                CirclePublishTracker.tracePublishCheckFail();
            }
        } else if (id == R.id.iv_check_right) {
            // Only the checkbox state changes; the wording chosen in setupProtocolText stays as it
            // was.
            protocolCheck.setSelected(!protocolCheck.isSelected());
        } else if (id == R.id.date_send_text) {
            CirclePublishTracker.traceDateClick();
            // The keyboard is hidden first and the picker opens 50 ms later.
            CtripInputMethodManager.hideSoftInput(GsCirPbActivity.this);
            AsyncTaskRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDatePicker();
                }
            }, 50);

        } else if (id == R.id.iv_add_watermark) {
            CirclePublishTracker.traceWatermarkClick();
            // The new state is read later by isWatermarked when photos are picked, saved or
            // published.
            watermarkIcon.setSelected(!watermarkIcon.isSelected());
        }else if (id == R.id.gs_cir_pb_poi_layout2) {
            CirclePublishTracker.tracePoiClick();
            // false means custom places are not filtered out; the chosen place arrives through the
            // event registered in registerCallbacks.
            openAddressPicker(false);

        }
    }

    /**
     * 标记协议已同意
     */
    private void markProtocolAgreed() {
        // Writes the flag only once, on the first send that passes validation.
        if (!GsTravelShootPreferencesUtil.getInstance().getBoolean("sp_cir_protocal_agreed", false)){
            GsTravelShootPreferencesUtil.getInstance().putBoolean("sp_cir_protocal_agreed", true);
        }
    }

    /**
     * 打开地点选择页面
     *
     * @param isFilterCustomPoi 是否过滤自定义地点
     */
    private void openAddressPicker(boolean isFilterCustomPoi) {
        // Sends the photo's EXIF coordinates (picLon, picLat) and the device coordinates (lon,
        // lat); either pair is 0 when unknown.
        CTRouter.openUri(this, GSEnv.basePageUrl() + "/webapp/you/tripshoot/paipai/addAddress/addAddress?"
                + "isHideHeader=true&isHideNavBar=YES&seo=0" + "&picLon=" + picLon + "&picLat=" + picLat + "&lon=" + longitude + "&lat="
                + latitude + "&navBarStyle=white&isFromQuanzi=1" + "&isFilterCustomPoi=" + (isFilterCustomPoi ? 1 : 0), null);
    }

    /**
     * 处理返回按钮点击
     */
    private void onBackRequested() {
        // Anything other than 1 is treated as a new post.
        if (editType != 1) {
            // 新建模式下，有图片或文字时询问是否保存草稿，否则显示离开确认
            if (!dragListView.isEmpty() || (contentEdit.getText() != null
                    && !TextUtils.isEmpty(contentEdit.getText().toString().trim()))) {
                // A new post with media or non-blank text offers to save a draft; an empty one
                // only asks to confirm leaving.
                showCancelDialog();
            } else {
                showLeaveDialog();
            }
        }
        // 编辑模式下直接显示离开确认
        else {
            // Edit mode never offers a draft and only confirms leaving.
            showLeaveDialog();
        }
    }

    /**
     * 显示日期选择器
     */
    private void showDatePicker() {
        // Any previous picker is removed first so only one is attached.
        if (datePicker != null && datePicker.isAdded()) {
            getFragmentManager().beginTransaction().remove(datePicker).commitAllowingStateLoss();
        }
        // Opens on the current shootTimeDisplay parsed as yyyy-MM-dd; the chosen day comes back
        // through onDateSelected.
        datePicker = GsDateaPicker.newInstance(DateFormatUtil.toDate(publishDto.getShootTimeDisplay(), "yyyy-MM-dd"));
        datePicker.show(getFragmentManager(), "circleChooseDateDialog");
    }

    /**
     * 保存草稿前填充发布数据
     */
    private void fillPublishDto() {
        // Prepares the draft. Unlike buildPublishPayload it builds no nodes, stores null content
        // for empty text, and keeps each image's existing coordinates.
        int mediaType = dragListView.getMediaType();
        publishDto.setMediaType(mediaType);

        // 处理圈子标签
        quanziTag = adapter.getSelectedTag();
        // Afterwards publishDto always has a circle dto carrying quanziId, with the selected tag
        // or with none.
        if (quanziTag != null) {
            if (publishDto.getQuanziDto() == null) {
                publishDto.setQuanziDto(new GsCirQZInfoDto());
                publishDto.getQuanziDto().setId(quanziId);
            }
            publishDto.getQuanziDto().setQuanziTag(quanziTag);
            publishDto.getQuanziDto().setId(quanziId);
        } else {
            if (publishDto.getQuanziDto() == null) {
                publishDto.setQuanziDto(new GsCirQZInfoDto());
                publishDto.getQuanziDto().setId(quanziId);
            }
            publishDto.getQuanziDto().setQuanziTag(null);
        }

        Editable editable = contentEdit.getText();
        // Empty text is stored as null rather than as an empty string.
        if (editable != null && !TextUtils.isEmpty(editable.toString())) {
            publishDto.setContent(contentEdit.getText().toString());
        } else {
            publishDto.setContent(null);
        }

        List<GsImageInfo> imageList = publishDto.getGsImageInfos();
        // Type 2 is the photo list in this class; each image takes the current watermark toggle.
        if (publishDto.getMediaType() == 2) {
            for (GsImageInfo img : imageList) {
                img.setIsWaterMarked(isWatermarked());
            }
        }

        GsCoverImage coverImage = new GsCoverImage();

        // 设置封面图片
        if (mediaType == 2) {
            // Cover source order is image id when non-zero, then fname, then the filtered URL,
            // then the original URL; for example id 0, empty fname and empty filtered URL leave
            // the original URL as the cover.
            GsImageInfo firstImg = imageList.get(0);
            if (firstImg.getImageId() != 0) {
                coverImage.setImageId(firstImg.getImageId());
            } else if (!TextUtils.isEmpty(firstImg.getFname())) {
                coverImage.setFname(firstImg.getFname());
            } else {
                coverImage.setOriginalUrl(TextUtils.isEmpty(firstImg.getOriginalFilterUrl()) ? firstImg.getOriginalUrl() : firstImg.getOriginalFilterUrl());
            }
            coverImage.setLat(firstImg.getLat());
            coverImage.setLon(firstImg.getLon());
            coverImage.setIsWaterMarked(firstImg.getIsWaterMarked());
            coverImage.setWidth(firstImg.getWidth());
            coverImage.setHeight(firstImg.getHeight());
            // This later call sets the cover's watermark flag to the current toggle.
            coverImage.setIsWaterMarked(isWatermarked());
            publishDto.setCoverImage(coverImage);
        } else if (mediaType == 3) {
            // Type 3 is a single video; its cover uses the measured cover size and the device
            // coordinates.
            if (videoInfo != null) {
                coverImage.setHeight(videoInfo.getVideoCoverHeight());
                coverImage.setWidth(videoInfo.getVideoCoverWidth());
                coverImage.setOriginalUrl(videoInfo.getVideoCoverPath());
                coverImage.setLon(longitude);
                coverImage.setLat(latitude);
                // A video cover is always marked as watermarked, whatever the toggle shows.
                coverImage.setIsWaterMarked(true);
                publishDto.setCoverImage(coverImage);
            }
        } else {
            publishDto.setCoverImage(null);
        }

        publishDto.setShootTime(publishDto.getShootTime());
        publishDto.setShootTimeDisplay(publishDto.getShootTimeDisplay());

        // The list has at most one place, and is empty when no place id is set.
        List<GsPublishPoiItem> poiList = new ArrayList<>(1);
        if (poiItem != null && poiItem.getPoiId() != 0) {
            poiList.add(poiItem);
        }
        publishDto.setPois(poiList);
        publishDto.setSourceType(29);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and goes through the same dialogs as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackRequested();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 构建发布数据 Payload
     *
     * <p>功能：
     * - 设置媒体类型：照片/视频
     * - 设置圈子信息
     * - 设置内容文本
     * - 设置图片或视频信息
     * - 设置拍摄时间
     * - 设置地点信息
     * - 设置来源类型
     */
    private void buildPublishPayload() {
        // Turns the on-screen state into the publish request; run only after
        // validateRequiredFields passed.
        int mediaType = dragListView.getMediaType();
        publishDto.setMediaType(mediaType);

        // 设置圈子标签
        quanziTag = adapter.getSelectedTag();
        // Like fillPublishDto, the circle dto always ends up with quanziId, and with the selected
        // tag or none.
        if (quanziTag != null) {
            if (publishDto.getQuanziDto() == null) {
                publishDto.setQuanziDto(new GsCirQZInfoDto());
            }
            publishDto.getQuanziDto().setQuanziTag(quanziTag);
            publishDto.getQuanziDto().setId(quanziId);
        } else {
            if (publishDto.getQuanziDto() != null) {
                publishDto.getQuanziDto().setQuanziTag(quanziTag);
            } else {
                publishDto.setQuanziDto(new GsCirQZInfoDto());
            }
            publishDto.getQuanziDto().setId(quanziId); // 任何情况下都填入圈子 ID
        }

        // Raw text is sent even when empty, giving an empty string rather than null.
        publishDto.setContent(contentEdit.getText().toString());

        // For photos this list supplies both the nodes and the cover, so the cover is the first
        // node's image.
        List<GsImageInfo> imageList = publishDto.getGsImageInfos();
        List<GsPublishNode> nodeList = new ArrayList<>();

        // 根据媒体类型构建节点列表
        if (mediaType == 2) {
            // Creates one node per image in list order, which the drag list and syncImageOrder
            // keep in display order.
            Iterator it = imageList.iterator();
            while (it.hasNext()) {
                GsImageInfo img = (GsImageInfo) it.next();
                GsPublishNode node = new GsPublishNode();
                // Each image is stamped with the device coordinates, replacing any earlier values;
                // the first image's new values then feed the cover.
                img.setLat(latitude);
                img.setLon(longitude);
                img.setIsWaterMarked(isWatermarked());
                node.setNodeType(dragListView.getMediaType());
                node.setImageInfo(img);
                // Places attached to each image are carried onto its node.
                node.setPois(img.getPois());
                nodeList.add(node);
            }
            publishDto.setNodes(nodeList);
        } else if (mediaType == 3) {
            // A video node is built only when a video path exists; otherwise the nodes already on
            // publishDto stay untouched.
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getVideoPath())) {
                GsPublishNode node = new GsPublishNode();
                GsVideoInfo gsVideoInfo = new GsVideoInfo();
                // The inner video info gets media type 1 while the node type is 3.
                gsVideoInfo.setMediaType(1);
                gsVideoInfo.setCoverImageUrl(videoInfo.getVideoCoverPath());
                gsVideoInfo.setVideoUrl(videoInfo.getVideoPath());
                node.setVideoInfo(gsVideoInfo);
                node.setNodeType(3);
                nodeList.add(node);
                publishDto.setNodes(nodeList);
            }
        } else {
            // 无媒体，设置空节点列表
            publishDto.setNodes(nodeList);
        }

        // 设置封面图片
        GsCoverImage coverImage = new GsCoverImage();
        // Same cover rules as fillPublishDto, using the first image after its coordinates were
        // updated above.
        if (mediaType == 2) {
            GsImageInfo firstImg = imageList.get(0);
            if (firstImg.getImageId() != 0) {
                coverImage.setImageId(firstImg.getImageId());
            } else if (!TextUtils.isEmpty(firstImg.getFname())) {
                coverImage.setFname(firstImg.getFname());
            } else {
                coverImage.setOriginalUrl(TextUtils.isEmpty(firstImg.getOriginalFilterUrl()) ? firstImg.getOriginalUrl() : firstImg.getOriginalFilterUrl());
            }
            coverImage.setLat(firstImg.getLat());
            coverImage.setLon(firstImg.getLon());
            coverImage.setIsWaterMarked(firstImg.getIsWaterMarked());
            coverImage.setWidth(firstImg.getWidth());
            coverImage.setHeight(firstImg.getHeight());
            coverImage.setIsWaterMarked(isWatermarked());
            publishDto.setCoverImage(coverImage);
        } else if (mediaType == 3) {
            // The video cover uses the measured cover size, the device coordinates and a fixed
            // watermark flag.
            if (videoInfo != null) {
                coverImage.setHeight(videoInfo.getVideoCoverHeight());
                coverImage.setWidth(videoInfo.getVideoCoverWidth());
                coverImage.setOriginalUrl(videoInfo.getVideoCoverPath());
                coverImage.setLon(longitude);
                coverImage.setLat(latitude);
                coverImage.setIsWaterMarked(true);
                publishDto.setCoverImage(coverImage);
            }
        } else {
            publishDto.setCoverImage(null);
        }

        publishDto.setShootTime(publishDto.getShootTime());
        publishDto.setShootTimeDisplay(publishDto.getShootTimeDisplay());

        // The list has at most one place; sourceType is set to the same constant as in
        // fillPublishDto.
        List<GsPublishPoiItem> poiList = new ArrayList<>(1);
        if (poiItem != null && poiItem.getPoiId() != 0) {
            poiList.add(poiItem);
        }
        publishDto.setPois(poiList);
        publishDto.setSourceType(29);
    }

    /**
     * 验证必填项
     *
     * <p>校验内容：
     * - 编辑模式下笔记需允许编辑
     * - 圈子不能为空
     * - 协议需要同意
     *
     * @return true 校验通过, false 校验失败
     */
    private boolean validateRequiredFields() {
        // In edit mode, a dto that forbids editing fails before any field is checked.
        if (editType == 1 && !publishDto.isCanEdit()) {
            CommonUtil.showToast("该篇笔记暂无法编辑哦～");
            return false;
        }
        // The list is static, so it is cleared at the start of every check.
        missingItems.clear();

        // Content only counts as missing when empty; whitespace passes this test.
        if (contentEdit.getText() == null || TextUtils.isEmpty(contentEdit.getText().toString())) {
            missingItems.add(TYPE_CONTENT);
        }

        if (dragListView.isEmpty()) {
            missingItems.add(TYPE_MEDIA);
        }

        // The circle counts as set when the title label has text, which the draft and circle
        // callbacks set.
        if (TextUtils.isEmpty(quanziNameText.getText())) {
            missingItems.add(TYPE_QUANZI);
        }

        // An unchecked rules box is recorded as missing.
        if (!protocolCheck.isSelected()) {
            missingItems.add(TYPE_PROTOCOL);
        }

        // 缺少内容或媒体时，两者都不计入缺失项
        if (missingItems.contains(TYPE_CONTENT) || missingItems.contains(TYPE_MEDIA)) {
            // Example: empty text with photos, a circle set and the box unchecked gives [CONTENT,
            // PROTOCOL], which becomes [PROTOCOL] and produces the single rules toast.
            missingItems.remove(TYPE_CONTENT);
            missingItems.remove(TYPE_MEDIA);
        }

        // Example: no circle title and an unchecked box gives two entries, so one general toast
        // appears and both rows flash without their own toasts.
        if (missingItems.size() > 1) { // 多项缺失时统一提示并高亮全部缺失项
            CommonUtil.showToast("请先补充必要的信息再发布哦~");
            for (Integer miss : missingItems) {
                showHintFor(miss, false);
            }
            return false;
        } else if (missingItems.size() == 1) { // 仅一项缺失时提示具体原因
            // With exactly one gap, the specific toast and the highlight are both shown.
            Integer miss = missingItems.get(0);
            showHintFor(miss, true);
            return false;
        }
        return true;
    }

    /**
     * 显示校验提示
     *
     * @param code 缺失项类型代码
     * @param toast 是否显示 Toast 提示
     */
    private void showHintFor(Integer code, boolean toast) {
        // These are Integer references compared with ==. The stored values are the constants
        // themselves, so they are the same objects.
        if (code == TYPE_CONTENT) {
            // Each branch shows its toast only when asked and always flashes the related view.
            if (toast) {
                CommonUtil.showToast("内容不能为空哦~");
            }
            flashHighlight(contentEdit);
        } else if (code == TYPE_MEDIA) {
            if (toast) {
                CommonUtil.showToast("至少提供一张图片或者一个视频哦~");
            }
            flashHighlight(dragListView);
        } else if (code == TYPE_QUANZI) {
            if (toast) {
                CommonUtil.showToast("发布到圈子要填哦~");
            }
            flashHighlight(quanziLayout);
        } else if (code == TYPE_PROTOCOL) {
            if (toast) {
                CommonUtil.showToast("请先阅读并同意《悦游社区发布规则》");
            }
            flashHighlight(protocolLayout);
        }
    }

    /**
     * 高亮提示指定元素
     *
     * @param view 需要高亮的元素
     */
    private void flashHighlight(View view) {
        // The view turns pale yellow and is set to plain white 3 seconds later, not back to its
        // earlier background.
        view.setBackgroundColor(Color.parseColor("#FEFBEB"));
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setBackgroundColor(Color.WHITE);
            }
        }, 3000);
    }

    @Override
    public void onDraftLoaded(int editType, GsCirPbDto dto) {
        // The presenter decides the edit type here; onBackRequested, validation and the watermark
        // visibility read it afterwards.
        this.editType = editType;
        // A null dto keeps the current publishDto and only the route place below can apply.
        if (dto != null) {
            this.publishDto = dto;
            // The dto is expected to carry a circle dto, since its tag is read without a check.
            quanziTag = dto.getQuanziDto().getQuanziTag();
            if (quanziNameText != null && !TextUtils.isEmpty(quanziName)) {
                quanziNameText.setText(String.format(quanziTitleFormat, quanziName));
            }
            // The circle's tags and confirmed name come back in onQuanziSummaryLoaded.
            presenter.loadQuanziInfo(quanziId);
        }

        // 新建模式下使用路由传入的初始地点
        if (editType == 0 && initPoiId != 0 && initPoiType != 0 && initDistrictId != 0 && !TextUtils.isEmpty(initPoiName)) {
            // The place from the launch extras is used only for a new post, and only when id,
            // type, district and name are all set.
            poiItem.setDistrictId(initDistrictId);
            poiItem.setPoiId(initPoiId);
            poiItem.setPoiName(initPoiName);
            poiItem.setPoiType((int) initPoiType);

            refreshPoiName();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is switched back to this page each time it resumes.
        TraceUtil.changePageCode("gs_tripshoot_circlepublish");
    }

    @Override
    public void onDraftRefreshed(GsCirPbDto dto, boolean force) {
        // With force the new dto replaces the current one; without it, the current dto is kept and
        // only its gaps are filled.
        if (force) {
            publishDto = dto;
        }

        // 处理圈子信息
        if (publishDto.getQuanziDto() != null && force) {
            // A forced dto's circle overrides the id, tag and name given at launch and reloads the
            // circle info.
            quanziId = publishDto.getQuanziDto().getId();
            quanziTag = publishDto.getQuanziDto().getQuanziTag();
            quanziName = publishDto.getQuanziDto().getQuanziName();
            presenter.loadQuanziInfo(quanziId);
        } else if (publishDto.getQuanziDto() == null) {
            publishDto.setQuanziDto(new GsCirQZInfoDto());
            publishDto.getQuanziDto().setId(quanziId);
            publishDto.getQuanziDto().setQuanziName(quanziName);
            publishDto.getQuanziDto().setQuanziTag(quanziTag);
        }

        // 处理地点信息
        if (publishDto.getPois() != null && publishDto.getPois().size() > 0
                && publishDto.getPois().get(0) != null && publishDto.getPois().get(0).getPoiId() != 0) {
            // The first place with a non-zero id replaces poiItem with the dto's own instance.
            poiItem = publishDto.getPois().get(0);
        }

        // 处理水印状态
        if (force) {
            // For a forced dto the cover's flag drives the toggle and both watermark controls are
            // hidden.
            if (watermarkIcon != null && publishDto.getCoverImage() != null) {
                watermarkIcon.setSelected(publishDto.getCoverImage().getIsWaterMarked());
            }
            watermarkIcon.setVisibility(View.GONE);
            watermarkHint.setVisibility(View.GONE);
        } else {
            // Otherwise the first image's flag sets the toggle, leaving visibility to
            // onMediaTypeChanged.
            if (watermarkIcon != null && publishDto.getGsImageInfos() != null && publishDto.getGsImageInfos().size() > 0) {
                watermarkIcon.setSelected(publishDto.getGsImageInfos().get(0).getIsWaterMarked());
            }
        }

        // Media is loaded before the text fields, and both read the publishDto settled above.
        loadMediaList();
        fillDraftFields();
    }

    /**
     * 显示离开确认对话框
     */
    public void showLeaveDialog() {
        // Shown every time the dialog is requested.
        CirclePublishTracker.traceLeaveDialogShow();
        // The dialog is built once and reused; the isAdded check below stops a second show while
        // it is up.
        if (leaveDialog == null) {
            leaveDialog = GsCommonDialogFragment.newInstance("", "还没有发布呢，真的要离开吗？", "留在这里", "确定离开", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CirclePublishTracker.traceLeaveDialogStay();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CirclePublishTracker.traceLeaveDialogConfirm();
                    finish();
                }
            });
        }
        if (!leaveDialog.isAdded() && !leaveDialog.isVisible()) {
            leaveDialog.show(getSupportFragmentManager(), "leaveconfirmdialog");
        }
    }

    /**
     * 显示保存草稿确认对话框
     */
    public void showCancelDialog() {
        CirclePublishTracker.traceDraftDialogShow();
        // A new dialog is built on each request, so its callbacks always see the current fields.
        cancelDialog = GsTsPublishCancelDialogFragment.newInstance(new GsTsPublishCancelDialogFragment.PublishCancelListener() {
            @Override
            public void onFirstAction() {
                // Tag, place and district ids fall back to 0 when absent.
                CirclePublishTracker.traceSaveDraft(quanziTag == null ? 0 : quanziTag.getId(), quanziId, poiItem == null ? 0 : poiItem.getPoiId(), poiItem == null ? 0 : poiItem.getDistrictId());
                // Set before saving so that onDestroy keeps the temporary media the draft refers
                // to.
                draftSaved = true;
                fillPublishDto();
                // fillPublishDto has just copied the screen state into publishDto.
                TravelShotDraftManager.saveDraft(GsCirPbActivity.this, publishDto);
                finish();
            }

            @Override
            public void onSecondAction() {
                CirclePublishTracker.traceDraftDialogDiscard();
                // Leaving without a draft means onDestroy deletes the temporary folders and any
                // video file.
                finish();
            }

            @Override
            public void onThirdAction() {
                CirclePublishTracker.traceDraftDialogCancel();
                // Cancelling closes the dialog and stays on the page.
                cancelDialog.dismissSelf();
            }

            @Override
            public void onFourthAction() {
            }
        });

        if (!cancelDialog.isAdded() && !cancelDialog.isVisible()) {
            cancelDialog.show(getSupportFragmentManager(), "draftconfirmdialog");
        }
    }

    /**
     * 显示发布加载对话框
     */
    public void showLoadingDialog() {
        // An earlier loading dialog still attached is removed before a new one is shown.
        if (loadingDialog != null && loadingDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(loadingDialog).commitAllowingStateLoss();
        }
        loadingDialog = new GsLoadingDialogFragment();
        // Clicks inside the dialog reach this activity's onClick.
        loadingDialog.setOnClickListener(this);
        loadingDialog.setName("正在努力发布中...");
        loadingDialog.show(getSupportFragmentManager(), "circlepublishing");
        // Back presses cannot dismiss the dialog.
        loadingDialog.setCancelable(false);
    }

    @Override
    public void dismissLoadingDialog() {
        // Posted to the UI thread because presenter callbacks may arrive on other threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismissAllowingStateLoss();
                }

            }
        });
    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showToastMessage(final String msg) {
        // Same thread hop as dismissLoadingDialog, for presenter messages.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showToast(msg);
            }
        });
    }

    @Override
    public void onUploadProgress(final int percent) {
        // Progress updates are dropped when the dialog is not visible.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.updateProgress(percent);
                }
            }
        });
    }

    @Override
    public void onPublishSuccess(final GsCirPublish publishResult) {
        Log.i("zed>>>", "" + publishResult.getResult().getResultId());
        // Tag, place and district ids fall back to 0 when absent.
        long quanziTagId = quanziTag == null ? 0 : quanziTag.getId();
        CirclePublishTracker.tracePublishSuccess(quanziTagId, quanziId, poiItem == null ? 0 : poiItem.getPoiId(), poiItem == null ? 0 : poiItem.getDistrictId());
        // The event body carries the new article id and isEdit as 1 for an edit and 0 otherwise.
        JSONObject body = new JSONObject();

        try {
            body.put("articleId", publishResult.getResult().getResultId());
            body.put("isEdit", editType == 1 ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The publish event is sent before the page closes.
        CtripEventCenter.getInstance().sendMessage("CTDestinationCirclePublished", body);
        // draftSaved is still false here, so onDestroy removes the temporary media.
        finish();

    }

    @Override
    public void onPublishFailed(final String msg) {
        long quanziTagId = quanziTag == null ? 0 : quanziTag.getId();
        CirclePublishTracker.tracePublishFail(quanziTagId, quanziId, poiItem == null ? 0 : poiItem.getPoiId(), poiItem == null ? 0 : poiItem.getDistrictId());
        // The failure message is shown and the page stays open.
        CommonUtil.showToast(msg);
    }

    @Override
    public void onQuanziSummaryLoaded(GsCirQuanziInfoSummary quanziInfoSummary) {
        // A summary without circle info changes nothing.
        if (quanziInfoSummary != null && quanziInfoSummary.getQuanziInfo() != null) {
            // The tag list is replaced even when the server list is empty or null.
            quanziTags = quanziInfoSummary.getQuanziInfo().getQuanziTagList();
            if (quanziTags != null && quanziTags.size() > 0) {
                long infoQuanziId = quanziInfoSummary.getQuanziInfo().getId();
                String infoQuanziName = quanziInfoSummary.getQuanziInfo().getQuanziName();
                // The server id and name replace the current ones only when the id is positive and
                // the name non-empty.
                if (infoQuanziId > 0 && !TextUtils.isEmpty(infoQuanziName)) {
                    quanziId = infoQuanziId;
                    quanziName = infoQuanziName;
                    if (quanziNameText != null && !TextUtils.isEmpty(quanziName)) {
                        quanziNameText.setText(String.format(quanziTitleFormat, quanziName));
                    }
                }
                // Tags are shown only when the loaded list has entries.
                showQuanziTags();
            }
        }
    }

    /**
     * 显示圈子标签
     */
    private void showQuanziTags() {
        // The tag row is visible only after tags have loaded.
        quanziTagLayout.setVisibility(View.VISIBLE);
        CirclePublishTracker.traceTagListShow();
        // The adapter receives the loaded list and redraws every item.
        adapter.setTags(quanziTags);
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新圈子标签选择状态
     */
    private void refreshQuanziTags() {
        // The adapter marks the tag held in quanziTag as the selected one.
        adapter.setSelectedTag(quanziTag);
    }

    /**
     * 从草稿填充到 UI
     */
    private void fillDraftFields() {
        // The tag selection is restored only when the draft carried a tag.
        if (quanziTag != null) {
            refreshQuanziTags();
        }
        if (!TextUtils.isEmpty(publishDto.getContent())) {
            String content = publishDto.getContent();
            // Long draft text is cut to the same 3000 limit the text watcher enforces; for example
            // 3500 characters keep the first 3000.
            if (content.length() > 3000) {
                content = content.substring(0, 3000);
            }
            publishDto.setContent(content);
            contentEdit.setText(publishDto.getContent());
        }
        // The place label is filled only when the place has a name.
        if (poiItem != null && !TextUtils.isEmpty(poiItem.getPoiName())) {
            poiNameText.setText(poiItem.getPoiName());
        }
        // The title uses the circle name chosen by onDraftRefreshed or the launch extras.
        if (quanziNameText != null && !TextUtils.isEmpty(quanziName)) {
            quanziNameText.setText(String.format(quanziTitleFormat, quanziName));
        }
    }

    /**
     * 加载媒体列表(图片或视频)到拖拽列表
     */
    private void loadMediaList() {
        // Images take priority: a draft with both images and a video shows only the images.
        List<GsCirDragListDo> mediaList = new ArrayList<>();
        // imageInfos and videoInfo are re-pointed at the dto's own lists and objects.
        imageInfos = publishDto.getGsImageInfos();
        videoInfo = publishDto.getGsCirVideoInfo();
        if (imageInfos != null && imageInfos.size() > 0) {
            publishDto.setMediaType(2);
        } else if (videoInfo != null) {
            publishDto.setMediaType(3);
        } else {
            // With no media the drag list is left as it was.
            return;
        }
        if (publishDto.getMediaType() == 2) {
            Log.i("zed>>>", imageInfos.size() + "size");
            mediaList = buildImageDragList();
        } else if (publishDto.getMediaType() == 3) {
            Log.i("zed>>>", "video");
            mediaList.add(createVideoDragItem());
        }
        // onMediaTypeChanged and onEmpty on this activity respond to changes in the drag list.
        dragListView.setData(mediaList);
    }

    private GsCirDragListDo createVideoDragItem() {
        GsCirDragListDo gcdld = new GsCirDragListDo();
        gcdld.setMediaType(3);
        gcdld.setThumbPath(videoInfo.getVideoCoverPath());
        return gcdld;
    }

    // ==================== 拖拽列表回调 ====================

    /**
     * 视频预览回调(点击视频编辑)
     */
    @Override
    public void onVideoPreview(int pos, List<GsCirDragListDo> oldList) {
        // In edit mode the trim screen opens only when the video still has a local path.
        if (editType == 1) { // 编辑状态下仅有本地视频路径时允许再编辑
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getVideoPath())) {
                String temp = videoInfo.getVideoCoverPath().substring("file://".length());
                videoInfo.setVideoCoverPath(temp);
                // Request code 10 brings the trimmed video back in onActivityResult.
                GsTravelShootVideoTrimActivity.startTrimWithVideoInfo(this, videoInfo, 10);
                videoInfo.setVideoCoverPath("file://" + temp);
            } else {
                // A video with no local path cannot be trimmed again.
                CommonUtil.showToast("已上传的视频不能再编辑了哦～");
            }
        } else {
            String temp = videoInfo.getVideoCoverPath().substring("file://".length());
            videoInfo.setVideoCoverPath(temp);
            GsTravelShootVideoTrimActivity.startTrimWithVideoInfo(this, videoInfo, 10);
            videoInfo.setVideoCoverPath("file://" + temp);
        }
    }

    /**
     * 图片预览回调(点击图片预览/编辑)
     */
    @Override
    public void onPreviewImages(int pos, List<GsCirDragListDo> oldList) {
        // Opens the photo editor on the tapped position with the current order and watermark
        // toggle.
        GsTsPhotoEditModel.Builder builder = new GsTsPhotoEditModel.Builder();

        // Returns 2 in edit mode and 1 otherwise, since hasFilter is true.
        int editState = getPhotoEditState(true);
        // Reorders imageInfos to match the drag list before the editor receives them.
        syncImageOrder(oldList);
        // Request code 12 returns the edited list, which replaces imageInfos in onActivityResult.
        GsTsPhotoEditActivity.launchForResult(this,
                builder.setImageInfos(imageInfos)
                        .setShowSwitch(false)
                        .setShowWater(watermarkIcon.isSelected())
                        .setStartType(GsTsPhotoEditActivity.START_TYPE_CIRCLE)
                        .setPosition(pos)
                        .setState(editState)
                        .setIsHasFilter(true)
                        .setRequestCode(12)
                        .build());
    }

    /**
     * 空列表添加图片回调
     */
    @Override
    public void onPickPictures(int pos) {
        // The current watermark toggle and edit state are passed to the photo selector.
        boolean waterMark = isWatermarked();
        int editState = getPhotoEditState(true);
        Log.i("zed", "onAddClickEmpty");
        MediaSelector.selectPhotos(this, waterMark, editState);
    }

    /**
     * 获取水印状态
     */
    private boolean isWatermarked() {
        // Defaults to watermarked when the icon view is not available.
        if (watermarkIcon != null) {
            return watermarkIcon.isSelected();
        }
        return true;
    }

    /**
     * 添加更多图片回调
     */
    @Override
    public void onPickMore(int count) {
        // count is passed unchanged to the selector together with the watermark toggle.
        MediaSelector.selectMorePhotos(this, count, isWatermarked());
    }

    /**
     * 空列表回调，重置所有状态
     */
    @Override
    public void onEmpty() {
        // An empty list disables sending only when the text is empty too.
        if (contentEdit.getText() == null || TextUtils.isEmpty(contentEdit.getText().toString())) {
            publishButton.setSelected(false);
            publishButton.setEnabled(false);
            publishButton.setTextColor(Color.parseColor("#FF999999"));
        }
        // 隐藏日期面板
        if (datePanel.getVisibility() == View.VISIBLE) {
            datePanel.setVisibility(View.GONE);
        }
        // Emptying the list also clears the photo coordinates and the shooting time.
        resetLocation();
        clearShootTime();
    }

    /**
     * 媒体类型变化回调
     */
    @Override
    public void onMediaTypeChanged(int mediaType) {
        // Any media makes the post sendable.
        if (!publishButton.isSelected()) {
            publishButton.setSelected(true);
            publishButton.setEnabled(true);
            publishButton.setTextColor(Color.parseColor("#ffffffff"));
        }

        Log.i("zed>>>", publishDto.getShootTimeDisplay() + "   mediaType=" + dragListView.getMediaType());

        // Type 3 shows the date row and hides the watermark controls.
        if (mediaType == 3) { //视频
            Log.i("zed>>>", publishDto.getShootTimeDisplay() + "video");
            datePanel.setVisibility(View.VISIBLE);
            watermarkIcon.setVisibility(View.GONE);
            watermarkHint.setVisibility(View.GONE);
            dateText.setText(publishDto.getShootTimeDisplay());
        } else if (mediaType == 2) { //图片
            Log.i("zed>>>", publishDto.getShootTimeDisplay() + "photo");
            datePanel.setVisibility(View.VISIBLE);
            // Edit mode keeps the watermark controls hidden for photos.
            if (editType != 1) { // 编辑状态下不显示水印选项
                watermarkIcon.setVisibility(View.VISIBLE);
                watermarkHint.setVisibility(View.VISIBLE);
            }
            dateText.setText(publishDto.getShootTimeDisplay());
        }

        // The date row is made visible for any media type reported here.
        if (datePanel.getVisibility() != View.VISIBLE) {
            datePanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDialogCloseClick() {
        CirclePublishTracker.traceLoadingClose();
        // The presenter is told to stop first, then the dialog is closed.
        presenter.cancelPublish();
        dismissLoadingDialog();
    }

    /**
     * 日期选择回调
     *
     * @param day 选择的日期(格式: yyyy-MM-dd)
     */
    @Override
    public void onDateSelected(String day) {
        // A picked day is stored with a midnight time for shootTime and as the bare day for
        // display.
        String shootTime = day + " 00:00:00";
        publishDto.setShootTime(shootTime);
        publishDto.setShootTimeDisplay(day);
        dateText.setText(day);
    }

    /**
     * 列表项移动回调
     */
    @Override
    public void onItemMoved(int fromPos, int toPos) {
        // Swaps the same two positions the drag list swapped, keeping the two orders equal; both
        // positions must be inside the list.
        Collections.swap(imageInfos, fromPos, toPos);
    }

    // ==================== 图片/视频处理方法 ====================

    /**
     * 设置当前拍摄时间
     */
    private void setCurrentShootTime() {
        // Both strings come from the current time: full date-time for shootTime and the date alone
        // for display.
        String currentDatetime = DateFormatUtil.formatNow("yyyy-MM-dd HH:mm:ss");
        String currentDate = DateFormatUtil.formatNow("yyyy-MM-dd");
        publishDto.setShootTime(currentDatetime);
        publishDto.setShootTimeDisplay(currentDate);
    }

    /**
     * 获取图片编辑页的状态值
     *
     * @param hasFilter 为 false 时与编辑模式相同
     * @return 编辑模式或 hasFilter 为 false 时返回 2，否则返回 1
     */
    private int getPhotoEditState(boolean hasFilter) {
        // Edit mode and a missing filter both give 2; a new post with a filter gives 1.
        if (editType == 1 || !hasFilter) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 同步图片顺序
     *
     * @param oldList 旧列表
     */
    private void syncImageOrder(List<GsCirDragListDo> oldList) {
        // Rebuilds imageInfos in the order of the drag list by matching each thumbnail to an
        // image's original or filtered URL, ignoring case.
        List<GsImageInfo> gsImageInfos = new ArrayList<GsImageInfo>(imageInfos.size());
        // Example: thumbnails [B, A] over images [A, B] give [B, A]; images matching no thumbnail
        // are dropped, and each thumbnail takes only its first match.
        for (GsCirDragListDo gcdld : oldList) {
            for (GsImageInfo gii : imageInfos) {
                if (gcdld.getThumbPath().equalsIgnoreCase(gii.getOriginalUrl())
                        || gcdld.getThumbPath().equalsIgnoreCase(gii.getOriginalFilterUrl())) {
                    gsImageInfos.add(gii);
                    break;
                }
            }
        }
        // The old list object is emptied before the field points at the new one, which is also
        // written into the dto.
        imageInfos.clear();
        imageInfos = gsImageInfos;
        publishDto.setGsImageInfos(imageInfos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without a saved draft, the temporary photo and edit folders are deleted.
        if (!draftSaved) {
            TravelShotDraftManager.deleteFile(new File(TravelShotPaths.TEMP_PHOTO_DIR));
            TravelShotDraftManager.deleteFile(new File(TravelShotPaths.TEMP_EDIT_DIR));
        }
        // The trimmed video file is deleted unless a draft refers to it.
        if (!draftSaved && videoInfo != null && !TextUtils.isEmpty(videoInfo.getVideoPath())) {
            TravelShotDraftManager.deleteFile(new File(videoInfo.getVideoPath()));
        }
        // Both event registrations are removed, together with the page entry.
        unregisterCallbacks();
        teardownPage();
    }

    /**
     * 取消注册事件回调
     */
    private void unregisterCallbacks() {
        CtripEventCenter.getInstance().unregister("CTDestTRDistributeVCAddressCallback", "CTDestTRDistributeVCAddressCallback");
        // A second event name is removed as well; no registration for it appears in this class.
        CtripEventCenter.getInstance().unregister("CTDestTRDistributeVCTagCallback", "CTDestTRDistributeVCTagCallback");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or data-less results end here, before the superclass sees them.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("zed>>>", "onactivityresult requestcode =" + requestCode);
        // 12 replaces the photo list with the editor's result, 11 appends newly picked photos, and
        // 10 replaces the video with a trimmed one.
        if (requestCode == 12) {
            List<GsImageInfo> photoListBackData = (List<GsImageInfo>) data
                    .getSerializableExtra("image_list");
            // false replaces imageInfos with the returned list.
            appendImages(photoListBackData, false);
        } else if (requestCode == 11) {
            List<GsImageInfo> selectedPhotos = (List<GsImageInfo>) data
                    .getSerializableExtra("image_list");
            if (selectedPhotos == null || selectedPhotos.size() == 0) {
                return;
            }
            // An empty pick is ignored above, so only real additions reach here.
            appendImages(selectedPhotos, true);
        } else if (requestCode == 10) {
            // The previous video file is deleted before the new one is stored.
            deleteLastVideo();
            GsCirVideoInfo gsCirTrimBackData = (GsCirVideoInfo) data
                    .getSerializableExtra("video_trim_back_data");
            setVideoInfo(gsCirTrimBackData);
            refreshVideoDragList();
        }
    }

    /**
     * 添加图片到列表
     *
     * @param images 新图片列表
     * @param append 是否追加到末尾
     */
    private void appendImages(List<GsImageInfo> images, boolean append) {
        // Every incoming image takes the current watermark toggle.
        Iterator it = images.iterator();
        while (it.hasNext()) {
            GsImageInfo imageInfo = (GsImageInfo) it.next();
            imageInfo.setIsWaterMarked(isWatermarked());
        }
        // A null list is replaced by a new one so that addAll below has a target.
        if (imageInfos == null) {
            imageInfos = new ArrayList<GsImageInfo>();
        }
        // true adds the new images after the existing ones; false makes the incoming list the new
        // imageInfos.
        if (append) {
            imageInfos.addAll(images);
        } else {
            imageInfos = images;
        }

        // The dto and this field then share one list.
        publishDto.setGsImageInfos(imageInfos);
        // Shooting time and photo coordinates are taken from the first image of the resulting
        // list.
        refreshShootTime(imageInfos);
        // Both branches rebuild the drag list from imageInfos.
        if (append) {
            refreshDragListFromImages();
        } else {
            refreshDragList();
        }
    }

    /**
     * 设置视频信息
     *
     * @param info 视频信息
     */
    private void setVideoInfo(GsCirVideoInfo info) {
        // The dto gets the same object, so later changes to the cover path show in both.
        Log.i("zed>>>", "resetGsCirVideoInfo");
        videoInfo = info;
        publishDto.setGsCirVideoInfo(videoInfo);
        if (info != null && info.getVideoPath() != null) {
            // The prefix is what onVideoPreview and readVideoSize strip off again.
            info.setVideoCoverPath("file://" + info.getVideoCoverPath());
            readVideoSize();
            setVideoShootTime();
        }
    }

    /**
     * 设置视频拍摄时间
     */
    private void setVideoShootTime() {
        // Without a creation time the video uses the current time; otherwise the creation day is
        // shown and a midnight time is stored.
        if (TextUtils.isEmpty(videoInfo.getVideoCreateTime())) {
            setCurrentShootTime();
        } else {
            publishDto.setShootTimeDisplay(videoInfo.getVideoCreateTime());
            publishDto.setShootTime(videoInfo.getVideoCreateTime() + " 00:00:00");
        }
    }

    /**
     * 在获取到图片之后通过EXIF来更新拍摄时间和拍摄地点
     *
     * @param imageInfos 图片列表
     */
    private void refreshShootTime(List<GsImageInfo> imageInfos) {
        // An empty or null list clears the time and the photo coordinates.
        if (imageInfos == null || imageInfos.size() == 0) {
            clearShootTime();
            resetLocation();
        }
        // Only the first image is used for time and coordinates.
        if (imageInfos != null && imageInfos.size() > 0) {
            String filePath = imageInfos.get(0).getOriginalUrl();
            String shootTime = null, shootTimeDisplay = null;
            if (!TextUtils.isEmpty(filePath)) {
                // Remote images are skipped, so they fall back to the current time below.
                if (!filePath.startsWith("http")) {// 网络图片不读取exif信息
                    GpsExifHelper exifUtil = new GpsExifHelper();
                    try {
                        exifUtil.initExif(filePath.replaceFirst("^file://", ""));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    exifUtil.readGpsAttributes();
                    // A coordinate is applied only when both its value and its hemisphere
                    // reference exist, otherwise the old value stays.
                    if (exifUtil.latitude != null && exifUtil.latitudeRef != null) {
                        picLat = exifUtil.parseCoordinate(exifUtil.latitude, exifUtil.latitudeRef);
                    }
                    if (exifUtil.longitude != null && exifUtil.longitudeRef != null) {
                        picLon = exifUtil.parseCoordinate(exifUtil.longitude, exifUtil.longitudeRef);
                    }
                    // 取得图片拍摄时间
                    if (exifUtil.getDateTime() != null) {
                        // The EXIF date-time gives both the display day and the stored time
                        // string.
                        String originalDatetime = exifUtil.getDateTime();
                        shootTimeDisplay = GSDateUtil.time2Day(originalDatetime);
                        shootTime = GSDateUtil.changeStringFormate(originalDatetime);
                    }
                }
            }
            // If either string is missing, both fall back to the current time.
            if (TextUtils.isEmpty(shootTime) || TextUtils.isEmpty(shootTimeDisplay)) {
                setCurrentShootTime();
            } else {
                publishDto.setShootTime(shootTime);
                publishDto.setShootTimeDisplay(shootTimeDisplay);
            }
        }
    }

    /**
     * 清空拍摄时间
     */
    private void clearShootTime() {
        // Both fields are nulled together, which leaves the date picker and the date row without a
        // value.
        publishDto.setShootTime(null);
        publishDto.setShootTimeDisplay(null);
    }

    /**
     * 重置图片地理位置
     */
    private void resetLocation() {
        // 0 is the value sent to the place page when the photo position is unknown.
        picLat = 0;
        picLon = 0;
    }

    /**
     * 读取视频封面尺寸
     */
    private void readVideoSize() {
        String temp = videoInfo.getVideoCoverPath().substring("file://".length());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no bitmap memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(temp, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // A failed decode reports -1, which is stored as 0.
        if (width == -1)
            width = 0;
        if (height == -1)
            height = 0;

        videoInfo.setVideoCoverWidth(width);
        videoInfo.setVideoCoverHeight(height);
        Log.e("zed>>>", "setVideoCoverWidthAndHeight" + width + "   " + height);
    }

    /**
     * A null list clears the drag list; otherwise it is rebuilt from imageInfos.
     */
    private void refreshDragList() {
        if (imageInfos == null) {
            dragListView.setData(null);
            return;
        }
        dragListView.setData(buildImageDragList());
    }

    /**
     * Used after appending, when imageInfos is known to be non-null.
     */
    private void refreshDragListFromImages() {
        dragListView.setData(buildImageDragList());
    }

    /**
     * A null video clears the drag list; otherwise it holds one video item.
     */
    private void refreshVideoDragList() {
        Log.e("zed", "updateDragListViewVideo gsCirVideoInfo=" + (videoInfo == null));
        if (videoInfo == null) {
            dragListView.setData(null);
            return;
        }
        List<GsCirDragListDo> tempList = new ArrayList<GsCirDragListDo>(1);
        tempList.add(createVideoDragItem());
        dragListView.setData(tempList);
    }

    /**
     * One photo item per image, in imageInfos order, so drag positions match list indexes.
     */
    private List<GsCirDragListDo> buildImageDragList() {
        List<GsCirDragListDo> tempList = new ArrayList<GsCirDragListDo>(imageInfos.size());
        for (GsImageInfo info : imageInfos) {
            GsCirDragListDo gcdld = new GsCirDragListDo();
            gcdld.setMediaType(2);
            // The filtered URL is shown when present, else the original, matching the URLs
            // syncImageOrder compares against.
            gcdld.setThumbPath(TextUtils.isEmpty(info.getOriginalFilterUrl()) ? info.getOriginalUrl() : info.getOriginalFilterUrl());
            tempList.add(gcdld);
        }
        return tempList;
    }

    /**
     * Deletes the local file of the current video; does nothing when there is no path.
     */
    public void deleteLastVideo() {
        Log.i("zed>>>", "deleteLastVideo");
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getVideoPath()))
            return;
        FileUtil.delFile(videoInfo.getVideoPath());
    }

    /**
     * Receives the asynchronous result started in startLocating and stores it in the coordinate
     * fields.
     */
    private class LocationCallback extends CTLocationListener {
        //定位结果的回调
        @Override
        public void onCoordinateSuccess(CTCoordinate2D coordinate2D) {
            // The fix is cached first so the next visit can take the cached path in initLocation.
            CTLocationUtil.setCachedCoordinate(coordinate2D);
            longitude = CTLocationUtil.getCachedLongitude();
            latitude = CTLocationUtil.getCachedLatitude();
        }

        //定位失败的回调
        @Override
        public void onLocationFail(CTLocation.CTLocationFailType faitype) {
            // A failed fix leaves latitude and longitude at their previous values.
            return;
        }
    }
}
