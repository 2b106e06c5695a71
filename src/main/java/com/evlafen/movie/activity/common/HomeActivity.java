/*
 * Builds the home screen, which shows the current city's now-playing and upcoming movies either as
 * a pull-to-refresh grid or as a calendar widget, swapped inside a ViewFlipper. getMovieList
 * fetches the city's movie JSON from a saved copy or over HTTP, and handerMovieInfo turns it into
 * separate grid lists and calendar lists of MovieVO. The pair superPos and subPos, set from the
 * left two-level menu, decides which lists both views render and which list the detail launches
 * index into. setEvent uses super_layout and sub_layout, which only initPage assigns (through
 * initLeftLayout), so initPage must run before setEvent. GetLocationTask waits for location lookup
 * to finish, reports install data, and may offer to switch to the located city.
 */
package com.evlafen.movie.activity.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.load.CityListFragment2;
import com.evlafen.movie.activity.movie.MovieDetailActivity;
import com.evlafen.movie.adapter.common.HomeMovieGridListAdapter;
import com.evlafen.movie.anim.SubMenuLayout;
import com.evlafen.movie.anim.SuperMenuLayout;
import com.evlafen.movie.anim.SuperMenuVO;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.manager.MovieManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.JSONArrayUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.MovieVO;
import com.evlafen.movie.vo.ParameterVO;
import com.evlafen.movie.widget.MovieCalendar;
import com.evlafen.movie.widget.SlidingMenu;
import com.galhttprequest.GalHttpRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
 * @ClassName: HomeActivity
 * @Description: 主页
 */
public class HomeActivity extends BaseMenuActivity {

	private SlidingMenu movie_sm;
	private FrameLayout menu_layout;
	private LinearLayout main_layout;
	private ImageView menu_arrow_iv;
	private PullToRefreshGridView movie_grid_rgv;
	private GridView movie_gv;
	private View title_layout;
	private TextView current_city_tv;
	private LinearLayout city_layout;
	private ImageButton close_city_ib;
	private TextView title_tv;
	private View none_data_layout;
	private View bottom_bar;
	private ViewFlipper movie_vf;
	private ImageButton change_ib;
	private ImageView smovieImage_iv;
	private ImageView movieImage_iv;
	private TextView movieName_tv;
	private TextView averageScore_tv;
	private TextView tomato_tv;
	private TextView toSee_tv;
	private TextView pubDate_tv;
	private TextView playInfo_tv;
	private TextView minPrice_tv;
	private View playInfo_layout;
	private MovieCalendar movieCalendar;
	// 当前选定的城市名称
	private String currentCity = "";
	// 当前电影的状态 默认是正在上映
	private String movieStatus = "1";
	private HomeMovieGridListAdapter movieAdapter = null;
	/**
	 * Raw arrays from the last successful parse. handerMovieInfo keeps them when it is given null,
	 * so a failed load re-renders the previous data.
	 */
	private JSONArray hitMoives;
	private JSONArray laterMovies;
	private DisplayImageOptions options = null;
	/**
	 * Records whether the sliding menu was already open when the city picker was shown. Closing
	 * the picker only closes the menu if the picker was what opened it.
	 */
	private boolean menuOpen;
	// 城市列表视图
	private CityListFragment2 cityListFragment = null;
	/**
	 * Toast text shown when a non-movie first-level menu entry is picked.
	 */
	private String tips = "即将登场，敬请期待";
	/**
	 * The grid lists (cur*Movies) and the calendar lists (cur*CalendarMovies) come from separate
	 * conversion calls. The grid lists are sorted by schedule count, while the calendar lists are
	 * sorted by release date.
	 */
	private ArrayList<MovieVO> curHitMovies = null;
	private ArrayList<MovieVO> curLaterMovies = null;
	private ArrayList<MovieVO> curMovies = null;
	private ArrayList<MovieVO> curHitCalendarMovies = null;
	private ArrayList<MovieVO> curLaterCalendarMovies = null;
	private ArrayList<MovieVO> curCalendarMovies = null;

	// 列表
	private int DISPLAY_LIST = 0;
	// 日期
	private int DISPLAY_CALENDAR = 1;
	/**
	 * Index of the ViewFlipper child: 0 is the grid, 1 is the calendar.
	 */
	private int DISPLAY_WHICH = DISPLAY_LIST;
	// 当前电影的位置
	private int curPos = 0;

	// 左侧，电影菜单
	private SuperMenuLayout super_layout;
	private SubMenuLayout sub_layout;
	// 一级菜单位置
	private int POS_MOVIE = 0;
	/**
	 * Only POS_MOVIE is ever compared against; picking any other position just shows the tips
	 * toast.
	 */
	private int POS_DRAMA = 1;
	private int POS_SPEECH = 2;
	private int POS_CONCERT = 3;
	private int POS_TALES = 4;
	private int POS_OTHER = 5;

	// 当前位置、默认在电影列表
	private int superPos = POS_MOVIE;// 一级菜单
	/**
	 * Second-level index inside the movie menu. 1 means both lists combined, 2 means now playing
	 * and 3 means upcoming. The default of 2 matches movieStatus "1".
	 */
	private int subPos = 2;// 二级菜单
	private ArrayList<SuperMenuVO> superMenus = null;
	private ArrayList<String> movieItems = null;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.common_home);
		// 初始化视图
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
		// For the upcoming tab the list is reloaded with refrush false, so a saved copy for the
		// city is re-rendered without a network call whenever one exists.
		if ("2".equals(movieStatus)) {
			getMovieList(false);
		}
	}

	/**
	 * 获取this的控件时，调用此方法
	 */
	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		// The city picker comes from the layout; setEvent attaches its click listener.
		cityListFragment = (CityListFragment2) getSupportFragmentManager()
				.findFragmentById(R.id.cityListFragment);
		movie_sm = (SlidingMenu) findViewById(R.id.movie_sm);
		menu_layout = (FrameLayout) findViewById(R.id.menu_layout);
		main_layout = (LinearLayout) findViewById(R.id.main_layout);
		menu_arrow_iv = (ImageView) findViewById(R.id.menu_arrow_iv);
		movie_grid_rgv = (PullToRefreshGridView) findViewById(R.id.movie_grid_rgv);
		// Adapters and item clicks go on the inner GridView; the refresh listener goes on the
		// pull-to-refresh wrapper.
		movie_gv = movie_grid_rgv.getRefreshableView();
		title_layout = findViewById(R.id.title_layout);
		current_city_tv = (TextView) findViewById(R.id.current_city_tv);
		city_layout = (LinearLayout) findViewById(R.id.city_layout);
		close_city_ib = (ImageButton) findViewById(R.id.close_city_ib);
		title_tv = (TextView) findViewById(R.id.title_tv);
		none_data_layout = findViewById(R.id.none_data_layout);
		bottom_bar = findViewById(R.id.bottom_bar);
		movie_vf = (ViewFlipper) findViewById(R.id.movie_vf);
		change_ib = (ImageButton) findViewById(R.id.change_ib);
		smovieImage_iv = (ImageView) findViewById(R.id.smovieImage_iv);
		movieImage_iv = (ImageView) findViewById(R.id.movieImage_iv);
		movieName_tv = (TextView) findViewById(R.id.movieName_tv);
		averageScore_tv = (TextView) findViewById(R.id.averageScore_tv);
		tomato_tv = (TextView) findViewById(R.id.tomato_tv);
		toSee_tv = (TextView) findViewById(R.id.toSee_tv);
		pubDate_tv = (TextView) findViewById(R.id.pubDate_tv);
		playInfo_tv = (TextView) findViewById(R.id.playInfo_tv);
		minPrice_tv = (TextView) findViewById(R.id.minPrice_tv);
		playInfo_layout = findViewById(R.id.playInfo_layout);
		movieCalendar = (MovieCalendar) findViewById(R.id.movieCalendar);
	}

	@Override
	protected void initPage() {
		super.initPage();
		// Stub image plus memory and disc caching, shared by both poster loads in
		// initSelectedMovie.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.transparent).cacheInMemory()
				.cacheOnDisc().build();
		currentCity = CommonManager.getInstance().getCity(context);
		// Read by onKeyDown to choose between finishing this screen and exiting the app.
		canBeBack = getIntent().getBooleanExtra("canBeBack", false);

		movie_sm.initView1(display, menu_layout, menu_arrow_iv, main_layout);
		movie_sm.setSlideOpenMenu(true);
		ViewGroup.LayoutParams lp1 = city_layout.getLayoutParams();
		int menuMargin = (int) context.getResources().getDimension(
				R.dimen.common_menu_margin);
		// The city panel fills the screen minus the menu margin; for example a 720 px wide display
		// with a 60 px margin gives 660 px.
		lp1.width = display.getWidth() - menuMargin;
		city_layout.setLayoutParams(lp1);

		// 初始化显示方式
		DISPLAY_WHICH = CommonManager.getInstance().getHomeDisplayStyle(context);
		// The saved style selects the flipper child, and the button icon shows the other mode the
		// user can switch to.
		movie_vf.setDisplayedChild(DISPLAY_WHICH);
		if (DISPLAY_LIST == DISPLAY_WHICH) {
			change_ib.setImageResource(R.drawable.icon_calendar);
		} else if (DISPLAY_CALENDAR == DISPLAY_WHICH) {
			change_ib.setImageResource(R.drawable.icon_grid);
		}

		// The first render branches on the default superPos 0 and subPos 2, so it shows
		// now-playing movies in both views.
		getMovieList(false);
		new GetLocationTask().execute();

		checkVersion();
		// 设置默认数据
		initLeftLayout();
		// Fills the sub menu with the default first-level entry's items and hides the first-level
		// menu. This needs the references assigned by initLeftLayout just above.
		sub_layout.addItem(super_layout.getSuperMenu(superPos), superPos);
		super_layout.setVisibility(View.GONE, sub_layout.getSelectedItem());
	}

	private void initLeftLayout() {
		super_layout = (SuperMenuLayout) findViewById(R.id.super_layout);
		sub_layout = (SubMenuLayout) findViewById(R.id.sub_layout);
		setSuperMenuItems();
	}

	/**
	 * 设置一级标题的选项
	 */
	private void setSuperMenuItems() {
		// 电影
		superMenus = new ArrayList<SuperMenuVO>();
		movieItems = new ArrayList<String>();
		movieItems.add("正在热映");
		movieItems.add("即将上映");
		// The order of entries in superMenus is the position that menu clicks report as
		// superPosition, and the sub-menu handler uses it to index back into this list. Only the
		// movie entry carries sub-items.
		superMenus.add(new SuperMenuVO(R.color.common_menu_layer_movie_color,
				"电影", 2, movieItems));
		// 话剧
		superMenus.add(new SuperMenuVO(R.color.common_menu_layer_drama_color,
				"话剧", null));
		// 演唱会
		superMenus.add(new SuperMenuVO(R.color.common_menu_layer_show_color,
				"演唱会", null));
		// 音乐会
		superMenus.add(new SuperMenuVO(R.color.common_menu_layer_concert_color,
				"音乐会", null));
		// 童话剧
		superMenus
				.add(new SuperMenuVO(R.color.common_menu_layer_fairy_tales_color,
						"童话剧", null));
		// 其他
		superMenus.add(new SuperMenuVO(R.color.common_menu_layer_other_color,
				"其他", null));
		super_layout.addItems(superMenus);
	}

	/**
	 * Takes the saved per-city JSON when one exists and refrush is false; otherwise it requests
	 * the list over HTTP. For example, a pull-to-refresh passes true and so always goes to the
	 * network when one is available.
	 */
	private void getMovieList(boolean refrush) {
		current_city_tv.setText(currentCity);
		String movies = MovieManager.getInstance()
				.getMovieList(context, currentCity);
		if (!TextUtils.isEmpty(movies) && !refrush) {
			try {
				JSONObject movieInfo = new JSONObject(movies);
				handerMovieInfo(movieInfo);
			} catch (JSONException e) {
				// On a parse failure only a toast is shown; the lists and views keep their
				// previous contents.
				toastMsg(context.getString(R.string.error_parse));
			}
		} else {
			if (!NetworkHelper.isNetworkAvailable(context)) {
				// Ends any pull-to-refresh spinner; the current display stays as it is.
				refreshComplete();
				toastMsg(context.getString(R.string.error_network));
			} else {
				// Empties the grid while the request is in flight.
				movie_gv.setAdapter(null);
				ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
				params.add(new ParameterVO("cityName", currentCity));
				final ProgressDialog progressDialog = FunctionUtil
						.getLoadDataDialog(context);

				GalHttpRequest request = GalHttpRequest.requestWithURLSign(
						context,
						"http://203.0.113.10:8080/MovieApi/movie/getPlayMovieList2.action",
						params);
				progressDialog.show();
				request.setWriteTocache(true);
				request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

					@Override
					public void loadSuccess(JSONObject result) {
						progressDialog.hide();

						if (refrush) {
							// The "update finished" toast appears only for forced refreshes,
							// placed below the top bar.
							startToast(
									(int) getResources()
											.getDimension(
													R.dimen.common_top_bar_height),
									"数据更新完毕");
						}

						refreshComplete();
						// The "data" object is saved under the current city, so a later
						// getMovieList(false) for that city can render it without a network call.
						JSONObject movieInfo = result.optJSONObject("data");
						MovieManager.getInstance().saveMovieList(context,
								currentCity, movieInfo.toString());
						handerMovieInfo(movieInfo);
					}

					@Override
					public void loadFailure(String failureMsg) {
						toastMsg(failureMsg);
						progressDialog.hide();
						refreshComplete();
						// Passing null re-renders the previously parsed arrays into the grid that
						// was emptied before the request. With nothing parsed yet, the views show
						// the no-data state.
						handerMovieInfo(null);
					}
				});
			}
		}
	}

	private void refreshComplete() {
		movie_grid_rgv.onRefreshComplete();
	}

	private void handerMovieInfo(JSONObject movieInfo) {
		if (movieInfo != null) {
			hitMoives = movieInfo.optJSONArray("hitMovies");
			laterMovies = movieInfo.optJSONArray("laterMovies");
		}

		// 换为普通电影数据
		curHitMovies = JSONArrayUtil.swicthMovieArrayToObjects(hitMoives, "1");
		// The second argument is "1" for the now-playing array and "2" for the upcoming one, the
		// same status values that initSelectedMovie tests.
		curLaterMovies = JSONArrayUtil
				.swicthMovieArrayToObjects(laterMovies, "2");

		// 换为日历数据
		curHitCalendarMovies = JSONArrayUtil.swicthMovieArrayToObjects(
				hitMoives, "1");
		// Converted a second time, separately from the grid lists.
		curLaterCalendarMovies = JSONArrayUtil.swicthMovieArrayToObjects(
				laterMovies, "2");

		// Only the movie menu renders anything. The subPos branches mirror the sub-menu click
		// handler.
		if (superPos == 0) {
			if (subPos == 1) {
				setCurMovieAdapter();
				setCurMovieCalendarAdapter();

			} else if (subPos == 2) {
				setCurHitMoviesAdapter();

				setCurHitCalendarAdapter();

			} else if (subPos == 3) {
				setCurLaterMoviesAdapter();

				setCurLaterCalendarAdapter();

			}
		}
	}

	/**
	 * 绘制当前页面的日历视图(正在热映)
	 */
	private void setCurHitCalendarAdapter() {
		if (curHitCalendarMovies != null && curHitCalendarMovies.size() > 0) {
			// MovieVO.SORTTYPE is a static field shared by every sort in this class, so each
			// method sets it just before its Collections.sort call.
			MovieVO.SORTTYPE = MovieVO.SORT_BY_PUBDATE_DSC;
			Collections.sort(curHitCalendarMovies);
			movieCalendar.setCalendarData(curHitCalendarMovies);
		} else {
			// An empty list rather than null clears the calendar. initSelectedMovie then finds
			// position 0 out of range and shows the no-data layout.
			movieCalendar.setCalendarData(new ArrayList<MovieVO>());
		}
		initSelectedMovie(curHitCalendarMovies, 0);
	}

	/**
	 * 绘制当前页面的日历视图(即将上映)
	 */
	private void setCurLaterCalendarAdapter() {
		if (curLaterCalendarMovies != null && curLaterCalendarMovies.size() > 0) {
			MovieVO.SORTTYPE = MovieVO.SORT_BY_PUBDATE_ASC;
			Collections.sort(curLaterCalendarMovies);
			movieCalendar.setCalendarData(curLaterCalendarMovies);
			initSelectedMovie(curLaterCalendarMovies, 0);
		} else {
			movieCalendar.setCalendarData(new ArrayList<MovieVO>());
		}
		initSelectedMovie(curLaterCalendarMovies, 0);
	}

	/**
	 * 绘制当前页面的日历视图(正在热映+即将上映)
	 */
	private void setCurMovieCalendarAdapter() {
		// The combined calendar list holds all now-playing entries plus at most the first 10
		// upcoming ones, unsorted. For example, 8 now playing and 15 upcoming give 18 entries.
		if (curCalendarMovies != null) {
			curCalendarMovies.clear();
		}
		// A new list object is built on each call.
		curCalendarMovies = new ArrayList<MovieVO>();
		if (curHitCalendarMovies != null && curHitCalendarMovies.size() > 0) {
			curCalendarMovies.addAll(curHitCalendarMovies);
		}
		if (curLaterCalendarMovies != null && curLaterCalendarMovies.size() > 0) {
			if (curLaterCalendarMovies.size() > 10) {
				curCalendarMovies.addAll(curLaterCalendarMovies.subList(0, 10));
			} else {
				curCalendarMovies.addAll(curLaterCalendarMovies);
			}
		}
		movieCalendar.setCalendarData(curCalendarMovies);
		initSelectedMovie(curCalendarMovies, 0);
	}

	/**
	 * 绘制当前页面的电影列表视图(正在热映+即将上映)
	 */
	public void setCurMovieAdapter() {
		if (curMovies != null) {
			curMovies.clear();
		}
		// The same combination is used for the grid: all now playing plus the first 10 upcoming,
		// in conversion order.
		curMovies = new ArrayList<MovieVO>();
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

	/**
	 * 绘制当然页面电影列表视图（正在热映）
	 */
	public void setCurHitMoviesAdapter() {
		movie_gv.setAdapter(null);
		if (curHitMovies != null && curHitMovies.size() > 0) {
			// The grid shows now-playing movies ordered by schedule count.
			MovieVO.SORTTYPE = MovieVO.SORT_BY_SCHEDULECOUNT;
			Collections.sort(curHitMovies);
		} else {
			toastMsg("暂无播放的电影");
			// An empty list replaces null, so the adapter and startMovieDetailActivity always get
			// a list object.
			curHitMovies = new ArrayList<MovieVO>();
		}
		setAdapter(curHitMovies);
	}

	/**
	 * 绘制当前页面电影列表视图（即将上映）
	 */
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
		// A new adapter is built on each call, using the image loader inherited from the base
		// activity.
		movieAdapter = new HomeMovieGridListAdapter(context, data, imageLoader);
		movie_gv.setAdapter(movieAdapter);
	}

	/**
	 * 初始化选中的电影，给底部列表赋值
	 * 
	 * @param movieList
	 * @param pos
	 */
	private void initSelectedMovie(ArrayList<MovieVO> movieList, int pos) {
		// Stored before the bounds check; the bottom-bar click opens the movie at curPos.
		curPos = pos;
		// A null list or a position at or past the end goes to the no-data branch.
		if (movieList != null && pos < movieList.size()) {
			none_data_layout.setVisibility(View.GONE);
			bottom_bar.setVisibility(View.VISIBLE);
			MovieVO movie = movieList.get(pos);

			String imageUrl = movie.getImageUrl();
			if (TextUtils.isEmpty(imageUrl)) {
				// With an empty URL only the small image is reset; the large image keeps whatever
				// it showed last.
				smovieImage_iv.setBackgroundResource(R.drawable.transparent);
			} else {
				// 小图在文件名前加 "s"
				int _pos = imageUrl.lastIndexOf("/") + 1;
				// The small-image path inserts "s" before the file name, so "p/a/x.jpg" becomes
				// "p/a/sx.jpg". With no slash, lastIndexOf gives -1, _pos is 0 and "s" is prefixed
				// to the whole path. Both images load from the same fixed static prefix.
				String sImageUrl = imageUrl.substring(0, _pos) + "s"
						+ imageUrl.substring(_pos);
				imageLoader.displayImage("http://static.movies.example/static/"
						+ sImageUrl, smovieImage_iv, options, context);
				imageLoader.displayImage("http://static.movies.example/static/"
						+ imageUrl, movieImage_iv, options, context);
			}

			String scoreNoneStr = "暂无评分";
			String score = movie.getAverageScore();
			if (!TextUtils.isEmpty(score)) {
				// A single-character score gets ".0" appended, so "8" becomes "8.0". An empty
				// score, or one that becomes "0.0" (from "0" or "0.0"), shows the no-score text.
				if (score.length() == 1) {
					score += ".0";
				}
			} else {
				score = scoreNoneStr;
			}

			if (!TextUtils.isEmpty(score) && "0.0".equals(score)) {
				score = scoreNoneStr;
			}

			movieName_tv.setText(movie.getMovieName());
			averageScore_tv.setText("豆瓣评分：" + score);

			String tomatoScore = movie.getTomatoScore();
			// Emptiness is tested on the text returned by FunctionUtil.specialStringToText, but
			// when it is not empty the raw value is displayed.
			if (TextUtils.isEmpty(FunctionUtil.specialStringToText(tomatoScore))) {
				tomatoScore = "暂无";
			}
			tomato_tv.setText("烂番茄评分：" + tomatoScore);

			// This local shadows the field. Status "1" shows the cinema count, the schedule count
			// (formatted into a string resource) and the minimum price. Any other status shows the
			// want-to-see count and the release date instead.
			String movieStatus = movie.getMovieStatus();
			if ("1".equals(movieStatus)) {
				playInfo_layout.setVisibility(View.VISIBLE);
				averageScore_tv.setVisibility(View.VISIBLE);
				toSee_tv.setVisibility(View.GONE);
				pubDate_tv.setVisibility(View.GONE);
				int cinemaCount = movie.getCinemaCount();
				int scheduleCount = movie.getScheduleCount();
				playInfo_tv.setText(String.format(context.getResources()
						.getString(R.string.common_home_count_tv), cinemaCount,
						scheduleCount));
				minPrice_tv.setText("￥" + movie.getMinPrice());
			} else {
				playInfo_layout.setVisibility(View.GONE);
				averageScore_tv.setVisibility(View.GONE);
				toSee_tv.setVisibility(View.VISIBLE);
				pubDate_tv.setVisibility(View.VISIBLE);
				int toSeePeople = movie.getToSeePeople();
				String formatStr = String.format(context.getResources()
						.getString(R.string.common_home_to_see_tv), toSeePeople);
				toSee_tv.setText(formatStr);
				pubDate_tv.setText("上映日期：" + movie.getPubDate());
			}
		} else {
			// The no-data layout is clickable and forces a network reload.
			none_data_layout.setVisibility(View.VISIBLE);
			bottom_bar.setVisibility(View.GONE);
			smovieImage_iv.setBackgroundResource(R.drawable.transparent);
			movieImage_iv
					.setBackgroundResource(R.drawable.movie_calendar_default_bg);
		}
	}

	/**
	 * 为控件绑定监听事件
	 */
	@Override
	protected void setEvent() {
		super.setEvent();
		super_layout
				.setOnItemClickListener(new SuperMenuLayout.OnItemClickListener() {

					@Override
					public void onItemClick(int position) {
						// Loads the chosen first-level entry's items into the sub menu, then hides
						// the first-level menu.
						sub_layout.addItem(
								super_layout.getSuperMenu(position), position);
						super_layout.setVisibility(View.GONE,
								sub_layout.getSelectedItem());
					}
				});

		sub_layout.setOnItemClickListener(new SubMenuLayout.OnItemClickListener() {

			@Override
			public void onItemClick(int superPosition, int position) {
				// Sub-menu position 0 returns to the first-level menu; every other position is a
				// selection.
				if (position == 0) {
					super_layout.setVisibility(View.VISIBLE,
							sub_layout.getSelectedItem());
				} else {
					superPos = superPosition;
					if (superPos == POS_MOVIE) {

						subPos = position;
						// Maps the selection to a status (1 to "3", 2 to "1", 3 to "2") and
						// re-renders both views from the already converted lists, without any
						// network call.
						if (subPos == 1) {
							movieStatus = "3";
							setCurMovieAdapter();
							setCurMovieCalendarAdapter();
						} else if (subPos == 2) {
							movieStatus = "1";
							setCurHitMoviesAdapter();
							setCurHitCalendarAdapter();
						} else if (subPos == 3) {
							movieStatus = "2";
							setCurLaterMoviesAdapter();
							setCurLaterCalendarAdapter();
						}
						// Stores the selection in the menu entry so it can be shown as selected
						// again later.
						superMenus.get(superPosition)
								.setDefaultSubSelectedElement(subPos);
					} else {
						// 其他项的电影列表，不需要设置
						toastMsg(tips);
						// For a non-movie entry superPos is reset while subPos is left unchanged,
						// so the movie lists and detail launches keep their previous selection.
						superPos = POS_MOVIE;
					}
				}

			}
		});

		title_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the title hides the city panel, shows the city label and toggles the
				// sliding menu.
				city_layout.setVisibility(View.GONE);
				close_city_ib.setVisibility(View.GONE);
				current_city_tv.setVisibility(View.VISIBLE);
				movie_sm.toggle();
				title_tv.setText("电影");
				change_ib.setVisibility(View.VISIBLE);
				traceEvent("主页（日历形式）_电影");
			}
		});

		change_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setMovieDisplayStyle(true);
			}
		});

		current_city_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				title_tv.setText("城市");
				city_layout.setVisibility(View.VISIBLE);
				// Captured before openMenu, so the close paths can tell whether the picker opened
				// the menu.
				menuOpen = movie_sm.isMenuOpen();
				if (!menuOpen) {
					movie_sm.openMenu();
				}
				close_city_ib.setVisibility(View.VISIBLE);
				change_ib.setVisibility(View.GONE);
				traceEvent("主页（日历形式）_城市");
			}
		});

		close_city_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				title_tv.setText("电影");

				if (!menuOpen) {
					movie_sm.closeMenu();
				}
				city_layout.setVisibility(View.GONE);
				close_city_ib.setVisibility(View.GONE);
				change_ib.setVisibility(View.VISIBLE);
			}
		});

		cityListFragment
				.setOnCityItemClickListener(new CityListFragment2.OnCityItemClickListener() {

					@Override
					public void onCityItemClick(String cityName) {
						title_tv.setText("电影");

						if (!menuOpen) {
							movie_sm.closeMenu();
						}
						city_layout.setVisibility(View.GONE);
						close_city_ib.setVisibility(View.GONE);
						current_city_tv.setVisibility(View.VISIBLE);
						change_ib.setVisibility(View.VISIBLE);
						// A name ending in "..." is treated as an unresolved location entry: a
						// toast is shown and the city is not changed.
						if (cityName.endsWith("...")) {
							toastMsg("未能获取到当前城市信息，切换失败!");
						} else {
							currentCity = cityName;
							current_city_tv.setText(currentCity);
							String tempCity = CommonManager.getInstance()
									.getCity(context);
							// The list is reloaded only when the chosen city differs from the
							// saved one. getMovieList(false) then uses that city's saved copy if
							// one exists.
							if (!currentCity.equals(tempCity)) {
								CommonManager.getInstance().saveCity(context,
										cityName);
								getMovieList(false);
							}
						}
					}
				});

		movie_sm.setOnMenuSlideListener(new SlidingMenu.OnMenuSlideListener() {

			@Override
			public void onMenuSlideOpen() {
			}

			@Override
			public void onMenuSlideClose() {
				// Resets the title and the buttons; the city panel's visibility is not touched
				// here.
				title_tv.setText("电影");

				close_city_ib.setVisibility(View.GONE);
				change_ib.setVisibility(View.VISIBLE);
			}
		});

		movieCalendar.setOnEventListener(new MovieCalendar.OnEventListener() {

			@Override
			public void down(View v, MotionEvent event) {
				// During a calendar drag the bottom bar is hidden with INVISIBLE, which keeps its
				// layout space. On release it is shown again only if the calendar holds movies.
				bottom_bar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void move(View v, MotionEvent evnet) {
				bottom_bar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void up(View v, MotionEvent event) {
				if (movieCalendar.getMovieList() != null
						&& movieCalendar.getMovieList().size() > 0) {
					bottom_bar.setVisibility(View.VISIBLE);
				} else {
					bottom_bar.setVisibility(View.GONE);
				}

			}

			@Override
			public void selectedItem(int position) {
				// The index refers to the calendar's own list.
				initSelectedMovie(movieCalendar.getMovieList(), position);
			}

			@Override
			public void focusItemClick(int position) {
				// startMovieDetailActivity2 indexes the calendar list chosen by subPos, so it
				// relies on the calendar keeping the order of the list that was passed to
				// setCalendarData.
				startMovieDetailActivity2(position);
			}
		});

		movie_grid_rgv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// A pull always forces a network reload.
						getMovieList(true);
					}
				});

		movie_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startMovieDetailActivity(position);
			}
		});

		none_data_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMovieList(true);
			}
		});

		bottom_bar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startMovieDetailActivity2(curPos);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back either finishes this screen (returning false) or exits the app (returning true);
		// every other key goes to the base class.
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canBeBack) {
				finish();
				flag = false;
			} else {
				exitApp();
				flag = true;
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 关注用户
	 */
	protected void followUser() {
		// Channel values missing from the properties become empty strings. They are sent along
		// with the device id, caching is turned off for the request, and both callbacks ignore the
		// result. The call is made each time GetLocationTask completes.
		Properties props = FunctionUtil.loadProperties(context);
		String marketCode = props.getProperty("marketCode", "");
		String marketName = props.getProperty("marketName", "");
		String marketUrl = props.getProperty("marketUrl", "");
		//向服务端上报渠道和设备信息
		ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
		params.add(new ParameterVO("marketCode", marketCode));
		params.add(new ParameterVO("marketName", marketName));
		params.add(new ParameterVO("marketUrl", marketUrl));
		params.add(new ParameterVO("deviceId", FunctionUtil.getDeviceId(context)));
		GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
				"http://203.0.113.10:8080/MovieApi/common/downLoadCount.action",
				params);
		request.setCacheEnable(false);
		request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

			@Override
			public void loadSuccess(JSONObject result) {
			}

			@Override
			public void loadFailure(String failureMsg) {
			}
		});
	}
	
	/**
	 * 启动电影详情页面
	 *
	 * @param position
	 */
	private void startMovieDetailActivity(int position) {
		// Launches the detail screen for a grid position. The list is chosen by subPos and passed
		// whole together with the position. If the list is empty or null, or the movie menu is not
		// active, a toast is shown instead.
		Intent intent = new Intent(context, MovieDetailActivity.class);
		MovieVO movie = null;
		if (superPos == POS_MOVIE) {
			if (subPos == 1) {

				if (curMovies != null && curMovies.size() > 0) {
					intent.putExtra("movieList", curMovies);
					movie = curMovies.get(position);

					// The tracking payload holds the movie name, movie id and saved city; a
					// JSONException is only printed.
					JSONObject trackObj = new JSONObject();
					try {
						trackObj.put("电影名称", movie.getMovieName());
						trackObj.put("电影Id", movie.getMovieId());
						trackObj.put("城市",
								CommonManager.getInstance().getCity(context));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					traceEvent("主页（日历形式）_查看电影", trackObj);
				}
			} else if (subPos == 2) {

				if (curHitMovies != null && curHitMovies.size() > 0) {
					intent.putExtra("movieList", curHitMovies);
					movie = curHitMovies.get(position);
					JSONObject trackObj = new JSONObject();
					try {
						trackObj.put("电影名称", movie.getMovieName());
						trackObj.put("电影Id", movie.getMovieId());
						trackObj.put("城市",
								CommonManager.getInstance().getCity(context));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					traceEvent("主页（日历形式）_查看正在热映", trackObj);
				}
			} else if (subPos == 3) {

				if (curLaterMovies != null && curLaterMovies.size() > 0) {
					intent.putExtra("movieList", curLaterMovies);
					movie = curLaterMovies.get(position);
					JSONObject trackObj = new JSONObject();
					try {
						trackObj.put("电影名称", movie.getMovieName());
						trackObj.put("电影Id", movie.getMovieId());
						trackObj.put("城市",
								CommonManager.getInstance().getCity(context));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					traceEvent("主页（日历形式）_查看即将上映", trackObj);
				}
			}
		}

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
	 * 启动电影详情页面
	 *
	 * @param position
	 */
	private void startMovieDetailActivity2(int position) {
		// Calendar counterpart of startMovieDetailActivity: it indexes the calendar lists and is
		// used by calendar focus clicks and by the bottom bar.
		Intent intent = new Intent(context, MovieDetailActivity.class);
		MovieVO movie = null;
		System.out.println("superPos = " + superPos + ",subPos = " + subPos);
		System.out.println("position = " + position);
		if (superPos == POS_MOVIE) {
			if (subPos == 1) {

				if (curCalendarMovies != null && curCalendarMovies.size() > 0) {
					intent.putExtra("movieList", curCalendarMovies);
					movie = curCalendarMovies.get(position);

					JSONObject trackObj = new JSONObject();
					try {
						trackObj.put("电影名称", movie.getMovieName());
						trackObj.put("电影Id", movie.getMovieId());
						trackObj.put("城市",
								CommonManager.getInstance().getCity(context));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					traceEvent("主页（日历形式）_查看电影", trackObj);
				}
			} else if (subPos == 2) {

				if (curHitCalendarMovies != null
						&& curHitCalendarMovies.size() > 0) {
					intent.putExtra("movieList", curHitCalendarMovies);
					movie = curHitCalendarMovies.get(position);
					JSONObject trackObj = new JSONObject();
					try {
						trackObj.put("电影名称", movie.getMovieName());
						trackObj.put("电影Id", movie.getMovieId());
						trackObj.put("城市",
								CommonManager.getInstance().getCity(context));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					traceEvent("主页（日历形式）_查看正在热映", trackObj);
				}
			} else if (subPos == 3) {

				if (curLaterCalendarMovies != null
						&& curLaterCalendarMovies.size() > 0) {
					intent.putExtra("movieList", curLaterCalendarMovies);
					movie = curLaterCalendarMovies.get(position);
					JSONObject trackObj = new JSONObject();
					try {
						trackObj.put("电影名称", movie.getMovieName());
						trackObj.put("电影Id", movie.getMovieId());
						trackObj.put("城市",
								CommonManager.getInstance().getCity(context));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					traceEvent("主页（日历形式）_查看即将上映", trackObj);
				}
			}
		}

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
	 * 设置首页的显示方式（日历和列表直接的切换）
	 */
	private void setMovieDisplayStyle(boolean flag) {
		// The next mode is decided from the child currently shown, not from DISPLAY_WHICH. The
		// choice is saved so initPage restores it on the next launch.
		if (movie_vf.getDisplayedChild() == DISPLAY_LIST) {
			movie_vf.setDisplayedChild(DISPLAY_CALENDAR);
			change_ib.setImageResource(R.drawable.icon_grid);

			CommonManager.getInstance().saveHomeDisplayStyle(context,
					DISPLAY_CALENDAR);
		} else {
			movie_vf.setDisplayedChild(DISPLAY_LIST);
			CommonManager.getInstance()
					.saveHomeDisplayStyle(context, DISPLAY_LIST);
			change_ib.setImageResource(R.drawable.icon_calendar);
		}
	}

	/**
	 * Runs once per initPage call. It waits off the UI thread for location lookup to finish, then
	 * compares the saved city with the located one on the UI thread.
	 */
	private class GetLocationTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Polls application.isLocating every 500 ms until it turns false.
			while (application.isLocating) {
				SystemClock.sleep(500);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			final String cityName = CommonManager.getInstance().getCity(context);
			final String locationCity = CommonManager.getInstance()
					.getLocationCity(context);
			//关注用户
			followUser();
			// If both cities match, the reminder is marked as done and no dialog appears. If they
			// differ and a located city exists, a dialog offers to switch. If either city is
			// empty, isRemind stays false, so a later run can still prompt.
			if (!application.isRemind) {
				if (!TextUtils.isEmpty(cityName)
						&& cityName.equals(locationCity)) {
					application.isRemind = true;
				} else if (!TextUtils.isEmpty(cityName)
						&& !cityName.equals(locationCity)
						&& !TextUtils.isEmpty(locationCity)) {
					application.isRemind = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("温馨提示")
							.setMessage("当前城市跟定位城市不一致，是否要切换到当前定位的城市？")
							.setPositiveButton(
									HomeActivity.this.getResources()
											.getString(R.string.app_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Accepting saves the located city, makes it current
											// and forces a network reload for it.
											CommonManager.getInstance()
													.saveCity(context,
															locationCity);
											currentCity = locationCity;
											getMovieList(true);
											dialog.cancel();
										}
									})
							.setNegativeButton(
									HomeActivity.this.getResources().getString(
											R.string.app_cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});
					builder.create().show();
				}
			}
		}

	}
}
