/*
 * Keeps a header view for the group at the top of an expandable list. The view measures and lays
 * out the header itself, and after every layout and scroll it asks the adapter for the top row's
 * state, repositions the header and redraws. dispatchDraw paints the header after the rows, so it
 * covers them. setAdapter accepts only adapters that implement ScrollHeaderAdapter, and no header
 * appears until setHeaderView has been called.
 */
package com.evlafen.movie.activity.load;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose current group row stays pinned at the top ("QQ" style). The header view
 * is drawn over the list, not added to it; the adapter says per row whether it shows (see
 * ScrollHeaderAdapter) and fills it. A tap on the pinned header opens or closes its group.
 */
public class ScrollListView extends ExpandableListView implements AbsListView.OnScrollListener {

	private static final int MAX_ALPHA = 255;

	private View mHeaderView;

	private boolean mHeaderVisible;

	private ScrollHeaderAdapter mAdapter;

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list listens to its own scrolling; another setOnScrollListener call would replace
		// this and stop the header from following the list.
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast throws ClassCastException for an adapter that does not implement
		// ScrollHeaderAdapter.
		mAdapter = (ScrollHeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child view, so it has to be measured here; otherwise its size
			// stays 0.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			// Placed at the top edge at its measured size, then adjusted for the row currently at
			// the top.
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/**
	 * Shows, hides or pushes up the header for the row at the top of the list (flat position).
	 */
	private void configureHeaderView(int position) {
		// Nothing happens until there is a header, an adapter and at least one row, because the
		// push-up case reads the first child.
		if (mHeaderView == null || mAdapter == null || getChildCount() == 0) {
			return;
		}
		// The flat position counts group and child rows together. Unpacking it gives the group,
		// with child -1 when the row is a group row.
		long packed = getExpandableListPosition(position);
		int groupPos = getPackedPositionGroup(packed);
		int childPos = getPackedPositionChild(packed);
		int headerHeight = mHeaderView.getHeight();
		switch (mAdapter.getQQHeaderState(groupPos, childPos)) {
		case 0:
			mHeaderVisible = false;
			break;
		case 1:
			mAdapter.configureQQHeader(mHeaderView, groupPos, childPos, MAX_ALPHA);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderView.getWidth(), headerHeight);
			}
			mHeaderVisible = true;
			break;
		case 2:
			// 下一组到达顶部时把标题往上推
			int bottom = getChildAt(0).getBottom();
			// Worked example: with a 60 px header and the first row's bottom at 20 px, y = -40,
			// the header spans -40 to 20, and alpha = 255 * 20 / 60 = 85. Once that bottom is at
			// 60 or below, y is 0 and alpha is 255.
			int y = bottom < headerHeight ? bottom - headerHeight : 0;
			// Avoids dividing by zero before the header has any height.
			int alpha = headerHeight == 0 ? MAX_ALPHA : MAX_ALPHA * (headerHeight + y) / headerHeight;
			mAdapter.configureQQHeader(mHeaderView, groupPos, childPos, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderView.getWidth(), headerHeight + y);
			}
			mHeaderVisible = true;
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A tap on the pinned header belongs to the header, not to the row drawn under it.
		if (mHeaderVisible && ev.getY() <= mHeaderView.getBottom()) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				int groupPos = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
				// A group whose status is 0 and that is collapsed is opened. Every other
				// combination closes the group and selects it, which brings its row back to the
				// top.
				if (mAdapter.getGroupClickStatus(groupPos) == 0 && !isGroupExpanded(groupPos)) {
					expandGroup(groupPos);
					mAdapter.setGroupClickStatus(groupPos, 1);
				} else {
					collapseGroup(groupPos);
					mAdapter.setGroupClickStatus(groupPos, 0);
					setSelectedGroup(groupPos);
				}
			}
			// Every event inside the header is consumed, including down and move, so the rows
			// drawn beneath never receive it.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
		// invalidate makes dispatchDraw repaint the header at its new place.
		invalidate();
	}

	/**
	 * Adapter side of the pinned header.
	 */
	public interface ScrollHeaderAdapter {
		/** 0 hidden, 1 shown, 2 shown and pushed up by the next group (childPos -1 = group row). */
		public int getQQHeaderState(int groupPos, int childPos);

		public void configureQQHeader(View header, int groupPos, int childPos, int alpha);

		public void setGroupClickStatus(int groupPos, int status);

		public int getGroupClickStatus(int groupPos);
	}
}
