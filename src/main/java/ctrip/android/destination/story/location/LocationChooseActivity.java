/*
 * Lets the user pick a place for a story by typing a keyword or by choosing from places suggested
 * near given coordinates. launch starts the screen with a SearchCriteria in the extras, and
 * onCreate reads it back. Each text change sets the keyword on that same criteria object and sends
 * a search. Results fill a list of LocationInfo rows, and tapping a row or the no-location option
 * returns a LocationInfo to the caller as an activity result. BodyState and updateBodyState decide
 * which of the list, the hint, the not-found text and the no-location view are visible.
 */
package ctrip.android.destination.story.location;
import ctrip.android.destination.story.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.destination.business.districtEx.XTravelSearchPoiResponse;
import ctrip.android.destination.business.districtEx.model.XTravelSearchPoiInfoModel;
import ctrip.android.destination.sender.destination.core.DataEvent;
import ctrip.android.destination.sender.destination.inter.ModuleManager;
import ctrip.android.destination.story.ui.ViewFactory;
import ctrip.android.destination.story.write.serverconn.PlaceInfo;
import ctrip.android.destination.view.base.GSBaseActivity;
import ctrip.android.destination.view.util.TraceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocationChooseActivity extends GSBaseActivity implements TextWatcher , View.OnClickListener{

    /**
     * The fully qualified class name, computed once at class load.
     */
    public static final String CLASS_NAME = LocationChooseActivity.class.getCanonicalName();

    private View cancelView ;
    private ListView resultList ;
    private TextView locationHintView , confirmView ;
    private View unavailableView ,noLocationView;
    private View  clearView ;
    private TextView unavailableText ;

    private EditText keywordInput ;

    /**
     * Shared with searchPois callbacks and with the adapter's click handler, which reads its
     * keyword to pick the trace event.
     */
    public SearchCriteria searchCriteria ;

    @Override
    public void onClick(View v) {
	if ( v.getId() == R.id.bt_cancel ){
	    TraceUtil.write("c_cancel");
	    finish();
	}else if (v.getId() == R.id.btn_clearInput ){
	    keywordInput.setText("");
	}else if (v.getId() == R.id.et_input){
	    TraceUtil.write("c_search");
	}else if (v.getId() == R.id.tv_none_location){
	    // A default LocationInfo has all ids at zero and the name "添加地点", so the caller receives a
	    // result that has no place in it.
	    finishWithLocation(new LocationInfo());
	    TraceUtil.write("c_none_location");
	}
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
	// Any non-empty text sends a request at once, so fast typing sends one request per change.
	// searchPois drops the replies that arrive for an earlier keyword.
	if (!TextUtils.isEmpty(s)){
	    // changeKeyword changes the shared searchCriteria itself and returns it, so the request
	    // and the later staleness check both see the same object.
	    SearchCriteria criteria = searchCriteria.changeKeyword(String.valueOf(s));
	    searchPois(criteria);
	}else{
	    // Clearing the text only switches the views to the initial state for the current
	    // coordinates; no request is sent and the list keeps its last adapter.
	    updateBodyState(resolveBodyState(searchCriteria.changeKeyword("")));
	}
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Each state sets all four views, so no visibility is left over from the previous state.
     */
    private void updateBodyState(BodyState state){
	switch (state){
	case INIT_LOCATION:
	    resultList.setVisibility(View.VISIBLE);
	    locationHintView.setVisibility(View.VISIBLE);
	    unavailableView.setVisibility(View.GONE);
	    noLocationView.setVisibility(View.GONE);
	    break;
	case INIT_NO_LOCATION:
	    resultList.setVisibility(View.GONE);
	    locationHintView.setVisibility(View.GONE);
	    unavailableView.setVisibility(View.GONE);
	    noLocationView.setVisibility(View.VISIBLE);
	    break;
	case SEARCH_AVAILABLE:
	    resultList.setVisibility(View.VISIBLE);
	    locationHintView.setVisibility(View.GONE);
	    unavailableView.setVisibility(View.GONE);
	    noLocationView.setVisibility(View.GONE);
	    break;
	case SEARCH_UNAVAILABLE:
	    resultList.setVisibility(View.GONE);
	    locationHintView.setVisibility(View.GONE);
	    unavailableView.setVisibility(View.VISIBLE);
	    noLocationView.setVisibility(View.GONE);
	    // Quotes the current input text in the not-found message.
	    unavailableText.setText("迷路了，找不到“" + keywordInput.getText() + "”");
	    break;
	}
    }

    public enum BodyState {INIT_LOCATION , INIT_NO_LOCATION , SEARCH_AVAILABLE , SEARCH_UNAVAILABLE };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

	// The criteria are read from the launching intent first because initSearch below needs them
	// once the views are bound.
	this.readIntentCriteria();
	super.onCreate( savedInstanceState );

	PageCode = "editepage_location";

	setContentView( R.layout.gs_activity_choose_location );
	bindViews();
	bindListeners();

    initSearch(this.searchCriteria);

    }

    /**
     * A coordinate counts as missing only when its text is exactly "0"; values like "0.0" are
     * treated as present.
     */
    private void initSearch(SearchCriteria criteria) {
        // 没有任何位置信息时不发起搜索
        boolean isLocaitonEmpty = criteria.picLat.equals("0") && criteria.picLon.equals("0") && criteria.lat.equals("0") && criteria.lon.equals("0");
        if (!isLocaitonEmpty){
            searchPois(criteria);
        }
    }

    private void bindListeners(){

	this.cancelView.setOnClickListener(this);
	this.keywordInput.addTextChangedListener(this);
	this.clearView.setOnClickListener(this);
	this.keywordInput.setOnClickListener(this);
	this.confirmView.setOnClickListener(this);
	findViewById(R.id.tv_none_location).setOnClickListener(this);
    }

    private void readIntentCriteria(){
	Intent intent = getIntent();

	if ( intent != null && intent.getExtras() != null ) {
		// Reads the key written by launch and logs the values when it is present. Without the
		// extra, searchCriteria stays null.
		searchCriteria = (SearchCriteria) intent.getExtras().getSerializable( "FILED_DATA" );

		if ( searchCriteria != null )
		    searchCriteria.dump();
	}
    }

    private BodyState resolveBodyState(SearchCriteria criteria ){
	// An empty keyword gives INIT_NO_LOCATION when all four coordinates are "0" and INIT_LOCATION
	// otherwise; any other keyword gives SEARCH_AVAILABLE.
	return TextUtils.isEmpty( criteria.keyword ) ? criteria.picLat.equals("0") && criteria.picLon.equals("0") && criteria.lat.equals("0") && criteria.lon.equals("0") ?BodyState.INIT_NO_LOCATION: BodyState.INIT_LOCATION : BodyState.SEARCH_AVAILABLE;
    }

    public void bindViews() {
	this.cancelView = findViewById( R.id.bt_cancel );
	this.resultList = (ListView)findViewById(R.id.lv_result);
	this.locationHintView = (TextView)findViewById(R.id.tv_current_location);
	this.confirmView = (TextView)findViewById(R.id.tv_current_location);
	this.unavailableView = findViewById(R.id.tv_location_unavailable);
	this.clearView = findViewById( R.id.btn_clearInput );
	this.noLocationView= findViewById(1141440542);
	this.keywordInput = (EditText) findViewById(R.id.et_input);
	this.unavailableText = (TextView) findViewById( R.id.textView5 );
    }

    /**
     * Returns the choice to the activity that called startActivityForResult under the key
     * "SELECT_LOCATION" with RESULT_OK, then closes this screen.
     */
    public void finishWithLocation(LocationInfo location ) {

	Intent intent = new Intent();

	intent.putExtra("SELECT_LOCATION", location);
	setResult(RESULT_OK, intent);
	finish();
    }

    /**
     * A null or empty place list shows SEARCH_UNAVAILABLE even when there is no keyword. A failed
     * request, or a response for a keyword that has changed since, leaves the views unchanged.
     */
    public void searchPois( SearchCriteria criteria ) {
	// Captures the keyword at send time so the reply can be compared with the keyword at reply
	// time.
	final String sentKeyword = criteria.keyword;
	ModuleManager.getStorySender().getSearchedPois(new DataEvent<XTravelSearchPoiResponse>() {
		@Override
		public void onSuccess(Object data) {
			onResponse((XTravelSearchPoiResponse) data);
		}

		public void onResponse(XTravelSearchPoiResponse response) {
			// criteria is the shared object, so a keyword typed after this request makes the two
			// differ and the reply is ignored.
			if (!TextUtils.equals(sentKeyword, criteria.keyword)) {
				return;
			}
			if (response != null && response.placeList != null && response.placeList.size() != 0) {
				List<LocationInfo> locationInfoList = new ArrayList<LocationInfo>();
				for (XTravelSearchPoiInfoModel placeInfo : response.placeList) {
					LocationInfo info = new LocationInfo(placeInfo.businessId, placeInfo.name, placeInfo.poiId,
							placeInfo.poiType, placeInfo.districtId, placeInfo.districtName, placeInfo.address);
					locationInfoList.add(info);
				}
				System.out.println();
				// A new adapter is built for every reply, replacing the previous list.
				resultList.setAdapter(new LocationAdapter(LocationChooseActivity.this, locationInfoList));
				// An empty keyword here means a nearby-place suggestion request; hasLocation then
				// picks which initial state to show.
				if (TextUtils.isEmpty(criteria.keyword)) {
					if (criteria.hasLocation()) {
						updateBodyState(BodyState.INIT_LOCATION);
					} else {
						updateBodyState(BodyState.INIT_NO_LOCATION);
					}
				} else {
					updateBodyState(BodyState.SEARCH_AVAILABLE);
				}
			} else {
				updateBodyState(BodyState.SEARCH_UNAVAILABLE);
			}
		}

		@Override
		public void onFail(int errCode, ResponseModel error) {

		}
	}, criteria.lat, criteria.lon, criteria.keyword, criteria.picLat, criteria.picLon, criteria.pageIndex, criteria.pageSize);
    }

    /**
     * Simple adapter over a fixed list; its click handler assumes the context is a
     * LocationChooseActivity.
     */
    public static class LocationAdapter extends BaseAdapter {

	private List<LocationInfo> locations;
	private Context context;

	public LocationAdapter( Context context , List<LocationInfo> data ) {
	    this.context = context ;
	    this.locations = data;
	}

	@Override
	public int getCount() {
	    return this.locations.size();
	}

	public LocationInfo getLocation(int whichOfChild ) {
	    return locations.get(whichOfChild);
	}

	@Override
	public Object getItem(int whichOfChild ) {
	    return this.getLocation(whichOfChild);
	}

	@Override
	public long getItemId(int whichOfChild ) {
	    return whichOfChild;
	}

	@Override
	public View getView(final int whichOfChild , View contentView , ViewGroup parent ) {

	    // A recycled row view is reused, and a new one is inflated only when none is passed in.
	    if ( contentView == null )
		contentView = ViewFactory.inflateView(context, parent);

	    // A new holder is made on every call, so the child views are looked up each time a row is
	    // bound.
	    LocationViewHolder locationViewHolder = new LocationViewHolder(contentView);

	    locationViewHolder.bind(getLocation(whichOfChild));

	    // The listener is replaced on every bind so that it always captures the row's current
	    // position.
	    contentView.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v ) {

			// Finishes with the tapped place first, then records a trace event chosen by place
			// type and by whether the keyword is empty.
			LocationChooseActivity activity = (LocationChooseActivity) context ;

			if ( activity != null ) {
			    activity.finishWithLocation(getLocation(whichOfChild));

			    // poiType 4 rows are traced as cities, and every other type is traced as a POI.
			    if (getLocation(whichOfChild).poiType == 4 ) {
				if (TextUtils.isEmpty(activity.searchCriteria.keyword) ) {
				    TraceUtil.write("c_recommend_city");
				} else {
				    TraceUtil.write("c_search_city");
				}
			    } else {
				if (TextUtils.isEmpty(activity.searchCriteria.keyword)) {
				    TraceUtil.write("c_recommend_POI");
				} else {
				    TraceUtil.write("c_search_POI");
				}
			    }
			}
		    }
		});
	    return contentView;
	}
    }

    /**
     * Caches the name and address views of one row and fills them from a LocationInfo.
     */
    public static class LocationViewHolder {

	public View itemView ;
	public TextView nameView ,  addressView ;

	public LocationViewHolder( View itemView ) {

	    this.itemView = itemView ;
	    this.nameView = (TextView) itemView.findViewById( R.id.tv_address_name );
	    this.addressView = (TextView) itemView.findViewById( R.id.tv_address_detail );
	}

	public void bind(LocationInfo locationInfo ) {

	    // For poiType 4 the name is joined to the district name with "•" and the address is
	    // hidden; for other types the address is shown again, since a reused row may have hidden
	    // it.
	    if ( locationInfo.poiType == 4  ) {
		nameView.setText(locationInfo.name + "•" + locationInfo.districtName);
		addressView.setVisibility(View.GONE);
	    } else {
		addressView.setVisibility(View.VISIBLE);
		nameView.setText(locationInfo.name);
		addressView.setText(locationInfo.address);
	    }
	}
    }
    /**
     * Starts the screen with keyword "", page 0 and page size 1000, using request code 1234. The
     * reply arrives in the caller's onActivityResult.
     */
    public static void launch(Activity activity , String lat , String lon , String picLat , String picLon ) {

	TraceUtil.write("c_location");

	Bundle bundle = new Bundle();
	bundle.putSerializable("FILED_DATA", SearchCriteria.buildCriteria("", lat, lon, 0, 1000,picLat,picLon ));

	Intent intent = new Intent( activity , LocationChooseActivity.class );
	intent.putExtras(bundle);

	activity.startActivityForResult(intent, 1234 );
    }

    /**
     * The serializable result passed back in the "SELECT_LOCATION" extra.
     */
    public static class LocationInfo implements Serializable {

        public long poiId = 0l;
        public long poiType = 0l;
        public String  name = "添加地点";
        public long businessId = 0l;
        public long districtId = 0l;
	public String districtName = "";
	public String address = "";

	public LocationInfo() {

	}

	public LocationInfo(long businessId , String name , long poiId , long poiType , long districtId , String districtName , String address ) {
            this.businessId = businessId;
            this.name = name;
            this.poiId = poiId;
            this.poiType = poiType;
	    this.districtId = districtId;
	    this.districtName = districtName;
	    this.address = address;
	}

	/**
	 * A null place gives the default LocationInfo; otherwise placeType becomes poiType and the
	 * district fields come from placeInfo.districtInfo.
	 */
	public static LocationInfo from(PlaceInfo placeInfo ) {
	    return placeInfo == null
		    ? new LocationInfo()
		    : new LocationInfo(
                            placeInfo.businessId, placeInfo.name, placeInfo.poiId, placeInfo.placeType,
                            placeInfo.districtInfo.districtId, placeInfo.districtInfo.districtName, placeInfo.address);
	}
    }

    /**
     * Search parameters passed through the intent and then reused across searches; coordinates are
     * kept as text, with "0" meaning not set.
     */
    public static class SearchCriteria implements Serializable {

	public static final String TAG = SearchCriteria.class.getCanonicalName();

	public String lat = "0" ;
	public String lon = "0" ;
	public String keyword = "" ;
	public int pageIndex = 0 ;
	public int pageSize = 0 ;
	public String picLat = "0";
	public String picLon = "0";

	public SearchCriteria(String keyword, String lat, String lon, int pageIndex, int pageSize ,String picLat, String picLon) {
	    this.keyword = keyword;
	    this.lat = lat;
	    this.lon = lon;
	    this.pageIndex = pageIndex;
	    this.pageSize = pageSize;
	    this.picLat = picLat;
	    this.picLon = picLon;
	}

	public static SearchCriteria buildCriteria(String keyword, String lat, String lon, int pageIndex, int pageSize ,String picLat , String picLon) {
	    return new SearchCriteria(keyword , lat , lon , pageIndex , pageSize, picLat, picLon);
	}

	/**
	 * Changes this instance in place instead of making a copy, so every holder of the reference
	 * sees the new keyword.
	 */
	public SearchCriteria changeKeyword( String keyword ) {

	    this.keyword = keyword;

	    return this ;
	}

	public void dump(){
	    Log.d( TAG , "dump:  keyword " + keyword + "  lat " + lat + "  lon " + lon + "  pageIndex " + pageIndex + "  pageSize " + pageSize + "  picLat " + picLat + "  picLon " + picLon);
	}

	/**
	 * True when any one of the four coordinates differs from "0"; it is the opposite of the
	 * all-zero check in initSearch and resolveBodyState.
	 */
	public boolean hasLocation(){
	    return !lat.equals("0") || !lon.equals("0") || !picLon.equals("0") || !picLat.equals("0") ;
	}
    }
}
