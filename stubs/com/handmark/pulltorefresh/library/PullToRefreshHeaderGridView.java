// Stand-in for the pull-to-refresh library's header grid (handmark PullToRefresh, grid with
// header rows): a PullToRefreshBase around a HeaderGridView that takes the layout's grid
// attributes (android:numColumns and the like).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.callevex.gridviewheader.HeaderGridView;

public class PullToRefreshHeaderGridView extends PullToRefreshBase<HeaderGridView> {

    public PullToRefreshHeaderGridView(Context context) {
        super(context);
    }

    public PullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
        HeaderGridView gv = new HeaderGridView(context, attrs);
        gv.setId(View.NO_ID);
        return gv;
    }
}
