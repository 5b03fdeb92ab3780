/*
 * Shows a travel map with country, city and place counts in a WebView that hosts a hybrid map
 * page. loadMapData first builds a fresh WebView that loads the page, then requests the map data.
 * On success it stores the response in mapInfo, fills the counters and loads the page again. The
 * page talks back through the bridge registered as "gs_map": initgooglemap passes it a config
 * built from iconType and the cached coordinates, and the page's callback then asks addmarker for
 * markers. Marker taps come back through markerclick, which shows a toast. mapInfo, latitudeText
 * and longitudeText are shared between the network callback and these bridge methods.
 */
package ctrip.android.destination.story.location;
import ctrip.android.destination.story.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.destination.business.districtEx.XTravelMapInfoResponse;
import ctrip.android.destination.business.districtEx.model.XTravelMapPointInfoModel;
import ctrip.android.destination.core.location.LocationManager;
import ctrip.android.destination.sender.destination.core.DataEvent;
import ctrip.android.destination.sender.destination.inter.ModuleManager;
import ctrip.android.destination.view.base.GSBaseFragment;
import ctrip.android.destination.view.common.GSGenericFragmentActivity;
import ctrip.android.destination.view.widget.FrameLayout4Loading;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5.view.H5WebView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GS_StoryMapFragment extends GSBaseFragment {

    private H5WebView mapWebView;
    private TextView countryCountView,
	    cityCountView,poiCountView;
    
    private FrameLayout4Loading loadingView;
    /**
     * Stays null until the first successful response. The bridge methods read it to build markers
     * and to resolve marker names.
     */
    private XTravelMapInfoResponse mapInfo;

    /** 地图图标类型 */
    private int iconType = 0;
    /**
     * Kept as text because it is spliced straight into generated JavaScript as a numeric literal.
     * "0.0" stands until the cached location has been read.
     */
    private String latitudeText = "0.0";
	private String longitudeText = "0.0";
    
    private ViewGroup mapContainer;
    private View backButton;

    /**
     * Opens this fragment inside the generic fragment host activity, passing the bundle along.
     */
    public static void go(Activity activity, Bundle bundle){
	GSGenericFragmentActivity.start(activity, GS_StoryMapFragment.class, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
	
	View rootView = inflater.inflate(R.layout.gs_fragment_story_map, null);

	mapContainer = (ViewGroup) rootView.findViewById(R.id.map_container);
	backButton = rootView.findViewById(R.id.back_button);
	countryCountView = (TextView) rootView.findViewById(R.id.btn_country_count);
	cityCountView = (TextView) rootView.findViewById(R.id.btn_city_count);
	poiCountView = (TextView) rootView.findViewById(R.id.btn_poi_count);

	loadingView = (FrameLayout4Loading) rootView.findViewById(R.id.gs_loadingv);
	// The loading view's retry action runs loadMapData again, so a failed request can be retried
	// without reopening the screen.
	loadingView.setRefreashClickListener(refreshListener);

	backButton.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		getActivity().finish();
	    }
	});

	loadMapData();

	return rootView;
    }

	private String mapUrlPath = "destination/map/index.html#map/native/gmap.html";
    /**
     * Can run more than once, once from onCreateView and again on each retry. Every run rebuilds
     * the WebView and sends a new request.
     */
    void loadMapData() {
		// Reads the coordinates before the first page load so that initgooglemap can centre the
		// map even if it fires before the response arrives.
		latitudeText = String.valueOf(LocationManager.getCachedLatitude());
		longitudeText = String.valueOf(LocationManager.getCachedLongitude());
		loadingView.showLoadingView();

		initMapView();
		ModuleManager.getStorySender().getXTravelMap(new DataEvent<XTravelMapInfoResponse>() {
			@Override
			public void onSuccess(Object data) {
				onResponse((XTravelMapInfoResponse) data);
			}

			public void onResponse(XTravelMapInfoResponse response) {
				loadingView.hideAllMask();

				// Stored before the page is reloaded so that the addmarker call that follows finds
				// the points.
				mapInfo = response;

				countryCountView.setText(response.countryCount + "");
				cityCountView.setText(response.cityCount + "");
				poiCountView.setText(response.poiCount + "");

				// Reads the location again because the cached position may have changed while the
				// request was in flight.
				latitudeText = String.valueOf(LocationManager.getCachedLatitude());
				longitudeText = String.valueOf(LocationManager.getCachedLongitude());


				// Reloads the map page. On the new load the page starts again and calls back
				// through the bridge, and with mapInfo set, the markers are added this time.
				String url = H5URL.getHybridModuleURL(null) + mapUrlPath;
				mapWebView.loadUrl(url);
			}

			@Override
			public void onFail(int errCode, ResponseModel error) {
				// On failure the error view shows and any markers stay absent; its retry action
				// calls loadMapData.
				loadingView.showExceptionView(error);
			}
		});
    }

    /**
     * 创建地图WebView，注册JS接口并加载地图页面。
     */
    void initMapView() {
	try {

	    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		    ViewGroup.LayoutParams.MATCH_PARENT);
	    // A retry makes a new WebView; the one before is destroyed (removeAllViews takes it out).
	    if (mapWebView != null) {
		mapWebView.destroy();
	    }
	    mapWebView = new H5WebView(getActivity());
	    mapContainer.removeAllViews();
	    mapContainer.addView(mapWebView, param);
	    // init is given the map page URL, and the page is loaded explicitly a few lines below.
	    mapWebView.init(this, mapWebView, H5URL.getHybridModuleURL(null) + mapUrlPath, null);
	    // The bridge is registered before the page load below because an object added with
	    // addJavascriptInterface only becomes visible to JavaScript on the next page load.
	    mapWebView.addJavascriptInterface(new MapJsBridge(), "gs_map");

	    if (mapWebView != null) {
		mapWebView.loadUrlWithPackageCheck(H5URL.getHybridModuleURL(null) + mapUrlPath);
	    }

	} catch (Exception e) {
	}
    }

    @Override
    public void onDestroyView() {
	// The map view goes with the fragment's views; a new one is made in onCreateView.
	if (mapWebView != null) {
	    mapContainer.removeView(mapWebView);
	    mapWebView.destroy();
	}
	super.onDestroyView();
    }

    /**
     * Bound to the loading view's retry action in onCreateView.
     */
    View.OnClickListener refreshListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    loadMapData();
	}
    };

    /**
     * Called from the map page's JavaScript as window.gs_map; each annotated method is reachable
     * from the page.
     */
    public class MapJsBridge extends H5Plugin {
	/**
	 * 初始化Google Map
	 */
	@JavascriptInterface
	@SuppressLint("NewApi")
	public void initgooglemap() {
	    // Builds a JavaScript object literal as a string. Its callback stores the native map as
	    // gs_map_native_mark and calls addmarker. mapEvents forwards marker taps to markerclick
	    // and, when the map moves, pushes the radius and centre back. mapOperation carries zoom 0,
	    // iconType and the current lat/lng.
	    String callback = "{callback:function(obj){                       window.gs_map_native_mark = obj;                       console.log('hahahahah');                       if(window.gs_map == null){console.log('gs_map add faild');location.reload();}else{window.gs_map.addmarker();}                       window.gs_map_native_mark.getCenter(function(obj){window.gs_map.setCenter(JSON.stringify(obj));});                       },\u00a0 \u00a0 \u00a0 \u00a0 mapEvents:{\u00a0 \u00a0 \u00a0 \u00a0 \u00a0 \u00a0 markerClick:function(obj){console.log(obj);window.gs_map.markerclick(JSON.stringify(obj));},\u00a0 \u00a0 \u00a0 \u00a0 \u00a0 \u00a0 mapMoved:function(){                                console.log(\"map moved\");                                window.gs_map_native_mark.getScreenMapRadius( function(val){window.gs_map.setRadius(val);} );                                 window.gs_map_native_mark.getCenter(function(obj){window.gs_map.setCenter(JSON.stringify(obj));});                               }\u00a0 \u00a0 \u00a0 \u00a0 },\u00a0 \u00a0 \u00a0 \u00a0 mapOperation:{\u00a0 \u00a0 \u00a0 \u00a0 \u00a0 \u00a0 zoom:0,            iconType:" + iconType
		    + ",\u00a0 \u00a0 \u00a0 \u00a0 \u00a0 \u00a0 lat:" + latitudeText + ",\u00a0 \u00a0 \u00a0 \u00a0 \u00a0 \u00a0 lng:" + longitudeText + "} }";
	    // If window.gs_map is missing, the page reloads itself, which gives the bridge another
	    // chance to be injected before the map starts.
	    String js = "if(window.gs_map == null){console.log('gs_map init faild');location.reload();}else{gs_initGoogleMap(" + callback + ");}";
	    mapWebView.executeJS(js);
	}

	@JavascriptInterface
	public void addmarker() {
	    // The page loaded before the data arrived adds no markers; the page is loaded again once
	    // mapInfo is set. A null pointInfosList yields an empty array, so no markers are added.
	    if (mapInfo == null) {
		return;
	    }
	    // The array is serialized to JSON text and passed as the argument of the page's
	    // addMarkerListAndShowAll call.
	    String markers = toJsonArray(mapInfo.pointInfosList).toString();
	    markers = "gs_map_native_mark.addMarkerListAndShowAll("
		    + markers + ");";
	    mapWebView.executeJS(markers);
	}

	// 点击Marker时提示对应地点名称
	@JavascriptInterface
	public void markerclick(String str) {
	    
	    // Stays empty when the JSON cannot be parsed or no point has the tapped id; the toast then
	    // shows an empty string.
	    String name = "";
	    try {
		JSONObject jsonObject = new JSONObject(str);
		int markid = jsonObject.getInt("id");
		ArrayList<XTravelMapPointInfoModel> infolist = mapInfo.pointInfosList;
		// Goes through the whole list without stopping, so if ids repeat, the last matching
		// point's name is used.
		for (XTravelMapPointInfoModel xTravelMapPointInfoModel : infolist) {
		    if (markid == xTravelMapPointInfoModel.id) {
			name = xTravelMapPointInfoModel.name;
		    }
		}
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    CommonUtil.showToast(name);
	}

	/**
	 * Keeps the list order and passes each item's position, so only the first point is flagged as
	 * current.
	 */
	public JSONArray toJsonArray(ArrayList<XTravelMapPointInfoModel> datalists) {
	    JSONArray jsonArray = new JSONArray();
	    if (datalists != null) {
		int index = 0;
		for (XTravelMapPointInfoModel dataModel : datalists) {
		    com.alibaba.fastjson.JSONObject jsonObject = toJsonObject(dataModel, index);
		    jsonArray.add(jsonObject);
		    index++;
		}
	    }
	    return jsonArray;
	}

	/**
	 * Writes the same data under two sets of keys: id as id and poiId, name as name, ename and
	 * poiName, and the coordinates as lat/lng and latitude/longitude, all taken from
	 * googleCoordModel.
	 */
	public com.alibaba.fastjson.JSONObject toJsonObject(XTravelMapPointInfoModel dataModel, int index) {
	    com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
	    // Both type and poiType carry the same fixed value 96.
	    jsonObject.put("type", 96);
	    jsonObject.put("isMainPoi", 0);
	    // For a list of three points, index 0 gets isCurrent 1 and indexes 1 and 2 get 0.
	    jsonObject.put("isCurrent", index == 0 ? 1 : 0);
	    
	    jsonObject.put("name", dataModel.name);
	    jsonObject.put("ename", dataModel.name);
	    jsonObject.put("id", dataModel.id);
	    jsonObject.put("lat", dataModel.googleCoordModel.latitude);
	    jsonObject.put("lng", dataModel.googleCoordModel.longitude);
	    jsonObject.put("poiId", dataModel.id);
	    jsonObject.put("poiName", dataModel.name);
	    jsonObject.put("poiType", 96);
	    jsonObject.put("latitude", dataModel.googleCoordModel.latitude);
	    jsonObject.put("longitude", dataModel.googleCoordModel.longitude);
	    return jsonObject;
	}

    }

}
