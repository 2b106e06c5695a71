/*
 * Turns device fixes into a saved JSON location record and reports each one, or one failure, to a
 * single listener on the main thread. The constructor posts start() and a 30-second timeout to a
 * main-looper handler. start() reports the newest last-known GPS or network fix, then registers
 * live updates that lead to the same locateSuccess path. Each fix is geocoded where possible,
 * otherwise named after the nearest cached city, and saved before the listener hears of it. stop()
 * clears the posted tasks and the updates, and setNotifyInternal re-registers with a new interval.
 */
package com.evlafen.movie.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evlafen.movie.manager.CommonManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位任务: starts as soon as it is created. The last known fix of the GPS and network providers
 * is reported first, then updates every notifyInternal ms until stop(). Each fix is stored through
 * CommonManager.saveLocationInfo before the listener hears of it. Callbacks run on the main thread.
 */
public class LocationTask2 {

	/**
	 * The order only decides ties: a later provider replaces the kept fix only when its time is
	 * strictly newer, so on equal times the GPS fix is kept.
	 */
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };

	/**
	 * The first success or failure cancels it, so the timeout failure is reported only when
	 * nothing else has been reported within 30 s.
	 */
	private static final long TIMEOUT = 30 * 1000;// 定位超时

	private Context context;

	private LocationManager locationManager;

	private DLLocationListener dlLocationListener;

	/**
	 * start(), the timeout and the update callbacks all run on the main looper, so they never run
	 * at the same time.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The minimum time between updates in ms. The minimum distance passed with it is 0, so only
	 * time throttles updates.
	 */
	private int notifyInternal = 1000;

	/**
	 * Only fixes are used. A provider turned off after start() produces no failure report.
	 */
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			locateSuccess(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			locateFailure("定位超时，请稍后重试");
		}
	};

	public LocationTask2(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Started on the next message so that the caller can set the listener first.
		handler.post(new Runnable() {

			@Override
			public void run() {
				start();
			}
		});
		handler.postDelayed(timeoutRunnable, TIMEOUT);
	}

	private void start() {
		Location last = null;
		// Without location permission the SecurityException ends the scan, and any fix found
		// before it is still used.
		try {
			for (String provider : PROVIDERS) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
		} catch (SecurityException e) {
		}
		// Updates are requested even when a cached fix exists, so live fixes follow it. Failure is
		// reported only when there is neither a cached fix nor an enabled provider.
		boolean requested = requestUpdates();
		if (last != null) {
			locateSuccess(last);
		} else if (!requested) {
			locateFailure("定位失败，请开启定位服务");
		}
	}

	// (重新)注册定位更新, 返回是否有可用的定位源
	private boolean requestUpdates() {
		boolean requested = false;
		try {
			// Removing first means a repeated call only leaves registrations for providers that
			// are enabled now, each with the current interval.
			locationManager.removeUpdates(locationListener);
			for (String provider : PROVIDERS) {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, notifyInternal, 0,
							locationListener, Looper.getMainLooper());
					requested = true;
				}
			}
		} catch (SecurityException e) {
		}
		return requested;
	}

	private void locateSuccess(Location fix) {
		handler.removeCallbacks(timeoutRunnable);
		JSONObject location = toLocationInfo(fix);
		// The fix is saved before the listener runs, so a listener that reads the stored location
		// sees this fix.
		CommonManager.getInstance().saveLocationInfo(context, location);
		if (dlLocationListener != null) {
			dlLocationListener.locateSuccess(location);
		}
	}

	private void locateFailure(String tips) {
		handler.removeCallbacks(timeoutRunnable);
		if (dlLocationListener != null) {
			dlLocationListener.locateFailure(tips);
		}
	}

	/**
	 * The stored location: address, province, locationCity, district, longitude, latitude. Without
	 * a geocoder answer the city is the cached city list's nearest to the fix, else empty.
	 */
	private JSONObject toLocationInfo(Location fix) {
		// With no geocoder, an IOException or an empty result, all four fields stay empty and the
		// fallbacks below fill them.
		String address = "", province = "", city = "", district = "";
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(
						fix.getLatitude(), fix.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address a = addresses.get(0);
					province = FunctionUtil.specialStringToText(a.getAdminArea());
					city = FunctionUtil.specialStringToText(a.getLocality());
					district = FunctionUtil.specialStringToText(a.getSubLocality());
					address = FunctionUtil.specialStringToText(a.getAddressLine(0));
				}
			} catch (IOException e) {
			}
		}
		if (TextUtils.isEmpty(city)) {
			city = nearestCity(fix);
		}
		if (TextUtils.isEmpty(address)) {
			// For example, no geocoder answer, nearest city 北京 and an empty district give the
			// address 北京.
			address = city + district;
		}
		JSONObject location = new JSONObject();
		try {
			location.put("address", address);
			location.put("province", province);
			location.put("locationCity", city);
			location.put("district", district);
			location.put("longitude", fix.getLongitude());
			location.put("latitude", fix.getLatitude());
		} catch (JSONException e) {
		}
		return location;
	}

	/** The city of the cached city list (allCities) nearest to the fix; "" with no list cached. */
	private String nearestCity(Location fix) {
		String nearest = "";
		// Starting at MAX_VALUE lets the first city with a finite distance become the nearest.
		float nearestDistance = Float.MAX_VALUE;
		float[] distance = new float[1];
		// A cached string that is not a JSON object throws before the loop, so the result stays
		// "".
		try {
			String cityListStr = CommonManager.getInstance().getCityInfo(context);
			JSONArray allCities = TextUtils.isEmpty(cityListStr) ? null
					: new JSONObject(cityListStr).optJSONArray("allCities");
			for (int i = 0; allCities != null && i < allCities.length(); i++) {
				JSONObject city = allCities.optJSONObject(i);
				Location.distanceBetween(fix.getLatitude(), fix.getLongitude(),
						city.optDouble("latitude"), city.optDouble("longitude"), distance);
				// The comparison is strict, so of two cities at equal distance the earlier one in
				// the list is kept.
				if (distance[0] < nearestDistance) {
					nearestDistance = distance[0];
					nearest = city.optString("cityName");
				}
			}
		} catch (JSONException e) {
		}
		return nearest;
	}

	/**
	 * 停止定位: the pending start, the timeout and the updates are removed.
	 */
	public void stop() {
		// The null token removes everything posted to this handler, including start() if it has
		// not run yet.
		handler.removeCallbacksAndMessages(null);
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * 设置定位间隔(毫秒)
	 */
	public void setNotifyInternal(int notifyInternal) {
		this.notifyInternal = notifyInternal;
		// Takes effect at once. If this runs before the posted start(), start() registers again
		// with the same interval.
		requestUpdates();
	}

	public void setDlLocationListener(DLLocationListener dlLocationListener) {
		// May be null; fixes are then still saved, but no one is told.
		this.dlLocationListener = dlLocationListener;
	}

	public interface DLLocationListener {
		public void locateSuccess(JSONObject location);

		public void locateFailure(String tips);
	}
}
