/*
 * Shows the user's Douban friends page by page from a server call, lets the user select some, and
 * returns them as a JSON array string under the doubanInvitees extra. If the stored user info has
 * no Douban id, the OAuth screen is opened instead, and its result is passed straight back. Paging
 * is driven by the scroll listener, which calls getDoubanUsers when the last row is visible. The
 * fields doubanPageIndex, doubanTotalPages and isLoadingDouban are shared between that listener
 * and the request callbacks. Row taps keep doubanList in step with the adapter's static selection
 * flags.
 */
package com.evlafen.movie.activity.system;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.user.InviteActivity;
import com.evlafen.movie.activity.user.OAuthWebViewActivity;
import com.evlafen.movie.adapter.system.DoubanUserListAdapter;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoubanUserListActivity extends BaseMenuActivity {
	private DoubanUserListAdapter adapter;
	private ListView douban_user_listview;
	private ImageButton left_ibtn;
	private ImageButton right_ibtn;
	private TextView title_tv;
	
	/**
	 * An empty value or the text "{}" is treated as an unlinked account in initPage.
	 */
	private String doubanUid;
	private long userId;
	
	/**
	 * The first onScroll callback is used up by this flag without loading anything.
	 */
	private boolean isDoubanListFirstLoad = true;
	private boolean isDoubanListLastPage = false;
	/**
	 * Index of the next page to request; it advances only when a page returns at least one row.
	 */
	private int doubanPageIndex = 0;
	/**
	 * Upper bound for doubanPageIndex; a full page raises it to doubanPageIndex + 1, so one more
	 * request is allowed, e.g. a 20-row first page gives index 1 and total 2, while a 7-row second
	 * page gives index 2 and total 2, which ends paging.
	 */
	private int doubanTotalPages = 1;
	/**
	 * True means no request is in flight; getDoubanUsers clears it and both callbacks set it
	 * again.
	 */
	private boolean isLoadingDouban = true;
	private int pageSize = 20;
	private JSONArray doubanInvitees = new JSONArray();
	/**
	 * JSON text of each selected friend row, added and removed by string equality in the item
	 * click listener.
	 */
	private List<String> doubanList = new ArrayList<String>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_douban_list);
		setUpViews();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The inherited imageLoader is stopped whenever the screen is no longer visible.
		imageLoader.stop();
	}
	
	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		right_ibtn = (ImageButton) findViewById(R.id.right_ib);
		left_ibtn = (ImageButton) findViewById(R.id.back_ib);
		douban_user_listview = (ListView)findViewById(R.id.douban_user_listview);
	}

	@Override
	protected void initPage() {
		super.initPage();
		title_tv.setText("豆瓣好友");
		right_ibtn.setImageResource(R.drawable.icon_right2);
		
		JSONObject userinfo = UserManager.getUserInfo(this);
		if(userinfo != null){
			userId = userinfo.optLong("userId");
			doubanUid = userinfo.optString("doubanUid");
			
			// Without a Douban id the OAuth screen is opened with request code 100;
			// onActivityResult then passes its result back and closes this screen.
			if(TextUtils.isEmpty(doubanUid) || "{}".equals(doubanUid)){
				Intent intent = new Intent(context,OAuthWebViewActivity.class);
				intent.putExtra("type", "douban");
				intent.putExtra("userId", userId);
				startActivityForResult(intent, 100);
			}
		}
	}
	
	/**
	 * Requests the page at doubanPageIndex with caching off and a progress dialog that either
	 * callback dismisses; in this code it is only reached from the scroll listener.
	 */
	private void getDoubanUsers(){		
		ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
		params.add(new ParameterVO("userId",Long.valueOf(userId)));
		params.add(new ParameterVO("doubanUid",doubanUid));
		params.add(new ParameterVO("pageSize",Integer.valueOf(pageSize)));	
		params.add(new ParameterVO("pageIndex",Integer.valueOf(doubanPageIndex)));
		isLoadingDouban = false;
		
		GalHttpRequest httpRequest = GalHttpRequest.requestWithURLSign(context,
				"http://203.0.113.1:8080/MovieApi/user/getDoubanFriends.action", params);
		final ProgressDialog dialog = FunctionUtil.getSubmitDataDialog(context);
		httpRequest.setCacheEnable(false);
		dialog.show();
		httpRequest.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
			@Override
			public void loadSuccess(JSONObject result) {
				dialog.cancel();
				isLoadingDouban = true;
				JSONArray data = result.optJSONArray("data");
				// A non-empty array builds the adapter on the first page or is appended after
				// that; an empty or missing array leaves the page index unchanged and shows a
				// toast.
				if(data!= null && !"[]".equals(data) && data.length() != 0){
					if(adapter == null){
						adapter = new DoubanUserListAdapter(context,data,imageLoader);
						douban_user_listview.setAdapter(adapter);
					}else{
						adapter.appendData(data);
					}
					doubanPageIndex++;
					if(data.length() >= pageSize){
						doubanTotalPages = doubanPageIndex + 1;
					}
				}else{
					toastMsg("您暂时没有豆瓣好友！");
				}
			}
			@Override
			public void loadFailure(String failureMsg) {
				dialog.cancel();
				isLoadingDouban = true;
				toastMsg(failureMsg);
			}
		});
	}
	
	@Override
	protected void setEvent() {
		super.setEvent();
		left_ibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoubanUserListActivity.this.finish();
			}
		});
		
		right_ibtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Each stored string is parsed back into an object; a parse failure is swallowed
				// before setResult, so the screen stays open with nothing returned.
				try {
					for(String item : doubanList){
						JSONObject data = new JSONObject(item);
						doubanInvitees.put(data);
					}
					Intent i = new Intent(DoubanUserListActivity.this,InviteActivity.class);
					i.putExtra("doubanInvitees", doubanInvitees.toString());
					DoubanUserListActivity.this.setResult(RESULT_OK, i);
					DoubanUserListActivity.this.finish();
				} catch (JSONException ex) {}
			}
		});
		
		douban_user_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				if (isDoubanListFirstLoad) {
					isDoubanListFirstLoad = false;
					return;
				}
				
				if(isDoubanListLastPage){
					return;
				}				
				// Once the index reaches the total, paging is marked finished and later scrolls
				// return at once.
				if(doubanPageIndex>=doubanTotalPages){
					isDoubanListLastPage = true;
					return;
				}
				
				// A load starts only when the last row is visible and no request is running.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if(isLoadingDouban){
						getDoubanUsers();
					}
				}
			}
		});
		
		douban_user_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
				// Flips the static selection flag for this position, then adds or removes the
				// row's JSON text to match the new state.
				DoubanUserListAdapter.selectedList.put(position, !DoubanUserListAdapter.selectedList.get(position));
				String item = ((JSONObject)adapter.getItem(position)).toString();
				
				if(DoubanUserListAdapter.selectedList.get(position)){
					doubanList.add(item);
				}else{
					doubanList.remove(item);
				}
				// Redraws the rows after the selection change.
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned result, whatever its request code, is forwarded unchanged and this screen
		// finishes.
		setResult(resultCode, data);
		finish();
	}
}
