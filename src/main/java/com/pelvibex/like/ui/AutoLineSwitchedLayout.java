package com.pelvibex.like.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 标签跟随布局：子View从左到右排列，一行放不下时自动换行
 */
public class AutoLineSwitchedLayout extends FlowLayout2 {

	public AutoLineSwitchedLayout(Context context) {
		super(context);
	}

	public AutoLineSwitchedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
