/*
 * Vertical layout whose own scroll offset, between 0 and the top view's height, decides how much
 * of the top view shows. onInterceptTouchEvent takes vertical drags from the children when the top
 * view should move. onTouchEvent turns them into scrollBy calls, and flings run by the
 * OverScroller advance through computeScroll. scrollTo clamps every path to that range and updates
 * isTopHidden. onMeasure sizes the pager so that, fully scrolled, the bar and pager exactly fill
 * the layout.
 */
package com.pelvibex.like.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.pelvibex.like.R;

/**
 * 悬浮导航布局：竖直排列顶部视图(id_stickynavlayout_topview)、导航条(id_stickynavlayout_indicator)
 * 和ViewPager(id_stickynavlayout_viewpager)。向上滑动时先把顶部视图滑出去，导航条停在顶端，
 * 之后的滑动交给ViewPager里的列表；列表回到顶部后向下滑动再把顶部视图拉回来。
 */
public class StickyNavLayout extends LinearLayout {

	private View mTop;
	private View mNav;
	private View mViewPager;

	/**
	 * Upper limit of the scroll, set from the top view on each size change or by
	 * setmTopViewHeight.
	 */
	private int mTopViewHeight;
	private boolean isTopHidden = false;

	private OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMaximumVelocity, mMinimumVelocity;

	private float mLastY;
	private boolean mDragging;

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTop = findViewById(R.id.id_stickynavlayout_topview);
		mNav = findViewById(R.id.id_stickynavlayout_indicator);
		mViewPager = findViewById(R.id.id_stickynavlayout_viewpager);
	}

	public View getmTop() {
		return mTop;
	}

	public void setmTopViewHeight(int topViewHeight) {
		mTopViewHeight = topViewHeight;
		// A shorter top view may leave the scroll past its new end.
		if (getScrollY() > mTopViewHeight) {
			scrollTo(0, mTopViewHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The pager takes the whole height below the navigation bar, so with the top view scrolled
		// away the bar and the pager fill the layout.
		if (mViewPager != null && mNav != null
				&& MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			// E.g. an 800 px layout with a 50 px bar gives a 750 px pager. With a 300 px top view
			// the children then need 1100 px, and the scroll range 0 to 300 covers the difference.
			int pagerHeight = getMeasuredHeight() - mNav.getMeasuredHeight();
			mViewPager.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, pagerHeight), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mTop != null) {
			// This runs after measuring, so a size change replaces any value passed to
			// setmTopViewHeight.
			mTopViewHeight = mTop.getMeasuredHeight();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mDragging = false;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			if (Math.abs(dy) > mTouchSlop) {
				// Up moves the top view away while it shows; down brings it back once the content
				// under the finger is scrolled to its top.
				if (!isTopHidden && dy < 0
						|| dy > 0 && getScrollY() > 0 && !canContentScrollUp(ev)) {
					mDragging = true;
					// Restarting from here keeps the first scrollBy from jumping by the slop
					// distance already travelled.
					mLastY = y;
					return true;
				}
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastY = y;
			// Reached when no child took the down; returning true keeps the rest of the gesture
			// here.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			if (!mDragging && Math.abs(dy) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// A finger moving up gives a negative dy and a positive scroll, which pushes the
				// top view away; scrollTo clamps the result.
				scrollBy(0, (int) -dy);
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityY = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocityY) > mMinimumVelocity) {
					// The velocity is negated because an upward flick is negative but must raise
					// the scroll offset. The fling is bounded to 0 and mTopViewHeight.
					fling(-velocityY);
				}
			}
			recycleVelocityTracker();
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			recycleVelocityTracker();
			mDragging = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event) || mDragging;
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	public void fling(int velocityY) {
		mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, mTopViewHeight);
		invalidate();
	}

	/**
	 * Keeps the scroll between 0 (top view shown) and the top view's height (only the bar and
	 * pager shown).
	 */
	@Override
	public void scrollTo(int x, int y) {
		if (y < 0) {
			y = 0;
		}
		if (y > mTopViewHeight) {
			y = mTopViewHeight;
		}
		if (y != getScrollY()) {
			super.scrollTo(x, y);
		}
		// Recomputed even when the position did not change. With a top view height of 0, the top
		// counts as hidden at once.
		isTopHidden = getScrollY() == mTopViewHeight;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each frame moves to the scroller's current position and asks for another frame until
			// the fling ends.
			scrollTo(0, mScroller.getCurrY());
			invalidate();
		}
	}

	/**
	 * Whether some view of the pager under the touch can still scroll towards its top.
	 */
	private boolean canContentScrollUp(MotionEvent ev) {
		if (!(mViewPager instanceof ViewGroup)) {
			return false;
		}
		// Event coordinates are relative to this view's visible area, so the layout's scroll is
		// added and the pager's position is taken off.
		int x = (int) ev.getX() + getScrollX() - mViewPager.getLeft();
		int y = (int) ev.getY() + getScrollY() - mViewPager.getTop();
		return canScrollUpAt((ViewGroup) mViewPager, x, y);
	}

	private boolean canScrollUpAt(ViewGroup group, int x, int y) {
		Rect rect = new Rect();
		// Children are checked from the topmost drawn downwards, and every visible child under the
		// point counts, not only the first.
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			if (child.getVisibility() != VISIBLE) {
				continue;
			}
			child.getHitRect(rect);
			// Subtracting the group's scroll matches the hit rect to the screen: a pager on its
			// second 400 px page has scrollX 400, so that page's rect moves from 400 to 0.
			rect.offset(-group.getScrollX(), -group.getScrollY());
			if (!rect.contains(x, y)) {
				continue;
			}
			// -1 asks whether the view can still scroll towards its top.
			if (child.canScrollVertically(-1)) {
				return true;
			}
			if (child instanceof ViewGroup
					&& canScrollUpAt((ViewGroup) child, x - rect.left, y - rect.top)) {
				return true;
			}
		}
		return false;
	}
}
