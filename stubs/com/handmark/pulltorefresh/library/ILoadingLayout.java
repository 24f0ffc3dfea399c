// Stand-in for the pull-to-refresh library's loading-layout labels (handmark PullToRefresh):
// the texts its header and footer show while pulled, past the threshold and refreshing.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
