/*
 * Shows the cinemas playing one movie on today, tomorrow or the day after. The user switches day
 * with three tabs. Each day's list is kept in its own JSONArray field and is loaded first from the
 * CinemaManager cache and then from the server. It is sorted by distance from the stored location,
 * and cinemas the logged-in user has collected are put in a separate list. Tapping a row returns
 * that cinema to the caller as the activity result. Tapping a schedule view inside a row, or a
 * search suggestion, opens CinemaDetailActivity instead.
 */
package com.evlafen.movie.activity.cinema;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.user.InviteActivity;
import com.evlafen.movie.adapter.cinema.CinemaListPriceListAdapter;
import com.evlafen.movie.dao.cinema.CinemaCollectDao;
import com.evlafen.movie.manager.CinemaManager;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.provider.SearchUtil;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.JSONArrayUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonCinemaListActivity extends BaseMenuActivity implements View.OnClickListener {

	private TextView title_tv;
	private ImageButton back_ib;
	private ListView price_listview;
	private ViewFlipper viewFlipper;

	private Button current_day_btn;
	private Button second_day_btn;
	private Button third_day_btn;
	
	private View current_day_btn_layout;
	private View later_day_btn_layout;
	private View last_day_btn_layout;

	private TextView current_day_tv;
	private TextView later_day_tv;
	private TextView last_day_tv;
	
	/**
	 * Holds the day button now selected, so that a tab tap on the day already shown does nothing.
	 */
	private Button current_btn;

	// 排期对象数据
	private JSONArray currentDayCinemaList = null;
	private JSONArray secondDayCinemaList = null;
	private JSONArray thirdDayCinemaList = null;
	// 区域内影院本地收藏
	private JSONArray localCinemaJsonArray = new JSONArray();

	/**
	 * Day offsets 0, 1 and 2, used as addDay both in the cache lookup and in the server request.
	 */
	private int CURRENT_DAY = 0;
	private int LATER_DAY = 1;
	private int LAST_DAY = 2;

	/**
	 * The selected day offset. The tab buttons set it through changeBtn, and getDayCinemaList and
	 * setLocalCinemaJsonArray read it to pick the matching day field.
	 */
	private int addDay = CURRENT_DAY;

	private long movieId;

	private String movieStatus;
	// 我的位置
	private double myLat;
	private double myLng;

	private CinemaListPriceListAdapter priceListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cinema_common_list);
		
		initGetData();
		setUpViews();
	}
	
	/**
	 * Handles a chosen search suggestion. The data string is matched against the words SearchUtil
	 * was last given in getDayCinemaList, and only the first match is opened.
	 */
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final String action = intent.getAction();
		if(Intent.ACTION_VIEW.equals(action)) {
			final List<SearchUtil.Word> wordList = SearchUtil.getInstance().getMatches(intent.getDataString().trim());
			if(wordList != null && wordList.size() > 0) {
				final SearchUtil.Word theWord = wordList.get(0);
				launchWord(theWord);
			}
		}
	}
	
	private void launchWord(SearchUtil.Word pavilion) {
		       final Intent next = new Intent(context, CinemaDetailActivity.class);
	            final Bundle bundle = new Bundle();
	            bundle.putString("word", pavilion.word); 
	            bundle.putLong("cinemaId", pavilion.cinemaId);
	            bundle.putString("cinemaBaseInfo", pavilion.cinemaBaseInfo);
	            next.putExtras(bundle);
	            startActivity(next);
	}
	
	private void initGetData() {
		// Defaults to 0 when the caller passed no movieId.
		movieId = getIntent().getLongExtra("movieId", 0);
		movieStatus = getIntent().getStringExtra("movieStatus");
	}
	

	@Override
	protected void onResume() {

		super.onResume();
		// onPause has just reset addDay to CURRENT_DAY, so each resume reloads today's list.
		getCinemaList(addDay);
		setDateInfo();
	}
	

	private void setDateInfo() {
		
		Resources res = getResources();
		String dot = ".";
		int month = FunctionUtil.getCurrentMonth();
		int date = FunctionUtil.getCurrentDate();
		// Each label is month.date put into the same format string; for example month 5 and date
		// 12 give "5.12", "5.13" and "5.14".
		String curFormat = String.format(res.getString(R.string.cinema_detail_tv_text),
				month + dot + date);
		String laterFormat = String.format(res.getString(R.string.cinema_detail_tv_text),
				month + dot + (date + 1));
		String lastFormat = String.format(res.getString(R.string.cinema_detail_tv_text),
				month + dot + (date + 2));

		current_day_tv.setText(curFormat);
		later_day_tv.setText(laterFormat);
		last_day_tv.setText(lastFormat);
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Selects today's tab again and drops the adapter, so the screen starts fresh on the next
		// resume.
		changeBtn(current_day_btn);
		priceListAdapter = null;
	}

	@Override
	protected void getViewFromPage() {

		super.getViewFromPage();
		title_tv=(TextView) findViewById(R.id.title_tv);
		back_ib=(ImageButton) findViewById(R.id.back_ib);
		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		price_listview = (ListView) findViewById(R.id.price_listview);
		current_day_btn = (Button) findViewById(R.id.current_day_btn);
		second_day_btn = (Button) findViewById(R.id.later_day_btn);
		third_day_btn = (Button) findViewById(R.id.last_day_btn);
		current_day_btn_layout = findViewById(R.id.current_day_btn_layout);
		later_day_btn_layout = findViewById(R.id.later_day_btn_layout);
		last_day_btn_layout = findViewById(R.id.last_day_btn_layout);
		current_day_tv = (TextView) findViewById(R.id.current_day_tv);
		later_day_tv = (TextView) findViewById(R.id.later_day_tv);
		last_day_tv = (TextView) findViewById(R.id.last_day_tv);
	}

	@Override
	protected void initPage() {

		super.initPage();
		title_tv.setText("上映的影院");
		current_btn = current_day_btn;
		viewFlipper.setDisplayedChild(0);
		movieId = getIntent().getLongExtra("movieId", 0);
		initMyLocation();
	}

	private void initMyLocation() {

		// An empty string leaves the coordinate at its 0.0 default.
		String longitudeStr = FunctionUtil.getLongitude(this);
		if (!TextUtils.isEmpty(longitudeStr)) {
			myLng = Double.parseDouble(longitudeStr);
		}
		String latitudeStr = FunctionUtil.getLatitude(this);
		if (!TextUtils.isEmpty(latitudeStr)) {
			myLat = Double.parseDouble(latitudeStr);
		}
	}

	@Override
	protected void setEvent() {

		super.setEvent();
		back_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		current_day_btn_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tab shows its day from memory when FunctionUtil.judgeJsonArray returns
				// false for the cached array, and otherwise fetches it. changeBtn has already set
				// addDay to this tab's offset, so getCinemaList receives it.
				if (current_btn != current_day_btn) {
					changeBtn(current_day_btn);
					if (!FunctionUtil.judgeJsonArray(currentDayCinemaList)) {
						setPriceListAdapter();
					} else {
						getCinemaList(addDay);
					}
				}
			}
		});
		later_day_btn_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (current_btn != second_day_btn) {
					changeBtn(second_day_btn);
					if (!FunctionUtil.judgeJsonArray(secondDayCinemaList)) {
						setPriceListAdapter();
					} else {
						getCinemaList(addDay);
					}
				}
			}
		});
		last_day_btn_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (current_btn != third_day_btn) {
					changeBtn(third_day_btn);
					if (!FunctionUtil.judgeJsonArray(thirdDayCinemaList)) {
						setPriceListAdapter();
					} else {
						getCinemaList(addDay);
					}
				}
			}

		});

		price_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows hold the cinema JSONObjects, and the whole object goes back to the caller
				// as the "cinemaInfo" string.
				JSONObject obj = (JSONObject) parent.getItemAtPosition(position);
				Intent intent=new Intent(CommonCinemaListActivity.this,InviteActivity.class);
				intent.putExtra("cinemaInfo", obj.toString());
				setResult(RESULT_OK, intent);
				try {
					JSONObject json = new JSONObject();
					json.put("选择的影院名称", obj.optString("cinemaName"));
					json.put("影院Id", obj.optLong("cinemaId"));
					traceEvent("通用影院列表_选中某一影院");
				} catch (JSONException e) {

				}
				finish();
			}
		});
	}

	// 根据天数获取影院排期列表
	private void getCinemaList(int addDay) {

		
		String cityName=CommonManager.getInstance().getCity(context);

		try {
			String cinemaList = CinemaManager.getInstance().getCinemaList(
					context, cityName, movieId, addDay);
			if (!TextUtils.isEmpty(cinemaList)) {

				if (CURRENT_DAY == addDay) {

					currentDayCinemaList = new JSONArray(cinemaList);
				} else if (LATER_DAY == addDay) {

					secondDayCinemaList = new JSONArray(cinemaList);
				} else if (LAST_DAY == addDay) {
					thirdDayCinemaList = new JSONArray(
							cinemaList);
				}

				setPriceListAdapter();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// With no network the user only gets an error toast, and the day's field keeps its old
		// value.
		if (!NetworkHelper.isNetworkAvailable(context)) {

			toastMsg(getResources().getString(R.string.error_network));
		} else {

			final ProgressDialog progressDialog = FunctionUtil
					.getLoadDataDialog(context);

			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("cityName", cityName));
			params.add(new ParameterVO("movieId", movieId));
			params.add(new ParameterVO("addDay", addDay));

			GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
					"http://203.0.113.10:8080/MovieApi/cinema/getMovieCinemaList.action",
					params);
			request.setCacheEnable(false);

			progressDialog.show();

			// The callback uses the addDay parameter captured when the request was made. A late
			// reply is therefore stored in the day it asked for, while setPriceListAdapter renders
			// whichever day the addDay field holds at that moment.
			request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

				@Override
				public void loadSuccess(JSONObject result) {

					progressDialog.cancel();
					JSONArray array = null;
					if (CURRENT_DAY == addDay) {

						// optJSONArray gives null when "data" is missing, and that null is still
						// rendered and saved to the cache.
						currentDayCinemaList = result.optJSONArray("data");
						array = currentDayCinemaList ;
					} else if (LATER_DAY == addDay) {
						secondDayCinemaList = result.optJSONArray("data");
						array = secondDayCinemaList;
					} else if (LAST_DAY == addDay) {
						thirdDayCinemaList = result.optJSONArray("data");
						array = thirdDayCinemaList;
					}
					setPriceListAdapter();
					CinemaManager.getInstance().saveCinemaList(
							context, cityName, movieId,
							addDay, array);
				}
				@Override
				public void loadFailure(String failureMsg) {

					progressDialog.cancel();
					toastMsg(failureMsg);
				}
			});
		}

	}

	// 设置区域影院里本地收藏的影院数据
	private JSONArray setLocalCinemaJsonArray(ArrayList<Long> localCinemaIds) {

		JSONArray localCinemaJsonArray = new JSONArray();
		if (CURRENT_DAY == addDay) {
			if (!FunctionUtil.judgeJsonArray(currentDayCinemaList)) {
				for (int k = 0; k < currentDayCinemaList.length(); k++) {
					JSONObject cinema = currentDayCinemaList.optJSONObject(k);
					if (localCinemaIds.contains(cinema.optLong("cinemaId"))) {
						localCinemaJsonArray.put(cinema);
					}
				}
			}
		} else if (LATER_DAY == addDay) {
			if (!FunctionUtil.judgeJsonArray(secondDayCinemaList)) {
				for (int k = 0; k < secondDayCinemaList.length(); k++) {
					JSONObject cinema = secondDayCinemaList.optJSONObject(k);
					if (localCinemaIds.contains(cinema.optLong("cinemaId"))) {
						localCinemaJsonArray.put(cinema);
					}
				}
			}
		} else if (LAST_DAY == addDay) {
			if (!FunctionUtil.judgeJsonArray(thirdDayCinemaList)) {
				for (int k = 0; k < thirdDayCinemaList.length(); k++) {
					JSONObject cinema = thirdDayCinemaList.optJSONObject(k);
					if (localCinemaIds.contains(cinema.optLong("cinemaId"))) {
						localCinemaJsonArray.put(cinema);
					}
				}
			}
		}
		return localCinemaJsonArray;

	}
	
	/**
	 * Moves addDay and the white highlight to the tab of the given button and gives the other two
	 * the common background. A button that is none of the three only updates current_btn.
	 */
	private void changeBtn(Button btn) {

		Resources res=getResources();
		if (current_day_btn == btn) {
			addDay = CURRENT_DAY;
			current_day_btn_layout.setBackgroundColor(res.getColor(android.R.color.white));
			later_day_btn_layout.setBackgroundColor(res.getColor(R.color.common_btn_bg));
			last_day_btn_layout.setBackgroundColor(res.getColor(R.color.common_btn_bg));
		} else if (second_day_btn == btn) {
			addDay = LATER_DAY;
			current_day_btn_layout.setBackgroundColor(res.getColor(R.color.common_btn_bg));
			later_day_btn_layout.setBackgroundColor(res.getColor(android.R.color.white));
			last_day_btn_layout.setBackgroundColor(res.getColor(R.color.common_btn_bg));
		} else if (third_day_btn == btn) {
			addDay = LAST_DAY;
			current_day_btn_layout.setBackgroundColor(res.getColor(R.color.common_btn_bg));
			later_day_btn_layout.setBackgroundColor(res.getColor(R.color.common_btn_bg));
			last_day_btn_layout.setBackgroundColor(res.getColor(android.R.color.white));
		}

		current_btn = btn;
	}

    //获取所选日期的排期影院列表
	private JSONArray getDayCinemaList() {

		JSONArray array=null;
		if (CURRENT_DAY == addDay) {

			currentDayCinemaList = JSONArrayUtil.getDistanceJsonArray(
					currentDayCinemaList, myLat, myLng);
			array=currentDayCinemaList;
		} else if (LATER_DAY == addDay) {

			secondDayCinemaList = JSONArrayUtil.getDistanceJsonArray(
					secondDayCinemaList, myLat, myLng);
			array=secondDayCinemaList;
		} else if (LAST_DAY == addDay) {

			thirdDayCinemaList = JSONArrayUtil.getDistanceJsonArray(
					thirdDayCinemaList, myLat, myLng);
			array=thirdDayCinemaList;
		}
		SearchUtil.getInstance().initData(array);
		return array;
	}
	
	/**
	 * Rebuilds the list for the selected day. The ViewFlipper shows child 0 for the list, and
	 * child 1 with a toast when the day has no cinemas.
	 */
	private void setPriceListAdapter() {

	    viewFlipper.setDisplayedChild(0);
		JSONArray array = getDayCinemaList();
		// 获取本地影院收藏数据
		ArrayList<Long> localCinemaIds = getCinemasFromLocal();
		// A null from getCinemasFromLocal is treated the same as an empty list.
		if(localCinemaIds != null && localCinemaIds.size() > 0){
			localCinemaJsonArray = setLocalCinemaJsonArray(localCinemaIds);
		}  else{
			localCinemaJsonArray = new JSONArray();
		}

		
		if (!FunctionUtil.judgeJsonArray(array)) {

		    int serverCinemaSize = array.length(); 
			// One flag per adapter row across both lists; for example 2 collected cinemas and 10
			// server cinemas give 12 entries. Every entry is false, since that is Java's default
			// for a new boolean array.
			boolean[] isCurrentItems=new boolean[localCinemaJsonArray.length()+serverCinemaSize];
			for (int i=0;i<array.length();i++) {
				isCurrentItems[i]=false;
			}
			// The activity passes itself as the click listener, so row views with a JSON tag reach
			// onClick below.
			priceListAdapter = new CinemaListPriceListAdapter(context, array,
			        localCinemaJsonArray, isCurrentItems, this);
			price_listview.setAdapter(priceListAdapter);
		} else {

		    viewFlipper.setDisplayedChild(1);
			toastMsg("暂无相关影院播放此电影");
		}
	}
	


	/**
	 * Returns the collected cinema ids of the logged-in user, or an empty list when no user is
	 * stored. If the DAO throws, it returns null.
	 */
	private ArrayList<Long> getCinemasFromLocal() {
		CinemaCollectDao dao = new CinemaCollectDao(context);
		ArrayList<Long> array = null;
		JSONObject user = UserManager.getUserInfo(context);
		if (user == null) {
			array = new ArrayList<Long>();
		} else {
			long userId = user.optLong("userId");
			try {
				array = dao.getAllCollectCinema(userId);
			} catch (Exception e) {

			}
		}
		return array;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The adapter's views carry their cinema JSONObject as a tag, and both schedule layouts
		// open that cinema's detail.
		JSONObject obj = (JSONObject) v.getTag();
		switch (id) {

		case R.id.area_schedule_layout:
			startToCinemaDetail(obj);
			break;
		case R.id.schedule_layout:
			startToCinemaDetail(obj);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the network first, so no detail screen starts offline. The intent carries the cinema
	 * id and its full JSON together with this screen's movieId and movieStatus. Afterwards an
	 * analytics event records the movie id, cinema id and cinema name.
	 */
	private void startToCinemaDetail(JSONObject obj) {
		if (!NetworkHelper.isNetworkAvailable(context)) {

			Toast.makeText(context, getResources().getString(R.string.error_network),
					Toast.LENGTH_SHORT).show();
		} else {

			Intent intent = new Intent(context, CinemaDetailActivity.class);
			try {
				intent.putExtra("cinemaId", obj.optLong("cinemaId"));
				intent.putExtra("movieId", movieId);
				intent.putExtra("movieStatus", movieStatus);
				intent.putExtra("cinemaBaseInfo", obj.toString());
			} catch (NumberFormatException e) {
			}
			context.startActivity(intent);
			try {
				JSONObject json = new JSONObject();
				json.put("电影Id", movieId);
				json.put("影院Id", obj.optLong("cinemaId"));
				json.put("影院名称", obj.optString("cinemaName"));
				traceEvent("影院列表_排期点击", json);
			} catch (JSONException e) {
			}
		}
	}

}
