/*
 * Shows another user's profile page with their counts, a follow toggle and three switchable lists:
 * movies they want to see, invites and orders. initPage reads the logged-in user's id from
 * UserManager before fetching the profiled user's info. That response fills userJson, which drives
 * the counts, the follow state, the avatar and the header background. Each onResume fetches the
 * three lists. cur_layout holds the selected tab and is shared state: the adapter setters, the
 * visibility switch and the color switch all branch on it. Two tab bars, the second shown only
 * once the page scrolls past up_layout, set it the same way.
 */
package com.evlafen.movie.activity.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.adapter.user.MyInvitesAdapter2;
import com.evlafen.movie.adapter.user.UserOrderListAdapter2;
import com.evlafen.movie.adapter.user.UserWantSeeGridAdapter;
import com.evlafen.movie.manager.MovieManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.AnimUtil;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.JSONArrayUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.MovieVO;
import com.evlafen.movie.vo.ParameterVO;
import com.evlafen.movie.widget.MyGridView;
import com.evlafen.movie.widget.MyScrollView1;
import com.galhttprequest.GalHttpRequest;
import com.galhttprequest.GalHttpRequest.GalHttpLoadCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户主页<br>
 * 加粉丝时的计算数量相关<br>
 * <li>1.接口返回的用户信息(用于获取focusFlag判断加关注还是取消关注)
 * <li>2.本地保存的用户数量信息(用于计算关注的数量)
 * <li>3.点击增加粉丝后改变的粉丝数量(仅用于显示)
 */
public class UserHomePageActivity extends BaseMenuActivity implements OnClickListener {

	private LinearLayout want_see_gv_layout, order_lv_layout, invite_lv_layout;

	private ImageView invite_iv, order_iv, want_see_iv;

	private TextView order_count_tv, want_see_count_tv, invite_count_tv, nickName_tv, signature_tv;

	private TextView order_count_tv2, want_see_count_tv2, invite_count_tv2;

	private ImageButton back_ib;

	private View left_layout, vertival_view, horizontal_view, add_focus_layout, fans_layout, focus_layout;

	private View want_see_layout, invite_layout, order_layout, tab_bar2;

	private View want_see_layout2, invite_layout2, order_layout2;

	private LinearLayout up_layout;

	private TextView fans_count_tv, focus_count_tv, add_focus_tv;

	private ImageView arrow_iv, user_avatar_iv, home_page_iv;

	private TextView title_tv, tips_tv;

	private MyScrollView1 userPage_sv;

	private View cur_layout, left_layout2;

	private ImageView invite_iv2, order_iv2, want_see_iv2;

	private JSONObject userJson = null; // 主页返回的用户信息

	private RelativeLayout baseInfo_layout;

	/**
	 * userId is the profiled user, taken from the intent extra and 0 when absent. anotherUserId is
	 * the logged-in user, and stays 0 when no login info is stored.
	 */
	private long userId = 0, anotherUserId = 0;

	private MyGridView want_see_gv;

	private ListView invite_lv, order_lv;

	private Button want_see_more, invite_more, order_more;

	/**
	 * The grid and order adapters are built once and then refreshed through updateData. The
	 * invites adapter is rebuilt whenever a list load sets it back to null.
	 */
	private UserWantSeeGridAdapter wantSeeGridAdapter = null;

	private MyInvitesAdapter2 myInvitesAdapter = null;

	private UserOrderListAdapter2 orderListAdapter = null;

	/**
	 * These are filled from the getUserHomeInfo response and may be null when a key is missing
	 * from it. setInvitesAdapter replaces a null or empty invite array with an empty one.
	 */
	private JSONArray toSeeMovieList, inviteeList, inviteList, orderList;

	/** 关注与否的标志（0：未关注 1：已关注） */
	private String focusFlag;

	/**
	 * The ratio passed to the horizontal line animations. initPage sets it to 0.38 when display
	 * density is 1.5 or less, and 0.40 above that, e.g. at density 2.0.
	 */
	private float percent;

	/**
	 * Used for the large header background. tagOptions below is used for the small tab thumbnails.
	 */
	private DisplayImageOptions movieOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading2)
			.cacheInMemory().cacheOnDisc().build();

	/** 下方tag的图 */
	private DisplayImageOptions tagOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.common_me_img_bg)
			.cacheInMemory().cacheOnDisc().build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_home_page);
		setUpViews();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// setFocusTv returns at once until getUserInfo has filled userJson, so a focus gain before
		// the response arrives does nothing. A later focus gain re-applies the animation using the
		// measured width of horizontal_view.
		if (hasFocus) {
			// 延迟设置加关注左右边线的长度才有效
			setFocusTv();
		}
	}

	@Override
	protected void onStop() {
		imageLoader.stop();
		super.onStop();
	}

	/** 初始化页面数据 */
	@Override
	protected void initPage() {
		super.initPage();
		// 计算加关注横线动画的比例
		DisplayMetrics dis = new DisplayMetrics();
		// Reads the real display metrics so the line ratio can depend on screen density.
		getWindowManager().getDefaultDisplay().getMetrics(dis);
		if (dis.density <= 1.5) {
			percent = 0.38f + 0;
		} else {
			percent = 0.38f + 0.02f;
		}
		// The want-see tab is selected by default, so the first list load shows the grid.
		cur_layout = want_see_layout;
		// 0 when the extra is missing. getUserInfo then skips the request entirely.
		userId = getIntent().getLongExtra("userId", 0);
		// The login user must be read first, because getUserInfo sends anotherUserId as
		// fansUserId.
		initLoginUser();
		getUserInfo();
	}

	/**
	 * Runs only after a response has set userJson, so the header text, avatar and background all
	 * come from loaded data.
	 */
	private void startWorkFlow() {
		initUser();
		initImageBackground();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Without a profile id there is nothing to fetch.
		if (0 == userId) {
			refreshComplete();
			return;
		} else {
			String url = "http://203.0.113.10:8080/MovieApi/user/getUserInfo2.action";
			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("userId", userId));
			params.add(new ParameterVO("fansUserId", anotherUserId));
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(context, url, params);
			// Caching is turned off so the follow flag and counts come from a fresh response.
			request.setCacheEnable(false);
			final ProgressDialog progressDialog = FunctionUtil.getLoadDataDialog(context);
			progressDialog.show();
			request.startAsynRequest(new GalHttpLoadCallBack() {

				@Override
				public void loadSuccess(JSONObject result) {
					progressDialog.cancel();
					refreshComplete();
					if (result != null) {
						// When the response has no data object, nothing on the page changes, but
						// the dialog is still closed. setFocusTv runs before the counts, and
						// startWorkFlow runs last.
						userJson = result.optJSONObject("data");
						if (userJson != null) {
							setFocusTv();
							setSomeCount(userJson);
							startWorkFlow();
						}
					}
				}

				@Override
				public void loadFailure(String failureMsg) {
					progressDialog.cancel();
					refreshComplete();
				}
			});
		}
	}

	private void refreshComplete() {

	}

	/** 点击“想看”、“邀请”、“购票”时跳转到刚开始显示列表的位置 */
	private void scrollToPos() {
		// Scrolling by exactly the height of up_layout brings the top of the lists to the top of
		// the scroll view. The scroll listener compares against the same height.
		int measuredHeight = up_layout.getMeasuredHeight();
		userPage_sv.scrollTo(0, measuredHeight);
	}

	private void initLoginUser() {
		JSONObject userInfo = UserManager.getUserInfo(context);
		if (userInfo != null) {
			// optLong yields 0 when the key is missing, which the follow click treats as not
			// logged in.
			anotherUserId = userInfo.optLong("userId");
		}
	}

	/** 填充基本信息 */
	private void initUser() {
		// The fields default to empty strings so the views still get text when userJson is null.
		String nickName = "", avatar = "", signature = "";
		if (userJson != null) {
			nickName = userJson.optString("nickName", "");
			avatar = userJson.optString("avatar", "");
			signature = userJson.optString("signature", "");
		}
		nickName_tv.setText(FunctionUtil.specialStringToText(nickName));
		// A blank signature is replaced with a fixed fallback sentence before display.
		if (TextUtils.isEmpty(signature)) {
			signature = "这个家伙既然一句自我介绍都没写！";
		}
		signature_tv.setText(FunctionUtil.specialStringToText(signature));
		title_tv.setText(nickName + "主页");
		// The avatar is requested only when the text is non-empty after specialStringToText.
		if (!TextUtils.isEmpty(FunctionUtil.specialStringToText(avatar))) {
			imageLoader.displayImage("http://static.example/static/" + avatar, user_avatar_iv, context);
		}
		// The follow control becomes visible only once user info has loaded.
		add_focus_layout.setVisibility(View.VISIBLE);
	}

	/** 设置加关注的样式和中间的线大小 */
	private void setFocusTv() {
		// 用户信息尚未加载时不处理
		if (userJson == null) {
			return;
		}
		// "0" means not following. Any other value, including the empty string when the key is
		// missing, takes the following branch.
		focusFlag = userJson.optString("focusFlag");
		if ("0".equals(focusFlag)) {
			add_focus_tv.setText(getResources().getString(R.string.focus));
			// The two branches run mirror-image animations. The not-following branch rotates from
			// 45 to 0 and uses getFollowingHorizontalAnim. The following branch rotates from 0 to
			// 45 and uses getFollowHorizontalAnim. Both use the current measured width of
			// horizontal_view and percent.
			vertival_view.startAnimation(AnimUtil.animRotate(45, 0, 0.5f, 0.5f));
			horizontal_view.startAnimation(AnimUtil.getFollowingHorizontalAnim(horizontal_view.getMeasuredWidth(),
					percent));
		} else {
			add_focus_tv.setText(getResources().getString(R.string.focus_cancel));
			vertival_view.startAnimation(AnimUtil.animRotate(0, 45, 0.5f, 0.5f));
			horizontal_view.startAnimation(AnimUtil.getFollowHorizontalAnim(horizontal_view.getMeasuredWidth(), percent));
		}
	}

	/** 设置每个类型的更多按钮显示与否 */
	private void setMoreBtnVisOrGone(JSONObject property) {
		// With a null property the buttons keep whatever visibility they had. Each button shows
		// only above 10 items: a count of 11 shows it, 10 hides it.
		if (property != null) {
			int wantCount = property.optInt("wantSeeCount");
			if (wantCount > 10) {
				want_see_more.setVisibility(View.VISIBLE);
			} else {
				want_see_more.setVisibility(View.GONE);
			}
			int inviteCount = property.optInt("inviteCount");
			if (inviteCount > 10) {
				invite_more.setVisibility(View.VISIBLE);
			} else {
				invite_more.setVisibility(View.GONE);
			}
			int orderCount = getOrderCount(property);
			if (orderCount > 10) {
				order_more.setVisibility(View.VISIBLE);
			} else {
				order_more.setVisibility(View.GONE);
			}
		}
	}

	private int getOrderCount(JSONObject property) {
		// userType "2" reads orderCount and any other type reads ticketCount. A missing key gives
		// 0.
		String userType = property.optString("userType");
		int orderCount;
		if ("2".equals(userType)) {
			orderCount = property.optInt("orderCount");
		} else {
			orderCount = property.optInt("ticketCount");
		}
		return orderCount;
	}

	@Override
	protected void setEvent() {
		super.setEvent();
		back_ib.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		userPage_sv.setOnScrollChangedListener(new MyScrollView1.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Once the scroll passes the top block, the second tab bar appears so the tabs
				// stay reachable. Scrolling back hides it with INVISIBLE, which keeps its layout
				// space. The isShown checks avoid setting the same visibility again.
				if (userPage_sv.getScrollY() > up_layout.getMeasuredHeight()) {
					if (!tab_bar2.isShown()) {
						tab_bar2.setVisibility(View.VISIBLE);
					}
				} else {
					if (tab_bar2.isShown()) {
						tab_bar2.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		want_see_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing. The two bars hold
				// distinct views, so switching from a tab in one bar to the same tab in the other
				// still passes this check and reloads.
				if (cur_layout != want_see_layout) {
					cur_layout = want_see_layout;
					setWantSeeAdapter();
					scrollToPos();
					traceEvent("我的豆邻_想看");
				}
			}
		});
		invite_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cur_layout != invite_layout) {
					cur_layout = invite_layout;
					setInvitesAdapter();
					scrollToPos();
					traceEvent("我的豆邻_邀请");
				}
			}
		});
		order_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cur_layout != order_layout) {
					cur_layout = order_layout;
					setOrderAdapter();
					scrollToPos();
					traceEvent("我的豆邻_购物车");
				}
			}
		});
		want_see_layout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cur_layout != want_see_layout2) {
					cur_layout = want_see_layout2;
					setWantSeeAdapter();
					scrollToPos();
					traceEvent("我的豆邻_想看");
				}
			}
		});
		invite_layout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cur_layout != invite_layout2) {
					cur_layout = invite_layout2;
					setInvitesAdapter();
					scrollToPos();
					traceEvent("我的豆邻_邀请");
				}
			}
		});
		order_layout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cur_layout != order_layout2) {
					cur_layout = order_layout2;
					setOrderAdapter();
					scrollToPos();
					traceEvent("我的豆邻_购物车");
				}
			}
		});
		want_see_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, UserWantSeeListActivity.class);
				// Each "more" page receives the profiled user's id, not the logged-in user's id.
				i.putExtra("userId", userId);
				startActivity(i);
			}
		});
		invite_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, UserInviteListActivity.class);
				i.putExtra("userId", userId);
				i.putExtra("deleteFlag", true);
				startActivity(i);
			}
		});
		order_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, UserOrderListActivity.class);
				i.putExtra("userId", userId);
				startActivity(i);
			}
		});
		fans_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The decision reads the displayed text, so a fan count changed by a follow tap in
				// this session is respected. Flag 0 opens the fans list and flag 1 opens the
				// followed list.
				if ("0".equals(fans_count_tv.getText().toString())) {
					toastMsg("暂无粉丝！");
				} else {
					Intent i = new Intent(context, UserFansListActivity.class);
					i.putExtra("userId", userId);
					i.putExtra("flag", 0);
					startActivity(i);
				}
				traceEvent("我的豆邻_粉丝");
			}
		});
		focus_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("0".equals(focus_count_tv.getText().toString())) {
					toastMsg("暂无关注的人！");
				} else {
					Intent i = new Intent(context, UserFansListActivity.class);
					i.putExtra("userId", userId);
					i.putExtra("flag", 1);
					startActivity(i);
				}
				traceEvent("我的豆邻_关注");
			}
		});
		invite_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				long inviteId = ((JSONObject) myInvitesAdapter.getItem(pos)).optLong("userInviteId");
				String tag;
				// Positions below the length of inviteeList get tag "2" and the rest get tag "1".
				// For example, with 3 invitee entries, position 2 gives "2" and position 3 gives
				// "1".
				if (pos < inviteeList.length()) {
					tag = "2";
				} else {
					tag = "1";
				}
				UserManager.switchToInviteDetail(tag, inviteId, context);
				track("我的豆邻_邀请详情");
			}
		});
		add_focus_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// There are three cases. With no profile id, only a toast is shown. With no
				// logged-in user, the login page opens with request code 100, handled in
				// onActivityResult. Otherwise a create or cancel request is sent, chosen by the
				// current focusFlag.
				if (userId <= 0) {
					toastMsg("您需要登录后才能进行关注操作哦！");
				} else if (anotherUserId <= 0) {
					Intent i = new Intent(context, LoginActivity.class);
					startActivityForResult(i, 100);
				} else {
					String url;
					ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
					if ("0".equals(focusFlag)) { // 加关注
						url = "http://203.0.113.10:8080/MovieApi/user/createFriendship.action";
					} else { // 取消关注
						url = "http://203.0.113.10:8080/MovieApi/user/cancelFriendship.action";
					}
					// The logged-in user goes as userId and the profiled user as friendId.
					params.add(new ParameterVO("userId", anotherUserId)); // 登录用户id
					params.add(new ParameterVO("friendId", userId)); // 主页用户id
					final ProgressDialog progressDialog = FunctionUtil.getSubmitDataDialog(context);
					progressDialog.show();
					GalHttpRequest request = GalHttpRequest.requestWithURLSign(context, url, params);
					request.setCacheEnable(false);
					request.startAsynRequest(new GalHttpLoadCallBack() {
						@Override
						public void loadSuccess(JSONObject result) {
							progressDialog.cancel();
							String message = result.optString("message");
							toastMsg(message);
							// The displayed fan count is parsed and adjusted by one: "12" becomes
							// 13 on follow and 11 on unfollow. At 0, an unfollow keeps showing 0.
							// The locally saved focusCount, 0 when nothing is saved, moves by one
							// in the same direction and is saved back at the end.
							String countStr = fans_count_tv.getText().toString();
							Integer count = Integer.parseInt(countStr);
							JSONObject property = UserManager.getPropertyCount(UserHomePageActivity.this);
							int focusCount = 0;
							if (property != null) {
								focusCount = property.optInt("focusCount");
							}
							// The UI, including the animation, the flag and the label, flips only
							// in this success callback. A failure just closes the dialog and
							// leaves everything as it was.
							if ("0".equals(focusFlag)) {
								vertival_view.startAnimation(AnimUtil.animRotate(0, 45, 0.5f, 0.5f));
								horizontal_view.startAnimation(AnimUtil.getFollowHorizontalAnim(
										horizontal_view.getMeasuredWidth(), percent));

								count += 1;
								focusCount += 1;
								fans_count_tv.setText(count + "");
								focusFlag = "1";
								add_focus_tv.setText(getResources().getString(R.string.focus_cancel));
								try {
									JSONObject json = new JSONObject();
									json.put("被关注用户Id", userId);
									json.put("关注人Id", anotherUserId);
									traceEvent("用户主页_关注用户", json);
								} catch (JSONException e) {
								}
							} else {
								vertival_view.startAnimation(AnimUtil.animRotate(45, 0, 0.5f, 0.5f));
								horizontal_view.startAnimation(AnimUtil.getFollowingHorizontalAnim(
										horizontal_view.getMeasuredWidth(), percent));
								if (count > 0) {
									count -= 1;
									fans_count_tv.setText(count + "");
								} else {
									fans_count_tv.setText("0");
								}
								focusCount -= 1;
								focusFlag = "0";
								add_focus_tv.setText(getResources().getString(R.string.focus));
								try {
									JSONObject json = new JSONObject();
									json.put("被取消关注用户Id", userId);
									json.put("关注人Id", anotherUserId);
									traceEvent("用户主页_取消关注用户", json);
								} catch (JSONException e) {
								}
							}
							UserManager.saveSinglePropertyCount("focusCount", focusCount, UserHomePageActivity.this);
						}

						@Override
						public void loadFailure(String failureMsg) {
							progressDialog.cancel();
						}
					});
				}
			}
		});
	}

	/***************************** 想看列表start *******************************/
	private void getUserHomePage() {
		// When offline, only a toast is shown and the current lists stay as they are.
		if (!NetworkHelper.isNetworkAvailable(context)) {
			toastMsg(getResources().getString(R.string.error_network));
			return;
		}
		String url = "http://203.0.113.10:8080/MovieApi/user/getUserHomeInfo.action";
		ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
		params.add(new ParameterVO("userId", userId));
		params.add(new ParameterVO("anotherUserId", anotherUserId));
		GalHttpRequest request = GalHttpRequest.requestWithURLSign(context, url, params);
		request.setCacheEnable(false);
		request.startAsynRequest(new GalHttpLoadCallBack() {
			@Override
			public void loadSuccess(JSONObject result) {
				// A response without a data object leaves the lists and adapters untouched.
				if (result == null || result.optJSONObject("data") == null) {
					return;
				}
				// 我想看列表
				JSONObject data = result.optJSONObject("data");
				toSeeMovieList = data.optJSONArray("toSeeMovieList");
				// 交易列表
				orderList = data.optJSONArray("orderList");
				// 发起邀请列表
				inviteList = data.optJSONArray("inviteList");
				// 参与邀请列表
				inviteeList = data.optJSONArray("inviteeList");
				// Clearing the adapter makes setInvitesAdapter build a new one from the arrays
				// just loaded.
				myInvitesAdapter = null;
				// The want-see grid is always refreshed. The setter for the current tab then runs
				// last, so it decides the visible list and the indicator width.
				setWantSeeAdapter();
				if (cur_layout == want_see_layout || cur_layout == want_see_layout2) {
					setWantSeeAdapter();
				} else if (cur_layout == invite_layout || cur_layout == invite_layout2) {
					setInvitesAdapter();
				} else if (cur_layout == order_layout || cur_layout == order_layout2) {
					setOrderAdapter();
				}
				// Thumbnails are set after the arrays are assigned, because setPageTags reads
				// their first items.
				setPageTags();
			}

			@Override
			public void loadFailure(String failureMsg) {
				toastMsg(failureMsg);
			}
		});
	}

	/** 设置想看adapter */
	private void setWantSeeAdapter() {
		setLayoutDisplayOrVisible();
		switchIconSource();
		// judgeJsonArray returning true marks a missing or empty array; the tip branches show this
		// reading. When the list is empty, an existing grid is emptied instead of keeping old
		// items.
		if (!FunctionUtil.judgeJsonArray(toSeeMovieList)) {
			tips_tv.setVisibility(View.GONE);
			if (wantSeeGridAdapter == null) {
				wantSeeGridAdapter = new UserWantSeeGridAdapter(context, toSeeMovieList, this, imageLoader);
				want_see_gv.setAdapter(wantSeeGridAdapter);
			} else {
				wantSeeGridAdapter.updateData(toSeeMovieList);
			}
		} else {
			tips_tv.setVisibility(View.VISIBLE);
			tips_tv.setText("没有想看的电影");
			if (wantSeeGridAdapter != null) {
				wantSeeGridAdapter.updateData(new JSONArray());
			}
		}
		// The indicator widths are 1/6, 1/2 and 5/6 of the screen width, which reach the centers
		// of three equal tabs. On a 720px-wide screen that gives 120, 360 and 600.
		int widthPadd = display.getWidth() / 6;
		setLeftLayoutWidthBg(left_layout, widthPadd, 0);
		setLeftLayoutWidthBg(left_layout2, widthPadd, 0);
	}

	/** 设置邀请adapter */
	private void setInvitesAdapter() {
		setLayoutDisplayOrVisible();
		switchIconSource();
		// Null arrays are replaced with empty ones, so the adapter and the item click handler,
		// which reads inviteeList.length(), get real arrays.
		if (FunctionUtil.judgeJsonArray(inviteList)) {
			inviteList = new JSONArray();
		}
		if (FunctionUtil.judgeJsonArray(inviteeList)) {
			inviteeList = new JSONArray();
		}
		if (FunctionUtil.judgeJsonArray(inviteList) && FunctionUtil.judgeJsonArray(inviteeList)) {
			tips_tv.setVisibility(View.VISIBLE);
			tips_tv.setText("没有邀请信息");
		} else {
			tips_tv.setVisibility(View.GONE);
		}
		// The adapter is built on the first visit to this tab after each load, with the arrays held
		// at that moment.
		if (myInvitesAdapter == null) {
			myInvitesAdapter = new MyInvitesAdapter2(context, inviteList, inviteeList, imageLoader, "TA");
			invite_lv.setAdapter(myInvitesAdapter);
		}
		int widthPadd = display.getWidth() / 2;
		setLeftLayoutWidthBg(left_layout, widthPadd, 1);
		setLeftLayoutWidthBg(left_layout2, widthPadd, 1);
	}

	/** 设置订单列表adapter */
	private void setOrderAdapter() {
		setLayoutDisplayOrVisible();
		switchIconSource();
		// localOrders is always a new empty array here, so only orderList decides whether the tip
		// shows.
		JSONArray localOrders = new JSONArray();
		if (FunctionUtil.judgeJsonArray(localOrders) && FunctionUtil.judgeJsonArray(orderList)) {
			tips_tv.setVisibility(View.VISIBLE);
			tips_tv.setText("没有订单信息");
		} else {
			tips_tv.setVisibility(View.GONE);
		}
		if (orderListAdapter == null) {
			orderListAdapter = new UserOrderListAdapter2(context, orderList, localOrders, UserHomePageActivity.this);
			order_lv.setAdapter(orderListAdapter);
		} else {
			orderListAdapter.updateData(orderList, localOrders);
		}
		int widthPadd = (display.getWidth() / 6) * 5;
		setLeftLayoutWidthBg(left_layout, widthPadd, 2);
		setLeftLayoutWidthBg(left_layout2, widthPadd, 2);
	}

	private void setLeftLayoutWidthBg(View layout, int widthPadd, int pos) {
		// Sets the indicator's width and line color. Both tab bars receive the same width so they
		// stay in step.
		LayoutParams lp3 = layout.getLayoutParams();
		lp3.width = widthPadd;
		layout.setBackgroundColor(getResources().getColor(R.color.common_me_line_color));
		layout.setLayoutParams(lp3);
	}

	/***************************** 初始化页面背景图start *******************************/
	private void initImageBackground() {
		// 设置背景图片的高度
		LayoutParams lp1 = home_page_iv.getLayoutParams();
		// The header height is 3/4 of the screen width, e.g. 540 on a 720px screen. The root block
		// adds half the avatar size on top: an 80px avatar gives 40 + 540 = 580.
		lp1.height = display.getWidth() * 3 / 4;
		home_page_iv.setLayoutParams(lp1);
		// 设置根布局的高度
		baseInfo_layout = (RelativeLayout) findViewById(R.id.baseInfo_layout);
		LayoutParams lp2 = baseInfo_layout.getLayoutParams();
		lp2.height = (int) getResources().getDimension(R.dimen.my_home_page_user_avatar_size) / 2
				+ display.getWidth() * 3 / 4;
		baseInfo_layout.setLayoutParams(lp2);
		String imageUrl = "";
		if (userJson != null) {
			imageUrl = userJson.optString("imageUrl");
		}
		// A missing or empty header image falls back to a random movie image from MovieManager.
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = MovieManager.getInstance().getRamdonMovie(context);
		}
		loadImageForBackGround(imageUrl, home_page_iv);
	}

	private void loadImageForBackGround(String imageUrl, ImageView view) {
		imageLoader.displayImage("http://static.example/static/" + imageUrl, view, movieOptions,
				context);
	}

	/***************************** 初始化页面背景图end *******************************/

	private void setPageTags() {
		// Each tab thumbnail comes from the first item of its list. For invites, the first sent
		// invite is preferred, and the first joined invite is used only when no sent invite
		// exists.
		if (!FunctionUtil.judgeJsonArray(toSeeMovieList)) {
			String imageUrl = toSeeMovieList.optJSONObject(0).optString("imageUrl", "");
			loadImage(imageUrl, want_see_iv);
			loadImage(imageUrl, want_see_iv2);
		}
		if (!FunctionUtil.judgeJsonArray(inviteList)) {
			String inviteImageUrl = inviteList.optJSONObject(0).optString("movieImage", "");
			loadImage(inviteImageUrl, invite_iv);
			loadImage(inviteImageUrl, invite_iv2);
		} else if (!FunctionUtil.judgeJsonArray(inviteeList)) {
			String inviteImageUrl = inviteeList.optJSONObject(0).optString("movieImage", "");
			loadImage(inviteImageUrl, invite_iv);
			loadImage(inviteImageUrl, invite_iv2);
		}
		if (!FunctionUtil.judgeJsonArray(orderList)) {
			String orderImageUrl = orderList.optJSONObject(0).optString("movieImage");
			loadImage(orderImageUrl, order_iv);
			loadImage(orderImageUrl, order_iv2);
		}
	}

	private void loadImage(String imageUrl, ImageView view) {
		// An empty URL loads nothing and leaves the stub image. Otherwise the URL is converted by
		// turnImageUrlToCutUrl before the static prefix is added.
		if (!TextUtils.isEmpty(imageUrl)) {
			imageUrl = FunctionUtil.turnImageUrlToCutUrl(imageUrl);
			imageLoader.displayImage("http://static.example/static/" + imageUrl, view,
					tagOptions, context);
		}
	}

	/** 设置购票、想看、邀请、粉丝、关注的数量 */
	private void setSomeCount(JSONObject property) {
		if (property != null) {
			// Both tab bars show the same numbers. The order count depends on userType, as in
			// getOrderCount.
			int orderCount = getOrderCount(property);
			want_see_count_tv.setText(property.optInt("wantSeeCount") + "");
			invite_count_tv.setText(property.optInt("inviteCount") + "");
			order_count_tv.setText(orderCount + "");
			fans_count_tv.setText(property.optInt("fansCount") + "");
			focus_count_tv.setText(property.optInt("focusCount") + "");
			want_see_count_tv2.setText(property.optInt("wantSeeCount") + "");
			invite_count_tv2.setText(property.optInt("inviteCount") + "");
			order_count_tv2.setText(orderCount + "");
		}
		// This call is made even when property is null; setMoreBtnVisOrGone then leaves the
		// buttons unchanged.
		setMoreBtnVisOrGone(property);
	}

	/** 设置gridview和listview的显示与否 */
	private void setLayoutDisplayOrVisible() {
		// Both views of each tab pair count as the same tab. Exactly one of the three list
		// containers is left visible.
		if (cur_layout == want_see_layout || cur_layout == want_see_layout2) {
			want_see_gv_layout.setVisibility(View.VISIBLE);
			invite_lv_layout.setVisibility(View.GONE);
			order_lv_layout.setVisibility(View.GONE);
		} else if (cur_layout == invite_layout || cur_layout == invite_layout2) {
			want_see_gv_layout.setVisibility(View.GONE);
			invite_lv_layout.setVisibility(View.VISIBLE);
			order_lv_layout.setVisibility(View.GONE);
		} else if (cur_layout == order_layout || cur_layout == order_layout2) {
			want_see_gv_layout.setVisibility(View.GONE);
			invite_lv_layout.setVisibility(View.GONE);
			order_lv_layout.setVisibility(View.VISIBLE);
		}
	}

	/** 切换数量文字颜色 */
	private void switchIconSource() {
		// The selected tab's counts turn red and the other two turn black, in both bars.
		if (cur_layout == want_see_layout || cur_layout == want_see_layout2) {
			want_see_count_tv.setTextColor(getResources().getColor(R.color.dl_red));
			want_see_count_tv2.setTextColor(getResources().getColor(R.color.dl_red));
			invite_count_tv.setTextColor(Color.BLACK);
			invite_count_tv2.setTextColor(Color.BLACK);
			order_count_tv.setTextColor(Color.BLACK);
			order_count_tv2.setTextColor(Color.BLACK);
		} else if (cur_layout == invite_layout || cur_layout == invite_layout2) {
			want_see_count_tv.setTextColor(Color.BLACK);
			want_see_count_tv2.setTextColor(Color.BLACK);
			invite_count_tv.setTextColor(getResources().getColor(R.color.dl_red));
			invite_count_tv2.setTextColor(getResources().getColor(R.color.dl_red));
			order_count_tv.setTextColor(Color.BLACK);
			order_count_tv2.setTextColor(Color.BLACK);
		} else if (cur_layout == order_layout || cur_layout == order_layout2) {
			want_see_count_tv.setTextColor(Color.BLACK);
			want_see_count_tv2.setTextColor(Color.BLACK);
			invite_count_tv.setTextColor(Color.BLACK);
			invite_count_tv2.setTextColor(Color.BLACK);
			order_count_tv.setTextColor(getResources().getColor(R.color.dl_red));
			order_count_tv2.setTextColor(getResources().getColor(R.color.dl_red));
		}
	}

	/************************** 想看列表end *******************************/

	@Override
	protected void onResume() {
		super.onResume();
		// The lists reload on every resume, so returning from a list, detail or login page shows
		// fresh data.
		getUserHomePage();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// This activity is handed to UserWantSeeGridAdapter as its click listener. The clicked
		// view's tag is read as the grid position of the movie.
		int position = (Integer) v.getTag();
		JSONObject movie = (JSONObject) wantSeeGridAdapter.getItem(position);
		switch (id) {
		case R.id.movie_image_iv:
			long movieId = ((JSONObject) wantSeeGridAdapter.getItem(position)).optLong("movieId");
			// The detail screen receives the whole grid list, converted to MovieVO objects, along
			// with the clicked movie id.
			ArrayList<MovieVO> movies = JSONArrayUtil.swicthMovieArrayToObjects(wantSeeGridAdapter.getData());
			MovieManager.switchToMovieSearchDetail3(movieId, context, movies, true);
			track("我的豆邻_想看电影");
			break;
		case R.id.count_tv:
			JSONObject user = UserManager.getUserInfo(context);
			// A missing login opens the login page with request code 100, the same code the follow
			// button uses.
			if (user == null) {
				Intent i = new Intent(context, LoginActivity.class);
				startActivityForResult(i, 100);
			} else {
				long userId = user.optLong("userId");
				String cityName = user.optString("location");
				// The logged-in user's id and city are sent together with the profiled user's id.
				// The tapped view is disabled straight after, so repeat taps during the request
				// are ignored.
				UserManager.validateUserMovie(this, userId, movie, this.userId, cityName, v, wantSeeGridAdapter);
				v.setEnabled(false);
				try {
					JSONObject json = new JSONObject();
					json.put("想看的用户Id", userId);
					json.put("想看的用户昵称", user.optString("nickName"));
					traceEvent("用户主页_添加我也想看", json);
				} catch (JSONException e) {
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the profiled user's nickname, when info has loaded, and their id to the tracked event.
	 * A JSON error drops only the extra fields.
	 */
	private void track(String key) {
		try {
			JSONObject json = new JSONObject();
			if (userJson != null)
				json.put("用户昵称", userJson.optString("nickName"));
			json.put("用户Id", userId);
			traceEvent(key, json);
		} catch (JSONException e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful login, the login user, the profile info and the lists are all fetched
		// again, so focusFlag and the counts reflect the new viewer.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			initLoginUser();
			getUserInfo();
			getUserHomePage();
		}
	}

	@Override
	protected void getViewFromPage() {
		// Runs before any handler touches these views. Every field used by setEvent and the
		// setters is looked up here.
		super.getViewFromPage();
		arrow_iv = (ImageView) findViewById(R.id.arrow_iv);
		up_layout = (LinearLayout) findViewById(R.id.up_layout);
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		userPage_sv = (MyScrollView1) findViewById(R.id.userPage_sv);
		tab_bar2 = findViewById(R.id.tab_bar2);
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		user_avatar_iv = (ImageView) findViewById(R.id.user_avatar_iv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		nickName_tv = (TextView) findViewById(R.id.nickName_tv);
		signature_tv = (TextView) findViewById(R.id.signature_tv);
		home_page_iv = (ImageView) findViewById(R.id.home_page_iv);
		vertival_view = findViewById(R.id.vertival_view);
		horizontal_view = findViewById(R.id.horizontal_view);
		add_focus_layout = findViewById(R.id.add_focus_layout);
		add_focus_tv = (TextView) findViewById(R.id.add_focus_tv);
		want_see_gv_layout = (LinearLayout) findViewById(R.id.want_see_gv_layout);
		invite_lv_layout = (LinearLayout) findViewById(R.id.invite_lv_layout);
		order_lv_layout = (LinearLayout) findViewById(R.id.order_lv_layout);
		want_see_count_tv = (TextView) findViewById(R.id.want_see_count_tv);
		invite_count_tv = (TextView) findViewById(R.id.invite_count_tv);
		order_count_tv = (TextView) findViewById(R.id.order_count_tv);
		want_see_count_tv2 = (TextView) findViewById(R.id.want_see_count_tv2);
		invite_count_tv2 = (TextView) findViewById(R.id.invite_count_tv2);
		order_count_tv2 = (TextView) findViewById(R.id.order_count_tv2);
		fans_count_tv = (TextView) findViewById(R.id.fans_count_tv);
		focus_count_tv = (TextView) findViewById(R.id.focus_count_tv);
		left_layout = (View) findViewById(R.id.left_layout);
		left_layout2 = (View) findViewById(R.id.left_layout2);
		want_see_iv = (ImageView) findViewById(R.id.want_see_iv);
		invite_iv = (ImageView) findViewById(R.id.invite_iv);
		order_iv = (ImageView) findViewById(R.id.order_iv);
		want_see_iv2 = (ImageView) findViewById(R.id.want_see_iv2);
		invite_iv2 = (ImageView) findViewById(R.id.invite_iv2);
		order_iv2 = (ImageView) findViewById(R.id.order_iv2);
		want_see_layout = findViewById(R.id.want_see_layout);
		invite_layout = findViewById(R.id.invite_layout);
		order_layout = findViewById(R.id.order_layout);
		want_see_layout2 = findViewById(R.id.want_see_layout2);
		invite_layout2 = findViewById(R.id.invite_layout2);
		order_layout2 = findViewById(R.id.order_layout2);
		fans_layout = findViewById(R.id.fans_layout);
		focus_layout = findViewById(R.id.focus_layout);
		want_see_gv = (MyGridView) findViewById(R.id.want_see_gv);
		invite_lv = (ListView) findViewById(R.id.invite_lv);
		order_lv = (ListView) findViewById(R.id.order_lv);
		want_see_more = (Button) findViewById(R.id.want_see_more_btn);
		invite_more = (Button) findViewById(R.id.invite_more_btn);
		order_more = (Button) findViewById(R.id.order_more_btn);
	}
}
