/*
 * Lists followed users with avatar, nickname, location and a follow toggle whose two small line
 * views are animated into the followed or not-followed shape. Each item's countFlag decides the
 * state, and a screen-density ratio computed once in the constructor scales the animation. Taps on
 * the toggle go to an OnFocusItemListener along with the line views and label, so the caller can
 * run the switch itself. updateList swaps in a whole new array.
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

public class UserFocusListAdapter extends BaseJsonAdapter {
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private OnFocusItemListener onFocusItemListener;
	/**
	 * Ratio passed to the horizontal-line animations; it is also exposed through getPercent so the
	 * listener can animate with the same value.
	 */
	private float percent;
	
	public UserFocusListAdapter(Context context,Activity activity,
			JSONArray data, ImageLoader imageLoader) {
		super(context, data);
		this.imageLoader = imageLoader;
		options = getUserOptions();
		
		//根据屏幕密度选择横线动画使用的比例
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density;
		// Example: a density of 1.5 gives 0.38, and a density of 2.0 gives 0.4.
		if (density<=1.5) {
			percent=0.38f;
		}else{
			percent=0.4f;
		}
	}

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

		// A final copy, so the click listener below can reach this row's views.
		final ViewHolder clickHolder = viewHolder;
		JSONObject obj = (JSONObject) data.optJSONObject(position);
		String avatar = obj.optString("avatar");
		String userName = obj.optString("nickName");
		String city = obj.optString("location");

		// An avatar that is empty after conversion gets the bundled avatar_bg drawable instead of
		// a network load.
		avatar = FunctionUtil.specialStringToText(avatar);
		if (!TextUtils.isEmpty(avatar)) {
			imageLoader.displayImage("http://www.movie-site.example/static/" + avatar,
					viewHolder.avatar_iv, options, context);
		} else {
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.avatar_bg);
			viewHolder.avatar_iv.setImageBitmap(bm);
		}

		int countFlag = obj.optInt("countFlag", -1);
		// 如果countFlag==1，说明该用户已经被添加过，应该显示取消关注
		if (1 == countFlag) {
			viewHolder.vertival_view.startAnimation(AnimUtil.animRotate(-90f,
					45f, 0.5f, 0.5f));
			viewHolder.horizontal_view
					.startAnimation(AnimUtil.getFollowHorizontalAnim(
							(int) context.getResources().getDimension(
									R.dimen.focus_line_sixteen), percent));
			viewHolder.add_focus_tv.setText("取消关注");
		} else {
			viewHolder.vertival_view.startAnimation(AnimUtil.animRotate(45f,
					0f, 0.5f, 0.5f));

			viewHolder.horizontal_view
					.startAnimation(AnimUtil
							.getFollowingHorizontalAnim(viewHolder.horizontal_view
									.getMeasuredWidth(), percent));
			viewHolder.add_focus_tv.setText("加关注");
		}

		viewHolder.userName_tv.setText(FunctionUtil
				.specialStringToText(userName));
		viewHolder.city_tv.setText(city);

		// Rows alternate colours: even positions use even_item and odd positions use odd_item.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.even_item));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.odd_item));
		}

		// The click listener is attached only if a listener was set before this row is bound; it
		// reports the position captured at bind time.
		if (onFocusItemListener != null) {
			viewHolder.add_focus_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					onFocusItemListener.onFocusItem(position,
							clickHolder.vertival_view,
							clickHolder.horizontal_view,
							clickHolder.add_focus_tv);
				}
			});
		}
		// The position is also left as the layout's tag.
		viewHolder.add_focus_layout.setTag(position);
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return data.optJSONObject(position);
	}

	public void updateList(JSONArray data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	public float getPercent() {
		return percent;
	}

	public void setOnFocusItemListener(OnFocusItemListener onFocusItemListener) {
		this.onFocusItemListener = onFocusItemListener;
	}

	/**
	 * Callback for toggle taps; it receives the two line views and the label so the implementer
	 * can animate and relabel the row.
	 */
	public interface OnFocusItemListener {
		public void onFocusItem(int position, View vertivalView,
				View horizontalView, TextView addFocusTv);
	}
}
