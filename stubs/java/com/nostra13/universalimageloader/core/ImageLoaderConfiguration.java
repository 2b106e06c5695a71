/*
 * Stand-in for Universal-Image-Loader (the app used a modified copy that no served version matches):
 * the loader's settings (download threads and memory cache size).
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;

public final class ImageLoaderConfiguration {
	final int threadPoolSize;
	final int memoryCacheSize;	// bytes

	private ImageLoaderConfiguration(int threadPoolSize, int memoryCacheSize) {
		this.threadPoolSize = threadPoolSize;
		this.memoryCacheSize = memoryCacheSize;
	}

	/** 3 threads, 1/8 of the heap for the memory cache. */
	public static ImageLoaderConfiguration createDefault(Context context) {
		return new ImageLoaderConfiguration(3, (int) (Runtime.getRuntime().maxMemory() / 8));
	}
}
