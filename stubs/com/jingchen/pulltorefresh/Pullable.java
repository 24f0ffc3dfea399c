// Stand-in for the jingchen pull-to-refresh library's Pullable: a view inside a
// PullToRefreshLayout tells whether it is at its top (may be pulled down) or at its end (may be
// pulled up).
package com.jingchen.pulltorefresh;

public interface Pullable {

    boolean canPullDown();

    boolean canPullUp();
}
