/*
 * Notes, on each touch, which child of the bar the touch falls in, before the touch is dispatched,
 * so listeners run by that dispatch can read it.
 */
package com.evlafen.movie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A-Z index bar. Every touch is noted before the listeners run, so getClickedView() names the
 * letter under the finger.
 */
public class SpellLinearLayout extends LinearLayout {

	private View clickedView;

	public SpellLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The child under the last touch. Past either end of the bar it is the first or last child;
	 * null only while the bar is empty.
	 */
	public View getClickedView() {
		return clickedView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Coordinate along the bar's axis, relative to this layout, cut to whole pixels.
		int pos = (int) (getOrientation() == VERTICAL ? ev.getY() : ev.getX());
		clickedView = getChildCount() > 0 ? getChildAt(0) : null;
		// Later children start further along, so the last child starting at or before pos wins;
		// with tops 0, 20, 40 and y 25 the second child is kept.
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (pos >= (getOrientation() == VERTICAL ? child.getTop() : child.getLeft())) {
				clickedView = child;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

}
