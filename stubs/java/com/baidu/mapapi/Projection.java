/*
 * Stand-in for the Baidu Map SDK 1.x (com.baidu.mapapi, not available here; a map renderer and a route
 * service are not rebuilt): turns map points into view pixels.
 */
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
	/** Fills out (a new Point when null) with the pixel of the point, relative to the view's top left. */
	Point toPixels(GeoPoint in, Point out);
}
