/*
 * Shows a pull-to-refresh ranking of users fetched from the server and opens a user's page when a
 * row is tapped. initView builds the list, sets the header as the refresh view and wires up the
 * pull listener and the row clicks. initData reads the stored session token and requests the
 * totals. RankRequestCallBack then fills the shared ranks list and tells RankAdapter to redraw.
 * Pulling down empties the list, starts a new request and closes the refresh at once, so rows
 * reappear only when the response arrives. Page start and end are reported to Umeng analytics in
 * onResume and onPause.
 */
package com.pelvibex.like.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.activity.UserCenterActivity;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.domain.Rank;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RankUserTotalFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    private static final String TAG = "RankUserTotalFragment";
    private PullToRefreshLayout refresh_rank;
    private PullableListView lv_rank;
    /**
     * RankAdapter reads ranks directly rather than keeping its own copy, so every change to ranks
     * must be followed by notifyDataSetChanged or the list shows stale rows.
     */
    private RankAdapter adapter;
    /**
     * Replaced by the request callback on success and emptied by onRefresh before every fetch.
     */
    List<Rank.DataEntity.RanksEntity> ranks = new ArrayList<Rank.DataEntity.RanksEntity>();

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.frag_rank_user, container, false);
        refresh_rank = (PullToRefreshLayout) view.findViewById(R.id.refresh_rank_new);
        // 获取ListView对象
        lv_rank = (PullableListView) refresh_rank.getPullableView();
        // The header is not added to the ListView. It becomes the layout's custom refresh view, so
        // list positions map one-to-one onto indexes in ranks.
        View header = View.inflate(context, R.layout.item_rank_total_header, null);
        refresh_rank.setCustomRefreshView(header);
        adapter = new RankAdapter();
        lv_rank.setAdapter(adapter);
        // Pull-up is switched off because onLoadMore does nothing; the whole ranking comes back
        // from a single request.
        refresh_rank.setPullUpEnable(false);
        refresh_rank.setOnPullListener(new MyPullListener());
        lv_rank.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // If no token is stored, the empty default is passed on and the request is still sent.
        String session = ShareUtil.getStringData(context, "SESSION_TOKEN", "");
        // The call returns at once; the response is handled later in RankRequestCallBack on
        // success or failure.
        ServerFunction.getRankTotal(session, new RankRequestCallBack());
    }

    @Override
    public void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onPageStart("RankUserTotalFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPageEnd("RankUserTotalFragment");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 用户添加排行点击次数统计
        MobclickAgent.onEvent(context, "7");
        Intent intent = new Intent(context, UserCenterActivity.class);
        // Position indexes ranks directly, which works only because the list has no header rows.
        // Appending an empty string turns the id into a String, so the extra is a String.
        intent.putExtra("user_id", ranks.get(position).user.user_id + "");
        startActivity(intent);

    }

    // 获取列表回调函数
    class RankRequestCallBack extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            Rank rank = JsonUtil.parseJsonToBean(responseInfo.result, Rank.class);
            // The parse result is null when the body cannot be mapped to Rank, and code 1 marks
            // success. Any other outcome leaves ranks as it was, which is empty after a pull-down
            // refresh.
            if (rank != null && rank.code == 1) {
                Rank.DataEntity data = rank.data;
                // Replaces rather than appends, so overlapping fetches do not list any user twice.
                ranks.clear();
                ranks.addAll(data.ranks);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * A network failure changes nothing, so after a refresh the list stays empty until the
         * next successful fetch.
         */
        @Override
        public void onFailure(HttpException error, String msg) {
        }
    }

    // 下拉列表监听
    public class MyPullListener implements PullToRefreshLayout.OnPullListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // The clear comes before initData so the old rows are dropped while the request is
            // pending.
            ranks.clear();
            adapter.notifyDataSetChanged();
            initData(null);
            // This reports SUCCEED right after starting the request, whatever its outcome, so the
            // spinner closes before the data comes back.
            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    }

    class RankAdapter extends BaseAdapter {
        private ImageLoader imageLoader;

        public RankAdapter() {
            // 获取请求队列
            ApplicationController applicationController = ApplicationController.getInstance();
            RequestQueue queue = applicationController.getRequestQueue();
            imageLoader = new ImageLoader(queue, BitmapCache.instance());
        }

        @Override
        public int getCount() {
            // The null check guards against a cleared reference. An empty list gives 0 rows and
            // draws nothing.
            return ranks != null ? ranks.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Neither getItem nor getItemId is used for lookups; onItemClick reads ranks by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row is inflated and its child views are looked up once,
            // then the holder is stored as the view's tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_rank_tag, null);
                holder = new ViewHolder();
                holder.iv_rank_avatar = (RoundImageView) convertView
                        .findViewById(R.id.iv_rank_avatar);
                holder.iv_rank_hot = (ImageView) convertView.findViewById(R.id.iv_rank_hot);
                holder.iv_rank = (ImageView) convertView.findViewById(R.id.iv_rank);
                holder.tv_rank_nickname = (TextView) convertView.findViewById(R.id.tv_rank_nickname);
                holder.tv_rank_likes = (TextView) convertView.findViewById(R.id.tv_rank_likes);
                holder.tv_rank_up = (TextView) convertView.findViewById(R.id.tv_rank_up);
                holder.tv_rank_position = (TextView) convertView.findViewById(R.id.tv_rank_position);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (ranks != null) {
                String url = ranks.get(position).user.avatar;
                holder.iv_rank_avatar.setImageUrl(url, imageLoader);
                // Auth types 0, 1 and 2 choose the common, authenticated-user or company badge.
                // Any other value sets no badge here, so a recycled row keeps the badge it had
                // before.
                switch (ranks.get(position).user.auth_type) {
                    case 0:
                        holder.iv_rank_avatar.setAuthImage(RoundImageView.COMMON_USER);
                        break;
                    case 1:
                        holder.iv_rank_avatar.setAuthImage(RoundImageView.AUTH_USER);
                        break;
                    case 2:
                        holder.iv_rank_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
                        break;
                }
                // Each branch sets the visibility of the position text, hot icon and rank image,
                // and the size and color of the count, because a recycled row keeps the previous
                // row's settings. For example, a view first drawn at position 0 and reused at
                // position 5 must hide the first-place image and show the number again. Positions
                // 0, 1 and 2 use 34, 31 and 29 sp counts with the first, second and third
                // drawables.
                if (position == 0) {
                    holder.tv_rank_position.setVisibility(View.INVISIBLE);
                    holder.iv_rank_hot.setVisibility(View.VISIBLE);
                    holder.iv_rank.setVisibility(View.VISIBLE);
                    holder.iv_rank.setBackgroundResource(R.drawable.first);
                    holder.tv_rank_up.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
                    holder.tv_rank_up.setTextColor(getResources()
                            .getColor(R.color.rank_text_color_first));
                } else if (position == 1) {
                    holder.iv_rank_hot.setVisibility(View.VISIBLE);
                    holder.tv_rank_position.setVisibility(View.INVISIBLE);
                    holder.iv_rank.setVisibility(View.VISIBLE);
                    holder.iv_rank.setBackgroundResource(R.drawable.second);
                    holder.tv_rank_up.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
                    holder.tv_rank_up.setTextColor(getResources()
                            .getColor(R.color.rank_text_color_second));
                } else if (position == 2) {
                    holder.tv_rank_position.setVisibility(View.INVISIBLE);
                    holder.iv_rank_hot.setVisibility(View.VISIBLE);
                    holder.iv_rank.setVisibility(View.VISIBLE);
                    holder.iv_rank.setBackgroundResource(R.drawable.third);
                    holder.tv_rank_up.setTextSize(TypedValue.COMPLEX_UNIT_SP, 29);
                    holder.tv_rank_up.setTextColor(getResources()
                            .getColor(R.color.rank_text_color_third));
                } else if (position > 2) {
                    holder.iv_rank.setVisibility(View.GONE);
                    holder.tv_rank_position.setVisibility(View.VISIBLE);
                    holder.iv_rank_hot.setVisibility(View.GONE);
                    holder.tv_rank_up.setTextColor(getResources()
                            .getColor(R.color.rank_text_color));
                    holder.tv_rank_up.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                    holder.tv_rank_position.setText(ranks.get(position).rank + "");
                }
                // The like count is turned into a String by concatenation so that setText treats
                // it as text.
                holder.tv_rank_up.setText(ranks.get(position).likes + "");
                holder.tv_rank_nickname.setText(ranks.get(position).user.nickname);
                holder.tv_rank_likes.setText(ranks.get(position).user.likes);
            }
            return convertView;
        }

        /**
         * Holds the seven child views of one row so getView can refill a recycled row without
         * searching its layout again.
         */
        class ViewHolder {
            RoundImageView iv_rank_avatar;
            ImageView iv_rank_hot;
            TextView tv_rank_nickname,tv_rank_likes,tv_rank_up, tv_rank_position;
            ImageView iv_rank;
        }
    }
}
