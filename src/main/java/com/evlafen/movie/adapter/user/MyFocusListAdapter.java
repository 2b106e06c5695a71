/*
 * Binds a JSON array of users to follow-list rows showing avatar, nickname and location, in one of
 * two modes chosen at construction. In "fans" mode each row shows a follow button whose label and
 * animations depend on the row's countFlag. In "focus" mode that button is hidden. Button clicks
 * go to the hosting activity, which must implement View.OnClickListener and can find the row
 * through the position stored as the button's tag and getItem. updateList swaps in a new array and
 * redraws.
 */
package com.evlafen.movie.adapter.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;
import com.evlafen.movie.util.AnimUtil;
import com.evlafen.movie.util.FunctionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFocusListAdapter extends BaseJsonAdapter {

	private DisplayImageOptions options;

	private ImageLoader imageLoader;

	private Activity activity;

	/**
	 * Compared against "fans" and "focus" in getView; any other value leaves the button's
	 * visibility as the recycled row had it.
	 */
	private String isFanOrFocus = "fans";
	/**
	 * Fraction passed, together with the horizontal view's measured width, to AnimUtil's
	 * horizontal animations.
	 */
	private float percent;

	public MyFocusListAdapter(Context context, JSONArray data,
			ImageLoader imageLoader, Activity activity, String isFanOrFocus) {
		super(context, data);

		this.options = getUserOptions();
		this.imageLoader = imageLoader;
		this.activity = activity;
		this.isFanOrFocus = isFanOrFocus;

		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Screens with a density up to 1.5 use 0.38 and denser ones use 0.4; a density of 2.0, for
		// example, gives 0.4.
		if (dm.density <= 1.5)
			percent = 0.38f;
		else
			percent = 0.4f;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_focus_list_item, null);
			holder.add_focus_layout = convertView
					.findViewById(R.id.add_focus_layout);
			holder.avatar_iv = (ImageView) convertView
					.findViewById(R.id.avatar_iv);
			holder.userName_tv = (TextView) convertView
					.findViewById(R.id.name_tv);
			holder.city_tv = (TextView) convertView.findViewById(R.id.city_tv);
			holder.add_focus_tv = (TextView) convertView
					.findViewById(R.id.add_focus_tv);
			holder.horizontal_view = (View) convertView
					.findViewById(R.id.horizontal_view);
			holder.vertival_view = (View) convertView
					.findViewById(R.id.vertival_view);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject obj = data.optJSONObject(position);
		String avatar = obj.optString("avatar");
		String userName = obj.optString("nickName");
		String city = obj.optString("location");

		avatar = FunctionUtil.specialStringToText(avatar);

		if ("fans".equals(isFanOrFocus)) {
			// A missing countFlag defaults to -1, so only an explicit 1 takes the unfollow branch.
			int countFlag = obj.optInt("countFlag", -1);

			// A countFlag of 1 shows the unfollow label with AnimUtil's follow animation. Every
			// other value shows the follow label with a different rotation and AnimUtil's
			// following animation.
			if (1 == countFlag) {

				holder.vertival_view.startAnimation(AnimUtil.animRotate(-90f,
						45f, 0.5f, 0.5f));
				holder.horizontal_view
						.startAnimation(AnimUtil.getFollowHorizontalAnim(holder.horizontal_view.getMeasuredWidth(),percent));

				holder.add_focus_layout.setVisibility(View.VISIBLE);

				holder.add_focus_tv.setText("取消关注");
			} else {
				holder.vertival_view.startAnimation(AnimUtil.animRotate(45f,
						0f, 0.5f, 0.5f));
				holder.horizontal_view
						.startAnimation(AnimUtil.getFollowingHorizontalAnim(holder.horizontal_view.getMeasuredWidth(),percent));

				holder.add_focus_layout.setVisibility(View.VISIBLE);
				holder.add_focus_tv.setText("关注");
			}
		} else if ("focus".equals(isFanOrFocus)) {
			// Focus mode hides the button completely, so no animation or label is set on it.
			holder.add_focus_layout.setVisibility(View.GONE);
		}

		// The avatar has already passed through FunctionUtil.specialStringToText here. An empty
		// result shows the bundled avatar_bg bitmap.
		if (!TextUtils.isEmpty(avatar)) {
			imageLoader
					.displayImage("http://www.movie-static.example/static/" + avatar,
							holder.avatar_iv, options, context);
		} else {
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.avatar_bg);
			holder.avatar_iv.setImageBitmap(bm);
		}

		holder.userName_tv.setText(FunctionUtil.specialStringToText(userName));
		holder.city_tv.setText(city);

		// Alternating colours are reapplied on every bind so recycled rows don't keep the colour
		// of their previous position.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.even_item));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.odd_item));
		}

		// The cast throws ClassCastException if the activity given to the constructor does not
		// implement View.OnClickListener.
		holder.add_focus_layout.setOnClickListener((View.OnClickListener) activity);
		// The tag is reset on every bind so a recycled button reports its current position, not
		// the one it was first inflated for.
		holder.add_focus_layout.setTag(position);

		return convertView;
	}

	private class ViewHolder {
		public ImageView avatar_iv;
		public View add_focus_layout;
		public View horizontal_view;
		public View vertival_view;
		public TextView userName_tv;
		public TextView city_tv;
		public TextView add_focus_tv;
	}

	@Override
	public Object getItem(int idx) {
		// optJSONObject returns null for an index outside the array or for an element that is not
		// an object.
		return data.optJSONObject(idx);
	}

	/**
	 * Replaces the array reference rather than appending, so the list shows only the new items.
	 */
	public void updateList(JSONArray data) {
		this.data = data;
		notifyDataSetChanged();
	}
}
