/*
 * Stand-in for the Baidu Map SDK 1.x (com.baidu.mapapi, not available here; a map renderer and a route
 * service are not rebuilt): the answer to a walking search: its start, end and plans, held as a driving
 * answer holds them.
 */
package com.baidu.mapapi;

import java.util.List;

public class MKWalkingRouteResult extends MKDrivingRouteResult {

	MKWalkingRouteResult(MKPlanNode start, MKPlanNode end, List<MKRoutePlan> plans) {
		super(start, end, plans);
	}
}
