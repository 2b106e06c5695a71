/*
 * Shows fan groups in an expandable list whose group rows ScrollListAdapter manages, while each
 * child row is a user item whose avatar this class loads before handing the row back to
 * ScrollListAdapter. The constructor passes every group and child mapping up to ScrollListAdapter
 * and also keeps its own reference to childData. getChildView reads that list by group and child
 * position to find the avatar value. Avatar images come through the shared ImageLoader, using
 * options built once per adapter.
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
import com.evlafen.movie.activity.load.ScrollListAdapter;
import com.evlafen.movie.activity.load.ScrollListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Expandable list of fan groups whose group row can float as a pinned header in ScrollListView
 * (header and click status handled by ScrollListAdapter); child rows show the user's avatar.
 */
public class FansScrollListAdapter extends ScrollListAdapter {

	/**
	 * Same list handed to the superclass, indexed as childData.get(group).get(child) in
	 * getChildView.
	 */
	private List<? extends List<? extends Map<String, ?>>> childData;

	private DisplayImageOptions options;

	private ImageLoader imageLoader;

	public FansScrollListAdapter(ImageLoader imageLoader, Context context,
			ScrollListView listView, List<? extends Map<String, ?>> groupData,
			int expandedGroupLayout, String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {
		super(context, listView, groupData, expandedGroupLayout, groupFrom, groupTo,
				childData, childLayout, childFrom, childTo);
		this.imageLoader = imageLoader;
		this.childData = childData;

		// Shows avatar_bg while an avatar loads and keeps loaded images in both the memory and
		// disc caches, so scrolling back shows them again without another download.
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.avatar_bg).cacheInMemory()
				.cacheOnDisc().build();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored with setTag.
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

		Object avatar = childData.get(groupPosition).get(childPosition)
				.get("a");

		// The value is turned into a string before the check. An avatar value of "u1.jpg" loads
		// the static host path ending in "u1.jpg", while an empty string falls through to the
		// bundled avatar_bg bitmap.
		if (!TextUtils.isEmpty("" + avatar)) {
			imageLoader.displayImage(
					"http://www.movie-static.example/static/" + avatar,
					holder.avatar_iv, options, context);

		} else {
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.avatar_bg);
			holder.avatar_iv.setImageBitmap(bm);
		}

		// ScrollListAdapter.getChildView receives the row with its avatar already set, and the
		// view it returns is what the list displays.
		return super.getChildView(groupPosition, childPosition, isLastChild,
				convertView, parent);
	}

	private class ViewHolder {
		public ImageView avatar_iv;
		public View add_focus_layout;
		public View horizontal_view;
		public View vertival_view;
		public TextView userName_tv;
		public TextView city_tv;
		public TextView add_focus_tv;
		public TextView focus_cancel_tv;
	}

}
