/*
 * Keeps a StickyNavLayout's top-view height in step with layout: on each size change it passes the
 * measured height of the root's getmTop() view to setmTopViewHeight, and does nothing until
 * setRootlayout supplies the root.
 */
package com.pelvibex.like.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 *
 * 尺寸变化时把顶部视图的高度重新设置给StickyNavLayout
 */
public class TopViewLayout extends FrameLayout {

	private StickyNavLayout rootlayout;

	public TopViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopViewLayout(Context context) {
		super(context);
	}

	public void setRootlayout(StickyNavLayout rootlayout) {
		this.rootlayout = rootlayout;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (rootlayout != null) {
			rootlayout.setmTopViewHeight(rootlayout.getmTop()
					.getMeasuredHeight());
		}
	}
}
