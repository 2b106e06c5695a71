/*
 * Shows the signed-in user's followers and followed users in two pull-to-refresh lists inside a
 * ViewFlipper, switched by two tab buttons, and lets each row follow or unfollow that person. The
 * field flag picks the active list, and nearly every helper branches on it: URL, page index, total
 * pages, adapter and refresh completion. So changeBtn must set flag before a load starts. Each
 * list keeps its own JSONArray, page index and page count. A pull down reloads page 0, a pull up
 * appends the next page, and getUserFansList binds or updates the matching adapter.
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
import com.evlafen.movie.adapter.user.UserFocusListAdapter.OnFocusItemListener;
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

public class MyFansListActivity extends BaseMenuActivity {

    private ImageButton back_ib;
    private Button fans_btn , focus_btn;
    private ViewFlipper view_flipper;
    private PullToRefreshListView fans_lv , focus_lv;

    /**
     * Page indexes start at 0. Another page exists while index + 1 < total pages; for example,
     * index 1 with 3 pages allows loading index 2.
     */
    private int fansPageIndex = 0;
    private int pageSize = 10;
    private int fansTotalPage = 1;
    private int focusPageIndex = 0;
    private int focusTotalPage = 1;
    private UserFocusListAdapter fansAdapter = null;
    private UserFocusListAdapter focusAdapter = null;
    /**
     * REFRESH marks a full reload: on success it shows the update toast, and on failure the page
     * index is left as it is. REFRESH_NOT marks a page append, whose index is rolled back on
     * failure.
     */
    private boolean REFRESH = true;
    private boolean REFRESH_NOT = false;
    /**
     * These values are also ViewFlipper child indexes, so the layout must hold the fans list as
     * child 0 and the focus list as child 1.
     */
    private int DISPLAY_FANS = 0;
    private int DISPLAY_FOCUS = 1;
    private int flag = DISPLAY_FANS;
    private ListView ac_fans_lv , ac_focus_lv;
	private long userId;
	private JSONArray fans = new JSONArray();
	private JSONArray focus = new JSONArray();
	private TextView tips_tv;
	private TextView title_tv;
	/**
	 * Set when a row opens a user's page; onResume then discards both lists and reloads.
	 */
	private boolean isBackNeedRefresh = false;
	private Button cur_btn;
	/**
	 * These two flags are set after a follow change in the other list. When true, the next tab
	 * click clears and reloads that list from page 0.
	 */
	private boolean isNeedToRefreshFocusList = false;
	private boolean isNeedToRefreshFansList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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
		fans_lv = (PullToRefreshListView) findViewById(R.id.fans_lv);
		focus_lv = (PullToRefreshListView) findViewById(R.id.focus_lv);
	}

	@Override
	protected void initPage() {
		super.initPage();

		// Without stored user info, userId stays 0, and focusFans treats that as not signed in.
		JSONObject userJson = UserManager.getUserInfo(context);
		if(userJson != null){
			userId = userJson.optLong("userId");
		}

		ac_fans_lv = fans_lv.getRefreshableView();
		ac_focus_lv = focus_lv.getRefreshableView();

		// BOTH turns on pull-down for a reload and pull-up for the next page.
		fans_lv.setMode(Mode.BOTH);
		focus_lv.setMode(Mode.BOTH);

		flag = getIntent().getIntExtra("flag", DISPLAY_FANS);//用来控制显示粉丝列表页面还是关注列表页面

        // setBtnTips must run first because it picks cur_btn from flag. changeBtn then colours the
        // buttons and sets flag again from that button.
        setBtnTips();
        changeBtn(cur_btn);

		// Only the list chosen by flag loads here; the other list loads when its tab is first
		// pressed.
		getUserFansList(REFRESH_NOT);
	}

	private void setBtnTips() {
		if(DISPLAY_FANS == flag){//粉丝界面(粉丝列表)
			view_flipper.setDisplayedChild(DISPLAY_FANS);
			title_tv.setText("粉丝列表");
			tips_tv.setText("没有粉丝信息，可以尝试下拉刷新哈！");
            cur_btn = fans_btn;
		}else if(DISPLAY_FOCUS == flag){//关注界面(关注别人列表)
			view_flipper.setDisplayedChild(DISPLAY_FOCUS);
            cur_btn = focus_btn;
			title_tv.setText("关注列表");
			tips_tv.setText("没有关注的人，可以尝试下拉刷新哈！");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setting the adapters to null makes setCurAdapter build new ones around the new arrays.
		// Otherwise old adapters would keep updating from the discarded arrays.
		if(isBackNeedRefresh){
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
			
			// Only the list selected by flag is requested now.
			getUserFansList(REFRESH);
			isBackNeedRefresh = false;
		}
	}

	@Override
	protected void setEvent() {
		super.setEvent();

		back_ib.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyFansListActivity.this.finish();
			}
		});

		ac_fans_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isBackNeedRefresh = true;
				// The adapter index is position minus one, so the first data row arrives as
				// position 1. Fans are keyed by userId.
				long userId = ((JSONObject)fansAdapter.getItem(position-1)).optLong("userId");
				UserManager.launchUserIntent(userId, MyFansListActivity.this);
			}
		});

		ac_focus_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isBackNeedRefresh = true;
				// Followed users are keyed by friendId rather than userId.
				long userId = ((JSONObject)focusAdapter.getItem(position-1)).optLong("friendId");
				UserManager.launchUserIntent(userId, MyFansListActivity.this);
			}
		});

		focus_lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page and array are reset before the request, so page 0 replaces the old rows
				// instead of being appended to them.
				focusPageIndex = 0;
				focus = new JSONArray();
				getUserFansList(REFRESH);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// On the last page no request is sent; refreshComplete just stops the pull-up
				// indicator.
				if(!(focusPageIndex+1 < focusTotalPage)){
					refreshComplete();
				}else{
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
				if(!(fansPageIndex+1 < fansTotalPage)){
					refreshComplete();
				}else{
					fansPageIndex++;
					getUserFansList(REFRESH_NOT);
				}
			}
		});
		
		fans_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if(cur_btn != fans_btn){
                    changeBtn(fans_btn);
                    setBtnTips();
                    // There are three cases. A stale list is wiped and reloaded from page 0. If
                    // judgeJsonArray returns true, page 0 is reloaded without clearing. Otherwise
                    // the cached rows are rebound with no request.
                    if(isNeedToRefreshFansList){
                    	isNeedToRefreshFansList = false;
                    	fansPageIndex = 0;
                    	fans = new JSONArray();
                    	getUserFansList(true);
                    }else if(FunctionUtil.judgeJsonArray(fans)){
        				fansPageIndex = 0;
        				getUserFansList(true);
        			}else{
        				tips_tv.setVisibility(View.GONE);
        				setCurAdapter(true);
        			}
                }
			}
		});

		focus_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if(cur_btn != focus_btn){
                    changeBtn(focus_btn);
                    setBtnTips();
                    if(isNeedToRefreshFocusList){
                    	isNeedToRefreshFocusList = false;
        				focusPageIndex = 0;
        				focus = new JSONArray();
        				getUserFansList(REFRESH);
                    }else if(FunctionUtil.judgeJsonArray(focus)){
        				focusPageIndex = 0;
        				getUserFansList(REFRESH);
        			}else{
        				tips_tv.setVisibility(View.GONE);
        				setCurAdapter(true);
        			}
                }
			}
		});
	}

    /**
     * Sets flag and the flipper page from the chosen button, makes that button white and the other
     * the common colour, and records it in cur_btn. The tab listeners use cur_btn to ignore clicks
     * on the tab already shown.
     */
    private void changeBtn(Button btn) {
        if (focus_btn == btn){
            flag = DISPLAY_FOCUS;
            view_flipper.setDisplayedChild(DISPLAY_FOCUS);
            focus_btn.setBackgroundColor(getResources().getColor(android.R.color.white));
            fans_btn.setBackgroundColor(getResources().getColor(R.color.common_btn_bg));
        } else if (fans_btn == btn){
            flag = DISPLAY_FANS;
            view_flipper.setDisplayedChild(DISPLAY_FANS);
            focus_btn.setBackgroundColor(getResources().getColor(R.color.common_btn_bg));
            fans_btn.setBackgroundColor(getResources().getColor(android.R.color.white));
        }
        cur_btn = btn;
    }
	
	/**
	 * Returns an empty string when flag matches neither list.
	 */
	private String getCurUrl(){
		String url = "";
		if(DISPLAY_FANS == flag){
			url = "http://203.0.113.1:8080/MovieApi/user/getUserFollowers3.action";
		}else if(DISPLAY_FOCUS == flag){
			url = "http://203.0.113.1:8080/MovieApi/user/getUserFriends3.action";
		}
		return url;
	}

	/**
	 * Sends userId, loginUserId, the active list's page index and pageSize to the URL for the
	 * active list. A progress dialog is shown until the callback. On success, the returned records
	 * are appended to that list's array.
	 */
	private void getUserFansList(final boolean refresh) {
		if(!NetworkHelper.isNetworkAvailable(context)){
			refreshComplete();
			// When offline, a pull-up's page increment is undone so the same page is requested
			// next time.
			restorePageIndex(refresh, flag);
			toastMsg(getResources().getString(R.string.error_network));
		}else{
			final String url = getCurUrl();
			// reqFlag keeps the list that made this request, so a failure rolls back that list's
			// index even if the tab changed meanwhile.
			final int reqFlag = flag;

			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("userId", userId));//要获取自己关注列表或粉丝列表，传自己的userId
			params.add(new ParameterVO("loginUserId", userId));//用来判断当前登录用户是否已经关注了每个关注或粉丝对象
			if(flag == DISPLAY_FANS){
				params.add(new ParameterVO("pageIndex", fansPageIndex));
			}else if(flag == DISPLAY_FOCUS){
				params.add(new ParameterVO("pageIndex", focusPageIndex));
			}
			params.add(new ParameterVO("pageSize", pageSize));

			final ProgressDialog progressDialog = FunctionUtil.getLoadDataDialog(context);
			progressDialog.show();

			GalHttpRequest req = GalHttpRequest.requestWithURLSign(
					context, url, params);
			req.setCacheEnable(false);
			req.startAsynRequest(new GalHttpLoadCallBack() {

				@Override
				public void loadSuccess(JSONObject result) {
					progressDialog.cancel();
					refreshComplete();
					if(refresh){
						// The toast's vertical offset is the top bar height plus the tab button
						// height, which places it just below the tabs.
						startToast((int)getResources().getDimension(R.dimen.common_top_bar_height) + fans_btn.getMeasuredHeight(), "数据更新完毕");
					}
					JSONObject data = result.optJSONObject("data");

					// When judgeJsonObj returns true, the response is treated as having no data
					// and the empty tip is shown.
					if(FunctionUtil.judgeJsonObj(data)){
						setEmptyFocusAdapter();
						tips_tv.setVisibility(View.VISIBLE);
					}else {
						// A missing totalPage reads as 0, after which every pull-up stops without
						// a request.
						getCurTotalPage(data);
						
						JSONArray users = data.optJSONArray("record");
						if((users != null && users.length() > 0) && !"[]".equals(users) && !"{}".equals(users)){
							tips_tv.setVisibility(View.GONE);
							// Records are appended in server order. Pages therefore build up one
							// after another in the same array the adapter reads.
							for(int i=0;i<users.length();i++){
								if(flag == DISPLAY_FANS){//粉丝界面
									JSONObject user = users.optJSONObject(i);
									fans.put(user);
								}else if(flag == DISPLAY_FOCUS){//关注界面
									focus.put(users.optJSONObject(i));
								}
							}
							// The adapter is chosen by flag; refresh is only passed on.
							setCurAdapter(refresh);
						}else{
							setEmptyFocusAdapter();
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
	 * Full reloads never roll back. Appends step back one page but never below 0; for example,
	 * failing to load page 2 returns the index to 1.
	 */
	private void restorePageIndex(boolean refresh, int curFlag) {
		if(refresh){
			return;
		}
		if(DISPLAY_FANS == curFlag && fansPageIndex > 0){
			fansPageIndex--;
		}else if(DISPLAY_FOCUS == curFlag && focusPageIndex > 0){
			focusPageIndex--;
		}
	}

	/**
	 * Only the focus list's adapter is cleared here, and only if it already exists.
	 */
	private void setEmptyFocusAdapter() {
		if(flag == DISPLAY_FOCUS && focusAdapter != null){
			focusAdapter.updateList(new JSONArray());
		}
	}

	private void getCurTotalPage(JSONObject data) {
		if(DISPLAY_FANS == flag){
			fansTotalPage = data.optInt("totalPage");
		}else if(DISPLAY_FOCUS == flag){
			focusTotalPage = data.optInt("totalPage");
		}
	}

	/**
	 * The first load creates the adapter around the list's array and attaches the follow listener.
	 * Later loads hand the current array to updateData.
	 */
	private void setCurAdapter(boolean refresh) {
		if(DISPLAY_FANS == flag){
			if(fansAdapter == null){
				fansAdapter = new UserFocusListAdapter(context, this, fans, imageLoader);
				fansAdapter.setOnFocusItemListener(new OnFocusItemListener() {

					@Override
					public void onFocusItem(int position, View vertivalView, View horizontalView, TextView tips) {
						focusFans(position, vertivalView, horizontalView, tips);
					}
				});
				ac_fans_lv.setAdapter(fansAdapter);
			}else{
				fansAdapter.updateData(fans);
			}
		}else if(DISPLAY_FOCUS == flag){
			if(focusAdapter == null){
				focusAdapter = new UserFocusListAdapter(context, this, focus, imageLoader);
				focusAdapter.setOnFocusItemListener(new OnFocusItemListener() {

					@Override
					public void onFocusItem(int position, View vertivalView, View horizontalView, TextView tips) {
						focusFans(position, vertivalView, horizontalView, tips);
					}
				});
				ac_focus_lv.setAdapter(focusAdapter);
			}else{
				focusAdapter.updateData(focus);
			}
		}
	}

	/**
	 * Every flag other than the fans value completes the focus list.
	 */
	private void refreshComplete() {
		if(DISPLAY_FANS == flag){
			fans_lv.onRefreshComplete();
		}else{
			focus_lv.onRefreshComplete();
		}
	}
	
	/**
	 * position indexes the active list's array. countFlag 0 means not yet followed, so a follow is
	 * created. Any other value, including -1 for a missing key, sends an unfollow.
	 */
	private void focusFans(final int position, final View vertivalView, final View horizontalView, final TextView tips) {
		long friendId;
		JSONObject user = null;
		if(DISPLAY_FANS == flag){
			user = fans.optJSONObject(position);
			friendId = user.optLong("userId");
		}else{
			user = focus.optJSONObject(position);
			friendId = user.optLong("friendId");
		}
		final int countFlag = user.optInt("countFlag", -1);
		final long frdId = friendId;
		
		// A userId of 0 or less means no signed-in user. The login screen opens with request code
		// 100 and nothing is sent.
		if(userId <= 0){
			toastMsg("您需要登录后才能进行关注操作哦！");

    		startActivityForResult(new Intent(context, LoginActivity.class), 100);

		}else{
			String url = "";
			if(countFlag == 0){
				url = "http://203.0.113.1:8080/MovieApi/user/createFriendship.action";
			}else{
				url = "http://203.0.113.1:8080/MovieApi/user/cancelFriendship.action";
			}

			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("userId", userId));
			params.add(new ParameterVO("friendId", frdId));

			final ProgressDialog progressDialog = FunctionUtil.getSubmitDataDialog(context);
			progressDialog.show();

			GalHttpRequest req = GalHttpRequest.requestWithURLSign(
					context, url, params);
			req.setCacheEnable(false);
			req.startAsynRequest(new GalHttpLoadCallBack() {

				@Override
				public void loadSuccess(JSONObject result) {
					progressDialog.cancel();

					String message = result.optString("message");
					toastMsg(message);
					
					// The row is read again by position on success, so its countFlag is changed in
					// the same array the adapter displays.
					JSONObject user = null;
					if(DISPLAY_FANS == flag){
						// A follow change in one list marks the other list stale, so its tab
						// reloads it next time.
						isNeedToRefreshFocusList = true;
						user = fans.optJSONObject(position);
					}else{
						isNeedToRefreshFansList = true;
						user = focus.optJSONObject(position);
					}
					
					try {
						// The animation percent comes from the fans adapter when one exists,
						// otherwise from the focus adapter.
						float percent = 0;
						if(fansAdapter != null){
							percent = fansAdapter.getPercent();
						}else{
							percent = focusAdapter.getPercent();
						}
						
						// On follow, countFlag becomes 1, the vertical line rotates from -90 to 45
						// degrees and the label switches to unfollow. On unfollow, countFlag
						// becomes 0, the line rotates from 45 back to 0 and the label switches to
						// follow.
						if(countFlag == 0){
							user.put("countFlag", 1);
							
							vertivalView.startAnimation(AnimUtil.animRotate(-90, 45, 0.5f, 0.5f));
							horizontalView.startAnimation(AnimUtil.getFollowHorizontalAnim((int)context.getResources().getDimension(R.dimen.focus_line_sixteen), percent));
							
				            tips.setText("取消关注");
						}else{
							user.put("countFlag", 0);
							
							vertivalView.startAnimation(AnimUtil.animRotate(45, 0, 0.5f, 0.5f));
							horizontalView.startAnimation(AnimUtil.getFollowingHorizontalAnim(horizontalView.getMeasuredWidth(), percent));
							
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
	 * Unfollows friendId and, on success, rebuilds the focus array without the row at position.
	 * For example, removing index 1 from [a, b, c] leaves [a, c].
	 */
	@SuppressWarnings("unused")
	private void cancelFocus(long friendId, final int position) {
		final long frdId = friendId;
		if(userId <= 0){
			toastMsg("您需要登录后才能进行关注操作哦！");

    		startActivityForResult(new Intent(context, LoginActivity.class), 100);

		}else{
			String url = "http://203.0.113.1:8080/MovieApi/user/cancelFriendship.action";

			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("userId", userId));
			params.add(new ParameterVO("friendId", frdId));

			final ProgressDialog progressDialog = FunctionUtil.getSubmitDataDialog(context);
			progressDialog.show();

			GalHttpRequest req = GalHttpRequest.requestWithURLSign(
					context, url, params);
			req.setCacheEnable(false);
			req.startAsynRequest(new GalHttpLoadCallBack() {

				@Override
				public void loadSuccess(JSONObject result) {
					progressDialog.cancel();

					String message = result.optString("message");
					toastMsg(message);
					
					JSONArray array = new JSONArray();
                    for(int i=0;i<focus.length();i++){
                    	if(i != position){
                    		array.put(focus.optJSONObject(i));
                    	}
                    }
                    // The fans list is marked stale, since its rows may show a follow state that
                    // has now changed.
                    isNeedToRefreshFansList = true;
                    focus = array;
                    focusAdapter.updateList(focus);
				}

				@Override
				public void loadFailure(String failureMsg) {
					progressDialog.cancel();
				}
			});
		}
	}
	
}
