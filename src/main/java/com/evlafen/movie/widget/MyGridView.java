/*
 * Makes a GridView report the height of all its rows by measuring against a huge AT_MOST height
 * instead of the parent's limit.
 */
package com.evlafen.movie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView inside a ScrollView: measured at its full height, so the outer view does the scrolling.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 显示全部条目
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The shift by 2 keeps the size clear of the top two bits, where a MeasureSpec stores its
		// mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
