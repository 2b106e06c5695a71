/*
 * Adds no behaviour to ListView; its only constructor is the (Context, AttributeSet) one that XML
 * inflation calls.
 */
package com.evlafen.movie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 通知列表 (layouts name it; NotificationListActivity uses only the ListView API)
 */
public class FlipperListView extends ListView {

	public FlipperListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
