/*
 * Feeds an expandable list in which each group is a district name and each child is a cinema value
 * object. groups and childs are parallel lists: the child list at index g belongs to group g, so
 * both must hold the same number of entries. A child row shows the cinema's name, address,
 * distance and lowest price, plus a label built from its coupon counts, and it also fills a
 * schedule text from the show times. Group rows switch colour while expanded.
 */
package com.evlafen.movie.adapter.cinema;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.vo.Cinema1VO;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CinemaListAreaExpandListAdapter extends BaseExpandableListAdapter{

	private List<String> groups;
	private List<List<Cinema1VO>> childs;
	private Activity activity;
	
	public CinemaListAreaExpandListAdapter(Activity activity,List<String> groups,List<List<Cinema1VO>> childs){
		this.activity = activity;
		this.groups = groups;
		this.childs = childs;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Throws IndexOutOfBoundsException when either index lies outside the lists; getChildView
		// fetches its value object through this.
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are the child index within its group, so children of different groups share ids.
		return childPosition;
	}

	
	private class ViewHolder{
		public TextView cinemaName_tv,distance_tv,address_tv,price_tv,quan_info_tv;
		public RelativeLayout schedule_layout;
		public TextView schedule_tv;
		public View price_layout;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.cinema_list_area_list_item_child, null);
			holder = new ViewHolder();
			holder.cinemaName_tv = (TextView) convertView.findViewById(R.id.cinemaName_tv);
			holder.distance_tv = (TextView) convertView.findViewById(R.id.distance_tv);
			holder.address_tv = (TextView) convertView.findViewById(R.id.address_tv);
			holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
			holder.schedule_layout = (RelativeLayout) convertView.findViewById(R.id.area_schedule_layout);
			holder.schedule_tv = (TextView) convertView.findViewById(R.id.schedule_tv);
			holder.quan_info_tv = (TextView) convertView.findViewById(R.id.quan_info_tv);
			holder.price_layout = convertView.findViewById(R.id.price_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rows alternate colours by child index: 0, 2 and 4 use even_item, while 1 and 3 use
		// odd_item.
		if(childPosition%2==0){
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.even_item));
		}else{
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.odd_item));
		}
		
		Cinema1VO vo = (Cinema1VO) getChild(groupPosition, childPosition);
		
		// The schedule block stays hidden for every child; schedule_tv is still filled below.
		holder.schedule_layout.setVisibility(View.GONE);
		try {
			JSONArray schedule = vo.getScheduleList();
			if(schedule!=null&&schedule.length()>0&&!"[]".equals(schedule)){
				StringBuilder sb = new StringBuilder();
				String showTime = "";
				// Each show time is followed by " | ". After every fifth entry the trailing " |"
				// is cut, leaving one space, and a line break is added.
				for (int k=0 ;k<schedule.length();k++) {
					showTime = schedule.getJSONObject(k).getString("showTime");
					// Keeps the first five characters and then strips spaces and tabs; values
					// shorter than five characters go in unchanged.
					if(!TextUtils.isEmpty(showTime)&&showTime.length()>=5){
						showTime = showTime.substring(0, 5);
						showTime = showTime.replaceAll(" ", "");
						showTime = showTime.replaceAll("\t", "");
						showTime = showTime.trim();
					}
					sb.append(showTime).append(" | ");
					if((k+1)%5==0){
						sb.delete(sb.length()-3, sb.length()-1);
						sb.append("\n");
					}
				}
				// Trims the separator after the last entry when the final line holds fewer than
				// five; for the entries 10:00 and 12:30 the text becomes "10:00 | 12:30 ".
				if(schedule.length()%5!=0){
					sb.delete(sb.length()-3, sb.length()-1);
				}
				holder.schedule_tv.setText(sb.toString());
			}else{
				holder.schedule_tv.setText(activity.getResources().getString(R.string.cinema_list_no_schedule));
			}
		} catch (JSONException e1) {
			// getString throws when an entry lacks showTime; the row then shows the no-schedule
			// text instead of a partial list.
			e1.printStackTrace();
			holder.schedule_tv.setText(activity.getResources().getString(R.string.cinema_list_no_schedule));
		}
		
		int tongduiquanCount = vo.getTongduiquanCount();
		int xuanzuoquanCount = vo.getXuanzuoquanCount();
		String quanInfo = "";
		// Each nonzero coupon count appends its label and a slash. When both counts are nonzero
		// the label reads "A/B" once the final slash is dropped below.
		if(tongduiquanCount!=0&&!"{}".equals(tongduiquanCount)){
			quanInfo += activity.getResources().getString(R.string.cinema_detail_tongduiquan_txt) + "/"; 
		}
		if(xuanzuoquanCount!=0&&!"{}".equals(xuanzuoquanCount)){
			quanInfo += activity.getResources().getString(R.string.cinema_detail_xuanzuoquan_txt) + "/"; 
		}
		if(!TextUtils.isEmpty(quanInfo)&&quanInfo.endsWith("/")){
			quanInfo = quanInfo.substring(0, quanInfo.length()-1);
		}
		
		holder.cinemaName_tv.setText(Html.fromHtml(FunctionUtil.specialStringToText(vo.getCinemaName())));
		String address = vo.getBaseAddress()+vo.getDetailAddress();
		holder.address_tv.setText(Html.fromHtml(FunctionUtil.specialStringToText(address)));
		// This price text is replaced below whenever minPrice turns out non-empty.
		holder.price_tv.setText(FunctionUtil.specialStringToText(vo.getMinPrice()+""));
		holder.distance_tv.setText(FunctionUtil.specialStringToText(vo.getDistance()));
		
		String minPrice = null;
		// The price becomes text by string concatenation; a price of 35 gives "35元起".
		if(!TextUtils.isEmpty(vo.getMinPrice()+"")){
			minPrice = Html.fromHtml(vo.getMinPrice()+"") + "元起";
		}else{
			minPrice = "";
		}
		if(!TextUtils.isEmpty(minPrice)){
			// A price text starting with 0, such as "0元起", hides the price block. Otherwise the
			// block is shown and the coupon label is written.
			if(minPrice.startsWith("0")||minPrice.startsWith("{}")){
				holder.price_layout.setVisibility(View.GONE);
			}else{
				holder.price_layout.setVisibility(View.VISIBLE);
				holder.quan_info_tv.setText(quanInfo);
			}
			holder.price_tv.setText(minPrice);
		}else{
			holder.price_layout.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The group layout's root must be a TextView, since both the inflated view and the
		// recycled view are cast to it.
		TextView districtName_tv = null;
		if(convertView==null){
			districtName_tv = (TextView) LayoutInflater.from(activity).inflate(R.layout.cinema_list_area_list_item, null);
		}else{
			districtName_tv = (TextView) convertView;
		}
		districtName_tv.setText(FunctionUtil.specialStringToText(groups.get(groupPosition)));
		// Expanded groups use the focus colour and collapsed ones the normal colour, so the colour
		// is set again on every bind.
		if(isExpanded){
			districtName_tv.setBackgroundColor(activity.getResources().getColor(R.color.common_menu_item_focus));
		}else{
			districtName_tv.setBackgroundColor(activity.getResources().getColor(R.color.common_menu_item_normal));
		}
		return districtName_tv;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
