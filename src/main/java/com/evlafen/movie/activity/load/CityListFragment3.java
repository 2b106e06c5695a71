/*
 * Builds a city picker from a JSON object holding "hotCities" and "allCities", read from
 * CommonManager's cache or fetched over HTTP when the cache is empty. initCityList turns that data
 * into the parallel lists groups and childs. Group 0 is the located city, group 1 holds the hot
 * cities, and each later group holds the cities for one first letter. A 28-row side index jumps to
 * those groups, an auto-complete box offers every city name, and any chosen name goes to the
 * registered OnCityItemClickListener. While scrolling, a pinned header copies the title of the
 * group at the top, and GetLocationTask later fills in the located city and rebuilds the list.
 */
package com.evlafen.movie.activity.load;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.GlobalApplication;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseFragment;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;
import com.galhttprequest.GalHttpRequest.GalHttpLoadCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListFragment3 extends BaseFragment{
	
	/** Views **/
	private AutoCompleteTextView cityName_atv;
	private ExpandableListView allCity_lv;
	private ListView spellIndex_lv;
	private TextView spell_msg_tv;
	
	/**
	 * Replaced with a new instance on each setScrollListAdapter call, including the rebuild after
	 * location finishes.
	 */
	private ExpandableScrollListViewAdapter adapter;
	
	/**
	 * Both stay null when the cache is empty and the request fails, and initCityList then builds
	 * only the location group.
	 */
	private JSONArray hotCities,allCities;
	
	/**
	 * Maps a first letter to its group index in groups. Letters are added in the order they first
	 * appear in allCities, so group order follows the data rather than the alphabet.
	 */
	private HashMap<Character, Integer> codePositionMap = new HashMap<Character, Integer>(26);
	/**
	 * City names in allCities order, used as the auto-complete suggestions.
	 */
	private String[] spellcodeArray;
	
	/**
	 * groups.get(i) holds the title under key "g" and childs.get(i) holds that group's rows under
	 * key "c"; the two lists must stay index-aligned because the adapter and the click handler
	 * read them by the same position.
	 */
	private List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> childs = new ArrayList<List<Map<String,String>>>();
	//the_group_expand_position记录当前展开的Group的position
    private int the_group_expand_position = -1 ;
    /**
     * Height of the group row last seen at the top of the list; it stays 0 until one is measured,
     * and the scroll handler returns early while it is 0.
     */
    private int indicatorGroupHeight ;
	//建立一个ids集合,存放当前展开的group
    private int count_expand = 0;
    /**
     * Key and value are both a group position, so size() is the number of expanded groups,
     * mirrored in count_expand.
     */
    private Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
	/**
	 * Overlay that stands in for the group header at the top of the list while it scrolls.
	 */
	private LinearLayout headerView = null;
	
	private SpellIndexAdapter spellAdapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		pageView = inflater.inflate(R.layout.system_city_list_fragment3, container, false);
		setUpViews();
		return pageView;
	}
	
	@Override
	protected void setUpViews() {
		activity = getActivity();
		getViewFromPage();
		initPage();
		setEvent();
	}
	
	@Override
	protected void getViewFromPage() {
		cityName_atv = (AutoCompleteTextView)pageView.findViewById(R.id.cityName_atv);
		allCity_lv = (ExpandableListView)pageView.findViewById(R.id.all_city_lv);
		spellIndex_lv = (ListView)pageView.findViewById(R.id.spellIndex_lv);
		spell_msg_tv = (TextView)pageView.findViewById(R.id.spell_msg_tv);
		headerView = (LinearLayout) pageView.findViewById(R.id.topGroup);
	}

	@Override
	protected void initPage() {
		// The index is set up first, so its listener exists before any city data arrives.
		initSpellIndex();
		
		getCityInfo();
	}
	/**
	 * 获取城市列表
	 */
	private void getCityInfo(){
		String cityinfo = CommonManager.getInstance().getCityInfo(activity);
		
		// A cached copy avoids the network entirely; parse errors are swallowed, leaving the list
		// empty.
		if(!TextUtils.isEmpty(cityinfo)){
			try {
				JSONObject data = new JSONObject(cityinfo);
				hotCities = data.optJSONArray("hotCities");
				allCities = data.optJSONArray("allCities");
				initCityList();
			} catch (JSONException e) {
			}
		}else{
			if(!NetworkHelper.isNetworkAvailable(activity)){
				toastMsg(activity.getString(R.string.error_network));
			}else{
				ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
		        GalHttpRequest request = GalHttpRequest.requestWithURLSign(activity, "http://203.0.113.10:8080/MovieApi/common/getCityList.action", params);
		        request.setCacheEnable(false);
				request.startAsynRequest(new GalHttpLoadCallBack() {
					
					@Override
					public void loadSuccess(JSONObject result) {
						try {
							JSONObject data = result.getJSONObject("data");
							// The fetched data is cached before the arrays are read, so the next
							// fragment creation takes the cache branch.
							CommonManager.getInstance().saveCityInfo(activity,data.toString());
							hotCities = data.getJSONArray("hotCities");
							allCities = data.getJSONArray("allCities");
							initCityList();
						} catch (JSONException e) {
						}
					}
					
					@Override
					public void loadFailure(String failureMsg) {
						// allCities is still null here, so only the "locating" group is shown.
						initCityList();
					}
				});
			}
		}
	}
	/**
	 * 初始化索引
	 */
	private void initSpellIndex(){
		// 28 slots: 0 is the location group, 1 is hot cities, and 2 to 27 are the letters A to Z;
		// slot 1 starts highlighted.
		boolean[] isCurrentItems = new boolean[28];
		for(int i=0;i<isCurrentItems.length;i++){
			if(1 == i){
				isCurrentItems[i] = true;
			}else{
				isCurrentItems[i] = false;
			}
		}
		spellAdapter = new SpellIndexAdapter(activity,isCurrentItems);
		spellIndex_lv.setAdapter(spellAdapter);
		spellIndex_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position == 0){
					allCity_lv.setSelectedGroup(0);
				}else if(1 == position){
					allCity_lv.setSelectedGroup(1);
				}else{
					// Position 2 gives 'A' and position 27 gives 'Z'.
					char code = (char)('A' + position -2);
					spell_msg_tv.setText(code+"");
					spell_msg_tv.setVisibility(View.VISIBLE);
					// The large letter overlay stays visible for 500 ms after each tap.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							spell_msg_tv.setVisibility(View.GONE);
						}
					},500);
					// This returns before spellAdapter.update, so the highlight stays on the
					// previous slot when a letter has no cities.
					if(!codePositionMap.containsKey(code)){
						toastMsg("没有字母" + code + "开头的城市！");
						return;
					}
					allCity_lv.setSelectedGroup(codePositionMap.get(code));
				}
				spellAdapter.update(position);
			}
		});
	}
	/**
	 * 装载城市列表
	 */
	private void initCityList(){
		/** 第一组 定位城市 **/
		Map<String, String> locGroup = new HashMap<String, String>();
		locGroup.put("g", "定位城市");
		// The location group is always group 0, whatever data arrived, and its single row holds a
		// placeholder until GetLocationTask replaces it.
		groups.add(locGroup);
		List<Map<String, String>> locChild = new ArrayList<Map<String, String>>();
		Map<String, String> locchilddata = new HashMap<String, String>();
		locchilddata.put("c", "正在定位...");
		locChild.add(locchilddata);
		childs.add(locChild);
		
		if(allCities != null && allCities.length() > 0){
			spellcodeArray = new String[allCities.length()];
			/** 第二组 热门城市 **/
			Map<String, String> hotGroup = new HashMap<String, String>();
			hotGroup.put("g", "热门城市");
			groups.add(hotGroup);
			List<Map<String, String>> hotChild = new ArrayList<Map<String, String>>();
			for(int i=0;hotCities != null && i<hotCities.length();i++){
				Map<String, String> childdata = new HashMap<String, String>();
				childdata.put("c", hotCities.optJSONObject(i).optString("cityName"));
				hotChild.add(childdata);
			}
			childs.add(hotChild);
			/** 分组 **/
			for(int i=0;i<allCities.length();i++){
				JSONObject city = allCities.optJSONObject(i);
				char firstCode = city.optString("firstCode").charAt(0);
				if(!codePositionMap.containsKey(firstCode)){
					Map<String, String> group = new HashMap<String, String>();
					group.put("g", firstCode + "");
					groups.add(group);
					codePositionMap.put(firstCode, groups.size() - 1);
				}
				spellcodeArray[i] = city.optString("cityName");
			}
			/** 导入数据 **/
			for(int j=0;j<groups.size();j++){
				if(j == 0 || j == 1){
					continue;
				}
				Map<String, String> group = groups.get(j);
				String firstCode = group.get("g");
				List<Map<String, String>> child = new ArrayList<Map<String, String>>();
				for(int k=0;k<allCities.length();k++){
					JSONObject city_ = allCities.optJSONObject(k);
					String cityName_ = city_.optString("cityName");
					String firstCode_ = city_.optString("firstCode").charAt(0) + "";
					if(firstCode_.equals(firstCode)){
						Map<String, String> childdata = new HashMap<String, String>();
						childdata.put("c", cityName_);
						child.add(childdata);
					}
				}
				childs.add(child);
			}
			
			/** AUTO COMPLETE TEXT VIEW **/
			ArrayAdapter<String> adapter_ = new ArrayAdapter<String>(activity, R.layout.system_city_dropdown_item, spellcodeArray);
			cityName_atv.setAdapter(adapter_);
		}
		setScrollListAdapter();
		
		// The location lookup starts only after the list exists, because its result is written
		// into childs.get(0).
		new GetLocationTask().execute();
	}
	/**
	 * 装载扩展列表
	 */
	private void setScrollListAdapter()
	{
		try {
			// An empty header view is added only once, so later rebuilds do not stack extra
			// headers.
			if(allCity_lv.getHeaderViewsCount() == 0){
				allCity_lv.addHeaderView(new View(activity));
			}
			adapter = new ExpandableScrollListViewAdapter(activity, groups, childs);
			allCity_lv.setAdapter(adapter);
	
			// 默认展开所有项
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				allCity_lv.expandGroup(i);
				ids.put(Integer.valueOf(i), Integer.valueOf(i));
			}
			count_expand = adapter.getGroupCount();
		} catch (Exception e) {
		}
	}

	@Override
	protected void setEvent() {
		cityName_atv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String cityName = ((TextView)view).getText().toString();
				handlerCityItemClick(cityName);
			}
		});
		allCity_lv.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// For the location row, a missing located city shows a toast and returns false,
				// leaving the click to default handling instead of reporting the placeholder text.
				if(groupPosition == 0){
					String locatedCity = CommonManager.getInstance().getLocationCity(activity);
					if(TextUtils.isEmpty(locatedCity)){
						toastMsg("没有定位到当前城市");
						return false;
					}
				}
				String cityName = childs.get(groupPosition).get(childPosition).get("c");
				handlerCityItemClick(cityName);
				return true;
			}
		});
		allCity_lv.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Tracks the expanded group and keeps count_expand equal to the number of expanded
				// groups.
				the_group_expand_position = groupPosition;
				ids.put(groupPosition, groupPosition);
				count_expand = ids.size();
			}
		});
		allCity_lv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					headerView.setVisibility(View.GONE);
				}

				// Flat position of whichever row touches the top edge of the list; this includes
				// the empty header view.
				int npos = view.pointToPosition(0, 0);
				if (npos != AdapterView.INVALID_POSITION) {
					long pos = allCity_lv.getExpandableListPosition(npos);
					int childPos = ExpandableListView.getPackedPositionChild(pos);
					int groupPos = ExpandableListView.getPackedPositionGroup(pos);
					// The top row is a group header, so its height is recorded for sizing the
					// pinned header.
					if (childPos == AdapterView.INVALID_POSITION) {
						View groupView = allCity_lv.getChildAt(npos
								- allCity_lv.getFirstVisiblePosition());
						indicatorGroupHeight = groupView.getHeight();
					}

					if (indicatorGroupHeight == 0) {
						return;
					}

					// the_group_expand_position was just set to groupPos, so the header's
					// visibility depends only on whether that group is expanded.
					if (count_expand > 0) {
						the_group_expand_position = groupPos;
						TextView groupto = (TextView) headerView.findViewById(R.id.groupto);
						groupto.setText(groups.get(the_group_expand_position)
								.get("g"));
						if (the_group_expand_position == groupPos
								&& allCity_lv.isGroupExpanded(groupPos)) {
							headerView.setVisibility(View.VISIBLE);
						} else {
							headerView.setVisibility(View.GONE);
						}

					}

					if (count_expand == 0) {
						headerView.setVisibility(View.GONE);
					}
				}
				// The top margin is -(indicatorGroupHeight - showHeight). With a 40 px header and
				// the next group's top at 25 px, the margin is -15, so the next group pushes the
				// pinned header up.
				if (the_group_expand_position != -1) {
					// 根据下一组的位置调整顶部组头的偏移
					int showHeight = getHeight();
					LayoutParams layoutParams = (LayoutParams) headerView
							.getLayoutParams();
					layoutParams.topMargin = -(indicatorGroupHeight
							- showHeight);
					headerView.setLayoutParams(layoutParams);
				}
			}
		});
		allCity_lv.setOnGroupCollapseListener(new OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				// Collapsing scrolls back to that group so it doesn't vanish above the top, and it
				// updates the expanded count.
				ids.remove(Integer.valueOf(groupPosition));
				allCity_lv.setSelectedGroup(groupPosition);
				count_expand = ids.size();
			}
		});
		headerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the pinned header collapses the group it represents.
				headerView.setVisibility(View.GONE);
				allCity_lv.collapseGroup(the_group_expand_position);
				allCity_lv.setSelectedGroup(the_group_expand_position);
			}
		});
	}
	
	/**
	 * 计算顶部组头的可见高度
	 * @return
	 */
	private int getHeight() {
		// This looks at the row at y = indicatorGroupHeight. If that row belongs to another group,
		// its top edge gives the visible height; otherwise the full height is used.
		int showHeight = indicatorGroupHeight;
		int nEndPos = allCity_lv.pointToPosition(0, indicatorGroupHeight);
		if (nEndPos != AdapterView.INVALID_POSITION) {
			long pos = allCity_lv.getExpandableListPosition(nEndPos);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			if (groupPos != the_group_expand_position) {
				View viewNext = allCity_lv.getChildAt(nEndPos
						- allCity_lv.getFirstVisiblePosition());
				showHeight = viewNext.getTop();
			}
		}
		return showHeight;
	}
	
	/**
	 * A click is dropped silently when no listener is set.
	 */
	private void handlerCityItemClick(String cityName){
		if(onCityItemClickListener != null){
			onCityItemClickListener.onCityItemClick(cityName);
		}
	}
	
	private OnCityItemClickListener onCityItemClickListener;
	
	public void setOnCityItemClickListener(OnCityItemClickListener onCityItemClickListener) {
		this.onCityItemClickListener = onCityItemClickListener;
	}

	public interface OnCityItemClickListener{
		public void onCityItemClick(String cityName);
	}
	
	/**
	 * Draws the side index rows. The context argument is unused, and views are built from the
	 * fragment's activity.
	 */
	private class SpellIndexAdapter extends BaseAdapter{
		private char baseChar = 'A';
		private boolean[] isCurrentItems;
		public SpellIndexAdapter(Context context,boolean[] isCurrentItems){
			this.isCurrentItems = isCurrentItems;
		}

		@Override
		public int getCount() {
			return 28;
		}

		@Override
		public Object getItem(int position) {
			// This uses the same position-to-label rule as getView and the index click handler.
			return position == 0?"定位":(1 == position?"热门":((char)(baseChar + position - 2)) + "");
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			if(convertView == null){
				textView = new TextView(activity);
				textView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				textView.setTextColor(Color.WHITE);
				textView.setGravity(Gravity.CENTER);
			}else{
				textView = (TextView)convertView;
			}
			if(position == 0){
				textView.setText("定位");
			}else if(1 == position){
				textView.setText("热门");
			}else{
				textView.setText(((char)(baseChar + position -2)) + "");
			}
			if(isCurrentItems[position]){
				textView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}else{
				textView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
			return textView;
		}
		/**
		 * Exactly one slot ends up marked, then the rows are redrawn.
		 */
		public void update(int position){
			for(int i=0;i<isCurrentItems.length;i++){
				if(i == position){
					isCurrentItems[i] = true;
				}else{
					isCurrentItems[i] = false;
				}
			}
			notifyDataSetChanged();
		}
	}
	private class GetLocationTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			while(((GlobalApplication)activity.getApplication()).isLocating);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(childs != null && childs.size() > 0 && activity != null){
				// The placeholder in group 0 is replaced with the located city name, which may be
				// empty, and the adapter is rebuilt so the row shows it.
				childs.get(0).get(0).put("c", CommonManager.getInstance().getLocationCity(activity));
				setScrollListAdapter();
			}
		}
	}
}
