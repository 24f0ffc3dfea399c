package com.pelvibex.like.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.CommentActivity;
import com.pelvibex.like.activity.ConversationListActivity;
import com.pelvibex.like.activity.FollowActivity;
import com.pelvibex.like.activity.LikeActivity;
import com.pelvibex.like.activity.MainActivity;
import com.pelvibex.like.activity.MarkActivity;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.domain.UnreadCounts;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * The message tab of MainActivity (page 3). It lists the notification categories (likes,
 * comments, new fans, tags) with their unread counts, each opening its own list screen, and the
 * private chats. The counts are fetched whenever the page resumes, so a category read on its
 * screen shows no count on return; their sum also goes to the tab's badge.
 */
public class MessageFragmentNew extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "MessageFragmentNew";

    private TextView tv_msg_like_count;
    private TextView tv_msg_comment_count;
    private TextView tv_msg_follow_count;
    private TextView tv_msg_mark_count;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.frag_message_new, container, false);

        tv_msg_like_count = (TextView) view.findViewById(R.id.tv_msg_like_count);
        tv_msg_comment_count = (TextView) view.findViewById(R.id.tv_msg_comment_count);
        tv_msg_follow_count = (TextView) view.findViewById(R.id.tv_msg_follow_count);
        tv_msg_mark_count = (TextView) view.findViewById(R.id.tv_msg_mark_count);

        view.findViewById(R.id.rl_msg_like).setOnClickListener(this);
        view.findViewById(R.id.rl_msg_comment).setOnClickListener(this);
        view.findViewById(R.id.rl_msg_follow).setOnClickListener(this);
        view.findViewById(R.id.rl_msg_mark).setOnClickListener(this);
        view.findViewById(R.id.rl_msg_chat).setOnClickListener(this);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // the counts are loaded in onResume, which follows right after
    }

    @Override
    public void onResume() {
        super.onResume();
        ServerFunction.getNotificationUnread(ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
                new RequestCallBackUnread());
        MobclickAgent.onPageStart("MessageFragmentNew");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // the home pager keeps this page resumed, so its tab being shown reloads the counts here
        if (isVisibleToUser && isResumed()) ServerFunction.getNotificationUnread(
                ShareUtil.getStringData(context, "SESSION_TOKEN", ""), new RequestCallBackUnread());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageFragmentNew");
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_msg_like:
                intent = new Intent(context, LikeActivity.class);
                break;
            case R.id.rl_msg_comment:
                intent = new Intent(context, CommentActivity.class);
                break;
            case R.id.rl_msg_follow:
                intent = new Intent(context, FollowActivity.class);
                break;
            case R.id.rl_msg_mark:
                intent = new Intent(context, MarkActivity.class);
                break;
            case R.id.rl_msg_chat:
                intent = new Intent(context, ConversationListActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * A count of 0 hides its label.
     */
    private void showCount(TextView tv, int count) {
        if (count == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(String.valueOf(count));
            tv.setVisibility(View.VISIBLE);
        }
    }

    class RequestCallBackUnread extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            Log.i(TAG, responseInfo.result);
            UnreadCounts unread = JsonUtil.parseJsonToBean(responseInfo.result, UnreadCounts.class);
            if (unread == null || unread.code != 1 || unread.data == null || unread.data.count == null) {
                return;
            }
            UnreadCounts.DataEntity.CountEntity count = unread.data.count;
            showCount(tv_msg_like_count, count.like);
            showCount(tv_msg_comment_count, count.comment);
            showCount(tv_msg_follow_count, count.follow);
            showCount(tv_msg_mark_count, count.mark);

            // the same sum PushMessageService posts, so the badge follows at once
            Handler target = MainActivity.mHandlerForService;
            if (target != null) {
                target.sendMessage(target.obtainMessage(MainActivity.SERVICE_MESSAGE,
                        Integer.valueOf(count.like + count.comment + count.follow + count.mark)));
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Log.i(TAG, "getNotificationUnread: " + msg);
        }
    }
}
