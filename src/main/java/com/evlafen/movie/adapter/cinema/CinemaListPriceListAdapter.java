/*
 * Lists cinemas in one flat list made from two JSON arrays: the localData entries come first, then
 * the entries of the inherited data array. Each position maps into one of these arrays, and when
 * localData is non-empty a section header appears above the first row of each part. The
 * isCurrentItems flags use the same positions and decide which rows show their schedule block;
 * update clears every flag except one and then redraws. Clicks on the schedule block go to the
 * host activity, which must implement View.OnClickListener, with the row's JSON object as the tag.
 */
package com.evlafen.movie.adapter.cinema;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;
import com.evlafen.movie.util.FunctionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CinemaListPriceListAdapter extends BaseJsonAdapter{

	/**
	 * Needs at least getCount() entries, since getView reads the flag at every row position.
	 */
	private boolean[] isCurrentItems;
	private Activity activity;
	/**
	 * Must be non-null, because getCount and the position mapping call length() on it.
	 */
	private JSONArray localData;
	
	public CinemaListPriceListAdapter(Context context, JSONArray data,JSONArray localData,boolean[] isCurrentItems,Activity activity) {
		super(context, data);
		this.isCurrentItems = isCurrentItems;
		this.activity = activity;
		this.localData = localData;
	}

	@Override
	public int getCount() {
		return super.getCount() + localData.length();
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public Object getItem(int position) {
		// With three local entries, position 4 maps to index 1 of data.
		return position < localData.length() ? localData.optJSONObject(position): super.getItem(position-localData.length());
	}

	private class ViewHolder{
		public TextView cinemaName_tv,distance_tv,address_tv,price_tv,quan_info_tv;
		public RelativeLayout schedule_layout;
		public TextView schedule_tv;
		public TextView text_first_char_hint;
		public View price_layout;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.cinema_list_price_list_item, null);
			holder.text_first_char_hint = (TextView) convertView.findViewById(R.id.text_first_char_hint);
			
			holder.cinemaName_tv = (TextView) convertView.findViewById(R.id.cinemaName_tv);
			holder.distance_tv = (TextView) convertView.findViewById(R.id.distance_tv);
			holder.address_tv = (TextView) convertView.findViewById(R.id.address_tv);
			holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
			holder.schedule_layout = (RelativeLayout) convertView.findViewById(R.id.schedule_layout);
			holder.schedule_tv = (TextView) convertView.findViewById(R.id.schedule_tv);
			holder.quan_info_tv = (TextView) convertView.findViewById(R.id.quan_info_tv);
			holder.price_layout = convertView.findViewById(R.id.price_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject obj = null;
		if(position < localData.length()){//从本地集合中读取数据
			obj = localData.optJSONObject(position);
		}else{//从远程服务器获取的集合中读取数据
			obj = data.optJSONObject(position-localData.length());
		}
		// optString gives an empty string for missing keys, so absent fields leave their texts
		// empty.
		String address = obj.optString("baseAddress")+obj.optString("detailAddress");
		holder.cinemaName_tv.setText(!TextUtils.isEmpty(obj.optString("cinemaName"))?Html.fromHtml(obj.optString("cinemaName")):"");
		holder.distance_tv.setText(!TextUtils.isEmpty(obj.optString("distance"))?Html.fromHtml(obj.optString("distance")):"");
		holder.address_tv.setText(!TextUtils.isEmpty(address)?Html.fromHtml(address):"");
		
		String minPrice = null;
		// A minPrice of 35 gives "35元起". A missing value leaves the text empty, which keeps the
		// price block visible with empty price text.
		if(!TextUtils.isEmpty(obj.optString("minPrice"))){
			minPrice = Html.fromHtml(obj.optString("minPrice")) + "元起";
		}else{
			minPrice = "";
		}
		
		int tongduiquanCount = obj.optInt("tongduiquanCount");
		int xuanzuoquanCount = obj.optInt("xuanzuoquanCount");
		obj.optInt("yushouquanCount");
		obj.optInt("tuangouquanCount");
		String quanInfo = "";
		// Each nonzero count appends its label and a slash, and the final slash is then dropped,
		// giving "A/B" when both counts are set.
		if(tongduiquanCount!=0&&!"{}".equals(tongduiquanCount)){
			quanInfo += context.getResources().getString(R.string.cinema_detail_tongduiquan_txt) + "/"; 
		}
		if(xuanzuoquanCount!=0&&!"{}".equals(xuanzuoquanCount)){
			quanInfo += context.getResources().getString(R.string.cinema_detail_xuanzuoquan_txt) + "/"; 
		}
		if(!TextUtils.isEmpty(quanInfo)&&quanInfo.endsWith("/")){
			quanInfo = quanInfo.substring(0, quanInfo.length()-1);
		}
		
		if(!TextUtils.isEmpty(minPrice)){
			// A price starting with 0, such as "0元起", hides the price block, and the coupon label
			// is written only while the block is shown.
			if(minPrice.startsWith("0")||"{}".equals(minPrice)){
				holder.price_layout.setVisibility(View.GONE);
			}else{
				holder.price_layout.setVisibility(View.VISIBLE);
				holder.quan_info_tv.setText(quanInfo);
			}
			holder.price_tv.setText(minPrice);
		}else{
			holder.price_layout.setVisibility(View.VISIBLE);
			holder.price_tv.setText(minPrice);
			holder.quan_info_tv.setText(quanInfo);
		}
		
		/*
		 * 显示影院正在上映的电影场次
		 */
		if(isCurrentItems[position]){
			holder.schedule_layout.setVisibility(View.VISIBLE);
			
			try {
				JSONArray schedules = obj.optJSONArray("scheduleList");
				// When FunctionUtil.judgeJsonArray returns true, the no-schedule text is shown and
				// the array is not read.
				if(FunctionUtil.judgeJsonArray(schedules)){
					holder.schedule_tv.setText(context.getResources().getString(R.string.cinema_list_no_schedule));
				}else{
					StringBuilder sb = new StringBuilder();
					String showTime = "";
					if(schedules!=null&&schedules.length()>0&&!"[]".equals(schedules.toString())){
						// Each time is cut to its first five characters, stripped of spaces and
						// tabs, and followed by " | ". After every fifth time the trailing " |" is
						// cut and a line break is added.
						for (int k=0 ;k<schedules.length();k++) {
							showTime = schedules.getJSONObject(k).getString("showTime");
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
						// Drops the last separator when the final line is short; the entries 10:00
						// and 12:30 give "10:00 | 12:30 ".
						if(schedules.length()%5!=0){
							sb.delete(sb.length()-3, sb.length()-1);
						}
						holder.schedule_tv.setText(sb.toString());
					}else{
						holder.schedule_tv.setText("暂无排期信息");
					}
				}
				 
			} catch (JSONException e1) {
				// A JSON error here is only logged, so schedule_tv keeps whatever text it held
				// before.
				e1.printStackTrace();
			}
		}else{
			holder.schedule_layout.setVisibility(View.GONE);
		}
		
		/*
		 * 收藏影院与服务器影院的分组标题
		 */
		if(localData.length()>0){
			if(position == 0){
				holder.text_first_char_hint.setVisibility(View.VISIBLE);
				holder.text_first_char_hint.setText(context.getResources().getString(R.string.cinema_list_collect_cinemas));
			}else if(position == localData.length()){
				holder.text_first_char_hint.setVisibility(View.VISIBLE);
				holder.text_first_char_hint.setText(context.getResources().getString(R.string.cinema_list_server_cinemas));
			}else{
				holder.text_first_char_hint.setVisibility(View.GONE);
			}
		}
		
		// Colours alternate across the whole list, with local and server rows counted together.
		if(position%2==0){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.even_item));
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.odd_item));
		}
		
		// The tag gives the click handler the JSON object of the row whose schedule block was
		// tapped.
		holder.schedule_layout.setOnClickListener((View.OnClickListener) activity);
		holder.schedule_layout.setTag(obj);
		return convertView;
	}

	public boolean[] getItemsBooleans() {
		return isCurrentItems;
	}
	
	/**
	 * Takes the given array as the new flags and sets every entry except the one at position to
	 * false; that entry keeps whatever value the caller gave it. With flags [true,false,true] and
	 * position 2 the result is [false,false,true].
	 */
	public void update(boolean[] items,int position){
		this.isCurrentItems = items;
		for (int i=0;i<this.isCurrentItems.length;i++) {
			if(i!=position)
				this.isCurrentItems[i] = false;
		}
		this.notifyDataSetChanged();
	}

}
