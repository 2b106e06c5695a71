/*
 * Robolectric shadow for SystemClock that keeps the paused clock but makes sleep block the thread
 * for real as well as move that clock on.
 */
package com.evlafen.movie;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The paused clock, except that SystemClock.sleep also waits that long in real time: the app's
 * background polls (HomeActivity's GetLocationTask) would otherwise spin and move the device clock on
 * by days in one start, so that same-day caches saved before and read after it lie on different days.
 */
@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
			ShadowPausedSystemClock.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupted wait skips the clock advance and restores the interrupt flag.
			Thread.currentThread().interrupt();
		}
	}
}
