/*
 * Loads a paged list of users from the server into a pull-to-refresh list and opens
 * UserHomePageActivity for a tapped row. Pulling down resets pageIndex to 0 and replaces the rows;
 * reaching the last row asks for the next page unless totalPage says there is none, and appends
 * it. getUserFocusList is the single loader: it sends pageIndex and pageSize, shows a progress
 * dialog, and on success or failure ends the pull indicator and shows or hides the tips text. A
 * load-more that fails undoes its pageIndex increment, so the same page is requested next time.
 */
package com.evlafen.movie.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.adapter.user.UserNormalFocusListAdapter;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DarenListActivity extends BaseMenuActivity implements
View.OnClickListener {
	private ImageButton back_ib;
	private TextView tips_tv;
	private PullToRefreshListView focus_list_view;
	private ListView ac_focus_list_view;
	/**
	 * Zero-based index of the last page requested; totalPage starts at 1, so a load-more before
	 * any response finds 0 + 1 >= 1 and stops.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	private int totalPage = 1;
	private UserNormalFocusListAdapter adapter = null;
	/**
	 * Passed to getUserFocusList: REFRESH replaces the adapter's rows, REFRESH_NOT appends them
	 * and lets a failure roll pageIndex back.
	 */
	private boolean REFRESH = true;
	private boolean REFRESH_NOT = false;
	private View fansLayout;

	private TextView title_tv;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_fans_list);
		setUpViews();

	}

	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		focus_list_view = (PullToRefreshListView) findViewById(R.id.fans_lv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		fansLayout = findViewById(R.id.fans_layout);
	}

	@Override
	protected void initPage() {
		super.initPage();
		fansLayout.setVisibility(View.GONE);
		title_tv.setText("达人列表");
		tips_tv.setText("没有达人信息，可以尝试下拉刷新哈！");
		ac_focus_list_view = focus_list_view.getRefreshableView();
		getUserFocusList(REFRESH);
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
		ac_focus_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position includes the pull-to-refresh header row
				JSONObject obj = (JSONObject) adapter.getItem(position - 1);
				long userId = obj.optLong("userId");
				Intent i = new Intent(context,UserHomePageActivity.class);
				i.putExtra("userId", userId);
				startActivity(i);
			}
		});
		focus_list_view
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 0;
				getUserFocusList(REFRESH);
			}

		});

		this.focus_list_view
		.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Example: with totalPage 3 and pageIndex 2, 2 + 1 >= 3 so no request is made and
				// the indicator is stopped; with pageIndex 1 it advances to 2 and fetches.
				if (pageIndex + 1 >= totalPage) {
					toastMsg("没有更多数据了!");
					refreshComplete();
					return;
				}
				pageIndex++;
				getUserFocusList(REFRESH_NOT);
			}
		});
	}

	private void getUserFocusList(final boolean refresh) {
		if (!NetworkHelper.isNetworkAvailable(context)) {
			if (!refresh) {
				// Only a load-more incremented pageIndex, so only it is rolled back; a refresh
				// keeps the index it was called with.
				pageIndex--;
			}
			refreshComplete();
			toastMsg(this.getResources().getString(R.string.error_network));
		} else {

			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("pageIndex", Integer.valueOf(pageIndex)));
			params.add(new ParameterVO("pageSize", Integer.valueOf(pageSize)));
			final ProgressDialog progressDialog = FunctionUtil
					.getLoadDataDialog(context);
			progressDialog.show();
			String url = "http://203.0.113.1:8080/MovieApi/user/getDarenList.action";
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(
					context, url, params);
			request.setCacheEnable(false);
			request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

				@Override
				public void loadSuccess(JSONObject result) {
					progressDialog.cancel();
					refreshComplete();
					JSONObject data = result.optJSONObject("data");
					// When judgeJsonObj returns true for the data object, only the tip is shown;
					// totalPage and the list rows keep their previous values.
					if (FunctionUtil.judgeJsonObj(data)) {
						tips_tv.setVisibility(View.VISIBLE);
					} else {
						totalPage = data.optInt("totalPage");
						JSONArray users = data.optJSONArray("record");
						// A missing or empty record array shows the tip but leaves any rows
						// already in the adapter.
						if (users == null || users.length() <= 0
								|| "[]".equals(users) || "{}".equals(users)) {
							tips_tv.setVisibility(View.VISIBLE);
						} else {
							tips_tv.setVisibility(View.GONE);
							// The adapter is built from the first non-empty page whether or not it
							// came from a refresh; after that, refresh replaces rows and load-more
							// appends them.
							if (adapter == null) {
								adapter = new UserNormalFocusListAdapter(
										context, DarenListActivity.this,
										users, imageLoader);
								ac_focus_list_view.setAdapter(adapter);
							} else {
								if (refresh) {
									adapter.updateData(users);
								} else {
									adapter.appendData(users);
								}
							}
						}
					}
				}

				@Override
				public void loadFailure(String failureMsg) {
					if (!refresh) {
						pageIndex--;
					}
					tips_tv.setVisibility(View.VISIBLE);
					// This text is not reset by later loads, so an empty result after a failure
					// still shows the error wording.
					tips_tv.setText("加载出错了，可以尝试重新加载");
					refreshComplete();
					progressDialog.cancel();
				}
			});
		}
	}

	private void refreshComplete() {
		// Called on every path that ends a load attempt, including the no-more-pages case, so the
		// pull indicator stops after each attempt.
		this.focus_list_view.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {

	}
}
