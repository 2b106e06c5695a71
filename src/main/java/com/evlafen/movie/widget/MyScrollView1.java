/*
 * Passes each scroll change to one optional listener after ScrollView has handled it. This lets
 * outside code follow onScrollChanged, which is protected.
 */
package com.evlafen.movie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to its listener.
 */
public class MyScrollView1 extends ScrollView {

	/**
	 * Holds a single listener: setting another replaces it, and setting null stops the reports.
	 */
	private OnScrollChangedListener onScrollChangedListener;

	public MyScrollView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first, so the view's own scroll state is updated before the listener hears of
		// the change.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public interface OnScrollChangedListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
