/*
 * Stand-in for Universal-Image-Loader (the app used a modified copy that no served version matches):
 * display options, with the builder methods the app calls.
 */
package com.nostra13.universalimageloader.core;

public final class DisplayImageOptions {
	final int stubImage;	// 加载中显示的图片, 0 = 无
	final int imageForEmptyUri;	// url为空时显示的图片, 0 = 无
	final boolean cacheInMemory;

	private DisplayImageOptions(Builder builder) {
		stubImage = builder.stubImage;
		imageForEmptyUri = builder.imageForEmptyUri;
		cacheInMemory = builder.cacheInMemory;
	}

	public static class Builder {
		private int stubImage;
		private int imageForEmptyUri;
		private boolean cacheInMemory;

		public Builder showStubImage(int stubImageRes) {
			stubImage = stubImageRes;
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			imageForEmptyUri = imageRes;
			return this;
		}

		public Builder cacheInMemory() {
			cacheInMemory = true;
			return this;
		}

		/** Accepted for the callers; this stand-in keeps no disc cache. */
		public Builder cacheOnDisc() {
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
