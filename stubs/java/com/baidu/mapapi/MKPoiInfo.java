/*
 * Stand-in for the Baidu Map SDK 1.x (com.baidu.mapapi, not available here; a map renderer and a route
 * service are not rebuilt): a place (here a bus stop): its name and point.
 */
package com.baidu.mapapi;

public class MKPoiInfo {
	public String name;
	GeoPoint pt;

	MKPoiInfo(String name, GeoPoint pt) {
		this.name = name;
		this.pt = pt;
	}
}
