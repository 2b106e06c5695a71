/*
 * Shows the signed-in user's want-to-see movies in a pull-to-refresh grid, ten per page. Pulling
 * down reloads page 0 and replaces the grid data, while pulling up moves to the next page and
 * appends it. Both paths go through getUserWantSee, which shares pageIndex and totalPage with the
 * listeners. A long press offers to delete a movie from the list. A tap opens the movie's detail
 * screen, or offers deletion when MovieManager returns 0, and any deletion reloads from page 0.
 */
package com.evlafen.movie.activity.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.adapter.user.MyWantSeeGridGAdapter;
import com.evlafen.movie.manager.MovieManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.JSONArrayUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.MovieVO;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：我想看的电影Activity
 */
public class MyWantSeeListActivity extends BaseMenuActivity implements View.OnClickListener{
	private ImageButton back_ib;
	private TextView title_tv;
	private TextView tips_tv;
	private PullToRefreshGridView want_see_gridview;
	private GridView ac_want_see_gridview;
	private MyWantSeeGridGAdapter adapter;	
	private long userId;
	/**
	 * pageIndex is the page being requested; totalPage starts at 1 and is replaced by the server
	 * value after each successful page.
	 */
	private int pageIndex = 0,pageSize = 10,totalPage = 1;
	/**
	 * Named values for getUserWantSee's refresh argument: REFRESH replaces the grid data and shows
	 * a completion toast, and REFRESH_NOT appends.
	 */
	private boolean REFRESH = true,REFRESH_NOT = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_want_see_list);
		
		setUpViews();
	}
	
	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		want_see_gridview = (PullToRefreshGridView) findViewById(R.id.want_see_gv);
	}
	
	@Override
	protected void initPage() {
		super.initPage();
		//title
		title_tv.setText("我想看的电影");
		//参数
		JSONObject loginUser = UserManager.getUserInfo(context);
		// userId is read only when judgeJsonObj returns false for the login record; otherwise it
		// stays 0 and is still sent with every request.
		if(!FunctionUtil.judgeJsonObj(loginUser)){
			userId = loginUser.optLong("userId");//userId
		}
		
		ac_want_see_gridview = want_see_gridview.getRefreshableView();
		// BOTH enables pull-down and pull-up, which drive the two OnRefreshListener2 callbacks
		// below.
		want_see_gridview.setMode(PullToRefreshBase.Mode.BOTH);
		
		//获取用户想看电影列表
		getUserWantSee(REFRESH_NOT);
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
		
		want_see_gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Resetting to page 0 before a refresh makes the response replace the whole grid
				// through updateData.
				pageIndex = 0;
				getUserWantSee(REFRESH);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// pageIndex is advanced before the request, so this checks whether a next page
				// exists. Example: totalPage 3 and pageIndex 2 give 3 >= 3, so only the pull
				// animation is stopped.
				if(pageIndex + 1 >= totalPage){
					refreshComplete();
				}else{
					pageIndex++;
					getUserWantSee(REFRESH_NOT);
				}
			}
		});
		
		ac_want_see_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getResources().getString(R.string.soft_tips))
						.setMessage(
								getResources().getString(
										R.string.confirm_delete_movie))
						.setPositiveButton(
								getResources().getString(R.string.app_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// 删除想看的电影
										JSONObject jsonObject = (JSONObject) adapter.getItem(position);
										long movieId = jsonObject.optLong("movieId");
										ArrayList<ParameterVO> reqList = new ArrayList<ParameterVO>();
										reqList.add(new ParameterVO("userId",userId));
										reqList.add(new ParameterVO("movieId",movieId));
										GalHttpRequest req = GalHttpRequest.requestWithURLSign(
												context, "http://203.0.113.1:8080/MovieApi/movie/deleteToSeeMovieUser.action",reqList);
										req.setCacheEnable(false);
										final ProgressDialog progressDialog = FunctionUtil.getSubmitDataDialog(context);
										progressDialog.show();
										req.startAsynRequest2(new GalHttpRequest.GalHttpLoadCallBack1(){
											@Override
											public void loadSuccess(JSONObject result) {
												progressDialog.cancel();
												// Dropping the adapter and clearing the grid makes
												// the reload build a new adapter from page 0, so the
												// deleted movie cannot remain in the old data.
												adapter = null;
												ac_want_see_gridview.setAdapter(null);
												pageIndex = 0;
												getUserWantSee(REFRESH);
											}

											@Override
											public void loadFailure(String errorCode, String failureMsg) {
												progressDialog.cancel();
												// Only error codes 01005 and 00000 produce a
												// message; other failures just close the progress
												// dialog.
												if ("01005".equals(errorCode)) {
													toastMsg(getResources().getString(R.string.movie_detail_movie_deleted));
												} else if("00000".equals(errorCode)){
													toastMsg(getResources().getString(R.string.system_error));
												}
											}
										});
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.app_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

									}
								});
				builder.create().show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
		
		ac_want_see_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject movieJson = (JSONObject) adapter.getItem(position);
				final long movieId = movieJson.optLong("movieId");
				JSONArray arrays = adapter.getData();
				// The whole loaded list is converted and passed along with the tapped movie id; a
				// returned flag of 0 leads to the deletion prompt below.
				ArrayList<MovieVO> movieSearchVOs = JSONArrayUtil.swicthMovieArrayToObjects(arrays);
				int flag = MovieManager.switchToMovieSearchDetail3(movieId, context, movieSearchVOs, false);
				if(0==flag){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(getResources().getString(R.string.soft_tips))
							.setMessage("电影已下架，是否要删除?")
							.setPositiveButton("删除",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Unlike the long-press delete, this path checks the
											// network first and sends nothing when it is
											// unavailable.
											if(!NetworkHelper.isNetworkAvailable(context)){
												toastMsg(getResources().getString(R.string.error_network));
											}else{
												ArrayList<ParameterVO> reqList = new ArrayList<ParameterVO>();
												reqList.add(new ParameterVO("userId",userId));
												reqList.add(new ParameterVO("movieId",movieId));
												GalHttpRequest req = GalHttpRequest.requestWithURLSign(
														context, "http://203.0.113.1:8080/MovieApi/movie/deleteToSeeMovieUser.action",reqList);
												req.setCacheEnable(false);
												final ProgressDialog progressDialog = FunctionUtil.getSubmitDataDialog(context);
												progressDialog.show();
												req.startAsynRequest2(new GalHttpRequest.GalHttpLoadCallBack1(){
													@Override
													public void loadSuccess(JSONObject result) {
														progressDialog.cancel();
														// Here the adapter is kept, so the refresh reload
														// replaces its data through updateData instead of
														// building a new adapter.
														pageIndex = 0;
														getUserWantSee(REFRESH);
													}

													@Override
													public void loadFailure(String errorCode, String failureMsg) {
														progressDialog.cancel();
														if ("01005".equals(errorCode)) {
															toastMsg(getResources().getString(R.string.movie_detail_movie_deleted));
														} else if("00000".equals(errorCode)){
															toastMsg(getResources().getString(R.string.system_error));
														}
													}
												});
												// The prompt closes right after the request starts;
												// the outcome is handled in the callbacks above.
												dialog.cancel();
											}
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									}).create().show();
				}
			}
		});
	}

	/**
	 * 描述：获得用户想看的电影列表
	 */
	private void getUserWantSee(final boolean refresh){
		String url = "http://203.0.113.1:8080/MovieApi/user/getUserWantSee.action";
		ArrayList<ParameterVO> reqList = new ArrayList<ParameterVO>();
		reqList.add(new ParameterVO("userId",userId));
		reqList.add(new ParameterVO("pageIndex",pageIndex));
		reqList.add(new ParameterVO("pageSize",pageSize));
		GalHttpRequest req = GalHttpRequest.requestWithURLSign(context, url, reqList);
		req.setCacheEnable(false);
		final ProgressDialog progressDialog = FunctionUtil.getLoadDataDialog(context);
		progressDialog.show();
		req.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack(){
			@Override
			public void loadSuccess(JSONObject result) {
				progressDialog.cancel();
				// The pull animation is stopped on every outcome, because both pull callbacks end
				// up here.
				refreshComplete();
				if(refresh){
					startToast((int) getResources().getDimension(R.dimen.common_top_bar_height),"数据更新完毕");
				}
				JSONObject obj = result.optJSONObject("data");
				// When judgeJsonObj flags the data object, only the empty tip is shown, and
				// totalPage and the grid stay unchanged.
				if (FunctionUtil.judgeJsonObj(obj)) {
					tips_tv.setVisibility(View.VISIBLE);
				} else {
					totalPage = obj.optInt("totalPage");
					JSONArray array = obj.optJSONArray("record");
					
					// The first successful page creates the adapter; after that, a refresh
					// replaces the data and a page load appends it.
					if(adapter == null){
						adapter = new MyWantSeeGridGAdapter(context, array, MyWantSeeListActivity.this,imageLoader);
						ac_want_see_gridview.setAdapter(adapter);
					} else {
						if(refresh){
							adapter.updateData(array);
						}else{
							adapter.appendData(array);
						}
					}
				}
			}

			@Override
			public void loadFailure(String failureMsg) {
				progressDialog.cancel();
				refreshComplete();
				// Undoes the pageIndex++ done by the pull-up listener, so the next pull-up asks
				// for the same page again. A refresh already sits at page 0, and the initial load
				// never moved the index.
				if(!refresh && pageIndex>0){
					pageIndex--;
				}
			}
		});
	}
	
	/**
	 * 描述：结束刷新动画
	 */
	private void refreshComplete(){
		want_see_gridview.onRefreshComplete();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		JSONObject movieJson = (JSONObject) v.getTag();
		long movieId = movieJson.optLong("movieId");
		switch (id) {
		}
		
	}
}
