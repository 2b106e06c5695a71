/*
 * Renders one list of cinemas built from two lists joined end to end: the localData entries come
 * first, then the adapter's base data, and getCount, getItem and getView all use the same offset
 * to map a position onto one of them. Each row shows the name, distance, joined address, a price
 * line with voucher labels, and lines of show times built from the cinema's schedule array. When
 * localData is non-empty, header texts mark the first row of each part. Clicks on the schedule
 * area go to the activity, with the row's Cinema1VO set as the view tag.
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
import com.evlafen.movie.adapter.base.BaseListAdapter;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.vo.Cinema1VO;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * list of cinema items adapter
 */
public class CinemaListPriceListAdapter2 extends BaseListAdapter<Cinema1VO> {

	/**
	 * Entries shown ahead of the base data; its size is the offset for every position in the base
	 * list.
	 */
	private List<Cinema1VO> localData;
	private Activity activity;
	
	public CinemaListPriceListAdapter2(Context context, List<Cinema1VO> data , List<Cinema1VO> localData,Activity activity) {
		super(context, data);
		this.activity = activity;
		this.localData = localData;
	}

	@Override
	public int getCount() {
		// Total rows are the two list sizes added together, so localData must not be null.
		return super.getCount()+localData.size();
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public Object getItem(int position) {
		// For example, with two local entries, position 1 returns localData.get(1) and position 3
		// returns base item 1.
		return position<localData.size()?localData.get(position):super.getItem(position-localData.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cinema_list_price_list_item, null);
			vh.text_first_char_hint = (TextView) convertView
					.findViewById(R.id.text_first_char_hint);
			vh.cinemaName_tv = (TextView) convertView
					.findViewById(R.id.cinemaName_tv);
			vh.distance_tv = (TextView) convertView
					.findViewById(R.id.distance_tv);
			vh.address_tv = (TextView) convertView
					.findViewById(R.id.address_tv);
			vh.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
			vh.schedule_layout = (RelativeLayout) convertView
					.findViewById(R.id.schedule_layout);
			vh.schedule_tv = (TextView) convertView
					.findViewById(R.id.schedule_tv);
			vh.quan_info_tv = (TextView) convertView
					.findViewById(R.id.quan_info_tv);
			vh.price_layout = convertView
					.findViewById(R.id.price_layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Uses the same split as getItem, read directly from data.
		Cinema1VO  obj = position<localData.size()?localData.get(position):data.get(position-localData.size());

		String address = obj.getBaseAddress() + obj.getDetailAddress();

		vh.cinemaName_tv
				.setText(!TextUtils.isEmpty(obj.getCinemaName()) ? Html
						.fromHtml(obj.getCinemaName()) : "");
		vh.distance_tv
				.setText(!TextUtils.isEmpty(obj.getDistance()) ? Html
						.fromHtml(obj.getDistance()) : "");
		vh.address_tv.setText(!TextUtils.isEmpty(address) ? Html
				.fromHtml(address) : "");

		String minPrice = "";

		// Appending "" turns the price into text, and the suffix is added only when that text is
		// non-empty.
		if (!TextUtils.isEmpty(obj.getMinPrice() + "")) {
			minPrice = Html.fromHtml(obj.getMinPrice() + "")
					+ "元起";

		}

		String quanInfo = "";
		int tuangourQuanCount = obj.getTongduiquanCount();
		int xuanzuoQuanCount = obj.getXuanzuoquanCount();
		int yushouquanCount = obj.getYushouquanCount();
		int tuangouquanCount = obj.getTuangouquanCount();


		if (tuangourQuanCount != 0 && !"{}".equals(tuangourQuanCount)) {
			quanInfo = quanInfo
					+ context.getResources().getString(
							R.string.cinema_detail_tongduiquan_txt) + "/";
		}


		if (xuanzuoQuanCount != 0 && !"{}".equals(xuanzuoQuanCount)) {
			quanInfo = quanInfo
					+ context.getResources().getString(
							R.string.cinema_detail_xuanzuoquan_txt) + "/";
		}

		// Drops the trailing slash, so two labels read "A/B" and one label reads "A".
		if(!TextUtils.isEmpty(quanInfo) && quanInfo.endsWith("/")){
			quanInfo = quanInfo.substring(0,quanInfo.length()-1);
		}

		if (!TextUtils.isEmpty(minPrice)) {
			// A price text beginning with "0" hides the whole price row, so "0" is hidden while
			// "35" is shown with the voucher labels; the price text itself is set in both cases.
			if(!minPrice.startsWith("0") && !"{}".equals(minPrice)){
				vh.price_layout.setVisibility(View.VISIBLE);
				vh.quan_info_tv.setText(quanInfo);
			}else {
				vh.price_layout.setVisibility(View.GONE);
			}
			vh.price_tv.setText(minPrice);
		}else{
			// With no price text the row is shown and its texts are not set here.
			vh.price_layout.setVisibility(View.VISIBLE);
		}
		
		// The schedule area is hidden on every row, although its text is still filled in below.
		vh.schedule_layout.setVisibility(View.GONE);

		// scheduleList
		JSONArray scheduleList = obj.getScheduleList();

		if (FunctionUtil.judgeJsonArray(scheduleList)) {
			vh.schedule_tv.setText(context.getResources().getString(
					R.string.cinema_list_no_schedule));
		} else {
			StringBuilder sb = new StringBuilder();
			if (scheduleList != null && scheduleList.length() > 0
					&& !"[]".equals(scheduleList.toString())) {

				for (int i = 0; i < scheduleList.length(); i++) {
					JSONObject childObject = scheduleList.optJSONObject(i);

					String tempTime = childObject.optString("showTime");

					// Keeps the first five characters, so "10:30:00" becomes "10:30"; shorter or
					// empty times pass through unchanged.
					if (!TextUtils.isEmpty(tempTime) && tempTime.length() >= 5) {
						tempTime = tempTime.substring(0, 5);

						tempTime = tempTime.replaceAll(" ", "");
						tempTime = tempTime.replaceAll("\t", "");
						tempTime = tempTime.trim();
					}

					sb.append(tempTime).append(" | ");

					// five show times per line
					if ((i + 1) % 5 == 0) {
						// After every fifth time, removes the space and bar of the last " | "
						// separator, keeping one space, and starts a new line; seven times give
						// five on the first line and two on the second.
						sb.delete(sb.length() - 3, sb.length() - 1);
						sb.append("\n");
					}
				}

				// Trims the final separator the same way when the last line is partial; when the
				// count is a multiple of five, the loop has already trimmed it and the text ends
				// with a line break.
				if (scheduleList.length() % 5 != 0) {
					sb.delete(sb.length() - 3, sb.length() - 1);
				}

				vh.schedule_tv.setText(sb.toString());
			} else {
				vh.schedule_tv.setText("暂无排期信息");
			}
		}
		
		// section headers for favourite cinemas and server cinemas
		if (localData.size()>0) {
			// Position 0 heads the localData part and position localData.size() heads the base
			// part; every other row hides the header.
			if (position == 0) {
				vh.text_first_char_hint.setVisibility(View.VISIBLE);
				vh.text_first_char_hint.setText(context.getResources().getString(
						R.string.cinema_list_collect_cinemas));
			} else if (position==localData.size()) {
				vh.text_first_char_hint.setVisibility(View.VISIBLE);
				vh.text_first_char_hint.setText(context.getResources().getString(
						R.string.cinema_list_server_cinemas));
			} else {
				vh.text_first_char_hint.setVisibility(View.GONE);
			}
		}
		

		// Row background alternates by position parity.
		if (position % 2 == 0) {
			convertView
					.setBackgroundColor(context.getResources().getColor(
							R.color.even_item));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.odd_item));
		}
		// The activity is cast to View.OnClickListener here, so an activity that does not
		// implement it throws ClassCastException; the tag lets the listener read the clicked
		// cinema.
		vh.schedule_layout.setOnClickListener((View.OnClickListener) activity);
		vh.schedule_layout.setTag(obj);
		return convertView;
	}

	/**
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		public RelativeLayout schedule_layout;
		public TextView quan_info_tv;
		public TextView text_first_char_hint;
		public TextView cinemaName_tv;
		public TextView price_tv;
		public TextView schedule_tv;
		public TextView distance_tv;
		public TextView address_tv;
		public View price_layout;
	}
	
}
