/*
 * Shows local orders and server orders in one list. The localData entries come first and the
 * inherited server data array follows, so list position p maps to localData[p] when p <
 * localData.length() and to data[p - localData.length()] otherwise. getCount, getItem and getView
 * all apply this same split. Section headers mark the first local row and the first server row.
 * updateData and appendData swap in both arrays together before redrawing, and the pay and review
 * buttons route clicks to the hosting Activity with the order object as their tag.
 */
package com.evlafen.movie.adapter.user;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;
import com.evlafen.movie.util.FunctionUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserOrderListAdapter2 extends BaseJsonAdapter {

	private Activity activity;
	/**
	 * Must not be null, because getCount, getItem and getView call length() on it.
	 */
	private JSONArray localData;
	
	public UserOrderListAdapter2(Context context, JSONArray data,JSONArray localData,Activity activity) {
		super(context, data);
		this.activity = activity;
		this.localData = localData;
	}
	@Override
	public int getCount() {
		// For example, 3 server orders and 2 local orders give 5 rows.
		return super.getCount()+localData.length();
	}
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	@Override
	public Object getItem(int index) {
		// With 2 local entries, index 1 returns localData[1] and index 2 returns server item 0
		// through super.getItem(0).
		Object job=index<localData.length()?localData.optJSONObject(index):super.getItem(index-localData.length());
		return job;
	}
	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {

		ViewHolder holder = null;
		if(contentView == null){
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(R.layout.user_order_list_item, null);
			holder.text_first_char_hint = (TextView) contentView.findViewById(R.id.text_first_char_hint);
			holder.order_num_tv = (TextView) contentView.findViewById(R.id.order_num_tv);
			holder.ticket_type_tv = (TextView) contentView.findViewById(R.id.ticket_type_tv);
			holder.ticket_number_tv = (TextView) contentView.findViewById(R.id.ticket_number_tv);
			holder.ticket_status_tv = (TextView) contentView.findViewById(R.id.ticket_status_tv);
			holder.pay_order_tv = (TextView) contentView.findViewById(R.id.pay_order_tv);
			holder.movie_detail_tv = (TextView)contentView.findViewById(R.id.movie_detail_tv);
			holder.cinema_detail_tv = (TextView)contentView.findViewById(R.id.cinema_detail_tv);
			holder.add_review_tv = (TextView) contentView.findViewById(R.id.add_review_tv);
			holder.time_tv = (TextView) contentView.findViewById(R.id.time_tv);
			holder.price_tv = (TextView) contentView.findViewById(R.id.price_tv);
			contentView.setTag(holder);
		}else{
			holder = (ViewHolder) contentView.getTag();
		}
		
		// Uses the same split as getItem, so a row and getItem(position) always refer to the same
		// object.
		JSONObject obj=position<localData.length()?localData.optJSONObject(position):data.optJSONObject(position-localData.length());
		
		String isReview = obj.optString("isReview");
		
		int purchaseNum = obj.optInt("purchaseNum");
		String productType = obj.optString("productType");
		String productName = obj.optString("productName");
		
		holder.ticket_type_tv.setText(FunctionUtil.specialStringToText(productName));
		holder.ticket_number_tv.setText(String.format(context.getResources().getString(R.string.my_ticket_numer), purchaseNum));
		
		// Any status other than "0" or "1" is handled like unpaid here: the unpaid label is shown
		// together with the pay button.
		String orderStatus=FunctionUtil.specialStringToText(obj.optString("orderStatus"));
		//orderStatus 0未付款 1交易完成
		//isReview 0未评论  1已评论
		if("0".equals(orderStatus)){
			holder.ticket_status_tv.setText(context.getResources().getString(R.string.order_not_pay));
			holder.pay_order_tv.setVisibility(View.VISIBLE);
			holder.add_review_tv.setVisibility(View.GONE);
		}else if("1".equals(orderStatus)){
			holder.ticket_status_tv.setText(context.getResources().getString(R.string.order_pay));
			holder.pay_order_tv.setVisibility(View.GONE);
			if("0".equals(isReview)){
				holder.add_review_tv.setVisibility(View.GONE);
			}else{
				holder.add_review_tv.setVisibility(View.GONE);
			}
		}else{
			holder.ticket_status_tv.setText(context.getResources().getString(R.string.order_not_pay));
			holder.pay_order_tv.setVisibility(View.VISIBLE);
			holder.add_review_tv.setVisibility(View.GONE);
		}
		
		final String orderNum = obj.optString("orderNum");
		String movieName = obj.optString("movieName"); 
		double price = obj.optDouble("price");
		
		// The total is quantity times unit price as a double; 3 at 20.0 gives "￥60.0", and a
		// missing price yields "￥NaN".
		holder.price_tv.setText("￥"+purchaseNum*price);
		
		if(TextUtils.isEmpty(movieName)){
			holder.movie_detail_tv.setVisibility(View.GONE);
		}else{
			// The movie name row is shown only when the name is non-empty; otherwise it is hidden
			// so a recycled row does not show a stale name.
			holder.movie_detail_tv.setVisibility(View.VISIBLE);
			holder.movie_detail_tv.setText(FunctionUtil.specialStringToText(movieName));
		}
		String time = obj.optString("orderDate");
		holder.time_tv.setText(FunctionUtil.specialStringToText(time));
		String cinemaName = obj.optString("cinemaName");
		holder.cinema_detail_tv.setText(FunctionUtil.specialStringToText(cinemaName));
		
		// Listeners and tags are set again on every bind, because a recycled row would otherwise
		// carry another order's object.
		holder.pay_order_tv.setOnClickListener((View.OnClickListener) activity);
		holder.pay_order_tv.setTag(obj);
		holder.add_review_tv.setOnClickListener((View.OnClickListener) activity);
		holder.add_review_tv.setTag(obj);
		holder.order_num_tv.setText(orderNum);
		
		// Section headers appear at position 0 (unpaid) and at the first server row (paid). With
		// no local entries, the header stays hidden.
		holder.text_first_char_hint.setVisibility(View.GONE);
		// With two local entries, rows 0 and 2 get a header and every other row is plain. The
		// reset to GONE above clears any header left on a recycled row.
		if(localData.length()>0){
			if(position==0){
				holder.text_first_char_hint.setVisibility(View.VISIBLE);
				holder.text_first_char_hint.setText("未支付订单");
			}else if(position==localData.length()){
				holder.text_first_char_hint.setVisibility(View.VISIBLE);
				holder.text_first_char_hint.setText("已支付订单");
			}else{
				holder.text_first_char_hint.setVisibility(View.GONE);
			}
		}
		
		return contentView;
	}
	
	private class ViewHolder{
		public TextView text_first_char_hint;
		public TextView order_num_tv;
		public TextView ticket_type_tv;
		public TextView ticket_number_tv;
		public TextView ticket_status_tv;
		public TextView pay_order_tv;
		public TextView price_tv;
		public TextView time_tv;
		public TextView movie_detail_tv;
		public TextView cinema_detail_tv;
		public TextView add_review_tv;
	}

	public void clearAll() {
		// Only the server array is cleared; localData stays and is still counted by getCount.
		data = null;
		notifyDataSetChanged();
	}

	/**
	 * pos indexes the server array alone, not the combined list. For a server row at list position
	 * p, pass p - localData.length().
	 */
	public void delete(int pos) {
		JSONArray arr = new JSONArray();
		for(int i=0; i<data.length(); i++){
			if(i == pos){
				continue;
			}else{
				arr.put(data.optJSONObject(i));
			}
		}
		data = arr;
		notifyDataSetChanged();
	}
	public void updateData(JSONArray data,JSONArray localData){
		// localData is assigned before notifyDataSetChanged, so the redraw counts the new local
		// entries together with the new server data.
		super.updateData(data);
		this.localData=localData;
		notifyDataSetChanged();
	}
	public void appendData(JSONArray data,JSONArray localData){
		// Server rows are appended through the base class, while localData is replaced as a whole
		// rather than extended.
		super.appendData(data);
		this.localData=localData;
		notifyDataSetChanged();
	}
}
