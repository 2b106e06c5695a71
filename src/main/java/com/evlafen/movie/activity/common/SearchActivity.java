/*
 * Search screen with three kinds, movie, cinema and user, chosen by a row of tabs; a kind's value
 * is also its index into the URL and name arrays. Opening the screen or switching kind loads a
 * list, and loadList's callback hands the records to showList, which also rebuilds the hot tags
 * from the first seven recommendations. Tapping a tag fills the box and searches. A movie search
 * opens another screen instead of filling this list. The list remembers the kind it was loaded
 * for, so a tapped row opens the right detail even after the tab changes.
 */
package com.evlafen.movie.activity.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.cinema.CinemaDetailActivity;
import com.evlafen.movie.activity.movie.CommonMovieListActivity;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.manager.MovieManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.util.UrlUtil;
import com.evlafen.movie.vo.ParameterVO;
import com.evlafen.movie.widget.HotTagLayout;
import com.galhttprequest.GalHttpRequest;
import com.galhttprequest.GalHttpRequest.GalHttpLoadCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索（电影、影院、用户）: the kind's recommendations on open, their names also as hot tags that
 * search themselves, the keyword's results after a search (movies in CommonMovieListActivity's
 * search mode); a row opens that movie, cinema or user. Asked in the chosen city.
 */
public class SearchActivity extends BaseMenuActivity {

	/**
	 * These values index kind_tvs, KIND_NAMES, RECOMMEND_URLS and SEARCH_URLS, so all four must
	 * stay in the same order.
	 */
	private static final int KIND_MOVIE = 0;
	private static final int KIND_CINEMA = 1;
	private static final int KIND_USER = 2;
	private static final String[] KIND_NAMES = { "电影", "影院", "用户" };
	// 推荐、搜索接口，按类别
	private static final String[] RECOMMEND_URLS = { UrlUtil.MOVIE_RECOMMEND_LIST,
			UrlUtil.CINEMA_RECOMMEND_LIST, UrlUtil.USER_RECOMMEND_LIST };
	/**
	 * The KIND_MOVIE slot is null and is never passed to loadList: changeKind uses the recommend
	 * URL for movies, and search opens another screen for them.
	 */
	private static final String[] SEARCH_URLS = { null,// 电影: CommonMovieListActivity
			UrlUtil.CINEMA_SEARCH_LIST, UrlUtil.USER_SEARCH_LIST };

	private EditText keyword_et;
	private Button search_btn;
	private TextView[] kind_tvs;
	private TextView tips_tv;
	private ListView listview;
	private HotTagLayout hot_tag_layout;

	/** 当前选中的类别 */
	private int kind = KIND_MOVIE;
	/** 列表中的记录及其类别 */
	private JSONArray records = new JSONArray();
	/**
	 * The kind of the records now shown. It can differ from kind while a new load is running or
	 * after a failed one, and openRecord relies on it.
	 */
	private int listKind = KIND_MOVIE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_search);
		setUpViews();
	}

	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		keyword_et = (EditText) findViewById(R.id.keyword_et);
		search_btn = (Button) findViewById(R.id.search_btn);
		kind_tvs = new TextView[] { (TextView) findViewById(R.id.movie_tv),
				(TextView) findViewById(R.id.cinema_tv),
				(TextView) findViewById(R.id.user_tv) };
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		listview = (ListView) findViewById(R.id.listview);
		hot_tag_layout = (HotTagLayout) findViewById(R.id.hot_tag_layout);
	}

	@Override
	protected void initPage() {
		// 选中搜索菜单（先记下，再由菜单样式标黑）
		setMenuDefaultStyle(SELECT_SEARCH);
		super.initPage();
		// The box is empty on open, so this shows movie recommendations.
		changeKind(KIND_MOVIE);
	}

	@Override
	protected void setEvent() {
		super.setEvent();
		for (int i = 0; i < kind_tvs.length; i++) {
			final int k = i;
			kind_tvs[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Tapping the tab that is already selected does nothing, so it causes no
					// reload.
					if (kind != k) {
						changeKind(k);
					}
				}
			});
		}
		search_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
		keyword_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled; other actions return false and
				// keep their default behaviour.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes records, which showList keeps in step with the adapter
				// rows.
				openRecord(records.optJSONObject(position));
			}
		});
		// 热门标签：搜索标签的名称
		hot_tag_layout.setOnItemClickListener(new HotTagLayout.OnItemClickListener() {
			public void onItemClick(ViewGroup parent, View v, int position) {
				// Tags hold the titles of recommended records, so this searches for that name in
				// the current kind.
				keyword_et.setText(hot_tag_layout.getTagArray().optJSONObject(position).optString("tagName"));
				search();
			}
		});
	}

	/**
	 * 切换类别: with a keyword in the box a cinema or user kind is searched, otherwise its
	 * recommendations are shown.
	 */
	private void changeKind(int k) {
		kind = k;
		for (int i = 0; i < kind_tvs.length; i++) {
			kind_tvs[i].setTextColor(i == k ? Color.WHITE : Color.DKGRAY);
			kind_tvs[i].setBackgroundColor(i == k ? 0xFF3A6EA5 : 0xFFDDDDDD);
		}
		String keyword = keyword_et.getText().toString().trim();
		// Movies always show recommendations here, because a movie search opens another screen.
		// For example, switching to cinema with 万达 in the box loads the cinema search for 万达.
		if (TextUtils.isEmpty(keyword) || k == KIND_MOVIE) {
			loadList(RECOMMEND_URLS[k], null);
		} else {
			loadList(SEARCH_URLS[k], keyword);
		}
	}

	// 关键字搜索
	private void search() {
		String keyword = keyword_et.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			toastMsg("请输入关键字");
		} else {
			// Movie results appear in CommonMovieListActivity's search mode, so this list stays as
			// it was.
			if (kind == KIND_MOVIE) {
				Intent i = new Intent(context, CommonMovieListActivity.class);
				i.putExtra("searching", true);
				i.putExtra("keyword", keyword);
				startActivity(i);
			} else {
				loadList(SEARCH_URLS[kind], keyword);
			}
			// JSON errors while building the analytics properties are swallowed, so tracking
			// cannot stop a search that has already started.
			try {
				JSONObject json = new JSONObject();
				json.put("类别", KIND_NAMES[kind]);
				json.put("关键字", keyword);
				traceEvent("搜索_搜索", json);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Loads the first page of recommendations (keyword null) or of the keyword's results for the
	 * current kind; the server answers data{record[]}.
	 */
	private void loadList(String url, final String keyword) {
		if (!NetworkHelper.isNetworkAvailable(context)) {
			toastMsg(getResources().getString(R.string.error_network));
			return;
		}
		// The kind is captured now, so results are labelled with the kind that was asked for even
		// if the tab changes before the answer arrives.
		final int k = kind;
		ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
		if (keyword != null) {
			params.add(new ParameterVO("keyword", keyword));
		}
		// Always the first page of 20 records; no later page is requested.
		params.add(new ParameterVO("pageIndex", 0));
		params.add(new ParameterVO("pageSize", 20));
		params.add(new ParameterVO("cityName", CommonManager.getInstance().getCity(context)));
		GalHttpRequest request = GalHttpRequest.requestWithURLSign(context, url, params);
		request.setCacheEnable(false);
		final ProgressDialog progressDialog = FunctionUtil.getLoadDataDialog(context);
		progressDialog.show();
		request.startAsynRequest(new GalHttpLoadCallBack() {
			public void loadSuccess(JSONObject result) {
				progressDialog.cancel();
				JSONObject data = result.optJSONObject("data");
				// A missing data or record field is shown as an empty list, which gives the
				// no-results text after a search.
				JSONArray array = data == null ? null : data.optJSONArray("record");
				showList(array == null ? new JSONArray() : array, k, keyword);
			}

			public void loadFailure(String failureMsg) {
				progressDialog.cancel();
				toastMsg(failureMsg);
			}
		});
	}

	// 显示列表：标题 + 说明
	private void showList(JSONArray array, int k, String keyword) {
		// records and listKind are replaced together, so row positions and the kind that
		// openRecord uses always match the visible list.
		records = array;
		listKind = k;
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		JSONArray tags = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			Map<String, String> row = new HashMap<String, String>();
			if (k == KIND_MOVIE) {
				row.put("title", obj.optString("movieName"));
				row.put("sub", "导演：" + obj.optString("director"));
			} else if (k == KIND_CINEMA) {
				row.put("title", obj.optString("cinemaName"));
				row.put("sub", obj.optString("baseAddress") + obj.optString("detailAddress"));
			} else {
				row.put("title", obj.optString("nickName"));
				row.put("sub", obj.optString("location"));
			}
			rows.add(row);
			// 前7条推荐作为热门标签
			if (keyword == null && i < 7) {
				tags.put(new JSONObject(Collections.singletonMap("tagName", row.get("title"))));
			}
		}
		// Tags come only from recommendations. After a keyword search the tag array is set empty
		// and the layout is hidden.
		hot_tag_layout.setTagArray(tags);
		hot_tag_layout.setVisibility(keyword == null ? View.VISIBLE : View.GONE);
		listview.setAdapter(new SimpleAdapter(context, rows,
				android.R.layout.simple_list_item_2, new String[] { "title", "sub" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		// For example, keyword null with kind cinema gives 推荐影院; keyword 万达 with three cinema
		// records gives “万达”的影院搜索结果; a search with no records gives the not-found text.
		if (keyword == null) {
			tips_tv.setText("推荐" + KIND_NAMES[k]);
		} else if (array.length() == 0) {
			tips_tv.setText("没有搜索到符合条件的" + KIND_NAMES[k]);
		} else {
			tips_tv.setText("“" + keyword + "”的" + KIND_NAMES[k] + "搜索结果");
		}
	}

	// 打开电影详情、影院详情或用户主页
	private void openRecord(JSONObject obj) {
		if (listKind == KIND_MOVIE) {
			// A return value of 0 is treated as the movie being unavailable and only shows a
			// toast.
			if (MovieManager.switchToMovieSearchDetail2(obj.optLong("movieId"), context) == 0) {
				toastMsg("此电影已下架");
			}
		} else if (listKind == KIND_CINEMA) {
			Intent i = new Intent(context, CinemaDetailActivity.class);
			i.putExtra("cinemaId", obj.optLong("cinemaId"));
			i.putExtra("movieStatus", "1");
			i.putExtra("cinemaBaseInfo", obj.toString());
			startActivity(i);
		} else {
			UserManager.launchUserIntent(obj.optLong("userId"), this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on this top-level menu screen exits the app through exitApp instead of returning to
		// the previous screen, and the key event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
