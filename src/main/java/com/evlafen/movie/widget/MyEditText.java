/*
 * Adds no behaviour to EditText and has only the constructor that layout inflation calls.
 */
package com.evlafen.movie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框 (layouts name it; screens use only the EditText API)
 */
public class MyEditText extends EditText {

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
