/*
 * Shows the cinemas screening one movie on a chosen day, both as price markers on a map and as two
 * lists (one flat, one grouped by district) that a view flipper switches between. The base-class
 * hooks getViewFromPage, initPage and setEvent bind the views, size the map area, create the sort
 * and day menus and start the first load. getCinemaList uses a cached JSON list when one parses,
 * and otherwise fetches the list over HTTP and caches it. formatAndInitData then rebuilds
 * distances, the search index, both list adapters and the map overlays from the shared
 * currentCinemaList. Taps on list rows, map popups or search results open the cinema detail
 * screen, whose result can trigger a reload.
 */
package com.evlafen.movie.activity.cinema;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.evlafen.movie.GlobalApplication;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMapActivity;
import com.evlafen.movie.adapter.cinema.CinemaListAreaExpandListAdapter;
import com.evlafen.movie.adapter.cinema.CinemaListPriceListAdapter2;
import com.evlafen.movie.dao.cinema.CinemaCollectDao;
import com.evlafen.movie.manager.CinemaManager;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.provider.SearchUtil;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.JSONArrayUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.Cinema1VO;
import com.evlafen.movie.vo.ParameterVO;
import com.evlafen.movie.widget.MyScrollView;
import com.evlafen.movie.widget.SimplePopMenu;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 影院列表
 */
public class CinemaListNewActivity extends BaseMapActivity implements View.OnClickListener
{
	/**对应百度地图*/
	static MapView mMapView = null;
	/**
	 * Popup bubble added as a child of the map view. It is inflated once in initPopView, stays
	 * hidden until a price marker is tapped, and is then moved over that marker by
	 * OverItemT.onTap.
	 */
	static View mPopView = null;
    /**
     * Text view inside the popup; it is set to the tapped cinema's name.
     */
    static TextView title;
	private MapController mMapController;
	private ImageButton search_ib;
	private TextView title_tv;
	/**
	 * Empty-state message shown on flipper page 2; setDesInfo picks its text from addDay.
	 */
	static TextView des_tv;
	
	private OverItemT overitem = null;
	private Drawable marker;
	private Drawable markerCenter;
    /**
     * Map markers and the cinema ids stored at the same indices. setMapAdapter fills both lists in
     * one loop over currentCinemaList, so index i in each refers to the same cinema, and OverItemT
     * depends on that when a marker is tapped.
     */
    private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
    private List<Long> cinemaIds = new ArrayList<Long>();
    private ListView price_listview;
	private ExpandableListView area_listvew;
	private MyScrollView cinemaList_sv;
	private CinemaListPriceListAdapter2 priceListAdapter;
	private CinemaListAreaExpandListAdapter areaListAdapter;
	private LinearLayout list_layout;
	private ViewFlipper viewFlipper;
	private View tab_bar2;
	
	private ImageButton back_ib;
	private TextView price_tv;
	private TextView day_tv;
	private TextView price_tv2;
	private TextView day_tv2;
	
	/**
	 * Map centre and reference point for distances. initMyLocation takes it from the selected
	 * city's coordinates, or from the stored device location when the city lookup returns null.
	 */
	private double centerLat;
	private double centerLng;
	/**
	 * Height of the map area above the lists; computed in initPage and reused as the list height
	 * and the scroll threshold.
	 */
	private int mapHeight;
	
	/**电影id*/
	private long movieId = 0;
	/**
	 * initGetData overwrites this default with the intent extra, which is null when the extra is
	 * absent.
	 */
	private String movieStatus = "1";
	private String movieName = "";
	
	/**存放影院列表的json数组对象*/
	private JSONArray currentCinemaList = null;
	/**
	 * The entries of currentCinemaList whose ids are among the user's collected cinemas.
	 */
	private JSONArray localCinemaJsonArray = new JSONArray();
	
	@Override
	protected void onCreate(Bundle arg0) 
	{
		super.onCreate(arg0);
		setContentView(R.layout.cinema_list_new);
		
		// Intent data is read first so that movieId and movieStatus are set before any view or
		// load uses them.
		initGetData();
		initMap();
		setUpViews();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void getViewFromPage() 
	{
		super.getViewFromPage();
		title_tv = (TextView) findViewById(R.id.title_tv);
		cinemaList_sv = (MyScrollView) findViewById(R.id.cinemaList_sv);
		list_layout = (LinearLayout)findViewById(R.id.list_layout);
		tab_bar2 = findViewById(R.id.tab_bar2);
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		viewFlipper = (ViewFlipper)findViewById(R.id.view_flipper);
		search_ib = (ImageButton)findViewById(R.id.right_ib);
		price_tv = (TextView)findViewById(R.id.price_tv);
		day_tv = (TextView)findViewById(R.id.day_tv);
		price_tv2 = (TextView)findViewById(R.id.price_tv2);
		day_tv2 = (TextView)findViewById(R.id.day_tv2);
		price_listview = (ListView)findViewById(R.id.price_listview);
		area_listvew = (ExpandableListView)findViewById(R.id.area_listview);
		mMapView = (MapView) findViewById(R.id.mapview);
		des_tv = (TextView)findViewById(R.id.des_tv);
	}
	
	@Override
	protected void initPage() {
		super.initPage();
		title_tv.setText(getIntent().getStringExtra("movieName") + "影讯");
		// Example with a 1280 px display, a 50 px status bar, a 96 px top bar and a 300 px minimum
		// list height: the map area is 1280-50-96-300 = 834 px, and the flipper's minimum height
		// is 1280-50-192 = 1038 px.
		int common_top_bar_height = (int) getResources().getDimension(R.dimen.common_top_bar_height);
		int cinema_list_min_height = (int) getResources().getDimension(R.dimen.cinema_list_min_height);
		
		mapHeight = display.getHeight() - status_bar_size - common_top_bar_height - cinema_list_min_height;
		viewFlipper.setMinimumHeight(display.getHeight() - status_bar_size - common_top_bar_height * 2 );
		
		// An empty spacer of mapHeight is inserted as the first child of list_layout, so the lists
		// begin below the map area inside the scroll view.
		View view = new View(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mapHeight));
		list_layout.addView(view , 0);
		viewFlipper.setDisplayedChild(0);
		search_ib.setImageResource(R.drawable.icon_search);
		// Each menu exists twice, bound to two sets of labels. setEvent routes both copies to the
		// same handlers, and setPriceTvText/setDayTvText update both labels together so the copies
		// stay in step.
		pricePopMenu = new SimplePopMenu(context, price_tv, R.array.cinema_list_sort_type);
		dayPopMenu = new SimplePopMenu(context, day_tv, R.array.cinema_list_day_typ);
		pricePopMenu2 = new SimplePopMenu(context, price_tv2, R.array.cinema_list_sort_type);
		dayPopMenu2 = new SimplePopMenu(context, day_tv2, R.array.cinema_list_day_typ);
		movieId = getIntent().getLongExtra("movieId", 0);
		movieName = getIntent().getStringExtra("movieName");
		title_tv.setText(movieName + " 影讯");
		
		// The centre must be known before loading, because formatAndInitData computes distances
		// from it and setMapAdapter animates the map to it.
		initMyLocation();
		initPopView();
		
		// The first load uses addDay, which starts at CURRENT_DAY (0).
		getCinemaList(addDay);
		resetMapData();
	}
	
	private void initMyLocation(){
		// optDouble yields NaN when the city object lacks a coordinate key; only a null object
		// triggers the device-location fallback.
		JSONObject obj = CommonManager.getInstance().getLatLngByCityName(context, CommonManager.getInstance().getCity(context));
		if(obj != null){
			centerLng = obj.optDouble("longitude");
			centerLat = obj.optDouble("latitude");
		}else {
			centerLng = CommonManager.getInstance().getLongitude(context);
			centerLat = CommonManager.getInstance().getLatitude(context);
		}
	}
	
	@Override
	protected void setEvent() 
	{
		super.setEvent();
		back_ib.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				finish();
				traceEvent("影院选择_返回");
			}
		});
		
		// The menu copies share clickPricePop and clickDayPop, so a choice made in either copy has
		// the same effect.
		pricePopMenu.setOnPopmenuItemClickListener(new SimplePopMenu.OnPopmenuItemClickListener() {
			@Override
			public void onPopmenuItemClick(int position) {
				clickPricePop(position);
			}
		});
		
		dayPopMenu.setOnPopmenuItemClickListener(new SimplePopMenu.OnPopmenuItemClickListener() {
			@Override
			public void onPopmenuItemClick(int position) {
				clickDayPop(position);
			}
		});
		
		pricePopMenu2.setOnPopmenuItemClickListener(new SimplePopMenu.OnPopmenuItemClickListener() {
			@Override
			public void onPopmenuItemClick(int position) {
				clickPricePop(position);
			}
		});
		
		dayPopMenu2.setOnPopmenuItemClickListener(new SimplePopMenu.OnPopmenuItemClickListener() {
			@Override
			public void onPopmenuItemClick(int position) {
				clickDayPop(position);
			}
		});
		
		search_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchRequested();
				traceEvent("影院选择_搜索");
			}
		});
		
		// A flat-list row opens the detail screen for that cinema and logs its id and name.
		price_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) 
			{
				Cinema1VO cinema = (Cinema1VO)priceListAdapter.getItem(position);
				startToCinemaDetail(cinema);
				try{
					long cinemaId = cinema.getCinemaId();
					String cinemaName = cinema.getCinemaName();
					JSONObject json = new JSONObject();
					json.put("影院Id", cinemaId);
					json.put("影院名称", cinemaName);
					traceEvent("影院选择_列表影院", json);
				}catch(JSONException e){
					e.printStackTrace();
				}
				
			}
		});
		
		
		// Returning true consumes the child click, so the expandable list performs no default
		// handling for it.
		area_listvew.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,long id) {
				Cinema1VO cinema = (Cinema1VO)areaListAdapter.getChild(groupPosition, childPosition);
				startToCinemaDetail(cinema);
				try{
					long cinemaId = cinema.getCinemaId();
					String cinemaName = cinema.getCinemaName();
					JSONObject json = new JSONObject();
					json.put("影院Id", cinemaId);
					json.put("影院名称", cinemaName);
					traceEvent("影院选择_列表影院", json);
				}catch(JSONException e){
					e.printStackTrace();
				}
				return true;
			}
		});
		
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A search suggestion arrives as an ACTION_VIEW intent whose data string is the query.
		// Only the first match is opened. SearchUtil was initialised with the current list in
		// formatAndInitData.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			List<SearchUtil.Word> wordList = SearchUtil.getInstance().getMatches(intent.getDataString().trim());
			if(wordList != null && wordList.size() > 0){
				SearchUtil.Word theWord = wordList.get(0);
				launchWord(theWord);
			}
		}
	}
	
	/**
	 * Opens the detail screen from a search result, passing the matched word, the cinema id and
	 * the base info carried by the result. Unlike list taps, it passes no movieId or addDay.
	 */
	private void launchWord(SearchUtil.Word pavilion) {
		Intent intent = new Intent(context, CinemaDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("word", pavilion.word);
		bundle.putLong("cinemaId", pavilion.cinemaId);
		bundle.putString("cinemaBaseInfo", pavilion.cinemaBaseInfo);
		intent.putExtras(bundle);
		startActivityForResult(intent, LAUNCH_DETAIL_REQUEST_CODE);
		try{
			JSONObject obj = new JSONObject();
			obj.put("影院id", pavilion.cinemaId);
			obj.put("影院名称", pavilion.word);
			traceEvent("影院选择_点击搜索结果", obj);
		}catch(JSONException e){}
	}
	
	private void initGetData()
	{
		Intent i = getIntent();
		movieId = i.getLongExtra("movieId", 0);
		movieStatus = i.getStringExtra("movieStatus");
	}
	
	
	/**
	 * 初始化popview，百度地图显示
	 */
	private void initPopView()
	{
		// Sets up zoom controls and a starting zoom level of 12. Both marker drawables get bounds
		// equal to their intrinsic size, which the overlays need in order to draw them.
		mMapView.setBuiltInZoomControls(true);
		mMapView.setDrawOverlayWhenZooming(true);
		mMapController = mMapView.getController();
		mMapController.setZoom(12);
		marker = getResources().getDrawable(R.drawable.box_09);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		
		markerCenter = getResources().getDrawable(R.drawable.location_center_bg);
		markerCenter.setBounds(0, 0, markerCenter.getIntrinsicWidth(), markerCenter.getIntrinsicHeight());

		mPopView = super.getLayoutInflater().inflate(R.layout.system_popview, null); 
        title =(TextView) mPopView.findViewById(R.id.title);
        // The popup is added without a geo point; OverItemT.onTap later anchors it to a marker.
        mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT, null, 48));
        mPopView.setVisibility(View.GONE);
	}
	
	private void initMap()
	{
		// A single map manager is kept on the application object. It is created and initialised
		// with the app key only once, then started on every entry before the base map activity is
		// initialised with it.
		if (application.mBMapMan == null)
		{
			application.mBMapMan = new BMapManager(getApplication());
			application.mBMapMan.init(application.bMapAppKey, new GlobalApplication.BMapGeneralListener());
		}
		application.mBMapMan.start();
		
		super.initMapActivity(application.mBMapMan);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Gives the marker and id lists fresh empty instances; overlays built earlier keep references
	 * to the old ones.
	 */
	private void resetMapData(){
		mGeoList = new ArrayList<OverlayItem>();
		cinemaIds = new ArrayList<Long>();
	}
	
	/**
	 * Removes every overlay from the map, including the device-position marker, and drops both
	 * lists. setMapAdapter calls resetMapData right after this.
	 */
	private void clearMapData(){
		mMapView.getOverlays().clear();
		mGeoList = null;
		cinemaIds = null;
	}
	
	
	
	
	/**
	 * 获取影院列表的接口
	 */
	private void getCinemaList(int addDay)
	{
		// Looks up a cached list keyed by city, movie and day offset. A non-empty string that
		// parses is shown at once and no request is sent; a parse failure falls through to the
		// network path.
		String cityName = CommonManager.getInstance().getCity(context);
		String cinemaList = CinemaManager.getInstance().getCinemaList(context, cityName, movieId, addDay);
		if(!TextUtils.isEmpty(cinemaList)){
			try{
				currentCinemaList = new JSONArray(cinemaList);
				formatAndInitData();
				return ;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Without a network connection only a toast is shown, and the views keep whatever the
		// previous load produced.
		if(!NetworkHelper.isNetworkAvailable(context))
		{
			toastMsg(getResources().getString(R.string.error_network));
		}
		else {
			// The progress dialog is shown before the asynchronous request and cancelled in both
			// the success and the failure callback.
			final ProgressDialog progressDialog = FunctionUtil.getLoadDataDialog(context);
			
			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("cityName", cityName));
			params.add(new ParameterVO("movieId", Long.valueOf(movieId)));
			params.add(new ParameterVO("addDay", Integer.valueOf(addDay)));
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(context, "http://203.0.113.10:8080/MovieApi/cinema/getMovieCinemaList.action", params);
			
			// Reading the HTTP cache is disabled so the list comes from the server, but the
			// response is still written to the cache.
			request.setCacheEnable(false);
			request.setWriteTocache(true);
			progressDialog.show();
			request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
				@Override
				public void loadSuccess(JSONObject result) {
					progressDialog.cancel();
					// optJSONArray returns null when "data" is missing or not an array. The
					// adapters check the list with judgeJsonArray and treat a true result as
					// nothing to show.
					currentCinemaList = result.optJSONArray("data");
					formatAndInitData();
					// The fresh list is saved under the same city, movie and day key that the
					// cache lookup above uses.
					CinemaManager.getInstance().saveCinemaList(context, cityName, movieId, addDay, currentCinemaList);
				}
				@Override
				public void loadFailure(String failureMsg) {
					progressDialog.cancel();
					toastMsg(failureMsg);
				}
			});
		}
	}
	
	
	private void formatAndInitData(){
		// The flipper first returns to the page of the current sort choice (0 or 1). The adapters
		// below switch it to page 2 when the list is empty.
		viewFlipper.setDisplayedChild(curPricePos);
		
		// Distances are recomputed from the map centre before any view is built, so all three
		// views share them.
		currentCinemaList = JSONArrayUtil.getDistanceJsonArray(currentCinemaList, centerLat, centerLng);
		
		SearchUtil.getInstance().initData(currentCinemaList);
		
		// The price list runs first because it sets localCinemaJsonArray, which setAreaListAdapter
		// reuses when the user has no collected cinemas.
		setPriceListAdapter();
		setMapAdapter();
		setAreaListAdapter();
	}
	
	private void setDesInfo(){
		// When the user has scrolled past the map area, the view scrolls back to mapHeight so the
		// empty-state message is visible.
		if(cinemaList_sv.getScrollY() > mapHeight){
			cinemaList_sv.smoothScrollTo(0, mapHeight);
		}
		
		// The hint depends on the day offset, for example offset 0 suggests switching to tomorrow.
		// Other offsets leave the previous text in place.
		switch (addDay) {
		case 0:
			des_tv.setText("此电影可能明天才开始热播，切换到明天试试！");
			break;
		case 1:
			des_tv.setText("明天暂无此电影的排期信息，过一会在试试！");
			break;
		case 2:
			des_tv.setText("后天暂无此电影的排期信息，过一会在试试！");
			break;

		default:
			break;
		}
		
	}
	
	
	/**
	 * 设置影院排序列表的适配器
	 * 
	 */
	private void setPriceListAdapter()
	{
		// Collected cinema ids are intersected with the current list; with no ids the collected
		// array is reset to empty.
		ArrayList<Long> localCinemaIds = getCinemasFromLocal();
		if(localCinemaIds != null && localCinemaIds.size() > 0){
			localCinemaJsonArray = setLocalCinemaJsonArray(localCinemaIds);
		}else{
			localCinemaJsonArray = new JSONArray();
		}
		
		// judgeJsonArray being true means no cinemas, so page 2 with the hint is shown instead of
		// building an adapter.
		if(FunctionUtil.judgeJsonArray(currentCinemaList))
		{
			if(viewFlipper.getDisplayedChild()!=2){
				viewFlipper.setDisplayedChild(2);
			}
			setDesInfo();
		}else {
			// The adapter receives the full list and the collected subset, both converted to
			// objects with distances from the map centre.
			priceListAdapter = new CinemaListPriceListAdapter2(context, JSONArrayUtil.swicthArrayToObjects(currentCinemaList, centerLat, centerLng), JSONArrayUtil.swicthArrayToObjects(localCinemaJsonArray, centerLat, centerLng), this);
			price_listview.setAdapter(priceListAdapter);
			// The list is given a fixed height of mapHeight, and the scroll view is told the map
			// height and the tab bar it should work with.
			ViewGroup.LayoutParams lp = price_listview.getLayoutParams();
			lp.height = mapHeight;
			price_listview.setLayoutParams(lp);
			cinemaList_sv.setMapHeight(mapHeight);
			cinemaList_sv.setTab_bar(tab_bar2);
			
		}
	}
	
	/**
	 * 设置按区域分组的影院列表的适配器
	 */
	private void setAreaListAdapter()
	{
		if(!FunctionUtil.judgeJsonArray(currentCinemaList))
		{
			List<List<Cinema1VO>> childs = new ArrayList<List<Cinema1VO>>();
			List<String> groups = new ArrayList<String>();
			
			ArrayList<Long> localCinemaIds = getCinemasFromLocal();
			// With no collected ids, localCinemaJsonArray keeps the value that setPriceListAdapter
			// set during the same formatAndInitData pass.
			if(localCinemaIds != null && localCinemaIds.size() > 0){
				localCinemaJsonArray = setLocalCinemaJsonArray(localCinemaIds);
			}
			
			// Collected cinemas form the first group, under a fixed title, ahead of the district
			// groups.
			if(localCinemaJsonArray.length() > 0){
				groups.add(getResources().getString(R.string.cinema_list_collect_cinemas));
				childs.add(JSONArrayUtil.swicthArrayToObjects(localCinemaJsonArray, centerLat, centerLng));
			}
			
			
			
			// The sort mode is a static field on Cinema1VO, so it is set just before sorting. The
			// grouping loop below only merges adjacent equal district names, so it needs the
			// sorted order.
			Cinema1VO.SORTTYPE = Cinema1VO.DISTRICT_SORT;
			List<Cinema1VO> cinemas = JSONArrayUtil.swicthArrayToObjects(currentCinemaList, centerLat, centerLng);
			Collections.sort(cinemas);
			
			// Example with sorted districts A, A, B, C, C: at i=2 group A gets subList(0,2) and
			// start becomes 2; at i=3 group B gets subList(2,3); after the loop, group C gets
			// subList(3,5).
			String reducedDistrictName = cinemas.get(0).getDistrictName();
			int start = 0;
			int i = 0 ;
			int end;
			try{
			for(i = 0;i<cinemas.size();i++){
				Cinema1VO cinema = cinemas.get(i);
				if(!cinema.getDistrictName().equals(reducedDistrictName)){
					end = i;
					groups.add(reducedDistrictName);
					childs.add(cinemas.subList(start , end));
					reducedDistrictName = cinema.getDistrictName();
					start = end;
				}
			}
			
			//将最后一组添加进去
			groups.add(reducedDistrictName);
			childs.add(cinemas.subList(start , cinemas.size()));
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			areaListAdapter = new CinemaListAreaExpandListAdapter(this, groups, childs);
			//按区域分类显示
			area_listvew.setAdapter(areaListAdapter);
			//展开list所有的列
			int count = areaListAdapter.getGroupCount();
			for (i = 0; i < count; i++)
			{
				area_listvew.expandGroup(i);
			}
			//设置滚动区域高度
			ViewGroup.LayoutParams lp = area_listvew.getLayoutParams();
			lp.height = mapHeight;
			area_listvew.setLayoutParams(lp);
			cinemaList_sv.setMapHeight(mapHeight);
			cinemaList_sv.setTab_bar(tab_bar2);
		}else {
			if(viewFlipper.getDisplayedChild()!=2){
				viewFlipper.setDisplayedChild(2);
			}
		}
	}
	
	/**
	 * 设置百度地图的适配器
	 */
	private void setMapAdapter()
	{
		// Each load starts from an empty overlay list and new marker and id lists.
		clearMapData();
		resetMapData();
		
		if(!FunctionUtil.judgeJsonArray(currentCinemaList))
		{
			//设置位置信息
			JSONObject cinema = null;
			Long cinemaId = 0l;
			GeoPoint p = null;
			double longitude;
			double latitude;
			String cinemaName;
			String minPriceStr;
			
			// One marker per cinema. Its title is the cinema name and its snippet is the minimum
			// price with a trailing ".0" removed, for example "35.0" becomes "35". OverItemT.draw
			// prints that snippet.
			for (int i = 0; i < currentCinemaList.length(); i++) 
			{
				cinema = currentCinemaList.optJSONObject(i);
				cinemaId = cinema.optLong("cinemaId");
				longitude = cinema.optDouble("longitude");
				latitude = cinema.optDouble("latitude");
				cinemaName = cinema.optString("cinemaName");
				String minPrice = cinema.optString("minPrice");
				minPriceStr = minPrice+"";
				if(minPriceStr.endsWith(".0")){
					minPriceStr = minPriceStr.replace(".0", "");
				}
				
				// GeoPoint takes integer microdegrees, so a latitude of 39.9 becomes 39900000.
				p = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
				cinemaIds.add(cinemaId);
				mGeoList.add(new OverlayItem(p, cinemaName, minPriceStr));
			}
			
			// The map centres on the city-based centre, not on the device location.
			GeoPoint point = new GeoPoint((int)(centerLat*1e6), (int)(centerLng*1e6));

			mMapView.getController().animateTo(point);
			

			// The device position always comes from the stored coordinates and is drawn by its own
			// overlay with the centre marker.
			double myLat = CommonManager.getInstance().getLatitude(context);
			double myLng = CommonManager.getInstance().getLongitude(context);
			GeoPoint myPoint = new GeoPoint((int)(myLat * 1E6), (int)(myLng * 1E6));
			List<OverlayItem> myGeoList = new ArrayList<OverlayItem>();
			myGeoList.add(new OverlayItem(myPoint, "", ""));
			mMapView.getOverlays().add(new MyOverItemT(markerCenter ,context , myGeoList));
			
			// The cinema overlay receives the id list and the marker list that the loop above
			// filled in step.
			overitem = new OverItemT(marker, context, cinemaIds , mGeoList);
			mMapView.getOverlays().add(overitem);
		    mMapView.invalidate();
		}else {
			mMapView.invalidate();
		}
	}
	
	/**
	 * Keeps the entries of currentCinemaList whose cinemaId appears in the collected ids, in the
	 * list's own order. The long is boxed for contains, and an empty current list gives an empty
	 * result.
	 */
	private JSONArray setLocalCinemaJsonArray(ArrayList<Long> localCinemaIds){
		JSONArray localCinemaJsonArray = new JSONArray();
		if(!FunctionUtil.judgeJsonArray(currentCinemaList))
		{
			JSONObject cinema = null;
			for(int k = 0;k<currentCinemaList.length();k++){
				cinema = currentCinemaList.optJSONObject(k);
				if(localCinemaIds.contains(cinema.optLong("cinemaId"))){
					localCinemaJsonArray.put(cinema);
				}
			}
			return localCinemaJsonArray;
		}
		return localCinemaJsonArray;
	}
	
	/**
	 * 从本地数据库获得已收藏的影院id的列表
	 */
	private ArrayList<Long> getCinemasFromLocal()
	{
		CinemaCollectDao dao = new CinemaCollectDao(context);
		
		ArrayList<Long> array = null;
		// Collected cinemas are looked up for the logged-in user, or user id 0 when none. Any
		// exception yields null, which callers check for.
		JSONObject user = UserManager.getUserInfo(context);
		long userId = user == null ? 0 : user.optLong("userId");
		try {
			array = dao.getAllCollectCinema(userId);
		}catch (Exception e) {}
		return array;
	}
	
	
	@Override
	public void onClick(View v) {}
	
	/**进入影院详情*/
	private void startToCinemaDetail(Cinema1VO obj)
	{
		// The detail screen is opened only when a network is available. It receives the cinema,
		// movie, day offset, status and the cinema's toString as base info, and a result is
		// requested so onActivityResult can reload.
		if(!NetworkHelper.isNetworkAvailable(context))
		{
			toastMsg(getResources().getString(R.string.error_network));
		}else {
			Intent intent = new Intent(context, CinemaDetailActivity.class);
			intent.putExtra("cinemaId", obj.getCinemaId());
			intent.putExtra("movieId", movieId);
			intent.putExtra("addDay", addDay);
			intent.putExtra("movieStatus", movieStatus);
			intent.putExtra("cinemaBaseInfo", obj.toString());
			startActivityForResult(intent , LAUNCH_DETAIL_REQUEST_CODE);
			try{
				JSONObject json = new JSONObject();
				json.put("电影Id", movieId);
				json.put("影院Id", obj.getCinemaId());
				json.put("影院名称",obj.getCinemaName());
				traceEvent("影院选择_列表排期", json);
			}catch(JSONException e){}
		}
	}
	
	private SimplePopMenu pricePopMenu = null;
	private SimplePopMenu dayPopMenu = null;
	private SimplePopMenu pricePopMenu2 = null;
	private SimplePopMenu dayPopMenu2 = null;
	
	/**
	 * Index of the flipper page for the chosen sort mode; formatAndInitData restores it after a
	 * load.
	 */
	private int curPricePos = 0;
	
	/**
	 * The flipper switches even when the same position is chosen again, which brings back the list
	 * page after the empty page. The labels and tracking change only on a real change.
	 */
	private void clickPricePop(int position){
		viewFlipper.setDisplayedChild(position);
		
		if(curPricePos != position){
			setPriceTvText(position);
			curPricePos = position;
			switch (position) {
			case 0:
				traceEvent("影院选择_按价钱");
				break;
			case 1:
				traceEvent("影院选择_按区域");
				break;
			default:
				break;
			}
		}
	}
	
	private void setPriceTvText(int position){
		price_tv.setText(getResources().getStringArray(R.array.cinema_list_sort_type)[position]);
		price_tv2.setText(getResources().getStringArray(R.array.cinema_list_sort_type)[position]);
	}
	
	
	/**
	 * Day offsets sent to the server as addDay: 0 for today, 1 for tomorrow, 2 for the day after.
	 */
	private int CURRENT_DAY = 0;
	private int LATER_DAY = 1;
	private int LAST_DAY = 2;
	private int addDay = CURRENT_DAY;
	
	/**
	 * Each case reloads the list only when the chosen offset differs from the current one. addDay
	 * is updated before getCinemaList reads it for the cache key and the request.
	 */
	private void clickDayPop(int position){
		switch (position) {
		case 0:
			if(addDay != position){
				setDayTvText(position);
				addDay = CURRENT_DAY;
				getCinemaList(addDay);
				traceEvent("影院选择_今天");
			}
			break;
		case 1:
			if(addDay != position){
				addDay = LATER_DAY;
				setDayTvText(position);
				getCinemaList(addDay);
				traceEvent("影院选择_明天");
			}
			break;
		case 2:
			if(addDay != position){
				addDay = LAST_DAY;
				getCinemaList(addDay);
				setDayTvText(position);
				traceEvent("影院选择_后天");
			}
			break;
		default:
			break;
		}
	}
	
	private void setDayTvText(int position){
		day_tv.setText(getResources().getStringArray(R.array.cinema_list_day_typ)[position]);
		day_tv2.setText(getResources().getStringArray(R.array.cinema_list_day_typ)[position]);
	}
	
	/**
	 * Shared by every launch of the detail screen, so onActivityResult handles results from list,
	 * map and search launches alike.
	 */
	private int LAUNCH_DETAIL_REQUEST_CODE = 257;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen can ask for a refresh. The current day is then reloaded, the marker
		// lists are reset and the map manager is started again.
		if(RESULT_OK == resultCode && requestCode == LAUNCH_DETAIL_REQUEST_CODE){
			boolean isBackNeedToRefresh = data.getBooleanExtra("isBackNeedToRefresh", false);
			if(isBackNeedToRefresh){
				getCinemaList(addDay);
				resetMapData();
				if(application.mBMapMan != null){
					application.mBMapMan.start();
				}
			}
		}
	}
	
	/**
	 * 百度地图标注的ItemizedOverlay
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> 
	{
		/**
		 * These fields shadow the outer activity's lists; the constructor receives the same list
		 * instances.
		 */
		private List<OverlayItem> mGeoList;
		private Drawable marker;
		private List<Long> mList;
		private Context mContext;
		public OverItemT(Drawable drawable , Context context , List<Long> list , List<OverlayItem> geoList) 
		{
			// boundCenter anchors the marker drawable at its centre. populate runs last because
			// createItem and size read mGeoList.
			super(boundCenter(drawable));
			marker = drawable;
			mList = list;
			mGeoList = geoList;
			mContext = context;
			populate();
		}
		
		public void updateOverlay() 
		{
			populate();
		}
		
		/**
		 * After the markers are drawn, each marker's snippet is printed in red with a "￥" prefix,
		 * 34 px left of the marker's screen position and on its baseline.
		 */
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) 
		{
			super.draw(canvas, mapView, shadow);
	
			boundCenter(marker);
			
			Projection projection = mapView.getProjection();
			for (int index = size() - 1; index >= 0; index--) 
			{ 
				OverlayItem overLayItem = getItem(index);
				
				String title = "￥" + overLayItem.getSnippet();
				
				Point point = projection.toPixels(overLayItem.getPoint(), null);
				
				Paint paintText = new Paint();
				paintText.setAntiAlias(true);
				paintText.setColor(Color.RED);
				paintText.setTextSize(getResources().getDimension(R.dimen.near_price_size));
				
				canvas.drawText(title, point.x-10*3-4, point.y, paintText); 
			}   
		}
		
		protected OverlayItem createItem(int i) { return mGeoList.get(i); }

		@Override 
		public int size() { return mGeoList.size(); }

		/**
		 * Moves the popup over the tapped marker and shows the cinema name. Its click handler then
		 * opens the detail screen for the id at the same index, with the JSON entry at that index
		 * of currentCinemaList as base info; the indices match because the markers were built from
		 * that list in order.
		 */
		@Override 
		protected boolean onTap(final int i)
		{
			traceEvent("影院选择_地图价格");
			GeoPoint pt = mGeoList.get(i).getPoint();    
			mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT, pt, 17)); 
			mPopView.setVisibility(View.VISIBLE);
			title.setText(mGeoList.get(i).getTitle());

			mPopView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopView.setVisibility(View.GONE);
					Long cinemaId = mList.get(i);
					Intent intent = new Intent(mContext, CinemaDetailActivity.class);
					intent.putExtra("cinemaId", cinemaId);
					intent.putExtra("movieStatus", movieStatus);
					intent.putExtra("movieId", movieId);
					intent.putExtra("addDay", addDay);
					if(!FunctionUtil.judgeJsonArray(currentCinemaList)){
						intent.putExtra("cinemaBaseInfo", currentCinemaList.optJSONObject(i).toString());
					}
					startActivityForResult(intent, LAUNCH_DETAIL_REQUEST_CODE);
					try{
						JSONObject json = new JSONObject();
						json.put("影院Id", cinemaId);
						json.put("影院名称", mGeoList.get(i).getTitle());
						traceEvent("影院选择_地图影院", json);
					}catch(JSONException e){}
				}
			});
			return true;
		}
		
		/**
		 * A tapped point not found in mGeoList hides a visible popup. The tap is then passed on to
		 * the base class.
		 */
		@Override
		public boolean onTap(GeoPoint point, MapView arg1) {
			if(!mGeoList.contains(point))
			{
				if(mPopView.getVisibility() == View.VISIBLE)
				{	
					mPopView.setVisibility(View.GONE);
				}
			}else {
				if(mPopView.getVisibility() == View.VISIBLE){
					mPopView.setVisibility(View.GONE);
				}else {
					mPopView.setVisibility(View.VISIBLE);
				}
			}
			return super.onTap(point, arg1);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent arg0, MapView arg1) {
			return super.onTouchEvent(arg0, arg1);
		}
	}
	/**
	 * Overlay holding the single device-position marker, anchored at the bottom centre of its
	 * drawable.
	 */
	class MyOverItemT extends ItemizedOverlay<OverlayItem> 
	{
		private List<OverlayItem> mGeoList;
		private Drawable marker;
		
		public MyOverItemT(Drawable drawable , Context context , int i) 
		{
			super(boundCenterBottom(drawable));
			marker = drawable;
			populate();
		}
		
		/**
		 * Used by setMapAdapter with a one-item list; populate runs after mGeoList is set, because
		 * size and createItem read it.
		 */
		public MyOverItemT(Drawable drawable, Context context,List<OverlayItem> geoList) 
		{
			super(boundCenterBottom(drawable));
			marker = drawable;
			mGeoList = geoList;
			populate();
		}
		
		public void updateOverlay() 
		{
			populate();
		}
		
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) 
		{
			super.draw(canvas, mapView, shadow);
			Paint paintText = new Paint();
			paintText.setColor(Color.TRANSPARENT);
			canvas.drawText("我", 10, 10, paintText);
			boundCenterBottom(marker);
		}
		
		protected OverlayItem createItem(int i) { return mGeoList.get(i); }
		@Override public int size() { return mGeoList.size(); }
		/**
		 * Tapping the device marker only gives it focus; no popup is shown.
		 */
		@Override protected boolean onTap(int i)
		{
			setFocus(mGeoList.get(i));
			return true;
		}
		
		@Override
		public boolean onTap(GeoPoint point, MapView arg1) {
			return super.onTap(point, arg1);
		}
	}
}
