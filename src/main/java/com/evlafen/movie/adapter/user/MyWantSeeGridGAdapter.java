/*
 * Shows a grid of movies the user wants to see, with a poster, name and count in each cell, all
 * taken from the JSON array kept by the base adapter. The count view uses the hosting activity as
 * its click listener and carries the item, stamped with its position, as its tag. That lets the
 * activity act on the tapped movie and later call delete with that position.
 */
package com.evlafen.movie.adapter.user;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;
import com.evlafen.movie.util.FunctionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWantSeeGridGAdapter extends BaseJsonAdapter {
	private DisplayImageOptions options = null;
	private Activity activity;
	private ImageLoader imageLoader;

	public MyWantSeeGridGAdapter(Context context, JSONArray data,
			Activity activity, ImageLoader imageLoader) {
		super(context, data);
		this.activity = activity;
		this.imageLoader = imageLoader;
		options = getMovieLoading5Options();
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_my_want_see_gv_item, null);
			viewHolder.movie_image_iv = (ImageView) convertView
					.findViewById(R.id.movie_image_iv);
			viewHolder.movieName_tv = (TextView) convertView
					.findViewById(R.id.movieName_tv);
			viewHolder.count_tv = (TextView) convertView
					.findViewById(R.id.count_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject obj = (JSONObject) data.optJSONObject(position);
		// A missing wantSeeCount also reads as 0, so an item with only toSeePeople 12 shows 12.
		int count = obj.optInt("wantSeeCount", 0);
		// wantSeeCount为0时改取toSeePeople
		if (count == 0) {
			count = obj.optInt("toSeePeople", 0);
		}
		String imageUrl = obj.optString("imageUrl");
		String movieName = obj.optString("movieName");
		viewHolder.count_tv.setText("" + count);
		// Any exception from the path conversion or the image load is swallowed, so the name and
		// listener are still bound.
		try {
			imageUrl = FunctionUtil.turnImageUrlToSUrl(imageUrl);
			imageLoader.displayImage("http://www.movie-site.example/static/" + imageUrl,
					viewHolder.movie_image_iv, options, context);
		} catch (Exception e) {
		}
		viewHolder.movieName_tv.setText(FunctionUtil
				.specialStringToText(movieName));

		// The activity must implement View.OnClickListener, or this cast throws
		// ClassCastException.
		viewHolder.count_tv.setOnClickListener((View.OnClickListener) activity);
		try {
			// Writes the current position into the item itself before tagging, so the click
			// handler can read both the item and its index.
			obj.put("position", position);
		} catch (JSONException e) {
		}
		viewHolder.count_tv.setTag(obj);
		return convertView;
	}

	@Override
	public JSONArray getData() {
		return data;
	}

	/**
	 * Copies every item except pos into a new array. Items after pos move down by one, so their
	 * stamped positions only match again once notifyDataSetChanged makes the grid rebind.
	 */
	public void delete(int pos) {
		JSONArray array = new JSONArray();
		for (int i = 0; i < data.length(); i++) {
			if (i != pos) {
				array.put(data.optJSONObject(i));
			}
		}
		data = array;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		public ImageView movie_image_iv;
		public TextView movieName_tv;
		public TextView count_tv;
	}
}
