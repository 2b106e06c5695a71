/*
 * Renders one route step per row from a map holding an icon resource id and HTML text. The row
 * layout is inflated once, and recycled views are reused afterwards.
 */
package com.evlafen.movie.adapter.cinema;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 路线详情: one step per row, {traffic_type: icon drawable id, traffic_desc: HTML text}.
 */
public class BusDetailPlanListAdapter extends BaseListAdapter<HashMap<String, Object>> {

	public BusDetailPlanListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.system_nav_result_bus_list_detail_items, parent, false);
		}
		// A resource id of 0 clears the icon, so a recycled row never keeps the previous step's
		// picture. traffic_desc goes through Html.fromHtml, so its tags are rendered rather than
		// shown as text.
		HashMap<String, Object> item = data.get(position);
		// A line that is neither bus nor subway has no traffic_type: no icon.
		Object type = item.get("traffic_type");
		((ImageView) convertView.findViewById(R.id.traffic_type)).setImageResource(type != null ? (Integer) type : 0);
		((TextView) convertView.findViewById(R.id.traffic_desc)).setText(Html.fromHtml((String) item.get("traffic_desc")));
		return convertView;
	}

}
