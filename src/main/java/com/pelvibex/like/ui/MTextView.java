/*
 * A TextView that, whenever its own size changes, tells an attached StickyNavLayout to reset its
 * top view height from the measured height of that layout's top view; with no layout attached it
 * acts as a plain TextView.
 */
package com.pelvibex.like.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MTextView extends TextView {

	private StickyNavLayout rootlayout;

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MTextView(Context context) {
		super(context);
	}

	public void setRootlayout(StickyNavLayout rootlayout) {
		this.rootlayout = rootlayout;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (rootlayout != null)
			rootlayout.setmTopViewHeight(rootlayout.getmTop()
					.getMeasuredHeight());
	}

}
