/*
 * Switches a separate tab-bar view from this view's vertical scroll offset. The bar is visible
 * once the offset reaches mapHeight and INVISIBLE below it, so it keeps its place in the layout.
 */
package com.evlafen.movie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView over the map: its content starts with a blank spacer of mapHeight. Once the spacer is
 * scrolled past, the floating tab bar is shown in place of the one that left the top.
 */
public class MyScrollView extends ScrollView {

	/**
	 * In pixels, compared directly with the scroll offset; until it is set it is 0, so the bar
	 * shows at every offset.
	 */
	private int mapHeight;

	private View tab_bar;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMapHeight(int mapHeight) {
		this.mapHeight = mapHeight;
	}

	public void setTab_bar(View tab_bar) {
		this.tab_bar = tab_bar;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Nothing changes until setTab_bar has been called.
		if (tab_bar != null) {
			// 滚过地图后显示悬浮的标签栏
			tab_bar.setVisibility(t >= mapHeight ? View.VISIBLE : View.INVISIBLE);
		}
	}

}
