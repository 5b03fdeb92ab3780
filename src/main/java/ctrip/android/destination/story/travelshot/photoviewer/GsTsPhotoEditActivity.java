/*
 * Lets the user review a set of photos in a ViewPager, delete photos, toggle a watermark and, in
 * filter mode, pick a colour filter per photo or for all photos, then save or discard through a
 * PhotoEditPresenter. The presenter is attached in onCreate and drives this screen through the
 * PhotoEditView methods. loadOriginalImages or loadFilteredImages builds one page per GsImageInfo
 * and hands the pages to a PhotoPagerAdapter. Image decoding for nearby filter pages runs on a
 * four-thread executor. Saving runs a PhotoFilterTask that reports back through the handler to
 * handleMessage, which forwards the result to the presenter.
 */
package ctrip.android.destination.story.travelshot.photoviewer;
import ctrip.android.destination.story.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsFilterItem;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPhotoEditModel;
import ctrip.android.destination.story.travelshot.util.ExifUtil;
import ctrip.android.destination.story.travelshot.filter.FilterModelProvider;
import ctrip.android.destination.story.travelshot.filter.FilterPage;
import ctrip.android.destination.story.travelshot.widget.adapter.ItemClickListener;
import ctrip.android.destination.story.travelshot.widget.SpaceItemDecoration;
import ctrip.android.destination.story.video.util.DensityUtil;
import ctrip.android.destination.story.video.util.LoadingHelper;
import ctrip.android.destination.story.write.image.ImageLoader;
import ctrip.android.destination.view.GsCommonDialogFragment;
import ctrip.android.destination.view.util.TraceUtil;
import ctrip.business.login.User;
import ctrip.business.util.CheckDoubleClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the photos in a ViewPager in one of two modes: plain ImageViews for originals, or one
 * FilterPage per page for filter editing. pageViews, imageInfos and (in filter mode)
 * pageFilters are index-aligned, and every delete or page lookup depends on that alignment.
 */
public class GsTsPhotoEditActivity extends CtripBaseActivity implements Handler.Callback, View.OnClickListener, PhotoEditView {

    /**
     * Request-code values a caller can store in the model; launchForResult starts with whatever
     * model.getRequestCode() returns.
     */
    public static int REQUEST_CODE_VIEW = 1;
    public static int REQUEST_CODE_EDIT = 2;
    /**
     * Start types (GsTsPhotoEditModel.setStartType): opened by the publish page, whose result
     * carries the photos in the "bundle_image" bundle, or by the circle publish flow, whose result
     * carries them as a plain "image_list" extra.
     */
    public static int START_TYPE_PUBLISH = 3;
    public static int START_TYPE_CIRCLE = 4;

    /**
     * The model is serialised under KEY_DATA inside a Bundle, and that Bundle is stored in the
     * intent under KEY_BUNDLE; parseIntent reads both levels back.
     */
    public static String KEY_DATA = "key_gstsphotoedit_data";
    public static String KEY_BUNDLE = "key_gstsphotoedit_bundle";
    private GsTsPhotoEditModel model;
    /**
     * Copied from model.getState(). The value 1 shows the watermark row and makes a delete also
     * pause and later drop the page's FilterPage.
     */
    private int state;
    //model
    private ArrayList<GsImageInfo> imageInfos;
    /**
     * Created in onCreate with this activity as its callback, so PhotoFilterTask results and the
     * unsupported-filter message are handled in handleMessage on the UI thread.
     */
    private Handler handler;
    /**
     * Four worker threads that decode and release FilterPage images away from the UI thread;
     * onDestroy stops it with shutdownNow.
     */
    private ExecutorService executor;
    //ViewPager
    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;

    //toolbar
    private int deletedPosition = -1;
    private ImageView leftIcon, deleteButton;
    private TextView pageIndicator, saveButton;
    private TextView loadingText;
    private TextView applyAllButton;

    private LinearLayout waterMarkLayout;
    private Switch waterMarkSwitch;
    private PhotoEditPresenter presenter = new PhotoEditPresenter();
    private GsCommonDialogFragment dialog;
    //content
    private List<View> pageViews = new ArrayList<>();
    /**
     * Filled only by loadFilteredImages; in original mode it stays empty.
     */
    private List<FilterPage> pageFilters = new ArrayList<>();

    private RecyclerView filterList;
    private LayoutInflater inflater;
    private FilterPagerAdapter filterAdapter;
    private LinearLayoutManager layoutManager;
    private List<GsFilterItem> filterItems = new ArrayList<>();
    /**
     * Last page selected in filter mode; preloadNearbyFilters picks its neighbours from this
     * index.
     */
    private int currentPosition;

    private int screenWidth;
    /**
     * Height of the area photos are fitted into; layoutWatermarks scales each photo to fit
     * screenWidth by imageAreaHeight.
     */
    private int imageAreaHeight;
    private int bottomPadding;
    private int pagePadding;
    /**
     * Set by bindViews, which both load methods call before inflating pages, so every page gets
     * the final text.
     */
    private String watermarkText = "";

    /**
     * Same packing as launch, but the caller gets a result back under the model's own request
     * code.
     */
    public static void launchForResult(FragmentActivity activity, GsTsPhotoEditModel model) {
        Intent intent = new Intent(activity, GsTsPhotoEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DATA, model);
        intent.putExtra(KEY_BUNDLE, bundle);
        activity.startActivityForResult(intent, model.getRequestCode());
    }

    public static void launch(FragmentActivity activity, GsTsPhotoEditModel model) {
        Intent intent = new Intent(activity, GsTsPhotoEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DATA, model);
        intent.putExtra(KEY_BUNDLE, bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gs_tripshoot_photo_edit);
        if (getIntent() != null){
            parseIntent();
        }
        showLoading();
        executor = Executors.newFixedThreadPool(4);
        handler = new Handler(this);
        inflater = this.getLayoutInflater();
        bottomPadding = DensityUtil.dp2px(this,  8);
        pagePadding = DensityUtil.dp2px(this,  12);
        screenWidth = DensityUtil.getScreenWidth(this);
        // Example: a 2000 px tall screen at density 3 loses 648 px (216 dp), which leaves 1352 px
        // for the photo.
        imageAreaHeight = DensityUtil.getScreenHeight(this)
                - DensityUtil.dp2px(this,  216);

        presenter.attachView(this);
        presenter.setModel(model);
    }

    /**
     * Reads the model and keeps direct references to its image list and state; the cast requires
     * getImageInfos to return an ArrayList.
     */
    private void parseIntent() {
        if (getIntent() == null ||
                getIntent().getBundleExtra(KEY_BUNDLE) == null ||
                getIntent().getBundleExtra(KEY_BUNDLE).getSerializable(KEY_DATA) == null){
            CommonUtil.showToast("参数传递错误");
            finish();
        }
        model = (GsTsPhotoEditModel) getIntent().getBundleExtra(KEY_BUNDLE).getSerializable(KEY_DATA);
        imageInfos = (ArrayList<GsImageInfo>) model.getImageInfos();
        state = model.getState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TraceUtil.changePageCode("gs_tripshoot_photo_filter");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < pageFilters.size(); i++) {
            pageFilters.get(i).pause();
            pageFilters.get(i).destroy();
        }
        pageFilters.clear();
        pageViews.clear();
        pageFilters = null;
        pageViews = null;
        executor.shutdownNow();
        handler.removeCallbacksAndMessages(null);
        presenter.release();

    }

    @Override
    public void onClick(View v) {
       if (CheckDoubleClick.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        boolean isWatermarked;
        if (model.getShowSwitch()){
            isWatermarked = waterMarkSwitch.isChecked();
        }else {
            isWatermarked = model.getShowWater();
        }
        if (id == R.id.btn_back) {
            presenter.onBackClick(isWatermarked, this);

        } else if (id == R.id.btn_delete) {
            TraceUtil.write("c_gs_tripshoot_photo_filter_delete");
            // Filter-page bookkeeping during a delete happens only when state is 1.
            showDeleteDialog(state == 1);

        } else if (id == R.id.btn_add) {
            presenter.onSaveClick(isWatermarked, this);

        } else if (id == R.id.watermark_switch) {
            Map<String, Object> map = new HashMap<>();
            map.put("isCheck", waterMarkSwitch.isChecked());
            TraceUtil.write("c_gs_tripshoot_photo_filter_watermark", map);
            // The switch has already toggled by the time its click arrives, so the pages follow
            // its new checked state.
            this.updateWatermarkVisibility();

        } else if (id == R.id.apply_all_btn) {
            TraceUtil.write("c_gs_tripshoot_photo_filter_applyall");
            this.applyFilterToAll();

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isWatermarked;
            if (model.getShowSwitch()){
                isWatermarked = waterMarkSwitch.isChecked();
            }else {
                isWatermarked = model.getShowWater();
            }
            presenter.onBackClick(isWatermarked, this);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    // PhotoEditView
    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingHelper.show(GsTsPhotoEditActivity.this);
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingHelper.dismiss(GsTsPhotoEditActivity.this);
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void loadOriginalImages() {
        this.bindViews();
        loadingText.setVisibility(View.VISIBLE);
        applyAllButton.setVisibility(View.GONE);
        for (int i = 0; i < imageInfos.size(); i++) {
            View view = inflater.inflate(R.layout.layout_photoview_filter_item, null);
            GLSurfaceView surfaceView = (GLSurfaceView) view.findViewById(R.id.surfaceView);
            ImageView photoView = (ImageView) view.findViewById(R.id.photoView);
            TextView watermark = (TextView) view.findViewById(R.id.watermark);
            surfaceView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            watermark.setText(watermarkText);
            ImageLoader.displayImage(imageInfos.get(i).getOriginalUrl(), photoView);
            // The list starts empty and i counts up from 0, so inserting at i keeps page i aligned
            // with imageInfos entry i.
            pageViews.add(i, view);

        }
        this.setupViewPager(false);
    }


    @Override
    public void loadFilteredImages() {
        this.bindViews();
        if (pageViews == null || pageViews.size() <= 1) {
            applyAllButton.setVisibility(View.GONE);
        } else {
            applyAllButton.setVisibility(View.VISIBLE);
        }
        loadingText.setVisibility(View.GONE);
        for (int i = 0; i < imageInfos.size(); i++) {
            View view = inflater.inflate(R.layout.layout_photoview_filter_item, null);
            GLSurfaceView surfaceView = (GLSurfaceView) view.findViewById(R.id.surfaceView);
            TextView watermark = (TextView) view.findViewById(R.id.watermark);
            watermark.setText(watermarkText);
            FilterPage glFilter = new FilterPage(this, surfaceView, null);
            // Drops the first seven characters of the original URL to get the path FilterPage
            // reads; layoutWatermarks strips "file" URLs the same way.
            glFilter.setImagePath(imageInfos.get(i).getOriginalUrl().substring(7));
            glFilter.setFilterModel(imageInfos.get(i).getFilterModel());
            glFilter.setFilterEnabled(imageInfos.get(i).getFilterModel() != null);
            pageFilters.add(i, glFilter);
            pageViews.add(i, view);
        }
        // Example: with 5 photos, position 0 loads pages 0 and 1, position 2 loads 1 to 3, and
        // position 4 loads 3 and 4.
        int selected = model.getPosition();
        pageFilters.get(selected).loadImage();
        if (selected - 1 >= 0) {
            pageFilters.get(selected - 1).loadImage();
        }
        if (selected + 1 < pageViews.size()) {
            pageFilters.get(selected + 1).loadImage();
        }

        filterItems = FilterModelProvider.getFilterItems(this);
        // The filter strip starts with the starting photo's own filter selected.
        setupFilterList(imageInfos.get(selected).getFilterModel());
        this.setupViewPager(true);
    }

    /**
     * A tap on a filter applies it to the current page and makes the apply-all button active
     * again. Selecting the initial key is posted so it runs after the RecyclerView has taken its
     * new adapter.
     */
    private void setupFilterList(final String key) {
        filterAdapter = new FilterPagerAdapter(this, filterItems, R.layout.item_sticker, layoutManager, filterList);
        filterAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object entity) {
                onFilterSelected(position, (GsFilterItem) entity);
            }

            public void onFilterSelected(int position, GsFilterItem entity) {
                GsTsPhotoEditActivity.this.applyFilterItem(entity);
                GsTsPhotoEditActivity.this.updateApplyAllButton(true);
            }
        });
        filterList.setAdapter(filterAdapter);

        filterList.post(new Runnable() {
            @Override
            public void run() {
                filterAdapter.setSelectedModel(key);
            }
        });
    }

    /**
     * Example: the indicator is 1-based, so position 2 of 5 pages reads "3/5". The posted block
     * runs on a later UI-thread turn, after setAdapter and setCurrentItem have returned; it turns
     * the switch on when the model asks for a watermark and then places the watermarks.
     */
    private void setupViewPager(final boolean applyFilters) {
        int selected = model.getPosition();
        pagerAdapter = new PhotoPagerAdapter(applyFilters);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selected);
        pageIndicator.setText((selected + 1) + "/" + pageViews.size());

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // In filter mode the order matters: currentPosition is updated first because
                // preloadNearbyFilters reads it. The new page is then rendered and the filter
                // strip is synced to that photo's filter.
                pageIndicator.setText((position + 1) + "/" + pageViews.size());
                if (applyFilters) {
                    currentPosition = position;
                    preloadNearbyFilters();
                    pageFilters.get(position).render();
                    filterAdapter.setSelectedModel(imageInfos.get(position).getFilterModel());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (model.getShowWater()){
                    waterMarkSwitch.setChecked(true);
                }
                layoutWatermarks();

            }
        });
        hideLoading();
    }

    /**
     * Both load methods call this first; every view field stays null until it runs. With an
     * offscreen limit of 8, up to eight pages on each side stay attached.
     */
    public void bindViews() {
        leftIcon = (ImageView) findViewById(R.id.btn_back);
        deleteButton = (ImageView) findViewById(R.id.btn_delete);
        pageIndicator = (TextView) findViewById(R.id.page_indicator);
        saveButton = (TextView) findViewById(R.id.btn_add);
        loadingText = (TextView) findViewById(R.id.loading);
        applyAllButton = (TextView) findViewById(R.id.apply_all_btn);
        waterMarkSwitch = (Switch) findViewById(R.id.watermark_switch);
        viewPager = (ViewPager) findViewById(R.id.pager);
        waterMarkLayout = (LinearLayout) findViewById(R.id.watermark_switch_layout);
        filterList = (RecyclerView) findViewById(R.id.filter_list);


        leftIcon.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        pageIndicator.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        waterMarkSwitch.setOnClickListener(this);
        applyAllButton.setOnClickListener(this);
        viewPager.setOffscreenPageLimit(8);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(layoutManager);
        filterList.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 10)));
        // When state is 1, the row is shown if the switch is allowed, and otherwise made INVISIBLE
        // so it keeps its space; any other state removes it with GONE.
        if (state == 1){
            if (model.getShowSwitch()) {
                waterMarkLayout.setVisibility(View.VISIBLE);
            }else {
                waterMarkLayout.setVisibility(View.INVISIBLE);
            }
        }else {
            waterMarkLayout.setVisibility(View.GONE);
        }
        // Uses the model's nickname when present, and otherwise the logged-in user's name, after a
        // fixed prefix.
        watermarkText = TextUtils.isEmpty(model.getNickName()) ? "示例旅拍@" + User.getUserName() : "示例旅拍@" + model.getNickName();

    }

    @Override
    public void onFilterUnsupported() {
        handler.sendEmptyMessage(11);
    }

    @Override
    public void startSaveTask() {
        showLoading();
        new PhotoFilterTask(imageInfos, pageFilters, handler, viewPager.getCurrentItem()).start();
    }

    /**
     * Confirming removes the current page from pageViews and imageInfos and notifies the adapter.
     * When apply is true, the FilterPage is only paused and its index recorded; destroyItem later
     * releases it and removes it from pageFilters, which restores the three-list alignment.
     */
    public void showDeleteDialog(boolean apply) {
        dialog = GsCommonDialogFragment.newInstance("", "确认删除吗？", "取消", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GsTsPhotoEditActivity.this.dismissDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = GsTsPhotoEditActivity.this.viewPager.getCurrentItem();
                if (pageViews != null) {
                    if (apply) {
                        deletedPosition = position;
                        pageFilters.get(position).pause();
                    }
                    pageViews.remove(position);
                    imageInfos.remove(position);
                }
                pagerAdapter.notifyDataSetChanged();
                GsTsPhotoEditActivity.this.onPageRemoved(position, apply);
                GsTsPhotoEditActivity.this.dismissDialog();
            }
        });
        dialog.show(getSupportFragmentManager(), "notWifiDialog");
    }


    @Override
    public void showDiscardDialog() {
        dialog = GsCommonDialogFragment.newInstance("", "编辑还未完成，确认放弃吗？", "取消", "放弃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GsTsPhotoEditActivity.this.dismissDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GsTsPhotoEditActivity.this.dismissDialog();
                presenter.discardEdit(GsTsPhotoEditActivity.this);
            }
        });
        dialog.show(getSupportFragmentManager(), "notWifiDialog");
    }
    //Handler.Callback
    @Override
    public boolean handleMessage(Message message) {

        switch (message.what) {
            case PhotoFilterTask.MSG_FAILED:
                CommonUtil.showToast("处理滤镜失败");
                hideLoading();
                break;

            case 11:
                CommonUtil.showToast("滤镜无法使用，请升级应用");
                hideLoading();
                break;

            case PhotoFilterTask.MSG_SAVED:
                boolean isWatermarked;
                if (model.getShowSwitch()){
                    isWatermarked = waterMarkSwitch.isChecked();
                }else {
                    isWatermarked = model.getShowWater();
                }
                presenter.onImagesSaved(isWatermarked, this);
                break;

        }
        return false;
    }

    /**
     * Called after a filter-mode delete with the deleted index. The page that slid into that slot
     * renders, and the page after it is queued to decode. Example: deleting page 2 of 5 renders
     * the former page 3 and loads the former page 4. When the last page was deleted, position
     * equals the size and nothing renders.
     */
    private void applyFilterAt(final int position) {
        if (pageFilters == null || pageFilters.size() < 1) {
            return;
        }
        if (pageFilters != null && pageFilters.size() > position) {
            pageFilters.get(position).render();
        }
        if (position + 1 < pageFilters.size()) {
            final FilterPage next = pageFilters.get(position + 1);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    next.loadImage();
                }
            });
        }
    }

    /**
     * A filter item with a null model switches filtering off for the current page. The chosen
     * model is then stored on the photo so saving and later page selection both see it.
     */
    private void applyFilterItem(GsFilterItem item) {
        int position = viewPager.getCurrentItem();
        if (item.getModel() != null) {
            // if the selected and current are not the same
            if ((!item.equals(imageInfos.get(position).getFilterModel()))) {
                pageFilters.get(position).setFilterEnabled(true);
                pageFilters.get(position).setFilterModel(item.getModel());
                pageFilters.get(position).render();
            }
        } else {
            pageFilters.get(position).setFilterEnabled(false);
            pageFilters.get(position).render();
        }
        imageInfos.get(position).setFilterModel(item.getModel());

    }

    /**
     * False after apply-all, which shows the "applied" text in grey; true after any single pick,
     * which shows the action text in white. The button is hidden when one page or none is left.
     */
    private void updateApplyAllButton(boolean canApply) {
        applyAllButton.setFocusable(canApply);
        if (!canApply) {
            applyAllButton.setText("已应用到全部");
            applyAllButton.setTextColor(Color.parseColor("#FF666666"));
        } else {
            applyAllButton.setText("应用滤镜到全部");
            applyAllButton.setTextColor(Color.parseColor("#FFFFFFFF"));
        }
        if (pageViews == null || pageViews.size() <= 1) {
            applyAllButton.setVisibility(View.GONE);
        } else {
            applyAllButton.setVisibility(View.VISIBLE);
        }
    }

    private void preloadNearbyFilters() {
        // Pages two away release their decoded image and adjacent pages load theirs, which keeps
        // decoding to the neighbourhood of the current page. The pages are picked here, on the UI
        // thread, so a fast swipe, a delete or closing the screen cannot change what they touch.
        if (currentPosition - 2 >= 0) {
            final FilterPage farBefore = pageFilters.get(currentPosition - 2);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    farBefore.releaseImage();
                }
            });
        }
        if (currentPosition + 2 < pageViews.size()) {
            final FilterPage farAfter = pageFilters.get(currentPosition + 2);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    farAfter.releaseImage();
                }
            });
        }
        if (currentPosition + 1 < pageViews.size()) {
            final FilterPage after = pageFilters.get(currentPosition + 1);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    after.loadImage();
                }
            });
        }
        if (currentPosition - 1 >= 0) {
            final FilterPage before = pageFilters.get(currentPosition - 1);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    before.loadImage();
                }
            });
        }

    }

    /**
     * Each photo is fitted into screenWidth by imageAreaHeight using the larger of the two ratios,
     * and the watermark is inset from the fitted image's bottom-right corner. Example: a 4000×3000
     * photo on a 1080 px wide, 1352 px tall area gives ratio 3.70 and a 1080×810 image, so
     * bottomMargin = bottomPadding + 271 and rightMargin = pagePadding + 0.
     */
    private void layoutWatermarks() {
        for (int i = 0; i < pageViews.size(); i++) {
            int height = 0, width = 0;
            String url = imageInfos.get(i).getOriginalUrl();
            // Local files are measured from the file itself; http URLs use the width and height
            // stored in the model.
            if (url.startsWith("file")) {
                int[] sz = ExifUtil.getImageSize(url.substring(7));
                width = sz[0];
                height = sz[1];
            } else if (url.startsWith("http")) {
                height = imageInfos.get(i).getHeight();
                width = imageInfos.get(i).getWidth();
            }
            float heightRatio = (float) height / imageAreaHeight;
            float widthRatio = (float) width / screenWidth;
            float ratio = Math.max(widthRatio, heightRatio);
            float imageHeight = height / ratio;
            float imageWidth = width / ratio;
            LinearLayout watermarkLayout = (LinearLayout) pageViews.get(i).findViewById(R.id.watermark_layout);
            watermarkLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) watermarkLayout.getLayoutParams();
            layoutParams.bottomMargin = (int) (bottomPadding + (imageAreaHeight - imageHeight) / 2.0F);
            layoutParams.rightMargin = (int) (pagePadding + (screenWidth - imageWidth) / 2.0F);
            watermarkLayout.setLayoutParams(layoutParams);
        }
        updateWatermarkVisibility();
    }

    /**
     * INVISIBLE keeps the watermark's layout space. Each GsImageInfo also records the flag, so the
     * save sees which photos carry a watermark.
     */
    public void updateWatermarkVisibility() {
        for (int i = 0; i < pageViews.size(); i++) {
            LinearLayout watermarkLayout = (LinearLayout) pageViews.get(i).findViewById(R.id.watermark_layout);
            if (!waterMarkSwitch.isChecked()) {
                watermarkLayout.setVisibility(View.INVISIBLE);
                imageInfos.get(i).setIsWaterMarked(false);
            } else {
                watermarkLayout.setVisibility(View.VISIBLE);
                imageInfos.get(i).setIsWaterMarked(true);
            }
        }
    }

    /**
     * When no page is left, the presenter handles the empty case with the model's watermark flag.
     * Example: removing page index 2 of 3 leaves a size of 2, so position steps back to 1 and the
     * indicator reads "2/2".
     */
    private void onPageRemoved(int position, boolean apply) {
        if (pageViews == null || pageViews.size() == 0) {
            presenter.onAllImagesDeleted(model.getShowWater(), this);
            return;
        }

        if (position == pageViews.size()) {
            --position;
        }
        pageIndicator.setText((position + 1) + "/" + pageViews.size());

        if (pageViews.size() < 2 && applyAllButton != null) {
            applyAllButton.setVisibility(View.GONE);
        }

        if (apply) {
            // The filter strip follows the photo that now occupies the shown position.
            filterAdapter.setSelectedModel(imageInfos.get(position).getFilterModel());
        }
    }

    /**
     * Only a visible dialog is dismissed; dismissAllowingStateLoss avoids an exception if the
     * activity state has already been saved.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }

    /**
     * The filter currently selected in the strip is copied to every FilterPage and every
     * GsImageInfo; a null model disables filtering on all of them.
     */
    private void applyFilterToAll() {
        updateApplyAllButton(false);
        GsFilterItem item = filterAdapter.getSelectedItem();
        for (FilterPage renderer : pageFilters) {
            if (item.getModel() != null) {
                renderer.setFilterEnabled(true);
                renderer.setFilterModel(item.getModel());
            } else {
                renderer.setFilterEnabled(false);
            }
        }
        for (GsImageInfo info : imageInfos) {
            info.setFilterModel(item.getModel());
        }
    }

    /**
     * editMode is true in filter mode, where pages stay attached and are removed only on a delete.
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        private boolean editMode;

        public PhotoPagerAdapter(boolean editMode) {
            this.editMode = editMode;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (editMode) {
                if (position != deletedPosition) {
                    return;
                }

                // pageViews and imageInfos were already shortened by the delete dialog, so
                // removing here brings pageFilters back into line with them.
                pageFilters.get(position).releaseImage();
                pageFilters.remove(position);
                GsTsPhotoEditActivity.this.applyFilterAt(GsTsPhotoEditActivity.this.deletedPosition);
                container.removeView((View) object);
                GsTsPhotoEditActivity.this.deletedPosition = -1;

            } else {
                container.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (editMode) {
                view = pageViews.get(position);
                if (view.getParent() == null) {
                    pageFilters.get(position).resume();
                    container.addView(view);
                }
            } else {
                view = pageViews.get(position);
                container.addView(view);
            }
            return view;
        }


        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


}
