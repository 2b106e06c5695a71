/*
 * Stand-in for the Baidu Map SDK 1.x (com.baidu.mapapi, not available here; a map renderer and a route
 * service are not rebuilt): a transit plan: N lines and N + 1 walking routes (route j leads to line j's
 * stop, route N from the last line to the end).
 */
package com.baidu.mapapi;

import java.util.List;

public class MKTransitRoutePlan {
	final GeoPoint start;
	final GeoPoint end;
	private final int distance;
	private final List<MKLine> lines;
	private final List<MKRoute> routes;

	MKTransitRoutePlan(GeoPoint start, GeoPoint end, int distance, List<MKLine> lines, List<MKRoute> routes) {
		this.start = start;
		this.end = end;
		this.distance = distance;
		this.lines = lines;
		this.routes = routes;
	}

	/** In metres. */
	public int getDistance() {
		return distance;
	}

	public int getNumLines() {
		return lines.size();
	}

	public MKLine getLine(int index) {
		return lines.get(index);
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
