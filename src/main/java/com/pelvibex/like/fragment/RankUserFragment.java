/*
 * Shows a pull-to-refresh ranking of users from the server, with medal styling for the top three,
 * and opens the tapped user's profile. initView builds the list with a custom refresh header and
 * attaches the adapter and listeners. On the first visit it also shows a guide dialog whose flag
 * is kept in shared preferences. initData requests the ranking with the saved session token, and
 * RankRequestCallBack replaces the ranks list and notifies RankAdapter, which styles each row by
 * its position. Pulling down clears the list and repeats the request, while pull-up loading stays
 * off.
 */
package com.pelvibex.like.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class RankUserFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "RankUserFragment";
    private RankAdapter          adapter;
    private PullableListView     lv_rank;
    private PullToRefreshLayout  refresh_rank;
    private RelativeLayout       rl_rank_header;

    /**
     * Backing list shared by the adapter, the click handler and the callbacks. A row's position is
     * used directly as an index into it.
     */
    List<Rank.DataEntity.RanksEntity> ranks = new ArrayList<Rank.DataEntity.RanksEntity>();

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.frag_rank_user, container, false);
        refresh_rank = (PullToRefreshLayout) view.findViewById(R.id.refresh_rank_new);
        lv_rank = (PullableListView) refresh_rank.getPullableView();
        View header = View.inflate(context, R.layout.item_rank_header, null);
        // item_rank_header becomes the refresh layout's pull-down indicator, not a ListView
        // header, so list positions still match indices in ranks.
        refresh_rank.setCustomRefreshView(header);
        adapter = new RankAdapter();
        lv_rank.setAdapter(adapter);
        // Pull-up is disabled because onLoadMore does nothing.
        refresh_rank.setPullUpEnable(false);
        refresh_rank.setOnPullListener(new MyPullListener());
        lv_rank.setOnItemClickListener(this);

        // Show the guide overlay only the first time the ranking is opened
        boolean isFirst_Rank = ShareUtil.getBooleanData(context, "isFirst_Rank", true);
        // The flag defaults to true, so a missing preference counts as a first visit. It is
        // written false right after show(), not on dismiss, so closing the app while the guide is
        // open still hides it next time.
        if(isFirst_Rank) {
            final Dialog builder = new Dialog(context, R.style.guide_dialog);
            View builderView = View.inflate(context, R.layout.dialog_guide, null);
            ImageView iv_builder_guide = (ImageView) builderView.findViewById(R.id.iv_builder_guide);
            iv_builder_guide.setBackgroundResource(R.drawable.rank_guide);
            // Tapping the guide image dismisses the dialog.
            iv_builder_guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                }
            });
            builder.setContentView(builderView);
            builder.show();
            ShareUtil.saveBooleanData(context,"isFirst_Rank",false);
        }
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The token defaults to an empty string when none is saved. The argument is not read, so
        // onRefresh passes null.
        ServerFunction.getRank(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), new RankRequestCallBack());
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause are paired under TAG to track time on this
        // page.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        MobclickAgent.onEvent(context, "7");

        Intent intent = new Intent(context, UserCenterActivity.class);
        // Concatenating with "" makes the extra a String whatever type user_id has, so
        // UserCenterActivity must read "user_id" as a string.
        intent.putExtra("user_id", "" + ranks.get(position).user.user_id);
        startActivity(intent);
    }

    public class MyPullListener implements PullToRefreshLayout.OnPullListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // The list is emptied before the reload, and onSuccess replaces it, so overlapping
            // refreshes never list a user twice. refreshFinish below is called without waiting
            // for the response.
            ranks.clear();
            adapter.notifyDataSetChanged();
            initData(null);
            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        }
    }

    class RankRequestCallBack extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {

            // A body that does not parse to a Rank, or has a code other than 1, leaves ranks and
            // the list unchanged.
            Rank rank = JsonUtil.parseJsonToBean(responseInfo.result, Rank.class);
            if(rank != null && rank.code == 1) {
                Rank.DataEntity data = rank.data;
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
     * Adapter over the fragment's ranks list that styles each row by its position: medals for
     * indices 0 to 2 and the rank number for the rest.
     */
    class RankAdapter extends BaseAdapter {

        private ImageLoader imageLoader;

        public RankAdapter() {
            ApplicationController instance = ApplicationController.getInstance();
            RequestQueue requestQueue = instance.getRequestQueue();
            // Avatars load through ApplicationController's request queue and the cache from
            // BitmapCache.instance().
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
                // Rows inflate item_rank_tag. The seven child views are found once and kept in a
                // ViewHolder tag for recycled rows.
                convertView = View.inflate(context, R.layout.item_rank_tag, null);
                holder = new ViewHolder();
                holder.iv_rank_avatar = (RoundImageView) convertView.findViewById(R.id.iv_rank_avatar);
                holder.iv_rank_hot = (ImageView) convertView.findViewById(R.id.iv_rank_hot);
                holder.iv_rank = (ImageView) convertView.findViewById(R.id.iv_rank);
                holder.tv_rank_nickname = (TextView) convertView.findViewById(R.id.tv_rank_nickname);
                holder.tv_rank_likes = (TextView) convertView.findViewById(R.id.tv_rank_likes);
                holder.tv_rank_up = (TextView) convertView.findViewById(R.id.tv_rank_up);
                holder.tv_rank_position = (TextView) convertView.findViewById(R.id.tv_rank_position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            if(ranks != null) {
                String url = ranks.get(position).user.avatar;
                holder.iv_rank_avatar.setImageUrl(url, imageLoader);
                // auth_type 0, 1 and 2 select COMMON_USER, AUTH_USER and AUTH_COMPANY. Any other
                // value skips setAuthImage, so a recycled avatar keeps the badge it already had.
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
                    default:
                        break;
                }
                // The top three entries get a medal image instead of the position number
                if (position == 0) {
                    holder.tv_rank_position.setVisibility(View.INVISIBLE);
                    holder.iv_rank_hot.setVisibility(View.VISIBLE);
                    holder.iv_rank.setVisibility(View.VISIBLE);
                    holder.iv_rank.setBackgroundResource(R.drawable.first);

                    // The like count shrinks with rank: 34sp for first, 31 for second, 29 for
                    // third and 26 for the rest, each with its own colour resource.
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
                    holder.tv_rank_up.setTextSize(TypedValue.COMPLEX_UNIT_SP,29);
                    holder.tv_rank_up.setTextColor(getResources().getColor(R.color.rank_text_color_third));
                } else if (position > 2) {
                    holder.iv_rank.setVisibility(View.GONE);
                    holder.tv_rank_position.setVisibility(View.VISIBLE);
                    holder.iv_rank_hot.setVisibility(View.GONE);
                    holder.tv_rank_up.setTextColor(getResources().getColor(R.color.rank_text_color));
                    holder.tv_rank_up.setTextSize(TypedValue.COMPLEX_UNIT_SP,26);
                    holder.tv_rank_position.setText(new StringBuilder().append(ranks.get(position).rank).toString());
                }

                // The entry's likes goes into the large tv_rank_up text on every row, while the
                // user's likes fills tv_rank_likes.
                holder.tv_rank_up.setText(new StringBuilder().append(ranks.get(position).likes).toString());
                holder.tv_rank_nickname.setText(ranks.get(position).user.nickname);
                holder.tv_rank_likes.setText(ranks.get(position).user.likes);
            }
            return convertView;
        }

        /**
         * Caches the row's child views so getView can restyle a recycled row without looking them
         * up again.
         */
        class ViewHolder {
            RoundImageView iv_rank_avatar;
            ImageView iv_rank;
            TextView tv_rank_nickname;
            TextView tv_rank_likes;
            TextView tv_rank_up;
            TextView tv_rank_position;
            ImageView iv_rank_hot;
        }
    }
}
