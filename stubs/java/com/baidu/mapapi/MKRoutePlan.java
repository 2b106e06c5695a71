/*
 * Stand-in for the Baidu Map SDK 1.x (com.baidu.mapapi, not available here; a map renderer and a route
 * service are not rebuilt): a driving or walking plan: its routes and whole distance.
 */
package com.baidu.mapapi;

import java.util.List;

public class MKRoutePlan {
	private final int distance;
	private final List<MKRoute> routes;

	MKRoutePlan(int distance, List<MKRoute> routes) {
		this.distance = distance;
		this.routes = routes;
	}

	/** In metres. */
	public int getDistance() {
		return distance;
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
