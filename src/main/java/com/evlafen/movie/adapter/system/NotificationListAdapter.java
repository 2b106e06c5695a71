/*
 * Shows stored notifications from a JSON array. A ViewHolder kept in each row's tag saves repeated
 * view lookups. The title is bold while status is 0, and rows alternate between two background
 * colours. clear swaps in an empty array without redrawing.
 */
package com.evlafen.movie.adapter.system;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知列表: rows from NotificationDao {innerId, title, time, message, status (0 unread)}.
 * Unread rows show their title in bold.
 */
public class NotificationListAdapter extends BaseJsonAdapter {

	public NotificationListAdapter(Context context, JSONArray data) {
		super(context, data);
	}

	/**
	 * Drops every row; the caller then calls notifyDataSetChanged.
	 */
	public void clear() {
		// Replaces the reference rather than emptying the old array, so an array the caller still
		// holds is left unchanged.
		this.data = new JSONArray();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created only when a new row is inflated and is stored as its tag; recycled
		// rows read it back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.system_notification_list_item, parent, false);
			holder.title_tv = (TextView) convertView.findViewById(R.id.title);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time);
			holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject notification = data.optJSONObject(position);
		holder.title_tv.setText(notification.optString("title"));
		holder.time_tv.setText(notification.optString("time"));
		holder.content_tv.setText(notification.optString("message"));
		// NORMAL is set explicitly for read rows, because a recycled view may still be bold from
		// an unread one.
		holder.title_tv.setTypeface(null, notification.optInt("status") == 0 ? Typeface.BOLD : Typeface.NORMAL);

		//设置条目背景
		if(position%2 == 0){
			// Positions 0, 2, 4 get even_item, and 1, 3, 5 get odd_item.
			convertView.setBackgroundColor(context.getResources().getColor(R.color.even_item));
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.odd_item));
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView title_tv, time_tv, content_tv;
	}

}
