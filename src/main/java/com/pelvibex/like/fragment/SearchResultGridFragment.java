/*
 * Shows the posts for the host activity's tag as a thumbnail grid with pull-up paging. initData
 * requests the first page, and SearchTagRequestCallBack replaces the shared posts list and stores
 * the next-page cursor. A pull-up calls loadMore, which appends the following page only while that
 * cursor is unchanged. The adapter reads posts directly, and a tap hands the whole list, the
 * position, the tag and the cursor to SearchGridViewActivity.
 */
package com.pelvibex.like.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.activity.SearchGridViewActivity;
import com.pelvibex.like.activity.SearchResultActivity2;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.domain.SearchTag;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResultGridFragment extends BaseFragment {

    private static final String TAG = "SearchResultGridFragment";
    /**
     * Holds the instance most recently created by newInstance until that instance is destroyed.
     * Each call replaces it.
     */
    private static SearchResultGridFragment sInstance;
    private GridView mGridView;
    private SearchResultActivity2 activity;
    private SearchResultGridAdapter mAdapter;
    private SearchTag searchTag;
    private SearchTag.DataEntity data;
    /**
     * The adapter's only data source, and the list sent to the detail screen; it is filled by the
     * two response handlers and never reassigned.
     */
    private List<SearchTag.DataEntity.PostsEntity> posts = new ArrayList<SearchTag.DataEntity.PostsEntity>();
    private ImageLoader imageLoader;
    private PullToRefreshLayout mPullLayout;
    /**
     * Cursor for the next page taken from each response; 0 makes loadMore do nothing.
     */
    private int next = 0;

    public static SearchResultGridFragment newInstance() {
        // Each call overwrites the static holder with the new fragment.
        sInstance = new SearchResultGridFragment();
        return sInstance;
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_search_result_grid, null);
        activity = (SearchResultActivity2) getActivity();
        mPullLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_refrsh_gridlayout);
        // The pull layout's pullable child must be a GridView, or this cast throws.
        mGridView = (GridView) mPullLayout.getPullableView();
        // Only pull-up loading is used; pull-down refresh is turned off here and again in
        // onRefresh.
        mPullLayout.setPullDownEnable(false);
        mPullLayout.setOnPullListener(new MyPullListener());
        mAdapter = new SearchResultGridAdapter();
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Position and cursor travel as strings, so the receiving activity must parse them
                // back to numbers.
                bundle.putString("position", Integer.toString(position));
                bundle.putString("tag", activity.tag);
                // posts is an ArrayList, which is Serializable, so the cast holds for the list
                // created here.
                bundle.putSerializable("posts", (Serializable) posts);
                bundle.putString("next", Integer.toString(next));
                Intent intent = new Intent(context, SearchGridViewActivity.class);
                intent.putExtra("data", bundle);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // First page request; SearchTagRequestCallBack replaces any posts already shown.
        ServerFunction.getSearchTags
                (ShareUtil.getStringData(activity.getApplication(), "SESSION_TOKEN", ""),
                        activity.tag, new SearchTagRequestCallBack());
    }

    public void loadMore() {
        if (next != 0) {
            // Captures the cursor this request was sent with so its response can be checked
            // against it.
            final int requested = next;
            ServerFunction.getSearchTagsMore(ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
                    activity.tag, next, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            searchTag = JsonUtil.parseJsonToBean(responseInfo.result, SearchTag.class);
                            L.i(TAG, responseInfo.result);
                            if (searchTag != null && searchTag.code == 1) {
                                data = searchTag.data;
                                if (searchTag.code == 1) {

                                    List<SearchTag.DataEntity.PostsEntity> newPosts = data.posts;
                                    // If the first-page callback or another load-more changed next
                                    // while this request was pending, the page is dropped. For
                                    // example, with two pulls sent at next 20, the first answer
                                    // moves next on and the second is skipped.
                                    if (next == requested) {
                                        posts.addAll(newPosts);
                                        // Stored after appending, so the next load-more asks for
                                        // the page after this one. A stale answer keeps it.
                                        next = data.next;
                                    }
                                    // Runs even for a skipped page, which leaves the grid
                                    // unchanged.
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    });
        }
    }

    public class SearchResultGridAdapter extends BaseAdapter {

        public SearchResultGridAdapter() {
            RequestQueue mQueue = ApplicationController.getInstance().getRequestQueue();
            // Assigns the fragment's imageLoader field, which getView uses for every thumbnail.
            imageLoader = new ImageLoader(mQueue, BitmapCache.instance());
        }

        @Override
        public int getCount() {
            return posts != null ? posts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Cells are inflated once and reused through the ViewHolder stored in the view's
                // tag.
                convertView = View.inflate(activity.getApplication(), R.layout.item_search_result2, null);
                holder = new ViewHolder();
                holder.iv_item_search_result_content = (NetworkImageView) convertView.findViewById(R.id.iv_item_search_result_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String urlContent = posts.get(position).thumbnail;
            holder.iv_item_search_result_content.setImageUrl(urlContent, imageLoader);
            return convertView;
        }
    }

    class ViewHolder {
        NetworkImageView iv_item_search_result_content;
    }

    class SearchTagRequestCallBack extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            searchTag = JsonUtil.parseJsonToBean(responseInfo.result, SearchTag.class);
            L.i(TAG, responseInfo.result);
            if (searchTag != null && searchTag.code == 1) {
                data = searchTag.data;
                // The first page replaces the list rather than appending to it.
                posts.clear();
                if (searchTag.code == 1) {

                    List<SearchTag.DataEntity.PostsEntity> newPosts = data.posts;
                    if (!posts.contains(newPosts)) {
                        posts.addAll(newPosts);
                    }
                    // Resets the cursor, so a load-more answer still pending with the old cursor
                    // is dropped by the check in loadMore.
                    next = data.next;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {

        }
    }

    public class MyPullListener implements PullToRefreshLayout.OnPullListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            pullToRefreshLayout.setPullDownEnable(false);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // loadMore only starts an asynchronous request, so the footer is finished right away
            // and the grid updates later, when the response arrives.
            loadMore();
            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        L.i(TAG, "PhotoFragment执行了");
        // Paired with onPageEnd in onPause for this page's analytics session.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only if no newer instance has replaced this one since it was created.
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
