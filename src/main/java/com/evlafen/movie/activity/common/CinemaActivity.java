/*
 * Shows a Baidu map of cinemas and nearby users above a scrollable list, with a sliding menu of
 * area groups that filters both. At start it reads a stored city and device position. With no
 * stored position it runs a LocationTask2 first. Otherwise CinemaLoadedTask reads the cached
 * cinema JSON for the city, and getCinemaList fetches from the network when that cache is
 * unusable. Loaded cinemas pass through setAllAdapter into the area menu, the price list and the
 * map's price markers, while users become avatar overlays. curCinemas, allCinemas, users, mGeoList
 * and the map's overlay list are shared by the click handlers and both overlay classes, so init
 * must clear the matching overlay type before either set is redrawn.
 */
package com.evlafen.movie.activity.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.evlafen.movie.GlobalApplication;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMapActivity;
import com.evlafen.movie.activity.cinema.CinemaDetailActivity;
import com.evlafen.movie.adapter.cinema.CinemaAreasAdapter;
import com.evlafen.movie.adapter.cinema.CinemaListPriceListAdapter2;
import com.evlafen.movie.adapter.common.NearBaseListAdapter;
import com.evlafen.movie.adapter.user.UserNormalFocusListAdapter;
import com.evlafen.movie.dao.cinema.CinemaCollectDao;
import com.evlafen.movie.manager.CinemaManager;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.provider.SearchUtil;
import com.evlafen.movie.provider.SearchUtil.Word;
import com.evlafen.movie.util.AsyncImageLoader;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.GPSUtil;
import com.evlafen.movie.util.JSONArrayUtil;
import com.evlafen.movie.util.LocationTask2;
import com.evlafen.movie.util.LocationTask2.DLLocationListener;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.Cinema1VO;
import com.evlafen.movie.vo.ParameterVO;
import com.evlafen.movie.widget.MyListView;
import com.evlafen.movie.widget.MyScrollView;
import com.evlafen.movie.widget.SlidingMenu;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses context, application, display, status_bar_size, canBeBack, imageLoader, toastMsg,
 * traceEvent and exitApp inherited from BaseMapActivity. Implementing OnClickListener lets this
 * activity be passed as the listener argument to the list adapters.
 */
public class CinemaActivity extends BaseMapActivity implements OnClickListener {

	/**
	 * Point the map last animated to, built in setCinemaMapData from curLatitude and curLongitude.
	 */
	private GeoPoint curGeoPoint;

	/**
	 * Each tab has two buttons that changeBtn keeps in the same colour state; current_btn records
	 * the one pressed last and decides whether listview holds cinemas or users.
	 */
	private Button user_btn, user_btn2, cinema_btn, cinema_btn2;

	private TextView des_tv,location_tv;

	// 地图相关
	private MapView mMapView = null;

	private MapController mMapController;

	private LinearLayout menu_layout;

	private LinearLayout main_layout;

	/**
	 * Sliding menu holding the area list; it is toggled from the title bar and closed whenever the
	 * window regains focus.
	 */
	private SlidingMenu cinema_sm;
	
	private LinearLayout cinema_layout,list_layout;

	private LinearLayout all_cinema_layout;

	private ImageView menu_arrow_iv;

	/**
	 * Pixel sizes read from dimension resources. mapHeight is the screen height left for the map
	 * once the status bar, top bar and minimum list height are taken out.
	 */
	private int pop_avatar_width, pop_avatar_heigth, near_price_size,mapHeight;

	/**
	 * Selected menu row: cinema_layout while the whole city is shown, null after an area row is
	 * chosen. Tapping the already-selected row only toggles the menu.
	 */
	private LinearLayout cur_layout;

	private AsyncImageLoader asyncImageLoader;

	/**
	 * Shared by the cinema price adapter and the user adapter; current_btn tells the item click
	 * which one is installed.
	 */
	private MyListView listview;

	private ListView area_lv, base_lv;

	/**
	 * Menu element hidden and shown together with the area list when the category list takes over
	 * the menu.
	 */
	private View view;

	private NearBaseListAdapter nearBaseAdapter = null;

	/**
	 * Popup with a cinema name, placed over a tapped price marker; every OverItemT instance moves
	 * and reuses this one view.
	 */
	private View mPopView;

	private TextView title;

	private Button current_btn;

	/**
	 * curLatitude/curLongitude is where the map centres (city centre or chosen district).
	 * myLatitude/myLongitude is the stored device position, used for distances and request
	 * parameters; 0.0 in either means no fix is stored yet.
	 */
	private Double curLongitude = 0.0, curLatitude = 0.0, myLongitude = 0.0,
			myLatitude = 0.0;

	private CinemaAreasAdapter areasAdapter = null;

	private CinemaListPriceListAdapter2 priceListAdapter = null;

	private UserNormalFocusListAdapter userListAdapter = null;

	/**
	 * meMarker is drawn for the user whose id equals curUserId; marker is the cinema price marker.
	 */
	private Drawable meMarker, marker;

	private OverItemT overitem = null;

	/**
	 * Items for the next OverItemT. Each init overload replaces it with an empty list, and
	 * setCinemaMapData appends to whatever list init created last.
	 */
	private List<OverlayItem> mGeoList = null;
	
	/**
	 * Popups shown when a user marker is tapped, chosen by that user's gender field, "f" or "m".
	 */
	private View femailUserPopView, mailUserPopView, title_layout, tab_bar1,
			tab_bar2;

	private TextView femail_user_title, mail_user_title;

	/**
	 * Compared with each user's userId in setUserMapData to choose meMarker instead of an avatar.
	 */
	private long curUserId = 0;

	/**
	 * Child 0 shows the tip text in des_tv, child 1 shows listview.
	 */
	private ViewFlipper view_flipper;
	
	/**
	 * Scroll view whose content starts with a blank spacer mapHeight pixels tall, added in
	 * initPage.
	 */
	private MyScrollView cinemaList_sv;
	
	/**
	 * City key for the cinema cache and the city parameter of both requests; set only by
	 * initCurrentCityLocation.
	 */
	private String curCityName="";
	
	private ImageView update_iv;

	/**
	 * At most one task is kept: it is stopped before a new one replaces it and again in onDestroy.
	 */
	private LocationTask2 locationTask;
	
	/**
	 * Converted on each setPriceListAdapter call and passed as that adapter's second list;
	 * setAreaAdapter2 uses a local of the same name rather than this field.
	 */
	private JSONArray localCinemaJsonArray=new JSONArray();

	/**
	 * Category rows for base_lv, built once by getBaseListData on first use.
	 */
	private JSONArray nearBaseData = null;

	/**
	 * Raw cinema JSON from the last load, handed to SearchUtil for search matching.
	 */
	private JSONArray cinemas;

	/**
	 * Area titles, index-aligned with list and with the rows of area_lv.
	 */
	private List<String> jsons = null;

	/**
	 * Cinema groups; list.get(position) is the group for area row position.
	 */
	private List<List<Cinema1VO>> list=null;
	
	/**
	 * Index of the selected area row; -1 means none selected.
	 */
	private int curPosition=-1;
	
	/**
	 * Single progress dialog reused by the location and cache-loading steps; createDialog replaces
	 * it on each call.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Cinemas now shown in the list and on the map. OverItemT taps read cinemas from it by marker
	 * index.
	 */
	private List<Cinema1VO> curCinemas=null;
	
	/**
	 * Every cinema in the city, restored when cinema_layout is tapped.
	 */
	private List<Cinema1VO> allCinemas=null;

	/**
	 * True while a location request started from update_iv is running, so a second tap does not
	 * start another.
	 */
	private boolean isReLocating = false;

	/**
	 * initMap starts the shared BMapManager and registers it with the map activity before
	 * setUpViews runs any further setup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.common_cinema);
		initMap();
		setUpViews();
	}

	/**
	 * Binds every view field from the common_cinema layout after the base class binds its own.
	 */
	protected void getViewFromPage() {
		super.getViewFromPage();
		cinemaList_sv=(MyScrollView) findViewById(R.id.cinemaList_sv);
		list_layout= (LinearLayout) findViewById(R.id.list_layout);
		tab_bar1 = findViewById(R.id.tab_bar1);
		tab_bar2 = findViewById(R.id.tab_bar2);
		all_cinema_layout = (LinearLayout) findViewById(R.id.all_cinema_layout);
		cinema_layout = (LinearLayout) findViewById(R.id.cinema_layout);
		base_lv = (ListView) findViewById(R.id.base_lv);
		view = findViewById(R.id.view);
		title_layout = findViewById(R.id.title_layout);
		listview = (MyListView) findViewById(R.id.listview);
		area_lv = (ListView) findViewById(R.id.area_lv);
		des_tv = (TextView) findViewById(R.id.des_tv);
		location_tv = (TextView) findViewById(R.id.location_tv);
		update_iv= (ImageView) findViewById(R.id.update_iv);
		view_flipper = (ViewFlipper) findViewById(R.id.view_flipper);
		mMapView = (MapView) findViewById(R.id.mapview);
		cinema_sm = (SlidingMenu) findViewById(R.id.cinema_sm);
		menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
		main_layout = (LinearLayout) findViewById(R.id.main_layout);
		menu_arrow_iv = (ImageView) findViewById(R.id.menu_arrow_iv);
		cinema_btn = (Button) findViewById(R.id.cinema_btn);
		user_btn = (Button) findViewById(R.id.user_btn);
		cinema_btn2 = (Button) findViewById(R.id.cinema_btn2);
		user_btn2 = (Button) findViewById(R.id.user_btn2);
	}

	/**
	 * Sizes the map area, builds the map overlays and popups, then starts loading. The load starts
	 * in one of two ways: a location fix first, or straight from the cache when a position is
	 * already stored.
	 */
	protected void initPage() {
		super.initPage();
		Resources res = getResources();
		// canBeBack from the launching intent decides in onKeyDown whether back only finishes this
		// screen or exits the app.
		canBeBack = this.getIntent().getBooleanExtra("canBeBack", false);
		cinema_sm.initView1(display, menu_layout, menu_arrow_iv, main_layout);
		current_btn = cinema_btn;
		cur_layout = cinema_layout;
		int common_top_bar_height=(int) res.getDimension(R.dimen.common_top_bar_height);
		int cinema_list_min_height=(int) res.getDimension(R.dimen.cinema_list_min_height);
		// Example: display height 800, status bar 38, top bar 90 and minimum list height 200 give
		// mapHeight 800 - 38 - 90 - 200 = 472.
		mapHeight = display.getHeight() - status_bar_size-common_top_bar_height-cinema_list_min_height;
		// A blank view mapHeight tall is inserted at the top of list_layout, so the list content
		// begins below the map area.
		View view=new View(this);
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, mapHeight);
		view.setLayoutParams(lp);
		list_layout.addView(view, 0);
		initCurrentCityLocation();
		initWork();
		initMyLocation();
		// Either coordinate at 0.0 counts as no stored fix. myLatitude is still 0.0 when
		// locateSuccess checks it, so the first fix always takes its else branch and calls
		// getCinemaList.
		if(0.0==myLatitude||0.0==myLongitude){
			setLocationTvText("正在定位...");
			startLocationTask();
		}else{
			if(!NetworkHelper.isNetworkAvailable(context)){
				setTipsTvDisplay();
				setLocationTvText("网络出错，定位失败！");
				toastMsg(getResources().getString(R.string.error_network));
			}else{
				setLocationTvText(CommonManager.getInstance().getAddress(context));
				 // The varargs array is empty because doInBackground reads the cache itself and
				 // ignores its parameters.
				 new CinemaLoadedTask().execute(new JSONArray[0]);
			}
		}
	}

	/**
	 * Only place location_tv text is set; it shows progress, failure tips or the resolved address.
	 */
	private void setLocationTvText(String text) {
		location_tv.setText(text);
	}
	
	/**
	 * Starts a fresh LocationTask2 after stopping any earlier one, so only one listener reports.
	 * Updates are requested every oneSecondInterval until the first result, success or failure,
	 * slows them to fiveMinutesInterval.
	 */
	private void startLocationTask() {
		final Resources res = getResources();
		if(!NetworkHelper.isNetworkAvailable(context)){
			setTipsTvDisplay();
			setLocationTvText("网络连接出错，定位失败！");
			toastMsg(res.getString(R.string.error_network));
		}else{
		createDialog("正在定位...");
		showDialog();
		if(locationTask!=null){
			locationTask.stop();
		}
		locationTask = new LocationTask2(context);
		locationTask.setNotifyInternal(application.oneSecondInterval);
		locationTask.setDlLocationListener(new DLLocationListener() {

			@Override
			public void locateSuccess(JSONObject location) {
				// Clearing isReLocating and re-enabling update_iv here and in locateFailure lets
				// the refresh button work again whatever the outcome.
				isReLocating=false;
				update_iv.setEnabled(true);
				locationTask.setNotifyInternal(application.fiveMinutesInterval);
				closeDialog();
				String address=location.optString("address");
				setLocationTvText(address);
				// A fix already stored in the same city means the cinemas still hold, so only
				// users are refreshed: init(true) drops the avatar overlays and getUserList
				// refetches them. Clearing isFirstEnter makes that request show its progress
				// dialog.
				if(0.0!=myLatitude&&0.0!=myLongitude&&CommonManager.getInstance().getLocationCity(context).equals(curCityName)){
					 isFirstEnter=false;
					initMyLocation();
					CinemaActivity.this.init(true);
					getUserList();
					return;
				}else{
					// City or fix changed: the whole-city row is selected again, any area
					// highlight is cleared with -1, init() removes every overlay, and the cinema
					// list is fetched again for the new city and position.
					cur_layout=cinema_layout;
					cinema_layout.setBackgroundColor(res.getColor(R.color.common_menu_layer_drama_color));
					if(areasAdapter!=null){
						areasAdapter.updateCurrentItem(-1);
					}
					initMyLocation();
					initCurrentCityLocation();
					CinemaActivity.this.init();
					getCinemaList();
				}
			}

			@Override
			public void locateFailure(String tips) {
				isReLocating=false;
				update_iv.setEnabled(true);
				locationTask.setNotifyInternal(application.fiveMinutesInterval);
				closeDialog();
				setLocationTvText(tips);
			}
		});
		}
	}

	/**
	 * Switches to the tip child and shows the no-cinemas message.
	 */
	private void setTipsTvDisplay() {
		view_flipper.setDisplayedChild(0);
		setTipsInfo("没有影院信息");
	}

	/**
	 * Each call makes a new dialog. The empty cancel listener means a user cancel only dismisses
	 * it; the running task carries on.
	 */
	private void createDialog(String msg) {
		dialog = new ProgressDialog(this);
		dialog.setTitle("请稍等...");
		dialog.setMessage(msg);
		dialog.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
			}
			
		});
	}

	/**
	 * Called from onResume to restart the shared map manager when the screen returns.
	 */
	private void startBaiduMap() {
		if (application.mBMapMan != null) {
			application.mBMapMan.start();
		}
	}
	
	/**
	 * Guards let these be called twice, or with no dialog created, without effect.
	 */
	private void showDialog(){
		if(dialog!=null&&!dialog.isShowing())
		dialog.show();
	}
	
	private void closeDialog(){
		if(dialog!=null&&dialog.isShowing())
		dialog.cancel();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			cinema_sm.closeMenu();
		}
	}

	/**
	 * Centres on the stored city's coordinates when getLatLngByCityName finds them, otherwise on
	 * the stored device position. optDouble returns NaN when a key is missing.
	 */
	private void initCurrentCityLocation() {
		JSONObject cityObj = CommonManager.getInstance().getLatLngByCityName(
				context, CommonManager.getInstance().getLocationCity(context));
		if (cityObj != null) {
			curLongitude = cityObj.optDouble("longitude");
			curLatitude = cityObj.optDouble("latitude");
		} else {
			curLongitude = CommonManager.getInstance().getLongitude(context);
			curLatitude = CommonManager.getInstance().getLatitude(context);
		}
		curCityName=CommonManager.getInstance().getLocationCity(context);
	}

	/**
	 * Reloads the device position from CommonManager; callers run it after a fix so distances and
	 * requests use the new point.
	 */
	private void initMyLocation() {
		myLatitude = CommonManager.getInstance().getLatitude(context);
		myLongitude = CommonManager.getInstance().getLongitude(context);
	}

	/**
	 * initPopView sets up the map controller, markers and popups that later drawing needs, and
	 * init(true) creates the first mGeoList for setCinemaMapData.
	 */
	private void initWork() {
		Resources res = getResources();
		asyncImageLoader = new AsyncImageLoader();
		pop_avatar_width = (int) res.getDimension(R.dimen.pop_avatar_width);
		pop_avatar_heigth = (int) res.getDimension(R.dimen.pop_avatar_heigth);
		initPopView();
		init(true);
	}

	/**
	 * Replaces the area menu with the category list by hiding the area rows; the base_lv click for
	 * the cinema category reverses this.
	 */
	private void setNearBaseAdapter() {
		base_lv.setVisibility(View.VISIBLE);
		all_cinema_layout.setVisibility(View.GONE);
		cinema_layout.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		area_lv.setVisibility(View.GONE);
		if (FunctionUtil.judgeJsonArray(nearBaseData)) {
			nearBaseData = getBaseListData();
		}
		nearBaseAdapter = new NearBaseListAdapter(context, nearBaseData);
		base_lv.setAdapter(nearBaseAdapter);
	}

	/**
	 * Registers every click handler. They all share current_btn, cur_layout, curPosition,
	 * curCinemas and the map overlays.
	 */
	protected void setEvent() {
		super.setEvent();
		final Resources res = getResources();
		title_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cinema_sm.toggle();
				traceEvent("影院_影院标签");
			}
		});
		// Choosing an area group recentres the map on the first cinema's district coordinates,
		// removes both overlay kinds through init(true) then init(false), and redraws the group,
		// the user markers and the list. An exception from any step in the try is printed and the
		// remaining steps are skipped.
		area_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 cur_layout = null;
				if (curPosition == position) {
					cinema_sm.toggle();
				} else {
					curPosition=position;
					List<Cinema1VO> cinemas=CinemaActivity.this.list.get(position);
					// Here view is the tapped row passed in, not the view field; it is painted
					// black along with all_cinema_layout.
					view.setBackgroundColor(res
						.getColor(android.R.color.black));
					all_cinema_layout.setBackgroundColor(res
						.getColor(android.R.color.black));
					areasAdapter.updateCurrentItem(position);
					cinema_layout.setBackgroundColor(0);
					mPopView.setVisibility(View.GONE);
				try {
					Cinema1VO cinema=cinemas.get(0);
					CinemaActivity.this.curLongitude = cinema
							.getDistrictLongitude();
					CinemaActivity.this.curLatitude = cinema
							.getDistrictLatitude();
					curCinemas=cinemas;
					// Forces the cinema tab, so the list filled below matches current_btn.
					changeBtn(cinema_btn);
					init(true);
					init(false);
					setCinemaMapData(curCinemas);
					setUserMapData();
					setPriceListAdapter(curCinemas);
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
			}

		});
		// Tab buttons redraw the list only when the tab actually changes; tapping the active tab
		// does nothing.
		user_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (current_btn != user_btn) {
					changeBtn(user_btn);
					setUserAdapter(users);
				}
			}
		});
		user_btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (current_btn != user_btn2) {
					changeBtn(user_btn2);
					setUserAdapter(users);
				}
			}
		});
		cinema_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (current_btn != cinema_btn) {
					changeBtn(cinema_btn);
					setPriceListAdapter(curCinemas);
				}

			}
		});
		cinema_btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (current_btn != cinema_btn2) {
					changeBtn(cinema_btn2);
					setPriceListAdapter(curCinemas);
				}
			}
		});
		all_cinema_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setNearBaseAdapter();
			}
		});
		// Restores the whole-city view. The centre goes back to the city and only cinema overlays
		// are removed by init(false), so the user markers stay.
		cinema_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cur_layout == cinema_layout) {
					cinema_sm.toggle();
				} else {
					cur_layout = cinema_layout;
					cinema_layout.setBackgroundColor(res
							.getColor(R.color.common_menu_layer_drama_color));
					initCurrentCityLocation();
					init(false);
					curCinemas = allCinemas;
					setCinemaMapData(allCinemas);
					setPriceListAdapter(allCinemas);
					if(areasAdapter!=null){
						areasAdapter.updateCurrentItem(-1);
					}
				}
			}
		});
		// Only the row whose id is id_yingyuan brings back the area menu; the other categories
		// only show a coming-soon toast.
		base_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject item = (JSONObject) nearBaseAdapter
						.getItem(position);
				String id_ = item.optString("id");
				if (!"id_yingyuan".equals(id_)) {
					toastMsg("即将开放，敬请期待");
				} else {
					all_cinema_layout.setVisibility(View.VISIBLE);
					cinema_layout.setVisibility(View.VISIBLE);
					CinemaActivity.this.view.setVisibility(View.VISIBLE);
					area_lv.setVisibility(View.VISIBLE);
					base_lv.setVisibility(View.GONE);
				}
			}

		});
		// current_btn decides the item type: a Cinema1VO from priceListAdapter opens the cinema
		// detail, a user JSONObject from userListAdapter opens that user's page.
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ((current_btn == cinema_btn) || (current_btn == cinema_btn2)) {
					Cinema1VO cinema = (Cinema1VO) priceListAdapter
							.getItem(position);
					long cinemaId = cinema.getCinemaId();
					Intent i = new Intent(context, CinemaDetailActivity.class);
					i.putExtra("cinemaId", cinemaId);
					i.putExtra("movieStatus", "1");
					i.putExtra("cinemaBaseInfo", cinema.toString());
					startActivity(i);
				} else if ((current_btn == user_btn)
						|| (current_btn == user_btn2)) {
					JSONObject user=(JSONObject) userListAdapter.getItem(position);
					long userId=user.optLong("userId");
					UserManager.launchUserIntent(userId, CinemaActivity.this);
				}
			}
		});
		// When a location is already running, a second tap disables the button until locateSuccess
		// or locateFailure enables it again.
		update_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!NetworkHelper.isNetworkAvailable(context)) {
					toastMsg(res.getString(R.string.error_network));
				}else{
					if(isReLocating){
						update_iv.setEnabled(false);
						toastMsg("正在定位，请稍后！");
					}else{
					isReLocating=true;
					startLocationTask();
					}
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startBaiduMap();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Stops location updates so the listener does not call into a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(locationTask!=null){
			locationTask.stop();
		}
	}

	/**
	 * Handles ACTION_VIEW search intents; the first SearchUtil match for the trimmed data string
	 * opens that cinema's detail page.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			List<SearchUtil.Word> wordList = SearchUtil.getInstance()
					.getMatches(intent.getDataString().trim());
			if (wordList != null && wordList.size() > 0) {
				Word theWord = wordList.get(0);
				launchWord(theWord);
			}
		}
	}

	/**
	 * Passes the word, cinema id and base info to CinemaDetailActivity as extras.
	 */
	private void launchWord(Word pavilion) {
		Intent next = new Intent(context, CinemaDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("word", pavilion.word);
		bundle.putLong("cinemaId", pavilion.cinemaId);
		bundle.putString("cinemaBaseInfo", pavilion.cinemaBaseInfo);
		next.putExtras(bundle);
		startActivity(next);
	}

	/**
	 * Both buttons of the chosen pair turn white and the other pair takes common_btn_bg. Any other
	 * button changes no colours and only updates current_btn.
	 */
	private void changeBtn(Button btn) {
		Resources res = getResources();
		if ((user_btn == btn) || (user_btn2 == btn)) {
			user_btn.setBackgroundColor(res.getColor(android.R.color.white));
			user_btn2.setBackgroundColor(res.getColor(android.R.color.white));
			cinema_btn.setBackgroundColor(res.getColor(R.color.common_btn_bg));
			cinema_btn2.setBackgroundColor(res.getColor(R.color.common_btn_bg));
		} else if ((cinema_btn == btn) || (cinema_btn2 == btn)) {
			user_btn.setBackgroundColor(res.getColor(R.color.common_btn_bg));
			user_btn2.setBackgroundColor(res.getColor(R.color.common_btn_bg));
			cinema_btn.setBackgroundColor(res.getColor(android.R.color.white));
			cinema_btn2.setBackgroundColor(res.getColor(android.R.color.white));
		}
		current_btn = btn;
	}

	/**
	 * The BMapManager lives on the application object and is created and initialised only once,
	 * then started on every call.
	 */
	private void initMap() {
		// 通过application对象初始化
		if (application.mBMapMan == null) {
			application.mBMapMan = new BMapManager(getApplication());
			application.mBMapMan.init(application.bMapAppKey,
					new GlobalApplication.BMapGeneralListener());
		}
		application.mBMapMan.start();
		super.initMapActivity(application.mBMapMan);
	}

	/**
	 * Clears all overlays, cinema prices and user avatars alike, and starts a new empty mGeoList.
	 */
	private void init() {
		// 生成数据源
		mGeoList = new ArrayList<OverlayItem>();
		mMapView.getOverlays().clear();
	}

	/**
	 * true removes user avatar overlays (MyOverItem), false removes cinema overlays (OverItemT);
	 * both replace mGeoList. i steps back after each removal so the overlay that moved into slot i
	 * is checked too. Example: with true on [cinema, U1, U2], removing at 1 leaves [cinema, U2], i
	 * returns to 1, and U2 is removed.
	 */
	private void init(boolean isRefresh) {
		// 生成数据源
		mGeoList = new ArrayList<OverlayItem>();
		List<Overlay> overlays = mMapView.getOverlays();
		if (isRefresh) {
			if (overlays != null && overlays.size() > 0) {
				for (int i = 0; i < overlays.size(); i++) {
					Overlay overlay = overlays.get(i);
					if (overlay instanceof MyOverItem) {
						mMapView.getOverlays().remove(i);
						i--;
					}
				}
			}
		} else {
			if (overlays != null && overlays.size() > 0) {
				for (int i = 0; i < overlays.size(); i++) {
					Overlay overlay = overlays.get(i);
					if (overlay instanceof OverItemT) {
						mMapView.getOverlays().remove(i);
						i--;
					}
				}
			}
		}
	}

	/**
	 * Zoom starts at 12, and both markers get bounds equal to their intrinsic size. The three
	 * popups are added with no position and hidden; taps later move them with updateViewLayout.
	 */
	private void initPopView() {
		Resources res = getResources();
		near_price_size = (int) res.getDimension(R.dimen.near_price_size);
		mMapView.setBuiltInZoomControls(true);
		// 设置在缩放动画过程中也显示overlay,默认为不绘制
		mMapView.setDrawOverlayWhenZooming(true);
		mMapController = mMapView.getController();
		mMapController.setZoom(12);
		marker = getResources().getDrawable(R.drawable.box_09);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		meMarker = getResources().getDrawable(R.drawable.location_center_bg);
		meMarker.setBounds(0, 0, meMarker.getIntrinsicWidth(),
				meMarker.getIntrinsicHeight());
		mPopView = super.getLayoutInflater().inflate(R.layout.system_popview,
				null);
		title = (TextView) mPopView.findViewById(R.id.title);
		femailUserPopView = super.getLayoutInflater().inflate(
				R.layout.system_popview_user_femail, null);
		femail_user_title = (TextView) femailUserPopView
				.findViewById(R.id.femail_user_title);
		mailUserPopView = super.getLayoutInflater().inflate(
				R.layout.system_popview_user_mail, null);
		mail_user_title = (TextView) mailUserPopView
				.findViewById(R.id.mail_user_title);
		mMapView.addView(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				48));
		mMapView.addView(femailUserPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				48));
		mMapView.addView(mailUserPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				48));
		mPopView.setVisibility(View.GONE);
		femailUserPopView.setVisibility(View.GONE);
		mailUserPopView.setVisibility(View.GONE);
	}

	/**
	 * Ids of cinemas the signed-in user collected, or those stored under 0L when no user is signed
	 * in. Returns null when the DAO throws.
	 */
	private ArrayList<Long> getCinemasFromLocal() {
		CinemaCollectDao dao = new CinemaCollectDao(context);
		ArrayList<Long> array = null;
		JSONObject user = UserManager.getUserInfo(context);
		try {
			 array=dao.getAllCollectCinema(user == null ? 0L : user.optLong("userId"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * The branch taken when judgeJsonArray returns true shows the no-users tip instead of the
	 * list.
	 */
	private void setUserAdapter(JSONArray data) {
		if (FunctionUtil.judgeJsonArray(data)) {
			view_flipper.setDisplayedChild(0);
			setTipsInfo("附近没有用户");
		} else {
			view_flipper.setDisplayedChild(1);
			userListAdapter = new UserNormalFocusListAdapter(context, this,
					data, imageLoader);
			listview.setAdapter(userListAdapter);
			listview.setSelection(0);
		}
	}

	/**
	 * A null or empty list shows the tip. Otherwise listview is fixed at mapHeight tall, and the
	 * scroll view is given mapHeight and tab_bar2.
	 */
	private void setPriceListAdapter(List<Cinema1VO> array) {
		if (array != null && array.size() > 0) {
			view_flipper.setDisplayedChild(1);
			priceListAdapter = new CinemaListPriceListAdapter2(context, array,
					JSONArrayUtil.swicthArrayToObjects(localCinemaJsonArray, curLatitude, curLongitude), this);
			listview.setAdapter(priceListAdapter);
			LayoutParams lp=listview.getLayoutParams();
			lp.height=mapHeight;
			listview.setLayoutParams(lp);
			cinemaList_sv.setMapHeight(mapHeight);
			cinemaList_sv.setTab_bar(tab_bar2);
			
		} else {
			setTipsTvDisplay();
		}
	}
	
	/**
	 * Builds the area menu: first a favourites group, then a near group, then one group per
	 * district. A cinema can appear in favourites, near and its district group.
	 */
	private void setAreaAdapter2(List<Cinema1VO> arrays) {
		jsons = new ArrayList<String>();
		list = new ArrayList<List<Cinema1VO>>();
		int k=0,index=0;
		ArrayList<Long> localCinemaIds=getCinemasFromLocal();
		List<Cinema1VO> localCinemaJsonArray=new ArrayList<Cinema1VO>();
		if(localCinemaIds!=null&&localCinemaIds.size()>0&&arrays!=null&&arrays.size()>0){
			for(k=0;k<arrays.size();k++){
				Cinema1VO cinema=arrays.get(k);
				if(localCinemaIds.contains(cinema.getCinemaId())){
					localCinemaJsonArray.add(cinema);
				}
			}
		}
		if(localCinemaJsonArray!=null&&localCinemaJsonArray.size()>0){
			jsons.add("我的收藏");
			list.add(localCinemaJsonArray);
		}
		List<Cinema1VO> nearJsonArray=new ArrayList<Cinema1VO>();
		if (arrays != null && arrays.size() > 0) {
			for(k=0;k<arrays.size();k++){
				Cinema1VO cinema=arrays.get(k);
				double longitude=cinema.getLongitude();
				double latitude=cinema.getLatitude();
				// Cinemas with a gps2m value below 7000 from the device position go in the near
				// group.
				if(GPSUtil.gps2m(myLongitude, myLatitude, longitude, latitude)<7000){
					nearJsonArray.add(cinema);
				}
			}
		}
		if(nearJsonArray!=null&&nearJsonArray.size()>0){
			jsons.add(getResources().getString(R.string.cinema_list_near_cinemas));
			list.add(nearJsonArray);
		}
		List<Cinema1VO> cinemas=arrays;
		Cinema1VO.SORTTYPE = Cinema1VO.DISTRICT_SORT;
		// Collections.sort reorders the passed list in place. In setAllAdapter that list is
		// curCinemas, so the price list and map drawn after this step see district order. Each
		// district group is a subList view of it.
		Collections.sort(cinemas);
		String districtName=cinemas.get(0).getDistrictName();
		// Groups are cut where the district name changes. Example: sorted names A, A, B, C, C add
		// A as 0..2 at k=2, B as 2..3 at k=3, and C as 3..5 after the loop.
		for(k=0;k<cinemas.size();k++){
			Cinema1VO cinema=cinemas.get(k);
			if(!cinema.getDistrictName().equals(districtName)){
				jsons.add(districtName);
				list.add(cinemas.subList(index, k));
				districtName=cinema.getDistrictName();
				index=k;
			}
		}
		jsons.add(districtName);
		list.add(cinemas.subList(index, cinemas.size()));
		// One highlight flag per title, all false, so no row starts highlighted.
		boolean[] isCurrentItems = new boolean[jsons.size()];
		for (k = 0; k < isCurrentItems.length; k++) {
			isCurrentItems[k] = false;
		}
		areasAdapter = new CinemaAreasAdapter(context, jsons, isCurrentItems);
		area_lv.setAdapter(areasAdapter);
	}

	/**
	 * Reads the cached cinema JSON string for curCityName and returns null when it is empty or
	 * does not parse. It runs on CinemaLoadedTask's background thread.
	 */
	private JSONArray getLocalCinemas() {
		String cinemas = CinemaManager.getInstance().getNearCinemas(context,
				curCityName);
		if (!TextUtils.isEmpty(cinemas)) {
			try {
				JSONArray cinemaArray = new JSONArray(cinemas);
				return cinemaArray;
			} catch (JSONException e) {
				return null;
			}

		}
		return null;
	}

	/**
	 * getUserList shows its progress dialog only while this is false. getCinemaList and
	 * locateSuccess clear it.
	 */
	private boolean isFirstEnter = true;
	
	/**
	 * Posts the city, device position and a 5000.0 distance. On success it stops early when data
	 * or cinemaList is judged empty; otherwise it stores allCinemas, fills every view and saves
	 * the raw list as the city's cache for the next start.
	 */
	private void getCinemaList() {
		isFirstEnter=false;
		if (!NetworkHelper.isNetworkAvailable(context)) {
			toastMsg(getResources().getString(R.string.error_network));
		} else {
			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("cityName", curCityName));
			params.add(new ParameterVO("latitude", myLatitude));
			params.add(new ParameterVO("longitude", myLongitude));
			params.add(new ParameterVO("distance", "5000.0"));
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
					"http://203.0.113.10:8080/MovieApi/cinema/getNearInfoList2.action", params);
			request.setCacheEnable(false);
			final ProgressDialog progressDialog = FunctionUtil
			.getLoadDataDialog(context);
			progressDialog.show();
			request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
				@Override
				public void loadSuccess(JSONObject result) {
					progressDialog.cancel();
					JSONObject data = result.optJSONObject("data");
					if (FunctionUtil.judgeJsonObj(data)) {
						return;
					}
					JSONArray cinemaList = data.optJSONArray("cinemaList");
					JSONArray userList = data.optJSONArray("userList");
					if (FunctionUtil.judgeJsonArray(cinemaList)) {
						return;
					}
					allCinemas=JSONArrayUtil.swicthArrayToObjects(cinemaList, myLatitude, myLongitude);
					setAllAdapter(cinemaList, userList);
					CinemaManager.getInstance().saveNearCinemas(context,
							cinemaList, curCityName);
				}

				@Override
				public void loadFailure(String failureMsg) {
					progressDialog.cancel();
					toastMsg(failureMsg);
				}
			});
		}
	}

	/**
	 * Same parameters as getCinemaList. On success only the user overlays are replaced, keeping
	 * the cinema overlays. A failure only closes the dialog.
	 */
	private void getUserList() {
		if (!NetworkHelper.isNetworkAvailable(context)) {
			toastMsg(getResources().getString(R.string.error_network));
		} else {
			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("cityName", curCityName));
			params.add(new ParameterVO("latitude", myLatitude));
			params.add(new ParameterVO("longitude", myLongitude));
			params.add(new ParameterVO("distance", "5000.0"));
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
					"http://203.0.113.10:8080/MovieApi/cinema/getNearUsers.action", params);
			request.setCacheEnable(false);
			final ProgressDialog progressDialog = FunctionUtil
					.getLoadDataDialog2(context, "正在加载附近用户...");
			if(!isFirstEnter){
				progressDialog.show();
				isFirstEnter=false;
			}
			request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
				@Override
				public void loadSuccess(JSONObject result) {
					progressDialog.cancel();
					JSONArray data = result.optJSONArray("data");
					if (FunctionUtil.judgeJsonArray(data)) {
						return;
					}
					users = data;
					// Removes old avatar overlays before setUserMapData adds new ones, so repeated
					// loads do not stack markers.
					List<Overlay> overlays=mMapView.getOverlays();
					for(int i=0;i<overlays.size();i++){
						Overlay overlay=overlays.get(i);
						if(overlay instanceof MyOverItem){
							overlays.remove(i);
							i--;
						}
					}
					setUserMapData();
				}

				@Override
				public void loadFailure(String failureMsg) {
					progressDialog.cancel();
				}
			});
		}
	}

	/**
	 * Scrolled past the map area, the view smooths back to mapHeight.
	 */
	private void setTipsInfo(String tips) {
		des_tv.setText(tips);
		if(cinemaList_sv.getScrollY()>mapHeight){
			cinemaList_sv.smoothScrollTo(0, mapHeight);
		}
	}

	/**
	 * Appends one item per cinema to the current mGeoList and adds one OverItemT holding them. It
	 * then centres the map on curLatitude/curLongitude, which may be a district rather than the
	 * cinemas' own points.
	 */
	private void setCinemaMapData(List<Cinema1VO> cinemas) {
		if (cinemas != null && cinemas.size() > 0) {
			for (int i = 0; i < cinemas.size(); i++) {
				Cinema1VO cinema = cinemas.get(i);
				String cinemaName = cinema.getCinemaName();
				double longitude = cinema.getLongitude();
				double latitude = cinema.getLatitude();
				double minPrice = cinema.getMinPrice();
				// GeoPoint takes integer microdegrees, so 39.915 becomes 39915000.
				GeoPoint p = new GeoPoint((int) (latitude * 1E6),
						(int) (longitude * 1E6));
				String minPriceStr = new StringBuilder(String.valueOf(minPrice))
						.toString();
				// Drops a trailing zero decimal from the price snippet: 35.0 becomes "35", while
				// 35.5 stays "35.5".
				if (minPriceStr.endsWith(".0")) {
					minPriceStr = minPriceStr.replace(".0", "");
				}
				mGeoList.add(new OverlayItem(p, cinemaName, minPriceStr));
			}
		}
		curGeoPoint = new GeoPoint((int) (curLatitude * 1E6),
				(int) (curLongitude * 1E6));
		mMapView.getController().animateTo(curGeoPoint);
		overitem = new OverItemT(marker, context, mGeoList);
		mMapView.getOverlays().add(overitem);
		mMapView.invalidate();
	}

	private JSONArray users = null;

	/**
	 * Users are walked from last to first. Each overlay is tagged with its index j, which the
	 * image callback uses to find the overlay and MyOverItem.onTap uses to read the user back from
	 * users.
	 */
	private void setUserMapData() {
		if (FunctionUtil.judgeJsonArray(users)) {
			return;
		} else {
			for (int j = users.length() - 1; j >= 0; j--) {
				final JSONObject user = users.optJSONObject(j);
				final double longitude = user.optDouble("longitude");
				final double latitude = user.optDouble("latitude");
				final String avatar = user.optString("avatar");
				final String accessTime = user.optString("accessTime");
				final GeoPoint p = new GeoPoint((int) (latitude * 1E6),
						(int) (longitude * 1E6));
				final long userId = user.optLong("userId");
				if (userId == curUserId) {
					mMapView.getOverlays().add(
							new MyOverItem(meMarker, this, p, j));
				} else {
					// Whatever loadBitmap returns now is drawn at once, and null gives the default
					// avatar. When the image arrives, the callback swaps the overlay carrying the
					// same index for one using the loaded avatar.
					Bitmap bitmap = asyncImageLoader.loadBitmap("http://img.example/static/"
							+ avatar, j,
							new AsyncImageLoader.ImageCallback() {

								@Override
								public void imageLoaded(Bitmap imageBitmap,
										String imageUrl, int currentPos) {
									Drawable markerDrawable_= drawBitmap(
											imageBitmap, accessTime);
									List<Overlay> overlays = mMapView
											.getOverlays();
									for (int i = 0; i < overlays.size(); i++) {
										Overlay overlay = overlays.get(i);
										if (overlay instanceof MyOverItem) {
											MyOverItem myOverItem = (MyOverItem) overlay;
											if (myOverItem.getCurrentPos() == currentPos) {
												overlays.remove(i);
												mMapView.getOverlays().add(
														new MyOverItem(
																markerDrawable_,
																CinemaActivity.this,
																p, currentPos));
												return;
											}
										}
									}
								}
							});
					Drawable markerDrawable = drawBitmap(bitmap, accessTime);
					mMapView.getOverlays().add(
							new MyOverItem(markerDrawable, this, p, j));
				}
			}
		}
	}

	/**
	 * Renders the system_marker_view layout offscreen into a bitmap pop_avatar_width by
	 * pop_avatar_heigth pixels. The view is measured EXACTLY to the canvas size so its drawing
	 * cache matches the marker size.
	 */
	Drawable drawBitmap(Bitmap b, String accessTime) {
		Bitmap bm = Bitmap.createBitmap(pop_avatar_width, pop_avatar_heigth,
				Config.ARGB_8888);
		Canvas cas = new Canvas(bm);
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = factory.inflate(R.layout.system_marker_view, null);
		ImageView imageView = (ImageView) v.findViewById(R.id.imageUrl);
		TextView accessTime_tv = (TextView) v.findViewById(R.id.accessTime_tv);
		accessTime_tv.setText(accessTime);
		if (b == null) {
			imageView.setImageResource(R.drawable.avatar_bg);
		} else {
			imageView.setImageBitmap(b);
		}
		v.setDrawingCacheEnabled(true);
		v.measure(MeasureSpec.makeMeasureSpec(cas.getWidth(),
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				cas.getHeight(), MeasureSpec.EXACTLY));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Paint paint = new Paint();
		cas.drawBitmap(v.getDrawingCache(), 0, 0, paint);
		Drawable drawable = new BitmapDrawable(bm);
		return drawable;
	}

	/**
	 * With canBeBack set, back only finishes this screen; otherwise exitApp runs and the key is
	 * consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canBeBack) {
				finish();
				return false;
			} else {
				exitApp();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds four category rows: a colour resource id, a label and an id checked by the base_lv
	 * click. The result is also stored in nearBaseData.
	 */
	private JSONArray getBaseListData() {
		nearBaseData = new JSONArray();
		try {
			JSONObject obj1 = new JSONObject();
			obj1.put("color", R.color.common_menu_layer_drama_color);
			obj1.put("tag", "电影院");
			obj1.put("id", "id_yingyuan");
			nearBaseData.put(obj1);

			JSONObject obj2 = new JSONObject();
			obj2.put("color", R.color.common_menu_layer_show_color);
			obj2.put("tag", "剧场");
			obj2.put("id", "id_juchang");
			nearBaseData.put(obj2);

			JSONObject obj3 = new JSONObject();
			obj3.put("color", R.color.common_menu_layer_concert_color);
			obj3.put("tag", "音乐厅");
			obj3.put("id", "id_yinyueting");
			nearBaseData.put(obj3);

			JSONObject obj4 = new JSONObject();
			obj4.put("color", R.color.common_menu_layer_fairy_tales_color);
			obj4.put("tag", "其他");
			obj4.put("id", "id_qita");
			nearBaseData.put(obj4);
		} catch (JSONException e) {
		}
		return nearBaseData;
	}

	/**
	 * Overlay drawing cinema price markers. It keeps the list object it was given, so a later init
	 * that replaces the activity's mGeoList does not change an existing overlay.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private Drawable marker;

		private Context mContext;

		private List<OverlayItem> mGeoList;

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};

		/**
		 * mGeoList is assigned before populate because populate reads items through size and
		 * createItem.
		 */
		public OverItemT(Drawable marker, Context context,
				List<OverlayItem> geoList) {
			super(boundCenter(marker));
			this.marker = marker;
			mGeoList = geoList;
			mContext = context;
			populate();
		}

		public OverItemT(Drawable marker, Context context, int status) {
			super(boundCenter(marker));
			this.marker = marker;
			mContext = context;
			populate();
		}

		public void updateOverlay() {
			populate();
		}

		public boolean onTouchEvent(MotionEvent e, MapView mapView) {
			return super.onTouchEvent(e, mapView);
		}

		/**
		 * After the standard markers, each item's snippet is drawn in red as a price label at its
		 * projected screen point, offset 34 pixels to the left.
		 */
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			boundCenter(marker);
			Projection projection = mapView.getProjection();
			for (int index = size() - 1; index >= 0; index--) { // 遍历mGeoList
				OverlayItem overLayItem = getItem(index); // 得到给定索引的item
				String title = "￥" + overLayItem.getSnippet();

				// 把经纬度变换到相对于MapView左上角的屏幕像素坐标
				Point point = projection.toPixels(overLayItem.getPoint(), null);

				Paint paintText = new Paint();
				paintText.setAntiAlias(true);
				paintText.setColor(Color.RED);
				paintText.setTextSize(near_price_size);
				canvas.drawText(title, point.x - 34, point.y, paintText); // 绘制文本
			}
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		/**
		 * Moves the shared popup to the tapped cinema and shows its title. Tapping the popup hides
		 * it and opens that cinema's detail.
		 */
		@Override
		protected boolean onTap(final int i) {
			traceEvent("影院_地图价格");
			GeoPoint pt = mGeoList.get(i).getPoint();
			mMapView
					.updateViewLayout(mPopView,
							new MapView.LayoutParams(
									MapView.LayoutParams.WRAP_CONTENT,
									MapView.LayoutParams.WRAP_CONTENT, pt,
									17));
			mPopView.setVisibility(View.VISIBLE);
			title.setText(mGeoList.get(i).getTitle());
			mPopView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopView.setVisibility(View.GONE);
					Intent intent = new Intent(mContext,
							CinemaDetailActivity.class);
					// i indexes mGeoList, and the cinema is read from curCinemas: each map
					// drawing builds mGeoList from curCinemas in the same order.
					intent.putExtra("cinemaId",curCinemas.get(i).getCinemaId());
					intent.putExtra("movieStatus", "1");
					intent.putExtra("cinemaBaseInfo", curCinemas.get(i).toString());
					mContext.startActivity(intent);
					traceEvent("影院_地图影院");
				}
			});
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			if (mGeoList.contains(pt)) {
				if (mPopView.getVisibility() == View.VISIBLE) {
					mPopView.setVisibility(View.GONE);
				} else {
					mPopView.setVisibility(View.VISIBLE);
				}
			} else {
				if (mPopView.getVisibility() == View.VISIBLE) {
					mPopView.setVisibility(View.GONE);
				}
			}
			return super.onTap(pt, mapView);
		}
	}

	/**
	 * One-item overlay per user marker. currentPos is the user's index in users and lets the image
	 * callback and taps find that user.
	 */
	class MyOverItem extends ItemizedOverlay<OverlayItem> {
		private OverlayItem mItem;

		private long curUserId = 0;

		private int currentPos = 0;

		public MyOverItem(Drawable marker, Context context, GeoPoint p,
				int currentPos) {
			super(marker);
			this.mItem = new OverlayItem(p, "", "");
			this.currentPos = currentPos;
			populate();
		}

		public int getCurrentPos() {
			return currentPos;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mItem;
		}

		@Override
		public int size() {
			return 1;
		}

		/**
		 * Reads the tapped user from users at currentPos and shows the popup for gender "m" or
		 * "f"; any other value shows none. Tapping the popup opens the user's page.
		 */
		@Override
		protected boolean onTap(int i) {

			setFocus(mItem);
			final JSONObject user = users.optJSONObject(currentPos);
			GeoPoint pt = new GeoPoint((int) (user.optDouble("latitude") * 1E6),
					(int) (user.optDouble("longitude") * 1E6));
			JSONObject user_ = UserManager.getUserInfo(CinemaActivity.this);
			if(user_!=null) {
				curUserId=user_.optLong("userId");
			}
			final Long userId = user.optLong("userId");
			final String userType = user.optString("userType");
			final String nickName = user.optString("nickName");
			if ("m".equals(user.optString("gender"))) {
				updatePopView(mailUserPopView, pt);
				mail_user_title.setText(user.optString("nickName"));
				mailUserPopView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mailUserPopView.setVisibility(View.GONE);
						launchUserActivity(curUserId, userId, userType,
								nickName);
					}
				});
			} else if ("f".equals(user.optString("gender"))) {
				updatePopView(femailUserPopView, pt);
				femail_user_title.setText(user.optString("nickName"));
				femailUserPopView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						femailUserPopView.setVisibility(View.GONE);
						launchUserActivity(curUserId, userId, userType,
								nickName);
					}
				});
			}
			return true;
		}

		/**
		 * Any map tap hides whichever user popup is visible before the default handling runs.
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			if (femailUserPopView.getVisibility() == View.VISIBLE) {
				femailUserPopView.setVisibility(View.GONE);
			}
			if (mailUserPopView.getVisibility() == View.VISIBLE) {
				mailUserPopView.setVisibility(View.GONE);
			}
			return super.onTap(pt, mapView);
		}
	}

	/**
	 * Moves a popup to the given point and shows it.
	 */
	private void updatePopView(View view, GeoPoint pt) {
		mMapView.updateViewLayout(view, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, pt,
				80));
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Only userId is passed on to UserManager; the other arguments are unused.
	 */
	private void launchUserActivity(long curUserId, long userId,
			String userType, String nickName) {
		UserManager.launchUserIntent(userId, CinemaActivity.this);
	}

	/**
	 * Order matters here. setAreaAdapter2 sorts curCinemas by district in place before the price
	 * list and map markers are built from it. SearchUtil gets the raw JSON for onNewIntent
	 * searches. CinemaLoadedTask passes null users and fetches users separately through
	 * getUserList.
	 */
	private void setAllAdapter(JSONArray cinemaList, JSONArray userList) {
		cinemas = cinemaList;
		users = userList;
		curCinemas=JSONArrayUtil.swicthArrayToObjects(cinemas, myLatitude, myLongitude);
		SearchUtil.getInstance().initData(cinemas);
		setAreaAdapter2(curCinemas);
		setPriceListAdapter(curCinemas);
		setCinemaMapData(curCinemas);
		setUserMapData();
	}

	/**
	 * Clicks are handled by the listeners set in setEvent, so this method stays empty.
	 */
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Reads the city's cached cinemas off the main thread. A cache judged empty falls back to
	 * getCinemaList; otherwise the cache fills the views and only the users are fetched from the
	 * network.
	 */
	private class CinemaLoadedTask extends AsyncTask<JSONArray, Void, JSONArray> {
		
		@Override
		protected void onPreExecute() {
			createDialog("正在加载数据...");
			showDialog();
		}

		@Override
		protected JSONArray doInBackground(JSONArray... params) {
			JSONArray LocalCinemaData=getLocalCinemas();
			return LocalCinemaData;
		}
		
		@Override
		protected void onPostExecute(JSONArray result) {
			if(FunctionUtil.judgeJsonArray(result)){
				getCinemaList();
			}else{
				allCinemas=JSONArrayUtil.swicthArrayToObjects(result, myLatitude, myLongitude);
				getUserList();
				setAllAdapter(result, null);
			}
			closeDialog();
		}
	}
}
