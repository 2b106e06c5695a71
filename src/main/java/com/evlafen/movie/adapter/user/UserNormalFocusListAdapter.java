/*
 * Shows a read-only list of users with avatar, nickname and location. It reuses the focus list
 * layout but hides the follow toggle. Rows alternate background colours by position, and
 * updateList replaces the whole array and refreshes.
 */
package com.evlafen.movie.adapter.user;

import android.app.Activity;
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

public class UserNormalFocusListAdapter extends BaseJsonAdapter {
	/**
	 * Field initializers run after super(context, data) has returned, so getUserOptions is called
	 * once the base constructor has finished.
	 */
	private DisplayImageOptions options = getUserOptions();
	private ImageLoader imageLoader;

	public UserNormalFocusListAdapter(Context context,Activity activity,
			JSONArray data, ImageLoader imageLoader) {
		super(context, data);
		this.imageLoader = imageLoader;
	}

	/**
	 * Has the same views as the focus list adapter's holder because both inflate
	 * user_focus_list_item; only the avatar, name and city views are filled here.
	 */
	private class ViewHolder {
		public ImageView avatar_iv;
		public TextView userName_tv;
		public TextView city_tv;
		public View add_focus_layout;
		public TextView add_focus_tv;
		public View horizontal_view;
		public View vertival_view;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_focus_list_item, null);
			viewHolder.avatar_iv = (ImageView) convertView
					.findViewById(R.id.avatar_iv);
			viewHolder.userName_tv = (TextView) convertView
					.findViewById(R.id.name_tv);
			viewHolder.city_tv = (TextView) convertView
					.findViewById(R.id.city_tv);
			viewHolder.add_focus_layout = convertView
					.findViewById(R.id.add_focus_layout);
			viewHolder.add_focus_tv = (TextView) convertView
					.findViewById(R.id.add_focus_tv);
			viewHolder.horizontal_view = convertView
					.findViewById(R.id.horizontal_view);
			viewHolder.vertival_view = convertView
					.findViewById(R.id.vertival_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject obj = (JSONObject) data.optJSONObject(position);
		String avatar = obj.optString("avatar");
		String userName = obj.optString("nickName");
		String city = obj.optString("location");

		avatar = FunctionUtil.specialStringToText(avatar);
		
		// 此页面要将加关注的按钮隐藏
		viewHolder.add_focus_layout.setVisibility(View.GONE);
		
		// An empty avatar path skips the network load and shows the bundled avatar_bg drawable.
		if (!TextUtils.isEmpty(avatar)) {
			imageLoader.displayImage("http://www.movie-site.example/static/" + avatar,
					viewHolder.avatar_iv, options, context);
		} else {
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.avatar_bg);
			viewHolder.avatar_iv.setImageBitmap(bm);
		}

		viewHolder.userName_tv.setText(FunctionUtil
				.specialStringToText(userName));
		viewHolder.city_tv.setText(city);

		// The colour is set on every bind because a recycled view keeps its old one: even
		// positions use even_item and odd positions use odd_item.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.even_item));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.odd_item));
		}
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return data.optJSONObject(position);
	}

	/**
	 * Replaces the array rather than appending to it, so callers pass the complete list.
	 */
	public void updateList(JSONArray data) {
		this.data = data;
		notifyDataSetChanged();
	}
}
