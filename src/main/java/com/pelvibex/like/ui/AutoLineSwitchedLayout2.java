package com.pelvibex.like.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 评论页头部的头像跟随布局：头像从左到右排列，一行放不下时自动换行
 */
public class AutoLineSwitchedLayout2 extends FlowLayout2 {

	public AutoLineSwitchedLayout2(Context context) {
		super(context);
	}

	public AutoLineSwitchedLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
