/*
 * Lays header views over a GridView by giving each one a whole row of adapter positions.
 * addHeaderView wraps each view in a FullWidthFrame and stores it in mHeaderViews, which the inner
 * HeaderViewGridAdapter reads directly. setAdapter wraps the caller's adapter only while that list
 * is non-empty, and onMeasure hands the grid's current column count to the wrapper. The wrapper
 * maps each position either to a header row (the frame in the row's first cell, an invisible
 * RowFiller in the rest) or to the caller's adapter shifted past the header cells. A header added
 * after setAdapter re-wraps a plain adapter or notifies an existing wrapper.
 */
package com.callevex.gridviewheader;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView that shows header views above its items, each header as wide as the grid. A header
 * takes a whole row, so it fills as many adapter positions as the grid has columns: with three
 * columns and one header the first item is at position 3.
 */
public class HeaderGridView extends GridView {

    /**
     * Holds the FullWidthFrame wrappers, not the caller's views; its size times the column count
     * is the number of header cells the adapter reports.
     */
    private final ArrayList<View> mHeaderViews = new ArrayList<View>();
    /**
     * Null while the grid shows the caller's adapter unwrapped, which happens when setAdapter ran
     * with no headers.
     */
    private HeaderViewGridAdapter mAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Adds a full-width header row. Headers added after setAdapter show once the grid redraws. */
    public void addHeaderView(View v) {
        // GridView measures every child at one column's width, so the frame overrides that width
        // to span the grid.
        FrameLayout frame = new FullWidthFrame(getContext());
        frame.addView(v);
        mHeaderViews.add(frame);
        // An existing wrapper only needs a change notice, which grows its count by one row of
        // cells.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else if (getAdapter() != null) {
            // With mAdapter null, getAdapter() is the caller's plain adapter; running setAdapter
            // again now finds a header and wraps it.
            setAdapter(getAdapter());
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mHeaderViews.isEmpty()) {
            mAdapter = null;
            super.setAdapter(adapter);
            return;
        }
        mAdapter = new HeaderViewGridAdapter(adapter);
        // The column count is set before super.setAdapter, so the grid's first query of getCount
        // already includes the header cells.
        mAdapter.setNumColumns(columns());
        super.setAdapter(mAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAdapter != null) {
            // Runs after super.onMeasure so the grid's column count (for example from auto-fit) is
            // current; if it changes from 3 to 4 with two headers, header cells go from 6 to 8 and
            // the first item moves from 6 to 8.
            mAdapter.setNumColumns(columns());
        }
    }

    private int columns() {
        int n = getNumColumns();
        // Keeping this at least 1 means the wrapper's division and modulo by mNumColumns never
        // divide by zero.
        return n > 0 ? n : 1;
    }

    /** Measures its header at the grid's inner width, whatever width the grid's cell offers. */
    private class FullWidthFrame extends FrameLayout {
        FullWidthFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            // Before the grid has been measured the width is 0 or less, and the cell's own spec is
            // kept.
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** An empty cell beside a header, as tall as the header that was measured before it. */
    private static class RowFiller extends View {
        private final View mHeader;

        RowFiller(Context context, View header) {
            super(context);
            mHeader = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height is read from the header at measure time, so the filler stays as tall as the
            // header after the header is re-measured.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(mHeader.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    /** The items after numColumns cells per header; a header's other cells are empty views of its height. */
    private class HeaderViewGridAdapter implements WrapperListAdapter {
        private final ListAdapter mWrapped;
        private final DataSetObservable mObservable = new DataSetObservable();
        private int mNumColumns = 1;

        HeaderViewGridAdapter(ListAdapter wrapped) {
            mWrapped = wrapped;
            if (wrapped != null) {
                // Forwards the wrapped adapter's events, so the grid re-reads the count when the
                // caller's data changes.
                wrapped.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        mObservable.notifyChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        mObservable.notifyInvalidated();
                    }
                });
            }
        }

        void setNumColumns(int n) {
            // onMeasure calls this on every measure; notifying only on a real change avoids
            // reporting a data change on every pass.
            if (n != mNumColumns) {
                mNumColumns = n;
                mObservable.notifyChanged();
            }
        }

        void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }

        private int headerCells() {
            return mHeaderViews.size() * mNumColumns;
        }

        @Override
        public int getCount() {
            // For example, 2 headers, 3 columns and 10 items give 6 + 10 = 16 positions.
            return headerCells() + (mWrapped == null ? 0 : mWrapped.getCount());
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            if (position < cells) {
                return null;
            }
            return mWrapped == null ? null : mWrapped.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            if (position < cells || mWrapped == null) {
                return -1;
            }
            return mWrapped.getItemId(position - cells);
        }

        @Override
        public boolean hasStableIds() {
            return mWrapped != null && mWrapped.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position < cells) {
                // Position 4 with 3 columns gives header 1, and 4 % 3 = 1 makes it a filler cell.
                View header = mHeaderViews.get(position / mNumColumns);
                if (position % mNumColumns == 0) {
                    return header;
                }
                // The rest of the header's row: an empty cell as tall as the header.
                View filler = new RowFiller(parent.getContext(), header);
                filler.setVisibility(View.INVISIBLE);
                return filler;
            }
            // Position 7 with 6 header cells maps to the caller's item 1.
            return mWrapped.getView(position - cells, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // The grid does not recycle views of this type, so header frames and fillers are
                // never handed to the caller's adapter as convertView.
                return AdapterView.ITEM_VIEW_TYPE_IGNORE;
            }
            return mWrapped.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return mWrapped == null ? 1 : mWrapped.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header cells are disabled; this makes the grid ask isEnabled position
            // by position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            return position >= cells && mWrapped.isEnabled(position - cells);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mObservable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mObservable.unregisterObserver(observer);
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mWrapped;
        }
    }
}
