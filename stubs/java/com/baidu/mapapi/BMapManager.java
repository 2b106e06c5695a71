/*
 * Stand-in for the Baidu Map SDK 1.x (com.baidu.mapapi, not available here; a map renderer and a route
 * service are not rebuilt): the map manager; nothing is set up or started, every call answers success.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	/** The key is not checked: no service is asked. */
	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}
}
