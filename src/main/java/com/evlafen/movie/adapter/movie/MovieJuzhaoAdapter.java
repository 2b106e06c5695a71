/*
 * Gallery adapter for movie stills. Each row's imageUrl is turned into its small-image form, put
 * after the fixed static base and handed to the shared ImageLoader. The loading5 options are built
 * once in the constructor and used for every row.
 */
package com.evlafen.movie.adapter.movie;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;
import com.evlafen.movie.util.FunctionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

/**
 * 剧照 gallery: one image per still {imageUrl}, loaded in its small (S) form.
 */
public class MovieJuzhaoAdapter extends BaseJsonAdapter {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public MovieJuzhaoAdapter(Context context, JSONArray data, ImageLoader imageLoader) {
		super(context, data);
		this.imageLoader = imageLoader;
		this.options = getMovieLoading5Options();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.movie_detail_juzhao_image_item, parent, false);
		}
		ImageView image_iv = (ImageView) convertView.findViewById(R.id.image_iv);
		String imageUrl = data.optJSONObject(position).optString("imageUrl");
		if (!TextUtils.isEmpty(imageUrl)) {
			// Example: "2012/05/a.jpg" becomes "2012/05/sa.jpg" before the base is put in front of
			// it.
			imageUrl = "http://www.movieapp.example/static/" + FunctionUtil.turnImageUrlToSUrl(imageUrl);
			imageLoader.displayImage(imageUrl, image_iv, options, context);
		} else {
			// An empty url sets the placeholder directly, so a recycled row does not keep the
			// previous still.
			image_iv.setImageResource(R.drawable.loading5);
		}
		return convertView;
	}

}
