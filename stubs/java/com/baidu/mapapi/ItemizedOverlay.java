/*
 * Stand-in for the Baidu Map SDK 1.x (com.baidu.mapapi, not available here; a map renderer and a route
 * service are not rebuilt): an overlay of marked items. populate() takes the items from size() and
 * createItem(); each is drawn with the marker at its point, and a tap on a marker calls onTap(index).
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Bounds the marker so that its centre sits on the point. */
	protected static Drawable boundCenter(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return marker;
	}

	/** Bounds the marker so that the middle of its bottom edge sits on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	public void setFocus(Item item) {
		focus = item;
	}

	/** A tap on item index; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** The markers at their points; the focused item is drawn last, on top. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : items) {
			if (item != focus) {
				drawMarker(canvas, mapView, item);
			}
		}
		if (focus != null && items.contains(focus)) {
			drawMarker(canvas, mapView, focus);
		}
	}

	private void drawMarker(Canvas canvas, MapView mapView, Item item) {
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		canvas.save();
		canvas.translate(p.x, p.y);
		defaultMarker.draw(canvas);
		canvas.restore();
	}

	/** Finds the top item whose marker holds the tapped point and passes its index to onTap(int). */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point at = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), at);
			Rect bounds = new Rect(defaultMarker.getBounds());
			bounds.offset(at.x, at.y);
			if (bounds.contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
