/*
 * Left-menu list of venue categories from a JSON array. Each row is a single TextView coloured by
 * the row's colour resource and labelled with its tag.
 */
package com.evlafen.movie.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近场馆类别 (left menu): rows {color: colour resource id, tag: label, id}.
 */
public class NearBaseListAdapter extends BaseJsonAdapter {

	public NearBaseListAdapter(Context context, JSONArray data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of common_left_menu_item is itself the TextView.
		TextView menuItem = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.common_left_menu_item, parent, false));
		// optInt gives 0 for a missing colour, and a resource id of 0 removes the background. A
		// missing tag shows as an empty string.
		JSONObject obj = data.optJSONObject(position);
		// 类别颜色
		menuItem.setBackgroundResource(obj.optInt("color"));
		menuItem.setText(obj.optString("tag"));
		return menuItem;
	}

}
