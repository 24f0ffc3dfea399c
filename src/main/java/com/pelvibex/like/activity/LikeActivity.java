/*
 * Shows the signed-in user's notifications in a pull-to-refresh list, fetched from the server with
 * the stored session token. onCreate builds the views and sends the first request. Pulling down
 * clears the list and fetches again, while pulling up asks for more using the timestamp `next`
 * saved from the last reply. Every reply goes through MarkRequestCallBack, which parses the JSON,
 * appends entries to the shared list notesEntities, toggles the empty-state image and stops the
 * spinner. MarkAdapter draws each entry by its type string, and onItemClick uses the same type to
 * choose which screen to open.
 */
package com.pelvibex.like.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.domain.Notifications;
import com.pelvibex.like.ui.FlowLayout2;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.CommonUtil;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 被赞
 */
public class LikeActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Passed as the last argument of every ServerFunction request made here.
     */
    public static final String ID = "like";

    // 控件
    private PullToRefreshListView lv_notify;// 自定义ListView
    /**
     * Inner ListView of the pull-to-refresh wrapper. The adapter is set on this view, but the
     * item-click and refresh listeners are set on the wrapper lv_notify.
     */
    private ListView refreshableView;// 真实的ListView

    /**
     * Made visible when a successful reply leaves the list empty, or when the server answers with
     * a code other than 1. Hidden once the list has any entry.
     */
    private ImageView iv_notify_bg; // 如果没有提醒信息对应的背景图片
    private MarkAdapter markAdapter;// ListView适配器

    private static final String TAG = "LikeActivity";

    /**
     * Replaced by the parse result of every successful response; the callback checks it for null
     * before reading it.
     */
    private Notifications notification = new Notifications();
    private Notifications.DataEntity dataEntity;
    /**
     * The single list behind the adapter. refreshMore clears it, the callback appends to it, and
     * getView and onItemClick read it by index, so all of them must agree on its order.
     */
    private List<Notifications.DataEntity.NotificationsEntity> notesEntities = new ArrayList<Notifications.DataEntity.NotificationsEntity>();
    /**
     * Timestamp `ts` from the last reply with code 1. It starts at 0, so pulling up before any
     * such reply sends 0.
     */
    private long next = 0;
    /**
     * Right and bottom margin, in pixels, set on every tag chip added to a row.
     */
    public static final int margin = 20;

    private ImageButton btn_right;
    private TextView txt_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData uses refreshableView and lv_notify,
        // which initView looks up.
        setContentView(R.layout.frag_notification);

        initView();
        initData();

        btn_right.setOnClickListener(this);
        lv_notify.setOnItemClickListener(this);
    }

    // 初始化控件
    private void initView() {
        lv_notify = (PullToRefreshListView) findViewById(R.id.lv_notify);
        // 得到真正的listview
        refreshableView = lv_notify.getRefreshableView();
        iv_notify_bg = (ImageView) findViewById(R.id.iv_notify_bg);

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(R.string.message_liked);

        btn_right = (ImageButton) findViewById(R.id.btn_right);
        btn_right.setVisibility(View.VISIBLE);
    }

    // 初始化数据
    private void initData() {
        markAdapter = new MarkAdapter();
        refreshableView.setAdapter(markAdapter);
        // BOTH enables pull-down and pull-up, and onRefresh tells the two apart.
        lv_notify.setMode(PullToRefreshBase.Mode.BOTH);
        lv_notify.setOnRefreshListener(this);

        // 通知数据适配器
        if (markAdapter != null) {
            // The list is still empty at this point, so the adapter shows no rows until the first
            // reply arrives.
            markAdapter.notifyDataSetChanged();
        }

        // First page: the token is the stored SESSION_TOKEN value, or an empty string if none is
        // stored. The reply arrives in a new MarkRequestCallBack.
        ServerFunction.getMark(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                new MarkRequestCallBack<String>(), ID);
    }

    /**
     * Pull-down handler. Clearing first means the reply fills an empty list instead of adding to
     * the old rows. Notifying right away blanks the screen while the request is in flight.
     */
    private void refreshMore() {
        notesEntities.clear();

        // 刷新则清空
        if (markAdapter != null) {
            markAdapter.notifyDataSetChanged();
        }

        ServerFunction.getMark(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                new MarkRequestCallBack<String>(), ID);
    }

    /**
     * Pull-up handler. It sends `next` and does not clear, so the callback appends the returned
     * page after the rows already shown.
     */
    private void loadMore() {
        ServerFunction.getMarkMore(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                next, new MarkRequestCallBack<String>(), ID);
    }

    /**
     * ListView下拉刷新回调
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Header shown means the user pulled down and footer shown means the user pulled up. In
        // any other state the spinner is stopped with no request sent.
        if (refreshView.isHeaderShown()) {
            refreshMore();
        } else if (refreshView.isFooterShown()) {
            loadMore();
        } else {
            refreshView.onRefreshComplete();
        }
    }

    /**
     * One callback class serves the first load, refresh and load-more. It cannot tell which
     * request it answers, so it always appends.
     */
    class MarkRequestCallBack<T> extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {

            // Parses the raw JSON body into Notifications. The null check below covers a failed
            // parse.
            notification = JsonUtil.parseJsonToBean(responseInfo.result,
                    Notifications.class);
            Log.i(TAG, "onSuccess" + responseInfo.result);
            if (notification != null) {
                // Only code 1 counts as success. Any other code shows a toast and the empty-state
                // image and leaves the list unchanged.
                if (notification.code == 1) {
                    dataEntity = notification.data;
                    List<Notifications.DataEntity.NotificationsEntity> newEntities = dataEntity.notifications;
                    // The whole page is appended unless every one of its entries is already in the
                    // list, as judged by the entity's equals. For example, list [a,b] with page
                    // [b,c] becomes [a,b,b,c], and page [a] adds nothing. An empty page adds
                    // nothing, because containsAll of an empty list is true.
                    if (!notesEntities.containsAll(newEntities)) {
                        notesEntities
                                .addAll(newEntities);
                    }
                    // 判断是否有通知，有则隐藏背景图
                    if (notesEntities.size() == 0) {
                        iv_notify_bg.setVisibility(View.VISIBLE);
                    } else {
                        iv_notify_bg.setVisibility(View.GONE);
                    }
                    // 加载更多时使用的时间戳
                    next = dataEntity.ts;
                    markAdapter.notifyDataSetChanged();
                    lv_notify.onRefreshComplete();

                } else {
                    Toast.makeText(getApplication(), "服务器出问题了 QAQ",
                            Toast.LENGTH_SHORT).show();
                    iv_notify_bg.setVisibility(View.VISIBLE);
                }
            }
            // Runs on every path, including a null parse, so the spinner never stays stuck after a
            // response.
            lv_notify.onRefreshComplete();

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A failed request shows a toast and ends the spinner. The list and empty-state image
            // keep their current state.
            Toast.makeText(getApplication(), "出错了...", Toast.LENGTH_SHORT)
                    .show();
            lv_notify.onRefreshComplete();
        }

    }

    /**
     * 通知适配器
     */
    class MarkAdapter extends BaseAdapter {

        private ImageLoader imageLoader;

        /**
         * Builds the Volley ImageLoader that loads both avatars and post thumbnails for all rows,
         * using the application's request queue and BitmapCache.
         */
        public MarkAdapter() {
            ApplicationController instance = ApplicationController.getInstance();
            RequestQueue requestQueue = instance.getRequestQueue();
            imageLoader = new ImageLoader(requestQueue, BitmapCache.instance());

        }

        @Override
        public int getCount() {
            // The row count is the size of notesEntities. Any change to the list must be followed
            // by notifyDataSetChanged before the list is drawn again.
            return notesEntities != null ? notesEntities.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null and getItemId returns 0, so onItemClick reads notesEntities
            // directly instead of going through the adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            TextView tv;
            // Holder pattern: a row is inflated and its children looked up once, then kept in the
            // tag. A recycled row keeps whatever the last binding set, so each branch below must
            // reset every child it or another branch might have changed.
            if (convertView == null) {
                convertView = View.inflate(getApplication(),
                        R.layout.item_notification, null);
                vh = new ViewHolder();
                vh.iv_notify_avatar = (RoundImageView) convertView
                        .findViewById(R.id.iv_notify_avatar);
                vh.iv_notify = (ImageView) convertView
                        .findViewById(R.id.iv_notify);
                vh.tv_notify_content = (TextView) convertView
                        .findViewById(R.id.tv_notify_content);
                vh.tv_notify_time = (TextView) convertView
                        .findViewById(R.id.tv_notify_time);
                vh.iv_notify_post = (NetworkImageView) convertView
                        .findViewById(R.id.iv_notify_post);
                vh.tv_notify_type = (TextView) convertView
                        .findViewById(R.id.tv_notify_type);
                vh.ll_item_notify_tag = (FlowLayout2) convertView
                        .findViewById(R.id.ll_item_notify_tag);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            String url = notesEntities.get(position).user.avatar;
            vh.iv_notify_avatar.setImageUrl(url, imageLoader);
            // 判断用户认证类型显示认证标志
            switch (notesEntities.get(position).user.auth_type) {
                case 0:
                    vh.iv_notify_avatar.setAuthImage(RoundImageView.COMMON_USER);
                    break;
                case 1:
                    vh.iv_notify_avatar.setAuthImage(RoundImageView.AUTH_USER);
                    break;
                case 2:
                    vh.iv_notify_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
                    break;
                default:
                    break;
            }

            // A new listener is set on every bind and replaces the old one, so the click opens the
            // user of the entry currently shown in this row.
            vh.iv_notify_avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplication(),
                            UserCenterActivity.class);
                    intent.putExtra("user_id",
                            notesEntities.get(position).user.user_id);
                    startActivity(intent);
                }
            });

            // One params object is shared by all tag chips in this row. Each chip sets the same
            // margins again before it is added.
            LinearLayout.LayoutParams paramTag = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // 添加标签
            if (notesEntities.get(position).type.equals("MARK")) {
                vh.iv_notify.setBackgroundResource(R.drawable.notify_add_tag_new);
                vh.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
                vh.tv_notify_type.setText("添加了标签");
                vh.tv_notify_time.setText(CommonUtil
                        .getStandardDate(notesEntities.get(position).timestamp + ""));
                vh.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
                vh.ll_item_notify_tag.setVisibility(View.VISIBLE);
                vh.iv_notify_post.setVisibility(View.VISIBLE);
                // 添加标签
                vh.ll_item_notify_tag.removeAllViews();
                tv = new TextView(getApplication());
                // MARK shows only the first tag. If tags is null, the chip is still added, with no
                // text.
                if (notesEntities.get(position).tags != null) {
                    tv.setText(notesEntities.get(position).tags.get(0));
                }
                tv.setTextColor(Color.WHITE);
                tv.setBackgroundResource(R.drawable.tag_red_new);
                tv.setGravity(Gravity.CENTER);
                paramTag.setMargins(0, 0, margin, margin);
                vh.ll_item_notify_tag.addView(tv, paramTag);
            } else if (notesEntities.get(position).type.equals("LIKE")) {
                vh.iv_notify.setBackgroundResource(R.drawable.notify_praise_new);
                vh.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
                vh.tv_notify_type.setText("赞了标签");
                vh.tv_notify_time.setText(CommonUtil
                        .getStandardDate(notesEntities.get(position).timestamp + ""));
                vh.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
                vh.ll_item_notify_tag.setVisibility(View.VISIBLE);
                vh.iv_notify_post.setVisibility(View.VISIBLE);

                // 添加标签
                vh.ll_item_notify_tag.removeAllViews();
                if (notesEntities.get(position).tags != null) {
                    // LIKE adds one chip per tag. COMMENT and REPLY below repeat this same loop.
                    for (int i = 0; i < notesEntities.get(position).tags.size(); i++) {
                        tv = new TextView(getApplication());
                        tv.setText(notesEntities.get(position).tags.get(i));
                        tv.setTextColor(Color.WHITE);
                        tv.setGravity(Gravity.CENTER);
                        tv.setBackgroundResource(R.drawable.tag_red_new);
                        paramTag.setMargins(0, 0, margin, margin);
                        vh.ll_item_notify_tag.addView(tv, paramTag);
                    }
                }
            } else if (notesEntities.get(position).type.equals("FOLLOW")) {
                vh.iv_notify.setBackgroundResource(R.drawable.notify_add_friend_new);
                vh.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
                vh.tv_notify_type.setText("关注了你");
                vh.tv_notify_time.setText(CommonUtil
                        .getStandardDate(notesEntities.get(position).timestamp + ""));
                // INVISIBLE keeps the thumbnail's space in the layout, while GONE removes the tag
                // area from the layout.
                vh.iv_notify_post.setVisibility(View.INVISIBLE);
                vh.ll_item_notify_tag.setVisibility(View.GONE);
            } else if (notesEntities.get(position).type.equals("COMMENT")) {
                vh.iv_notify.setBackgroundResource(R.drawable.notify_comment_new);
                vh.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
                vh.tv_notify_type.setText("评论了你的标签");
                vh.tv_notify_time.setText(CommonUtil
                        .getStandardDate(notesEntities.get(position).timestamp + ""));
                vh.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
                vh.ll_item_notify_tag.setVisibility(View.VISIBLE);
                vh.iv_notify_post.setVisibility(View.VISIBLE);
                // 添加标签
                vh.ll_item_notify_tag.removeAllViews();
                if (notesEntities.get(position).tags != null) {
                    for (int i = 0; i < notesEntities.get(position).tags.size(); i++) {
                        tv = new TextView(getApplication());
                        tv.setText(notesEntities.get(position).tags.get(i));
                        tv.setTextColor(Color.WHITE);
                        tv.setGravity(Gravity.CENTER);
                        tv.setBackgroundResource(R.drawable.tag_red_new);
                        paramTag.setMargins(0, 0, margin, margin);
                        vh.ll_item_notify_tag.addView(tv, paramTag);
                    }
                }
            } else if (notesEntities.get(position).type.equals("REPLY")) {
                vh.iv_notify.setBackgroundResource(R.drawable.notify_reply_new);
                vh.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
                vh.tv_notify_type.setText("回复了你的评论");
                vh.tv_notify_time.setText(CommonUtil
                        .getStandardDate(notesEntities.get(position).timestamp + ""));
                vh.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
                vh.ll_item_notify_tag.setVisibility(View.VISIBLE);
                vh.iv_notify_post.setVisibility(View.VISIBLE);
                // 添加标签
                vh.ll_item_notify_tag.removeAllViews();
                if (notesEntities.get(position).tags != null) {
                    for (int i = 0; i < notesEntities.get(position).tags.size(); i++) {
                        tv = new TextView(getApplication());
                        tv.setText(notesEntities.get(position).tags.get(i));
                        tv.setTextColor(Color.WHITE);
                        tv.setGravity(Gravity.CENTER);
                        tv.setBackgroundResource(R.drawable.tag_red_new);
                        paramTag.setMargins(0, 0, margin, margin);
                        vh.ll_item_notify_tag.addView(tv, paramTag);
                    }
                }
            } else if (notesEntities.get(position).type.equals("POST_COMMENT")) { // 内容评论
                vh.iv_notify.setBackgroundResource(R.drawable.notify_comment_new);
                vh.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
                vh.tv_notify_type.setText("评论了你的内容");
                vh.tv_notify_time.setText(CommonUtil
                        .getStandardDate(notesEntities.get(position).timestamp + ""));
                vh.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
                vh.ll_item_notify_tag.setVisibility(View.VISIBLE);
                vh.iv_notify_post.setVisibility(View.VISIBLE);
                // 清空标签
                vh.ll_item_notify_tag.removeAllViews();
            } else if (notesEntities.get(position).type.equals("POST_REPLY")) { // 内容回复
                vh.iv_notify.setBackgroundResource(R.drawable.notify_reply_new);
                vh.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
                vh.tv_notify_type.setText("回复了你的评论");
                vh.tv_notify_time.setText(CommonUtil
                        .getStandardDate(notesEntities.get(position).timestamp + ""));
                vh.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
                vh.ll_item_notify_tag.setVisibility(View.VISIBLE);
                vh.iv_notify_post.setVisibility(View.VISIBLE);
                // 清空标签
                vh.ll_item_notify_tag.removeAllViews();
            } else {
                // Any other type gets the official icon, empty texts, a hidden thumbnail and no
                // tags.
                vh.iv_notify.setBackgroundResource(R.drawable.notify_official_new);
                vh.tv_notify_content.setText("");
                vh.tv_notify_type.setText("");
                vh.tv_notify_time.setText("");
                vh.iv_notify_post.setVisibility(View.INVISIBLE);
                vh.ll_item_notify_tag.removeAllViews();
                vh.ll_item_notify_tag.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Cached child views of one inflated row, stored as that row's tag.
         */
        class ViewHolder {
            RoundImageView iv_notify_avatar;
            ImageView iv_notify;
            TextView tv_notify_content;
            TextView tv_notify_time;
            NetworkImageView iv_notify_post;
            TextView tv_notify_type;
            FlowLayout2 ll_item_notify_tag;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The clicked position is one ahead of the list index: position 1 reads notesEntities
        // index 0. LIKE and MARK open the post only when it is a PHOTO. A null post or any other
        // post type does nothing.
        if (notesEntities.get(position - 1).type.equals("LIKE")
                || notesEntities.get(position - 1).type.equals("MARK")) {
            Bundle extras = new Bundle();
            if (notesEntities.get(position - 1).post != null)
                if (notesEntities.get(position - 1).post.type.equals("PHOTO")) {
                    // The post id is sent as a string, while the POST_COMMENT branch below sends
                    // post_id as an int.
                    extras.putString("postid",
                            notesEntities.get(position - 1).post.post_id + "");
                    extras.putString("post",
                            notesEntities.get(position - 1).post.preview);
                    extras.putString("avatar",
                            notesEntities.get(position - 1).post.user.avatar);
                    extras.putString("nickname",
                            notesEntities.get(position - 1).post.user.nickname);
                    extras.putString("likes",
                            notesEntities.get(position - 1).post.user.likes + "");
                    extras.putString("postuserid",
                            notesEntities.get(position - 1).post.user.user_id);

                    Intent intent = new Intent(getApplication(), PhotoDetailsActivity.class);
                    // The details screen receives its values as a Bundle stored under the key
                    // "post", not as separate extras.
                    intent.putExtra("post", extras);
                    startActivity(intent);
                }

        } else if (notesEntities.get(position - 1).type.equals("FOLLOW")) {
            Intent intent = new Intent(getApplication(),
                    UserCenterActivity.class);
            intent.putExtra("user_id",
                    notesEntities.get(position - 1).user.user_id);
            startActivity(intent);
        } else if (notesEntities.get(position - 1).type.equals("COMMENT")) {
            // COMMENT and REPLY both open the comment screen with only mark_id, passed in a Bundle
            // under "markid".
            Bundle extras = new Bundle();
            extras.putInt("markid",
                    notesEntities.get(position - 1).mark_id);
            Intent intent = new Intent(getApplication(),
                    CommentsDetailsActivity.class);
            intent.putExtra("markid", extras);
            startActivity(intent);
        } else if (notesEntities.get(position - 1).type.equals("REPLY")) {
            Bundle extras = new Bundle();
            extras.putInt("markid",
                    notesEntities.get(position - 1).mark_id);
            Intent intent = new Intent(getApplication(),
                    CommentsDetailsActivity.class);
            intent.putExtra("markid", extras);
            startActivity(intent);
        } else if (notesEntities.get(position - 1).type.equals("POST_COMMENT")) {
            // POST_COMMENT and POST_REPLY send identical bundles to the topic comments screen,
            // under the key "extras".
            Bundle extras = new Bundle();
            extras.putString("type", notesEntities.get(position - 1).post.type);
            extras.putString("avatar",
                    notesEntities.get(position - 1).post.user.avatar);
            extras.putString("nickname",
                    notesEntities.get(position - 1).post.user.nickname);
            // The creation time is formatted here, so the receiving screen gets a display string
            // rather than a raw timestamp.
            extras.putString(
                    "time",
                    CommonUtil.getStandardDate(notesEntities.get(position - 1).post.created
                            + ""));
            extras.putString("content", notesEntities.get(position - 1).post.content);
            extras.putInt("post_id", notesEntities.get(position - 1).post.post_id);
            extras.putInt("auth_type",
                    notesEntities.get(position - 1).post.user.auth_type);

            Intent intent = new Intent(getApplication(), TopicCommentsActivity.class);
            intent.putExtra("extras", extras);
            startActivity(intent);
        } else if (notesEntities.get(position - 1).type.equals("POST_REPLY")) {
            Bundle extras = new Bundle();
            extras.putString("type", notesEntities.get(position - 1).post.type);
            extras.putString("avatar",
                    notesEntities.get(position - 1).post.user.avatar);
            extras.putString("nickname",
                    notesEntities.get(position - 1).post.user.nickname);
            extras.putString(
                    "time",
                    CommonUtil.getStandardDate(notesEntities.get(position - 1).post.created
                            + ""));
            // Same fields as the POST_COMMENT branch above; a key change in one branch has to be
            // made in the other as well.
            extras.putString("content", notesEntities.get(position - 1).post.content);
            extras.putInt("post_id", notesEntities.get(position - 1).post.post_id);
            extras.putInt("auth_type",
                    notesEntities.get(position - 1).post.user.auth_type);

            Intent intent = new Intent(getApplication(), TopicCommentsActivity.class);
            intent.putExtra("extras", extras);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only btn_right is handled: it closes this screen. Any other view id is ignored.
        switch (v.getId()) {
            case R.id.btn_right:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing under TAG. It is paired with onPageEnd in onPause, so both calls must
        // use the same name.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page timing started in onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
