/*
 * Shows a ranked list of users in a pull-to-refresh list, where each row has an avatar with a
 * badge, a name, like and follower counts, a follow button and six post thumbnails. onCreate sets
 * up the views, then fetches the list through ServerFunction.getTopUserList with the stored
 * session token, and every pull-down runs the same fetch again. The response callback parses the
 * JSON into TopUserBean, copies the users into mUsersBeans (the list the adapter reads), notifies
 * the adapter and ends the refresh animation. The adapter binds rows through a ViewHolder and
 * loads images with a Volley ImageLoader backed by BitmapCache. Its follow and unfollow requests
 * update the button of the row that was tapped.
 */
package com.pelvibex.like.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.domain.FollowUser;
import com.pelvibex.like.domain.TopUserBean;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.ui.SquareImageView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

// 用户排行榜
public class TopUserActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Serves as the log tag and also as the page name passed to MobclickAgent in onResume and
     * onPause.
     */
    public static final String TAG = "TopUserActivity";
    private PullToRefreshListView pullToRefreshView;
    private ListView listView;
    private TopUserAdapter topUserAdapter;
    /**
     * Set only from a response whose code is 1; it keeps the data of the last such response.
     */
    private TopUserBean.DataBean dataBean;
    /**
     * Overwritten by every successful response with the parse result, so after a response that
     * cannot be parsed it is null.
     */
    private TopUserBean mTopUserBean = new TopUserBean();
    /**
     * The adapter reads this list by position. It is only changed in place through clear and
     * addAll, so the adapter and this activity always share one list object.
     */
    private List<TopUserBean.DataBean.UsersBean> mUsersBeans = new ArrayList<TopUserBean.DataBean.UsersBean>();
    /**
     * 返回按钮
     */
    private ImageButton bt_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_topuser);

        // initView must come before initData, because the response callback uses topUserAdapter
        // and pullToRefreshView, which initView assigns.
        initView();
        initData();
    }

    /**
     * Sends the request with the token saved under "SESSION_TOKEN", or an empty string when none
     * is saved, and passes the answer to RequestCallBackGetTopUserMessage. It runs once at
     * creation and again on each pull-down.
     */
    private void initData() {
        ServerFunction.getTopUserList(ShareUtil.getStringData(getApplication(),
                "SESSION_TOKEN", ""),
                new RequestCallBackGetTopUserMessage<String>());
    }

    /**
     * The type parameter T is never used; the callback always handles String results.
     */
    class RequestCallBackGetTopUserMessage<T> extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            Log.e(TAG, "onSuccess:" + responseInfo.result);
            // A null parse result skips the list update and the toast below, so the list is
            // left as it was.
            mTopUserBean = JsonUtil.parseJsonToBean(responseInfo.result,
                    TopUserBean.class);
            if (mTopUserBean != null) {
                // Only code 1 counts as success. Any other code in a parsed response shows the
                // network error toast and leaves the list unchanged.
                if (mTopUserBean.code == 1) {
                    dataBean = mTopUserBean.data;
                    List<TopUserBean.DataBean.UsersBean> newUsersBeans = dataBean.users;
                    // Updates only when at least one fetched user is missing from mUsersBeans.
                    // When that happens, the shown list is replaced by the fetched list. A
                    // refresh that returns the same users changes nothing.
                    if (!mUsersBeans.containsAll(newUsersBeans)) {
                        mUsersBeans.clear();
                        mUsersBeans.addAll(newUsersBeans);
                    }
                    // The adapter is notified on every code-1 response, even when the list was not
                    // replaced.
                    topUserAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(TopUserActivity.this, "出错了...请检查网络",
                            Toast.LENGTH_SHORT).show();
                }

            }
            // Runs after any response, whether it parsed or not and whatever its code, so the
            // pull-down indicator always stops.
            pullToRefreshView.onRefreshComplete();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A failed request leaves mUsersBeans and the shown rows as they were.
            Toast.makeText(TopUserActivity.this, "出错了...请检查网络",
                    Toast.LENGTH_SHORT).show();
            pullToRefreshView.onRefreshComplete();
        }

    }

    private void initView() {
        bt_left = (ImageButton) findViewById(R.id.bt_topuser_left);
        // The back button just closes this screen.
        bt_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pullToRefreshView);
        listView = pullToRefreshView.getRefreshableView();
        topUserAdapter = new TopUserAdapter();
        // Only a pull from the top of the list triggers a refresh.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Pull-downs call this activity's onRefresh, which calls initData again.
        pullToRefreshView.setOnRefreshListener(this);

        listView.setAdapter(topUserAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(TopUserActivity.this,
                        UserCenterActivity.class);
                // The row position is offset by one, so the first row is not treated as a user:
                // tapping position 1 opens mUsersBeans index 0, and position 3 opens index 2. The
                // user_id string goes to UserCenterActivity under the key "user_id".
                intent.putExtra("user_id", mUsersBeans.get(position - 1).user_id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Sends a new request each time. The refresh animation stops in the callback, not here.
        initData();

    }

    /**
     * Binds rows straight from mUsersBeans, so the row count and contents follow that list after
     * each notifyDataSetChanged.
     */
    class TopUserAdapter extends BaseAdapter {

        private ImageLoader imageLoader;

        /**
         * Builds one ImageLoader per adapter on the request queue shared by ApplicationController
         * and the BitmapCache singleton, so avatars and post thumbnails share that cache.
         */
        public TopUserAdapter() {

            ApplicationController applicationController = ApplicationController
                    .getInstance();
            RequestQueue requestQueue = applicationController
                    .getRequestQueue();

            imageLoader = new ImageLoader(requestQueue,
                    BitmapCache.instance());
        }

        @Override
        public int getCount() {
            return mUsersBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return mUsersBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the row position itself.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and looks up the child views only for new rows. A recycled row reuses the
            // ViewHolder stored in its tag, so every field below must be set again for the new
            // position.
            if (convertView == null) {
                convertView = View.inflate(TopUserActivity.this,
                        R.layout.item_topuser, null);
                holder = new ViewHolder();
                holder.iv_topuser_avatar = (RoundImageView) convertView
                        .findViewById(R.id.iv_topuser_avatar);
                holder.tv_topuser_name = (TextView) convertView
                        .findViewById(R.id.tv_topuser_name);
                holder.tv_fans = (TextView) convertView
                        .findViewById(R.id.tv_fans);
                holder.tv_likes = (TextView) convertView
                        .findViewById(R.id.tv_likes);
                holder.attention_ivbt_topuser = (ImageButton) convertView
                        .findViewById(R.id.attention_ivbt_topuser);
                holder.sqiv_0 = (SquareImageView) convertView.findViewById(R.id.sqiv_0);
                holder.sqiv_1 = (SquareImageView) convertView.findViewById(R.id.sqiv_1);
                holder.sqiv_2 = (SquareImageView) convertView.findViewById(R.id.sqiv_2);
                holder.sqiv_3 = (SquareImageView) convertView.findViewById(R.id.sqiv_3);
                holder.sqiv_4 = (SquareImageView) convertView.findViewById(R.id.sqiv_4);
                holder.sqiv_5 = (SquareImageView) convertView.findViewById(R.id.sqiv_5);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // 用volley请求数据
            String url = mUsersBeans.get(position).avatar;

            holder.iv_topuser_avatar.setImageUrl(url, imageLoader);
            // auth_type 0, 1 and 2 pick the common, verified-user and verified-company badge. Any
            // other value makes no setAuthImage call for this bind.
            switch (mUsersBeans.get(position).auth_type) {
                case 0:
                    holder.iv_topuser_avatar.setAuthImage(RoundImageView.COMMON_USER);
                    break;
                case 1:
                    holder.iv_topuser_avatar.setAuthImage(RoundImageView.AUTH_USER);
                    break;
                case 2:
                    holder.iv_topuser_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
                    break;
            }
            holder.tv_topuser_name.setText(mUsersBeans.get(position).nickname);

            holder.tv_likes.setText(mUsersBeans.get(position).likes + " likes");
            // The counts are joined to fixed suffixes, so a likes value of 12 shows as "12 likes".
            holder.tv_fans.setText(mUsersBeans.get(position).followers + " 关注者");

            // 关注按钮
            int is_following = mUsersBeans.get(position).is_following;
            // is_following 0 shows the button and clears its selected flag. Values 1 and 2 hide
            // the button, set the flag and each pick their own background. The selected flag later
            // decides whether a tap follows or unfollows. For any other value nothing here
            // changes, so a recycled row keeps its earlier button state.
            switch (is_following) {
                case 0:
                    holder.attention_ivbt_topuser.setBackgroundResource(R.drawable.attention_topuser);
                    holder.attention_ivbt_topuser.setVisibility(View.VISIBLE);
                    holder.attention_ivbt_topuser.setSelected(false);
                    break;
                case 1:
                    holder.attention_ivbt_topuser.setBackgroundResource(R.drawable.attentioned_topuser);
                    holder.attention_ivbt_topuser.setVisibility(View.GONE);
                    holder.attention_ivbt_topuser.setSelected(true);
                    break;
                case 2:
                    holder.attention_ivbt_topuser.setBackgroundResource(R.drawable.eo_attention_topuser);
                    holder.attention_ivbt_topuser.setVisibility(View.GONE);
                    holder.attention_ivbt_topuser.setSelected(true);
                    break;
            }
            // user_id arrives as a String and is parsed here, so a non-numeric id throws
            // NumberFormatException while the row is bound.
            final int user_id = Integer.parseInt(mUsersBeans.get(position).user_id);
            // A final copy of the holder, so that the click listener and the request callbacks
            // update this row's views.
            final ViewHolder clickHolder = holder;
            holder.attention_ivbt_topuser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is hidden as soon as it is tapped, before the server answers. A
                    // failed follow makes it visible again.
                    clickHolder.attention_ivbt_topuser.setVisibility(View.GONE);
                    // An unselected button sends a follow request; a selected one sends an
                    // unfollow request.
                    if (!clickHolder.attention_ivbt_topuser.isSelected()) {

                        ServerFunction.userFollow(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), user_id, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                L.i(TAG, responseInfo.result);
                                FollowUser followUser = JsonUtil.parseJsonToBean(responseInfo.result, FollowUser.class);
                                if (followUser != null) {
                                    if (followUser.code == 1) {
                                        // The background follows the is_following value the server
                                        // returns, and the button is marked selected whatever that
                                        // value is.
                                        switch (followUser.data.is_following) {
                                            case 0:
                                                clickHolder.attention_ivbt_topuser.setBackgroundResource(R.drawable.attention_topuser);
                                                break;
                                            case 1:
                                                clickHolder.attention_ivbt_topuser.setBackgroundResource(R.drawable.attentioned_topuser);
                                                break;
                                            case 2:
                                                clickHolder.attention_ivbt_topuser.setBackgroundResource(R.drawable.eo_attention_topuser);
                                                break;
                                        }
                                        clickHolder.attention_ivbt_topuser.setSelected(true);
                                    }
                                }
                                // The success toast is shown only for code 1. A null parse result
                                // or another code makes the button visible again so the tap can be
                                // retried.
                                if (followUser != null && followUser.code == 1) {
                                    Toast.makeText(TopUserActivity.this, R.string.attention_success, Toast.LENGTH_SHORT).show();
                                } else {
                                    clickHolder.attention_ivbt_topuser.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // The toast text joins the exception's string form with the
                                // failure message.
                                Toast.makeText(TopUserActivity.this, error + msg, Toast.LENGTH_SHORT).show();
                                clickHolder.attention_ivbt_topuser.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        //取消关注
                        ServerFunction.userUnfollow(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), user_id, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                Log.e(TAG, "取关" + responseInfo.result);
                                FollowUser followUser = JsonUtil.parseJsonToBean(responseInfo.result, FollowUser.class);
                                if (followUser != null) {
                                    if (followUser.code == 1) {
                                        // Same background mapping as for a follow, but the
                                        // selected flag is cleared. The button stays hidden,
                                        // because it was hidden on tap and this branch does not
                                        // show it again.
                                        switch (followUser.data.is_following) {
                                            case 0:
                                                clickHolder.attention_ivbt_topuser.setBackgroundResource(R.drawable.attention_topuser);
                                                break;
                                            case 1:
                                                clickHolder.attention_ivbt_topuser.setBackgroundResource(R.drawable.attentioned_topuser);
                                                break;
                                            case 2:
                                                clickHolder.attention_ivbt_topuser.setBackgroundResource(R.drawable.eo_attention_topuser);
                                                break;
                                        }
                                        clickHolder.attention_ivbt_topuser.setSelected(false);
                                    }
                                }

                                // This toast appears for every response, whether it parsed or not;
                                // only the button state depends on code 1.
                                Toast.makeText(TopUserActivity.this, R.string.cancel_attention_success, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // On failure the button stays hidden, keeping its selected flag,
                                // because the tap already hid it.
                                Toast.makeText(getApplication(), R.string.cancel_attention_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });


            // Reads posts 0 through 5 without checking the size, so each user needs at least six
            // posts; a shorter list throws IndexOutOfBoundsException while the row is bound.
            String imageUrl_0 = mUsersBeans.get(position).posts.get(0).content;

            holder.sqiv_0.setImageUrl(imageUrl_0,imageLoader);

            String imageUrl_1 = mUsersBeans.get(position).posts.get(1).content;

            holder.sqiv_1.setImageUrl(imageUrl_1, imageLoader);

            String imageUrl_2 = mUsersBeans.get(position).posts.get(2).content;

            holder.sqiv_2.setImageUrl(imageUrl_2, imageLoader);

            String imageUrl_3 = mUsersBeans.get(position).posts.get(3).content;

            holder.sqiv_3.setImageUrl(imageUrl_3, imageLoader);

            String imageUrl_4 = mUsersBeans.get(position).posts.get(4).content;

            holder.sqiv_4.setImageUrl(imageUrl_4, imageLoader);

            String imageUrl_5 = mUsersBeans.get(position).posts.get(5).content;
            holder.sqiv_5.setImageUrl(imageUrl_5, imageLoader);

            // Returns the inflated or recycled view, now bound to this position.
            return convertView;
        }
    }

    /**
     * Holds the child views of one row layout, stored in the row's tag so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        RoundImageView iv_topuser_avatar;
        TextView tv_topuser_name;
        TextView tv_fans;
        TextView tv_likes;
        ImageButton attention_ivbt_topuser;

        SquareImageView sqiv_0;
        SquareImageView sqiv_1;
        SquareImageView sqiv_2;
        SquareImageView sqiv_3;
        SquareImageView sqiv_4;
        SquareImageView sqiv_5;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 统计页面
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
