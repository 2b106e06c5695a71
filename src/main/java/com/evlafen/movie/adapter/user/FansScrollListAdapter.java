package com.evlafen.movie.adapter.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.load.ScrollListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expandable list of fan groups whose group row can float as a pinned header in ScrollListView.
 * Each group's click status is kept here by group position.
 */
public class FansScrollListAdapter extends SimpleExpandableListAdapter
		implements ScrollListView.ScrollHeaderAdapter {

	private List<? extends List<? extends Map<String, ?>>> childData;

	private DisplayImageOptions options;

	private Context context;

	private ImageLoader imageLoader;

	private ScrollListView listView;

	/**
	 * Keyed by group position. A group that was never set reads as status 0.
	 */
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

	public FansScrollListAdapter(ImageLoader imageLoader, Context context,
			ScrollListView listView, List<? extends Map<String, ?>> groupData,
			int expandedGroupLayout, String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {
		super(context, groupData, expandedGroupLayout, groupFrom, groupTo,
				childData, childLayout, childFrom, childTo);
		this.imageLoader = imageLoader;
		this.context = context;
		this.listView = listView;
		this.childData = childData;

		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.avatar_bg).cacheInMemory()
				.cacheOnDisc().build();
	}

	@Override
	public int getQQHeaderState(int groupPosition, int childPosition) {
		// Returns 2 on the group's last child, 0 for the group row itself (childPosition -1) while
		// collapsed, else 1. With 3 children, childPosition 2 gives 2. An empty group gives
		// childCount - 1 = -1, so its group row returns 2 before the collapsed test.
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}

	}

	@Override
	public void configureQQHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		// The header text is the group map's value under key "g", so group maps must hold String
		// values.
		@SuppressWarnings("unchecked")
		Map<String, String> groupData = (Map<String, String>) this
				.getGroup(groupPosition);
		((TextView) header.findViewById(R.id.groupto)).setText(groupData
				.get("g"));
	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		this.groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		if (this.groupStatusMap.containsKey(groupPosition)) {
			return this.groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Inflates system_city_group only when nothing is recycled. The superclass then binds
		// groupFrom into whichever view it is handed.
		convertView = super.getGroupView(
				groupPosition,
				isExpanded,
				convertView == null ? LayoutInflater.from(context).inflate(
						R.layout.system_city_group, null) : convertView,
				parent);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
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

		// childData is the same list given to super, so group and child indexes match the bound
		// rows.
		Object avatar = childData.get(groupPosition).get(childPosition)
				.get("a");

		// Concatenating with "" turns any stored value into text before the emptiness test.
		if (!TextUtils.isEmpty("" + avatar)) {
			imageLoader.displayImage(
					"http://www.movie-static.example/static/" + avatar,
					holder.avatar_iv, options, context);

		} else {
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.avatar_bg);
			holder.avatar_iv.setImageBitmap(bm);
		}

		// With a non-null convertView the superclass binds the childFrom values into this same
		// view, so the avatar set above stays on it.
		return super.getChildView(groupPosition, childPosition, isLastChild,
				convertView, parent);
	}

	/**
	 * Built once per inflated child row and kept as its tag.
	 */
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
