/*
 * Fills list rows from a JSON array of movies, showing a poster and a name. When the adapter-wide
 * status is "1", a row also shows a score padded to one decimal. Rows alternate background colours
 * by position parity. A non-empty poster URL is rewritten, prefixed with the static host and
 * loaded by the shared ImageLoader. An empty one cancels any pending load for that ImageView and
 * clears it.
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

public class HomeMovieListAdapter extends BaseJsonAdapter {
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options = getMovieLoading5Options();
	private String movieStatus;

	public HomeMovieListAdapter(Context context, JSONArray data,
			ImageLoader imageLoader, String movieStatus) {
		super(context, data);
		this.imageLoader = imageLoader;
		this.movieStatus = movieStatus;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.common_movie_list_item,
					null);
			holder.movie_image_iv = (ImageView) convertView
					.findViewById(R.id.movie_image_iv);
			holder.movieName_tv = (TextView) convertView
					.findViewById(R.id.movieName_tv);
			holder.score_tv = (TextView) convertView
					.findViewById(R.id.score_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The opt getters give "" for a missing imageUrl or movieName rather than throwing.
		JSONObject movie = data.optJSONObject(position);
		String imageUrl = movie.optString("imageUrl");
		String movieName = movie.optString("movieName");
		if ("1".equals(movieStatus)) {
			// A single character such as "7" is padded to "7.0" before display.
			String score = movie.optString("averageScore");
			if (!TextUtils.isEmpty(score)) {
				if (score.length() == 1) {
					score += ".0";
				}
			}
			holder.score_tv.setText(score);
		} else {
			holder.score_tv.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(imageUrl)) {
			imageUrl = FunctionUtil.turnImageUrlToSUrl(imageUrl);
			imageUrl = "http://www.movieapp.example/static/" + imageUrl;
			imageLoader.displayImage(imageUrl, holder.movie_image_iv, options, context);
		} else {
			// Cancelling first stops an earlier load for this recycled ImageView from finishing
			// after the image is cleared.
			imageLoader.cancelDisplayTask(holder.movie_image_iv);
			holder.movie_image_iv.setImageDrawable(null);
		}
		holder.movieName_tv.setText(movieName);
		// Position 0 takes even_item and position 1 takes odd_item. The colour is reset on every
		// call because recycled rows keep their previous background.
		if(position % 2 == 0){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.even_item));
		} else{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.odd_item));
		}

		return convertView;
	}

	private class ViewHolder {
		public ImageView movie_image_iv;
		public TextView movieName_tv;
		public TextView score_tv;
	}
}
