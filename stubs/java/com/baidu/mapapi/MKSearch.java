/*
 * Stand-in for the Baidu Map SDK 1.x (com.baidu.mapapi, not available here; a map renderer and a route
 * service are not rebuilt): route search. No route service is asked: the answer, posted to the listener on the
 * main thread, is a plan built from the two points given. Driving and walking: one route of two steps
 * (set out, arrive), as long as the straight distance. Transit: one plan of one bus line, with a short
 * walk to its first stop and from its last. The policies are taken but do not change the plan.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MKSearch {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private MKSearchListener listener;

	public MKSearch() {
	}

	public boolean init(BMapManager bMapManager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** Returns 0: taken. */
	public int setDrivingPolicy(int policy) {
		return 0;
	}

	/** Returns 0: taken. */
	public int setTransitPolicy(int policy) {
		return 0;
	}

	/** Returns 0: the search was sent. */
	public int drivingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		final MKRoutePlan plan = routePlan(start, end, MKRoute.ROUTE_TYPE_DRIVING, "行驶");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetDrivingRouteResult(new MKDrivingRouteResult(start, end, Collections.singletonList(plan)), 0);
			}
		});
		return 0;
	}

	/** Returns 0: the search was sent. */
	public int walkingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		final MKRoutePlan plan = routePlan(start, end, MKRoute.ROUTE_TYPE_WALKING, "步行");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetWalkingRouteResult(new MKWalkingRouteResult(start, end, Collections.singletonList(plan)), 0);
			}
		});
		return 0;
	}

	/** Returns 0: the search was sent. */
	public int transitSearch(String city, final MKPlanNode start, final MKPlanNode end) {
		int distance = distance(start.pt, end.pt);
		int walk = distance / 10;	// 两端各步行十分之一
		MKPoiInfo onStop = new MKPoiInfo(start.name + "附近", between(start.pt, end.pt, 0.1));
		MKPoiInfo offStop = new MKPoiInfo(end.name + "附近", between(start.pt, end.pt, 0.9));
		int viaStops = Math.max(1, (distance - 2 * walk) / 1000);
		MKLine line = new MKLine("1(" + onStop.name + "-" + offStop.name + ")", 0, viaStops, onStop, offStop);
		List<MKRoute> routes = new ArrayList<MKRoute>();
		routes.add(walkingRoute(start.pt, onStop.pt, walk));
		routes.add(walkingRoute(offStop.pt, end.pt, walk));
		final MKTransitRoutePlan plan = new MKTransitRoutePlan(start.pt, end.pt, distance,
				Collections.singletonList(line), routes);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetTransitRouteResult(new MKTransitRouteResult(start, end, Collections.singletonList(plan)), 0);
			}
		});
		return 0;
	}

	/** One route start -> end: set out, then arrive. */
	private static MKRoutePlan routePlan(MKPlanNode start, MKPlanNode end, int routeType, String verb) {
		int distance = distance(start.pt, end.pt);
		List<MKStep> steps = new ArrayList<MKStep>();
		steps.add(new MKStep("从" + start.name + "出发，" + verb + distance + "米"));
		steps.add(new MKStep("到达" + end.name));
		MKRoute route = new MKRoute(start.pt, end.pt, routeType, distance, steps);
		return new MKRoutePlan(distance, Collections.singletonList(route));
	}

	private static MKRoute walkingRoute(GeoPoint from, GeoPoint to, int distance) {
		return new MKRoute(from, to, MKRoute.ROUTE_TYPE_WALKING, distance,
				Collections.singletonList(new MKStep("步行" + distance + "米")));
	}

	/** The point at fraction f of the way from a to b. */
	private static GeoPoint between(GeoPoint a, GeoPoint b, double f) {
		return new GeoPoint((int) (a.latitudeE6 + (b.latitudeE6 - a.latitudeE6) * f),
				(int) (a.longitudeE6 + (b.longitudeE6 - a.longitudeE6) * f));
	}

	/** Great-circle distance in metres. */
	private static int distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.latitudeE6 / 1E6);
		double lat2 = Math.toRadians(b.latitudeE6 / 1E6);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians((b.longitudeE6 - a.longitudeE6) / 1E6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}
}
