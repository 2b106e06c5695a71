/*
 * Shows a cinema's location on a Baidu map, marking both the user's position and the cinema, and
 * lets the user plan transit, driving or walking routes between the two. initPage reads the
 * cinema's coordinates from the intent extras and the user's from CommonManager, builds the start
 * and end plan nodes, and places two marker overlays. A NavSearchDialog picks the travel mode and
 * starts an MKSearch query. The listener set up in initMap draws the result on the map, fills the
 * list adapters and flips the ViewFlipper pages. currentPos and the pageList stack record page
 * navigation, and onKeyDown walks that stack back on each back press.
 */
package com.evlafen.movie.activity.cinema;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKRoutePlan;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKStep;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.evlafen.movie.GlobalApplication;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMapActivity;
import com.evlafen.movie.adapter.cinema.BusDetailPlanListAdapter;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.util.FunctionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CinemaDetailLocationActivity extends BaseMapActivity {
	/**
	 * Static so the inner overlay classes can reach the map. It is assigned in getViewFromPage.
	 */
	static MapView mMapView = null; 
	// UI相关
	private ImageButton back_ib;
	private ImageButton path_ib;
	private Button listChange_btn;
	private TextView road_tv;
	private TextView road_detail_tv;
	private TextView distance_tv;
	private TextView title;
	
	private ListView bus_result_lv;
	// 路线
	private Button btn_nav_tab1;
	private Button btn_nav_tab2;
	private Button btn_nav_tab3;
	private Button btn_nav_tab4;
	
	private Button btn_nav_driving_tab1;
	private Button btn_nav_driving_tab2;
	private Button btn_nav_driving_tab3;
	
	private Button current_btn;
	private Button current_nav_tab;
	private Button current_driving_nav_tab;
	// 地图相关
	private MapController mMapController;
	/**
	 * A single bubble view is inflated once and reused for every tap and result. Later code moves
	 * it with updateViewLayout instead of adding it again.
	 */
	static View mPopView = null; // 弹出泡泡图层，点击图标使用
	static TextView popup_title;// 泡泡文字
	
	/**
	 * Both points are in integer microdegrees. The exchange button in the dialog swaps them
	 * together with stNode and enNode.
	 */
	private GeoPoint startGeoPoint; // 路线起点
	private GeoPoint endGeoPoint; // 路线终点
	/**
	 * These nodes are passed to every transit, driving and walking search. Swapping them reverses
	 * the next search.
	 */
	private MKPlanNode stNode;
	private MKPlanNode enNode;
	private String currentCity; // 当前城市
	
	private MKDrivingRouteResult drivingRes;
	private MKTransitRouteResult transitRes;
	private MKWalkingRouteResult walkingRes;
	private Drawable marker;
	private Drawable markerCenter;
	private double longitude;
	private double latitude;

	private Button transit_btn;
	private Button driving_btn;
	private Button walk_btn;
	private ImageButton search_ib;//搜索
	private AutoCompleteTextView start_atv;
	private AutoCompleteTextView goals_atv;
	private ViewFlipper viewFlipper;
	//公交
	private ListView bus_result_detail_lv;
	/**
	 * Holds one detail row list per transit plan, in the same order as the plans in transitRes. A
	 * row position in bus_result_lv therefore indexes both this list and transitRes.getPlan.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> busDetailPlans;
	private ImageView transit_map_iv;
	private ArrayList<HashMap<String, Object>> transitDetailData;
	//驾车
	private TextView driving_detail_tv;
	private TextView driving_distance_tv;
	private ListView driving_result_lv;
	private ImageView driving_map_iv;
	private ArrayList<HashMap<String, Object>> drivingDetailData;
	//步行
	private TextView walking_detail_tv;
	private TextView walking_distance_tv;
	private ListView walking_result_lv;
	private ImageView walking_map_iv;
	private ArrayList<HashMap<String, Object>> walkingDetailData;
	
	// 搜索模块
	private MKSearch mSearch = null;
	private String cinemaName; // 影院名
	private NavSearchDialog navSearchDialog;
	/**
	 * Stack of the ViewFlipper child indexes visited before the current one. currentPos is the
	 * index now displayed. Child 0 is the map, child 1 the transit plan list, and children 2, 3
	 * and 4 the transit, driving and walking detail pages.
	 */
	private List<Integer> pageList = new ArrayList<Integer>();
	private int currentPos = 0;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cinema_detail_location);
		setUpViews();
	}
	
	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		title = (TextView) findViewById(R.id.title_tv);
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		path_ib = (ImageButton) findViewById(R.id.right_ib);
		listChange_btn = (Button) findViewById(R.id.listChange_btn);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		mMapView = (MapView) findViewById(R.id.mapview);
		
		road_tv = (TextView) findViewById(R.id.road_tv);
		bus_result_lv = (ListView) findViewById(R.id.bus_result_lv);
		btn_nav_tab1 = (Button) findViewById(R.id.btn_nav_tab1);
		btn_nav_tab2 = (Button) findViewById(R.id.btn_nav_tab2);
		btn_nav_tab3 = (Button) findViewById(R.id.btn_nav_tab3);
		btn_nav_tab4 = (Button) findViewById(R.id.btn_nav_tab4);
		//公交
		road_detail_tv = (TextView) findViewById(R.id.road_detail_tv);
		distance_tv = (TextView) findViewById(R.id.distance_tv);
		bus_result_detail_lv = (ListView) findViewById(R.id.bus_result_detail_lv);
		transit_map_iv = (ImageView) findViewById(R.id.transit_map_iv);
		//驾车
		driving_detail_tv = (TextView) findViewById(R.id.driving_detail_tv );
		driving_distance_tv = (TextView) findViewById(R.id.driving_distance_tv);
		btn_nav_driving_tab1 = (Button) findViewById(R.id.btn_nav_driving_tab1);
		btn_nav_driving_tab2 = (Button) findViewById(R.id.btn_nav_driving_tab2);
		btn_nav_driving_tab3 = (Button) findViewById(R.id.btn_nav_driving_tab3);
		driving_result_lv = (ListView) findViewById(R.id.driving_result_lv);
		driving_map_iv = (ImageView) findViewById(R.id.driving_map_iv);
		//步行
		walking_detail_tv = (TextView) findViewById(R.id.walking_detail_tv );
		walking_distance_tv = (TextView) findViewById(R.id.walking_distance_tv);
		walking_result_lv = (ListView) findViewById(R.id.walking_result_lv);
		walking_map_iv = (ImageView) findViewById(R.id.walking_map_iv);
	}
	
	@Override
	protected void initPage() {
		super.initPage();
		path_ib.setImageResource(R.drawable.icon_path);
		// These are the tabs shown as selected at first. The tab click handlers compare against
		// them so that clicking the selected tab does not search again.
		current_nav_tab = this.btn_nav_tab1;
		current_driving_nav_tab = this.btn_nav_driving_tab1;
		// 获取当前城市的名称
		currentCity = CommonManager.getInstance().getLocationCity(context);
		// 初始化地图
		initMap();
		// 取出上个页面传过来的值
		Bundle b = getIntent().getExtras();
		// Without extras, longitude and latitude stay 0 and cinemaName stays null. The end point
		// then sits at 0,0 and the end node has no name.
		if (b != null) {
			longitude = b.getDouble("longitude");
			latitude = b.getDouble("latitude");
			cinemaName = b.getString("cinemaName");
			title.setText(FunctionUtil.specialStringToText(cinemaName));
		}
		// 获取我的当前地址
		double myLongitude = CommonManager.getInstance().getLongitude(this);
		double myLatitude = CommonManager.getInstance().getLatitude(this);
		
		// 设置起终点
		this.startGeoPoint = new GeoPoint((int) (myLatitude*1E6),(int) (myLongitude*1E6));
		this.endGeoPoint = new GeoPoint((int) (latitude*1E6),(int) (longitude*1E6));
		
		// 设置路径规划默认起终点
		this.stNode = new MKPlanNode();
		this.enNode = new MKPlanNode();

		this.stNode.pt = startGeoPoint;
		// This name appears in the popup and as the first row of each route list.
		this.stNode.name = "我的位置";
		this.enNode.pt = endGeoPoint;
		this.enNode.name = cinemaName;
		
		// 初始点终点的maker
		Resources res = getResources();
		this.marker = res.getDrawable(R.drawable.iconmarka);
		// The drawables need bounds to be drawn. MyItemOverlay later re-anchors them with
		// boundCenterBottom.
		this.marker.setBounds(0, 0,
				this.marker.getIntrinsicWidth(),
				this.marker.getIntrinsicHeight());
		this.markerCenter = res.getDrawable(R.drawable.location_center_bg);
		this.markerCenter.setBounds(0, 0,
				this.markerCenter.getIntrinsicWidth(),
				this.markerCenter.getIntrinsicHeight());
		
		// 设置弹出layout的基本信息
		mPopView = super.getLayoutInflater().inflate(R.layout.system_nav_pop_up, null);
		popup_title = (TextView) mPopView.findViewById(R.id.title);
		
		mMapView.addView(mPopView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.TOP_LEFT));
		mPopView.setVisibility(View.GONE);// 一开始不显示
		
		// The overlays are cleared before the two markers are added: the cinema marker goes at the
		// end point and the center marker at the user's position.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(new MyItemOverlay(this.marker,new OverlayItem(this.endGeoPoint, "", "")));
		mMapView.getOverlays().add(new MyItemOverlay(this.markerCenter,new OverlayItem(this.startGeoPoint, "", "")));
		
		// The map opens centred on the cinema, at the zoom level set in initMap.
		this.mMapController.setCenter(this.endGeoPoint);
		mMapView.invalidate();

	}
	
	/**
	 * Creates the shared BMapManager on the application object only when none exists yet, then
	 * hands it to the base class. It also sets zoom and overlay drawing and creates the MKSearch
	 * whose listener handles the walking, transit and driving results. initPage calls it before
	 * using mMapController, which is assigned here.
	 */
	private void initMap() {
		if (application.mBMapMan == null) {
			application.mBMapMan = new BMapManager(getApplication());
			application.mBMapMan.init(application.bMapAppKey, new GlobalApplication.BMapGeneralListener());
		}
		super.initMapActivity(application.mBMapMan);
		
		mMapView.setBuiltInZoomControls(true);
		// 设置在缩放动画过程中也显示overlay,默认为不绘制
		mMapView.setDrawOverlayWhenZooming(true);

		mMapController = mMapView.getController(); // 得到地图的控制器
		this.mMapController.setZoom(17);

		this.mSearch = new MKSearch();

		this.mSearch.init(application.mBMapMan, new MKSearchListener() {
			// 步行结果回调
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
				// 错误号可参考MKEvent中的定义
				walkingRes = res;
				// On failure the field still keeps the result, which may be null. The map button
				// handlers check for null before animating, and the list button is hidden so no
				// empty detail page can be opened.
				if (error != 0 || res == null) {
					Toast.makeText(context, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
						mPopView.setVisibility(View.INVISIBLE);
					listChange_btn.setVisibility(View.GONE);
					return;
				}
				
				listChange_btn.setVisibility(View.VISIBLE);
				
				// Moves the bubble to the start point and labels it with stNode's name.
				setShowPoint();//设置显示内容
		
				// Walking searches start only from the dialog's search button, so the dialog
				// exists by the time this callback runs.
				navSearchDialog.cancel();

				RouteOverlay routeOverlay = new MyRouteOverlay(CinemaDetailLocationActivity.this,
						mMapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.invalidate();

				mMapView.getController().animateTo(res.getStart().pt);
				
				MKRoutePlan mkRoutePlan = res.getPlan(0);
				String detail = res.getStart().name + "→" + res.getEnd().name;
				walking_detail_tv.setText(detail);

				// Distances are in metres, as the 米 text in the transit rows shows, and are
				// divided by 1000 for kilometres. If the value is integral the division truncates,
				// so 1800 shows as 1公里.
				String distance = (mkRoutePlan.getDistance() / 1000) + "公里";
				walking_distance_tv.setText(distance);

				MKRoute mkRoute = mkRoutePlan.getRoute(0);
				ArrayList<HashMap<String, Object>> walikingData = new ArrayList<HashMap<String, Object>>();
				// 准备Item的Data
				HashMap<String, Object> startItemDetail = new HashMap<String, Object>();
				startItemDetail.put("traffic_type", R.drawable.icon_nav_start);
				startItemDetail.put("traffic_desc", res.getStart().name);
				HashMap<String, Object> endItemDetail = new HashMap<String, Object>();
				endItemDetail.put("traffic_type", R.drawable.icon_nav_end);
				endItemDetail.put("traffic_desc", res.getEnd().name);
				walikingData.add(startItemDetail); // 添加起点

				for (int i = 0; i < mkRoute.getNumSteps(); i++) {
					HashMap<String, Object> itemDetail = new HashMap<String, Object>();
					itemDetail.put("traffic_type", R.drawable.icon_nav_node);
					MKStep mkStep = mkRoute.getStep(i);
					itemDetail.put("traffic_desc", "<font color='#777777'>"
							+ mkStep.getContent() + "</font>");
					walikingData.add(itemDetail);
				}
				// 添加终点
				walikingData.add(endItemDetail);
				// 将路线信息显示到List上
				walkingDetailData = walikingData;
				setWalkingDetailPlanList();
			}

			// 公交路线规划结果
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
				transitRes = res;
				// The plan list is reset before the error check. After a failure, old plans can
				// then no longer be picked by row position, and the summary list is emptied to
				// match.
				busDetailPlans = new ArrayList<ArrayList<HashMap<String, Object>>>();
				// 错误号可参考MKEvent中的定义
				if (error != 0 || res == null) {
					Toast.makeText(context, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					setBusPlanList(new ArrayList<HashMap<String, Object>>());
					mPopView.setVisibility(View.INVISIBLE);
					listChange_btn.setVisibility(View.GONE);
					return;
				}
				
				listChange_btn.setVisibility(View.VISIBLE);
				
				setShowPoint();//设置显示内容
				
				// Jumps to the plan list page. The previous page is pushed only when the list is
				// not already showing, so repeated searches, such as switching policy tabs, don't
				// stack duplicate entries.
				if(currentPos != 1){
					pageList.add(currentPos);
					viewFlipper.setDisplayedChild(1);
					currentPos = 1;
				}
				
				navSearchDialog.cancel();
				
				MKPlanNode mkPlanNodeSt = res.getStart();
				MKPlanNode mkPlanNodeEn = res.getEnd();
				StringBuilder road = new StringBuilder();
				road.append(mkPlanNodeSt.name);
				road.append("→");
				road.append(mkPlanNodeEn.name);
				road_tv.setText(road.toString());
				ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
				// 准备Item的Data
				HashMap<String, Object> startItemDetail = new HashMap<String, Object>();
				startItemDetail.put("traffic_type", R.drawable.icon_nav_start);
				startItemDetail.put("traffic_desc", mkPlanNodeSt.name);
				HashMap<String, Object> endItemDetail = new HashMap<String, Object>();
				endItemDetail.put("traffic_type", R.drawable.icon_nav_end);
				endItemDetail.put("traffic_desc", mkPlanNodeEn.name);

				// For each plan, one summary row goes into data (case label, distance and line
				// chain) and one detail list goes into busDetailPlans at the same index.
				for (int i = 0; i < res.getNumPlan(); i++) {
					ArrayList<HashMap<String, Object>> itemDetail = new ArrayList<HashMap<String, Object>>(
							0);
					// 添加每一个方案的起点
					itemDetail.add(startItemDetail);

					// 当前路线方案的概要信息
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("line_case", "方案" + (i + 1));

					MKTransitRoutePlan mkTransitRoutePlan = res.getPlan(i);

					item.put("line_distance",
							(mkTransitRoutePlan.getDistance() / 1000) + "公里");

					StringBuilder line_content = new StringBuilder();
					int numLines = mkTransitRoutePlan.getNumLines();

					// A plan with numLines lines has routes 0 to numLines. Route j is the segment
					// before boarding line j, and route numLines is the segment after the last
					// line.
					for (int j = 0; j < numLines; ++j) {
						// 如果不是最后一个路线方案进行添加，最后一个路线单独添加
						MKLine mkLine = mkTransitRoutePlan.getLine(j);
						// 获取每一个方案的路线规划
						MKRoute mkRoute = mkTransitRoutePlan.getRoute(j);

						// 如果为步行，且路线距离不是0，则要添加
						if (2 == mkRoute
								.getRouteType() && mkRoute.getDistance() > 0) {
							HashMap<String, Object> item_walk = new HashMap<String, Object>();
							item_walk.put("traffic_type", R.drawable.icon_nav_foot);
							String text = "步行<font color=\"#ADAAAD\">"
									+ mkRoute.getDistance() + "米,到达</font>"
									+ mkLine.getGetOnStop().name + "站";
							item_walk.put("traffic_desc", text);
							itemDetail.add(item_walk);
						}

						// 添加当前线路的概要信息
						String title = mkLine.getTitle();
						// 以(分隔
						int bracketIndex = title.indexOf("(");
						if (bracketIndex >= 0) {
							title = title.substring(0, bracketIndex);
						}
						if (TextUtils.isDigitsOnly(title)) {
							title = title + "路";
						}
						line_content.append(title);
						// Arrows go only between lines, giving for example "5路→地铁1号线" for a
						// two-line plan.
						if (j != (numLines - 1)) {
							line_content.append("→");
						}
						HashMap<String, Object> item_bus_subway = new HashMap<String, Object>();
						StringBuilder routePlan = new StringBuilder();
						// 0为公交，1为地铁
						if (mkLine.getType() == 0) {
							item_bus_subway.put("traffic_type", R.drawable.icon_nav_bus);
						} else if (1 == mkLine.getType()) {
							item_bus_subway.put("traffic_type", R.drawable.icon_nav_rail);
						}
						routePlan
								.append("<font color=\"#ADAAAD\">乘坐</font>")
								.append(title)
								.append("<font color=\"#ADAAAD\">,")
								.append("经过")
								.append(mkLine.getNumViaStops())
								.append("站,")
								.append("到达</font>")
								.append(mkLine.getGetOffStop().name)
								.append("站");
						item_bus_subway.put("traffic_desc", routePlan.toString());
						itemDetail.add(item_bus_subway);
					}

					// 获取最后一段路线的步行路线规划
					MKRoute mkRoute = mkTransitRoutePlan.getRoute(numLines);
					if (2 == mkRoute
							.getRouteType() && mkRoute.getDistance() > 0) {
						HashMap<String, Object> item_walk = new HashMap<String, Object>();
						item_walk.put("traffic_type", R.drawable.icon_nav_foot);
						String text = "步行" + mkRoute.getDistance()
								+ "米,到终点站";
						item_walk.put("traffic_desc", text);
						itemDetail.add(item_walk);
					}

					item.put("line_content", line_content.toString());
					data.add(item);
					// 添加每一个方案的终点
					itemDetail.add(endItemDetail);
					busDetailPlans.add(itemDetail);
				}

				// 将总的路线信息显示到List上
				setBusPlanList(data);
				TransitOverlay routeOverlay = new MyTransitOverlay(
						CinemaDetailLocationActivity.this, mMapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.invalidate();

				mMapView.getController().animateTo(res.getStart().pt);
				
			}

			// 驾乘路线规划结果
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				drivingRes = res;
				// 错误号可参考MKEvent中的定义
				if (error != 0 || res == null) {
					Toast.makeText(context, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					mPopView.setVisibility(View.INVISIBLE);
					listChange_btn.setVisibility(View.GONE);
					return;
				}
				
				listChange_btn.setVisibility(View.VISIBLE);
				
				setShowPoint();//设置显示内容
				
				navSearchDialog.cancel();
				RouteOverlay routeOverlay = new MyRouteOverlay(CinemaDetailLocationActivity.this,
						mMapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.invalidate();

				mMapView.getController().animateTo(res.getStart().pt);

				// The driving path mirrors the walking one: it fills the header, distance and
				// per-step rows for the first plan's first route.
				MKRoutePlan mkRoutePlan = res.getPlan(0);
				String detail = res.getStart().name + "→" + res.getEnd().name;
				driving_detail_tv.setText(detail);

				String distance = (mkRoutePlan.getDistance() / 1000) + "公里";
				driving_distance_tv.setText(distance);

				MKRoute mkRoute = mkRoutePlan.getRoute(0);
				ArrayList<HashMap<String, Object>> drivingData = new ArrayList<HashMap<String, Object>>();
				// 准备Item的Data
				HashMap<String, Object> startItemDetail = new HashMap<String, Object>();
				startItemDetail.put("traffic_type", R.drawable.icon_nav_start);
				startItemDetail.put("traffic_desc", res.getStart().name);

				HashMap<String, Object> endItemDetail = new HashMap<String, Object>();
				endItemDetail.put("traffic_type", R.drawable.icon_nav_end);
				endItemDetail.put("traffic_desc", res.getEnd().name);

				drivingData.add(startItemDetail); // 添加起点

				for (int i = 0; i < mkRoute.getNumSteps(); i++) {
					HashMap<String, Object> itemDetail = new HashMap<String, Object>();
					itemDetail.put("traffic_type", R.drawable.icon_nav_node);
					MKStep mkStep = mkRoute.getStep(i);
					itemDetail.put("traffic_desc", "<font color='#777777'>"
							+ mkStep.getContent() + "</font>");
					drivingData.add(itemDetail);
				}
				// 添加终点
				drivingData.add(endItemDetail);
				// 将路线信息显示到List上
				drivingDetailData = drivingData;
				setDrivingDetailPlanList();
			}

			// Only the three route callbacks are used; these others have empty bodies.
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			public void onGetPoiResult(MKPoiResult res, int arg1, int arg2) {
			}

			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
			}

			public void onGetPoiDetailSearchResult(int type, int iError) {
			}

			@Override
			public void onGetRGCShareUrlResult(String arg0, int arg1) { 
			}
		});
	}
	
	/**
	 * Called each time a route result arrives, it anchors the bubble's bottom centre on the start
	 * point. After an exchange, the start is the cinema, so the bubble shows its name.
	 */
	private void setShowPoint(){
		mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				this.startGeoPoint, MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.VISIBLE);
		popup_title.setText(stNode.name);
	}
	
	/**
	 * Binds the line_case, line_content and line_distance keys of each summary map to the matching
	 * text views in each row.
	 */
	private void setBusPlanList(ArrayList<HashMap<String, Object>> data) {
		SimpleAdapter simpleAdapter = new SimpleAdapter(
				context,
				data,
				R.layout.system_nav_result_bus_list_items,
				new String[] { "line_case", "line_content", "line_distance" },
				new int[] { R.id.line_case, R.id.line_content, R.id.line_distance });
		bus_result_lv.setAdapter(simpleAdapter);
	}

	/**
	 * transitDetailData must be set before this call, which the plan row click does.
	 */
	private void setBusDetailPlanList() {
		BusDetailPlanListAdapter busDetailPlanListAdapter = new BusDetailPlanListAdapter(
				context, transitDetailData);
		bus_result_detail_lv.setAdapter(busDetailPlanListAdapter);
	}

	private void setDrivingDetailPlanList() {
		BusDetailPlanListAdapter busDetailPlanListAdapter = new BusDetailPlanListAdapter(
				context, drivingDetailData);
		driving_result_lv.setAdapter(busDetailPlanListAdapter);
	}

	private void setWalkingDetailPlanList() {
		BusDetailPlanListAdapter busDetailPlanListAdapter = new BusDetailPlanListAdapter(
				context, walkingDetailData);
		walking_result_lv.setAdapter(busDetailPlanListAdapter);
	}
	
	@Override
	protected void setEvent() {
		super.setEvent();
		back_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CinemaDetailLocationActivity.this.finish();
			}
		});
		// The dialog is created on the first tap and reused afterwards. Its own onCreate, run on
		// first show, fills the shared mode button fields and sets current_btn.
		path_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(navSearchDialog == null){
					navSearchDialog = new NavSearchDialog(context);
					navSearchDialog.setCanceledOnTouchOutside(true);  
				}
				navSearchDialog.show();
			}
		});
		// Opens the detail page for the mode last chosen in the dialog and pushes the page being
		// left. The button is visible only after a successful search.
		listChange_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (CinemaDetailLocationActivity.this.current_btn.getId()) {
				case R.id.transit_btn:
						pageList.add(currentPos);
						viewFlipper.setDisplayedChild(2);
						currentPos = 2;
					break;
				case R.id.driving_btn:
						pageList.add(currentPos);
						viewFlipper.setDisplayedChild(3);
						currentPos = 3;
					break;
				case R.id.walk_btn:
					pageList.add(currentPos);
					viewFlipper.setDisplayedChild(4);
					currentPos = 4;
				default:
					break;
				}				
			}
		});
		// Copies the tapped row's chain and distance text into the detail header and shows page 2.
		// The row position then picks both the detail rows and the plan to draw, which relies on
		// busDetailPlans and transitRes having the same plan order.
		bus_result_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				road_detail_tv.setText(((TextView) (view
						.findViewById(R.id.line_content))).getText()
						.toString());
				distance_tv.setText(((TextView) view
						.findViewById(R.id.line_distance)).getText()
						.toString());
				
				pageList.add(currentPos);
				viewFlipper.setDisplayedChild(2);
				currentPos = 2;

				transitDetailData = busDetailPlans.get(position);
				setBusDetailPlanList();
				if (null != transitRes) {
					TransitOverlay routeOverlay = new MyTransitOverlay(
							CinemaDetailLocationActivity.this, mMapView);
					// 显示选中的方案
					routeOverlay.setData(transitRes.getPlan(position));
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					mMapView.invalidate();
				}
			}
		});
		// Each of the four transit tabs resets the previously selected tab's look, highlights
		// itself and records itself. It then reruns the transit search with its own policy value;
		// the result arrives in onGetTransitRouteResult.
		btn_nav_tab1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(CinemaDetailLocationActivity.this.current_nav_tab != CinemaDetailLocationActivity.this.btn_nav_tab1){
					CinemaDetailLocationActivity.this.current_nav_tab.setBackgroundResource(R.drawable.btn_nav_tab);
					CinemaDetailLocationActivity.this.current_nav_tab.setTextColor(Color.parseColor("#ff6d6d6d"));
					CinemaDetailLocationActivity.this.btn_nav_tab1.setBackgroundResource(R.drawable.btn_nav_tab_normal);
					CinemaDetailLocationActivity.this.btn_nav_tab1.setTextColor(Color.BLACK);
					CinemaDetailLocationActivity.this.current_nav_tab = btn_nav_tab1;
					CinemaDetailLocationActivity.this.mSearch.setTransitPolicy(3);
					CinemaDetailLocationActivity.this.mSearch.transitSearch(currentCity, stNode, enNode);				
				}
			}
		});
		btn_nav_tab2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(CinemaDetailLocationActivity.this.current_nav_tab != CinemaDetailLocationActivity.this.btn_nav_tab2){
					CinemaDetailLocationActivity.this.current_nav_tab.setBackgroundResource(R.drawable.btn_nav_tab);
					CinemaDetailLocationActivity.this.current_nav_tab.setTextColor(Color.parseColor("#ff6d6d6d"));
					CinemaDetailLocationActivity.this.btn_nav_tab2.setBackgroundResource(R.drawable.btn_nav_tab_normal);
					CinemaDetailLocationActivity.this.btn_nav_tab2.setTextColor(Color.BLACK);
					CinemaDetailLocationActivity.this.current_nav_tab = btn_nav_tab2;
					CinemaDetailLocationActivity.this.mSearch.setTransitPolicy(4);
					CinemaDetailLocationActivity.this.mSearch.transitSearch(currentCity, stNode, enNode);				
				}
			}
		});
		btn_nav_tab3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(CinemaDetailLocationActivity.this.current_nav_tab != CinemaDetailLocationActivity.this.btn_nav_tab3){
					CinemaDetailLocationActivity.this.current_nav_tab.setBackgroundResource(R.drawable.btn_nav_tab);
					CinemaDetailLocationActivity.this.current_nav_tab.setTextColor(Color.parseColor("#ff6d6d6d"));
					CinemaDetailLocationActivity.this.btn_nav_tab3.setBackgroundResource(R.drawable.btn_nav_tab_normal);
					CinemaDetailLocationActivity.this.btn_nav_tab3.setTextColor(Color.BLACK);
					CinemaDetailLocationActivity.this.current_nav_tab = btn_nav_tab3;
					CinemaDetailLocationActivity.this.mSearch.setTransitPolicy(5);
					CinemaDetailLocationActivity.this.mSearch.transitSearch(currentCity, stNode, enNode);				
				}
			}
		});
		btn_nav_tab4.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(CinemaDetailLocationActivity.this.current_nav_tab != CinemaDetailLocationActivity.this.btn_nav_tab4){
					CinemaDetailLocationActivity.this.current_nav_tab.setBackgroundResource(R.drawable.btn_nav_tab);
					CinemaDetailLocationActivity.this.current_nav_tab.setTextColor(Color.parseColor("#ff6d6d6d"));
					CinemaDetailLocationActivity.this.btn_nav_tab4.setBackgroundResource(R.drawable.btn_nav_tab_normal);
					CinemaDetailLocationActivity.this.btn_nav_tab4.setTextColor(Color.BLACK);
					CinemaDetailLocationActivity.this.current_nav_tab = btn_nav_tab4;
					CinemaDetailLocationActivity.this.mSearch.setTransitPolicy(6);
					CinemaDetailLocationActivity.this.mSearch.transitSearch(currentCity, stNode, enNode);				
				}
			}
		});
		// The three driving tabs work the same way with their own driving policy values. Their
		// results arrive in onGetDrivingRouteResult.
		btn_nav_driving_tab1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(CinemaDetailLocationActivity.this.current_driving_nav_tab != CinemaDetailLocationActivity.this.btn_nav_driving_tab1){
					CinemaDetailLocationActivity.this.current_driving_nav_tab.setBackgroundResource(R.drawable.btn_nav_tab);
					CinemaDetailLocationActivity.this.current_driving_nav_tab.setTextColor(Color.parseColor("#ff6d6d6d"));
					CinemaDetailLocationActivity.this.btn_nav_driving_tab1.setBackgroundResource(R.drawable.btn_nav_tab_normal);
					CinemaDetailLocationActivity.this.btn_nav_driving_tab1.setTextColor(Color.BLACK);
					CinemaDetailLocationActivity.this.current_driving_nav_tab = btn_nav_driving_tab1;
					CinemaDetailLocationActivity.this.mSearch.setDrivingPolicy(0);
					CinemaDetailLocationActivity.this.mSearch.drivingSearch(currentCity, stNode, currentCity, enNode);				
				}
			}
		});
		btn_nav_driving_tab2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(CinemaDetailLocationActivity.this.current_driving_nav_tab != CinemaDetailLocationActivity.this.btn_nav_driving_tab2){
					CinemaDetailLocationActivity.this.current_driving_nav_tab.setBackgroundResource(R.drawable.btn_nav_tab);
					CinemaDetailLocationActivity.this.current_driving_nav_tab.setTextColor(Color.parseColor("#ff6d6d6d"));
					CinemaDetailLocationActivity.this.btn_nav_driving_tab2.setBackgroundResource(R.drawable.btn_nav_tab_normal);
					CinemaDetailLocationActivity.this.btn_nav_driving_tab2.setTextColor(Color.BLACK);
					CinemaDetailLocationActivity.this.current_driving_nav_tab = btn_nav_driving_tab2;
					CinemaDetailLocationActivity.this.mSearch.setDrivingPolicy(1);
					CinemaDetailLocationActivity.this.mSearch.drivingSearch(currentCity, stNode, currentCity, enNode);				
				}
			}
		});
		btn_nav_driving_tab3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(CinemaDetailLocationActivity.this.current_driving_nav_tab != CinemaDetailLocationActivity.this.btn_nav_driving_tab3){
					CinemaDetailLocationActivity.this.current_driving_nav_tab.setBackgroundResource(R.drawable.btn_nav_tab);
					CinemaDetailLocationActivity.this.current_driving_nav_tab.setTextColor(Color.parseColor("#ff6d6d6d"));
					CinemaDetailLocationActivity.this.btn_nav_driving_tab3.setBackgroundResource(R.drawable.btn_nav_tab_normal);
					CinemaDetailLocationActivity.this.btn_nav_driving_tab3.setTextColor(Color.BLACK);
					CinemaDetailLocationActivity.this.current_driving_nav_tab = btn_nav_driving_tab3;
					CinemaDetailLocationActivity.this.mSearch.setDrivingPolicy(2);
					CinemaDetailLocationActivity.this.mSearch.drivingSearch(currentCity, stNode, currentCity, enNode);				
				}
			}
		});
		// Shows the map without pushing onto pageList. A later back press therefore returns to the
		// top of the stack, not to the detail page that was left.
		transit_map_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				viewFlipper.setDisplayedChild(0);
				currentPos = 0;
				navSearchDialog.cancel();
				if (null != transitRes) {
					mMapView.getController().animateTo(transitRes.getStart().pt);
				}
			}
		});
		driving_map_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				viewFlipper.setDisplayedChild(0);
				currentPos = 0;
				navSearchDialog.cancel();
				if (null != drivingRes) {
					mMapView.getController().animateTo(drivingRes.getStart().pt);
				}
			}
		});
		walking_map_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				viewFlipper.setDisplayedChild(0);
				currentPos = 0;
				navSearchDialog.cancel();
				if (null != walkingRes) {
					mMapView.getController().animateTo(walkingRes.getStart().pt);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// The map manager is started before the base class resumes, and only if initMap has
		// created it.
		if (application.mBMapMan != null) {
			application.mBMapMan.start();
		}
		super.onResume(); 
	}
	
	@Override
	protected void onPause() {
		super.onPause(); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(pageList.size() > 0){
				if(currentPos == 1){
					navSearchDialog.show();
				}
				currentPos = pageList.remove(pageList.size() - 1);
				viewFlipper.setDisplayedChild(currentPos);
			} else {
				this.finish();
			}
		}

		return true;
	}
	
	/**
	 * 继承RouteOverlay重写onTap实现点击处理
	 * 
	 */
	private class MyRouteOverlay extends RouteOverlay {
		/**
		 * When a route item has no title, item 0 is named after stNode and any other item after
		 * enNode. The bubble is then moved to the item's point.
		 */
		public MyRouteOverlay(Activity activity, MapView mapView) {
			super(activity, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			setFocus(getItem(index));
			GeoPoint geopoint = getItem(index).getPoint();
			String title = getItem(index).getTitle();
			if(TextUtils.isEmpty(title)){
				if(index == 0){
					title = CinemaDetailLocationActivity.this.stNode.name;
				} else {
					title = CinemaDetailLocationActivity.this.enNode.name;
				}
			}
			mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					geopoint, MapView.LayoutParams.BOTTOM_CENTER));
			mPopView.setVisibility(View.VISIBLE);
			popup_title.setText(title);
			// Returning false leaves the tap unconsumed by this overlay.
			return false;
		}
	}
	
	/**
	 * 继承TransitOverlay重写onTap实现点击处理
	 * 
	 */
	private class MyTransitOverlay extends TransitOverlay {
		public MyTransitOverlay(Activity activity, MapView mapView) {
			super(activity, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			setFocus(getItem(index));
			GeoPoint geopoint = getItem(index).getPoint();
			String title = getItem(index).getTitle();
			if(TextUtils.isEmpty(title)){
				if(index == 0){
					// Index 0 is labelled as the user's position and any other untitled item as
					// the cinema. The reference checks below can then override either label.
					title = "我的位置";
				} else {
					title = CinemaDetailLocationActivity.this.cinemaName;
				}
			}
			// These are reference comparisons with the stored GeoPoint objects, not comparisons of
			// coordinates.
			if(CinemaDetailLocationActivity.this.startGeoPoint == geopoint){
				title = "我的位置";
			} else if(CinemaDetailLocationActivity.this.endGeoPoint == geopoint){
				title = CinemaDetailLocationActivity.this.cinemaName;
			}
			mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					geopoint, MapView.LayoutParams.BOTTOM_CENTER));
			mPopView.setVisibility(View.VISIBLE);
			popup_title.setText(title);
			return false;
		}
	}
	
	/**
	 * 路线搜索界面
	 * 
	 */
	private class NavSearchDialog extends Dialog {
		
		private ImageButton imagebtn_roadsearch_exchange;

		public NavSearchDialog(Context context){
			super(context,R.style.Theme_Translucent);
		}
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.system_nav_search);
			getViewFromPage();
			initPage();
			setEvents();
		}

		private void getViewFromPage() {
			start_atv = (AutoCompleteTextView) findViewById(R.id.start_atv);
			goals_atv = (AutoCompleteTextView) findViewById(R.id.goals_atv);
			search_ib = (ImageButton) findViewById(R.id.search_ib);
			transit_btn = (Button) findViewById(R.id.transit_btn);
			driving_btn = (Button) findViewById(R.id.driving_btn);
			walk_btn = (Button) findViewById(R.id.walk_btn);
			imagebtn_roadsearch_exchange = (ImageButton) findViewById(R.id.imagebtn_roadsearch_exchange);
		}
		
		private void initPage(){
			// Transit is the default mode, and the goal box starts with the cinema name.
			current_btn = CinemaDetailLocationActivity.this.transit_btn;
			goals_atv.setText(cinemaName);
		}
		
		private void setEvents(){
			transit_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeBtn(CinemaDetailLocationActivity.this.transit_btn);
				}
			});
			driving_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeBtn(CinemaDetailLocationActivity.this.driving_btn);
				}
			});
			walk_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					changeBtn(CinemaDetailLocationActivity.this.walk_btn);
				}
			});
			search_ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The search follows the mode in current_btn. Results arrive in the listener
					// created in initMap, which also cancels this dialog.
					switch (CinemaDetailLocationActivity.this.current_btn.getId()) {
					case R.id.transit_btn:
						mSearch.transitSearch(currentCity, stNode, enNode);
						break;
					case R.id.driving_btn:
						mSearch.drivingSearch(currentCity, stNode, currentCity, enNode);
						break;
					case R.id.walk_btn:
						mSearch.walkingSearch(currentCity, stNode, currentCity, enNode);
					default:
						break;
					}
				}

			});
			imagebtn_roadsearch_exchange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Swaps the points and the nodes together so the popup position and the search
					// endpoints stay consistent. The text boxes only display the names; searches
					// use the nodes.
					GeoPoint temp1 = startGeoPoint;
					startGeoPoint = endGeoPoint;
					endGeoPoint = temp1;
					MKPlanNode temp2 = stNode;
					stNode = enNode;
					enNode = temp2;
					start_atv.setText(stNode.name);
					goals_atv.setText(enNode.name);
				}
			});
		}
		
		private void changeBtn(Button btn){
			// Nothing changes when the already-selected mode is clicked again. Otherwise the new
			// button gets its "on" background, the old one gets its normal background, and
			// current_btn is updated.
			if(btn.getId() != current_btn.getId()){
				switch (btn.getId()) {
				case R.id.transit_btn:
					CinemaDetailLocationActivity.this.transit_btn.setBackgroundResource(R.drawable.mode_transit_on);
					break;
				case R.id.driving_btn:
					CinemaDetailLocationActivity.this.driving_btn.setBackgroundResource(R.drawable.mode_driving_on);
					break;
				case R.id.walk_btn:
					CinemaDetailLocationActivity.this.walk_btn.setBackgroundResource(R.drawable.mode_walk_on);
					break;
				default:
					break;
				}
				switch (CinemaDetailLocationActivity.this.current_btn.getId()) {
				case R.id.transit_btn:
					CinemaDetailLocationActivity.this.current_btn.setBackgroundResource(R.drawable.btn_mode_transit);
					break;
				case R.id.driving_btn:
					CinemaDetailLocationActivity.this.current_btn.setBackgroundResource(R.drawable.btn_mode_driving);
					break;
				case R.id.walk_btn:
					CinemaDetailLocationActivity.this.current_btn.setBackgroundResource(R.drawable.btn_mode_walk);
					break;
				default:
					break;
				}
				CinemaDetailLocationActivity.this.current_btn = btn;
			}
		}
	}
	
	/**
	 * 继承ItemizedOverlay重写onTap实现点击处理
	 * 
	 */
	private class MyItemOverlay extends ItemizedOverlay<OverlayItem> {
		/**
		 * Each instance holds a single item. populate is called after the item is added, because
		 * it reads size and createItem, which both read mGeoList.
		 */
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private Drawable marker;

		public MyItemOverlay(Drawable marker, OverlayItem overlayItem) {
			super(boundCenterBottom(marker));
			this.marker = marker;
			mGeoList.add(overlayItem);
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView,
				boolean shadow) {
			super.draw(canvas, mapView, shadow);
			// Re-applies bottom-centre anchoring, so the marker's bottom centre sits on the geo
			// point.
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		} 

		@Override
		public int size() {
			return mGeoList.size();
		}

		@Override
		protected boolean onTap(int i) {
			// A tap focuses the item but opens no bubble. Returning false leaves the tap
			// unconsumed.
			setFocus(mGeoList.get(i));
			
			return false;
		}

		@Override
		public boolean onTap(GeoPoint geoPoint, MapView mapView) {
			return false;
		}
	}
}
