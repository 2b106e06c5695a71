/*
 * Stand-in for the Baidu Map SDK 1.x (com.baidu.mapapi, not available here; a map renderer and a route
 * service are not rebuilt): the activity that hosts a MapView; a plain Activity here.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	public boolean initMapActivity(BMapManager bMapManager) {
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
