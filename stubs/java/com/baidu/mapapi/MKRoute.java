/*
 * Stand-in for the Baidu Map SDK 1.x (com.baidu.mapapi, not available here; a map renderer and a route
 * service are not rebuilt): one stretch of a plan, from one point to another, with its steps.
 */
package com.baidu.mapapi;

import java.util.List;

public class MKRoute {
	/** Route types as getRouteType() gives them. */
	static final int ROUTE_TYPE_DRIVING = 1;
	static final int ROUTE_TYPE_WALKING = 2;

	final GeoPoint start;
	final GeoPoint end;
	private final int routeType;
	private final int distance;
	private final List<MKStep> steps;

	MKRoute(GeoPoint start, GeoPoint end, int routeType, int distance, List<MKStep> steps) {
		this.start = start;
		this.end = end;
		this.routeType = routeType;
		this.distance = distance;
		this.steps = steps;
	}

	public int getRouteType() {
		return routeType;
	}

	/** In metres. */
	public int getDistance() {
		return distance;
	}

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int index) {
		return steps.get(index);
	}
}
