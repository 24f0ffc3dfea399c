/*
 * Shows the user's notifications in a list that can be pulled from the top or the bottom, and
 * opens a matching screen when a row is tapped. The first load and every pull from the top call
 * refreshMore(), which empties notesEntities and requests the first page with the stored
 * SESSION_TOKEN. A pull from the bottom calls loadMore(), which sends the `next` cursor kept from
 * the last response. Both requests report to RequestCallBackNotification, which appends entries,
 * stores the new cursor and notifies MessageAdapter. The adapter and onItemClick both read
 * notesEntities by position and branch on each entry's type string.
 */
package com.pelvibex.like.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.activity.CommentsDetailsActivity;
import com.pelvibex.like.activity.PhotoDetailsActivity;
import com.pelvibex.like.activity.TopicCommentsActivity;
import com.pelvibex.like.activity.UserCenterActivity;
import com.pelvibex.like.base.BaseFragment;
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
 * Acts as its own list item click, tab touch and pull-to-refresh listener, so every piece of state
 * the callbacks need sits in the fields below.
 */
public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnTouchListener, PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Used as the log tag by both network callbacks.
     */
    public static final String TAG = "MessageFragment";
    /**
     * Right and bottom margin, in pixels, put around each tag chip that is added to a row's tag
     * layout.
     */
    public static final int margin = 20;

    /**
     * Replaced by each parsed response, and set to null when parsing fails.
     */
    private Notifications notification = new Notifications();
    private Notifications.DataEntity dataEntity;
    /**
     * Backing list for MessageAdapter and the source onItemClick reads from. A refresh clears it
     * and every successful response appends to it.
     */
    private List<Notifications.DataEntity.NotificationsEntity> notesEntities = new ArrayList<>();
    /**
     * Paging cursor. It starts at 0, is overwritten with the response's ts after each successful
     * load, and is sent by loadMore() to fetch the following page.
     */
    private long next = 0;
    /**
     * Bottom-tab button in the hosting activity, not in this fragment's layout.
     */
    private RadioButton rb_home_tab_message;
    private TextView txt_title;
    private PullToRefreshListView lv_notify;
    private MessageAdapter messageAdapte;
    private PullToRefreshLayout refresh_messageview;
    private ListView refreshableView;
    private ImageView iv_notify_bg;


    /**
     * Inflates the layout, wires the list and its adapter, and registers this fragment for item
     * clicks, pulls and touches on the message tab.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.frag_notification, container, false);

        // Looked up through getActivity() because the tab bar belongs to the activity's layout.
        rb_home_tab_message = (RadioButton) getActivity().findViewById(R.id.rb_home_tab_message);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText("消息提醒");
        lv_notify = (PullToRefreshListView) view.findViewById(R.id.lv_notify);
        // The inner ListView carries the adapter and click listener. Its position 0 is the pull
        // header, which onItemClick and onTouch allow for.
        refreshableView = lv_notify.getRefreshableView();
        iv_notify_bg = (ImageView) view.findViewById(R.id.iv_notify_bg);

        messageAdapte = new MessageAdapter();
        refreshableView.setAdapter(messageAdapte);

        // BOTH enables pulls from the top and from the bottom; onRefresh tells them apart with
        // isHeaderShown()/isFooterShown().
        lv_notify.setMode(PullToRefreshBase.Mode.BOTH);
        lv_notify.setOnRefreshListener(this);
        refreshableView.setOnItemClickListener(this);
        rb_home_tab_message.setOnTouchListener(this);

        // The proxy for (true, false) changes only the header labels; the proxy for (false, true)
        // below changes only the footer labels.
        ILoadingLayout startLabels = lv_notify.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");

        ILoadingLayout endLabels = lv_notify.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");

        return view;
    }

    /**
     * Starts with a full refresh so the list holds the first page as soon as the fragment's data
     * is set up.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        refreshMore();
    }

    /**
     * Marks the message tab as selected each time the fragment resumes, and opens an analytics
     * page session that onPause closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        rb_home_tab_message.setChecked(true);
        MobclickAgent.onPageStart("MessageFragment");
    }

    /**
     * Ends the analytics page session opened in onResume, under the same page name.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageFragment");
    }

    /**
     * Empties the list and redraws it before the request goes out, so no old rows remain while the
     * first page loads. The response is then appended to an empty list.
     */
    private void refreshMore() {
        notesEntities.clear();
        // Checks for an adapter that has not been created yet, so that no redraw is attempted on
        // it.
        if (messageAdapte != null) {
            messageAdapte.notifyDataSetChanged();
        }
        ServerFunction.getNotification(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), new RequestCallBackNotification());
    }

    /**
     * Asks for the page after `next` and leaves notesEntities as it is, so the callback appends
     * that page below the existing rows.
     */
    private void loadMore() {
        ServerFunction.getNotificationMore(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), next, new RequestCallBackNotification());
    }

    /**
     * Opens a screen chosen by the tapped entry's type. LIKE and MARK open the post's photo
     * details. FOLLOW opens the follower's user page. COMMENT and REPLY open the comment thread by
     * mark_id. POST_COMMENT and POST_REPLY open the topic comments of the post. Any other type
     * does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the pull-to-refresh header occupies the first list position
        position -= 1;
        // Numbers go into the bundle as strings through `+ ""`, while later branches use putInt,
        // so each receiving activity gets the key types it reads.
        if (notesEntities.get(position).type.equals("LIKE") || notesEntities.get(position).type.equals("MARK")) {
            Bundle bundle = new Bundle();
            bundle.putString("postid", notesEntities.get(position).post.post_id + "");
            bundle.putString("post", notesEntities.get(position).post.preview);
            bundle.putString("avatar", notesEntities.get(position).post.user.avatar);
            bundle.putString("nickname", notesEntities.get(position).post.user.nickname);
            bundle.putString("likes", notesEntities.get(position).post.user.likes + "");
            bundle.putString("postuserid", notesEntities.get(position).post.user.user_id);
            Intent intent = new Intent(context, PhotoDetailsActivity.class);
            intent.putExtra("post", bundle);
            startActivity(intent);
        } else if (notesEntities.get(position).type.equals("FOLLOW")) {
            Intent intent = new Intent(getActivity(), UserCenterActivity.class);
            intent.putExtra("user_id", notesEntities.get(position).user.user_id);
            startActivity(intent);
        } else if (notesEntities.get(position).type.equals("COMMENT")) {
            // COMMENT and REPLY send the same data: the mark_id inside a bundle that is itself
            // stored under the extra "markid".
            Bundle bundle = new Bundle();
            bundle.putInt("markid", notesEntities.get(position).mark_id);
            Intent intent = new Intent(getActivity(), CommentsDetailsActivity.class);
            intent.putExtra("markid", bundle);
            startActivity(intent);
        } else if (notesEntities.get(position).type.equals("REPLY")) {
            Bundle bundle = new Bundle();
            bundle.putInt("markid", notesEntities.get(position).mark_id);
            Intent intent = new Intent(getActivity(), CommentsDetailsActivity.class);
            intent.putExtra("markid", bundle);
            startActivity(intent);
        } else if (notesEntities.get(position).type.equals("POST_COMMENT")) {
            // The post's created value is converted with getStandardDate before it is sent, so the
            // receiving screen gets display-ready time text.
            Bundle extras = new Bundle();
            extras.putString("type", notesEntities.get(position).post.type);
            extras.putString("avatar", notesEntities.get(position).post.user.avatar);
            extras.putString("nickname", notesEntities.get(position).post.user.nickname);
            extras.putString("time", CommonUtil.getStandardDate(notesEntities.get(position).post.created+""));
            extras.putString("content", notesEntities.get(position).post.content);
            extras.putInt("post_id", notesEntities.get(position).post.post_id);
            extras.putInt("auth_type", notesEntities.get(position).post.user.auth_type);
            Intent intent = new Intent(context, TopicCommentsActivity.class);
            intent.putExtra("extras", extras);
            startActivity(intent);
        } else if (notesEntities.get(position).type.equals("POST_REPLY")) {
            Bundle extras = new Bundle();
            extras.putString("type", notesEntities.get(position).post.type);
            extras.putString("avatar", notesEntities.get(position).post.user.avatar);
            extras.putString("nickname", notesEntities.get(position).post.user.nickname);
            extras.putString("time", CommonUtil.getStandardDate(notesEntities.get(position).post.created+""));
            extras.putString("content", notesEntities.get(position).post.content);
            extras.putInt("post_id", notesEntities.get(position).post.post_id);
            extras.putInt("auth_type", notesEntities.get(position).post.user.auth_type);
            Intent intent = new Intent(context, TopicCommentsActivity.class);
            intent.putExtra("extras", extras);
            startActivity(intent);
        }
    }

    /**
     * Touching the message tab while it is already checked scrolls the list back to its first
     * entry. Index 1 is used because index 0 is the pull header. Returning false lets the radio
     * button still handle the touch as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (rb_home_tab_message.isChecked()) {
                    refreshableView.setSelection(1);
                    refreshableView.smoothScrollToPosition(1);
                }

                break;

            default:
                break;
        }
        return false;
    }

    /**
     * A pull shown at the top reloads from the first page, and a pull at the bottom fetches the
     * next page. If neither header nor footer is shown, the indicator is simply reset so it does
     * not keep spinning.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (refreshView.isHeaderShown()) {
            refreshMore();
        } else if (refreshView.isFooterShown()) {
            loadMore();
        } else {
            refreshView.onRefreshComplete();
        }
    }

    /**
     * Handles responses to both first-page and next-page requests. Since refreshMore() clears the
     * list before its request, appending here works for both cases.
     */
    class RequestCallBackNotification<T> extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // The parse result replaces the field, so later code sees only the latest response. A
            // null result skips every update except resetting the refresh indicator.
            notification = JsonUtil.parseJsonToBean(responseInfo.result, Notifications.class);
            Log.i(TAG, "onSuccess" + responseInfo.result);
            if (notification != null) {
                // Only code 1 updates the list; responses with any other code leave the list and
                // the cursor unchanged.
                if (notification.code == 1) {
                    dataEntity = notification.data;
                    List<Notifications.DataEntity.NotificationsEntity> newEntities = dataEntity.notifications;
                    // The page is appended only when some of its entries are not already in the
                    // list, as judged by the entity's equals. A page already present in full is
                    // skipped, and so is an empty page, since containsAll of an empty list is
                    // true.
                    if (!notesEntities.containsAll(newEntities)) {
                        notesEntities.addAll(newEntities);
                    }
                    // The background image is the empty-state view: it is shown when no entries
                    // are loaded and hidden once at least one is.
                    if (notesEntities.size() == 0) {
                        iv_notify_bg.setVisibility(View.VISIBLE);
                    } else {
                        iv_notify_bg.setVisibility(View.GONE);
                    }
                    // Stores the server's ts as the cursor for the next loadMore(), even when the
                    // page was not appended.
                    next = dataEntity.ts;
                    messageAdapte.notifyDataSetChanged();
                }
            }
            // the refresh indicator is reset after every response, whatever its code
            lv_notify.onRefreshComplete();
        }

        /**
         * Any network failure shows a toast and stops the indicator. The empty-state image appears
         * only if no rows were loaded before, so rows from earlier pages stay on screen.
         */
        @Override
        public void onFailure(HttpException error, String msg) {
            Log.i(TAG, "onFailure" + msg);
            if (notesEntities.size() == 0) {
                iv_notify_bg.setVisibility(View.VISIBLE);
            }
            Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
            lv_notify.onRefreshComplete();
        }
    }

    /**
     * Builds one row per entry of notesEntities. Its avatar and post thumbnails load through a
     * Volley ImageLoader that uses the application's shared request queue and BitmapCache.
     */
    class MessageAdapter extends BaseAdapter {
        /**
         * Holds the most recently created tag chip; it is reassigned for every chip, so it carries
         * no state between rows.
         */
        private TextView tv;
        private ImageLoader imageLoader;

        public MessageAdapter() {
            ApplicationController applicationController = ApplicationController.getInstance();
            RequestQueue queue = applicationController.getRequestQueue();
            BitmapCache cache = BitmapCache.instance();
            imageLoader = new ImageLoader(queue, cache);
        }

        @Override
        public int getCount() {
            return notesEntities.size();
        }

        /**
         * Returns null and id 0 for every position; click handling reads notesEntities directly by
         * position instead of going through the adapter.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled through the ViewHolder, so each type branch sets every icon, text and
         * visibility it uses again. Each branch that shows tags clears the tag layout first, so
         * chips left from an earlier row are not kept.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_notification, null);
                holder = new ViewHolder();
                holder.iv_notify_avatar = (RoundImageView) convertView.findViewById(R.id.iv_notify_avatar);
                holder.iv_notify = (ImageView) convertView.findViewById(R.id.iv_notify);
                holder.tv_notify_content = (TextView) convertView.findViewById(R.id.tv_notify_content);
                holder.tv_notify_time = (TextView) convertView.findViewById(R.id.tv_notify_time);
                holder.iv_notify_post = (NetworkImageView) convertView.findViewById(R.id.iv_notify_post);
                holder.tv_notify_type = (TextView) convertView.findViewById(R.id.tv_notify_type);
                holder.ll_item_notify_tag = (FlowLayout2) convertView.findViewById(R.id.ll_item_notify_tag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String url = notesEntities.get(position).user.avatar;
            holder.iv_notify_avatar.setImageUrl(url, imageLoader);
            // Auth types 0, 1 and 2 select the common, authenticated-user and company badge. Any
            // other value sets nothing, so the row keeps whatever badge its recycled view last
            // had.
            switch (notesEntities.get(position).user.auth_type) {
            case 0:
                holder.iv_notify_avatar.setAuthImage(RoundImageView.COMMON_USER);
                break;
            case 1:
                holder.iv_notify_avatar.setAuthImage(RoundImageView.AUTH_USER);
                break;
            case 2:
                holder.iv_notify_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
                break;
            default:
                break;
            }
            // A single LayoutParams is shared by every chip added to this row, so every chip gets
            // the same margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // MARK rows show only the first tag. A chip is added even when tags is null, and in
            // that case it has no text.
            if (notesEntities.get(position).type.equals("MARK")) {
                holder.iv_notify.setBackgroundResource(R.drawable.notify_add_tag_new);
                holder.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
                holder.tv_notify_type.setText("添加了标签");
                holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
                holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
                holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
                holder.iv_notify_post.setVisibility(View.VISIBLE);

                holder.ll_item_notify_tag.removeAllViews();
                tv = new TextView(getActivity());
                if (notesEntities.get(position).tags != null) {
                    tv.setText(notesEntities.get(position).tags.get(0));
                }
                tv.setTextColor(Color.WHITE);
                tv.setBackgroundResource(R.drawable.tag_red_new);
                tv.setGravity(Gravity.CENTER);
                params.setMargins(0, 0, margin, margin);

                holder.ll_item_notify_tag.addView(tv, params);
            } else if (notesEntities.get(position).type.equals("LIKE")) {
                holder.iv_notify.setBackgroundResource(R.drawable.notify_praise_new);
                holder.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
                holder.tv_notify_type.setText("赞了标签");
                holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
                holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
                holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
                holder.iv_notify_post.setVisibility(View.VISIBLE);
                holder.ll_item_notify_tag.removeAllViews();
                // LIKE, COMMENT and REPLY rows add one white, centred chip per tag, in list order.
                // A null tags list leaves the cleared layout visible but empty.
                if (notesEntities.get(position).tags != null) {
                    for (int i = 0; i < notesEntities.get(position).tags.size(); i++) {
                        tv = new TextView(getActivity());
                        tv.setText(notesEntities.get(position).tags.get(i));
                        tv.setTextColor(Color.WHITE);
                        tv.setGravity(Gravity.CENTER);
                        tv.setBackgroundResource(R.drawable.tag_red_new);
                        params.setMargins(0, 0, margin, margin);

                        holder.ll_item_notify_tag.addView(tv, params);
                    }
                }

            } else if (notesEntities.get(position).type.equals("FOLLOW")) {
                holder.iv_notify.setBackgroundResource(R.drawable.notify_add_friend_new);
                holder.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
                holder.tv_notify_type.setText("关注了你");
                holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
                holder.iv_notify_post.setVisibility(View.INVISIBLE);
                holder.ll_item_notify_tag.setVisibility(View.GONE);

            } else if (notesEntities.get(position).type.equals("COMMENT")) {
                holder.iv_notify.setBackgroundResource(R.drawable.notify_comment_new);
                holder.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
                holder.tv_notify_type.setText("评论了你的标签");
                holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
                holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
                holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
                holder.iv_notify_post.setVisibility(View.VISIBLE);

                holder.ll_item_notify_tag.removeAllViews();
                if (notesEntities.get(position).tags != null) {
                    for (int i = 0; i < notesEntities.get(position).tags.size(); i++) {
                        tv = new TextView(getActivity());
                        tv.setText(notesEntities.get(position).tags.get(i));
                        tv.setTextColor(Color.WHITE);
                        tv.setGravity(Gravity.CENTER);
                        tv.setBackgroundResource(R.drawable.tag_red_new);
                        params.setMargins(0, 0, margin, margin);

                        holder.ll_item_notify_tag.addView(tv, params);
                    }
                }
            } else if (notesEntities.get(position).type.equals("REPLY")) {
                holder.iv_notify.setBackgroundResource(R.drawable.notify_reply_new);
                holder.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
                holder.tv_notify_type.setText("回复了你的评论");
                holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp+""));
                holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
                holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
                holder.iv_notify_post.setVisibility(View.VISIBLE);

                holder.ll_item_notify_tag.removeAllViews();
                if (notesEntities.get(position).tags != null) {
                    for (int i = 0; i < notesEntities.get(position).tags.size(); i++) {
                        tv = new TextView(getActivity());
                        tv.setText(notesEntities.get(position).tags.get(i));
                        tv.setTextColor(Color.WHITE);
                        tv.setGravity(Gravity.CENTER);
                        tv.setBackgroundResource(R.drawable.tag_red_new);
                        params.setMargins(0, 0, margin, margin);

                        holder.ll_item_notify_tag.addView(tv, params);
                    }
                }
            } else if (notesEntities.get(position).type.equals("POST_COMMENT")) {
                holder.iv_notify.setBackgroundResource(R.drawable.notify_comment_new);
                holder.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
                holder.tv_notify_type.setText("评论了你的内容");
                holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp+""));
                holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
                holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
                holder.iv_notify_post.setVisibility(View.VISIBLE);
                holder.ll_item_notify_tag.removeAllViews();
            } else if (notesEntities.get(position).type.equals("POST_REPLY")) {
                holder.iv_notify.setBackgroundResource(R.drawable.notify_reply_new);
                holder.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
                holder.tv_notify_type.setText("回复了你的评论");
                holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp+""));
                holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
                holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
                holder.iv_notify_post.setVisibility(View.VISIBLE);
                holder.ll_item_notify_tag.removeAllViews();
            } else {
                holder.iv_notify.setBackgroundResource(R.drawable.notify_official_new);
                holder.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
                holder.tv_notify_type.setText("");
                holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
                holder.iv_notify_post.setVisibility(View.INVISIBLE);
                holder.ll_item_notify_tag.removeAllViews();
                holder.ll_item_notify_tag.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Caches the row's child views once per inflated row so that recycled rows skip the
         * findViewById lookups.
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
}
