/*
 * Stand-in for the Baidu Map SDK 1.x (com.baidu.mapapi, not available here; a map renderer and a route
 * service are not rebuilt): draws one driving or walking route: a line from its start to its end, with a
 * marker at each end (item 0 the start, item 1 the end).
 */
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay extends ItemizedOverlay<OverlayItem> {
	final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public RouteOverlay(Activity activity, MapView mapView) {
		super(marker());
	}

	public void setData(MKRoute route) {
		items.clear();
		items.add(new OverlayItem(route.start, "", ""));
		items.add(new OverlayItem(route.end, "", ""));
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		drawPath(canvas, mapView, items);
		super.draw(canvas, mapView, shadow);
	}

	/** 路线标记: a blue dot. */
	static Drawable marker() {
		ShapeDrawable dot = new ShapeDrawable(new OvalShape());
		dot.getPaint().setColor(Color.rgb(0x1E, 0x6F, 0xD9));
		dot.setIntrinsicWidth(24);
		dot.setIntrinsicHeight(24);
		return boundCenter(dot);
	}

	/** A line through the items' points in order. */
	static void drawPath(Canvas canvas, MapView mapView, List<OverlayItem> items) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
		paint.setStrokeWidth(6);
		Point from = null;
		for (OverlayItem item : items) {
			Point to = mapView.getProjection().toPixels(item.getPoint(), null);
			if (from != null) {
				canvas.drawLine(from.x, from.y, to.x, to.y, paint);
			}
			from = to;
		}
	}
}
