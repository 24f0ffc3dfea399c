/*
 * NetworkImageView that measures itself square, using the width its parent allows for the height
 * too.
 */
package com.pelvibex.like.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 正方形的网络图片：高度总是等于宽度
 */
public class SquareImageView extends NetworkImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// The height spec is ignored, so even a tall cell gets a square image.
		setMeasuredDimension(width, width);
	}
}
