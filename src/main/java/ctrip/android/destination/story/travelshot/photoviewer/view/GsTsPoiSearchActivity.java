/*
 * Screen for picking a point of interest for a photo. start wraps the search model in a nested
 * Bundle and launches the screen for a result with the model's request code. onCreate unpacks the
 * model, binds the views and the list adapter, attaches itself to the presenter and asks for an
 * initial search with an empty keyword. Each text change searches again with the typed keyword,
 * and the presenter answers through showPoiList or showSearchEmpty, which switch between the
 * recommended title, the no-result text and the list. Picking a row logs a trace event and hands
 * the choice to the presenter.
 */
package ctrip.android.destination.story.travelshot.photoviewer.view;
import ctrip.android.destination.story.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShotRequestPoi;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPoiSearchModel;
import ctrip.android.destination.story.travelshot.util.KeyboardUtil;
import ctrip.android.destination.story.travelshot.photoviewer.PoiSearchAdapter;
import ctrip.android.destination.story.travelshot.photoviewer.presenter.PoiSearchPresenter;
import ctrip.android.destination.story.travelshot.widget.SpaceItemDecoration;
import ctrip.android.destination.story.video.util.DensityUtil;
import ctrip.android.destination.view.util.TraceUtil;
import ctrip.business.util.CheckDoubleClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * POI搜索
 */
public class GsTsPoiSearchActivity extends CtripBaseActivity implements
        PoiSearchView, TextWatcher, View.OnClickListener {

    public static String EXTRA_BUNDLE = "key_gstspoisearchactivity_bundle";
    public static String EXTRA_DATA = "key_gstspoisearchactivity_data";

    /**
     * The model travels inside an inner Bundle under EXTRA_BUNDLE, which onCreate unpacks the same
     * way; its request code is the one the caller's onActivityResult will see.
     */
    public static void start(FragmentActivity fragmentActivity, GsTsPoiSearchModel dataModel) {
        Intent intent = new Intent(fragmentActivity, GsTsPoiSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_DATA, dataModel);
        intent.putExtra(EXTRA_BUNDLE, bundle);
        fragmentActivity.startActivityForResult(intent, dataModel.getRequestCode());
    }

    private EditText searchInput;
    private TextView noResultText;
    private ImageView closeButton;
    private ImageView clearButton;
    private RecyclerView resultList;
    private PoiSearchAdapter poiAdapter;
    private TextView recommendTitle;
    private GsTsPoiSearchModel searchModel;
    /**
     * Shared with the adapter at construction; later results reach the adapter through setData in
     * showPoiList.
     */
    private List<GsTravelShotRequestPoi> poiList = new ArrayList<>();
    private PoiSearchPresenter presenter = new PoiSearchPresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CtripStatusBarUtil.setStatusBarColor(this, Color.parseColor("#333333"));
        setContentView(R.layout.gs_activity_poi_search);

        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra(EXTRA_BUNDLE);
            if (bundle != null) {
                // Left null when the intent lacks the bundle or the entry; the search calls below
                // dereference it, so the screen must be launched through start.
                searchModel = (GsTsPoiSearchModel) bundle.getSerializable(EXTRA_DATA);
            }
        }

        searchInput = (EditText)findViewById(R.id.search_input);
        resultList = (RecyclerView) findViewById(R.id.result_list);
        noResultText = (TextView)findViewById(R.id.no_result_text);
        closeButton = (ImageView) findViewById(R.id.close_button);
        clearButton = (ImageView) findViewById(R.id.clear_input);
        recommendTitle = (TextView)findViewById(R.id.result_title);

        searchInput.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        searchInput.setOnClickListener(this);
        // The cursor stays hidden until the user taps the input, which the search_input click case
        // turns on.
        searchInput.setCursorVisible(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        SpaceItemDecoration decoration = new SpaceItemDecoration(DensityUtil.dp2px(this, 10)); // 10dp

        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(decoration);

        poiAdapter = new PoiSearchAdapter(this, poiList, R.layout.gs_poi_search_list_item, new PoiSearchAdapter.PoiSelectListener() {
            @Override
            public void onPoiSelected(int position, GsTravelShotRequestPoi poi) {
                HashMap hashMap = new HashMap();
                hashMap.put("poiID", poi.getPoiId());
                hashMap.put("destID", poi.getDistrictId());

                // The title is visible only while the input is empty, so it tells whether the
                // tapped row came from the initial list or from a keyword search, and that picks
                // which trace event is logged.
                if (recommendTitle.getVisibility() == View.VISIBLE) {
                    TraceUtil.write("c_gs_tripshoot_photo_addlocation_recommendsites", hashMap);
                }else {
                    TraceUtil.write("c_gs_tripshoot_photo_addlocation_searchresultsites", hashMap);
                }

                // The keyboard is hidden before the choice is passed to the presenter together
                // with this activity.
                KeyboardUtil.hideSoftInput(searchInput);
                presenter.selectPoi(GsTsPoiSearchActivity.this, poi);
            }
        });

        resultList.setAdapter(poiAdapter);

        // Attached before the first search so results can be delivered to this view.
        presenter.attachView(this);
        // The empty keyword requests the initial list using the picture and current coordinates
        // from the model; the last argument is 10 here and 50 for typed searches.
        presenter.search("", searchModel.getPicLon(), searchModel.getPicLat(), searchModel.getLon(), searchModel.getLat(), 10);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs on every edit, including the clear button setting empty text, so clearing the input
        // also triggers a search with an empty keyword.
        if (searchInput.getEditableText().length() >= 1) {
            clearButton.setVisibility(View.VISIBLE);
        }else {
            clearButton.setVisibility(View.GONE);
        }
        presenter.search(editable.toString(), searchModel.getPicLon(), searchModel.getPicLat(), searchModel.getLon(), searchModel.getLat(), 50);
    }

    @Override
    public void onClick(View view) {
        // Taps arriving too soon after the previous one are dropped, so a double tap cannot finish
        // the screen or log twice.
        if (CheckDoubleClick.isFastDoubleClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.close_button:
                TraceUtil.write("c_gs_tripshoot_photo_addlocation_close");
                KeyboardUtil.hideSoftInput(searchInput);
                // Closing returns RESULT_OK without attaching any data.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.clear_input:
                searchInput.setText("");
                break;
            case R.id.search_input:
                TraceUtil.write("c_gs_tripshoot_photo_addlocation_search");
                searchInput.setCursorVisible(true);
                break;
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showSearchEmpty() {
        recommendTitle.setVisibility(View.GONE);
        // The no-result text shows only for a non-empty keyword; an empty result for the
        // empty-keyword search leaves both the title and the text hidden.
        if (!TextUtils.isEmpty(searchInput.getText())) {
            noResultText.setVisibility(View.VISIBLE);
            return;
        }

        noResultText.setVisibility(View.GONE);
    }

    @Override
    public void showPoiList(List<GsTravelShotRequestPoi> results) {
        noResultText.setVisibility(View.GONE);

        // The recommended title appears only when the list answers an empty keyword.
        recommendTitle.setVisibility(TextUtils.isEmpty(searchInput.getEditableText()) ? View.VISIBLE : View.GONE);

        // The adapter's data is replaced and the whole list is rebound, not updated item by item.
        poiAdapter.setData(results);
        poiAdapter.notifyDataSetChanged();
    }

    public boolean isActive() {
        return !isDestroyed();
    }

    @Override
    public void showError(String error) {

    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume so trace events after returning to this screen are attributed to its
        // page code.
        TraceUtil.changePageCode("gs_tripshoot_photo_addlocation");
    }
}
