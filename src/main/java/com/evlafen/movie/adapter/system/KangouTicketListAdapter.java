/*
 * Shows cinema ticket entries from a JSON array. Each row carries the product type with a ticket
 * suffix string, the cinema name and a joined address. Rows are grouped by their "flag" value:
 * getView compares each row's flag with the previous row's and shows a header with the flag only
 * where it changes, and always on the first row. Views are reused through a ViewHolder tag, and
 * backgrounds alternate by position parity.
 */
package com.evlafen.movie.adapter.system;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KangouTicketListAdapter extends BaseJsonAdapter {

	public KangouTicketListAdapter(Context context, JSONArray data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.system_ticket_kangou_list_item, null);
			holder.text_first_char_hint = (TextView) convertView.findViewById(R.id.text_first_char_hint);
			holder.productTypeDescTv = (TextView) convertView.findViewById(R.id.product_type_desc_tv);
			holder.cinemaNameTv = (TextView) convertView.findViewById(R.id.cinema_name_tv);
			holder.addressTv = (TextView) convertView.findViewById(R.id.address_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject mJSONObject = data.optJSONObject(position);
		// Stored on the holder so the header comparison below uses this row's flag.
		holder.currentFlag = mJSONObject.optString("flag");
		String productTypeDesc = mJSONObject.optString("productTypeDesc");
		String cinemaName = mJSONObject.optString("cinemaName");
		String baseAddress = mJSONObject.optString("baseAddress");
		String detailAddress = mJSONObject.optString("detailAddress");
		
		// Only a non-empty detail address is cleaned before it is appended to baseAddress with no
		// separator.
		if(!TextUtils.isEmpty(detailAddress)){
			// Removes the "地址：" label wherever it occurs in the text.
			if(detailAddress.contains("地址：")){
				detailAddress = detailAddress.replace("地址：", "");
			}
			// The pattern is the two characters backslash and n, not a real newline, so this
			// strips escaped line breaks left in the text.
			if(detailAddress.contains("\\n")){//移除换行符
				detailAddress = detailAddress.replace("\\n", "");
			}
		}
		
		holder.productTypeDescTv.setText(productTypeDesc+context.getResources().getString(R.string.cinema_detail_type_ticket));
		holder.cinemaNameTv.setText(cinemaName);
		holder.addressTv.setText(baseAddress+detailAddress);
		
		JSONObject json = null;
		try {
			// Row 0 is clamped to index 0, so it compares its flag with itself and the header
			// would be hidden; the position == 0 block below shows it again.
			json = data.getJSONObject((position - 1) < 0 ? 0 : (position - 1));
		} catch (JSONException e) {
		}
		String preFlag = json.optString("flag");
		// 通过比较当前记录和之前记录的标记判断是否要显示上下文提示栏
		if (!holder.currentFlag.equals(preFlag)) {
			holder.text_first_char_hint.setVisibility(View.VISIBLE);
			holder.text_first_char_hint.setText(holder.currentFlag);
		} else {
			holder.text_first_char_hint.setVisibility(View.GONE);
		}
		// 第一行显示上下文提示栏
		if (position == 0) {
			holder.text_first_char_hint.setVisibility(View.VISIBLE);
			holder.text_first_char_hint.setText(holder.currentFlag);
		}
		
		//设置条目背景
		if(position%2 == 0){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.even_item));
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.odd_item));
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView text_first_char_hint, productTypeDescTv,
				cinemaNameTv, addressTv;
		public String currentFlag;
	}

}
