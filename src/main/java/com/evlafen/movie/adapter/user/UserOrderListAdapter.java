/*
 * Binds each JSON order object in the inherited data array to a reused list row showing product,
 * quantity, status, total price, order date, cinema and order number. getView inflates a row only
 * when none is recycled, keeps its child views in a ViewHolder stored as the row's tag, and
 * refills them from the object at that position. The pay and review buttons send their clicks to
 * the hosting Activity and carry the order object as their tag, so the click handler can tell
 * which order was tapped. clearAll and delete replace the shared data array and call
 * notifyDataSetChanged so the list redraws.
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
import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderListAdapter extends BaseJsonAdapter {

	private Activity activity;
	
	/**
	 * The activity is cast to View.OnClickListener in every getView call, so passing an Activity
	 * that does not implement it fails with a ClassCastException when the first row is bound.
	 */
	public UserOrderListAdapter(Context context, JSONArray data,Activity activity) {
		super(context, data);
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {

		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only once per inflated row.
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
		// optJSONObject returns null for an entry that is not an object, and every field read
		// below calls methods on obj, so each entry must be a JSON object.
		JSONObject obj = data.optJSONObject(position);
		String isReview = obj.optString("isReview");
		
		int purchaseNum = obj.optInt("purchaseNum");
		String productName = obj.optString("productName");
		// Kept on the holder so it can be compared with the previous row's flag further down.
		holder.currentFlag = obj.optString("flag");
		holder.ticket_type_tv.setText(FunctionUtil.specialStringToText(productName));
		holder.ticket_number_tv.setText(String.format(context.getResources().getString(R.string.my_ticket_numer), purchaseNum));
		
		// The status is compared after specialStringToText. Any value other than "0" or "1",
		// including a missing key, falls to the last branch, which shows the unpaid label with the
		// pay button hidden.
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
			holder.pay_order_tv.setVisibility(View.GONE);
			holder.add_review_tv.setVisibility(View.GONE);
		}
		
		final String orderNum = obj.optString("orderNum");
		String movieName = obj.optString("movieName"); 
		double price = obj.optDouble("price");
		
		// The total is quantity times unit price as a double; for example, 2 tickets at 35.5 give
		// "￥71.0". A missing price makes optDouble return NaN, so the text reads "￥NaN".
		holder.price_tv.setText("￥"+purchaseNum*price);
		
		if(TextUtils.isEmpty(movieName)){
			holder.movie_detail_tv.setVisibility(View.GONE);
		}else{
			//电影详情暂时隐藏
			holder.movie_detail_tv.setVisibility(View.GONE);
			holder.movie_detail_tv.setText(FunctionUtil.specialStringToText(movieName));
		}
		String time = obj.optString("orderDate");
		holder.time_tv.setText(FunctionUtil.specialStringToText(time));
		String cinemaName = obj.optString("cinemaName");
		holder.cinema_detail_tv.setText(FunctionUtil.specialStringToText(cinemaName));
		
		// Listeners and tags are set again on every bind, because a recycled row would otherwise
		// keep the previous order's object.
		holder.pay_order_tv.setOnClickListener((View.OnClickListener) activity);
		holder.pay_order_tv.setTag(obj);
		holder.add_review_tv.setOnClickListener((View.OnClickListener) activity);
		holder.add_review_tv.setTag(obj);
		holder.order_num_tv.setText(orderNum);
		
		JSONObject preObj=null;
		try {
			// The index is clamped to 0, so row 0 compares with itself and its flag always
			// matches.
			preObj = data.getJSONObject((position-1<0?0:position-1));
		} catch (JSONException e) {
		}
		// The flag comparison decides only whether the hint text is updated; the hint view is set
		// to GONE in every branch.
		String previewFlag = preObj.optString("flag");
		if(holder.currentFlag.equals(previewFlag)){
			
			holder.text_first_char_hint.setVisibility(View.GONE);
			
		}else{
			holder.text_first_char_hint.setVisibility(View.GONE);
			holder.text_first_char_hint.setText(holder.currentFlag);
		}
		if(position == 0){
			holder.text_first_char_hint.setVisibility(View.GONE);
			holder.text_first_char_hint.setText(holder.currentFlag);
		}
		
		return contentView;
	}

	@Override
	public Object getItem(int index) {
		// optJSONObject returns null for an index outside the array instead of throwing.
		return data.optJSONObject(index);
	}
	
	/**
	 * Caches the row's child views so a rebind avoids repeated lookups; currentFlag holds this
	 * row's group flag for the comparison with the previous row.
	 */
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
		public String currentFlag;
	}

	public void clearAll() {
		// Drops the whole array and asks the list to redraw.
		data = null;
		notifyDataSetChanged();
	}

	public void delete(int pos) {
		// Builds a new array that copies every entry except index pos; for example, deleting 1
		// from [a, b, c] leaves [a, c]. A pos outside 0..length-1 copies all entries unchanged.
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

}
