/*
 * Stand-in for Universal-Image-Loader (the app used a modified copy, with displayImage(..., Context)
 * overloads, that no served version matches): a small working loader. It shows the stub image, fetches
 * the URL over HTTP on a few background threads, decodes it, sets it on the view on the main thread and
 * keeps decoded bitmaps in a memory LRU cache. No disc cache is kept.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {

	private static ImageLoader instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 每个ImageView最新请求的url: an older load finishing later does not overwrite a reused view. */
	private final Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ImageLoaderConfiguration configuration;

	private LruCache<String, Bitmap> memoryCache;

	private ExecutorService executor;

	private static final ImageLoadingListener NO_LISTENER = new ImageLoadingListener() {
		public void onLoadingStarted() {
		}

		public void onLoadingFailed(FailReason failReason) {
		}

		public void onLoadingComplete() {
		}

		public void onLoadingCancelled() {
		}
	};

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	protected ImageLoader() {
	}

	/** Only the first configuration counts. */
	public synchronized void init(ImageLoaderConfiguration configuration) {
		if (this.configuration == null) {
			this.configuration = configuration;
			memoryCache = new LruCache<String, Bitmap>(configuration.memoryCacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
	}

	public void displayImage(String uri, ImageView imageView, Context context) {
		displayImage(uri, imageView, null, null, context);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, Context context) {
		displayImage(uri, imageView, options, null, context);
	}

	/**
	 * Must be called on the main thread. Without init() beforehand, the default configuration is taken
	 * from the context.
	 */
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener, Context context) {
		if (configuration == null) {
			init(ImageLoaderConfiguration.createDefault(context));
		}
		if (options == null) {
			options = new DisplayImageOptions.Builder().build();
		}
		if (listener == null) {
			listener = NO_LISTENER;
		}
		listener.onLoadingStarted();
		if (TextUtils.isEmpty(uri)) {
			viewUrls.remove(imageView);
			if (options.imageForEmptyUri != 0) {
				imageView.setImageResource(options.imageForEmptyUri);
			} else {
				imageView.setImageDrawable(null);
			}
			listener.onLoadingComplete();
			return;
		}
		// Universal-Image-Loader looks in its memory cache whatever the options say, and uses
		// cacheInMemory only to decide whether a loaded bitmap is stored; this stub reads the
		// cache only when cacheInMemory is set, so a view whose options lack it always downloads
		// again.
		Bitmap cached = options.cacheInMemory ? memoryCache.get(uri) : null;
		if (cached != null) {
			viewUrls.remove(imageView);
			imageView.setImageBitmap(cached);
			listener.onLoadingComplete();
			return;
		}
		if (options.stubImage != 0) {
			imageView.setImageResource(options.stubImage);
		}
		viewUrls.put(imageView, uri);
		executor().execute(new LoadTask(uri, imageView, options, listener));
	}

	private synchronized ExecutorService executor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(configuration.threadPoolSize, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "image-loader");
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return executor;
	}

	/** 下载并解码, then hand the result to the main thread. */
	private class LoadTask implements Runnable {
		private final String uri;
		private final ImageView imageView;
		private final DisplayImageOptions options;
		private final ImageLoadingListener listener;

		LoadTask(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
			this.uri = uri;
			this.imageView = imageView;
			this.options = options;
			this.listener = listener;
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			FailReason reason = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				try {
					InputStream in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} finally {
					conn.disconnect();
				}
				if (bitmap == null) {
					reason = FailReason.DECODING_ERROR;
				}
			} catch (IOException e) {
				reason = FailReason.IO_ERROR;
			}
			if (bitmap != null && options.cacheInMemory) {
				memoryCache.put(uri, bitmap);
			}
			final Bitmap result = bitmap;
			final FailReason failReason = reason;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!uri.equals(viewUrls.get(imageView))) {
						listener.onLoadingCancelled();
						return;
					}
					viewUrls.remove(imageView);
					if (result != null) {
						imageView.setImageBitmap(result);
						listener.onLoadingComplete();
					} else {
						listener.onLoadingFailed(failReason);
					}
				}
			});
		}
	}

	/** A load still under way for this view no longer sets its picture. */
	public void cancelDisplayTask(ImageView imageView) {
		viewUrls.remove(imageView);
	}

	public void clearMemoryCache() {
		if (memoryCache != null) {
			memoryCache.evictAll();
		}
	}

	/** Nothing is kept on disc by this stand-in, so there is nothing to remove. */
	public void clearDiscCache() {
	}

	/** Stops the loads under way; their views keep what they show. The next displayImage starts afresh. */
	public synchronized void stop() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		viewUrls.clear();
	}
}
