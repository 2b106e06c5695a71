/*
 * Shows two paged lists for one user, followers and followed users, inside a ViewFlipper. Each
 * list has its own PullToRefreshListView, JSONArray, page index, total page count and adapter. The
 * shared flag decides which list every helper acts on: changeBtn and setBtnTips set it,
 * getUserFansList builds the request from it, and the success callback appends records to the
 * matching array before setCurAdapter binds or updates the adapter. Pull-down restarts a list at
 * page 0, pull-up moves to the next page, and restorePageIndex undoes that move when a request
 * cannot run or fails. Following or unfollowing from a row goes through focusFans, which marks the
 * other list stale so that switching tabs reloads it.
 */
package com.evlafen.movie.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.adapter.user.UserFocusListAdapter;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.AnimUtil;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;
import com.galhttprequest.GalHttpRequest.GalHttpLoadCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFansListActivity extends BaseMenuActivity implements
		OnClickListener {

	private TextView tips_tv, title_tv;
	private ImageButton back_ib;
	private PullToRefreshListView fans_lv, focus_lv;
	private ListView ac_fans_lv, ac_focus_lv;
	private Button fans_btn, focus_btn, cur_btn;
	private ViewFlipper view_flipper;

	/**
	 * Zero-based page of the fans list last requested; pull-up increments it before the request is
	 * sent.
	 */
	private int fansPageIndex = 0;
	private int pageSize = 10;
	/**
	 * Starts at 1 so that page 0 counts as the last page until a response supplies totalPage.
	 */
	private int fansTotalPage = 1;
	private int focusPageIndex = 0;
	private int focusTotalPage = 1;
	private UserFocusListAdapter fansAdapter = null;
	private UserFocusListAdapter focusAdapter = null;

	/**
	 * Passed as the refresh argument; true shows the completion toast and makes restorePageIndex
	 * leave the page index alone.
	 */
	private boolean REFRESH = true;
	private boolean REFRESH_NOT = false;

	/**
	 * These values are also used as ViewFlipper child indexes, so the layout must hold the fans
	 * list as child 0 and the focus list as child 1.
	 */
	private int DISPLAY_FANS = 0;
	private int DISPLAY_FOCUS = 1;
	private int flag = DISPLAY_FANS;

	private JSONArray fans = new JSONArray();
	private JSONArray focus = new JSONArray();

	private long userId ;

	/**
	 * Set when a row opens a user page; onResume then clears both lists and reloads the visible
	 * one.
	 */
	private boolean isBackNeedRefresh = false;
	/**
	 * Set after a follow change made in the fans list, because the followed list may now differ;
	 * the fans flag below works the other way round.
	 */
	private boolean isNeedToRefreshFocusList = false;
	private boolean isNeedToRefreshFansList = false;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.user_fans_list);
		setUpViews();
	}

	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		title_tv = (TextView) findViewById(R.id.title_tv);

		back_ib = (ImageButton) findViewById(R.id.back_ib);

		tips_tv = (TextView) findViewById(R.id.tips_tv);

		fans_btn = (Button) findViewById(R.id.fans_btn);

		focus_btn = (Button) findViewById(R.id.focus_btn);

		view_flipper = (ViewFlipper) findViewById(R.id.view_flipper);

		// 这个列表展示的是关注列表还是粉丝列表
		fans_lv = (PullToRefreshListView) findViewById(R.id.fans_lv);

		focus_lv = (PullToRefreshListView) findViewById(R.id.focus_lv);

	}

	@Override
	protected void initPage() {
		super.initPage();
		// Falls back to 0 when the starting intent has no userId extra.
		userId = getIntent().getLongExtra("userId", 0);
		ac_fans_lv = fans_lv.getRefreshableView();
		ac_focus_lv = focus_lv.getRefreshableView();

		fans_lv.setMode(Mode.BOTH);
		focus_lv.setMode(Mode.BOTH);

		// setBtnTips must run before changeBtn, because cur_btn stays null until setBtnTips picks
		// the button that matches flag.
		flag = getIntent().getIntExtra("flag", DISPLAY_FANS);

		setBtnTips();
		changeBtn(cur_btn);

		// The first load passes REFRESH_NOT, so no toast is shown; page 0 cannot be rolled back
		// any further if the load fails.
		getUserFansList(REFRESH_NOT);

	}

	/**
	 * 设置标题和提示文字，并记录当前按钮
	 */
	private void setBtnTips() {
		if (DISPLAY_FANS == flag) {
			view_flipper.setDisplayedChild(DISPLAY_FANS);
			title_tv.setText("粉丝列表");
			tips_tv.setText("没有粉丝信息，可以尝试下拉刷新哈！");
			cur_btn = fans_btn;

		} else if (DISPLAY_FOCUS == flag) {
			view_flipper.setDisplayedChild(DISPLAY_FOCUS);
			cur_btn = focus_btn;
			title_tv.setText("关注列表");
			tips_tv.setText("没有关注的人，可以尝试下拉刷新哈！");

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isBackNeedRefresh) {
			// The adapters are dropped along with the arrays, so setCurAdapter builds new ones.
			// Only the list chosen by flag is reloaded here.
			fans = new JSONArray();
			fansPageIndex = 0;
			fansTotalPage = 1;
			fansAdapter = null;
			ac_fans_lv.setAdapter(null);
			focus = new JSONArray();
			focusPageIndex = 0;
			focusTotalPage = 1;
			focusAdapter = null;
			ac_focus_lv.setAdapter(null);
			getUserFansList(REFRESH);
			isBackNeedRefresh = false;
		}
	}

	@Override
	protected void setEvent() {
		super.setEvent();
		// 退出本Activity
		back_ib.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		ac_fans_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				isBackNeedRefresh = true;
				// The offset of one matches PullToRefreshListView counting its header as row 0;
				// for example, tapping the first record gives position 1 and reads item 0.
				long userId = ((JSONObject) fansAdapter.getItem(position - 1))
						.optLong("userId");
				UserManager.launchUserIntent(userId, UserFansListActivity.this);
			}
		});

		ac_focus_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				isBackNeedRefresh = true;
				long userId = ((JSONObject) focusAdapter.getItem(position - 1))
						.optLong("friendId");
				UserManager.launchUserIntent(userId, UserFansListActivity.this);
			}
		});

		focus_lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts over with a new array; updateData later hands this new array to
				// the existing adapter.
				focusPageIndex = 0;
				focus = new JSONArray();
				getUserFansList(REFRESH);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With focusTotalPage 3, an index of 2 gives 2+1 >= 3, so no request is made and
				// only the spinner stops; an index of 1 advances to page 2.
				if ((focusPageIndex + 1) >= focusTotalPage) {
					refreshComplete();
				} else {
					focusPageIndex++;
					getUserFansList(REFRESH_NOT);
				}
			}
		});

		fans_lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				fansPageIndex = 0;
				fans = new JSONArray();
				getUserFansList(REFRESH);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if ((fansPageIndex + 1) >= fansTotalPage) {
					refreshComplete();
				} else {
					fansPageIndex++;
					getUserFansList(REFRESH_NOT);
				}
			}

		});

		fans_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clicks on the tab that is already selected do nothing.
				if (cur_btn != fans_btn) {
					changeBtn(fans_btn);
					setBtnTips();
					// 关注状态改变过，需要重新获取粉丝列表
					if (isNeedToRefreshFansList) {
						isNeedToRefreshFansList = false;
						fansPageIndex = 0;
						fans = new JSONArray();
						getUserFansList(true);
					} else if (FunctionUtil.judgeJsonArray(fans)) {
						fansPageIndex = 0;
						getUserFansList(true);
					} else {
						setCurAdapter(true);

					}
				}
			}
		});

		focus_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (cur_btn != focus_btn) {
					changeBtn(focus_btn);
					setBtnTips();
					if (isNeedToRefreshFocusList) {
						isNeedToRefreshFocusList = false;
						focusPageIndex = 0;
						focus = new JSONArray();
						getUserFansList(REFRESH);
					} else if (FunctionUtil.judgeJsonArray(focus)) {
						focusPageIndex = 0;
						getUserFansList(true);
					} else {
						setCurAdapter(true);

					}
				}
			}
		});

	}

	/**
	 * 切换按钮的显示
	 */
	private void changeBtn(Button btn) {
		// Sets flag, the flipper child and the highlight together, so the three always agree on
		// which tab is shown.
		if (focus_btn == btn) {
			flag = DISPLAY_FOCUS;
			view_flipper.setDisplayedChild(DISPLAY_FOCUS);
			focus_btn.setBackgroundColor(getResources().getColor(
					android.R.color.white));
			fans_btn.setBackgroundColor(getResources().getColor(
					R.color.common_btn_bg));
		} else if (fans_btn == btn) {
			flag = DISPLAY_FANS;
			view_flipper.setDisplayedChild(DISPLAY_FANS);
			focus_btn.setBackgroundColor(getResources().getColor(
					R.color.common_btn_bg));
			fans_btn.setBackgroundColor(getResources().getColor(
					android.R.color.white));
		}
		cur_btn = btn;
	}

	/**
	 * Returns an empty string when flag matches neither tab.
	 */
	private String getCurUrl() {
		String url = "";
		if (DISPLAY_FANS == flag) {
			url = "http://203.0.113.10:8080/MovieApi/user/getUserFollowers3.action";
		} else if (DISPLAY_FOCUS == flag) {
			url = "http://203.0.113.10:8080/MovieApi/user/getUserFriends3.action";
		}
		return url;
	}

	private void getUserFansList(final boolean refresh) {
		if (!NetworkHelper.isNetworkAvailable(context)) {
			// Without a network, the page increment made by pull-up is undone, so the next pull
			// asks for the same page again.
			restorePageIndex(refresh, flag);
			toastMsg(getResources().getString(R.string.error_network));
		} else {
			String url = getCurUrl();
			// Captures the tab at the moment of the request, so a failure rolls back the page
			// index of the list that was asked for, even if the user has switched tabs since.
			final int reqFlag = flag;

			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			ParameterVO p = new ParameterVO("userId", userId);
			params.add(p);

			// loginUserId is sent only when a user is logged in.
			if (UserManager.getUserInfo(context)!=null) {
				p = new ParameterVO("loginUserId", UserManager.getUserInfo(context)
						.optLong("userId"));
				params.add(p);
			}
			if(flag == DISPLAY_FANS){
				p = new ParameterVO("pageIndex", fansPageIndex);
				params.add(p);
			}else if(flag == DISPLAY_FOCUS){
				p = new ParameterVO("pageIndex", focusPageIndex);
				params.add(p);
			}
			p = new ParameterVO("pageSize", pageSize);
			params.add(p);

			final ProgressDialog progressDialog = FunctionUtil
					.getLoadDataDialog(context);
			progressDialog.show();
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
					url, params);
			request.setCacheEnable(false);
			request.startAsynRequest(new GalHttpLoadCallBack() {

				@Override
				public void loadSuccess(JSONObject result) {
					progressDialog.cancel();
					// Stops the pull spinner of the list that flag names when the response
					// arrives.
					refreshComplete();
					if (refresh) {
						// The toast is placed just below the top bar and the tab buttons.
						startToast((int) getResources().getDimension(
								R.dimen.common_top_bar_height)
								+ fans_btn.getMeasuredHeight(), "数据更新完毕");
					}
					JSONObject data = result.optJSONObject("data");
					// judgeJsonObj on the data object decides whether the empty-list tip is shown
					// instead of parsing records.
					if (FunctionUtil.judgeJsonObj(data)) {
						tips_tv.setVisibility(View.VISIBLE);
					} else {
						// The total page count is stored first, so the next pull-up compares
						// against the count from this response.
						getCurTotalPage(data);
						JSONArray records = data.optJSONArray("record");
						if (records != null && records.length() > 0
								&& !"[]".equals(records)
								&& !"{}".equals(records)) {
							tips_tv.setVisibility(View.GONE);
							// Records are appended, so page n extends the pages already loaded;
							// pull-down and tab reloads clear the array first.
							for (int i = 0; i < records.length(); i++) {
								if (flag == DISPLAY_FANS) {
									fans.put(records.optJSONObject(i));
								} else if (flag == DISPLAY_FOCUS) {
									focus.put(records.optJSONObject(i));
								}
							}
							// Builds the adapter on the first data, and later just passes the
							// current array to updateData.
							setCurAdapter(refresh);
						} else {
							tips_tv.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void loadFailure(String failureMsg) {
					refreshComplete();
					progressDialog.cancel();
					restorePageIndex(refresh, reqFlag);
				}
			});
		}
	}

	/**
	 * Refresh requests always start at page 0, so there is nothing to undo; the index never drops
	 * below 0.
	 */
	private void restorePageIndex(boolean refresh, int curFlag) {
		if (refresh) {
			return;
		}
		if (DISPLAY_FANS == curFlag && fansPageIndex > 0) {
			fansPageIndex--;
		} else if (DISPLAY_FOCUS == curFlag && focusPageIndex > 0) {
			focusPageIndex--;
		}
	}

	/**
	 * optInt yields 0 when totalPage is missing; with 0, any later pull-up stops at once because
	 * index+1 >= 0.
	 */
	private void getCurTotalPage(JSONObject data) {
		if (DISPLAY_FANS == flag) {
			fansTotalPage = data.optInt("totalPage");
		} else if (DISPLAY_FOCUS == flag) {
			focusTotalPage = data.optInt("totalPage");
		}
	}

	private void setCurAdapter(boolean refresh) {
		if (DISPLAY_FANS == flag) {
			if (fansAdapter == null) {
				// The adapter gets the array current at creation; after a pull-down replaces the
				// array, updateData supplies the new one.
				fansAdapter = new UserFocusListAdapter(context, this, fans,
						imageLoader);
				fansAdapter
						.setOnFocusItemListener(new UserFocusListAdapter.OnFocusItemListener() {

							@Override
							public void onFocusItem(int position,
									View vertivalView, View horizontalView,
									TextView tips) {
								focusFans(position, vertivalView,
										horizontalView, tips);
							}
						});
				ac_fans_lv.setAdapter(fansAdapter);
			} else {
				fansAdapter.updateData(fans);
			}
		} else if (DISPLAY_FOCUS == flag) {
			if (focusAdapter == null) {
				focusAdapter = new UserFocusListAdapter(context, this, focus,
						imageLoader);
				focusAdapter
						.setOnFocusItemListener(new UserFocusListAdapter.OnFocusItemListener() {

							@Override
							public void onFocusItem(int position,
									View vertivalView, View horizontalView,
									TextView tips) {
								focusFans(position, vertivalView,
										horizontalView, tips);
							}
						});
				ac_focus_lv.setAdapter(focusAdapter);
			} else {
				focusAdapter.updateData(focus);
			}
		}
	}

	/**
	 * position indexes straight into the visible list's array, with no header offset, because it
	 * comes from the adapter's callback.
	 */
	private void focusFans(final int position, final View vertivalView,
			final View horizontalView, final TextView tips) {
		final JSONObject record;
		final long friendId;
		if (DISPLAY_FANS == flag) {
			record = fans.optJSONObject(position);
			friendId = record.optLong("userId");
		} else {
			record = focus.optJSONObject(position);
			friendId = record.optLong("friendId");
		}
		// A missing countFlag reads as -1. Only 0 sends the create request, and any other value
		// sends the cancel request.
		final int countFlag = record.optInt("countFlag", -1);
		if (UserManager.getUserInfo(context) == null) {
			toastMsg("您需要登录后才能进行关注操作哦！");
			Intent intent = new Intent(context, LoginActivity.class);
			// Request code 100 is matched in onActivityResult, which reloads the lists after a
			// successful login.
			startActivityForResult(intent, 100);
		} else {
			String url = "";
			if (countFlag == 0) {// 未关注
				url = "http://203.0.113.10:8080/MovieApi/user/createFriendship.action";
			} else {
				url = "http://203.0.113.10:8080/MovieApi/user/cancelFriendship.action";
			}

			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			ParameterVO p = new ParameterVO("userId", UserManager
					.getUserInfo(context).optLong("userId"));
			params.add(p);
			p = new ParameterVO("friendId", friendId);
			params.add(p);
			final ProgressDialog progressDialog = FunctionUtil
					.getSubmitDataDialog(context);
			progressDialog.show();
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
					url, params);
			request.setCacheEnable(false);
			request.startAsynRequest(new GalHttpLoadCallBack() {

				@Override
				public void loadSuccess(JSONObject result) {
					progressDialog.cancel();
					String message = result.optString("message");
					toastMsg(message);
					JSONObject user;
					// A change made in one list marks the other list stale, so the next switch to
					// it fetches that list again from page 0.
					if (DISPLAY_FANS == flag) {
						isNeedToRefreshFocusList = true;
						user = fans.optJSONObject(position);
					}else {
						isNeedToRefreshFansList = true;
						user = focus.optJSONObject(position);
					}
					
					try {
						float percent;
						if (fansAdapter!=null) {
							percent =fansAdapter.getPercent();				
						}else {
							percent = focusAdapter.getPercent();
						}

						// countFlag is flipped in the cached record so the next tap on this row
						// sends the opposite request without a reload. The vertical bar rotates
						// from -90 to 45 when following starts and from 45 to 0 when it stops.
						if (countFlag == 0) {
							user.put("countFlag", 1);
							vertivalView.startAnimation(AnimUtil.animRotate(
									-90, 45, 0.5F, 0.5F));
							horizontalView
									.startAnimation(AnimUtil
											.getFollowHorizontalAnim(
													(int) context
															.getResources()
															.getDimension(
																	R.dimen.focus_line_sixteen),
													percent));
							tips.setText("取消关注");
						} else {
							user.put("countFlag", 0);
							vertivalView.startAnimation(AnimUtil.animRotate(45,
									0, 0.5F, 0.5F));
							horizontalView.startAnimation(AnimUtil
									.getFollowingHorizontalAnim(horizontalView
											.getMeasuredWidth(), percent));
							tips.setText("加关注");
						}
					} catch (JSONException e) {
					}

				}

				@Override
				public void loadFailure(String failureMsg) {
					progressDialog.cancel();
				}
			});
		}
	}

	/**
	 * Acts on the list named by flag, so it must run before any tab change that the response could
	 * race with.
	 */
	private void refreshComplete() {
		if (DISPLAY_FANS == flag) {
			fans_lv.onRefreshComplete();
		} else {
			focus_lv.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// After a successful login from focusFans, both lists are cleared and the visible one is
		// fetched again from page 0, so follow states reflect the logged-in user.
		if (resultCode == RESULT_OK && 100 == requestCode) {
			fans = new JSONArray();
			fansPageIndex = 0;
			focus = new JSONArray();
			focusPageIndex = 0;
			getUserFansList(true);
		}
	}
}
