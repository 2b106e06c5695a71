/*
 * Shows one cinema's detail screen: it reads the cinema JSON, ids and day offset from the
 * launching intent, fills in the name, address, phone and collect icon, then loads the ticket list
 * for the selected product type and the schedule for the chosen day. Schedules come from
 * CinemaManager's stored copy when present, otherwise from an async request whose result is saved
 * back. Each day's array is held in its own field so that switching days can reuse it. Choosing a
 * poster rebuilds the time grid, and tapping a time sets showTime. The ticket rows call back into
 * onClick, which passes movieId, movieName and showTime to the purchase screen. On back, the
 * activity returns a result that says whether the collect state changed.
 */
package com.evlafen.movie.activity.cinema;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.system.KangouTicketListActivity;
import com.evlafen.movie.activity.user.LoginActivity;
import com.evlafen.movie.adapter.cinema.CinemaDetailPurchseListAdapter;
import com.evlafen.movie.adapter.cinema.CinemaScheduleGridAdapter;
import com.evlafen.movie.adapter.cinema.MovieImageGalleryAdapter;
import com.evlafen.movie.dao.cinema.CinemaCollectDao;
import com.evlafen.movie.dialog.PopDialog;
import com.evlafen.movie.dialog.PopDialog.OnDialogItemClickListener;
import com.evlafen.movie.manager.CinemaManager;
import com.evlafen.movie.manager.MovieManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.DateUtil;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.JSONArrayUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.MovieVO;
import com.evlafen.movie.vo.ParameterVO;
import com.evlafen.movie.widget.MyListView;
import com.galhttprequest.GalHttpRequest;
import com.galhttprequest.GalHttpRequest.GalHttpLoadCallBack;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for ticket rows: it is handed to CinemaDetailPurchseListAdapter,
 * and onClick reads each row's JSON from the view tag.
 */
public class CinemaDetailActivity extends BaseMenuActivity implements OnClickListener {
	
	private ImageButton back_ib = null;
	private ImageButton right_ib = null;
	private TextView title_tv = null;
	private TextView cinemaName_tv = null;
	private Button tongduiquan_btn = null;
	private Button xuanzuoquan_btn = null;
	private MyListView ticket_lv = null;
	private TextView no_ticket_tv = null;
	private Button current_day_btn = null;
	private Button later_day_btn = null;
	private Button last_day_btn = null;
	private Gallery gallery = null;
	private MovieImageGalleryAdapter galleryAdapter = null;
	private GridView schedule_gv = null;//排期列表
	private LinearLayout schedule_time_layout = null;//放置时间表格控件的线性布局
	private TextView movie_name_tv = null;//电影名称
	private TextView no_movie_tips_tv = null;//没有电影排期提示信息
	private TextView schedule_des_tv = null;//选择电影后时间表那一块的布局不显示,用此说即可
	private TextView address_tv = null;//地址
	private TextView tel_tv = null;//电话
	private LinearLayout address_layout = null;
	private LinearLayout phone_layout = null;
	private CinemaCollectDao dao = null;
	
	private String cinemaName = "";
	/**
	 * Filled from the intent and 0 when the extra is absent. It keys the schedule store, the
	 * collect DAO and both server requests.
	 */
	private long cinemaId = 0 ;
	/**
	 * Both coordinates stay 0 when cinemaObj is missing; the address tap opens the location screen
	 * only when both are non-zero.
	 */
	private double longitude = 0;
	private double latitude = 0 ;
	/**
	 * Stays null when the intent carries no cinema JSON or it fails to parse; the collect button
	 * then only shows a failure toast.
	 */
	private JSONObject cinemaObj = null;
	/**
	 * The two counts pick the initially selected product button and decide whether tapping a
	 * product button is allowed.
	 */
	private int tongduiquanCount = 0;
	private int xuanzuoquanCount = 0;
	/**
	 * Refreshed from UserManager on every collect check and stays 0 when no user is stored.
	 */
	private long userId = 0;
	/**
	 * Starts from the intent, then follows the gallery selection. A value of 0 means no movie was
	 * requested, and setDataToViews then takes the first movie's id.
	 */
	private long movieId = 0;
	private String movieName = "";
	private int addDay = 0;
	/**
	 * The array last passed to setDataToViews; it is forwarded to the purchase screen.
	 */
	private JSONArray movieListJson = null;
	
	//场次
	private int CURRENT_DAY = 0;
	/**
	 * These day offsets, with CURRENT_DAY = 0, are also sent as the addDay request parameter and
	 * used as the key for the stored schedule.
	 */
	private int LATER_DAY = 1;
	private int LAST_DAY = 2;
	/**
	 * Each array stays null until its day is loaded, and is then reused when the user switches
	 * back to that day.
	 */
	private JSONArray firstDayMovieList = null;//今天的影院排期
	private JSONArray secondDayMovieList = null;//明天的影院排期
	private JSONArray thirdDayMovieList = null;//后天的影院排期
	
	/**
	 * Compared by reference throughout to work out which day is shown.
	 */
	private Button currentBtn = null;
	private Button current_quan_btn = null;//当前二级按钮
	
	//购票
	private JSONArray ticketJsonArray = null;
	private CinemaDetailPurchseListAdapter ticketAdapter = null;
	private CinemaScheduleGridAdapter cinemaScheduleGridAdapter = null;
	
	/**
	 * Sent as the productType parameter of the ticket request; changeQuanBtn switches it.
	 */
	private String TONGDUIQUAN = "1";//通兑券
	private String XUANZUOQUAN = "2";//选座券
	private String productType = TONGDUIQUAN;//产品类型
	
	/**
	 * Reset to "" whenever the shown movie changes, so a purchase made without tapping a time
	 * passes an empty string.
	 */
	private String showTime = "";
	private boolean isValid = true;
	/**
	 * True only while today's button is selected; it is passed to the schedule grid adapter.
	 */
	private boolean isChangeTvTextColor = true;
	
	private boolean isBackNeedToRefresh = false;//是否需要在返回列表时,刷新数据
	/**
	 * isCollected is fixed at open and isUpdateCollectd is toggled on every change;
	 * setIsBackNeedToRefresh compares the two.
	 */
	private boolean isCollected = false;//点击之前是否收藏,默认为未收藏
	private boolean isUpdateCollectd = false;//更改收藏状态后,此值变化
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is set before setUpViews so that the view lookups in this class find its
		// views.
		setContentView(R.layout.cinema_detail);
		setUpViews();
	}
	
	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		
		back_ib = (ImageButton)findViewById(R.id.back_ib);
		right_ib = (ImageButton)findViewById(R.id.right_ib);
		title_tv = (TextView)findViewById(R.id.title_tv);
		cinemaName_tv = (TextView)findViewById(R.id.cinemaName_tv);
		tongduiquan_btn = (Button)findViewById(R.id.tongduiquan_btn);
		xuanzuoquan_btn = (Button)findViewById(R.id.xuanzuoquan_btn);
		ticket_lv = (MyListView)findViewById(R.id.ticket_lv);
		no_ticket_tv = (TextView)findViewById(R.id.no_ticket_tv);
		current_day_btn = (Button)findViewById(R.id.current_day_btn);
		later_day_btn = (Button)findViewById(R.id.later_day_btn);
		last_day_btn = (Button)findViewById(R.id.last_day_btn);
		gallery = (Gallery)findViewById(R.id.gallery);
		schedule_gv = (GridView)findViewById(R.id.schedule_gv);
		schedule_time_layout = (LinearLayout)findViewById(R.id.schedule_time_layout);
		movie_name_tv = (TextView)findViewById(R.id.movie_name_tv);
		no_movie_tips_tv = (TextView)findViewById(R.id.no_movie_tips_tv);
		schedule_des_tv = (TextView)findViewById(R.id.schedule_des_tv);
		address_tv = (TextView)findViewById(R.id.address_tv);
		tel_tv = (TextView)findViewById(R.id.tel_tv);
		address_layout = (LinearLayout)findViewById(R.id.address_layout);
		phone_layout = (LinearLayout)findViewById(R.id.phone_layout);
	}

	@Override
	protected void initPage() {
		super.initPage();
		
		// These defaults are set first because getCinemaBaseInfo may replace either of them.
		current_quan_btn = tongduiquan_btn;
		currentBtn = current_day_btn;
		
		// This must run first: the title uses its counts, setCinemaDetailInfo uses cinemaObj, and
		// getTickets uses the productType it may have switched.
		getCinemaBaseInfo();//获得影院的基本信息
		
		setTitleButtonInfo();//设置标题和通券按钮的相关信息
		
		setCinemaDetailInfo();//设置地址和电话信息
		
		getTickets();//获取购票信息
		
		// Uses the day offset read from the intent, so the screen opens on that day's schedule.
		getCinemaSchedule(addDay);//获取影院某一天的排期表信息
		
	}

	/**
	 * 获得影院的基本信息
	 */
	private void getCinemaBaseInfo(){
		//接收影院列表传过来的信息
		Intent i = getIntent();
		cinemaId = i.getLongExtra("cinemaId",0 );
		movieId = i.getLongExtra("movieId", 0);
		addDay = i.getIntExtra("addDay", 0);
		// Any value other than 0 or 1 selects the third-day button.
		if (CURRENT_DAY == addDay) {//addDay 为0为今天
			currentBtn = current_day_btn;
		}else if(LATER_DAY == addDay) {
			currentBtn = later_day_btn;
		}else{
			currentBtn = last_day_btn;
		}
		changeBtn(currentBtn);
		String cinemaObjStr = i.getStringExtra("cinemaBaseInfo");
		// A parse failure is swallowed, leaving cinemaObj null and both counts at 0.
		if(!TextUtils.isEmpty(cinemaObjStr)){
			try {
				cinemaObj = new JSONObject(cinemaObjStr);
				cinemaName = cinemaObj.optString("cinemaName","");
				tongduiquanCount = cinemaObj.optInt("tongduiquanCount");
				xuanzuoquanCount = cinemaObj.optInt("xuanzuoquanCount");
			} catch (JSONException e) {
			}
		}
		
		// Example: counts 0 and 3 select xuanzuoquan_btn, so the first ticket request sends
		// productType "2". When both counts are 0 the default button stays selected.
		if (0 == tongduiquanCount && 0 != xuanzuoquanCount) {//tongduiquanCount为0,且xuanzuoquanCount不为0时,显示选座按钮
			changeQuanBtn(xuanzuoquan_btn);
		}
		
	}
	
	/**
	 * 设置标题和通券按钮的相关信息
	 */
	private void setTitleButtonInfo(){
		Resources res = getResources();
		// Each button label is a format string resource filled with its count.
		String tongduiquanStr = String.format(res.getString(R.string.cinema_detail_tongduiquan), tongduiquanCount);
		String xuanzuoquanStr = String.format(res.getString(R.string.cinema_detail_xuanzuoquan), xuanzuoquanCount);
		tongduiquan_btn.setText(tongduiquanStr);
		xuanzuoquan_btn.setText(xuanzuoquanStr);
		title_tv.setText("影院详情");
		cinemaName_tv.setText(cinemaName);
		
		// Passing true records the starting collect state in both flags, so they match and no
		// refresh is reported unless the user changes something.
		setCollectBtnBg(true);
	}
	
	/**
	 * 设置收藏按钮的背景
	 */
	private void setCollectBtnBg(boolean isNeedToSet){
		// Queries the DAO on every call. Later calls pass false, which updates only the icon so
		// that the toggled isUpdateCollectd keeps its value.
		if(checkIsCollectCinema()){
			if (isNeedToSet) {
				isCollected = true;
				isUpdateCollectd = true;
			}
			right_ib.setImageResource(R.drawable.icon_collect_selected);
		}else{
			if (isNeedToSet) {
				isCollected = false;
				isUpdateCollectd = false;
			}
			right_ib.setImageResource(R.drawable.icon_collect_normal);
		}
	}

	/**
	 * 设置影院详情的信息
	 */
	private void setCinemaDetailInfo(){
		// Fields and views are filled only when judgeJsonObj returns false for cinemaObj.
		if(!FunctionUtil.judgeJsonObj(cinemaObj)){
			longitude = cinemaObj.optDouble("longitude");
			latitude = cinemaObj.optDouble("latitude");
			cinemaName = cinemaObj.optString("cinemaName");
			// The two address parts are joined with no separator, passed through
			// specialStringToText, then rendered as HTML.
			String address = cinemaObj.optString("baseAddress") + cinemaObj.optString("detailAddress");
			String phone = cinemaObj.optString("phone");
			
			address_tv.setText(Html.fromHtml(FunctionUtil.specialStringToText(address)));
			tel_tv.setText(phone);
		}
	}
	
	/**
	 * 判断是否需要在返回列表时,刷新数据
	 * @return
	 */
	private boolean setIsBackNeedToRefresh(){
		// Example: the cinema opens collected (both true), and removing it makes isUpdateCollectd
		// false, so a refresh is needed. Collecting it again returns the flag to true, so no
		// refresh is needed.
		if (isCollected == isUpdateCollectd) {
			isBackNeedToRefresh = false;
		}else{
			isBackNeedToRefresh = true;
		}
		
		return isBackNeedToRefresh;
	}
	
	/**
	 * 启动返回的Activity
	 */
	private void startBackToListActivity(){
		// The on-screen back button and the hardware back key both end here, so the caller always
		// gets RESULT_OK with the refresh flag.
		Intent i = new Intent(context, CinemaListNewActivity.class);
		i.putExtra("isBackNeedToRefresh",setIsBackNeedToRefresh());
		setResult(RESULT_OK, i);
		finish();
	}
	
	/**
	 * 设置相关信息的监听
	 */
	@Override
	protected void setEvent() {
		super.setEvent();
		
		//返回
		back_ib.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startBackToListActivity();
			}
		});
		
		//通兑券
		tongduiquan_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the button that is already selected does nothing. A zero count only
				// shows a toast and leaves the selection and ticket list unchanged.
				if(current_quan_btn != tongduiquan_btn){
					if (0 ==tongduiquanCount) {
						toastMsg("没有提供相关通兑券购买");
					}else{
						changeQuanBtn(tongduiquan_btn);
						getTickets();
						traceEvent("影院详情_通兑券");
					}
				}
			}
		});
		
		//选座券
		xuanzuoquan_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(current_quan_btn != xuanzuoquan_btn){
					if (0 ==xuanzuoquanCount) {
						toastMsg("没有提供相关选座券购买");
					}else{
						changeQuanBtn(xuanzuoquan_btn);
						getTickets();
						traceEvent("影院详情_选座券");
					}
				}
			}
		});
		
		//gallery选中事件
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				//选中的电影
				JSONObject obj = (JSONObject)galleryAdapter.getItem(pos);
				// These fields are read later by the purchase branch of onClick, so the ticket
				// bought is for the poster currently selected.
				movieName = obj.optString("movieName");
				movieId = obj.optLong("movieId");
				JSONArray scheduleList = obj.optJSONArray("scheduleList");
				changSchedule(scheduleList, movieName);
				
				//跟踪
				try{
					JSONObject objTrace = new JSONObject();
					objTrace.put("电影名称", movieName);
					objTrace.put("电影id", movieId);
					traceEvent("影院详情_滑动海报",objTrace);
				}catch(Exception e){
					
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		//gallery点击事件,点击时,跳转到详情页面
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// These locals shadow the fields and feed only the tracking event; the selected
				// movie fields are left as they are.
				JSONObject obj = (JSONObject)galleryAdapter.getItem(pos);
				long movieId = obj.optLong("movieId");
				String movieName = obj.optString("movieName");
				ArrayList<MovieVO> movies = null;
				// The selected day's stored array is converted, and pos indexes into it because
				// the gallery adapter was built from that same array.
				if (currentBtn == current_day_btn) {
					movies = JSONArrayUtil.swicthMovieArrayToObjects(firstDayMovieList, "1");
				}else if(currentBtn == later_day_btn){
					movies = JSONArrayUtil.swicthMovieArrayToObjects(secondDayMovieList, "1");
				}else if (currentBtn == last_day_btn) {
					movies = JSONArrayUtil.swicthMovieArrayToObjects(thirdDayMovieList, "1");
				}
				MovieManager.switchToMovieSearchDetail(pos, movies, context);
				
				//跟踪
				try{
					JSONObject json = new JSONObject();
					json.put("电影Id",movieId);
					json.put("电影名称",movieName);
					traceEvent("影院详情_点击海报",json);
				}catch(JSONException e){				
				}
			}
			
		});
		
		//今天
		OnClickListener scheduleListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Re-tapping the shown day is ignored. changeBtn runs before any data is shown so
				// that isChangeTvTextColor is correct when changSchedule builds the grid.
				if (currentBtn != current_day_btn) {//当前不是今天的排期
					changeBtn(current_day_btn);
					// When judgeJsonArray flags the stored list, the schedule is loaded again;
					// otherwise the stored array is redrawn with no request.
					if (FunctionUtil.judgeJsonArray(firstDayMovieList)) {//判断是否获取过本地SD数据
						getCinemaSchedule(CURRENT_DAY);
					}else{
						setDataToViews(firstDayMovieList);
					}
				}
			}
		};
		current_day_btn.setOnClickListener(scheduleListener);
		
		//明天
		scheduleListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (currentBtn != later_day_btn) {//当前不是明天的排期
					changeBtn(later_day_btn);
					if (FunctionUtil.judgeJsonArray(secondDayMovieList)) {
						getCinemaSchedule(LATER_DAY);
					}else{
						setDataToViews(secondDayMovieList);
					}
				}
			}
		};
		later_day_btn.setOnClickListener(scheduleListener);
		
		//后天
		scheduleListener = new OnClickListener() {
					
				@Override
				public void onClick(View v) {
					
					if (currentBtn != last_day_btn) {//当前不是后天的排期
						changeBtn(last_day_btn);
						if (FunctionUtil.judgeJsonArray(thirdDayMovieList)) {
							getCinemaSchedule(LAST_DAY);
						}else{
							setDataToViews(thirdDayMovieList);
						}
					}
				}
		};
		last_day_btn.setOnClickListener(scheduleListener);
		
		//场次: the shown day's date plus the time tapped
		schedule_gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				JSONObject obj = (JSONObject)cinemaScheduleGridAdapter.getItem(pos);
				if (obj != null) {
					// Example: with the second-day button selected, day is 1, so DateUtil.addDay
					// moves today's date string on by one day and the tapped time, such as
					// "19:30", follows after a space.
					int day = currentBtn == later_day_btn ? LATER_DAY : currentBtn == last_day_btn ? LAST_DAY : CURRENT_DAY;
					showTime = DateUtil.addDay(DateUtil.dateToDateString(new Date()), day) + " " + obj.optString("showTime");
					// Marks the tapped cell in the adapter's array and passes its position so the
					// grid can redraw the choice.
					boolean[] isCurrentItems = cinemaScheduleGridAdapter.getItemsBooleans();
					isCurrentItems[pos] = true;
					cinemaScheduleGridAdapter.update(isCurrentItems, pos);
				}
			}
		});
		
		//地址
		address_layout.setOnClickListener(new OnClickListener() {
					
				@Override
				public void onClick(View v) {
					Resources res = getResources();
					// A network check comes first; with a network but zero coordinates, the
					// location-failure toast is shown instead.
					if(!NetworkHelper.isNetworkAvailable(context)){
						toastMsg(res.getString(R.string.error_network));
					}else if(0 != longitude && 0 != latitude){
						Intent i = new Intent(context,CinemaDetailLocationActivity.class);
						i.putExtra("longitude", longitude);
						i.putExtra("latitude", latitude);
						i.putExtra("cinemaId", cinemaId);
						i.putExtra("cinemaName", cinemaName);
						startActivity(i);
						
						//跟踪
						try{
							JSONObject json = new JSONObject();
							json.put("影院Id",cinemaId);
							json.put("影院名称",cinemaName);
							traceEvent("影院详情_地址",json);
						}catch(JSONException e){				
						}
					}else{
						toastMsg(res.getString(R.string.cinema_detail_get_location_fail));
					}
					
				}
		});
		
		//电话
		phone_layout.setOnClickListener(new OnClickListener() {
							
			@Override
			public void onClick(View v) {
				String tel = tel_tv.getText().toString().trim();
				if(TextUtils.isEmpty(tel)){
					toastMsg(getResources().getString(R.string.cinema_detail_empty_phone));
				}else{
					// Example: "123/456" splits into two numbers and opens a chooser, while a
					// single number goes straight to the dialer. ACTION_DIAL opens the dialer
					// without placing the call.
					final String[] mobiles = tel.split("/");// 先把电话以“/”分割
					if (mobiles.length > 1) {// 若电话个数大于1，采取弹出框选择电话
						PopDialog dialog = new PopDialog();
						Dialog dlg = dialog.popDialogForSelectPhone(context,display,mobiles,"请选择要拨打的电话");
						dlg.show();
						dialog.setOnDialogItemClickListener(new OnDialogItemClickListener() {

							@Override
							public void onItemClick(int position) {
								Uri uri = Uri.parse("tel:" + mobiles[position]);
								Intent it = new Intent(Intent.ACTION_DIAL, uri);
								startActivity(it);
							}
						});

					} else {
						Uri uri = Uri.parse("tel:" + tel);
						Intent it = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(it);
					}
					
					//跟踪
					try{
						JSONObject json = new JSONObject();
						json.put("影院Id",cinemaId);
						json.put("影院名称",cinemaName);
						traceEvent("影院详情_电话",json);
					}catch(JSONException e){				
					}
				}
			}
		});
		
		//收藏
		right_ib.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				
				// Saving needs the cinema JSON, so collecting cannot proceed without it.
				if(cinemaObj == null){
					toastMsg(getResources().getString(R.string.cinema_detail_collect_fail));
				}else{
					setCollectButton();
				}
			}
		});
		
	}

	/**
	 * 设置收藏按钮的监听
	 */
	private void setCollectButton(){
		// The collect state is re-read from the DAO at tap time instead of trusting the flags.
		// checkIsCollectCinema also creates dao before it is used below.
		Resources res = getResources();
		JSONObject user = UserManager.getUserInfo(context);
		if (user != null) {
			userId = user.optLong("userId");
		}
		if(checkIsCollectCinema()){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder
			.setTitle(res.getString(R.string.soft_tips))
			.setMessage("您已收藏此影院，确实要移除吗?")
			.setPositiveButton(res.getString(R.string.app_ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Toggled rather than set to false, so the comparison with isCollected
							// stays right across repeated collect and remove actions.
							isUpdateCollectd = !isUpdateCollectd;
							dao.deleteCinema(userId, cinemaId);
							setCollectBtnBg(false);
							toastMsg("从您的收藏列表中移除了");
							trace("是");
						}
					})
			.setNegativeButton(res.getString(R.string.app_cancel),
                    new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							trace("否");
						}
                    	
                    })
          .create().show();
		}else{//收藏
			try {
				dao.saveCinema(cinemaObj,userId);
				// This is the same as negating the flag.
				isUpdateCollectd = !isUpdateCollectd?true:false;
				toastMsg(res.getString(R.string.cinema_detail_collect_success));
				
				//跟踪
				try{
					JSONObject json = new JSONObject();
					json.put("影院Id",cinemaId);
					json.put("影院名称",cinemaName);
					traceEvent("影院详情_电话",json);
				}catch(JSONException e){				
				}
				
				setCollectBtnBg(false);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 跟踪
	 * @param decision
	 */
	private void trace(String decision){
		// Records which choice the user made in the remove-confirmation dialog.
		JSONObject obj = new JSONObject();
		try {
			obj.put("决定", decision);
		} catch (JSONException e) {
		}
		traceEvent("影院详情_取消收藏",obj);
	}
	
	/**
	 * 判断是否收藏该影院
	 * @return
	 */
	private boolean checkIsCollectCinema(){
		// The DAO is created lazily here. The first call comes from setTitleButtonInfo, and later
		// DAO uses always pass through this method first.
		if(dao == null){
			dao = new CinemaCollectDao(context);
		}
		
		//用户信息
		JSONObject user = UserManager.getUserInfo(context);
		if (user != null) {
			userId = user.optLong("userId");
		}
		
		try{
			// The cinema id is passed as a string; any exception is treated as not collected.
			JSONArray array = dao.getCinemaById(cinemaId+"",userId);
			if(array.length() > 0){
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 更改场次按钮的背景,字体颜色
	 * @param btn
	 */
	private void changeBtn(Button btn) {
		// The chosen day's text turns black and the others take text_color1; isChangeTvTextColor
		// is true only for today.
		Resources res = getResources();
		if (current_day_btn == btn) {
			current_day_btn.setTextColor(res.getColor(R.color.black));
			later_day_btn.setTextColor(res.getColor(R.color.text_color1));
			last_day_btn.setTextColor(res.getColor(R.color.text_color1));
			isChangeTvTextColor = true;
		}else if (later_day_btn == btn) {
			current_day_btn.setTextColor(res.getColor(R.color.text_color1));
			later_day_btn.setTextColor(res.getColor(R.color.black));
			last_day_btn.setTextColor(res.getColor(R.color.text_color1));
			isChangeTvTextColor = false;
		}else if (last_day_btn == btn) {
			current_day_btn.setTextColor(res.getColor(R.color.text_color1));
			later_day_btn.setTextColor(res.getColor(R.color.text_color1));
			last_day_btn.setTextColor(res.getColor(R.color.black));
			isChangeTvTextColor = false;
		}
		currentBtn = btn;
	}

	/**
	 * Only switches productType and the backgrounds; callers must call getTickets afterwards to
	 * load the matching list.
	 */
	private void changeQuanBtn(Button btn){
		Resources res = getResources();
		if(tongduiquan_btn == btn){
			productType = TONGDUIQUAN;
			tongduiquan_btn.setBackgroundColor(res.getColor(android.R.color.white));
			xuanzuoquan_btn.setBackgroundColor(res.getColor(R.color.common_btn_bg));
		}else if(xuanzuoquan_btn == btn){
			productType = XUANZUOQUAN;
			tongduiquan_btn.setBackgroundColor(res.getColor(R.color.common_btn_bg));
			xuanzuoquan_btn.setBackgroundColor(res.getColor(android.R.color.white));
		}
		current_quan_btn = btn;
	}
	
	/**
	 * 获取影院某一天的排期表信息
	 */
	private void getCinemaSchedule(final int addDay){
		// The parameter shadows the addDay field. A stored schedule string is parsed into that
		// day's field and shown with no request, and a parse failure falls through to the network
		// request.
		final Resources res = getResources();
		
		try {
			String scheduleStr = CinemaManager.getInstance().getCinemaSchedule(context, cinemaId, addDay);
			if (!TextUtils.isEmpty(scheduleStr)) {
				JSONArray array = null;
				// An offset outside 0 to 2 matches no branch, so array stays null and the empty
				// view is shown.
				if (LATER_DAY == addDay) {
					secondDayMovieList = new JSONArray(scheduleStr);
					array = secondDayMovieList;
				}else if(LAST_DAY == addDay){
					thirdDayMovieList = new JSONArray(scheduleStr);
					array = thirdDayMovieList;
				}else if(CURRENT_DAY == addDay){
					firstDayMovieList = new JSONArray(scheduleStr);
					array = firstDayMovieList;
				}
				setDataToViews(array);
				return;
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		
		String url = "http://203.0.113.10:8080/MovieApi/cinema/getCinemaSchedule.action";
		ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
		params.add(new ParameterVO("cinemaId", cinemaId));
		params.add(new ParameterVO("addDay", addDay));
		
		GalHttpRequest request = GalHttpRequest
				.requestWithURLSign(context, url, params);
		request.setCacheEnable(false);
		request.setWriteTocache(true);
		request.startAsynRequest(new GalHttpLoadCallBack(){

			@Override
			public void loadSuccess(JSONObject result) {
				
				
				JSONArray array = null; 
				
				// The result is stored in the day's field even when empty, and then saved through
				// CinemaManager so the next visit takes the local path.
				if (LATER_DAY == addDay) {
					secondDayMovieList = result.optJSONArray("data");
					array = secondDayMovieList;
				}else if(LAST_DAY == addDay){
					thirdDayMovieList = result.optJSONArray("data");
					array = thirdDayMovieList;
				}else if(CURRENT_DAY == addDay){
					firstDayMovieList = result.optJSONArray("data");
					array = firstDayMovieList;
				}
				
				// Only a toast is added here; setDataToViews still runs and shows the no-movie tip
				// for an empty list.
				if(FunctionUtil.judgeJsonArray(array)){
					toastMsg(res.getString(R.string.cinema_detail_no_schedule_time));
				}
				setDataToViews(array);
				
				CinemaManager.getInstance().saveCinemaSchedule(context, cinemaId, addDay, array);
			}

			@Override
			public void loadFailure(String failureMsg) {
				// On failure the day's field keeps its earlier value and the views are not
				// changed.
				toastMsg(res.getString(R.string.cinema_detail_no_schedule_time));
			}
			
		});
		
	}
	
	/**
	 * 给相应的控件赋值
	 * @param movieList
	 */
	private void setDataToViews(JSONArray movieList){
		movieListJson = movieList;
		if(movieList != null && movieList.length() > 0){
			movie_name_tv.setVisibility(View.VISIBLE);
			schedule_time_layout.setVisibility(View.VISIBLE);
			no_movie_tips_tv.setVisibility(View.GONE);
			gallery.setVisibility(View.VISIBLE);
			// A new gallery adapter is built on every call, so the gallery always matches the day
			// being shown.
			galleryAdapter = new MovieImageGalleryAdapter(context, movieList, imageLoader);
			gallery.setAdapter(galleryAdapter);
			
			// Example: movie ids 11, 22, 33 with movieId 22 select index 1; if no id matches, the
			// gallery keeps its default position.
			for(int i=0; i<movieList.length(); i++){
				JSONObject obj = movieList.optJSONObject(i);
				if(movieId == obj.optLong("movieId")){
					gallery.setSelection(i);
					break;
				}
			}
			
			if( 0 == movieId){//movieId为0时,说明是无指定电影,默认选中第一个
				movieId = movieList.optJSONObject(0).optLong("movieId");
			}
			// Reads the gallery's selected position, so it must run after setSelection.
			getSchedule();
			
		}else{//电影列表为空
			movie_name_tv.setVisibility(View.GONE);
			schedule_time_layout.setVisibility(View.GONE);
			no_movie_tips_tv.setVisibility(View.VISIBLE);
			gallery.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 获取相应电影的排期
	 */
	private void getSchedule() {
		JSONObject obj = null;
		if(galleryAdapter != null){
			// obj stays null when no adapter exists yet, and then the grid is left as it was.
			obj = (JSONObject)galleryAdapter.getItem(gallery.getSelectedItemPosition());
		}
		if(obj != null){
			String movieName = obj.optString("movieName");
			JSONArray scheduleList = obj.optJSONArray("scheduleList");//电影当天的排期集合
			changSchedule(scheduleList, movieName);
		}
	}
	
	/**
	 * 设置排期时间控件可见或不可见
	 * @param timeLayoutVisibleOrGone
	 * @param desTvVisibleOrGone
	 */
	private void setScheduleTimeLayout(int timeLayoutVisibleOrGone,int desTvVisibleOrGone){
		schedule_time_layout.setVisibility(timeLayoutVisibleOrGone);
		schedule_des_tv.setVisibility(desTvVisibleOrGone);
	}
	
	/**
	 * 当选中的电影更换时,通知排期表更改
	 * @param schedules
	 * @param movieName
	 */
	private void changSchedule(JSONArray schedules, String movieName){
		// Cleared so that a time picked for the previous movie or day is not sent with the new
		// one.
		showTime = "";
		isValid = true;
		movie_name_tv.setText(movieName);
		if (schedules != null && schedules.length() > 0) {
			setScheduleTimeLayout(View.VISIBLE, View.GONE);
			
			//每行显示3个
			int length = 0;
			// Rounds up to whole rows of three; example: 7 schedules need (7/3+1)*3 = 9 cells,
			// while 6 stay at 6. Padding cells stay false.
			if(schedules.length()%3 == 0){
				length = schedules.length();
			}else{
				length = (schedules.length()/3+1)*3;
			}
			boolean[] isCurrentItems = new boolean[length];
			// Entries of a new boolean array are already false; when the count is non-zero and the
			// day is not today, this branch also makes xuanzuoquan_btn visible.
			if (0 != xuanzuoquanCount) {//选座券个数不为0时
				if(isChangeTvTextColor){//今天
					for (int i=0; i<schedules.length(); i++) {
						isCurrentItems[i] = false;
					}
				}else{
					for (int i=0; i<schedules.length(); i++) {
						isCurrentItems[i] = false;
					}
					xuanzuoquan_btn.setVisibility(View.VISIBLE);
				}
			}
			
			// The adapter is created once and then updated in place on every later movie or day
			// change.
			if (cinemaScheduleGridAdapter == null) {
				cinemaScheduleGridAdapter = new CinemaScheduleGridAdapter(context, schedules,isCurrentItems,isChangeTvTextColor);
				schedule_gv.setAdapter(cinemaScheduleGridAdapter);
			}else{
				cinemaScheduleGridAdapter.update(schedules,isCurrentItems,isChangeTvTextColor);
			}
			
		} else {//无排期
			setScheduleTimeLayout(View.GONE, View.VISIBLE);
		}
	}
	
	/**
	 * 获取购票信息
	 */
	private void getTickets(){
		final Resources res = getResources();
		
		// With no network, the method returns before the progress dialog or request, and the
		// ticket list stays as it was.
		if(!NetworkHelper.isNetworkAvailable(context)){
			toastMsg(res.getString(R.string.error_network));
			return;
		}
		
		String url = "http://203.0.113.10:8080/MovieApi/ticket/getTickets2.action";
		ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
		params.add(new ParameterVO("cinemaId", cinemaId));
		params.add(new ParameterVO("productType", productType));
		
		final ProgressDialog progressDialog = FunctionUtil.getSubmitDataDialog(context);
		progressDialog.show();
		
		GalHttpRequest request = GalHttpRequest.requestWithURLSign(context, url, params);
		request.setCacheEnable(false);
		request.startAsynRequest(new GalHttpLoadCallBack(){

			@Override
			public void loadSuccess(JSONObject result) {
				progressDialog.cancel();
				
				
				ticketJsonArray = result.optJSONArray("data");
				// When judgeJsonArray flags the result, the list is hidden and the empty text and
				// a toast are shown; otherwise the adapter is created once and then refreshed.
				if(FunctionUtil.judgeJsonArray(ticketJsonArray)){//购票列表为空
					no_ticket_tv.setVisibility(View.VISIBLE);
					ticket_lv.setVisibility(View.GONE);
					toastMsg(res.getString(R.string.cinema_detail_pur_no_ticket));
					
				}else{
					no_ticket_tv.setVisibility(View.GONE);
					ticket_lv.setVisibility(View.VISIBLE);
					
					if(ticketAdapter == null){
						ticketAdapter = new CinemaDetailPurchseListAdapter(context,ticketJsonArray,CinemaDetailActivity.this);
						ticket_lv.setAdapter(ticketAdapter);
					}else{
						ticketAdapter.updateData(ticketJsonArray);
					}
				}
			}

			@Override
			public void loadFailure(String failureMsg) {
				progressDialog.cancel();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder
				.setTitle(res.getString(R.string.soft_tips))
				.setMessage(res.getString(R.string.error_load_data))
				.setPositiveButton(res.getString(R.string.app_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A retry runs the whole method again, including the network check
								// and a new progress dialog.
								getTickets();
								dialog.cancel();
							}
						})
				.setNegativeButton(res.getString(R.string.app_cancel),
                        new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling or pressing back in this dialog closes the detail
								// screen, because it cannot work without the ticket list.
								dialog.cancel();
								
								//点取消关闭页面
								finish();
							}
                        	
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK){
							dialog.cancel();
							//点返回键关闭页面
							finish();
							return true;
						}
						return false;
					}
				})
                .create();
				builder.show();
			}
		});
		
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The row's ticket JSON is taken from the view tag; only the two ids below are handled and
		// other views are ignored.
		JSONObject obj = (JSONObject)v.getTag();
		switch(id){
		
			//支持通兑券 
			case R.id.support_tv:
				long sellerId = obj.optLong("sellerId");
				// Only this sellerId opens the ticket list screen; rows from other sellers do
				// nothing on this tap.
				if(36L == sellerId){//康购券
				
					String productTypeDesc = obj.optString("productTypeDesc");//康购的标示
					Intent intent = new Intent(context,KangouTicketListActivity.class);
					intent.putExtra("cinemaId", cinemaId);
					intent.putExtra("productTypeDesc", productTypeDesc);
					startActivity(intent);
					
					//跟踪
					try{
						JSONObject json = new JSONObject();
						json.put("影院Id",cinemaId);
						json.put("影院名称",cinemaName);
						traceEvent("购票选择_查看通兑券适合影院",json);
					}catch(JSONException e){				
					}
				}
				break;
				
			//通兑券/选座券购买
			case R.id.purchase_tv:
				JSONObject userInfo = UserManager.getUserInfo(context);
				// With no stored user, the login screen opens with request code 100 and no
				// purchase is started.
				if (userInfo == null) {//用户未登录,跳转到登录界面
					Intent intent = new Intent(context,LoginActivity.class);
					startActivityForResult(intent,100);
				}else{
					
					String clickUrl = obj.optString("clickUrl");//链接地址
					// A non-empty clickUrl sends the user to the web purchase screen. Otherwise
					// the native screen gets the ticket JSON along with the current movie,
					// showTime and cinema.
					if(!TextUtils.isEmpty(clickUrl)){
						
						Intent i = new Intent(context,CinemaPurchaseWebActivity.class);
						i.putExtra("url", clickUrl);
						startActivity(i);
						
					}else{
						//转到购票页面
						Intent i = new Intent(context,CinemaPurchaseActivity.class);
						i.putExtra("ticketinfo", obj.toString());
						i.putExtra("movieId", movieId);
						i.putExtra("movieName", movieName);
						i.putExtra("showTime", showTime);
						i.putExtra("cinemaName", cinemaName);
						// An empty string is sent when judgeJsonArray flags the movie list.
						i.putExtra("movieListJson", FunctionUtil.judgeJsonArray(movieListJson)?"":movieListJson.toString());
						context.startActivity(i);
						
						//跟踪
						try{
							JSONObject json = new JSONObject();
							json.put("用户Id",userInfo.optLong("userId"));
							json.put("影院Id",cinemaId);
							json.put("影院名称",cinemaName);
							// The date label is recorded only for xuanzuoquan purchases, based on
							// which day button is selected.
							if (current_quan_btn == xuanzuoquan_btn) {
								if (currentBtn == current_day_btn) {
									json.put("日期","今天");
								}else if(currentBtn == later_day_btn){//明天
									json.put("日期","明天");
								}else{//后天
									json.put("日期","后天");
								}
							}
							
							if (current_quan_btn == tongduiquan_btn) {
								traceEvent("影院详情_购买通兑券",json);
							}else if(current_quan_btn == xuanzuoquan_btn){
								traceEvent("影院详情_购买选座券",json);
							}
						}catch(JSONException e){				
						}
					}
				}
				
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through startBackToListActivity so the list receives its refresh flag;
		// other keys are not consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			//返回列表刷新
			startBackToListActivity();
			return true;
		}
		return false;
	}
}
