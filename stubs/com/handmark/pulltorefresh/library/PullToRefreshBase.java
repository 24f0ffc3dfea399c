// Stand-in for the pull-to-refresh library (handmark PullToRefresh): a vertical layout that
// wraps a scrolling view between a header and a footer label. Pulling down at the top (or up at
// the end, as the Mode allows) past the label's height and letting go starts refreshing: the
// label stays shown and the OnRefreshListener is called; onRefreshComplete hides it again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has DISABLED and MANUAL_REFRESH_ONLY, which this stub lacks, so
     * setMode cannot switch pulling off here.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mLoadingHeight;
    private final int mTouchSlop;

    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private boolean mScrollingWhileRefreshingEnabled = false;
    private OnRefreshListener<T> mOnRefreshListener;

    private boolean mIsBeingDragged = false;
    private float mInitialY;
    private float mLastY;
    private float mLastX;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingHeight = (int) (56 * context.getResources().getDisplayMetrics().density);

        mHeaderLayout = new LoadingLayout(context, "Pull to refresh");
        mFooterLayout = new LoadingLayout(context, "Pull to load more");
        mRefreshableView = createRefreshableView(context, attrs);

        FrameLayout wrapper = new FrameLayout(context);
        wrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mHeaderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        addView(wrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        // The labels sit outside the visible area until a pull scrolls one of them in.
        setPadding(getPaddingLeft(), -mLoadingHeight, getPaddingRight(), -mLoadingHeight);
    }

    /** Makes the wrapped view; attrs are the layout's own, so its android: attributes apply to it. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    /** The labels of the header (includeStart) and/or the footer (includeEnd). */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.mPullLabel = label;
                if (includeEnd) mFooterLayout.mPullLabel = label;
                refreshLabels();
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.mRefreshingLabel = label;
                if (includeEnd) mFooterLayout.mRefreshingLabel = label;
                refreshLabels();
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.mReleaseLabel = label;
                if (includeEnd) mFooterLayout.mReleaseLabel = label;
                refreshLabels();
            }
        };
    }

    /** True while the header is pulled into view or refreshing. */
    public final boolean isHeaderShown() {
        return mState != State.RESET && mCurrentMode == Mode.PULL_FROM_START;
    }

    /** True while the footer is pulled into view or refreshing. */
    public final boolean isFooterShown() {
        return mState != State.RESET && mCurrentMode == Mode.PULL_FROM_END;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    /** Ends the refreshing state and hides the label again. */
    public final void onRefreshComplete() {
        if (mState != State.RESET) {
            setState(State.RESET);
            // This jumps straight back to the rest position, while the library scrolls the label
            // out smoothly.
            scrollTo(0, 0);
        }
    }

    protected boolean isReadyForPullStart() {
        if (mRefreshableView instanceof AbsListView) {
            AbsListView list = (AbsListView) mRefreshableView;
            if (list.getCount() == 0 || list.getChildCount() == 0) {
                return true;
            }
            return list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return !mRefreshableView.canScrollVertically(-1);
    }

    protected boolean isReadyForPullEnd() {
        if (mRefreshableView instanceof AbsListView) {
            AbsListView list = (AbsListView) mRefreshableView;
            int count = list.getCount();
            if (count == 0 || list.getChildCount() == 0) {
                return true;
            }
            View last = list.getChildAt(list.getChildCount() - 1);
            return list.getLastVisiblePosition() >= count - 1
                    && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        return !mRefreshableView.canScrollVertically(1);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (mState == State.REFRESHING) {
            // While refreshing the list may scroll only if the caller allowed it.
            return !mScrollingWhileRefreshingEnabled;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                mLastX = event.getX();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                float dx = event.getX() - mLastX;
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                        startDrag(event, Mode.PULL_FROM_START);
                    } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        startDrag(event, Mode.PULL_FROM_END);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    private void startDrag(MotionEvent event, Mode mode) {
        mInitialY = mLastY = event.getY();
        mCurrentMode = mode;
        mIsBeingDragged = true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mState == State.REFRESHING) {
            return !mScrollingWhileRefreshingEnabled;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing();
                    } else {
                        setState(State.RESET);
                        scrollTo(0, 0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void pullEvent() {
        int value;
        if (mCurrentMode == Mode.PULL_FROM_START) {
            value = Math.round(Math.min(mInitialY - mLastY, 0) / FRICTION);
        } else {
            value = Math.round(Math.max(mInitialY - mLastY, 0) / FRICTION);
        }
        scrollTo(0, value);
        if (value == 0) {
            setState(State.RESET);
        } else if (Math.abs(value) >= mLoadingHeight) {
            setState(State.RELEASE_TO_REFRESH);
        } else {
            setState(State.PULL_TO_REFRESH);
        }
    }

    private void startRefreshing() {
        setState(State.REFRESHING);
        // The stub jumps to the refreshing position and calls onRefresh at once, inside the touch
        // event. The library scrolls there smoothly and calls the listener only when that scroll
        // ends.
        scrollTo(0, mCurrentMode == Mode.PULL_FROM_START ? -mLoadingHeight : mLoadingHeight);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    private void setState(State state) {
        mState = state;
        refreshLabels();
    }

    private void refreshLabels() {
        LoadingLayout shown = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
        mHeaderLayout.show(State.RESET);
        mFooterLayout.show(State.RESET);
        shown.show(mState);
    }

    /** The header or footer: one line of text that follows the pull state. */
    private static class LoadingLayout extends TextView {
        CharSequence mPullLabel;
        CharSequence mReleaseLabel = "Release to refresh";
        CharSequence mRefreshingLabel = "Loading...";

        LoadingLayout(Context context, CharSequence pullLabel) {
            super(context);
            mPullLabel = pullLabel;
            setGravity(Gravity.CENTER);
            setText(pullLabel);
        }

        void show(State state) {
            switch (state) {
                case RELEASE_TO_REFRESH:
                    setText(mReleaseLabel);
                    break;
                case REFRESHING:
                    setText(mRefreshingLabel);
                    break;
                default:
                    setText(mPullLabel);
                    break;
            }
        }
    }
}
