/*
 * Binds a JSON array of users to rows showing nickname, avatar and a check circle, with
 * alternating row colours. Checked state lives in the public static checkeds array, which every
 * instance shares. The constructor resets that array to all false, sized to the initial data.
 * Other code reads or flips entries by row position, and getView redraws each circle from it.
 */
package com.evlafen.movie.adapter.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class MovieUserListAdapter extends BaseJsonAdapter {

	private DisplayImageOptions usersOptions;
	private ImageLoader imageLoader;

	/**
	 * Indexed by row position. Because it is static, constructing a second adapter replaces the
	 * array for the first one too, and a null data array leaves the previous array in place.
	 */
	public static boolean[] checkeds;

	public MovieUserListAdapter(Context context, JSONArray data,
			ImageLoader imageLoader) {
		super(context, data);

		this.imageLoader = imageLoader;

		usersOptions = getUserOptions();
		if (data != null) {
			checkeds = new boolean[data.length()];
			for (int i = 0; i < checkeds.length; i++) {
				checkeds[i] = false;
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WantSeeViewHolder holder = null;

		if (convertView == null) {
			holder = new WantSeeViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_want_see_movie_list_item, null);

			holder.avatar_iv = (ImageView) convertView
					.findViewById(R.id.avatar_iv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.check_iv = (ImageView) convertView
					.findViewById(R.id.check_iv);

			convertView.setTag(holder);
		} else {
			holder = (WantSeeViewHolder) convertView.getTag();
		}

		JSONObject obj = data.optJSONObject(position);

		holder.name_tv.setText(obj.optString("nickName"));

		String avatar = obj.optString("avatar");
		// An avatar that FunctionUtil.specialStringToText reduces to empty gets the bundled
		// avatar_bg bitmap instead of a network load.
		if (!TextUtils.isEmpty(FunctionUtil.specialStringToText(avatar))) {

			imageLoader.displayImage(
					"http://www.movie-static.example/static/" + avatar,
					holder.avatar_iv, usersOptions, context);

		} else {
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.avatar_bg);
			holder.avatar_iv.setImageBitmap(bm);
		}

		// The length check stops rows beyond the array from indexing out of bounds; for example,
		// position 12 when checkeds has 10 entries shows the unchecked circle.
		if (position < MovieUserListAdapter.checkeds.length
				&& MovieUserListAdapter.checkeds[position]) {
			holder.check_iv.setImageResource(R.drawable.circle_select_bg);
		} else {
			holder.check_iv.setImageResource(R.drawable.circle_normal_bg);
		}

		// The source string is kept on the holder so code that reads the row's tag can get it.
		holder.source = obj.optString("source");

		// Even positions (0, 2, ...) use even_item and odd positions use odd_item. The colour is
		// set on every bind so a recycled row loses its old colour.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.even_item));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.odd_item));
		}

		return convertView;
	}

	public class WantSeeViewHolder {
		public ImageView avatar_iv;
		public ImageView check_iv;
		public TextView name_tv;
		public TextView city_tv;
		public String userId;
		public String doubanUid;
		public TextView time_tv;
		public TextView source_tv;
		public String source;
		public JSONObject jsonobject;
	}

	/**
	 * Both overrides only delegate; neither touches checkeds, so its length stays what the
	 * constructor set.
	 */
	@Override
	public void appendData(JSONArray data) {
		super.appendData(data);
	}

	@Override
	public void updateData(JSONArray data) {
		super.updateData(data);
	}
}
