/*
 * Binds one row per ticket offer from the JSON array, showing its price, its product name, an icon
 * only when the offer has a click URL, and purchase and support buttons. Both buttons carry the
 * row's JSON object as their tag and send clicks to the host activity. That activity must
 * implement View.OnClickListener, or the cast fails when a row is bound.
 */
package com.evlafen.movie.adapter.cinema;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CinemaDetailPurchseListAdapter extends BaseJsonAdapter{

	private Activity activity;
	
	public CinemaDetailPurchseListAdapter(Context context, JSONArray data,Activity activity) {
		super(context, data);
		this.activity = activity;
	}
	
	private class ViewHolder{
		private TextView price_tv;
		private TextView productName_tv;
		private TextView purchase_tv;
		private TextView support_tv;
		private ImageView taobao_iv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is created together with a new row and stored as its tag, so recycled rows
		// skip the findViewById lookups.
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.cinema_detail_purchase_ticket_list_item, null);
			holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
			holder.productName_tv = (TextView) convertView.findViewById(R.id.productName_tv);
			holder.purchase_tv = (TextView) convertView.findViewById(R.id.purchase_tv);
			holder.taobao_iv = (ImageView) convertView.findViewById(R.id.taobao_iv);
			holder.support_tv = (TextView) convertView.findViewById(R.id.support_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject obj = data.optJSONObject(position);
		// optDouble yields NaN when price is missing, so the text reads ￥NaN; a price of 35 reads
		// ￥35.0.
		holder.price_tv.setText("￥"+obj.optDouble("price"));
		holder.productName_tv.setText(obj.optString("productName"));
		String clickUrl = obj.optString("clickUrl");
		
		// optString returns an empty string for a missing key, so a row without clickUrl hides the
		// icon.
		if(TextUtils.isEmpty(clickUrl)){
			holder.taobao_iv.setVisibility(View.GONE);
		}else{
			holder.taobao_iv.setVisibility(View.VISIBLE);
		}
		
		// The tag lets the shared click handler know which offer's button was pressed.
		holder.purchase_tv.setTag(obj);
		holder.purchase_tv.setOnClickListener((View.OnClickListener) activity);

		holder.support_tv.setTag(obj);
		holder.support_tv.setOnClickListener((View.OnClickListener)activity);
		// the support entry is only shown for seller 36
		if(36L==obj.optLong("sellerId")){
			holder.support_tv.setVisibility(View.VISIBLE);
		}else{
			holder.support_tv.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Drops the array so getCount reports 0; no redraw is requested here.
	 */
	public void clearData() {
		data = null;
	}

}
