/*
 * Left-menu list of district names whose highlighted row is kept in a boolean array shared with
 * the caller. updateCurrentItem rewrites the array and redraws, and getView picks each row's
 * background from it. The array is indexed by row position, so it needs at least as many entries
 * as the list has rows.
 */
package com.evlafen.movie.adapter.cinema;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseListAdapter;

import java.util.List;

/**
 * 影院区域列表 (left menu): one district name per row; the current row is highlighted.
 */
public class CinemaAreasAdapter extends BaseListAdapter<String> {

	private boolean[] isCurrentItems;

	public CinemaAreasAdapter(Context context, List<String> data, boolean[] isCurrentItems) {
		super(context, data);
		this.isCurrentItems = isCurrentItems;
	}

	/**
	 * Marks only the row at position (-1 clears all), then redraws.
	 */
	public void updateCurrentItem(int position) {
		// Example: with four rows, updateCurrentItem(2) leaves {false,false,true,false}. Any
		// position outside the array, such as -1, leaves all four false.
		for (int i = 0; i < isCurrentItems.length; i++) {
			isCurrentItems[i] = (i == position);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cinema_areas_list_item, parent, false);
		}
		TextView districtName_tv = (TextView) convertView.findViewById(R.id.districtName_tv);
		districtName_tv.setText(data.get(position));
		// Both branches set a colour because a recycled row keeps the background it was last
		// given.
		if (isCurrentItems[position]) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.common_menu_layer_drama_color));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(android.R.color.black));
		}
		return convertView;
	}

}
