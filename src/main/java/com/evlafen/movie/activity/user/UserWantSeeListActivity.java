/*
 * Shows, in a pull-to-refresh grid, the movies a given user wants to see. They are loaded page by
 * page from a remote endpoint, using the viewed user's id and the signed-in user's id. Pulling
 * down reloads page zero and replaces the grid data. Pulling up fetches the next page and appends
 * it. Every response or failure completes the refresh on the widget. Taps on grid items reach
 * onClick with the row position in the view tag. The movie image opens movie detail with the whole
 * loaded list. The count control hands the movie to UserManager.validateUserMovie, or opens login
 * when no user is stored.
 */
package com.evlafen.movie.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.adapter.user.UserWantSeeGridAdapter;
import com.evlafen.movie.manager.MovieManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.JSONArrayUtil;
import com.evlafen.movie.vo.MovieVO;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他想（看）的
 */
public class UserWantSeeListActivity extends BaseMenuActivity  implements View.OnClickListener{
	/**返回上一界面*/
	private ImageButton back_ib; 
	/**没有信息提示*/
	private TextView tips_tv;
	/**标题*/
	private TextView title_tv;
	/**他想看的gv*/
	private PullToRefreshGridView want_see_gv;
	/**
	 * Inner grid taken from the pull-to-refresh wrapper. The adapter is set on this grid, not on
	 * the wrapper.
	 */
	private GridView ac_want_see_gv;
	/**适配器*/
	private UserWantSeeGridAdapter adapter;
	/**页码*/
	private int pageIndex = 0;
	/**每页条数*/
	private int pageSize = 10;
	/**总页数*/
	private int totalPage = 1;
	/**
	 * The user whose list is shown, taken from the userId extra; 0 when the extra is absent.
	 */
	private long userId;
	/**
	 * The signed-in user's id, sent as anotherUserId. It stays 0 when judgeJsonObj treats the
	 * stored user info as empty.
	 */
	private long loginUserId;
	/**刷新*/
	private boolean REFRESH = true;
	/**不刷新*/
	private boolean REFRESH_NOT = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_want_see_list);
		setUpViews();
	}
	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		back_ib = (ImageButton)findViewById(R.id.back_ib);
		tips_tv = (TextView)findViewById(R.id.tips_tv);
		title_tv = (TextView)findViewById(R.id.title_tv);
		want_see_gv = (PullToRefreshGridView)findViewById(R.id.want_see_gv);
	}

	@Override
	protected void initPage() {
		super.initPage();
		title_tv.setText("想看的电影");
		userId = getIntent().getLongExtra("userId", 0);
		
		JSONObject userJson = UserManager.getUserInfo(context);
		if(!FunctionUtil.judgeJsonObj(userJson)){
			loginUserId = userJson.optLong("userId");   
		}
		// BOTH turns on pulling down and pulling up, which lead to the two listener callbacks
		// below.
		want_see_gv.setMode(PullToRefreshBase.Mode.BOTH);
		//下面这种方式才有adapter
		ac_want_see_gv = want_see_gv.getRefreshableView();
		getUserWantSee(REFRESH_NOT);
	}

	@Override
	protected void setEvent() {
		super.setEvent();
		back_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		want_see_gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Reset before the request, so a pull-down always fetches the first page.
				pageIndex = 0;
				getUserWantSee(REFRESH);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// pageIndex is zero-based. With totalPage 3, pulling up at index 2 only closes the
				// spinner, because 2+1 >= 3.
				if(pageIndex+1>=totalPage){
					refreshComplete();
				}else{
					pageIndex++;
					getUserWantSee(REFRESH_NOT);
				}
			}
		});
	}

	/**
	 * Once an adapter exists, refresh decides whether the page replaces the grid data (true) or
	 * extends it (false). The first response always creates the adapter, whatever refresh is.
	 */
	private void getUserWantSee(final boolean refresh){
		ArrayList<ParameterVO> paramsList = new ArrayList<ParameterVO>();
		paramsList.add(new ParameterVO("userId", userId));
		paramsList.add(new ParameterVO("anotherUserId", loginUserId));	
		paramsList.add(new ParameterVO("pageIndex", pageIndex));	
		paramsList.add(new ParameterVO("pageSize", pageSize));	
		final ProgressDialog progressDialog = FunctionUtil.getLoadDataDialog(context);
		progressDialog.show();
		GalHttpRequest request = GalHttpRequest.requestWithURLSign(context, "http://203.0.113.10:8080/MovieApi/user/getUserWantSee.action", paramsList);
		request.setCacheEnable(false);
		request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

			@Override
			public void loadSuccess(JSONObject json) {
				if(refresh){
					startToast((int)getResources().getDimension(R.dimen.common_top_bar_height), "数据更新完毕");
				}
				progressDialog.cancel();
				// Completed on every successful response, so the pull indicator closes even when
				// the data is empty.
				refreshComplete();
				
				JSONObject data = json.optJSONObject("data");
				// Data judged empty shows the tip and leaves totalPage and the adapter unchanged.
				if(FunctionUtil.judgeJsonObj(data)){
					tips_tv.setVisibility(View.VISIBLE);
				}else{
					totalPage = data.optInt("totalPage");
					JSONArray record = data.optJSONArray("record");
					if(adapter==null){
						adapter = new UserWantSeeGridAdapter(context, record, UserWantSeeListActivity.this, imageLoader);
						ac_want_see_gv.setAdapter(adapter);
					}else{
						if(refresh){
							adapter.updateData(record);
						}else{
							adapter.appendData(record);
						}
					}
				}
			}

			@Override
			public void loadFailure(String arg0) {
				// Undoes the increment from a failed pull-up so the same page is tried again; for
				// example, index 2 goes back to 1. A failed pull-down leaves the index at 0.
				if(!refresh && pageIndex>0){
					pageIndex--;
				}
				progressDialog.cancel();
				refreshComplete();
			}
		});
	}
	private void refreshComplete(){
		want_see_gv.onRefreshComplete();
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The tag holds the row position of the tapped view. It indexes both the adapter and the
		// converted movie list.
		Integer position = (Integer)view.getTag();
		JSONObject movie = (JSONObject) adapter.getItem(position);
		switch (id) {
		case R.id.movie_image_iv:
			JSONArray array = adapter.getData();
			// The whole grid data is converted, so the detail screen receives every loaded movie
			// together with the tapped movie's id.
			ArrayList<MovieVO> movieObjects = JSONArrayUtil.swicthMovieArrayToObjects(array);
			long movieId = movieObjects.get(position).getMovieId();
			MovieManager.switchToMovieSearchDetail3(movieId, context, movieObjects, true);
			break;
		case R.id.count_tv:
			JSONObject json = UserManager.getUserInfo(context);
			// With no stored user info, the login screen is opened for a result with request code
			// 100.
			if(json == null){
				Intent intent = new Intent(context, LoginActivity.class);
				startActivityForResult(intent, 100);
			}else{
				long userId = json.optLong("userId");
				String cityName = json.optString("location");
				// this.userId is the user whose page is shown. The local userId is the signed-in
				// user.
				UserManager.validateUserMovie(this, userId, movie, this.userId, cityName, view, adapter);
				// Disabled straight after the call, so the control takes no further taps.
				view.setEnabled(false);
				// The tracking event is built inside the try, so a JSONException only drops the
				// event. validateUserMovie has already been called.
				try {
					JSONObject jsonEvent = new JSONObject();
					jsonEvent.put("想看的用户Id", userId);
					jsonEvent.put("想看的用户昵称", json.optString("nickName"));
					traceEvent("用户主页_添加我也想看", jsonEvent);
				} catch (JSONException e) {
				}
			}
			break;
		}
	}
}
