// Stand-in for the jingchen pull-to-refresh library's PullToRefreshLayout: a layout around one
// Pullable view (a PullableListView or PullableGridView in the layout file). Pulling it down at
// its top past the head's height and letting go calls OnPullListener.onRefresh; pulling it up
// at its end calls onLoadMore. The head or foot stays shown until refreshFinish or
// loadmoreFinish, which show the result (SUCCEED or FAIL) briefly and then hide it. Either pull
// can be switched off; setCustomRefreshView puts the caller's view in place of the head's text.
// A view that the layout file puts before the Pullable view becomes the head, one after it the
// foot.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PullToRefreshLayout extends FrameLayout {

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    private static final float FRICTION = 2.0f;
    private static final int RESULT_SHOWN_MS = 500;

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private final FrameLayout mHead;
    private final TextView mHeadLabel;
    private final FrameLayout mFoot;
    private final TextView mFootLabel;
    private final int mHeight;
    private final int mTouchSlop;

    private View mPullableView;
    private OnPullListener mListener;
    private int mState = INIT;
    /** Positive: pulled down by this many pixels; negative: pulled up. */
    private float mOffset;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private boolean mPullDownEnabled = true;
    private boolean mPullUpEnabled = true;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        mHead = new FrameLayout(context);
        mHead.setVisibility(INVISIBLE);
        addView(mHead, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mHeadLabel = new TextView(context);
        mHeadLabel.setGravity(Gravity.CENTER);
        mHead.addView(mHeadLabel, new LayoutParams(LayoutParams.MATCH_PARENT, mHeight));
        mFoot = new FrameLayout(context);
        mFoot.setVisibility(INVISIBLE);
        addView(mFoot, new LayoutParams(LayoutParams.MATCH_PARENT, mHeight, Gravity.BOTTOM));
        mFootLabel = new TextView(context);
        mFootLabel.setGravity(Gravity.CENTER);
        mFoot.addView(mFootLabel, new LayoutParams(LayoutParams.MATCH_PARENT, mHeight));
    }

    /** Shows view as the pull-down head instead of the text; its height is the pull distance. */
    public void setCustomRefreshView(View view) {
        int height = view.getLayoutParams() != null ? view.getLayoutParams().height : LayoutParams.WRAP_CONTENT;
        mHead.removeAllViews();
        mHead.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public void setPullDownEnable(boolean enable) {
        mPullDownEnabled = enable;
    }

    public void setPullUpEnable(boolean enable) {
        mPullUpEnabled = enable;
    }

    private int headHeight() {
        return mHead.getHeight() > 0 ? mHead.getHeight() : mHeight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View before = null;
        View after = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mHead || child == mFoot) {
                continue;
            }
            if (mPullableView == null && child instanceof Pullable) {
                mPullableView = child;
            } else if (mPullableView == null) {
                before = child;
            } else if (after == null) {
                after = child;
            }
        }
        if (before != null) {
            removeView(before);
            setCustomRefreshView(before);
        }
        if (after != null) {
            removeView(after);
            mFoot.removeAllViews();
            mFoot.addView(after, new LayoutParams(LayoutParams.MATCH_PARENT, mHeight));
        }
        // The head and foot are drawn over the content, so they go last.
        mHead.bringToFront();
        mFoot.bringToFront();
    }

    /** The Pullable child of the layout. */
    public View getPullableView() {
        return mPullableView;
    }

    public void setOnPullListener(OnPullListener listener) {
        mListener = listener;
    }

    /** Ends a refresh: shows the result and hides the head. */
    public void refreshFinish(int refreshResult) {
        finish(mHeadLabel, refreshResult == SUCCEED ? "Refreshed" : "Refresh failed");
    }

    /** Ends a load: shows the result and hides the foot. */
    public void loadmoreFinish(int refreshResult) {
        finish(mFootLabel, refreshResult == SUCCEED ? "Loaded" : "Loading failed");
    }

    private void finish(TextView label, String result) {
        if (mState == INIT) {
            return;
        }
        label.setText(result);
        mState = DONE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == DONE) {
                    mState = INIT;
                    setOffset(0);
                }
            }
        }, RESULT_SHOWN_MS);
    }

    private boolean canPullDown() {
        return mPullDownEnabled && (mPullableView == null || ((Pullable) mPullableView).canPullDown());
    }

    private boolean canPullUp() {
        return mPullUpEnabled && (mPullableView == null || ((Pullable) mPullableView).canPullUp());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mState != INIT) {
            // A refresh or load is under way: no new pull, the content still takes its touches.
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if ((dy > mTouchSlop && canPullDown()) || (dy < -mTouchSlop && canPullUp())) {
                    mDownY = mLastY = ev.getY();
                    mDragging = true;
                }
                break;
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState == REFRESHING || mState == LOADING || mState == DONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mLastY = ev.getY();
                float offset = (mLastY - mDownY) / FRICTION;
                if (offset > 0 && !canPullDown() || offset < 0 && !canPullUp()) {
                    offset = 0;
                }
                setOffset(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset >= headHeight()) {
                    mState = REFRESHING;
                    mHeadLabel.setText("Refreshing...");
                    setOffset(headHeight());
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset <= -mHeight) {
                    mState = LOADING;
                    mFootLabel.setText("Loading...");
                    setOffset(-mHeight);
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                } else {
                    mState = INIT;
                    setOffset(0);
                }
                return true;
        }
        return false;
    }

    private void setOffset(float offset) {
        mOffset = offset;
        if (mState == INIT || mState == RELEASE_TO_REFRESH || mState == RELEASE_TO_LOAD) {
            if (offset >= headHeight()) {
                mState = RELEASE_TO_REFRESH;
                mHeadLabel.setText("Release to refresh");
            } else if (offset <= -mHeight) {
                mState = RELEASE_TO_LOAD;
                mFootLabel.setText("Release to load");
            } else {
                mState = INIT;
                mHeadLabel.setText("Pull to refresh");
                mFootLabel.setText("Pull to load");
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHead && child != mFoot) {
                child.setTranslationY(offset);
            }
        }
        mHead.setTranslationY(offset - headHeight());
        mHead.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        mFoot.setTranslationY(offset + mHeight);
        mFoot.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
    }
}
