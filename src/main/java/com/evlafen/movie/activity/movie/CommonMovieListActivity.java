/*
 * Shows a movie list in one of two modes, chosen by the "searching" intent extra. In browse mode
 * it loads hit and upcoming arrays for the user's city, from MovieManager's cached JSON string or
 * else from the server, and shows the array that movieStatus selects. Tapping a row packs that
 * movie into a MovieInfoVO and returns it through setResult. In search mode it pages keyword
 * results from the server, appending pages as the list reaches its end, and a tap opens the search
 * detail screen. setEvent reads ac_movie_lv and movieStatusPopMenu, so initPage must run before
 * it.
 */
package com.evlafen.movie.activity.movie;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.user.InviteActivity;
import com.evlafen.movie.adapter.movie.CommonMovieListAdapter;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.manager.MovieManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.MovieInfoVO;
import com.evlafen.movie.vo.ParameterVO;
import com.evlafen.movie.widget.SimplePopMenu;
import com.evlafen.movie.widget.SimplePopMenu.OnPopmenuItemClickListener;
import com.galhttprequest.GalHttpRequest;
import com.galhttprequest.GalHttpRequest.GalHttpLoadCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonMovieListActivity extends BaseMenuActivity {
	private ImageButton left_ib, right_ib;
	private Button current_btn, hit_btn, later_btn;
	private PullToRefreshListView movie_lv;
	private CommonMovieListAdapter movieAdapter;
	private boolean searching;
	private String keyword;
	private TextView movie_status_tv,movie_status_tv2;
	private SimplePopMenu movieStatusPopMenu;
	/**
	 * Status codes held in movieStatus and copied into the MovieInfoVO returned to the caller.
	 */
	private final static String HIT_MOVIE = "1";
	private final static String LATER_MOVIE = "2";
	/**
	 * Selects which of hitMoives or laterMovies the adapter shows; it starts on hit movies to
	 * match current_btn.
	 */
	private String movieStatus = HIT_MOVIE;
	/**
	 * Last arrays read from the cache or the server, replaced as a pair on every browse load.
	 */
	private JSONArray hitMoives,laterMovies;
	/**
	 * Paging state for search mode only: pageIndex is the next page to ask for and totalPage comes
	 * from the server. The initial totalPage of 1 lets the first request through the pageIndex <
	 * totalPage guard.
	 */
	private int pageIndex = 0, pageSize = 10, totalPage = 1;
	/**
	 * Inner ListView wrapped by the pull-to-refresh view; the adapter and item clicks are attached
	 * here rather than on movie_lv.
	 */
	private ListView ac_movie_lv;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_movie_list);
		setUpViews();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void getViewFromPage() {
		super.getViewFromPage();
		left_ib = (ImageButton) findViewById(R.id.left_ib);
		right_ib = (ImageButton) findViewById(R.id.right_ib);
		hit_btn = (Button) findViewById(R.id.hit_btn);
		later_btn = (Button)findViewById(R.id.later_btn);
		movie_lv = (PullToRefreshListView) findViewById(R.id.movie_lv);
		movie_status_tv = (TextView) findViewById(R.id.movie_status_tv);
		movie_status_tv2 = (TextView)findViewById(R.id.movie_status_tv2);
	}

	protected void initPage() {
		super.initPage();
		// Needs movie_lv, so getViewFromPage must already have run.
		ac_movie_lv = movie_lv.getRefreshableView();
		// Matches the default movieStatus, so a first tap on hit_btn does not reload.
		current_btn = hit_btn;
		searching = getIntent().getBooleanExtra("searching", false);
		if (searching == false) {
			movie_status_tv.setVisibility(View.GONE);
			// The pop menu is created only in browse mode, which is why setEvent checks it for
			// null.
			movieStatusPopMenu = new SimplePopMenu(context, movie_status_tv,
					R.array.common_movie_status);
			// Passing false lets a cached list for the city be shown without a network call.
			getMovieList(false);
		} else {
			// No request is sent here; search pages come from the scroll, pull-to-refresh and
			// right-button handlers.
			keyword = getIntent().getStringExtra("keyword");
			movie_status_tv.setVisibility(View.GONE);
		}
	}


	/**
	 * 刷新完毕
	 */
	private void refreshComplete() {
		// Stops the pull-to-refresh indicator; both request callbacks call it on success and on
		// failure.
		movie_lv.onRefreshComplete();
	}



	protected void setEvent() {
		super.setEvent();
		left_ib.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				traceEvent("热映列表_返回按钮");
				finish();
			}
		});
		
		hit_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// changeBtn sets movieStatus before getMovieList(true), so the forced network
				// fetch fills the list for the newly chosen tab.
				if(current_btn!=hit_btn){
					changeBtn(hit_btn);
					getMovieList(true);
				}
			}
		});
		
		later_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(current_btn!=later_btn){
					changeBtn(later_btn);
					getMovieList(true);
				}
			}
		});

		right_ib.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				traceEvent("热映列表_刷新邀请电影");
				// In search mode the paging state is reset so the next response hits the pageIndex
				// == 0 branch and replaces the list instead of appending.
				if (searching == false) {
					getMovieList(true);
				} else {
					pageIndex = 0;
					pageSize = 10;
					totalPage = 1;
					getMoviesByKeyword();
				}
			}
		});
		// the status menu only exists when not searching
		if (movieStatusPopMenu != null) {
			movieStatusPopMenu
					.setOnPopmenuItemClickListener(new OnPopmenuItemClickListener() {

						public void onPopmenuItemClick(int position) {
							switch (position) {
							case 0:
								// Switching status redraws from the cached string when one exists;
								// position 2 does nothing.
								if (!HIT_MOVIE.equals(movieStatus)) {
									movieStatus = HIT_MOVIE;
									getMovieList(false);
								}
								break;
							case 1:
								if (!LATER_MOVIE.equals(movieStatus)) {
									movieStatus = LATER_MOVIE;
									getMovieList(false);
								}
								break;
							case 2:
								break;
							}
						}

					});
		}
		ac_movie_lv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list header occupies position 0
				int newPosition = position - 1;
				if (searching == false) {
					// optString gives an empty string and optLong gives 0 for a missing key, so
					// absent fields never throw here.
					JSONObject obj = (JSONObject) movieAdapter
							.getItem(newPosition);
					Intent intent = new Intent(context,
							InviteActivity.class);
					Bundle bundle = new Bundle();
					MovieInfoVO movieInfoVO = new MovieInfoVO();
					movieInfoVO.setActor(obj.optString("actor"));
					movieInfoVO.setMovieId(obj.optLong("movieId"));
					movieInfoVO.setMovieDuration(obj
							.optString("movieDuration"));
					movieInfoVO.setDirect(obj
							.optString("director"));
					movieInfoVO
							.setImageUrl(obj.optString("imageUrl"));
					movieInfoVO.setAverageScore(obj
							.optString("averageScore"));
					movieInfoVO.setMovieName(obj
							.optString("movieName"));
					movieInfoVO.setPubdate(obj.optString("pubDate"));
					movieInfoVO.setType(obj.optString("movieType"));
					movieInfoVO.setMovieStatus(movieStatus);
					bundle.putSerializable("movieInfo", movieInfoVO);
					intent.putExtras(bundle);
					// Hands the movie back to the activity that started this one; finish below
					// closes the list.
					setResult(Activity.RESULT_OK, intent);
					// The tracking payload is built separately, and a JSONException is swallowed
					// so finish still runs.
					try {
						JSONObject json = new JSONObject();
						json.put("选择的电影Id", obj.optLong("movieId"));
						json.put("选择的电影名称", obj.optString("movieName"));
						traceEvent("热映列表_邀请选中电影", json);
					} catch (JSONException e) {
					}
					finish();
				} else {
					if (!NetworkHelper.isNetworkAvailable(context)) {
						toastMsg(getResources().getString(
								R.string.error_network));
					} else {
						// The adapter's row id is used as the movie id for the detail screen.
						long movieId = movieAdapter.getItemId(newPosition);
						MovieManager.switchToMovieSearchDetail(movieId, context);
					}
				}
			}
		});
		// Endless paging is wired only in search mode.
		if(searching){
			movie_lv.setOnScrollListener(new OnScrollListener() {
				
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// For example, with the first visible item at 5, 5 visible and 10 in total,
					// the end is reached and the next page is requested.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						getMoviesByKeyword();
					}
				}
			});
		}
		
		// Search refresh resets pageIndex and totalPage but keeps pageSize. Both browse statuses
		// force a network fetch.
		movie_lv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (searching) {
					pageIndex = 0;
					totalPage = 1;
					getMoviesByKeyword();
				} else if (HIT_MOVIE.equals(movieStatus)) {
					getMovieList(true);
				} else if (LATER_MOVIE.equals(movieStatus)) {
					getMovieList(true);
				}
			}
		});
	}
	
	/**
	 * Requests the next page of search results for keyword, building the adapter on the first page
	 * and appending later pages.
	 */
	private void getMoviesByKeyword() {
		if (!NetworkHelper.isNetworkAvailable(context)) {
			toastMsg(context.getString(R.string.error_network));
		} else {
			// Once pageIndex reaches totalPage, no request is sent, so repeated scroll events at
			// the end stay quiet.
			if (pageIndex < totalPage) {
				ArrayList<ParameterVO> galParams = new ArrayList<ParameterVO>();
				galParams.add(new ParameterVO("keyword", keyword));
				galParams.add(new ParameterVO("pageSize", pageSize));
				galParams.add(new ParameterVO("pageIndex", pageIndex));
				GalHttpRequest request = GalHttpRequest.requestWithURLSign(
						context, "http://203.0.113.10:8080/MovieApi/movie/searchMovieList.action",
						galParams);
				// Caching is disabled so each page is fetched fresh from the server.
				request.setCacheEnable(false);
				final ProgressDialog progressDialog = FunctionUtil
						.getLoadDataDialog(context);
				progressDialog.show();
				request.startAsynRequest(new GalHttpLoadCallBack() {
					public void loadSuccess(JSONObject result) {
						progressDialog.cancel();
						refreshComplete();
						JSONObject dataObj = result.optJSONObject("data");
						// When FunctionUtil.judgeJsonObj accepts dataObj, only the no-results
						// toast is shown and the paging state is left untouched.
						if (FunctionUtil.judgeJsonObj(dataObj))
							toastMsg("没有搜索到符合条件的电影！");
						else {
							JSONArray array = dataObj.optJSONArray("record");
							// optInt yields 0 for a missing key, which blocks any later page
							// request.
							totalPage = dataObj.optInt("totalPage");
							if (array != null && array.length() > 0) {
								// The first response builds the adapter, page 0 replaces its data
								// and later pages append. pageIndex advances only after a
								// non-empty page: after two pages it is 2, and with totalPage 2
								// paging stops.
								if (movieAdapter == null) {
									movieAdapter = new CommonMovieListAdapter(
											context, imageLoader, array,
											searching);
									ac_movie_lv.setAdapter(movieAdapter);
								} else if (pageIndex == 0) {
									movieAdapter.updateData(array);
								} else {
									movieAdapter.appendData(array);
								}
								pageIndex++;
							} else
								toastMsg("没有搜索到符合条件的电影！");

						}
					}

					// Paging state is not changed, so the next scroll retries the same page.
					public void loadFailure(String failureMsg) {
						progressDialog.cancel();
						refreshComplete();
						toastMsg(failureMsg);
					}
				});
			}
		}

	}
	
	/**
	 * With refrush false a non-empty cached string for the city is used. With true, or with no
	 * cache, the list is always fetched from the network when it is available.
	 */
	private void getMovieList(boolean refrush){
		// The city name keys both the cached string and the request.
		final String cityName = CommonManager.getInstance().getCity(context);
		String jsonStr = MovieManager.getInstance().getMovieList(context,cityName);
		if (!TextUtils.isEmpty(jsonStr)&&refrush==false) {
			try{
				JSONObject result = new JSONObject(jsonStr);
				hitMoives = result.optJSONArray("hitMovies");
				laterMovies = result.optJSONArray("laterMovies");
				// The adapter is created once, on the first load, and every later load swaps in
				// the array for movieStatus.
				if(HIT_MOVIE.equals(movieStatus)){
					if (movieAdapter == null) {
						movieAdapter = new CommonMovieListAdapter(
								context, imageLoader, hitMoives,
								searching);
						ac_movie_lv.setAdapter(movieAdapter);
					} else {
						movieAdapter.updateData(hitMoives);
					}
				}else {
					if (movieAdapter == null) {
						movieAdapter = new CommonMovieListAdapter(
								context, imageLoader, laterMovies,
								searching);
						ac_movie_lv.setAdapter(movieAdapter);
					} else {
						movieAdapter.updateData(laterMovies);
					}
				}
			}catch(JSONException exp){
				// A cached string that fails to parse only produces a toast; there is no fallback
				// to the network.
				exp.printStackTrace();
				toastMsg(context.getString(R.string.error_parse));
			}
		}else{
			if(!NetworkHelper.isNetworkAvailable(context)){
				toastMsg(context.getString(R.string.error_network));
			}else{
				ArrayList<ParameterVO> httpParams = new ArrayList<ParameterVO>();
				httpParams.add(new ParameterVO("cityName", cityName));
				final ProgressDialog progressDialog = FunctionUtil.getLoadDataDialog(context);
				GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
						"http://203.0.113.10:8080/MovieApi/movie/getPlayMovieList2.action", httpParams);
				request.setCacheEnable(false);
				progressDialog.show();
				request.startAsynRequest(new GalHttpLoadCallBack() {
					
					public void loadSuccess(JSONObject result) {
						progressDialog.cancel();
						refreshComplete();
						JSONObject dataObj = result.optJSONObject("data");
						// Without a data object the shown list and the cache both stay as they
						// were.
						if (dataObj == null) {
							toastMsg(context.getString(R.string.error_parse));
							return;
						}
						hitMoives = dataObj.optJSONArray("hitMovies");
						laterMovies = dataObj.optJSONArray("laterMovies");
						if(HIT_MOVIE.equals(movieStatus)){
							if (movieAdapter == null) {
								movieAdapter = new CommonMovieListAdapter(
										context, imageLoader, hitMoives,
										searching);
								ac_movie_lv.setAdapter(movieAdapter);
							} else {
								movieAdapter.updateData(hitMoives);
							}
							// The empty-list toast follows the adapter update, so an empty
							// response still clears the old rows.
							if(hitMoives==null||hitMoives.length()==0){
								toastMsg("暂无正在热映的电影！");
							}
						}else {
							if (movieAdapter == null) {
								movieAdapter = new CommonMovieListAdapter(
										context, imageLoader, laterMovies,
										searching);
								ac_movie_lv.setAdapter(movieAdapter);
							} else {
								movieAdapter.updateData(laterMovies);
							}
							if(laterMovies==null||laterMovies.length()==0){
								toastMsg("暂无即将上映的电影！");
							}
						}
						// Stores dataObj under the city name; the cached branch above reads this
						// same string, with hitMovies and laterMovies at its top level.
						MovieManager.getInstance().saveMovieList(context, cityName, dataObj.toString());
					}
					
					// On failure the current list and cache are left as they are.
					public void loadFailure(String failureMsg) {
						toastMsg(failureMsg);
						progressDialog.cancel();
						refreshComplete();
					}
				});
				
			}
		}
	}
	
	
	/**
	 * Gives the chosen button a white background, sets the other to common_btn_bg, and updates the
	 * label and movieStatus. current_btn feeds the repeat-tap check, and a button that is neither
	 * tab only updates current_btn.
	 */
	private void changeBtn(Button btn){
		if(hit_btn==btn){
			hit_btn.setBackgroundColor(getResources().getColor(android.R.color.white));
			later_btn.setBackgroundColor(getResources().getColor(R.color.common_btn_bg));
			movie_status_tv2.setText("正在热映");
			movieStatus = HIT_MOVIE;
		}else if(later_btn==btn){
			hit_btn.setBackgroundColor(getResources().getColor(R.color.common_btn_bg));
			later_btn.setBackgroundColor(getResources().getColor(android.R.color.white));
			movie_status_tv2.setText("即将上映");
			movieStatus = LATER_MOVIE;
		}
		current_btn= btn;
	}
}
