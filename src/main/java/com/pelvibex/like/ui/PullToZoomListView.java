/*
 * ListView whose first header is a PhotoPraiseImageView that stretches when the list, already at
 * its top, is pulled further down. onTouchEvent records the header height when a pull starts and
 * grows the header by half the finger travel through setExtra. On release, reset animates the
 * extra height back to zero. While zooming the events are consumed, so the list does not scroll.
 */
package com.pelvibex.like.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 头部是大图的列表：列表在顶部时继续下拉，头图随手指放大，松手后弹回原来的大小
 */
public class PullToZoomListView extends ListView {

	private static final float DRAG_RATE = 0.5f;

	private PhotoPraiseImageView mHeaderView;
	private int mHeaderHeight;
	/**
	 * -1 means no gesture is tracked; a move without a preceding down then starts from its own
	 * position.
	 */
	private float mLastY = -1;
	private boolean mZooming;
	private ValueAnimator mResetAnimator;

	public PullToZoomListView(Context context) {
		this(context, null);
	}

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new PhotoPraiseImageView(context);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addHeaderView(mHeaderView);
	}

	public PhotoPraiseImageView getHeaderView() {
		return mHeaderView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY < 0) {
				mLastY = ev.getY();
			}
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			if (isHeaderFullyShown() && (mZooming || dy > 0)) {
				if (!mZooming) {
					// A running reset is stopped so it does not shrink the header under the
					// finger.
					cancelReset();
					// The header's resting height, taken once per pull; both the extra height and
					// the photo scale are measured against it.
					mHeaderHeight = mHeaderView.getHeight();
					mZooming = true;
				}
				// Half the finger travel: a 40 px drag down adds 20 px, and dragging back up
				// lowers the extra.
				int extra = currentExtra() + (int) (dy * DRAG_RATE);
				if (extra > 0) {
					setExtra(extra);
					return true;
				}
				// Pushed back to the normal size: the list scrolls again.
				setExtra(0);
				mZooming = false;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mZooming) {
				mZooming = false;
				reset();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isHeaderFullyShown() {
		// True only while the header is the first child and its top edge is not scrolled above the
		// list.
		return getFirstVisiblePosition() == 0 && getChildCount() > 0
				&& getChildAt(0) == mHeaderView && mHeaderView.getTop() >= 0;
	}

	private int currentExtra() {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// WRAP_CONTENT is a negative height, so a header at rest counts as 0 extra.
		return lp.height > 0 ? lp.height - mHeaderHeight : 0;
	}

	/**
	 * Makes the header taller by extra pixels and scales the photo from its top edge so it fills
	 * the taller header; 0 gives the header back its own height.
	 */
	private void setExtra(int extra) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = extra > 0 ? mHeaderHeight + extra : ViewGroup.LayoutParams.WRAP_CONTENT;
		mHeaderView.setLayoutParams(lp);
		// E.g. rest height 300 and extra 60 give scale 1.2. With the pivot at top centre, the
		// photo grows downwards and to both sides.
		float scale = mHeaderHeight > 0 ? (float) (mHeaderHeight + Math.max(extra, 0)) / mHeaderHeight : 1f;
		mHeaderView.getPhoto().setPivotX(mHeaderView.getWidth() / 2f);
		mHeaderView.getPhoto().setPivotY(0);
		mHeaderView.getPhoto().setScaleX(scale);
		mHeaderView.getPhoto().setScaleY(scale);
	}

	private void reset() {
		cancelReset();
		// Animates from the current extra to 0 over 200 ms, calling setExtra on each frame.
		mResetAnimator = ValueAnimator.ofInt(currentExtra(), 0);
		mResetAnimator.setDuration(200);
		mResetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setExtra((Integer) animation.getAnimatedValue());
			}
		});
		mResetAnimator.start();
	}

	private void cancelReset() {
		if (mResetAnimator != null) {
			mResetAnimator.cancel();
			mResetAnimator = null;
		}
	}
}
