// Stand-in for the pull-to-refresh library's staggered grid (handmark PullToRefresh with the
// StaggeredGridView extension): a PullToRefreshBase around the served StaggeredGridView, which
// takes the layout's attributes (its column counts and the like).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;

public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

    public PullToRefreshStaggeredGridView(Context context) {
        super(context);
    }

    public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
        StaggeredGridView gv = new StaggeredGridView(context, attrs);
        gv.setId(View.NO_ID);
        return gv;
    }
}
