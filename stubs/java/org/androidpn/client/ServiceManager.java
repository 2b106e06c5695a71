/*
 * Stand-in for the androidpn push client (not available here): starting and stopping the push service
 * is recorded; nothing connects and no service runs.
 */
package org.androidpn.client;

import android.content.Context;

public class ServiceManager {
	private static boolean started;

	public ServiceManager(Context context) {
	}

	/** No notification is ever shown by this stand-in. */
	public void setNotificationIcon(int iconId) {
	}

	public void startService() {
		started = true;
	}

	public void stopService() {
		started = false;
	}

	/** Whether the push service was last started rather than stopped. */
	public static boolean isStarted() {
		return started;
	}
}
