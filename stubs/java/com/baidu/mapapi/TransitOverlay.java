/*
 * Stand-in for the Baidu Map SDK 1.x (com.baidu.mapapi, not available here; a map renderer and a route
 * service are not rebuilt): draws one transit plan as RouteOverlay draws a route: a line from the start
 * through each line's stops to the end, with a marker at each (the stops carry their names as titles).
 */
package com.baidu.mapapi;

import android.app.Activity;

public class TransitOverlay extends RouteOverlay {

	public TransitOverlay(Activity activity, MapView mapView) {
		super(activity, mapView);
	}

	public void setData(MKTransitRoutePlan plan) {
		items.clear();
		items.add(new OverlayItem(plan.start, "", ""));
		for (int i = 0; i < plan.getNumLines(); i++) {
			MKLine line = plan.getLine(i);
			items.add(new OverlayItem(line.getGetOnStop().pt, line.getGetOnStop().name, line.getTitle()));
			items.add(new OverlayItem(line.getGetOffStop().pt, line.getGetOffStop().name, line.getTitle()));
		}
		items.add(new OverlayItem(plan.end, "", ""));
		populate();
	}
}
