/*
 * Binds a city list to fixed layouts. Each group map's "g" value goes to groupto in
 * system_city_group, and each child map's "c" value goes to childto in system_city_child. All
 * other behaviour comes from SimpleExpandableListAdapter.
 */
package com.evlafen.movie.activity.load;

import android.content.Context;
import android.widget.SimpleExpandableListAdapter;

import com.evlafen.movie.R;

import java.util.List;
import java.util.Map;

/**
 * City groups (title under "g") and their cities (name under "c") for CityListFragment3, which
 * pins the group header itself.
 */
public class ExpandableScrollListViewAdapter extends SimpleExpandableListAdapter {

	public ExpandableScrollListViewAdapter(Context context, List<Map<String, String>> groups,
			List<List<Map<String, String>>> childs) {
		super(context, groups, R.layout.system_city_group, new String[] { "g" },
				new int[] { R.id.groupto }, childs, R.layout.system_city_child,
				new String[] { "c" }, new int[] { R.id.childto });
	}

}
