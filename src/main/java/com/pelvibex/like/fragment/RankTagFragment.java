/*
 * Shows a pull-to-refresh list of ranked tags from the server and opens a search screen for the
 * tapped tag. initView builds the list and attaches the adapter, the pull listener and the click
 * listener. initData sends the request with the saved session token, and RankRequestCallBack fills
 * the ranks list and notifies RankAdapter. The adapter, the click handler and both callbacks all
 * read or write that one ranks list, so a row's position indexes straight into it. Pulling down
 * clears the list and runs initData again; pull-up loading is switched off.
 */
package com.pelvibex.like.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.activity.SearchResultActivity2;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.domain.RankTag;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.CommonUtil;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RankTagFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "RankTagFragment";
    private RankAdapter adapter;
    private PullableListView lv_rank;
    private PullToRefreshLayout refresh_rank;

    /**
     * Backing list for the adapter. It is cleared on refresh and replaced by each successful
     * response, so it holds exactly one response's entries.
     */
    List<RankTag.DataEntity.RanksEntity> ranks = new ArrayList<RankTag.DataEntity.RanksEntity>();

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.frag_rank_user, container, false);
        refresh_rank = (PullToRefreshLayout) view.findViewById(R.id.refresh_rank_new);
        // The list is taken from the refresh layout's getPullableView rather than looked up by id,
        // so it is the view the pull gestures act on.
        lv_rank = (PullableListView) refresh_rank.getPullableView();
        adapter = new RankAdapter();
        lv_rank.setAdapter(adapter);
        // Only pull-down refresh is used here; onLoadMore is empty, so pull-up is disabled to
        // match.
        refresh_rank.setPullUpEnable(false);
        refresh_rank.setOnPullListener(new MyPullListener());
        lv_rank.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The token comes from shared preferences and defaults to an empty string when none is
        // saved. The reply arrives later in RankRequestCallBack, and savedInstanceState is not
        // read, which is why onRefresh can pass null.
        ServerFunction.getRankTag(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), new RankRequestCallBack());
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause are paired under the same TAG, so analytics
        // sees when this page is visible.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        MobclickAgent.onEvent(context, "8");

        // position maps straight to ranks because the list has no header rows. The tag is put in a
        // Bundle stored under the extra key "tag", so the receiving activity must read that Bundle
        // first and then the "tag" string inside it.
        Bundle bundle = new Bundle();
        bundle.putString("tag", ranks.get(position).tag);
        Intent intent = new Intent(context, SearchResultActivity2.class);
        intent.putExtra("tag", bundle);
        startActivity(intent);
    }

    public class MyPullListener implements PullToRefreshLayout.OnPullListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // The list is emptied before the reload, and onSuccess replaces the entries with the
            // latest response, so overlapping refreshes never duplicate them.
            ranks.clear();
            adapter.notifyDataSetChanged();
            initData(null);
            // refreshFinish runs right after the request is sent, so the spinner closes before the
            // reply arrives.
            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        }
    }

    class RankRequestCallBack extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // A body that does not parse to a RankTag, or has a code other than 1, leaves ranks
            // and the list unchanged.
            RankTag rankTag = JsonUtil.parseJsonToBean(responseInfo.result, RankTag.class);
            L.i(TAG, responseInfo.result);
            if (rankTag != null && rankTag.code == 1) {
                RankTag.DataEntity data = rankTag.data;

                ranks.clear();
                ranks.addAll(data.ranks);

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {

        }
    }


    /**
     * Adapter over the fragment's ranks list. Each row shows one tag, the thumbnail of its post
     * and a formatted date.
     */
    class RankAdapter extends BaseAdapter {

        private ImageLoader imageLoader;

        public RankAdapter() {
            ApplicationController instance = ApplicationController.getInstance();
            RequestQueue requestQueue = instance.getRequestQueue();
            // Thumbnails go through the request queue held by ApplicationController and the cache
            // returned by BitmapCache.instance().
            imageLoader = new ImageLoader(requestQueue, BitmapCache.instance());
        }

        @Override
        public int getCount() {
            return ranks != null ? ranks.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Rows inflate item_rank_user. The three child views are found once and kept in a
                // ViewHolder set as the row's tag, so recycled rows skip findViewById.
                convertView = View.inflate(context, R.layout.item_rank_user, null);
                holder = new ViewHolder();
                holder.iv_rank_tag_avatar = (NetworkImageView) convertView.findViewById(R.id.iv_rank_tag_avatar);
                holder.tv_rank_tag_nickname = (TextView) convertView.findViewById(R.id.tv_rank_tag_nickname);
                holder.tv_rank_tag_time = (TextView) convertView.findViewById(R.id.tv_rank_tag_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_rank_tag_nickname.setText(ranks.get(position).tag);
            String url = ranks.get(position).post.thumbnail;

            // NetworkImageView loads the URL through imageLoader, and a recycled row that gets a
            // new URL drops its earlier request.
            holder.iv_rank_tag_avatar.setImageUrl(url, imageLoader);
            // post.created is turned into a String with a StringBuilder, and
            // CommonUtil.getStandardDate formats it for the row.
            String standardDate = CommonUtil.getStandardDate(new StringBuilder().append(ranks.get(position).post.created).toString());
            holder.tv_rank_tag_time.setText(standardDate);
            return convertView;
        }

        class ViewHolder {
            NetworkImageView iv_rank_tag_avatar;
            TextView tv_rank_tag_nickname;
            TextView tv_rank_tag_time;
        }
    }
}
