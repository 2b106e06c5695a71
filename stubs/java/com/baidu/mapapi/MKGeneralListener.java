/*
 * Stand-in for the Baidu Map SDK 1.x (com.baidu.mapapi, not available here; a map renderer and a route
 * service are not rebuilt): the listener for the map manager's general events (none are sent).
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
}
