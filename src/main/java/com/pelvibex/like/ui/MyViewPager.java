/*
 * ViewPager that never takes drags, so pages change only through setCurrentItem; taps still reach
 * the pages' own views.
 */
package com.pelvibex.like.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页的ViewPager：页面只由底部tab切换，不响应左右滑动
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 五个页面都保留视图：重建的视图会再inflate其中的<fragment>、再注册EventBus
		setOffscreenPageLimit(4);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here and in onTouchEvent means a horizontal swipe never moves the pager.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
