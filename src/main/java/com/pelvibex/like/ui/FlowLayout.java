package com.pelvibex.like.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 分享图片上的标签布局：标签从左到右排列，一行放不下时自动换行
 */
public class FlowLayout extends FlowLayout2 {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
