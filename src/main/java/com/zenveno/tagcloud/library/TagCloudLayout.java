/*
 * Rebuilds one child view per adapter item whenever the adapter reports a change, then places
 * those children in wrapping rows. onMeasure and onLayout walk the children with the same
 * line-breaking rule, so the measured height matches where the children end up. The spacing values
 * read in the constructor feed both passes.
 */
package com.zenveno.tagcloud.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays the adapter's tag views out left to right and wraps to a new line when a tag no longer
 * fits. tagSpacing is the gap between tags on a line, lineSpacing the gap between lines. A tap
 * on a tag reports its adapter position to the TagItemClickListener.
 */
public class TagCloudLayout extends ViewGroup {

    private int mLineSpacing;
    private int mTagSpacing;
    private BaseAdapter mAdapter;
    private TagItemClickListener mListener;
    private DataSetObserver mObserver;

    public TagCloudLayout(Context context) {
        this(context, null);
    }

    public TagCloudLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCloudLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Five density-independent pixels converted to pixels, used when an attribute is absent;
        // at density 2.0 this is 10.
        int defaultSpacing = (int) (5 * context.getResources().getDisplayMetrics().density);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagCloudLayout);
        mLineSpacing = a.getDimensionPixelSize(R.styleable.TagCloudLayout_lineSpacing, defaultSpacing);
        mTagSpacing = a.getDimensionPixelSize(R.styleable.TagCloudLayout_tagSpacing, defaultSpacing);
        a.recycle();
    }

    public void setAdapter(BaseAdapter adapter) {
        // Detaching the observer from the old adapter stops that adapter's changes from rebuilding
        // this layout once it has been replaced.
        if (mAdapter != null && mObserver != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // Both notifications rebuild all children from scratch.
        mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                drawLayout();
            }

            @Override
            public void onInvalidated() {
                drawLayout();
            }
        };
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        drawLayout();
    }

    public void setItemClickListener(TagItemClickListener listener) {
        mListener = listener;
    }

    private void drawLayout() {
        // Children are dropped and getView gets a null convertView, so no tag view is reused
        // across rebuilds.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View view = mAdapter.getView(i, null, this);
            // The listener field is read at click time, so a listener set after setAdapter still
            // receives clicks.
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.itemClick(position);
                    }
                }
            });
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit every tag stays on the first line.
        int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A tag wraps only if it overflows and is not already first on its line, so a tag
            // wider than the row still gets a line of its own. Example: inner right edge 300, left
            // padding 10, spacing 10, tags 120 wide: tags sit at 10 and 140, then 270 + 120 = 390
            // exceeds 300, so the third starts a new line at 10.
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight + mLineSpacing;
                lineHeight = 0;
            }
            // Rightmost tag edge seen so far, without the spacing added after the last tag.
            usedWidth = Math.max(usedWidth, x + w);
            x += w + mTagSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
        int height = y + lineHeight + getPaddingBottom();
        // EXACTLY takes the given width; otherwise the widest line plus right padding, capped by
        // the limit under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Breaks lines against the final width with the same rule as onMeasure; changing one
        // without the other would put children outside the measured height.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight + mLineSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mTagSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    public interface TagItemClickListener {
        void itemClick(int position);
    }
}
