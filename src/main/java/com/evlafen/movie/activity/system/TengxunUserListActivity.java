/*
 * Lets the user pick tengxun users from two server-paged lists, the accounts they listen to and
 * their fans, and hands the picks back as an activity result. initPage needs a tengxunUid in the
 * stored user info. Without one it starts BindAccountActivity with request code 16 and loads the
 * first list only after that screen returns a uid. Each list keeps its own page index, hasnext
 * value and free-to-load flag, and asks for the next page when its last row becomes visible.
 * Responses fill a TengxunUserListAdapter per list. Taps toggle rows into tengxunset, which the
 * right title button turns into the tengxunInvitees extra before finishing with RESULT_OK.
 */
package com.evlafen.movie.activity.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.user.BindAccountActivity;
import com.evlafen.movie.activity.user.InviteActivity;
import com.evlafen.movie.adapter.system.TengxunUserListAdapter;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TengxunUserListActivity extends BaseMenuActivity {

	private ImageButton right_ibtn;
	private ImageButton left_ibtn;

	private ListView listener_listview;
	private ListView fans_listview;

	private Button shouting_btn;
	private Button tingzhong_btn;

	private Button current_btn;

	private TextView title_tv;

	private TengxunUserListAdapter tengxunUserListAdapter;
	private TengxunUserListAdapter tengxunUserFansAdapter;

	private ViewFlipper view_flipper;

	/**
	 * Built only when the right button is pressed, from the entries of tengxunset.
	 */
	private JSONArray tengxunInvitees = new JSONArray();
	/**
	 * Shared by both lists. Each entry is a row's JSONObject.toString(), so identical row text
	 * selected in either list is stored once.
	 */
	private Set<String> tengxunset = new HashSet<String>();

	/**
	 * The first onScroll call for the listener list is ignored; only later calls can trigger a
	 * page load.
	 */
	private boolean isListenerListFirstLoad = true;
	private boolean isListenerListLastPage = false;
	/**
	 * Next page to request. It starts at 0 and grows only after a successful response, so a failed
	 * page is asked for again with the same index.
	 */
	private int listenerPageIndex = 0;
	/**
	 * True while no listener request is in flight; getListeners sets it to false just before
	 * sending.
	 */
	private boolean isLoadinglistener = true;
	/**
	 * Copied from the response's hasnext field. Once it is 1, getListeners sends nothing and the
	 * scroll listener marks the list as finished.
	 */
	private int listenerHasNext = 0;

	private boolean isFansListFirstLoad = true;
	private boolean isFansListLastPage = false;
	private int fansPageIndex = 0;
	private boolean isLoadingFans = true;
	private int fansHasNext = 0;
	/**
	 * Used as the pageSize parameter for both lists.
	 */
	private int pageSize = 10;
	private Long userId;

	private String tengxunUid;

	/**
	 * Child indexes in view_flipper: 0 holds the listener list, 1 holds the fans list.
	 */
	private int DISPLAY_SHOUTING = 0;
	private int DISPLAY_TINGZHONG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_tengxun_list);
		setUpViews();
	}

	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();

		this.title_tv = (TextView) this.findViewById(R.id.title_tv);

		this.right_ibtn = (ImageButton) this.findViewById(R.id.right_ib);
		this.left_ibtn = (ImageButton) this.findViewById(R.id.back_ib);

		this.view_flipper = (ViewFlipper) this.findViewById(R.id.view_flipper);

		this.listener_listview = (ListView) this
				.findViewById(R.id.listener_listview);
		this.fans_listview = (ListView) this.findViewById(R.id.fans_listview);

		// The field names and view ids cross over: shouting_btn is the fans_btn view but shows the
		// listener list, and tingzhong_btn is the focus_btn view but shows the fans list.
		this.shouting_btn = (Button) this.findViewById(R.id.fans_btn);
		this.tingzhong_btn = (Button) this.findViewById(R.id.focus_btn);

	}

	@Override
	protected void initPage() {
		super.initPage();
		right_ibtn.setImageResource(R.drawable.icon_right2);
		// current_btn starts as shouting_btn to match child 0, so tapping that tab does nothing
		// until the other tab has been chosen.
		current_btn = shouting_btn;
		title_tv.setText("选择腾讯好友");

		this.view_flipper.setDisplayedChild(DISPLAY_SHOUTING);
		JSONObject user = UserManager.getUserInfo(this);
		tengxunUid = user.optString("tengxunUid", "");
		// userId falls back to 0 when the stored info has no userId.
		userId = user.optLong("userId", 0l);
		// An empty uid and the literal text {} both count as not bound.
		if (TextUtils.isEmpty(tengxunUid) || "{}".equals(tengxunUid)) {
			toastMsg("需要绑定账户");
			startActivityForResult(new Intent(context,
					BindAccountActivity.class), 16);
		} else {
			getListeners();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the stored user info is checked again and resultCode is ignored. If the user is
		// still unbound, nothing is loaded.
		if (requestCode == 16) {
			tengxunUid = UserManager.getUserInfo(this).optString("tengxunUid", "");
			if (!TextUtils.isEmpty(tengxunUid) && !"{}".equals(tengxunUid)) {
				getListeners();
			}
		}
	}

	@Override
	protected void setEvent() {
		super.setEvent();
		shouting_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching tabs calls the loader again, which fetches the next unloaded page and
				// appends it. When hasnext was 1, it sends nothing.
				if (current_btn != shouting_btn) {
					view_flipper.setDisplayedChild(DISPLAY_SHOUTING);
					changeBtn(shouting_btn);
					getListeners();
				}
			}
		});

		tingzhong_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (current_btn != tingzhong_btn) {
					view_flipper.setDisplayedChild(DISPLAY_TINGZHONG);
					changeBtn(tingzhong_btn);
					getFans();
				}
			}
		});

		right_ibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Each selection is parsed back from its JSON text. A parse error is swallowed
					// and the screen stays open without a result.
					for (String temp : tengxunset) {
						tengxunInvitees.put(new JSONObject(temp));
					}

					Intent tengxunData = new Intent(
							TengxunUserListActivity.this, InviteActivity.class);
					tengxunData.putExtra("tengxunInvitees",
							tengxunInvitees.toString());
					setResult(Activity.RESULT_OK, tengxunData);
					TengxunUserListActivity.this.finish();
				} catch (JSONException e) {

				}

			}
		});
		left_ibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listener_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (isListenerListFirstLoad) {
					isListenerListFirstLoad = false;
					return;
				}
				if (isListenerListLastPage) {

				} else { // 不是最后一页
					if (listenerHasNext == 1) {
						isListenerListLastPage = true;
					} else {
						// True when the last row is on screen, e.g. firstVisibleItem 5 plus
						// visibleItemCount 5 equals totalItemCount 10.
						boolean loadFlag = firstVisibleItem + visibleItemCount == totalItemCount;

						// isLoadinglistener is false while a request is pending, so repeated
						// onScroll calls at the bottom do not send duplicate requests.
						if (loadFlag && isLoadinglistener) {
							// 加载下一页的数据
							getListeners();
						}
					}
				}
			}
		});

		fans_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (isFansListFirstLoad) {
					isFansListFirstLoad = false;
					return;
				}
				if (isFansListLastPage) {

				} else {
					// Same end-of-list rule as the listener list, applied with the fans counters.
					if (fansHasNext == 1) {
						isFansListLastPage = true;
					} else {
						boolean loadFlag = firstVisibleItem + visibleItemCount == totalItemCount;

						if (loadFlag && isLoadingFans) {
							// 加载下一页的数据
							getFans();
						}
					}
				}
			}
		});
		fans_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The flag for this position is flipped, and the row's JSON text is then added to
				// or removed from the shared set to match.
				tengxunUserFansAdapter.selectedList.put(position,
						!tengxunUserFansAdapter.selectedList.get(position));
				String temp = ((JSONObject) tengxunUserFansAdapter
						.getItem(position)).toString();
				if (tengxunUserFansAdapter.selectedList.get(position)) {

					tengxunset.add(temp);
				} else {
					tengxunset.remove(temp);
				}
				tengxunUserFansAdapter.notifyDataSetChanged();
			}
		});
		listener_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Same toggle as the fans list, applied to the listener adapter.
				tengxunUserListAdapter.selectedList.put(position,
						!tengxunUserListAdapter.selectedList.get(position));
				String temp = ((JSONObject) tengxunUserListAdapter
						.getItem(position)).toString();
				if (tengxunUserListAdapter.selectedList.get(position)) {
					tengxunset.add(temp);
				} else {
					tengxunset.remove(temp);
				}

				tengxunUserListAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * A white background marks the active tab and common_btn_bg the other. Any other button leaves
	 * the colours alone but still becomes current_btn.
	 */
	private void changeBtn(Button btn) {
		if (shouting_btn == btn) {
			shouting_btn.setBackgroundColor(getResources().getColor(
					android.R.color.white));
			tingzhong_btn.setBackgroundColor(getResources().getColor(
					R.color.common_btn_bg));
		} else if (tingzhong_btn == btn) {
			shouting_btn.setBackgroundColor(getResources().getColor(
					R.color.common_btn_bg));
			tingzhong_btn.setBackgroundColor(getResources().getColor(
					android.R.color.white));
		}

		current_btn = btn;
	}

	private void getListeners() {
		if (1 != listenerHasNext) {
			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("userId", userId));
			params.add(new ParameterVO("tengxunUid", tengxunUid));
			params.add(new ParameterVO("pageIndex", listenerPageIndex));
			params.add(new ParameterVO("pageSize", pageSize));
			// This flag is set back to true when the request ends, so scrolling can load this list
			// again after a failure too.
			isLoadinglistener = false;
			// The request is built by requestWithURLSign from the user, uid, page index and page
			// size parameters. Caching is turned off so each page is fetched fresh.
			GalHttpRequest request = GalHttpRequest
					.requestWithURLSign(
							this.context,
							"http://203.0.113.10:8080/MovieApi/user/getQWeiboMyListenningPeople.action",
							params);
			request.setCacheEnable(false);
			// A progress dialog is shown for each page and cancelled in both callbacks.
			final ProgressDialog progressDialog = FunctionUtil
					.getSubmitDataDialog(this.context);
			progressDialog.show();
			request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
				@Override
				public void loadSuccess(JSONObject response) {
					progressDialog.cancel();
					JSONObject data = response.optJSONObject("data");
					// hasnext is stored before the rows are added, so the next scroll sees the new
					// end state.
					listenerHasNext = data.optInt("hasnext");

					isLoadinglistener = true;
					// The first response creates the adapter and attaches it to the list. Later
					// pages are appended to it.
					if (tengxunUserListAdapter == null) {
						tengxunUserListAdapter = new TengxunUserListAdapter(
								context, data.optJSONArray("record"),
								imageLoader);
						listener_listview.setAdapter(tengxunUserListAdapter);
					} else {
						tengxunUserListAdapter.appendData(data
								.optJSONArray("record"));
					}
					listenerPageIndex++;
				}

				@Override
				public void loadFailure(String resString) {
					progressDialog.cancel();
					isLoadinglistener = true;
					toastMsg(resString);
				}
			});
		}
	}

	private void getFans() {
		// Mirrors getListeners, using the fans counters, flags, adapter and list.
		if (1 != fansHasNext) {
			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("userId", userId));
			params.add(new ParameterVO("tengxunUid", tengxunUid));
			params.add(new ParameterVO("pageIndex", fansPageIndex));
			params.add(new ParameterVO("pageSize", pageSize));
			isLoadingFans = false;
			GalHttpRequest request = GalHttpRequest
					.requestWithURLSign(
							this.context,
							"http://203.0.113.10:8080/MovieApi/user/getQWeiboFansList.action",
							params);
			request.setCacheEnable(false);
			final ProgressDialog progressDialog = FunctionUtil
					.getSubmitDataDialog(this.context);
			progressDialog.show();
			request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
				@Override
				public void loadSuccess(JSONObject response) {
					progressDialog.cancel();
					JSONObject data = response.optJSONObject("data");
					fansHasNext = data.optInt("hasnext");
					isLoadingFans = true;
					if (tengxunUserFansAdapter == null) {
						tengxunUserFansAdapter = new TengxunUserListAdapter(
								context, data.optJSONArray("record"),
								imageLoader);
						fans_listview.setAdapter(tengxunUserFansAdapter);
					} else {
						tengxunUserFansAdapter.appendData(data
								.optJSONArray("record"));
					}
					// The fans page index also advances only on success, so a failure retries the
					// same page.
					fansPageIndex++;
				}

				@Override
				public void loadFailure(String resString) {
					progressDialog.cancel();
					isLoadingFans = true;
					toastMsg(resString);
				}
			});
		}
	}
}
