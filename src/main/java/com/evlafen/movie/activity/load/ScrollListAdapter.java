/*
 * Adapter for ScrollListView. For each row at the top of the list it decides whether the pinned
 * group header is hidden, shown or being pushed off, and it fills the header with the group's
 * title. It also keeps an open/closed status per group, which ScrollListView writes and reads when
 * the pinned header is tapped. It holds the list view because the expanded state lives on the
 * view, not in the adapter.
 */
package com.evlafen.movie.activity.load;

import android.content.Context;
import android.view.View;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.evlafen.movie.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expandable list whose group row can float as a pinned header in ScrollListView. Group maps hold
 * the title under "g", shown in the header's groupto. Each group's click status is kept here by
 * group position.
 */
public class ScrollListAdapter extends SimpleExpandableListAdapter
		implements ScrollListView.ScrollHeaderAdapter {

	protected Context context;

	/**
	 * Used only for isGroupExpanded, so it must be the same view this adapter is set on.
	 */
	private ScrollListView listView;

	/**
	 * Keyed by group position. A group that was never set reads as status 0.
	 */
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

	public ScrollListAdapter(Context context, ScrollListView listView,
			List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
			String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {
		super(context, groupData, expandedGroupLayout, groupFrom, groupTo,
				childData, childLayout, childFrom, childTo);
		this.context = context;
		this.listView = listView;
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
		// Overwrites any earlier status. Entries are keyed by position and are not shifted when
		// groups change, so a status follows a position rather than a group.
		this.groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		// Checking containsKey first avoids unboxing a null Integer for a group that was never
		// set.
		if (this.groupStatusMap.containsKey(groupPosition)) {
			return this.groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

}
