/*
 * Stand-in for Universal-Image-Loader (the app used a modified copy that no served version matches):
 * the load listener, with the no-argument callbacks the app's copy had. All are called on the main thread.
 */
package com.nostra13.universalimageloader.core.assist;

public interface ImageLoadingListener {
	void onLoadingStarted();

	void onLoadingFailed(FailReason failReason);

	void onLoadingComplete();

	/** A newer displayImage on the same view, or stop(), replaced this load. */
	void onLoadingCancelled();
}
