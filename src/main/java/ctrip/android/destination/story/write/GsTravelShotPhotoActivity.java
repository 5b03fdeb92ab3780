/*
 * Shows a set of photos in a swipeable pager so they can be previewed, filtered, watermarked or
 * deleted, and then hands the list back as a result or sends it on to publishing. onCreate reads
 * the intent and then runs a job on a worker HandlerThread that checks filter support and shrinks
 * large originals. That job posts message 10 to the UI handler, which fetches user info and only
 * then builds the views, pages and adapters. In preview mode pages are plain ImageViews; otherwise
 * each page is a GL-rendered FilterPage, whose images a 4-thread pool loads and releases as the
 * user swipes. pageViews, imageInfos and filterPages are parallel lists indexed by page, and
 * deletion keeps them aligned in two steps across the dialog and the pager's destroyItem.
 */
package ctrip.android.destination.story.write;
import ctrip.android.destination.story.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.destination.library.utils.communication.GSCallback;
import ctrip.android.destination.repository.remote.GSApiManager;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsFilterItem;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsUserInfo;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.travelshot.util.ExifUtil;
import ctrip.android.destination.story.travelshot.filter.FilterFileHelper;
import ctrip.android.destination.story.travelshot.filter.FilterModelProvider;
import ctrip.android.destination.story.travelshot.filter.FilterPage;
import ctrip.android.destination.story.travelshot.filter.FilterSupportChecker;
import ctrip.android.destination.story.travelshot.photoviewer.FilterPagerAdapter;
import ctrip.android.destination.story.travelshot.photoviewer.PhotoFilterTask;
import ctrip.android.destination.story.travelshot.publish.ui.GsTravelShotPublishActivity;
import ctrip.android.destination.story.travelshot.widget.adapter.ItemClickListener;
import ctrip.android.destination.story.travelshot.widget.SpaceItemDecoration;
import ctrip.android.destination.story.video.util.LoadingHelper;
import ctrip.android.destination.story.video.util.DensityUtil;
import ctrip.android.destination.story.write.image.ImageLoader;
import ctrip.android.destination.view.GsCommonDialogFragment;
import ctrip.android.destination.view.util.TraceUtil;
import ctrip.business.login.User;
import ctrip.business.pic.picupload.ImagePickerUtil;
import ctrip.business.util.CheckDoubleClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GsTravelShotPhotoActivity extends CtripBaseActivity implements Handler.Callback, View.OnClickListener {
    /**
     * MODE_EDIT and MODE_PUBLISH are compared with startPageRequestCode, while MODE_PREVIEW,
     * MODE_DRAFT and MODE_SHARE are compared with fromSource; both sets reuse the values 1 and 2,
     * so a constant's meaning depends on which field it is tested against.
     */
    public static int MODE_EDIT = 1;
    public static int MODE_PUBLISH = 2;
    public static int MODE_PREVIEW = 1;
    public static int MODE_DRAFT = 2;
    public static int MODE_SHARE = 3;
    private static final String TAG = "GsTsPhotoActivity";
    /**
     * Runs the one-off filter-support check and image preparation started in onCreate; onDestroy
     * quits it.
     */
    private HandlerThread handlerThread;
    /**
     * Runs FilterPage loadImage and releaseImage jobs off the UI thread.
     */
    private ExecutorService executor;

    private ImageView backButton, deleteButton;
    private TextView pageIndexText;
    private TextView applyAllText;
    private TextView nextButton, saveText;
    private ViewPager viewPager;
    private RecyclerView filterRecyclerView;
    private LinearLayout bottomLayout;
    private PhotoPagerAdapter pagerAdapter;
    private FilterPagerAdapter filterAdapter;
    private GsCommonDialogFragment dialogFragment;
    private Switch waterMarkSwitch;

    /**
     * Starting page from the intent; buildPages loads this page and its two neighbours first.
     */
    private int imagePosition;
    /**
     * Written on the UI thread in onPageSelected; preloadNeighbours picks the pages from it there,
     * before queuing their jobs.
     */
    private volatile int currentPosition;
    /**
     * Set only by a successful user-info request; while it is null, buildPages uses the login user
     * name for the watermark text.
     */
    private String userNickName;
    /**
     * Read from the bundle's "from" key and 0 when there is no bundle. MODE_PREVIEW turns off all
     * filter code, and MODE_SHARE sends completion to the publish screen instead of returning a
     * result.
     */
    private int fromSource;
    /**
     * MODE_EDIT makes back return a result with no dialog; MODE_PUBLISH makes finishWithResult
     * re-measure every image and makes discard return RESULT_OK.
     */
    private int startPageRequestCode;
    /**
     * Index of a page whose view and info are already removed but whose FilterPage is not yet;
     * destroyItem uses it and then resets it to -1.
     */
    private int deletedPosition = -1;
    /**
     * Controls whether the filter bar is visible and whether finishWithResult reads the switch or
     * forces the watermark on.
     */
    private boolean showSwitch;
    /**
     * Watermark value at entry, returned unchanged when the screen is left without applying
     * filters.
     */
    private boolean initialShowWaterMark;
    private boolean showWaterMark;

    /**
     * Holds one view per image, in the same order as imageInfos; filterPages has a matching entry
     * for each image outside preview mode and stays empty in preview.
     */
    private List<View> pageViews = new ArrayList<>();
    private List<FilterPage> filterPages = new ArrayList<>();
    private List<GsFilterItem> filterItems = new ArrayList<>();
    private ArrayList<GsImageInfo> imageInfos = new ArrayList<>();

    private LinearLayoutManager layoutManager;
    private Handler uiHandler;
    private Handler workHandler;
    /**
     * Sent with trace events and handed to the publish screen.
     */
    private String source = "";
    private String timestamp = "";

    /**
     * Opens the screen on photos just picked, in share mode: "next" renders the filters and goes on
     * to publishing.
     */
    public static void startForPublish(Activity activity, ArrayList<MediaModel> picked) {
        ArrayList<GsImageInfo> images = new ArrayList<>();
        for (MediaModel model : picked) {
            GsImageInfo info = new GsImageInfo();
            info.setScaleUrl("file://" + model.imageInfo.imgPath);
            info.setOriginalUrl("file://" + model.imageInfo.originalPath);
            images.add(info);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("image_list", images);
        // Share mode makes a finished filter run or the deletion of the last image go to
        // publishDirectly; no request code is set, so it is 0 and back shows the discard dialog.
        bundle.putInt("from", MODE_SHARE);
        Intent intent = new Intent(activity, GsTravelShotPhotoActivity.class);
        intent.putExtra("bundle_image", bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs_activity_photo);
        // Pixel margins and the page area used to place the watermark; the page height is the
        // screen height less 216dp.
        verticalMargin = DensityUtil.dp2px(this, 8);
        horizontalMargin = DensityUtil.dp2px(this, 12);
        pageWidth = DensityUtil.getScreenWidth(this);
        pageHeight = DensityUtil.getScreenHeight(this) - DensityUtil.dp2px(this, 216);
        // Must run before the worker job below, which reads imageInfos and fromSource.
        if (getIntent() != null) {
            parseIntent();
        }
        // The loading indicator stays up until initContent, message 11 or a filter-task message
        // hides it.
        showLoading();
        executor = Executors.newFixedThreadPool(4);

        uiHandler = new Handler(this);
        handlerThread = new HandlerThread("gstsstlicence");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());

        // Resizing happens before message 10, so buildPages and layoutWaterMarks already see the
        // replaced original URLs; when filters are unsupported only message 11 is sent and no
        // views are built.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!FilterSupportChecker.isSupported(GsTravelShotPhotoActivity.this)) {
                    uiHandler.sendEmptyMessage(11);
                } else {
                    // Preview pages display originals without GL rendering, so they are not
                    // resized.
                    if (fromSource != MODE_PREVIEW) {
                        prepareOriginalImages();
                    }
                    uiHandler.sendEmptyMessage(10);
                }
            }
        });
    }

    private void prepareOriginalImages() {
        for (int i = 0; i < imageInfos.size(); i++) {
            FilterFileHelper.isLargeImage(imageInfos.get(i).getScaleUrl().substring(7));
            if (FilterFileHelper.isLargeImage(imageInfos.get(i).getOriginalUrl().substring(7))) {
                String path = ImagePickerUtil.createThumbnail(imageInfos.get(i).getOriginalUrl().substring(7), FilterFileHelper.getImageDir(false), 1800);
                if (TextUtils.isEmpty(path)) {
                    imageInfos.get(i).setOriginalUrl(imageInfos.get(i).getScaleUrl());
                } else {
                    imageInfos.get(i).setOriginalUrl("file://" + path);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (startPageRequestCode == MODE_EDIT) {
                finishWithResult(false);
            } else {
                showDiscardDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TraceUtil.changePageCode("gs_tripshoot_photo_filter");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pauses and destroys each GL page, then stops the pool with shutdownNow, which drops
        // queued jobs and interrupts running ones. It quits the worker looper and clears both
        // handlers so a late message 10 cannot build views on a destroyed activity.
        super.onDestroy();
        for (int i = 0; i < filterPages.size(); i++) {
            filterPages.get(i).pause();
            filterPages.get(i).destroy();
        }
        filterPages.clear();
        pageViews.clear();
        executor.shutdownNow();
        handlerThread.quit();
        uiHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
    }

    private void loadUserInfo() {
        // Both outcomes call initContent, so the screen is built only after the request finishes;
        // the nickname only changes the watermark text.
        GSApiManager.getUserPageInfo(new GSCallback<GsUserInfo>() {
            @Override
            public void onSuccess(@Nullable GsUserInfo responseModel) {
                if (responseModel.getUserBase() != null) {
                    userNickName = responseModel.getUserBase().getNickName();
                }
                initContent();
            }

            @Override
            public void onFailure(@Nullable Integer httpCode, @Nullable String errorMsg) {
                initContent();
            }
        });
    }

    public void initContent() {
        // The order matters: buildPages sets visibility on views that findViews looks up, and
        // initViewPager counts pageViews and hands the filterItems loaded by buildPages to the
        // filter adapter.
        findViews();
        buildPages();
        initViewPager();
        hideLoading();
    }

    /**
     * Without a bundle, imageInfos stays an empty list; show_switch defaults to true and
     * show_water to false.
     */
    private void parseIntent() {
        imagePosition = getIntent().getIntExtra("image_position", 0);
        currentPosition = imagePosition;
        startPageRequestCode = getIntent().getIntExtra("start_page_request_code", 0);
        if (getIntent().getBundleExtra("bundle_image") != null) {
            imageInfos = (ArrayList<GsImageInfo>) getIntent().getBundleExtra("bundle_image").getSerializable("image_list");
            showSwitch = getIntent().getBundleExtra("bundle_image").getBoolean("show_switch", true);
            showWaterMark = getIntent().getBundleExtra("bundle_image").getBoolean("show_water", false);
            initialShowWaterMark = showWaterMark;
            fromSource = getIntent().getBundleExtra("bundle_image").getInt("from");
        }
    }

    private int horizontalMargin, verticalMargin;
    private int pageHeight, pageWidth;

    private void initViewPager() {
        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The current item is set before the listener is attached, so onPageSelected does not fire
        // for the starting page; buildPages has already loaded it and its neighbours.
        viewPager.setCurrentItem(imagePosition);
        // Integer addition runs before concatenation, so a start at index 0 of 3 pages shows
        // "1/3".
        pageIndexText.setText(imagePosition + 1 + "/" + pageViews.size());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i(TAG, "onPageScrolled");
            }

            @Override
            public void onPageSelected(int position) {
                pageIndexText.setText(position + 1 + "/" + pageViews.size());
                if (fromSource != MODE_PREVIEW) {
                    // currentPosition must be set before preloadNeighbours reads it. The selected
                    // page is then rendered and the filter list is moved to that image's filter.
                    currentPosition = position;
                    preloadNeighbours();
                    filterPages.get(position).render();
                    onPageFilterSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i(TAG, "onPageScrolled");
            }
        });
        // Deferred to a later UI message. Checking the switch fires its listener and updates
        // visibility, and then the margins are computed and visibility is applied again from the
        // switch.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (showWaterMark) {
                    waterMarkSwitch.setChecked(true);
                }
                layoutWaterMarks();
            }
        });
        if (fromSource != MODE_PREVIEW) {
            filterAdapter = new FilterPagerAdapter(this, filterItems, R.layout.item_filter, layoutManager, filterRecyclerView);
            filterAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position, Object object) {
                    onFilterPicked(position, (GsFilterItem) object);
                }

                // Picking a filter applies it to the page on screen and turns the apply-all label
                // back to its active state.
                public void onFilterPicked(int position, GsFilterItem filterItem) {
                    applyFilterToCurrent(position, filterItem);
                    updateApplyAllState(true);
                }
            });
            filterRecyclerView.setAdapter(filterAdapter);
        }
    }

    // Loads the pages next to the current one and releases those two steps away. The pages are
    // picked on the UI thread, when the jobs are queued.
    private void preloadNeighbours() {
        // For example, at position 3 of 6 pages, pages 1 and 5 are released and pages 4 and 2 are
        // loaded; bounds use pageViews.size(), which matches filterPages outside a deletion.
        if (currentPosition - 2 >= 0) {
            final FilterPage farBefore = filterPages.get(currentPosition - 2);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    farBefore.releaseImage();
                }
            });
        }
        if (currentPosition + 2 < pageViews.size()) {
            final FilterPage farAfter = filterPages.get(currentPosition + 2);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    farAfter.releaseImage();
                }
            });
        }
        if (currentPosition + 1 < pageViews.size()) {
            final FilterPage after = filterPages.get(currentPosition + 1);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    after.loadImage();
                }
            });
        }
        if (currentPosition - 1 >= 0) {
            final FilterPage before = filterPages.get(currentPosition - 1);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    before.loadImage();
                }
            });
        }
    }

    /**
     * Called from destroyItem after the deleted FilterPage is removed, so position now points at
     * the page that slid in. For example, deleting index 2 of 5 renders the old page 3, now at 2,
     * and queues loading of the old page 4, now at 3.
     */
    private void refreshAfterRemove(int position) {
        if (filterPages == null || filterPages.size() < 1) {
            return;
        }

        if (filterPages != null && filterPages.size() > position) {
            filterPages.get(position).render();
        }
        if (position + 1 < filterPages.size()) {
            final FilterPage next = filterPages.get(position + 1);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    next.loadImage();
                }
            });
        }

    }

    private void onPageFilterSelected(int position) {
        syncFilterSelection(position);
    }

    private void syncFilterSelection(int position) {
        // Selects in the filter list the model stored on that image, which may be null for no
        // filter.
        filterAdapter.setSelectedModel(imageInfos.get(position).getFilterModel());
    }

    // Places the watermark at the bottom right corner of the image as it is fitted into the page
    private void layoutWaterMarks() {
        for (int i = 0; i < pageViews.size(); i++) {
            String originalUrl = imageInfos.get(i).getOriginalUrl();
            int outWidth;
            int outHeight;
            // For local files only the bounds are decoded, so no pixels are loaded; an EXIF
            // rotation of 90 or 270 swaps width and height to match the image as displayed. Remote
            // images use the stored size, and any other scheme gets 0.
            if (originalUrl.startsWith("file")) {
                String path = originalUrl.substring(7);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int degree = ExifUtil.getRotationDegree(path);
                if (degree != 90 && degree != 270) {
                    outWidth = options.outWidth;
                    outHeight = options.outHeight;
                } else {
                    outWidth = options.outHeight;
                    outHeight = options.outWidth;
                }
            } else if (originalUrl.startsWith("http")) {
                outHeight = imageInfos.get(i).getHeight();
                outWidth = imageInfos.get(i).getWidth();
            } else {
                outHeight = 0;
                outWidth = 0;
            }
            float imageHeight = outHeight;
            float heightRatio = imageHeight / pageHeight;
            float imageWidth = outWidth;
            // The image is fitted by the larger ratio. For example, a 4000x3000 image on a
            // 1080x1500 page gives ratios 3.70 and 2.0, so it is drawn 1080x810; the bottom margin
            // is 8dp plus (1500-810)/2 = 345 px, and the right margin is only 12dp. With 0 sizes
            // the ratio is 0, 0/0 is NaN, and the int cast gives a margin of 0.
            float ratio = Math.max(imageWidth / pageWidth, heightRatio);
            LinearLayout bottomRight = (LinearLayout) pageViews.get(i).findViewById(R.id.bottom_right);
            // Made visible here; updateWaterMarkVisibility afterwards sets the final state from
            // the switch.
            bottomRight.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomRight.getLayoutParams();
            layoutParams.bottomMargin = (int) (verticalMargin + (pageHeight - imageHeight / ratio) / 2.0f);
            layoutParams.rightMargin = (int) (horizontalMargin + (pageWidth - imageWidth / ratio) / 2.0f);
            bottomRight.setLayoutParams(layoutParams);
        }
        updateWaterMarkVisibility();
    }

    private void applyFilterToCurrent(int position, GsFilterItem filterItem) {
        // Works on the pager's current page, not on the clicked list position.
        int page = viewPager.getCurrentItem();
        if (filterItem.getModel() != null) {
            if (!filterItem.equals(imageInfos.get(page).getFilterModel())) {
                filterPages.get(page).setFilterEnabled(true);
                filterPages.get(page).setFilterModel(filterItem.getModel());
                filterPages.get(page).render();
            }
        } else {
            // A null model turns the filter off and re-renders the page unfiltered.
            filterPages.get(page).setFilterEnabled(false);
            filterPages.get(page).render();
        }
        // The stored model is always replaced; syncFilterSelection reads it when the user swipes
        // back to this page.
        imageInfos.get(page).setFilterModel(filterItem.getModel());
    }

    private void buildPages() {
        if (imageInfos == null) {
            return;
        }
        // Every page shows the same user text: a fixed prefix and then the nickname, or the login
        // user name if no nickname was loaded.
        String userName;
        if (userNickName == null) {
            userName = "示例@" + User.getUserName();
        } else {
            userName = "示例@" + userNickName;
        }
        LayoutInflater inflater = getLayoutInflater();
        if (fromSource == MODE_PREVIEW) {
            saveText.setVisibility(View.VISIBLE);
            applyAllText.setVisibility(View.GONE);
            for (int j = 0; j < imageInfos.size(); j++) {
                // Preview pages hide the GL view and show the original through ImageLoader, with
                // no FilterPage.
                View view = inflater.inflate(R.layout.photo_page_layout, null);
                GLSurfaceView glSurfaceView = view.findViewById(R.id.glview);
                ImageView imageView = view.findViewById(R.id.photo_watermark);
                TextView userNameText = view.findViewById(R.id.user_name);
                glSurfaceView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                userNameText.setText(userName);
                ImageLoader.displayImage(imageInfos.get(j).getOriginalUrl(), imageView);
                pageViews.add(j, view);
            }
        } else {
            saveText.setVisibility(View.GONE);
            if (imageInfos == null) {
                return;
            }
            for (int j = 0; j < imageInfos.size(); j++) {
                View view = inflater.inflate(R.layout.photo_page_layout, null);
                GLSurfaceView glSurfaceView = view.findViewById(R.id.glview);

                TextView userNameText = view.findViewById(R.id.user_name);
                userNameText.setText(userName);
                FilterPage filterPage = new FilterPage(this, glSurfaceView, null);
                filterPage.setImagePath(TextUtils.isEmpty(imageInfos.get(j).getOriginalFilterUrl()) ? imageInfos.get(j).getOriginalUrl().substring(7) : imageInfos.get(j).getOriginalFilterUrl().substring(7));
                filterPages.add(j, filterPage);
                pageViews.add(j, view);
            }
            // Only the starting page and its neighbours are loaded now; the others load in
            // preloadNeighbours as the user swipes.
            filterPages.get(imagePosition).loadImage();
            if (imagePosition - 1 >= 0) {
                filterPages.get(imagePosition - 1).loadImage();
            }
            if (imagePosition + 1 < pageViews.size()) {
                filterPages.get(imagePosition + 1).loadImage();
            }
            // Applying one filter to all images only makes sense with two or more pages.
            if (pageViews != null && pageViews.size() > 1) {
                applyAllText.setVisibility(View.VISIBLE);
            } else {
                applyAllText.setVisibility(View.GONE);
            }
            // Loaded here because initViewPager passes this list to the filter adapter.
            filterItems = FilterModelProvider.getFilterItems(this);
        }
    }

    public void updateWaterMarkVisibility() {
        // INVISIBLE keeps the watermark's layout space, so toggling does not move anything. The
        // flag on each image records the choice for whoever gets the list. The method relies on
        // pageViews and imageInfos having the same length.
        for (int i = 0; i < pageViews.size(); i++) {
            View bottomRight = pageViews.get(i).findViewById(R.id.bottom_right);
            if (!waterMarkSwitch.isChecked()) {
                bottomRight.setVisibility(View.INVISIBLE);
                imageInfos.get(i).setIsWaterMarked(false);
            } else {
                bottomRight.setVisibility(View.VISIBLE);
                imageInfos.get(i).setIsWaterMarked(true);
            }
        }
    }

    private void findViews() {
        backButton = (ImageView) findViewById(R.id.back_img);
        deleteButton = (ImageView) findViewById(R.id.photo_delete);
        pageIndexText = (TextView) findViewById(R.id.page_index);
        nextButton = findViewById(R.id.next);
        saveText = findViewById(R.id.save_text);
        applyAllText = findViewById(R.id.apply_all);
        viewPager = findViewById(R.id.page_view);
        bottomLayout = findViewById(R.id.filter_layout);
        filterRecyclerView = findViewById(R.id.filter_list);
        waterMarkSwitch = findViewById(R.id.watermark_switch);
        waterMarkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateWaterMarkVisibility();
            }
        });
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        pageIndexText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        applyAllText.setOnClickListener(this);
        // A limit of 8 keeps up to 8 pages on each side attached; instantiateItem's parent check
        // depends on views staying attached.
        viewPager.setOffscreenPageLimit(8);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        filterRecyclerView.setLayoutManager(layoutManager);
        filterRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 10)));
        // In preview the filter bar is removed entirely; otherwise showSwitch decides whether it
        // is visible or only invisible.
        if (fromSource != MODE_PREVIEW) {
            if (showSwitch) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores a second tap in quick succession, which could otherwise start a second filter
        // run or open a second dialog.
        if (CheckDoubleClick.isFastDoubleClick()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("source", source);
        params.put("timestamp", timestamp);
        switch (v.getId()) {
            case R.id.next: {
                // Outside preview, filters are rendered into files first and the result comes
                // later through MSG_SAVED; preview returns the list at once.
                if (fromSource != MODE_PREVIEW) {
                    TraceUtil.write("c_gs_tripshoot_photo_filter_nextstep", params);
                    startFilterProcessing();
                } else {
                    TraceUtil.write("c_gs_tripshoot_editphoto_complete", params);
                    finishWithResult(true);
                }
                break;
            }
            case R.id.photo_delete: {
                TraceUtil.write("c_gs_tripshoot_photo_filter_delete");
                showDeleteDialog();
                break;
            }
            case R.id.back_img: {
                if (startPageRequestCode == MODE_EDIT) {
                    finishWithResult(false);
                } else {
                    showDiscardDialog();
                }
                break;
            }
            case R.id.apply_all: {
                TraceUtil.write("c_gs_tripshoot_photo_filter_applyall");
                applyFilterToAll();
                break;
            }
        }
    }

    public void showDiscardDialog() {
        // The first button only closes the dialog. Discarding sets RESULT_OK with no data only for
        // a MODE_PUBLISH request; otherwise the activity finishes with whatever result was already
        // set.
        dialogFragment = GsCommonDialogFragment.newInstance("", "编辑还未完成，确认放弃吗？", "取消", "放弃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (startPageRequestCode == MODE_PUBLISH) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "notWifiDialog");
    }

    /**
     * Takes the filter selected in the list and stores it on every page and image. Pages are not
     * rendered here; each one is rendered with the new model when it is next selected. The label
     * switches to its applied state until another filter is picked.
     */
    private void applyFilterToAll() {
        updateApplyAllState(false);
        GsFilterItem currentItem = filterAdapter.getSelectedItem();
        for (FilterPage page : filterPages) {
            if (currentItem.getModel() != null) {
                page.setFilterEnabled(true);
                page.setFilterModel(currentItem.getModel());
            } else {
                page.setFilterEnabled(false);
            }
        }
        for (GsImageInfo info : imageInfos) {
            info.setFilterModel(currentItem.getModel());
        }
    }

    private void updateApplyAllState(boolean shown) {
        // false greys the label, shows the applied text and makes the label not focusable; true
        // restores the white call to action.
        applyAllText.setFocusable(shown);
        if (!shown) {
            applyAllText.setText("已应用到全部");
            applyAllText.setTextColor(Color.parseColor("#FF666666"));
        } else {
            applyAllText.setText("应用滤镜到全部");
            applyAllText.setTextColor(Color.parseColor("#FFFFFFFF"));
        }
        if (pageViews != null && pageViews.size() > 1) {
            applyAllText.setVisibility(View.VISIBLE);
        } else {
            applyAllText.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        LoadingHelper.show(this);
    }

    public void hideLoading() {
        LoadingHelper.dismiss(this);
    }

    private void finishWithResult(boolean hasFilter) {
        // When the switch is hidden, the watermark is forced on.
        if (showSwitch) {
            if (waterMarkSwitch != null) {
                showWaterMark = waterMarkSwitch.isChecked();
            }
        } else {
            showWaterMark = true;
        }
        for (GsImageInfo imageInfo : imageInfos) {
            // Filter models are cleared from every image before the list is serialized into the
            // result.
            imageInfo.setFilterModel(null);
            if (startPageRequestCode == MODE_PUBLISH) {
                // For a MODE_PUBLISH request each image is re-measured from its file, with EXIF
                // rotation applied; for example, a 4000x3000 file rotated 90 degrees is reported
                // as 3000 wide and 4000 tall.
                String path = imageInfo.getOriginalUrl().substring(7);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int degree = ExifUtil.getRotationDegree(path);
                if (degree == 90 || degree == 270) {
                    imageInfo.setWidth(options.outHeight);
                    imageInfo.setHeight(options.outWidth);
                } else {
                    imageInfo.setWidth(options.outWidth);
                    imageInfo.setHeight(options.outHeight);
                }
            }
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("image_list", imageInfos);
        // Without filtering, the watermark value from entry is returned, so a change to the switch
        // is dropped.
        if (hasFilter) {
            bundle.putBoolean("show_water", showWaterMark);
        } else {
            bundle.putBoolean("show_water", initialShowWaterMark);
        }
        intent.putExtra("bundle_image", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void startFilterProcessing() {
        showLoading();
        // PhotoFilterTask reports back through uiHandler with MSG_FAILED or MSG_SAVED, which hide
        // the loading indicator.
        PhotoFilterTask filterTask = new PhotoFilterTask(imageInfos, filterPages, uiHandler, viewPager.getCurrentItem());
        filterTask.start();
    }

    private void showDeleteDialog() {
        dialogFragment = GsCommonDialogFragment.newInstance("", "确认删除吗？", "取消", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view and info are removed now, but the FilterPage stays in filterPages until
                // the pager's destroyItem sees deletedPosition; it is paused first so it stops
                // drawing.
                int index = viewPager.getCurrentItem();
                if (pageViews != null) {
                    if (fromSource != MODE_PREVIEW) {
                        deletedPosition = index;
                        filterPages.get(index).pause();
                    }
                    pageViews.remove(index);
                    imageInfos.remove(index);
                }
                // Since getItemPosition returns POSITION_NONE, this makes the pager drop and
                // re-add every item, which is what calls destroyItem for the deleted position.
                pagerAdapter.notifyDataSetChanged();
                onImageDeleted(index);
                dismissDialog();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "notWifiDialog");
    }

    public void dismissDialog() {
        // Only a visible dialog is dismissed; state loss is allowed so the dismissal works even
        // after state is saved.
        if (dialogFragment != null && dialogFragment.isVisible()) {
            dialogFragment.dismissAllowingStateLoss();
            dialogFragment = null;
        }
    }

    private void onImageDeleted(int currentItem) {
        // After the last image is deleted, the screen leaves with an empty list: publishing in
        // share mode, otherwise as a result.
        if (pageViews == null || pageViews.size() == 0) {
            pageIndexText.setText("0/0");
            if (fromSource != MODE_SHARE) {
                finishWithResult(true);
            } else {
                publishDirectly();
            }
            if (applyAllText != null) {
                applyAllText.setVisibility(View.GONE);
            }
        } else {
            // If the last page was deleted, the index steps back; for example, deleting index 2 of
            // 3 leaves 2 pages, the index becomes 1 and the label reads "2/2".
            if (currentItem == pageViews.size()) {
                currentItem--;
            }
            pageIndexText.setText(currentItem + 1 + "/" + pageViews.size());
            if (fromSource != MODE_PREVIEW) {
                syncFilterSelection(currentItem);
            }
            if (pageViews.size() < 2) {
                if (applyAllText != null) {
                    applyAllText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads the switch whether or not it is shown, marks every image with that choice, clears the
     * filter models, opens the publish screen and finishes.
     */
    private void publishDirectly() {
        if (waterMarkSwitch != null) {
            showWaterMark = waterMarkSwitch.isChecked();
        }
        for (GsImageInfo imageInfo : imageInfos) {
            imageInfo.setIsWaterMarked(showWaterMark);
            imageInfo.setFilterModel(null);
        }
        GsTravelShotPublishActivity.launchWithImages(this, imageInfos, source, timestamp);
        finish();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Messages 10 and 11 come from the worker job in onCreate, and the other two come from
        // PhotoFilterTask.
        switch (message.what) {
            case 10: {
                loadUserInfo();
                break;
            }
            case 11: {
                CommonUtil.showToast("滤镜无法使用，请升级应用");
                hideLoading();
                break;
            }
            case PhotoFilterTask.MSG_FAILED: {
                CommonUtil.showToast("处理滤镜失败");
                hideLoading();
                break;
            }
            case PhotoFilterTask.MSG_SAVED: {
                hideLoading();
                if (fromSource != MODE_SHARE) {
                    finishWithResult(true);
                } else {
                    publishDirectly();
                }
                break;
            }
        }
        // Returning false also lets the Handler's own handleMessage run, which does nothing for a
        // plain Handler.
        return false;
    }

    /**
     * Serves the prebuilt views in pageViews rather than inflating a view for each position.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Outside preview, only the deleted page's view is removed; other views stay attached,
            // and its FilterPage is released and dropped so filterPages lines up with pageViews
            // again.
            if (fromSource != MODE_PREVIEW) {
                if (position == deletedPosition) {
                    filterPages.get(position).releaseImage();
                    filterPages.remove(position);
                    refreshAfterRemove(deletedPosition);
                    container.removeView((View) object);
                    deletedPosition = -1;
                }
            } else {
                container.removeView((View) object);
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A view left attached by destroyItem is returned as is; adding a view that already
            // has a parent would throw. Preview views are always removed in destroyItem, so they
            // are added back unconditionally.
            if (fromSource != MODE_PREVIEW) {
                View child = pageViews.get(position);
                if (child.getParent() == null) {
                    Log.i(TAG, "add view");
                    container.addView(child);
                }
                return child;
            }
            View child = pageViews.get(position);
            container.addView(child);
            return child;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every item is treated as gone on each notifyDataSetChanged, so the pager rebuilds
            // its pages from the current pageViews after a deletion.
            return POSITION_NONE;
        }
    }
}
