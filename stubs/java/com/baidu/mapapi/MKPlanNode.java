/*
 * Stand-in for the Baidu Map SDK 1.x (com.baidu.mapapi, not available here; a map renderer and a route
 * service are not rebuilt): a route search's start or end: a name and a point.
 */
package com.baidu.mapapi;

public class MKPlanNode {
	public String name;
	public GeoPoint pt;

	public MKPlanNode() {
	}
}
