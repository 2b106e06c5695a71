/*
 * Shows the signed-in user's fans and followed users as a two-group expandable list. initPage
 * reads the stored user's id and, if the network is up and the id is non-zero, requests that
 * user's home info asynchronously. The success callback keeps the two JSON arrays, and
 * initUsersList turns them into the parallel groups/childs structures. setScrollListAdapter then
 * hands those structures to the adapter on fans_lv.
 */
package com.evlafen.movie.activity.common;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseImageActivity;
import com.evlafen.movie.activity.load.ScrollListView;
import com.evlafen.movie.adapter.user.FansScrollListAdapter;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;
import com.galhttprequest.GalHttpRequest.GalHttpLoadCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Me2Activity extends BaseImageActivity implements OnClickListener{
	
	private  ScrollListView fans_lv;
	/**
	 * Set only in the request's success callback, just before initUsersList reads it.
	 */
	private JSONArray fansList;
	private JSONArray focusList;
	private JSONObject userJson = null;
    /**
     * Stays 0 when no user info is stored, and getUserHomePage then sends no request.
     */
    private long userId = 0l;
    
    /**
     * Parallel to childs: the label map at index i heads the child list at index i. Groups use key
     * "g", children use "c" for the nickname and "a" for the avatar.
     */
    private List<Map<String,String>> groups = new ArrayList<Map<String,String>>();
	private List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>(); 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_me2);
		setUpViews();
	}
	
	protected void getViewFromPage() {
		super.getViewFromPage();
		fans_lv= (ScrollListView)findViewById(R.id.fans_lv);	
		
	}
	
	protected void initPage() {
		super.initPage();		
		// Must run first, because getUserHomePage decides whether to send the request from the
		// userId it sets.
		getBaseUserInfo();
		getUserHomePage();	
	}
	
	private void getBaseUserInfo() {
		userJson = UserManager.getUserInfo(context);
        if (userJson != null) {
            userId = userJson.optLong("userId");
        }
        
	}
	
	private void getUserHomePage(){
		
		// Without a network only a toast is shown, so the list stays empty.
		if (!NetworkHelper.isNetworkAvailable(context)) {
			toastMsg(getResources().getString(R.string.error_network));
		} else {
		
			// With no signed-in user (userId 0) nothing is requested and the list is never built.
			if (0l != userId) {
				ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
				params.add(new ParameterVO("userId", userId));
				GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
						"http://203.0.113.1:8080/MovieApi/user/getUserHomeInfo2.action", params);
				// Caching is off, so each visit fetches fresh fans and follow lists.
				request.setCacheEnable(false);
				request.startAsynRequest(new GalHttpLoadCallBack() {
	
					@Override
					public void loadSuccess(JSONObject result) {
						JSONObject data = result.optJSONObject("data");
						fansList = data.optJSONArray("fansList");
						focusList = data.optJSONArray("focusList");
	
						// Runs only after both arrays are assigned, since initUsersList reads
						// both.
						initUsersList();
					}
	
					@Override
					public void loadFailure(String failureMsg) {
						toastMsg(failureMsg);
					}
	
				});
	
			}

        }
	}
	
	/**
	 * Builds group 0 from fansList and group 1 from focusList, one child map per array entry. For
	 * example, 3 fans and 2 followed users give child lists of sizes 3 and 2. Follow entries also
	 * carry the avatar under "a".
	 */
	private void initUsersList(){
	  
			Map<String, String> map0 = new HashMap<String,String>();
			map0.put("g", "我的粉丝");
			groups.add(map0);
			
			List<Map<String,String>> ls0 = new ArrayList<Map<String,String>>();
				for (int i = 0; i < fansList.length(); i++) {
					Map<String, String> childdata = new HashMap<String, String>();
					childdata.put("c", fansList.optJSONObject(i).optString("nickName"));
					ls0.add(childdata);
				}	
			childs.add(ls0);
		
			Map<String, String> map1 = new HashMap<String,String>();
			map1.put("g", "我的关注");
			groups.add(map1);
			List<Map<String,String>> ls1 = new ArrayList<Map<String,String>>();	
			for (int i = 0; i < focusList.length(); i++) {
					Map<String, String> childdata = new HashMap<String, String>();
					childdata.put("c", focusList.optJSONObject(i).optString("nickName"));
					childdata.put("a", focusList.optJSONObject(i).optString("avatar"));
					ls1.add(childdata);
				}	
			childs.add(ls1);
			
			setScrollListAdapter();
		
	}
	
	private void setScrollListAdapter(){
		try {			        
	        // Inflating with fans_lv as parent but attachToRoot false gives the header the list's
	        // layout params without adding it to the list.
	        fans_lv.setHeaderView(this.getLayoutInflater().inflate(R.layout.system_city_group_header, fans_lv ,false));          
	        // Only "g" and "c" are mapped to the group and child text views.
	        FansScrollListAdapter adapter = new FansScrollListAdapter(imageLoader, this, fans_lv, groups,R.layout.system_city_group, new String[]{"g"}, new int[]{R.id.groupto},
	                childs,R.layout.system_city_child, new String[]{"c"}, new int[]{ R.id.childto});
	        fans_lv.setAdapter(adapter);
	        
	        // Every group is expanded, so both lists show open on arrival.
	        for (int i = 0; i < adapter.getGroupCount(); i++) {
	        	fans_lv.expandGroup(i);
			}
		} catch (Exception e) {		
			
		}
		
	}
	
	protected void setEvent() {
		super.setEvent();
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
}
