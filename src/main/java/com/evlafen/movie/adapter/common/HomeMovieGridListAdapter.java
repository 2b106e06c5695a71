/*
 * Fills grid cells from a list of MovieVO objects, using the same cell layout as the JSON-based
 * grid. It reads the mode from each movie's getMovieStatus rather than from one adapter-wide
 * value. Status "1" shows a score, cinema and schedule counts and a minimum price; any other
 * status shows the want-to-see count and release date. Posters go through FunctionUtil, get a
 * static-host prefix and are loaded by the shared ImageLoader, while an empty URL shows the local
 * loading5 drawable.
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
import com.evlafen.movie.adapter.base.BaseListAdapter;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.vo.MovieVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeMovieGridListAdapter extends BaseListAdapter<MovieVO> {

	private ImageLoader imageLoader;
	/**
	 * Options come from an inherited helper and are shared by every poster load of this adapter.
	 */
	private DisplayImageOptions options = getMovieLoading5Options();

	public HomeMovieGridListAdapter(Context context, List<MovieVO> data,
			ImageLoader imageLoader) {
		super(context, data);
		this.imageLoader = imageLoader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.common_home_main_grid_item,
					null);
			holder.movie_image_iv = (ImageView) convertView.findViewById(R.id.movie_image_iv);
			holder.movieName_tv = (TextView) convertView.findViewById(R.id.movieName_tv);
			holder.score_tv = (TextView) convertView.findViewById(R.id.score_tv);
			holder.count_tv = (TextView) convertView.findViewById(R.id.count_tv);
			holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
			holder.price_label_tv = (TextView) convertView.findViewById(R.id.price_label_tv);
			holder.toSee_tv = (TextView) convertView.findViewById(R.id.toSee_tv);
			holder.pubDate_tv = (TextView) convertView.findViewById(R.id.pubDate_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MovieVO movie = data.get(position);
		String imageUrl = movie.getImageUrl();
		String movieName = movie.getMovieName();
		int cinemaCount = movie.getCinemaCount();
		int scheduleCount = movie.getScheduleCount();
		String pubDate = movie.getPubDate();
		// Each movie carries its own status, so one grid can mix both cell modes.
		String movieStatus = movie.getMovieStatus();
		if ("1".equals(movieStatus)) {
			// A one-character score such as "9" becomes "9.0"; a null or empty score passes
			// through unchanged.
			String score = movie.getAverageScore();
			if (!TextUtils.isEmpty(score)) {
				if (score.length() == 1) {
					score += ".0";
				}
			}
			holder.score_tv.setText(score);
			// The format resource receives cinemaCount first and scheduleCount second.
			String formatStr = String.format(context.getResources()
					.getString(R.string.common_home_count_tv),
					cinemaCount, scheduleCount);
			holder.count_tv.setText(formatStr);
			holder.price_tv.setText("￥" + movie.getMinPrice());
			
			// All six optional views get an explicit visibility in each branch, since a recycled
			// cell may come from the other mode.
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
			
			int toSeePeople = movie.getToSeePeople();
			String formatStr = String.format(context.getResources()
					.getString(R.string.common_home_to_see_tv),
					toSeePeople);
			holder.toSee_tv.setText(formatStr);
			holder.pubDate_tv.setVisibility(View.VISIBLE);
			// String concatenation turns a null pubDate into the text "null" after the fixed
			// label.
			holder.pubDate_tv.setText("上映：" + pubDate);
		}
		// Setting the loading5 drawable for an empty URL replaces any poster left in a recycled
		// cell.
		if (TextUtils.isEmpty(imageUrl)) {
			holder.movie_image_iv.setImageResource(R.drawable.loading5);
		} else {
			imageUrl = FunctionUtil.turnImageUrlToSUrl(imageUrl);
			imageUrl = "http://www.movieapp.example/static/" + imageUrl;
			imageLoader.displayImage(imageUrl, holder.movie_image_iv, options, context);
		}
		holder.movieName_tv.setText(movieName);

		return convertView;
	}
	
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
