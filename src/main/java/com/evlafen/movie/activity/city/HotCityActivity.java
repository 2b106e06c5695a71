/*
 * Shows the hot-city list with an appended "更多城市..." row, the GPS-located city and a search box
 * over all cities, and saves the chosen city before opening the screen named by the whichHome
 * extra. initPage starts GetLocationTask, which fills the located-city label and tags it "2" when
 * it finishes. It also loads city data from the string cached by CommonManager, and makes a
 * network request when that cache is empty or when the refresh button forces one. Both load paths
 * set hotCityJarr and commonCityJarr and rebuild cityAdapter. The search watcher swaps the
 * adapter's data, and the item click checks which array is shown.
 */
package com.evlafen.movie.activity.city;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.common.CinemaActivity;
import com.evlafen.movie.activity.common.HomeActivity;
import com.evlafen.movie.adapter.city.CityAdapter;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门城市
 */
public class HotCityActivity extends BaseMenuActivity {

	/**
	 * Holds the whichHome extra, which launchActivity compares with HOME and NEAR.
	 */
	private String WHICHHOME = "";

	private String HOME = "home";

	private String HOMELIST = "homeList";

	private String NEAR = "near";

	private ListView hotCityList_lv;

	private CityAdapter cityAdapter;

	private ImageButton left_btn;

	private ImageButton right_ibtn;

	private EditText search_et;

	private TextView gpsLocationCity_tv;

	/**
	 * Holds all cities. It is searched by the watcher and passed to CommonCityActivity as a
	 * string.
	 */
	private JSONArray commonCityJarr;

	/**
	 * Holds the hot cities plus one appended "more" row that has only a cityName.
	 */
	private JSONArray hotCityJarr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.system_hot_city_list);

		// 初始化界面
		setUpViews();
	}

	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		hotCityList_lv = (ListView) this.findViewById(R.id.hotCityList);
		gpsLocationCity_tv = (TextView) this.findViewById(R.id.gpsLocationCity_tv);
		search_et = (EditText) this.findViewById(R.id.search_et);
		left_btn = (ImageButton) this.findViewById(R.id.back_ib);
		right_ibtn = (ImageButton) this.findViewById(R.id.right_ib);
	}

	@Override
	protected void initPage() {
		super.initPage();
		WHICHHOME = getIntent().getStringExtra("whichHome");

		new GetLocationTask().execute();

		// 绑定数据
		getHotCityJson(false);

	}

	/**
	 * With refrush false, a non-empty cache is used and the method returns without any network
	 * request. With true, the cache is skipped.
	 */
	private void getHotCityJson(boolean refrush) {
		// 第一次加载 拿缓存数据
		if (!refrush) {
			String cityinfo = CommonManager.getInstance().getCityInfo(context);
			if (!TextUtils.isEmpty(cityinfo)) {
				// If the cached JSON fails to parse, the adapter is not set and the method still
				// returns without fetching.
				try {
					JSONObject data = new JSONObject(cityinfo);
					hotCityJarr = data.getJSONArray("hotCities");
					commonCityJarr = data.getJSONArray("allCities");
					// 把更多城市加入进去
					JSONObject cityItem = new JSONObject();
					cityItem.put("cityName", "更多城市...");
					hotCityJarr.put(cityItem);
					cityAdapter = new CityAdapter(context, hotCityJarr);
					hotCityList_lv.setAdapter(cityAdapter);
				} catch (JSONException e) {
				}
				return;
			}
		}

		// Without a network connection only a toast is shown, and the current list stays.
		if (!NetworkHelper.isNetworkAvailable(context)) {
			toastMsg(context.getString(R.string.error_network));
		} else {
			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
					"http://203.0.113.10:8080/MovieApi/common/getCityList.action", params);
			// Caching is disabled so that the refresh button gets fresh data.
			request.setCacheEnable(false);
			// The dialog is shown before the request and cancelled in both the success and failure
			// callbacks.
			final ProgressDialog progressDialog = FunctionUtil.getLoadDataDialog(context);
			progressDialog.show();
			request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
				@Override
				public void loadSuccess(JSONObject result) {
					progressDialog.cancel();
					try {
						JSONObject data = result.getJSONObject("data");
						// The cache is written before the "more" row is appended, so each load
						// from the cache adds that row once.
						CommonManager.getInstance().saveCityInfo(context, data.toString());
						hotCityJarr = data.getJSONArray("hotCities");
						commonCityJarr = data.getJSONArray("allCities");
						// 把更多城市加入进去
						JSONObject cityItem = new JSONObject();
						cityItem.put("cityName", "更多城市...");
						hotCityJarr.put(cityItem);
						cityAdapter = new CityAdapter(context, hotCityJarr);
						hotCityList_lv.setAdapter(cityAdapter);
					} catch (JSONException e) {
						toastMsg("解析数据出错！");
					}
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
	 * A whichHome other than "home" or "near", such as null, starts nothing and only finishes this
	 * screen.
	 */
	private void launchActivity() {
		// 加载首页
		Intent i = null;
		if (HOME.equals(WHICHHOME)) {
			i = new Intent(context, HomeActivity.class);
			setMenuDefaultStyle(SELECT_HOME);
		} else if (NEAR.equals(WHICHHOME)) {
			i = new Intent(context, CinemaActivity.class);
			setMenuDefaultStyle(SELECT_CINEMA);
		}
		if (i != null) {
			startActivity(i);
		}
		finish();
	}

	@Override
	protected void setEvent() {
		super.setEvent();

		right_ibtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getHotCityJson(true);
			}
		});

		gpsLocationCity_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag reads "2" only after GetLocationTask.onPostExecute has set it. Until
				// then a tap shows the toast.
				String tag = (String) gpsLocationCity_tv.getTag();

				if ("2".equals(tag)) {
					// 定位成功使用GPS定位到的城市
					CommonManager.getInstance().saveCity(context,
							gpsLocationCity_tv.getText().toString());
					launchActivity();
				} else {
					toastMsg("请定位到城市后再切换城市！");
					return;
				}
			}
		});

		hotCityList_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The last row of the hot list is the appended "更多城市..." entry. It opens the full
				// list with the same whichHome and does not finish this screen. Rows index the
				// adapter's data, which is the search result while a key is typed.
				if (cityAdapter.getData() == hotCityJarr && hotCityJarr.length() == position + 1) {
					// CommonCityActivity rebuilds the array from this string with new JSONArray.
					Intent intent = new Intent(context, CommonCityActivity.class);
					intent.putExtra("commonCityJarr", commonCityJarr.toString());
					intent.putExtra("whichHome", WHICHHOME);
					startActivity(intent);
				} else {
					// Any other row is a real city; its name is read from the array shown at that
					// moment.
					CommonManager.getInstance().saveCity(context,
							cityAdapter.getData().optJSONObject(position).optString("cityName"));
					launchActivity();
				}
			}
		});

		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		search_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				String searchKey = s.toString();

				if (commonCityJarr != null) {
					JSONArray res = null;
					res = new JSONArray();
					// The try sits inside the loop here, so a malformed entry is skipped and the
					// scan goes on.
					for (int i = 0; i < commonCityJarr.length(); i++) {
						try {
							String spellcode = commonCityJarr.getJSONObject(i)
									.getString("spellcode");
							String cityName = commonCityJarr.getJSONObject(i)
									.getString("cityName");
							// The "more" row lives only in hotCityJarr, so it never appears in
							// search results.
							if (spellcode.contains(searchKey) || cityName.contains(searchKey)) {
								res.put(commonCityJarr.getJSONObject(i));
							}
						} catch (JSONException e) {
						}
					}
					// Restoring the hotCityJarr object itself makes the identity check in the item
					// click recognise the "more" row again.
					if (TextUtils.isEmpty(searchKey)) {
						cityAdapter.setData(hotCityJarr);
					} else {
						cityAdapter.setData(res);
					}
				}
			}
		});
	}

	/**
	 * doInBackground returns once application.isLocating reads false. onPostExecute then runs on
	 * the UI thread and updates the label.
	 */
	private class GetLocationTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// 等待定位结束
			while (application.isLocating) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			gpsLocationCity_tv.setText(CommonManager.getInstance().getLocationCity(context));
			// The tag is set to "2" whatever getLocationCity returned; the label's click handler
			// checks it before saving the shown text as the city.
			gpsLocationCity_tv.setTag("2");
		}

	}
}
