/*
 * Binds a JSON array of city objects to list rows by showing each object's cityName in a single
 * TextView. setData swaps the array and notifies the attached list, so that list redraws from the
 * new data.
 */
package com.evlafen.movie.adapter.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityAdapter extends BaseJsonAdapter {

	public CityAdapter(Context context, JSONArray data) {
		super(context, data);
	}


	@Override
	public void setData(JSONArray data) {
		this.data = data;
		this.notifyDataSetChanged();
	}
	
	@Override
	public JSONArray getData() {
		return data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			viewCache = new ViewCache();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.system_city_list_item, null);
			viewCache.city_list_item = (TextView) convertView
					.findViewById(R.id.city_list_item);
			// Keeping the holder in the tag lets later calls with a recycled convertView skip the
			// findViewById lookup.
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		// A missing entry or cityName throws JSONException, which is ignored, so the row's text is
		// left as it was.
		try {
			JSONObject jsonObject = data.getJSONObject(position);
			viewCache.city_list_item.setText(jsonObject.getString("cityName"));
		} catch (JSONException e) {
		}
		return convertView;
	}

	public class ViewCache {
		public TextView city_list_item;
	}

}
