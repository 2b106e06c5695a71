/*
 * Home screen that loads the current city's playing and upcoming movies and shows them either as a
 * pull-to-refresh grid or as a calendar inside a sliding menu layout. getMovieList reads a
 * per-city cached list or fetches it over the network, then handerMovieInfo turns the JSON into
 * MovieVO lists and fills the grid and the calendar for whichever menu entry curLayout marks as
 * current. The hit, later and combined menu entries, the city picker, the calendar's selected
 * movie and the display-style toggle all change the same shared fields (curLayout, movieStatus,
 * currentCity, curPos), which the detail launchers read to pick the list and movie to open. A
 * background task waits for location to finish, reports the install once and may offer to switch
 * to the located city.
 */
package com.evlafen.movie.activity.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.load.CityListFragment2;
import com.evlafen.movie.activity.load.CityListFragment2.OnCityItemClickListener;
import com.evlafen.movie.activity.movie.MovieDetailActivity;
import com.evlafen.movie.adapter.common.HomeMovieGridListAdapter;
import com.evlafen.movie.adapter.common.NearBaseListAdapter;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.manager.MovieManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.JSONArrayUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.MovieVO;
import com.evlafen.movie.vo.ParameterVO;
import com.evlafen.movie.widget.MovieCalendar;
import com.evlafen.movie.widget.MovieCalendar.OnEventListener;
import com.evlafen.movie.widget.SlidingMenu;
import com.evlafen.movie.widget.SlidingMenu.OnMenuSlideListener;
import com.galhttprequest.GalHttpRequest;
import com.galhttprequest.GalHttpRequest.GalHttpLoadCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class CopyOfHomeActivity extends BaseMenuActivity {

	// 侧边栏视图组件
	private SlidingMenu movie_sm;

	private ListView base_lv;
	private LinearLayout menu_hitmovie_layout;
	private LinearLayout menu_latermovie_layout;
	private LinearLayout menu_layout;
	private LinearLayout main_layout;
	private ImageView menu_arrow_iv;
	private LinearLayout all_layout;
	private LinearLayout movie_layout;
	private LinearLayout movie_layout_item;

	private TextView menu_hitmovie_tv;
	private TextView menu_latermovie_tv;

	// 用来控制当前显示的内容，对应的的布局
	private LinearLayout curLayout;

	// 主要内容视图组件
	private PullToRefreshGridView movie_grid_rgv;
	private GridView movie_gv;

	// 标题栏组件
	private View title_layout;
	private TextView title_tv;

	private TextView current_city_tv;
	private LinearLayout city_layout;
	private ImageButton close_city_ib;

	// 无数据时显示的视图
	private View none_data_layout;

	/**
	 * Whether the sliding menu was already open when the city panel was shown; the close and
	 * city-pick handlers use it to close the menu only if opening the city panel opened it.
	 */
	private boolean menuOpen;
	/**
	 * City whose movie list is shown; it is also the cache key for MovieManager and the cityName
	 * request parameter.
	 */
	private String currentCity = "";
	/**
	 * Status passed to the detail screen and checked in onResume: "1" after choosing the hit entry
	 * and "2" after choosing the later entry; choosing the combined entry leaves it unchanged.
	 */
	private String movieStatus = "1";

	private HomeMovieGridListAdapter movieAdapter = null;
	private DisplayImageOptions options = null;

	private CityListFragment2 cityListFragment = null;

	/**
	 * Toast text for every category in the base list except the movie one.
	 */
	private String tips = "即将登场，敬请期待";
	/**
	 * Category rows for the base list, built on demand by getBaseData.
	 */
	private JSONArray homeBaseData = null;
	private NearBaseListAdapter nearBaseListAdapter = null;

	// 正在热映图片轮转
	private ViewFlipper movie_vf;
	private ImageButton change_ib;
	private ImageView smovieImage_iv;
	private ImageView movieImage_iv;
	private TextView movieName_tv;
	private TextView averageScore_tv;
	private TextView tomato_tv;
	private TextView playInfo_tv;
	private TextView minPrice_tv;
	private TextView toSee_tv;
	private View playInfo_layout;
	private View bottom_bar;
	private MovieCalendar movieCalendar;

	/**
	 * Raw arrays from the last successful parse; they are kept when a later load fails, so the
	 * lists are rebuilt from the previous data.
	 */
	private JSONArray hitMoives;
	private JSONArray laterMovies;

	/**
	 * Grid lists: hit, upcoming, and the combined list of all hit movies plus at most 10 upcoming
	 * ones.
	 */
	private ArrayList<MovieVO> curHitMovies = null;
	private ArrayList<MovieVO> curLaterMovies = null;
	private ArrayList<MovieVO> curMovies = null;

	/**
	 * Calendar lists, converted separately from the grid lists so that each can be sorted in its
	 * own order.
	 */
	private ArrayList<MovieVO> curHitCalendarMovies = null;
	private ArrayList<MovieVO> curLaterCalendarMovies = null;
	private ArrayList<MovieVO> curCalendarMovies = null;

	/**
	 * These values double as ViewFlipper child indexes: 0 is the grid page and 1 is the calendar
	 * page.
	 */
	private int DISPLAY_LIST = 0;
	private int DISPLAY_CALENDAR = 1;
	private int DISPLAY_WHICH = DISPLAY_LIST;
	/**
	 * Index of the movie shown in the bottom bar; the bottom bar click opens this position from
	 * the current calendar list.
	 */
	private int curPos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_home);
		setUpViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With the upcoming entry selected, the list is reloaded on every resume, from the city
		// cache when it has data and from the network otherwise.
		if ("2".equals(movieStatus)) {
			getMovieList(false);
		}
	}

	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		// Binds every view and the city list fragment; initPage and setEvent dereference these
		// fields.
		cityListFragment = (CityListFragment2) getSupportFragmentManager().findFragmentById(R.id.cityListFragment);

		movie_sm = (SlidingMenu) findViewById(R.id.movie_sm);
		base_lv = (ListView) findViewById(R.id.base_lv);
		menu_hitmovie_layout = (LinearLayout) findViewById(R.id.menu_hitmovie_layout);
		menu_latermovie_layout = (LinearLayout) findViewById(R.id.menu_latermovie_layout);
		menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
		main_layout = (LinearLayout) findViewById(R.id.main_layout);
		menu_arrow_iv = (ImageView) findViewById(R.id.menu_arrow_iv);
		all_layout = (LinearLayout) findViewById(R.id.all_layout);
		movie_layout = (LinearLayout) findViewById(R.id.movie_layout);
		movie_layout_item = (LinearLayout) findViewById(R.id.movie_layout_item);

		menu_hitmovie_tv = (TextView) findViewById(R.id.menu_hitmovie_tv);
		menu_latermovie_tv = (TextView) findViewById(R.id.menu_latermovie_tv);

		movie_grid_rgv = (PullToRefreshGridView) findViewById(R.id.movie_grid_rgv);
		movie_gv = movie_grid_rgv.getRefreshableView();

		title_layout = findViewById(R.id.title_layout);
		current_city_tv = (TextView) findViewById(R.id.current_city_tv);
		city_layout = (LinearLayout) findViewById(R.id.city_layout);
		close_city_ib = (ImageButton) findViewById(R.id.close_city_ib);
		title_tv = (TextView) findViewById(R.id.title_tv);

		none_data_layout = findViewById(R.id.none_data_layout);

		bottom_bar = findViewById(R.id.bottom_bar);

		// 正在热映图片轮转
		movie_vf = (ViewFlipper) findViewById(R.id.movie_vf);
		change_ib = (ImageButton) findViewById(R.id.change_ib);
		smovieImage_iv = (ImageView) findViewById(R.id.smovieImage_iv);
		movieImage_iv = (ImageView) findViewById(R.id.movieImage_iv);
		movieName_tv = (TextView) findViewById(R.id.movieName_tv);
		averageScore_tv = (TextView) findViewById(R.id.averageScore_tv);
		tomato_tv = (TextView) findViewById(R.id.tomato_tv);
		toSee_tv = (TextView) findViewById(R.id.toSee_tv);
		playInfo_tv = (TextView) findViewById(R.id.playInfo_tv);
		minPrice_tv = (TextView) findViewById(R.id.minPrice_tv);
		playInfo_layout = findViewById(R.id.playInfo_layout);

		movieCalendar = (MovieCalendar) findViewById(R.id.movieCalendar);
	}

	@Override
	protected void initPage() {
		super.initPage();
		// Image options shared by the bottom bar images: a transparent placeholder while loading,
		// with memory and disk caching.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.transparent).cacheInMemory().cacheOnDisc().build();
		// The hit entry is the starting selection, matching the branch handerMovieInfo takes on
		// the first load.
		curLayout = menu_hitmovie_layout;
		currentCity = CommonManager.getInstance().getCity(context);
		canBeBack = getIntent().getBooleanExtra("canBeBack", false);

		// The sliding menu gets the screen size plus the menu, arrow and main views so that it can
		// slide between them.
		movie_sm.initView1(display, menu_layout, menu_arrow_iv, main_layout);
		movie_sm.setSlideOpenMenu(true);

		// The city panel is as wide as the screen minus the menu margin dimension; for example a
		// 720 px screen and a 60 px margin give a 660 px panel.
		ViewGroup.LayoutParams lp1 = city_layout.getLayoutParams();
		int menuMargin = (int) context.getResources().getDimension(R.dimen.common_menu_margin);
		lp1.width = display.getWidth() - menuMargin;
		city_layout.setLayoutParams(lp1);

		// 设置影片显示样式
		DISPLAY_WHICH = CommonManager.getInstance().getHomeDisplayStyle(context);
		// Restores the saved style; the button icon always shows the other style, the one a tap
		// switches to.
		movie_vf.setDisplayedChild(DISPLAY_WHICH);
		if (DISPLAY_LIST == DISPLAY_WHICH) {
			change_ib.setImageResource(R.drawable.icon_calendar);
		} else if (DISPLAY_CALENDAR == DISPLAY_WHICH) {
			change_ib.setImageResource(R.drawable.icon_grid);
		}

		// The movie load, the location check and the version check start together; the location
		// task only acts after locating stops.
		getMovieList(false);
		new GetLocationTask().execute();
		checkVersion();
	}

	/**
	 * 获取电影列表
	 */
	private void getMovieList(boolean refrush) {
		// The refrush flag chooses the source: false uses the saved list for currentCity when one
		// exists, true always goes to the network, as pull-to-refresh, the empty-data tap and the
		// city-switch dialog do.
		current_city_tv.setText(currentCity);
		String movies = MovieManager.getInstance().getMovieList(context, currentCity);
		// An empty cache falls through to the network path even when refrush is false, so a first
		// visit to a city always fetches.
		if (!TextUtils.isEmpty(movies) && !refrush) {
			try {
				JSONObject movieInfo = new JSONObject(movies);
				handerMovieInfo(movieInfo);
			} catch (JSONException e) {
				toastMsg(context.getString(R.string.error_parse));
			}
		} else {
			// Offline, the pull-to-refresh spinner must still be stopped, or it would keep
			// spinning.
			if (!NetworkHelper.isNetworkAvailable(context)) {
				refreshComplete();
				toastMsg(context.getString(R.string.error_network));
				return;
			}
			// Clearing the adapter first keeps old rows from showing while the new city loads.
			movie_gv.setAdapter(null);
			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("cityName", currentCity));
			final ProgressDialog progressDialog = FunctionUtil.getLoadDataDialog(context);
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(context, "http://203.0.113.10:8080/MovieApi/movie/getPlayMovieList2.action", params);
			progressDialog.show();
			// Writing to the request cache lets the same data come back later; the parsed "data"
			// object is also saved per city on success.
			request.setWriteTocache(true);
			request.startAsynRequest(new GalHttpLoadCallBack() {

				@Override
				public void loadSuccess(JSONObject result) {
					progressDialog.hide();
					if (refrush) {
						int margin = (int) getResources().getDimension(R.dimen.common_top_bar_height);
						startToast(margin, "数据更新完毕");
					}
					refreshComplete();
					JSONObject movieInfo = result.optJSONObject("data");
					// The list is saved under the city as it was when the response arrived, so
					// switching city mid-request stores it under the new name.
					MovieManager.getInstance().saveMovieList(context, currentCity, movieInfo.toString());
					handerMovieInfo(movieInfo);
				}

				@Override
				public void loadFailure(String failureMsg) {
					toastMsg(failureMsg);
					progressDialog.hide();
					refreshComplete();
					// Passing null keeps the last parsed arrays, so a failed refresh rebuilds the
					// screen from the previous data and does not blank it.
					handerMovieInfo(null);
				}
			});
		}
	}

	private void refreshComplete() {
		movie_grid_rgv.onRefreshComplete();
	}

	/**
	 * 处理电影信息
	 * 
	 * @param movieInfo
	 */
	private void handerMovieInfo(JSONObject movieInfo) {
		// A null argument skips the reassignment and reuses the previous hitMoives and
		// laterMovies.
		if (movieInfo != null) {
			hitMoives = movieInfo.optJSONArray("hitMovies");
			laterMovies = movieInfo.optJSONArray("laterMovies");
		}

		// The "1" and "2" arguments tag the converted movies as hit and upcoming; the grid and
		// calendar lists come from separate calls, so sorting one list leaves the other in its own
		// order.
		curHitMovies = JSONArrayUtil.swicthMovieArrayToObjects(hitMoives, "1");
		curLaterMovies = JSONArrayUtil.swicthMovieArrayToObjects(laterMovies, "2");

		curHitCalendarMovies = JSONArrayUtil.swicthMovieArrayToObjects(hitMoives, "1");
		curLaterCalendarMovies = JSONArrayUtil.swicthMovieArrayToObjects(laterMovies, "2");

		// Only the lists behind the current menu entry are pushed to the grid and calendar; the
		// others are refreshed when their entry is chosen.
		if (curLayout == menu_hitmovie_layout) {
			setCurHitMoviesAdapter();
			setCurHitCalendarAdapter();
		} else if (curLayout == menu_latermovie_layout) {
			setCurLaterMoviesAdapter();
			setCurLaterCalendarAdapter();
		} else if (curLayout == movie_layout) {
			setCurMovieAdapter();
			setCurMovieCalendarAdapter();
		}
	}

	private void setCurHitCalendarAdapter() {
		if (curHitCalendarMovies != null && curHitCalendarMovies.size() > 0) {
			// SORTTYPE is a static that MovieVO's ordering reads, so it must be set immediately
			// before each sort; here hit movies are ordered newest release first.
			MovieVO.SORTTYPE = MovieVO.SORT_BY_PUBDATE_DSC;
			Collections.sort(curHitCalendarMovies);
			movieCalendar.setCalendarData(curHitCalendarMovies);
		} else {
			ArrayList<MovieVO> list = new ArrayList<MovieVO>();
			movieCalendar.setCalendarData(list);
		}
		initSelectedMovie(curHitCalendarMovies, 0);
	}

	private void setCurLaterCalendarAdapter() {
		if (curLaterCalendarMovies != null && curLaterCalendarMovies.size() > 0) {
			// Upcoming movies go earliest release first.
			MovieVO.SORTTYPE = MovieVO.SORT_BY_PUBDATE_ASC;
			Collections.sort(curLaterCalendarMovies);
			movieCalendar.setCalendarData(curLaterCalendarMovies);
			initSelectedMovie(curLaterCalendarMovies, 0);
		} else {
			ArrayList<MovieVO> list = new ArrayList<MovieVO>();
			movieCalendar.setCalendarData(list);
		}
		initSelectedMovie(curLaterCalendarMovies, 0);
	}

	private void setCurMovieCalendarAdapter() {
		// The combined calendar list is rebuilt from scratch on each call.
		if (curCalendarMovies != null) {
			curCalendarMovies.clear();
		}
		curCalendarMovies = new ArrayList<MovieVO>();
		if (curHitCalendarMovies != null && curHitCalendarMovies.size() > 0) {
			curCalendarMovies.addAll(curHitCalendarMovies);
		}

		if (curLaterCalendarMovies != null && curLaterCalendarMovies.size() > 0) {
			// Only the first 10 upcoming movies are added in their current order; with 25
			// upcoming, subList(0, 10) adds indexes 0 to 9.
			if (curLaterCalendarMovies.size() > 10) {
				curCalendarMovies.addAll(curLaterCalendarMovies.subList(0, 10));
			} else {
				curCalendarMovies.addAll(curLaterCalendarMovies);
			}
		}
		movieCalendar.setCalendarData(curCalendarMovies);
		initSelectedMovie(curCalendarMovies, 0);
	}

	public void setCurMovieAdapter() {
		if (curMovies != null) {
			curMovies.clear();
		}
		curMovies = new ArrayList<MovieVO>();
		// The grid is detached before the list is rebuilt and a new adapter is attached by
		// setAdapter.
		movie_gv.setAdapter(null);
		if (curHitMovies != null && curHitMovies.size() > 0) {
			curMovies.addAll(curHitMovies);
		}

		if (curLaterMovies != null && curLaterMovies.size() > 0) {
			if (curLaterMovies.size() > 10) {
				curMovies.addAll(curLaterMovies.subList(0, 10));
			} else {
				curMovies.addAll(curLaterMovies);
			}
		}

		setAdapter(curMovies);
	}

	/* 正在热映适配器 */
	public void setCurHitMoviesAdapter() {
		movie_gv.setAdapter(null);
		if (curHitMovies != null && curHitMovies.size() > 0) {
			// The grid orders hit movies by schedule count, not by release date as the calendar
			// does.
			MovieVO.SORTTYPE = MovieVO.SORT_BY_SCHEDULECOUNT;
			Collections.sort(curHitMovies);
		} else {
			// On an empty list a toast is shown and an empty list is still set, so the grid shows
			// nothing and later detail lookups see size zero.
			toastMsg("暂无播放的电影");
			curHitMovies = new ArrayList<MovieVO>();
		}

		setAdapter(curHitMovies);
	}

	/* 即将上映适配器 */
	public void setCurLaterMoviesAdapter() {
		movie_gv.setAdapter(null);
		if (curLaterMovies != null && curLaterMovies.size() > 0) {
			MovieVO.SORTTYPE = MovieVO.SORT_BY_PUBDATE_ASC;
			Collections.sort(curLaterMovies);
		} else {
			toastMsg("暂无播放的电影");
			curLaterMovies = new ArrayList<MovieVO>();
		}
		setAdapter(curLaterMovies);
	}

	private void setAdapter(List<MovieVO> data) {
		// A fresh adapter is created on each switch and not refilled in place, so the grid always
		// shows the list just passed.
		movieAdapter = new HomeMovieGridListAdapter(context, data, imageLoader);
		movie_gv.setAdapter(movieAdapter);
	}

	/* 设置正在热映、即将上映样式 */
	private void setHitLayoutParams() {
		menu_hitmovie_tv.setTextColor(Color.WHITE);
		menu_latermovie_tv.setTextColor(getResources().getColor(R.color.common_menu_layer_movie_color));
		menu_hitmovie_layout.setBackgroundColor(getResources().getColor(R.color.common_menu_layer_movie_color));
		// Background 0 is fully transparent, which removes the highlight from the other two
		// entries.
		menu_latermovie_layout.setBackgroundColor(0);
		movie_layout.setBackgroundColor(0);
	}

	private void setLaterLayoutParams() {
		menu_latermovie_tv.setTextColor(Color.WHITE);
		menu_hitmovie_tv.setTextColor(getResources().getColor(R.color.common_menu_layer_movie_color));
		menu_latermovie_layout.setBackgroundColor(getResources().getColor(R.color.common_menu_layer_movie_color));
		menu_hitmovie_layout.setBackgroundColor(0);
		movie_layout.setBackgroundColor(0);
	}

	/**
	 * 基础数据设置完毕后，返回基础数据到首页
	 */
	private void setHomeBaseAdapter() {
		// An empty or missing category array is rebuilt from getBaseData before the list is shown.
		if (FunctionUtil.judgeJsonArray(homeBaseData)) {
			homeBaseData = getBaseData();
		}

		base_lv.setVisibility(View.VISIBLE);
		movie_layout_item.setVisibility(View.GONE);
		movie_layout.setVisibility(View.GONE);
		all_layout.setVisibility(View.GONE);

		// Shows the category list in place of the movie sections; a click on its movie row
		// reverses these visibility changes.
		nearBaseListAdapter = new NearBaseListAdapter(context, homeBaseData);
		base_lv.setAdapter(nearBaseListAdapter);
	}

	/**
	 * 获取基础数据：电影，话剧，演唱会，音乐会，童话剧，其他。
	 */
	private JSONArray getBaseData() {
		// Six categories in fixed order; "color" holds the color resource id, not a resolved color
		// value, and "id" is what the base list click handler compares.
		homeBaseData = new JSONArray();
		try {
			JSONObject obj1 = new JSONObject();
			obj1.put("color", R.color.common_menu_layer_movie_color);
			obj1.put("tag", "电影");
			obj1.put("id", "id_movie");
			homeBaseData.put(obj1);

			JSONObject obj2 = new JSONObject();
			obj2.put("color", R.color.common_menu_layer_drama_color);
			obj2.put("tag", "话剧");
			obj2.put("id", "id_drama");
			homeBaseData.put(obj2);

			JSONObject obj3 = new JSONObject();
			obj3.put("color", R.color.common_menu_layer_show_color);
			obj3.put("tag", "演唱会");
			obj3.put("id", "id_show");
			homeBaseData.put(obj3);

			JSONObject obj4 = new JSONObject();
			obj4.put("color", R.color.common_menu_layer_concert_color);
			obj4.put("tag", "音乐会");
			obj4.put("id", "id_concert");
			homeBaseData.put(obj4);

			JSONObject obj5 = new JSONObject();
			obj5.put("color", R.color.common_menu_layer_fairy_tales_color);
			obj5.put("tag", "童话剧");
			obj5.put("id", "id_fairy_tales");
			homeBaseData.put(obj5);

			JSONObject obj6 = new JSONObject();
			obj6.put("color", R.color.common_menu_layer_other_color);
			obj6.put("tag", "其他");
			obj6.put("id", "id_other");
			homeBaseData.put(obj6);
		} catch (JSONException e) {

		}
		return homeBaseData;
	}

	private void initSelectedMovie(ArrayList<MovieVO> movieList, int pos) {
		// curPos is updated even when nothing can be shown, so the bottom bar always refers to the
		// last requested position.
		curPos = pos;
		// A null list or out-of-range position shows the empty-data view (tapping it forces a
		// refresh) and hides the bottom bar.
		if (movieList == null || pos >= movieList.size()) {
			none_data_layout.setVisibility(View.VISIBLE);
			bottom_bar.setVisibility(View.GONE);
			smovieImage_iv.setBackgroundResource(R.drawable.transparent);
			movieImage_iv.setBackgroundResource(R.drawable.movie_calendar_default_bg);
			return;
		} else {
			none_data_layout.setVisibility(View.GONE);
			bottom_bar.setVisibility(View.VISIBLE);
		}
		MovieVO movie = movieList.get(pos);
		String imageUrl = movie.getImageUrl();

		if (TextUtils.isEmpty(imageUrl)) {
			smovieImage_iv.setBackgroundResource(R.drawable.transparent);
		} else {
			// Inserts "s" before the file name for the small image; for example "a/b.jpg" becomes
			// "a/sb.jpg", and a name with no "/" gets "s" at the start.
			int _pos = imageUrl.lastIndexOf("/") + 1;
			String sImageUrl = imageUrl.substring(0, _pos) + "s" + imageUrl.substring(_pos);
			imageLoader.displayImage("http://www.movies.example/static/" + sImageUrl, smovieImage_iv, options, context);
			imageLoader.displayImage("http://www.movies.example/static/" + imageUrl, movieImage_iv, options, context);
		}

		String score = movie.getAverageScore();
		if (!TextUtils.isEmpty(score)) {
			// A one-character score gets ".0" so that all scores look alike: "8" becomes "8.0"
			// while "7.5" stays as it is; an empty score shows the "none yet" text.
			if (score.length() == 1) {
				score = score + ".0";
			}
		} else {
			score = "暂无";
		}

		movieName_tv.setText(movie.getMovieName());
		averageScore_tv.setText("豆瓣评分：" + score);
		String tomatoScore = movie.getTomatoScore();
		// The tomato score is checked after FunctionUtil's special-string conversion, but the
		// unconverted value is what gets displayed.
		if (TextUtils.isEmpty(FunctionUtil.specialStringToText(tomatoScore))) {
			tomatoScore = "暂无";
		}
		tomato_tv.setText("烂番茄评分：" + tomatoScore);

		String movieStatus = movie.getMovieStatus();

		// Status "1" (playing) shows the cinema and schedule counts and the lowest price; any
		// other status hides them and shows the number of people who want to see it.
		if ("1".equals(movieStatus)) {
			playInfo_layout.setVisibility(View.VISIBLE);
			averageScore_tv.setVisibility(View.VISIBLE);
			toSee_tv.setVisibility(View.GONE);
			int cinemaCount = movie.getCinemaCount();
			int scheduleCount = movie.getScheduleCount();
			playInfo_tv.setText(String.format(context.getResources().getString(R.string.common_home_count_tv), cinemaCount, scheduleCount));
			minPrice_tv.setText("￥" + movie.getMinPrice());
		} else {
			playInfo_layout.setVisibility(View.GONE);
			averageScore_tv.setVisibility(View.GONE);
			toSee_tv.setVisibility(View.VISIBLE);
			int toSeePeople = movie.getToSeePeople();
			String formatStr = String.format(context.getResources().getString(R.string.common_home_to_see_tv), toSeePeople);
			toSee_tv.setText(formatStr);
		}
	}

	@Override
	protected void setEvent() {
		super.setEvent();
		// Only the "id_movie" category opens the movie sections; every other category just shows
		// the tips toast.
		base_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				String id = ((JSONObject) nearBaseListAdapter.getItem(position)).optString("id");
				if (!"id_movie".equals(id)) {
					toastMsg(tips);
				} else {
					movie_layout.setVisibility(View.VISIBLE);
					movie_layout_item.setVisibility(View.VISIBLE);
					all_layout.setVisibility(View.VISIBLE);
					base_lv.setVisibility(View.GONE);
				}
			}
		});
		// 正在热映
		menu_hitmovie_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the already selected entry only toggles the sliding menu; otherwise the
				// selection, the status and both adapters change together.
				if (curLayout == menu_hitmovie_layout) {
					movie_sm.toggle();
				} else {
					curLayout = menu_hitmovie_layout;
					movieStatus = "1";
					setHitLayoutParams();
					setCurHitMoviesAdapter();
					setCurHitCalendarAdapter();
				}
			}
		});

		// 即将上映
		menu_latermovie_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (curLayout == menu_latermovie_layout) {
					movie_sm.toggle();
				} else {
					curLayout = menu_latermovie_layout;
					movieStatus = "2";
					setLaterLayoutParams();
					setCurLaterMoviesAdapter();
					setCurLaterCalendarAdapter();
				}
			}
		});

		all_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setHomeBaseAdapter();
			}
		});

		movie_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (curLayout == movie_layout) {
					movie_sm.toggle();
				} else {
					// The combined entry highlights itself and greys both other entries; unlike
					// them it leaves movieStatus as it was.
					curLayout = movie_layout;
					movie_layout.setBackgroundColor(getResources().getColor(R.color.common_menu_layer_movie_color));
					menu_hitmovie_layout.setBackgroundColor(0);
					menu_latermovie_layout.setBackgroundColor(0);
					menu_hitmovie_tv.setTextColor(getResources().getColor(R.color.common_menu_layer_movie_color));
					menu_latermovie_tv.setTextColor(getResources().getColor(R.color.common_menu_layer_movie_color));
					setCurMovieAdapter();
					setCurMovieCalendarAdapter();
				}
			}
		});

		title_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title bar always returns from the city panel to the movie view and toggles
				// the menu.
				city_layout.setVisibility(View.GONE);
				close_city_ib.setVisibility(View.GONE);
				current_city_tv.setVisibility(View.VISIBLE);
				movie_sm.toggle();
				title_tv.setText("电影");
				change_ib.setVisibility(View.VISIBLE);
				traceEvent("主页（日历形式）_电影");
			}
		});

		change_ib.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setMovieDisplayStyle(true);
			}
		});

		current_city_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				title_tv.setText("城市");
				city_layout.setVisibility(View.VISIBLE);
				// Records the menu state before a forced open so the matching close handlers can
				// restore it.
				menuOpen = movie_sm.isMenuOpen();
				if (!menuOpen) {
					movie_sm.openMenu();
				}

				close_city_ib.setVisibility(View.VISIBLE);
				change_ib.setVisibility(View.GONE);
				traceEvent("主页（日历形式）_城市");
			}
		});

		close_city_ib.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				title_tv.setText("电影");
				// The menu is closed only if it was closed when the city panel opened.
				if (!menuOpen) {
					movie_sm.closeMenu();
				}
				city_layout.setVisibility(View.GONE);
				close_city_ib.setVisibility(View.GONE);
				change_ib.setVisibility(View.VISIBLE);
			}
		});

		cityListFragment.setOnCityItemClickListener(new OnCityItemClickListener() {

			@Override
			public void onCityItemClick(String cityName) {
				currentCity = cityName;
				current_city_tv.setText(currentCity);
				title_tv.setText("电影");
				if (!menuOpen) {
					movie_sm.closeMenu();
				}
				city_layout.setVisibility(View.GONE);
				close_city_ib.setVisibility(View.GONE);
				current_city_tv.setVisibility(View.VISIBLE);
				change_ib.setVisibility(View.VISIBLE);
				// The list is reloaded only when the picked city differs from the saved one, and
				// the new city is saved first; getMovieList(false) then uses that city's cache if
				// it has one.
				String tempCity = CommonManager.getInstance().getCity(context);
				if (!currentCity.equals(tempCity)) {
					CommonManager.getInstance().saveCity(context, cityName);
					getMovieList(false);
				}
			}
		});

		movie_sm.setOnMenuSlideListener(new OnMenuSlideListener() {

			@Override
			public void onMenuSlideOpen() {
			}

			@Override
			public void onMenuSlideClose() {
				// Closing the menu by sliding resets the title and buttons that the city panel
				// changed.
				title_tv.setText("电影");
				close_city_ib.setVisibility(View.GONE);
				change_ib.setVisibility(View.VISIBLE);
			}
		});

		movieCalendar.setOnEventListener(new OnEventListener() {

			@Override
			public void down(View v, MotionEvent event) {
				// The bottom bar is hidden while the calendar is touched or dragged and comes back
				// on release only if the calendar holds movies.
				bottom_bar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void move(View v, MotionEvent evnet) {
				bottom_bar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void up(View v, MotionEvent event) {
				if (movieCalendar.getMovieList() != null && movieCalendar.getMovieList().size() > 0) {
					bottom_bar.setVisibility(View.VISIBLE);
				} else {
					bottom_bar.setVisibility(View.GONE);
				}
			}

			@Override
			public void selectedItem(int position) {
				// initSelectedMovie sets curPos, so a tap on the bottom bar opens the same movie.
				initSelectedMovie(movieCalendar.getMovieList(), position);
			}

			@Override
			public void focusItemClick(int position) {
				startMovieDetailActivity2(position);
			}
		});

		// Pull-to-refresh always bypasses the cache.
		movie_grid_rgv.setOnRefreshListener(new OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				getMovieList(true);
			}
		});

		// Grid positions index the grid list of the current entry; calendar taps use the calendar
		// lists instead.
		movie_gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startMovieDetailActivity(position);
			}
		});

		none_data_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getMovieList(true);
			}
		});

		// Opens the movie from the current calendar list at curPos, the index last set by
		// initSelectedMovie.
		bottom_bar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startMovieDetailActivity2(curPos);
			}
		});
	}

	/**
	 * 触发back操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen when the starting intent allowed it and returns false;
		// otherwise it exits the app and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canBeBack) {
				finish();
				return false;
			} else {
				exitApp();
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Reports the install: the market values from the app properties (empty strings when missing)
	 * and the device id are sent with caching off, and the response is ignored.
	 */
	protected void followUser() {
		Properties props = FunctionUtil.loadProperties(context);
		String marketCode = props.getProperty("marketCode", "");
		String marketName = props.getProperty("marketName", "");
		String marketUrl = props.getProperty("marketUrl", "");

		ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
		params.add(new ParameterVO("marketCode", marketCode));
		params.add(new ParameterVO("marketName", marketName));
		params.add(new ParameterVO("marketUrl", marketUrl));
		params.add(new ParameterVO("deviceId", FunctionUtil.getDeviceId(context)));
		GalHttpRequest request = GalHttpRequest.requestWithURLSign(context, "http://203.0.113.10:8080/MovieApi/common/downLoadCount.action", params);
		request.setCacheEnable(false);
		request.startAsynRequest(new GalHttpLoadCallBack() {

			@Override
			public void loadSuccess(JSONObject result) {
			}

			@Override
			public void loadFailure(String failureMsg) {
			}
		});
	}

	/**
	 * Waits on a worker thread until the application stops locating, then runs the city check on
	 * the UI thread.
	 */
	private class GetLocationTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Polls every 500 ms; if locating never ends, the task never finishes and
			// onPostExecute never runs.
			while (application.isLocating) {
				SystemClock.sleep(500);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Compares the saved city with the located city; followUser runs on each completion of
			// this task, before the remind check.
			String cityName = CommonManager.getInstance().getCity(context);
			final String locationCity = CommonManager.getInstance().getLocationCity(context);
			// 更新下载次数
			followUser();
			// isRemind lives on the application object, so the prompt is shown at most once across
			// the screens that share it; with an empty saved city it stays false and a later run
			// can still prompt.
			if (!application.isRemind) {
				if (!TextUtils.isEmpty(cityName) && cityName.equals(locationCity)) {
					application.isRemind = true;
				} else if (!TextUtils.isEmpty(cityName) && !cityName.equals(locationCity) && !TextUtils.isEmpty(locationCity)) {
					// Prompts only when both cities are known and differ, and marks the reminder
					// first so that a cancel does not bring the prompt back.
					application.isRemind = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("温馨提示").setMessage("当前城市跟定位城市不一致，是否要切换到当前定位的城市？")
							.setPositiveButton(getResources().getString(R.string.app_ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Accepting saves the located city and forces a network reload
									// for it.
									CommonManager.getInstance().saveCity(context, locationCity);
									currentCity = locationCity;
									getMovieList(true);
									dialog.cancel();
								}
							}).setNegativeButton(getResources().getString(R.string.app_cancel), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					builder.create().show();
				}
			}
		}
	}

	/**
	 * 跳转到详情页面
	 * 
	 * @param position
	 */
	private void startMovieDetailActivity(int position) {
		// Picks the grid list that matches curLayout, passes the whole list plus the position, and
		// logs the movie name, id and city.
		Intent intent = new Intent(context, MovieDetailActivity.class);
		MovieVO movie = null;
		// For the hit entry the list is used only when FunctionUtil's check on the raw array
		// fails; the other entries test their converted list for being non-empty.
		if (curLayout == menu_hitmovie_layout) {
			if (FunctionUtil.judgeJsonArray(hitMoives)) {
			} else {
				intent.putExtra("movieList", curHitMovies);
				movie = curHitMovies.get(position);
				JSONObject trackObj = new JSONObject();
				try {
					trackObj.put("电影名称", movie.getMovieName());
					trackObj.put("电影Id", movie.getMovieId());
					trackObj.put("城市", CommonManager.getInstance().getCity(context));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				traceEvent("主页（日历形式）_查看正在热映", trackObj);
			}
		} else if (curLayout == menu_latermovie_layout) {

			if (curLaterMovies != null && curLaterMovies.size() > 0) {
				intent.putExtra("movieList", curLaterMovies);
				movie = curLaterMovies.get(position);
				JSONObject trackObj = new JSONObject();
				try {
					trackObj.put("电影名称", movie.getMovieName());
					trackObj.put("电影Id", movie.getMovieId());
					trackObj.put("城市", CommonManager.getInstance().getCity(context));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				traceEvent("主页（日历形式）_查看即将上映", trackObj);
			}
		} else if (curLayout == movie_layout) {
			if (curMovies != null && curMovies.size() > 0) {
				intent.putExtra("movieList", curMovies);
				movie = curMovies.get(position);
				JSONObject trackObj = new JSONObject();
				try {
					trackObj.put("电影名称", movie.getMovieName());
					trackObj.put("电影Id", movie.getMovieId());
					trackObj.put("城市", CommonManager.getInstance().getCity(context));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				traceEvent("主页（日历形式）_查看电影", trackObj);
			}
		}
		// The id, status and position are added after the branch, whichever entry supplied the
		// movie.
		intent.putExtra("movieId", movie.getMovieId());
		intent.putExtra("movieStatus", movieStatus);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	/**
	 * Same as startMovieDetailActivity but reads the calendar lists, which are sorted differently
	 * from the grid lists.
	 */
	private void startMovieDetailActivity2(int position) {
		Intent intent = new Intent(context, MovieDetailActivity.class);
		MovieVO movie = null;
		if (curLayout == menu_hitmovie_layout) {
			if (curHitCalendarMovies == null || curHitCalendarMovies.size() <= 0) {
			} else {
				intent.putExtra("movieList", curHitCalendarMovies);
				movie = curHitCalendarMovies.get(position);
				JSONObject trackObj = new JSONObject();
				try {
					trackObj.put("电影名称", movie.getMovieName());
					trackObj.put("电影Id", movie.getMovieId());
					trackObj.put("城市", CommonManager.getInstance().getCity(context));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				traceEvent("主页（日历形式）_查看正在热映", trackObj);
			}
		} else if (curLayout == menu_latermovie_layout) {
			if (curLaterCalendarMovies != null && curLaterCalendarMovies.size() > 0) {
				intent.putExtra("movieList", curLaterCalendarMovies);
				movie = curLaterCalendarMovies.get(position);
				JSONObject trackObj = new JSONObject();
				try {
					trackObj.put("电影名称", movie.getMovieName());
					trackObj.put("电影Id", movie.getMovieId());
					trackObj.put("城市", CommonManager.getInstance().getCity(context));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				traceEvent("主页（日历形式）_查看即将上映", trackObj);
			}
		} else if (curLayout == movie_layout) {
			if (curCalendarMovies != null && curCalendarMovies.size() > 0) {
				intent.putExtra("movieList", curCalendarMovies);
				movie = curCalendarMovies.get(position);
				JSONObject trackObj = new JSONObject();
				try {
					trackObj.put("电影名称", movie.getMovieName());
					trackObj.put("电影Id", movie.getMovieId());
					trackObj.put("城市", CommonManager.getInstance().getCity(context));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				traceEvent("主页（日历形式）_查看电影", trackObj);
			}
		}
		// When the current calendar list is null or empty, movie stays null and a toast replaces
		// the navigation.
		if (movie == null) {
			toastMsg("当前电影信息为空，请检测网络状态！");
		} else {
			intent.putExtra("movieId", movie.getMovieId());
			intent.putExtra("movieStatus", movieStatus);
			intent.putExtra("position", position);
			startActivity(intent);
		}
	}

	/**
	 * Flips between the grid (child 0) and the calendar (child 1), updates the icon to the other
	 * style and saves the choice so that initPage restores it next time.
	 */
	private void setMovieDisplayStyle(boolean flag) {
		if (movie_vf.getDisplayedChild() == DISPLAY_LIST) {
			movie_vf.setDisplayedChild(DISPLAY_CALENDAR);
			change_ib.setImageResource(R.drawable.icon_grid);
			CommonManager.getInstance().saveHomeDisplayStyle(context, DISPLAY_CALENDAR);
		} else {
			movie_vf.setDisplayedChild(DISPLAY_LIST);
			CommonManager.getInstance().saveHomeDisplayStyle(context, DISPLAY_LIST);
			change_ib.setImageResource(R.drawable.icon_calendar);
		}
	}
}
