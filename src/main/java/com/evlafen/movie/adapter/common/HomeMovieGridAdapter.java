/*
 * Fills grid cells from a JSON array of movies, using one layout whose views are shown or hidden
 * by a status string held for the whole adapter. With status "1" a cell shows a score, cinema and
 * schedule counts and a minimum price; with any other status it shows a want-to-see count and
 * release date. Poster URLs are rewritten through FunctionUtil, prefixed with a static host and
 * loaded asynchronously by the shared ImageLoader. setMovieStatus only stores the new mode, so it
 * affects cells drawn after it and does not refresh the grid by itself.
 */
package com.evlafen.movie.adapter.common;

import android.content.Context;
import android.text.TextUtils;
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
import org.json.JSONObject;

public class HomeMovieGridAdapter extends BaseJsonAdapter {

	private ImageLoader imageLoader;
	/**
	 * Options come from an inherited helper and are built once per adapter, then reused for every
	 * poster load.
	 */
	private DisplayImageOptions options = getMovieLoading5Options();
	/**
	 * Compared with "1" in getView; null or any other value selects the want-to-see layout.
	 */
	private String movieStatus;

	public HomeMovieGridAdapter(Context context, JSONArray data,
			ImageLoader imageLoader, String movieStatus) {
		super(context, data);
		this.imageLoader = imageLoader;
		this.movieStatus = movieStatus;
	}
	
	public void setMovieStatus(String movieStatus) {
		this.movieStatus = movieStatus;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.common_home_main_grid_item,
					null);
			holder.movie_image_iv = (ImageView) convertView
					.findViewById(R.id.movie_image_iv);
			holder.movieName_tv = (TextView) convertView
					.findViewById(R.id.movieName_tv);
			holder.score_tv = (TextView) convertView
					.findViewById(R.id.score_tv);
			holder.count_tv = (TextView) convertView
					.findViewById(R.id.count_tv);
			holder.price_tv = (TextView) convertView
					.findViewById(R.id.price_tv);
			holder.price_label_tv = (TextView) convertView
					.findViewById(R.id.price_label_tv);
			holder.toSee_tv = (TextView) convertView
					.findViewById(R.id.toSee_tv);
			holder.pubDate_tv = (TextView) convertView
					.findViewById(R.id.pubDate_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The opt getters return defaults ("" or 0) for missing keys, so absent fields show as
		// empty text or zero instead of throwing.
		JSONObject movie = data.optJSONObject(position);
		String imageUrl = movie.optString("imageUrl");
		String movieName = movie.optString("movieName");
		int cinemaCount = movie.optInt("cinemaCount");
		int scheduleCount = movie.optInt("scheduleCount");
		String pubDate = movie.optString("pubDate");
		// Calling equals on the literal keeps a null movieStatus from throwing.
		if ("1".equals(movieStatus)) {
			String score = movie.optString("averageScore");
			if (!TextUtils.isEmpty(score)) {
				// Pads a one-character score: "8" becomes "8.0", while "7.5" is left as is and an
				// empty score is shown empty.
				if (score.length() == 1) {
					score += ".0";
				}
			}
			holder.score_tv.setText(score);
			String formatStr = String.format(context.getResources()
					.getString(R.string.common_home_count_tv),
					cinemaCount, scheduleCount);
			holder.count_tv.setText(formatStr);
			// optDouble yields a double, so a price of 35 prints as "￥35.0" and a missing minPrice
			// as "￥0.0".
			holder.price_tv.setText("￥" + movie.optDouble("minPrice", 0));
			
			// Both branches set all six optional views explicitly, because a recycled cell may
			// arrive with the other mode's views still shown.
			holder.toSee_tv.setVisibility(View.GONE);
			holder.score_tv.setVisibility(View.VISIBLE);
			holder.count_tv.setVisibility(View.VISIBLE);
			holder.price_tv.setVisibility(View.VISIBLE);
			holder.price_label_tv.setVisibility(View.VISIBLE);
			holder.pubDate_tv.setVisibility(View.GONE);
		} else {
			holder.score_tv.setVisibility(View.GONE);
			holder.count_tv.setVisibility(View.GONE);
			holder.price_tv.setVisibility(View.GONE);
			holder.toSee_tv.setVisibility(View.VISIBLE);
			holder.price_label_tv.setVisibility(View.GONE);
			
			int toSeePeople = movie.optInt("toSeePeople", 0);
			String formatStr = String.format(context.getResources()
					.getString(R.string.common_home_to_see_tv),
					toSeePeople);
			holder.toSee_tv.setText(formatStr);
			holder.pubDate_tv.setVisibility(View.VISIBLE);
			holder.pubDate_tv.setText("上映：" + pubDate);
		}
		// Only a non-empty URL starts a load; an empty one leaves the image view untouched.
		if (!TextUtils.isEmpty(imageUrl)) {
			// The raw path is rewritten first and only then prefixed with the static host before
			// being handed to the loader.
			imageUrl = FunctionUtil.turnImageUrlToSUrl(imageUrl);
			imageUrl = "http://www.movieapp.example/static/" + imageUrl;
			imageLoader.displayImage(imageUrl, holder.movie_image_iv, options, context);
		}
		holder.movieName_tv.setText(movieName);

		return convertView;
	}
	
	/**
	 * Holds the cell's views, found once at inflation and stored as the view's tag.
	 */
	private class ViewHolder {
		public ImageView movie_image_iv;
		public TextView movieName_tv;
		public TextView score_tv;
		public TextView count_tv;
		private TextView price_tv;
		private TextView price_label_tv;
		private TextView toSee_tv;
		private TextView pubDate_tv;
	}
}
