/*
 * Loads bitmaps by URL with a soft-referenced memory cache. A cache hit is returned at once. A
 * miss starts a download thread and returns null; the decoded bitmap is then cached and reported
 * through ImageCallback on the main thread. Cache writes happen only on the main thread, through
 * the Handler.
 */
package com.evlafen.movie.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载图片: loadBitmap answers from the memory cache at once, or returns null and reports the
 * downloaded bitmap later through ImageCallback on the main thread.
 */
public class AsyncImageLoader {

	private Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private Handler handler = new Handler(Looper.getMainLooper());

	public Bitmap loadBitmap(final String imageUrl, final int currentPos,
			final ImageCallback imageCallback) {
		SoftReference<Bitmap> reference = imageCache.get(imageUrl);
		// The garbage collector can clear a soft reference under memory pressure, so an entry
		// counts only while get() is non-null.
		if (reference != null && reference.get() != null) {
			return reference.get();
		}
		// Each miss starts its own thread, so two requests for the same uncached URL download it
		// twice.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				// After a failed download no callback is made, and the caller keeps whatever it
				// was showing.
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
						// currentPos is handed back so the caller can check the row still shows
						// this position before setting the bitmap.
						imageCallback.imageLoaded(bitmap, imageUrl, currentPos);
					}
				});
			}
		}.start();
		return null;
	}

	private static Bitmap loadImageFromUrl(String imageUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			// Connect and read each time out after 10 seconds, and any exception, including a
			// timeout, yields null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl, int currentPos);
	}
}
