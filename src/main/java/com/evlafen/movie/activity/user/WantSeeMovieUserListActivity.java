/*
 * Lists the users who want to see a movie, given by the movieId and movieName extras, and lets the
 * user pick some of them to invite. Pages are fetched from a remote endpoint as the list is
 * scrolled to its end. isLoading, isFirstLoad and isLastPage are shared between the scroll
 * listener and the response callback. Tapping a row toggles its mark in the adapter's static
 * checkeds array. It also adds or removes the row's JSON in doubanList or evlafenList, chosen by
 * the row's source. The right button copies both lists into JSON arrays and returns them as string
 * extras in the result, or shows a toast when nothing is picked.
 */
package com.evlafen.movie.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.adapter.user.MovieUserListAdapter;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WantSeeMovieUserListActivity extends BaseMenuActivity {

	private String movieName = "";

	/**
	 * Sent as movieId; 0 when the extra is absent.
	 */
	private long movieId;

	private ImageButton back_ib;

	private ImageButton right_ibtn;

	private TextView tips_tv;

	private TextView title_tv;

	/**
	 * Zero-based next page. It rises only after a page with records arrives.
	 */
	private int pageIndex = 0;

	private int pageSize = 10;

	/**
	 * Only read together with isLoading, which is false until the first response arrives; the
	 * first page with records then sets it from totalPage.
	 */
	private int totalPage = 0;

	/** 标记是否为第一次加载 */
	private boolean isFirstLoad = true;

	/** 可以加载下一页 */
	private boolean isLoading = true;

	/** 最后一页了 */
	private boolean isLastPage = false;

	/** 想看的用户Adapter */
	private MovieUserListAdapter wantSeeAdapter = null;

	/** 想看此影片的用户列表 */
	private ListView listview;

	/**
	 * Selections are split by the row's source: "0" goes here, "1" goes to evlafenList, and any
	 * other value is not recorded.
	 */
	private List<JSONObject> doubanList = new ArrayList<JSONObject>();

	private List<JSONObject> evlafenList = new ArrayList<JSONObject>();

	private JSONObject userJson;

	/**
	 * Filled only when the right button is pressed, then sent as the string extra evlafenInvitees.
	 */
	private JSONArray evlafenInvitees = new JSONArray();

	private JSONArray doubanInvitees = new JSONArray();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_want_see_movie_list);
		setUpViews();
	}

	@Override
	protected void onStop() {
		super.onStop();
		imageLoader.stop();
	}

	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();

		title_tv = (TextView)findViewById(R.id.title_tv);

		listview = (ListView) findViewById(R.id.movie_lv);

		tips_tv = (TextView) findViewById(R.id.tips_tv);

		back_ib = (ImageButton)findViewById(R.id.back_ib);

		right_ibtn = (ImageButton)findViewById(R.id.right_ib);
	}

	@Override
	protected void initPage() {
		super.initPage();

		right_ibtn.setImageResource(R.drawable.icon_right2);

		movieId = getIntent().getLongExtra("movieId", 0);
		movieName = getIntent().getStringExtra("movieName");
		title_tv.setText("想看" + movieName + "的人");

		getUserListByMovieId();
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

		right_ibtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picked rows are copied in the order they were picked. The result carries both
				// arrays, even when one of them is empty.
				for(int i = 0; i < evlafenList.size(); i++) {
					JSONObject invitees =  evlafenList.get(i);
					evlafenInvitees.put(invitees);
				}

				for(int i = 0; i < doubanList.size(); i++) {
					JSONObject invitees =  doubanList.get(i);
					doubanInvitees.put(invitees);
				}

				// At least one picked row in either array returns the arrays and closes the
				// screen. With none, a toast asks for a selection and the screen stays open.
				if(evlafenInvitees != null && evlafenInvitees.length() >= 1 || doubanInvitees != null && doubanInvitees.length() >= 1) {
					// The intent only carries the result. InviteActivity is not started here;
					// setResult hands the intent to the activity that started this one for a
					// result.
					Intent intent = new Intent(WantSeeMovieUserListActivity.this, InviteActivity.class);
					intent.putExtra("evlafenInvitees", evlafenInvitees.toString());
					intent.putExtra("doubanInvitees", doubanInvitees.toString());
					setResult(RESULT_OK, intent);
					finish();
				}else {
					toastMsg(getResources().getString(R.string.invite_not_select_people));
				}
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (isFirstLoad) {
					isFirstLoad = false;
				} else {
					if (!isLastPage) {
						// Example with totalPage 2: after two pages, pageIndex is 2 and isLoading
						// is true, so the next scroll marks the last page. While a request is
						// running, isLoading is false, which skips both this check and the load
						// below.
						if (isLoading && pageIndex >= totalPage) {
							isLastPage = true;
						} else {
							if (((firstVisibleItem + visibleItemCount) == totalItemCount)
									&& isLoading) {
								getUserListByMovieId();
							}
						}
					}
				}
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The item and the holder come from the same position. The holder's source decides
				// which list the row belongs to.
				JSONObject invitees = (JSONObject) wantSeeAdapter.getItem(position); 

				        MovieUserListAdapter.WantSeeViewHolder holder = (MovieUserListAdapter.WantSeeViewHolder)view.getTag();

				         View check_iv = view.findViewById(R.id.check_iv);

				// checkeds is static on the adapter class and indexed by list position. Every
				// adapter instance shares it, and it must cover every position that can be
				// clicked.
				if(MovieUserListAdapter.checkeds[position]) {
					((ImageView) check_iv).setImageResource(R.drawable.circle_normal_bg);
					MovieUserListAdapter.checkeds[position] = false;

					// holder.source must not be null here, because equals is called on it.
					if(holder.source.equals("0")) {
						// JSONObject does not override equals, so remove matches by reference. It
						// finds the row because the same adapter item object was added earlier.
						doubanList.remove(invitees);
					} else if(holder.source.equals("1")) {
						evlafenList.remove(invitees);
					}
				} else {
					((ImageView) check_iv).setImageResource(R.drawable.circle_select_bg);
					MovieUserListAdapter.checkeds[position] = true; 

					if(holder.source.equals("0")) {
						doubanList.add(invitees);
					} else if(holder.source.equals("1")) {
						evlafenList.add(invitees);
					}
				}
			} // onItemClick
		}); // setOnItemClickListener
	}

	/**
	 * Fetches the page at pageIndex. The progress dialog stays up until one of the two callbacks
	 * cancels it.
	 */
	private void getUserListByMovieId() {
		ArrayList<ParameterVO> paramsList = new ArrayList<ParameterVO>();

		paramsList.add(new ParameterVO("movieId", movieId));
		paramsList.add(new ParameterVO("pageSize", pageSize));
		paramsList.add(new ParameterVO("pageIndex", pageIndex));

		// Set back to true after a non-empty page or a failure. After an empty page, scrolling
		// requests nothing more.
		isLoading = false;

		GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
				"http://203.0.113.10:8080/MovieApi/movie/getToSeeMovieUserList.action", paramsList);

		request.setCacheEnable(false);

		final ProgressDialog progressDialog = FunctionUtil.getLoadDataDialog(context);

		progressDialog.show();

		request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

			@Override
			public void loadSuccess(JSONObject json) {

				progressDialog.cancel();

				JSONObject data = json.optJSONObject("data");

				// An absent or empty data object ends handling without showing the tip or changing
				// totalPage.
				if (data == null || data.length() <= 0 || "{}".equals(data.toString())) {
					return;
				} else {
					totalPage = data.optInt("totalPage");
					JSONArray record = data.optJSONArray("record");

					// With records missing or empty, the tip replaces the list, even when earlier
					// pages were already shown.
					if (record == null || record.length() <= 0) {
						setVisibleOrHide(true);
						return;

					} else {

						listview.setVisibility(View.VISIBLE);
						// The first page with records creates the adapter. Later pages are passed
						// to updateData.
						if (wantSeeAdapter == null) {
							wantSeeAdapter = new MovieUserListAdapter(context,
									record,imageLoader);
							listview.setAdapter(wantSeeAdapter);
						} else {
							wantSeeAdapter.updateData(record);
						}

						isLoading = true;
						// Raised only here, after records arrived. For example, pageIndex goes
						// from 0 to 1 after the first page, so the next scroll asks for page 1.
						pageIndex++;
					}
				}

			}

			@Override
			public void loadFailure(String failureMsg) {
				progressDialog.cancel();
				isLoading = true;
				// The failure text from the request is shown as it is. pageIndex is unchanged, so
				// the next scroll asks for this page again.
				toastMsg(failureMsg);
			}
		});

	}

	/**
	 * Called with true when a page has no records: the fixed no-users text is shown and the list
	 * is hidden. false does the reverse.
	 */
	private void setVisibleOrHide(boolean isVisable) {
		String nodata = "没有想看此部电影的人";
		if (isVisable) {
			tips_tv.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			tips_tv.setText(nodata);
		} else {
			tips_tv.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	}
}
