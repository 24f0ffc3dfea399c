/*
 * Shows a ranked list of users fetched from the server, with pull-down refresh and a guide dialog
 * shown on first use. onCreate wires the views, sends the rank request and installs a RankAdapter
 * that reads the shared ranks list. RankRequestCallBack appends parsed entries to that list and
 * notifies the adapter, and MyPullListener empties the list before requesting again. A header view
 * sits at list index 0, so click handling shifts positions by one, and a scroll listener shows a
 * pinned copy of the header once the real one scrolls away. Tapping a row opens that user's
 * profile screen.
 */
package com.pelvibex.like.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.domain.Rank;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RelativeLayout rl_rank_header;
    private PullableListView lv_rank;
    private ImageButton bt_rank_left;
    private TextView txt_title;
    private RankAdapter adapter;
    /**
     * Backing list shared by the adapter, the request callback and the refresh listener; entries
     * are appended in server order, so index 0 is drawn as first place.
     */
    List<Rank.DataEntity.RanksEntity> ranks = new ArrayList<Rank.DataEntity.RanksEntity>();
    private PullToRefreshLayout refresh_rank;
    GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        initView();
        initData();
        // The inflated header takes list position 0, ahead of every rank row; onItemClick and the
        // scroll listener both depend on this offset.
        View header = View.inflate(getApplication(), R.layout.item_rank_header, null);
        lv_rank.addHeaderView(header);
        txt_title.setText("like全球排行榜");
        adapter = new RankAdapter();
        lv_rank.setAdapter(adapter);
        bt_rank_left.setOnClickListener(this);
        refresh_rank.setPullUpEnable(false);
        refresh_rank.setOnPullListener(new MyPullListener());
        lv_rank.setOnItemClickListener(this);

        // When firstVisibleItem is 1 or more, the list header has scrolled out of sight, so the
        // layout's separate rl_rank_header is shown in its place; back at 0 it is hidden again, so
        // the header never appears twice.
        lv_rank.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem >= 1) {
                    rl_rank_header.setVisibility(View.VISIBLE);
                } else {
                    rl_rank_header.setVisibility(View.GONE);
                }
            }
        });

        // The guide appears only while the stored flag is missing or true; the flag is written
        // false right after show(), so the guide appears once even if the user leaves before
        // dismissing it.
        boolean isFirst_Rank = ShareUtil.getBooleanData(getApplication(), "isFirst_Rank", true);
        if (isFirst_Rank) {
            final Dialog builder = new Dialog(RankActivity.this, R.style.guide_dialog);
            View builderView = View.inflate(this, R.layout.dialog_guide, null);
            ImageView iv_builder_guide = (ImageView) builderView.findViewById(R.id.iv_builder_guide);
            iv_builder_guide.setBackgroundResource(R.drawable.rank_guide);
            iv_builder_guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                }
            });
            builder.setContentView(builderView);
            builder.show();
            ShareUtil.saveBooleanData(getApplication(), "isFirst_Rank", false);
        }


    }

    /**
     * Sends the rank request with the stored session token, or an empty string if none is saved;
     * the reply arrives later in RankRequestCallBack, which appends rather than replaces, so
     * callers clear ranks first to avoid duplicates.
     */
    private void initData() {
        //请求网络数据
        ServerFunction.getRank(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                new RankRequestCallBack());
    }

    private void initView() {
        refresh_rank = (PullToRefreshLayout) findViewById(R.id.refresh_rank);
        // The list is not looked up by id but taken from the refresh layout, which holds it as its
        // pullable child.
        lv_rank = (PullableListView) refresh_rank.getPullableView();
        bt_rank_left = (ImageButton) findViewById(R.id.bt_rank_left);
        txt_title = (TextView) findViewById(R.id.txt_title);
        rl_rank_header = (RelativeLayout) findViewById(R.id.rl_rank_header);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_rank_left:
                this.finish();
                break;
        }

    }

    /**
     * Position 0 is the header and is ignored; other positions shift down by one to index ranks,
     * e.g. tapping list position 3 opens the user at ranks index 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(position!=0) {
            Intent intent = new Intent(getApplication(), UserCenterActivity.class);
            intent.putExtra("user_id", ranks.get(position - 1).user.user_id + "");
            startActivity(intent);
        }
    }

    /**
     * Only pull-down is active, because pull-up was disabled in onCreate; that is why onLoadMore
     * does nothing.
     */
    public class MyPullListener implements PullToRefreshLayout.OnPullListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            ranks.clear();
            adapter.notifyDataSetChanged();
            initData();
            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        }

    }


    class RankRequestCallBack extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // If parsing yields null, nothing changes; entries are added only when the server code
            // is 1.
            Rank rank = JsonUtil.parseJsonToBean(responseInfo.result, Rank.class);
            if (rank != null) {
                if (rank.code == 1) {
                    Rank.DataEntity data = rank.data;
                    ranks.addAll(data.ranks);
                    adapter.notifyDataSetChanged();
                }
            }
        }


        @Override
        public void onFailure(HttpException error, String msg) {

        }
    }

    /**
     * Draws one row per rank entry; getItem and getItemId return placeholders because the click
     * handler indexes ranks directly.
     */
    class RankAdapter extends BaseAdapter {
        private ImageLoader imageLoader;

        /**
         * The loader uses the application-wide Volley request queue and the shared BitmapCache
         * instance, so avatars loaded here can come from that cache.
         */
        public RankAdapter() {
            ApplicationController instance = ApplicationController.getInstance();
            RequestQueue queue = instance.getRequestQueue();
            imageLoader = new ImageLoader(queue, BitmapCache.instance());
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
            // Rows are recycled: a view is inflated and its children cached in a ViewHolder tag
            // only when convertView is null; otherwise the tagged holder is reused.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getApplication(), R.layout.item_rank_user, null);
                holder = new ViewHolder();
                holder.iv_rank_avatar = (com.pelvibex.like.ui.RoundImageView) convertView.findViewById(R.id.iv_rank_avatar);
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

            String url = ranks.get(position).user.avatar;
            holder.iv_rank_avatar.setImageUrl(url, imageLoader);

            // auth_type 0, 1 and 2 select the common, verified-user and verified-company badges;
            // any other value leaves whatever badge the recycled row last had.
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


            // Each branch sets visibility, text size and colour explicitly because a recycled row
            // may carry another position's styling; e.g. a row drawn at position 0 and reused at
            // position 7 must hide iv_rank and iv_rank_hot and drop from 34sp to 26sp.
            if (position == 0) {
                holder.tv_rank_position.setVisibility(View.INVISIBLE);
                holder.iv_rank_hot.setVisibility(View.VISIBLE);
                holder.iv_rank.setVisibility(View.VISIBLE);
                holder.iv_rank.setBackgroundResource(R.drawable.first);
                holder.tv_rank_up.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
                holder.tv_rank_up.setTextColor(getResources().getColor(R.color.rank_text_color_first));
            } else if (position == 1) {
                holder.iv_rank_hot.setVisibility(View.VISIBLE);
                holder.tv_rank_position.setVisibility(View.INVISIBLE);
                holder.iv_rank.setVisibility(View.VISIBLE);
                holder.iv_rank.setBackgroundResource(R.drawable.second);
                holder.tv_rank_up.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
                holder.tv_rank_up.setTextColor(getResources().getColor(R.color.rank_text_color_second));
            } else if (position == 2) {
                holder.tv_rank_position.setVisibility(View.INVISIBLE);
                holder.iv_rank_hot.setVisibility(View.VISIBLE);
                holder.iv_rank.setVisibility(View.VISIBLE);
                holder.iv_rank.setBackgroundResource(R.drawable.third);
                holder.tv_rank_up.setTextSize(TypedValue.COMPLEX_UNIT_SP, 29);
                holder.tv_rank_up.setTextColor(getResources().getColor(R.color.rank_text_color_third));
            } else if (position > 2) {
                holder.iv_rank.setVisibility(View.GONE);
                holder.tv_rank_position.setVisibility(View.VISIBLE);
                holder.iv_rank_hot.setVisibility(View.GONE);
                holder.tv_rank_up.setTextColor(getResources().getColor(R.color.rank_text_color));
                holder.tv_rank_up.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                holder.tv_rank_position.setText(ranks.get(position).rank + "");
            }
            // tv_rank_up shows this entry's likes count, while tv_rank_likes shows the likes field
            // of the user object.
            holder.tv_rank_up.setText(ranks.get(position).likes + "");
            holder.tv_rank_nickname.setText(ranks.get(position).user.nickname);
            holder.tv_rank_likes.setText(ranks.get(position).user.likes);
            return convertView;
        }

        class ViewHolder {
            RoundImageView iv_rank_avatar;
            ImageView iv_rank_hot;
            ImageView iv_rank;
            TextView tv_rank_nickname;
            TextView tv_rank_likes;
            TextView tv_rank_up;
            TextView tv_rank_position;
        }
    }


}
