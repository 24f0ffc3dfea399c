/*
 * Shows a paged list of posts for the host activity's tag. Posts are fetched through
 * ServerFunction and bound by an inner BaseAdapter as photo or text bodies with up to three
 * comment previews. initView builds the views, registers with EventBus and creates the handler.
 * initData then loads the first page on every resume and on a matching EventBus message, and a
 * pull-up calls loadMore with the stored next cursor. Tapping a row's share icon copies that row's
 * id and type into fragment fields and opens a menu that deletes, reports or shares. WeChat shares
 * first fetch a bitmap on a worker thread and pass it back through MyHandler.
 */
package com.pelvibex.like.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.activity.PhotoDetailsActivity;
import com.pelvibex.like.activity.SearchResultActivity2;
import com.pelvibex.like.activity.TopicCommentsActivity;
import com.pelvibex.like.activity.UserCenterActivity;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.bean.EventMessage;
import com.pelvibex.like.domain.SearchResultPostInfo;
import com.pelvibex.like.ui.ReportPopupWindow;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.ui.ShareTopicPopupWindow;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.CommonUtil;
import com.pelvibex.like.utils.ImageTools;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.pelvibex.like.utils.ShareUtils;
import com.sina.weibo.sdk.api.TextObject;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Keeps the loaded posts in posts and the paging cursor in next. The adapter reads posts directly,
 * so each change to the list is followed by mAdapter.notifyDataSetChanged inside the request
 * callbacks.
 */
public class SearchResultListFragment extends BaseFragment{

    /**
     * Message.what that getShareBitmap sends and MyHandler.handleMessage matches. Both sides must
     * use this same value, or a fetched bitmap is never shared.
     */
    protected static final int LOAD_BITMAP_SUCCESS = 10;
    private ListView mListView;
    private PullToRefreshLayout mPullLayout;
    private static final String TAG = "SearchResultListFragment";
    private ShareUtils mShareUtils;
    /**
     * Created in initView with the no-argument Handler constructor, so its messages run on the
     * looper of the thread that ran initView.
     */
    private MyHandler mHandler;

    /**
     * postid, type and share_url are copied from a row when its share icon or a share menu item is
     * tapped, and are read later by the menu and report handlers. postid holds the numeric post_id
     * as text and is turned back into an int with Integer.parseInt when a delete or report is
     * sent.
     */
    protected String postid;
    protected String type;
    /**
     * Written by getView for every row it binds and again on each share tap, so between taps it
     * reflects whichever row was bound or tapped most recently.
     */
    public boolean isOwnPost = false;
    private ShareTopicPopupWindow menuWindow;
    private SearchResultListFragment.SearchResultListAdapter mAdapter;
    private ImageLoader imageLoader;
    private ImageView mImageView;//如果数据为空时没背景图片
    private SearchResultActivity2 activity;

    /**
     * Static reference to the most recent instance made by newInstance. onDestroy clears it only
     * when it still points at the fragment being destroyed.
     */
    private static SearchResultListFragment sInstance;

    public static SearchResultListFragment newInstance() {
        sInstance = new SearchResultListFragment();
        return sInstance;
    }

    /**
     * Backing list for the adapter. The first-page load replaces it and loadMore appends to it;
     * getView indexes it by position.
     */
    private List<SearchResultPostInfo.DataEntity.PostsEntity> posts = new ArrayList<SearchResultPostInfo.DataEntity.PostsEntity>();
    private SearchResultPostInfo postInfo;
    private SearchResultPostInfo.DataEntity data;
    /**
     * Paging cursor copied from the last accepted reply's data.next. A value of 0 means there is
     * no further page, so loadMore ends the pull-up at once without sending a request.
     */
    private long next = 0;
    /**
     * A new report popup is built for each report tap on someone else's post, and
     * reportItemsOnClick dismisses it before it reads the chosen reason.
     */
    private ReportPopupWindow reportWindow;

    /**
     * Set by the share menu before any share starts. MyHandler reads it later when the fetched
     * bitmap arrives, so it must be assigned before getShareBitmap is called.
     */
    protected String share_url;
    /**
     * Must run before initData or loadMore, which use activity, mAdapter, mPullLayout and
     * mImageView set here. The host activity must be a SearchResultActivity2, or the cast throws
     * ClassCastException.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_search_result_list, null);
        // Paired with the unregister in onDestroy. Without this registration, onEventMainThread is
        // never called and a successful send does not reload the list.
        EventBus.getDefault().register(this);
        activity = (SearchResultActivity2)getActivity();
        mHandler = new MyHandler(activity);
        mShareUtils = new ShareUtils(activity);
        mPullLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_refrsh_listlayout);
        mListView = (ListView) mPullLayout.getPullableView();
        // Only the pull-up gesture is used, for loading more. Pull-down refresh stays off here and
        // is switched off again in MyPullListener.onRefresh.
        mPullLayout.setPullDownEnable(false);
        mPullLayout.setOnPullListener(new MyPullListener());
        // The adapter's field initializer reads activity, so activity must already be assigned
        // above before this constructor runs.
        mAdapter = new SearchResultListFragment.SearchResultListAdapter();
        mListView.setAdapter(mAdapter);

        mImageView = (ImageView) view.findViewById(R.id.topic_null_backgroud);
        return view;
    }

    /**
     * Overload without arguments, used by onResume and by the EventBus handler to reload the first
     * page.
     */
    public void initData(){
        initData(null);
    }

    /**
     * Requests the first page for activity.tag, using the stored SESSION_TOKEN or an empty string
     * when none is stored. The savedInstanceState argument is not read.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

        ServerFunction.getTopicListFirst(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), activity.tag, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The list changes only when the reply parses to a non-null object whose code is 1
                // and whose data is not null. Any other reply leaves posts untouched.
                postInfo = JsonUtil.parseJsonToBean(responseInfo.result, SearchResultPostInfo.class);
                L.i(TAG, responseInfo.result);
                if (postInfo != null) {
                    data = postInfo.data;
                    if (postInfo.code == 1) {
                        if (data != null) {
                            List<SearchResultPostInfo.DataEntity.PostsEntity> newposts = data.posts;
                            // The list is replaced only when it does not already hold every post
                            // of the new page. If it already contains them all, including when the
                            // page is empty, the current list is kept, which may include posts
                            // appended by loadMore. next is reset to this page's cursor in both
                            // cases.
                            if (!posts.containsAll(newposts)) {
                                posts.clear();
                                posts.addAll(data.posts);
                            }
                            next = data.next;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Runs after each successful HTTP reply, even one that did not parse or had
                // another code, so the empty-state image always matches the current list size.
                if (posts.size()==0){
                    mImageView.setVisibility(View.VISIBLE);
                }else{
                    mImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request only shows a toast; the list, next and the empty-state image
                // keep their previous state.
                Toast.makeText(activity, "Fail to get TopicListInfo!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 上拉去加载更多
     */
    public void loadMore() {
        // A next of 0 means no more pages, which happens either because the server returned 0 or
        // because no first page has been accepted yet. In that case the else branch finishes the
        // pull-up immediately.
        if (next!=0){
            // Sends the saved cursor so the server returns the page that follows the last one
            // received.
            ServerFunction.getTopicListMore(ShareUtil.getStringData(context, "SESSION_TOKEN", ""),activity.tag,next, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    postInfo = JsonUtil.parseJsonToBean(responseInfo.result, SearchResultPostInfo.class);
                    L.i(TAG, responseInfo.result);
                    if (postInfo != null) {
                        data = postInfo.data;
                        if (postInfo.code == 1) {
                            if (data != null) {
                                List<SearchResultPostInfo.DataEntity.PostsEntity> newposts = data.posts;
                                // A page is appended only when at least one of its posts is
                                // missing from the list. For example, with [A,B] loaded, a
                                // repeated page [A,B] is skipped, while [C,D] gives [A,B,C,D].
                                if (!posts.containsAll(newposts)) {
                                    posts.addAll(data.posts);
                                }
                                // The cursor advances even when the page was skipped as already
                                // present, so the next pull-up asks for the page after it.
                                next = data.next;
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Ends the pull-up state after every reply.
                    mPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(activity, "Fail to get More-PostInfo!", Toast.LENGTH_SHORT).show();
                    // Ends the pull-up with FAIL so the footer reports failure; next is unchanged,
                    // so another pull-up retries the same cursor.
                    mPullLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            });
        } else {
            // Ends the pull-up state at once because there is nothing to fetch; otherwise the
            // footer would keep showing loading.
            mPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the Umeng page timing opened by onPageStart in onResume; the two must use the
        // same page name.
        MobclickAgent.onPageEnd("SearchResultListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page on every resume, so returning from a detail or comments screen
        // shows fresh data.
        initData();
        MobclickAgent.onPageStart("SearchResultListFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets ShareUtils release its Tencent share resources before the fragment goes away.
        mShareUtils.onTencentDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the static reference only when it is this fragment. If newInstance has since made
        // a newer one, destroying an older fragment does not drop the newer reference.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    /**
     * greenrobot EventBus calls methods with this name on the main thread. Only a message exactly
     * equal to "Sent successfully" reloads the first page; any other message is ignored.
     */
    public void onEventMainThread(EventMessage event){
        if (event.getMsg().equals("Sent successfully")){
            initData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to ShareUtils so the Tencent share SDK can finish its callback
        // flow.
        mShareUtils.onTencentActivityResult(requestCode, resultCode, data);
    }
    /**
     * 获取有缩略图的分享图片
     */
    private void getShareBitmap(final String url, final int model) {
        // Runs the fetch on a new thread and hands the Bitmap and the share scene to MyHandler in
        // one Message. If getImage throws, the stack trace is printed and no message is sent, so
        // no share happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = ImageTools.getImage(url);
                    Message msg = new Message();
                    msg.obj = bitmap;
                    Bundle b = new Bundle();
                    // The scene value travels in the Bundle under "model" so that handleMessage
                    // can choose the WeChat target.
                    b.putInt("model", model);
                    msg.setData(b);
                    msg.what = LOAD_BITMAP_SUCCESS;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Receives fetched bitmaps from getShareBitmap and starts the WeChat share. It runs on the
     * looper of the thread that created it in initView.
     */
    public class MyHandler extends Handler {

        Context context;
        WeakReference<Context> mActivityReference;

        MyHandler(Activity activity) {
            context = activity;
            mActivityReference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_BITMAP_SUCCESS:
                    // msg.obj carries the Bitmap that getShareBitmap fetched.
                    final Bitmap bitmap = (Bitmap) msg.obj;
                    int model = msg.getData().getInt("model");
                    HashMap<String, String> map = new HashMap<>();
                    // share_url was set by the share menu before the fetch began, so it belongs to
                    // the post that was tapped.
                    map.put("Url", share_url);
                    map.put("title", "我从like分享了一条有意思的内容");
                    map.put("text", "我从like分享了一条有意思的内容");
                    map.put("description", "新版like支持发布文字内容啦～快来试试咯～");
                    // Session and timeline scenes both go to ShareToWechat with their scene value.
                    // Any other value recycles the bitmap, since nothing else will use it.
                    switch (model) {
                        case SendMessageToWX.Req.WXSceneSession:
                            mShareUtils.ShareToWechat(model, bitmap, map);
                            break;
                        case SendMessageToWX.Req.WXSceneTimeline:
                            mShareUtils.ShareToWechat(model, bitmap, map);
                            break;
                        default:
                            bitmap.recycle();
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Pull gestures from the PullToRefreshLayout. Pull-down is kept off, and pull-up pages in more
     * posts.
     */
    public class MyPullListener implements PullToRefreshLayout.OnPullListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Turns pull-down off again so that a refresh gesture cannot start first-page loads
            // from here.
            pullToRefreshLayout.setPullDownEnable(false);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // loadMore always ends with refreshFinish, whether it succeeds, fails or finds no next
            // page, so the footer never stays in the loading state.
            loadMore();
        }
    }

    /**
     * Handles the reply to a delete request, showing the success toast only when the reply's code
     * reads as "1".
     */
    class RequestCallBackPostDeleteInfo extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            L.i(TAG, responseInfo.result);
            try {
                JSONObject jsonObject = new JSONObject(responseInfo.result);
                // Android's org.json getString turns a numeric value into text, so both 1 and "1"
                // match. A missing code throws JSONException, which is printed, and no toast is
                // shown.
                if (jsonObject.getString("code").equals("1")) {
                    Toast.makeText(activity, R.string.share_del_success,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.share_del_fail,
							Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(HttpException error, String msg) {
            Toast.makeText(activity, R.string.fail_to_col_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the reply to a report request. Only a code of "1" gives feedback; any other code is
     * silent.
     */
    class RequestCallBackPostReportInfo extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            L.i(TAG, responseInfo.result);
            try {
                JSONObject jsonObject = new JSONObject(responseInfo.result);
                if (jsonObject.getString("code").equals("1")) {
                    Toast.makeText(activity, "感谢您的举报",
                            Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Toast.makeText(activity, R.string.fail_to_col_network, Toast.LENGTH_SHORT).show();
        }
    }

    // 为弹出窗口实现监听类
    private View.OnClickListener reportItemsOnClick = new View.OnClickListener() {

        // Runs when a reason button in the report popup is tapped. It reads the label of that
        // button and sends a report for the post whose id was saved by the last share tap.
        @Override
        public void onClick(final View v) {
            // Dismissed before the switch, so the popup closes whichever button was tapped.
            reportWindow.dismiss();
            // Stays null when the id matches none of the seven reason buttons, and the report
            // request is still sent with that null reason.
            String reason = null;
            switch (v.getId()) {
                case R.id.bt_report_Selftimer:
                    reason=reportWindow.getText(R.id.bt_report_Selftimer);
                    break;
                case R.id.bt_report_Advertising:
                    reason=reportWindow.getText(R.id.bt_report_Advertising);
                    break;
                case R.id.bt_report_Porn:
                    reason=reportWindow.getText(R.id.bt_report_Porn);
                    break;
                case R.id.bt_report_Rumor:
                    reason=reportWindow.getText(R.id.bt_report_Rumor);
                    break;
                case R.id.bt_report_Marketing:
                    reason=reportWindow.getText(R.id.bt_report_Marketing);
                    break;
                case R.id.bt_report_Insult:
                    reason=reportWindow.getText(R.id.bt_report_Insult);
                    break;
                case R.id.bt_report_Infringement:
                    reason=reportWindow.getText(R.id.bt_report_Infringement);
                    break;
                default:
                    break;
            }
            // Integer.parseInt(postid) relies on postid having been set by a share tap. A null or
            // non-numeric postid throws NumberFormatException here.
            ServerFunction.postReport(ShareUtil.getStringData(activity.getApplication(),
                    "SESSION_TOKEN", ""),reason, Integer.parseInt(postid), new RequestCallBackPostReportInfo());
        }
    };

    /**
     * Binds posts to rows. It holds no data of its own and reads the fragment's posts, imageLoader
     * and activity fields.
     */
    public class SearchResultListAdapter extends BaseAdapter {

        /**
         * Built from the application context when the adapter is created, so activity must not be
         * null at that point.
         */
        private LayoutInflater li = (LayoutInflater) activity.getApplication()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        /**
         * Assigns the fragment's imageLoader, backed by the app-wide Volley RequestQueue and the
         * shared BitmapCache. getView uses it for avatars and photos, so it exists before the
         * first row is bound.
         */
        public SearchResultListAdapter() {
            ApplicationController instance = ApplicationController.getInstance();
            RequestQueue queue = instance.getRequestQueue();
            imageLoader = new ImageLoader(queue, BitmapCache.instance());
        }

        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Object getItem(int position) {
            return posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids change whenever posts is cleared or replaced.
            return position;
        }

        /**
         * Scratch value for the photo height in pixels, recomputed for each PHOTO row in getView.
         */
        private int desHight;
        /**
         * Reuses a recycled row through its ViewHolder when one is given, then sets comment
         * visibility, click handlers, avatar, badge and body for the post at position. comments
         * must hold at least min(total_comments, 3) entries, because indexes 0 to 2 are read
         * whenever total_comments is above 0, 1 and 2.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row: looks up every child once and stores it in a ViewHolder, so recycled
            // rows skip findViewById.
            if (view == null) {
                holder = new ViewHolder();
                view = li.inflate(R.layout.item_search_result_list, null);
                holder.iv_user_avatar = (RoundImageView) view.findViewById(R.id.iv_user_avatar);
                holder.tv_topic_user_name = (TextView) view.findViewById(R.id.tv_topic_user_name);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.iv_photo = (NetworkImageView) view.findViewById(R.id.iv_photo);
                holder.layout_text = (LinearLayout) view.findViewById(R.id.layout_text);
                holder.dividing_line_top = (ImageView) view.findViewById(R.id.dividing_line_top);
                holder.dividing_line_bottom = (ImageView) view.findViewById(R.id.dividing_line_bottom);
                holder.tv_photo_text = (TextView) view.findViewById(R.id.tv_photo_text);
                holder.tv_more_commnets = (TextView) view.findViewById(R.id.tv_more_commnets);
                holder.layout_1 = (LinearLayout) view.findViewById(R.id.layout_1);
                holder.tv_comment_1_user = (TextView) view.findViewById(R.id.tv_comment_1_user);
                holder.tv_comment_1 = (TextView) view.findViewById(R.id.tv_comment_1);
                holder.layout_2 = (LinearLayout) view.findViewById(R.id.layout_2);
                holder.tv_comment_2_user = (TextView) view.findViewById(R.id.tv_comment_2_user);
                holder.tv_comment_2 = (TextView) view.findViewById(R.id.tv_comment_2);
                holder.layout_3 = (LinearLayout) view.findViewById(R.id.layout_3);
                holder.tv_comment_3_user = (TextView) view.findViewById(R.id.tv_comment_3_user);
                holder.tv_comment_3 = (TextView) view.findViewById(R.id.tv_comment_3);
                holder.layout_bottom = (RelativeLayout) view.findViewById(R.id.layout_bottom);
                holder.layout_comments = (RelativeLayout) view.findViewById(R.id.layout_comments);

                // On a fresh row, comment slots are opened by total_comments only when comments is
                // not null; otherwise they keep the visibility set in the layout. For example, 2
                // opens slots 1 and 2, and 4 opens all three plus the read-all line.
                if (posts.get(position).comments!=null){
                    int len = posts.get(position).total_comments;
                    if (len>0){
                        holder.layout_1.setVisibility(View.VISIBLE);
                        holder.tv_comment_1_user.setVisibility(View.VISIBLE);
                        holder.tv_comment_1.setVisibility(View.VISIBLE);
                        if (len>1){
                            holder.layout_2.setVisibility(View.VISIBLE);
                            holder.tv_comment_2_user.setVisibility(View.VISIBLE);
                            holder.tv_comment_2.setVisibility(View.VISIBLE);
                            if (len>2){
                                holder.layout_3.setVisibility(View.VISIBLE);
                                holder.tv_comment_3_user.setVisibility(View.VISIBLE);
                                holder.tv_comment_3.setVisibility(View.VISIBLE);
                                if (len>3){
                                    holder.tv_more_commnets.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }

                holder.iv_topic_share = (ImageView) view.findViewById(R.id.iv_topic_share);
                // The holder is stored as the view tag so the recycled branch can read it back
                // with getTag.
                view.setTag(holder);// 将视图持有者保存到convertView中
            }else{
                // On a recycled row, each level is made visible only when len passes its threshold
                // and its user label is not currently shown. Otherwise that level and every later
                // level are set to GONE, and a later check can still show a later level again.
                holder = (ViewHolder) view.getTag();
                int len = posts.get(position).total_comments;
                if (len>0&&!holder.tv_comment_1_user.isShown()) {
                    holder.layout_1.setVisibility(View.VISIBLE);
                    holder.tv_comment_1_user.setVisibility(View.VISIBLE);
                    holder.tv_comment_1.setVisibility(View.VISIBLE);
                }else{
                    holder.layout_1.setVisibility(View.GONE);
                    holder.tv_comment_1_user.setVisibility(View.GONE);
                    holder.tv_comment_1.setVisibility(View.GONE);
                    holder.layout_2.setVisibility(View.GONE);
                    holder.tv_comment_2_user.setVisibility(View.GONE);
                    holder.tv_comment_2.setVisibility(View.GONE);
                    holder.layout_3.setVisibility(View.GONE);
                    holder.tv_comment_3_user.setVisibility(View.GONE);
                    holder.tv_comment_3.setVisibility(View.GONE);
                    holder.tv_more_commnets.setVisibility(View.GONE);
                }
                if (len>1&&!holder.tv_comment_2_user.isShown()) {
                    holder.layout_2.setVisibility(View.VISIBLE);
                    holder.tv_comment_2_user.setVisibility(View.VISIBLE);
                    holder.tv_comment_2.setVisibility(View.VISIBLE);
                }else{
                    holder.layout_2.setVisibility(View.GONE);
                    holder.tv_comment_2_user.setVisibility(View.GONE);
                    holder.tv_comment_2.setVisibility(View.GONE);
                    holder.layout_3.setVisibility(View.GONE);
                    holder.tv_comment_3_user.setVisibility(View.GONE);
                    holder.tv_comment_3.setVisibility(View.GONE);
                    holder.tv_more_commnets.setVisibility(View.GONE);
                }
                if (len>2&&!holder.tv_comment_3_user.isShown()) {
                    holder.layout_3.setVisibility(View.VISIBLE);
                    holder.tv_comment_3_user.setVisibility(View.VISIBLE);
                    holder.tv_comment_3.setVisibility(View.VISIBLE);
                }else{
                    holder.layout_3.setVisibility(View.GONE);
                    holder.tv_comment_3_user.setVisibility(View.GONE);
                    holder.tv_comment_3.setVisibility(View.GONE);
                    holder.tv_more_commnets.setVisibility(View.GONE);
                }
                if (len>3&&!holder.tv_more_commnets.isShown()) {
                    holder.tv_more_commnets.setVisibility(View.VISIBLE);
                }else{
                    holder.tv_more_commnets.setVisibility(View.GONE);
                }
            }

            // Opens TopicCommentsActivity with the post's type, author, formatted time, content,
            // id and auth_type packed into a Bundle under "extras".
            holder.layout_comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putString("type", posts.get(position).type);
                    extras.putString("avatar",posts.get(position).user.avatar);
                    extras.putString("nickname", posts.get(position).user.nickname);
                    extras.putString("time", CommonUtil.getStandardDate(posts.get(
                            position).created + ""));
                    extras.putString("content", posts.get(position).content);
                    extras.putInt("post_id", posts.get(position).post_id);
                    extras.putInt("auth_type", posts.get(position).user.auth_type);
                    Intent intent = new Intent(context, TopicCommentsActivity.class);
                    intent.putExtra("extras", extras);
                    startActivity(intent);
                }
            });

            // Same destination and extras as the comments area, so tapping the bottom bar also
            // opens the comment thread.
            holder.layout_bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putString("type", posts.get(position).type);
                    extras.putString("avatar",posts.get(position).user.avatar);
                    extras.putString("nickname", posts.get(position).user.nickname);
                    extras.putString("time", CommonUtil.getStandardDate(posts.get(
                            position).created + ""));
                    extras.putString("content", posts.get(position).content);
                    extras.putInt("post_id", posts.get(position).post_id);
                    extras.putInt("auth_type", posts.get(position).user.auth_type);
                    Intent intent = new Intent(context, TopicCommentsActivity.class);
                    intent.putExtra("extras", extras);
                    startActivity(intent);
                }
            });
            // Compares as strings, so a post whose user_id is 0 counts as the user's own when no
            // USER_ID is stored, since the default is also 0.
            isOwnPost = String.valueOf(posts.get(position).user.user_id).equals(String.valueOf(
                    ShareUtil.getIntData(activity, "USER_ID", 0)));

            // The menu's handlers read the fragment fields postid, type, isOwnPost and share_url rather
            // than the row. Each tap on a row's share icon overwrites them for that row.
            holder.iv_topic_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //分享
                    postid = String.valueOf(posts.get(position).post_id);
                    type = posts.get(position).type;
                    // isOwnPost is worked out again here because getView sets it for whichever row was
                    // bound last. It is true only when the post's user_id equals the stored
                    // USER_ID, with 0 used when none is stored.
                    isOwnPost = String.valueOf(posts.get(position).user.user_id).equals(String.valueOf(
                            ShareUtil.getIntData(activity.getApplication(), "USER_ID", 0)));
                    // The popup receives isOwnPost so it can choose its layout, and it gets one
                    // listener that handles every menu button.
                    menuWindow = new ShareTopicPopupWindow(activity,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    menuWindow.dismiss();
                                    HashMap<String, String> map = new HashMap<>();
                                    String url = null;
                                    // The share link is built from the tapped row's post_id and
                                    // saved in share_url, where MyHandler reads it after a WeChat
                                    // bitmap fetch.
                                    share_url="https://web.share.example/app/post/share/"+posts.get(position).post_id;
                                    map.put("Url", share_url);
                                    map.put("title", "我从like分享了一条有意思的内容");
                                    map.put("description", "新版like支持发布文字内容啦～快来试试咯～");
                                    // Chooses the share image: the author's avatar for TEXT posts
                                    // and the thumbnail for PHOTO posts. Any other or null type
                                    // leaves url null and adds no avatar to the map.
                                    if (type!=null){
                                        Log.e(TAG,"type:"+type);
                                        if (type.equals("TEXT")){
                                            map.put("avatar",posts.get(position).user.avatar);
                                            url =  posts.get(position).user.avatar;
                                        }else if (type.equals("PHOTO")){
                                            url = posts.get(position).thumbnail;
                                            map.put("avatar",url);
                                        }
                                    }

                                    switch (v.getId()) {
                                        case R.id.bt_report:
                                            // On the user's own post the same button deletes it;
                                            // on anyone else's post it opens the report reasons
                                            // popup instead.
                                            if (isOwnPost) {
                                                ServerFunction.topicDelete(ShareUtil.getStringData(activity.getApplication(),
                                                                "SESSION_TOKEN", ""), Integer.parseInt(postid),
                                                        new RequestCallBackPostDeleteInfo());
                                            } else {
                                                reportWindow = new ReportPopupWindow(activity,reportItemsOnClick);
                                                reportWindow.showAtLocation(v,
                                                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                            }
                                            break;
                                        case R.id.bt_share_weixin_friend:// 微信好友
                                            // Sets the app's WeChat share flag to 1 before the
                                            // bitmap fetch starts.
                                            ApplicationController.getInstance().setWX_SHARE_FLAGCODE(1);
                                            // WeChat needs a bitmap, so the share waits for
                                            // getShareBitmap to post it to MyHandler with the
                                            // scene value.
                                            getShareBitmap(url, SendMessageToWX.Req.WXSceneSession);
                                            break;
                                        case R.id.bt_share_weixin_friends:// 微信朋友圈
                                            ApplicationController.getInstance().setWX_SHARE_FLAGCODE(1);
                                            getShareBitmap(url, SendMessageToWX.Req.WXSceneTimeline);
                                            break;
                                        case R.id.bt_share_qq_friend:// QQ好友
                                            // QQ takes the map of URL, title, description and
                                            // avatar directly, with no bitmap fetch.
                                            mShareUtils.ShareToQQ(map);
                                            break;
                                        case R.id.bt_share_micro_blog://分享到微博：

                                            // 初始化微博的分享消息
                                            TextObject textObject = new TextObject();
                                            // Weibo receives plain text ending in the post's share
                                            // link built from post_id.
                                            textObject.text = "我从like分享了一条有意思的内容 @demo官方微博" + "https://web.share.example/app/post/share/"+posts.get(position).post_id;
                                            // Passes the activity's static savedInstanceState
                                            // through to the Weibo share call.
                                            mShareUtils.ShareToWeibo(SearchResultActivity2.savedInstanceState, textObject);
                                            break;
                                        default:
                                            break;
                                    }
                                }

                            }, isOwnPost);

                    // 显示窗口
                    // 设置layout在PopupWindow中显示的位置
                    menuWindow.setAnimationStyle(R.style.mypopwindow_anim_style);// 设置动画效果
                    // Opens the menu at the bottom centre of the screen, then dims the activity
                    // window to alpha 0.7 while it is shown.
                    menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    WindowManager.LayoutParams lp = activity.getWindow()
                            .getAttributes();
                    lp.alpha = 0.7f;
                    activity.getWindow().setAttributes(lp);
                    menuWindow
                            .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                // 在dismiss中恢复透明度
                                public void onDismiss() {
                                    // Restores full opacity on every dismiss, including the
                                    // dismiss each menu button triggers itself.
                                    WindowManager.LayoutParams lp = activity.getWindow()
                                            .getAttributes();
                                    lp.alpha = 1f;
                                    activity.getWindow().setAttributes(lp);
                                }
                            });
                }
            });
            // Loaded through the shared ImageLoader, so NetworkImageView cancels a stale request
            // when the row is recycled for another post.
            holder.iv_user_avatar.setImageUrl(
                    posts.get(position).user.avatar,
                    imageLoader);

            // Opens the author's UserCenterActivity, passing user_id as a decimal string.
            holder.iv_user_avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            UserCenterActivity.class);
                    intent.putExtra("user_id", Integer.toString(posts.get(
                            position).user.user_id));
                    startActivity(intent);
                }
            });

            // Badge by auth_type: 0 is a common user, 1 an authenticated user and 2 a company. Any
            // other value leaves the badge untouched.
            switch (posts.get(position).user.auth_type) {
                case 0:
                    holder.iv_user_avatar.setAuthImage(RoundImageView.COMMON_USER);
                    break;
                case 1:
                    holder.iv_user_avatar.setAuthImage(RoundImageView.AUTH_USER);
                    break;
                case 2:
                    holder.iv_user_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
                    break;
                default:
                    break;
            }
            holder.tv_topic_user_name.setVisibility(View.VISIBLE);
            holder.tv_topic_user_name.setText(posts.get(position).user.nickname);
            holder.tv_time.setText(CommonUtil.getStandardDate(posts.get(
                    position).created + ""));

            // The photo height comes from the size embedded in the preview URL. The first "w_",
            // the first "h_" and the last "_" must frame the two numbers, or substring or parseInt
            // throws.
            if (posts.get(position).type.equals("PHOTO")) {
                String contentUrl = posts.get(position).preview;
                int widx = contentUrl.indexOf("w_");
                int hidx = contentUrl.indexOf("h_");
                int xidx = contentUrl.lastIndexOf("_");
                // Trace: for "pic/w_640_h_480_a.jpg", width runs from after "w_" to the "_" before
                // "h_", giving "640", and height runs from after "h_" to the last "_", giving
                // "480".
                String width = contentUrl.substring(widx + 2, hidx - 1);
                String hight = contentUrl.substring(hidx + 2, xidx);
                // Scales the photo to the screen width while keeping its aspect ratio. With a 1080
                // px screen, 1080f/640*480 = 810, and the cast to int truncates any fraction.
                desHight = (int) ((float) getActivity().getWindowManager()
                        .getDefaultDisplay().getWidth() / Integer.parseInt(width) * Integer
                        .parseInt(hight));
                holder.iv_photo
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                desHight));
                // setImageUrl runs after the size is set, so the row already has its final height
                // while the image loads.
                holder.iv_photo.setImageUrl(contentUrl, imageLoader);
                holder.iv_photo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Sends the post id, preview URL, author fields, likes and created time to
                        // PhotoDetailsActivity inside a Bundle under "post".
                        Bundle bundle = new Bundle();
                        bundle.putString("postid", new StringBuilder(String.valueOf(posts.get(position).post_id)).toString());
                        bundle.putString("post", posts.get(position).preview);
                        bundle.putString("avatar", posts.get(position).user.avatar);
                        bundle.putString("nickname", posts.get(position).user.nickname);
                        bundle.putString("likes", posts.get(position).user.likes);
                        bundle.putString("postuserid",new StringBuilder(String.valueOf(posts.get(position).user.user_id)).toString());
                        bundle.putInt("created", posts.get(position).created);
                        Intent intent = new Intent(context, PhotoDetailsActivity.class);
                        intent.putExtra("post", bundle);
                        startActivity(intent);
                    }
                });
            }

            // One LayoutParams object is shared by the PHOTO and TEXT branches, and each branch
            // sets its own margins on it before use.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            if (posts.get(position).type.equals("PHOTO")) {
                 holder.iv_photo.setVisibility(View.VISIBLE);
                // A PHOTO post without a description hides the text block. With a description it
                // shows a white block with 19/7/19/5 dp margins and no top divider.
                if (posts.get(position).description == null) {
                    holder.layout_text.setVisibility(View.GONE);
                } else {
                    holder.layout_text.setVisibility(View.VISIBLE);
                    lp.setMargins(CommonUtil.dip2px(context, 19), CommonUtil.dip2px(context, 7), CommonUtil.dip2px(context, 19), CommonUtil.dip2px(context, 5));
                    holder.tv_photo_text.setText(posts.get(position).description);
                    holder.tv_photo_text.setLayoutParams(lp);
                    holder.dividing_line_top.setVisibility(View.GONE);
                    holder.layout_text.setBackgroundColor(Color.WHITE);
                }
            }

            // A TEXT post hides the photo and shows its content with 20/14/20/14 dp margins and a
            // top divider. Types other than TEXT and PHOTO fall through both branches.
            if (posts.get(position).type.equals("TEXT")){
                holder.layout_text.setVisibility(View.VISIBLE);
                holder.iv_photo.setVisibility(View.GONE);
                lp.setMargins(CommonUtil.dip2px(context, 20), CommonUtil.dip2px(context, 14), CommonUtil.dip2px(context, 20), CommonUtil.dip2px(context, 14));
                holder.tv_photo_text.setText(posts.get(position).content);
                holder.tv_photo_text.setLayoutParams(lp);
                holder.dividing_line_top.setVisibility(View.VISIBLE);
                holder.layout_text.setBackgroundColor(Color.WHITE);
            }

            int len = posts.get(position).total_comments;
            // With no comments, the comments area is hidden and the bottom divider takes its
            // place; otherwise it is shown and the divider is hidden.
            if (len==0){
                holder.layout_comments.setVisibility(View.GONE);
                holder.dividing_line_bottom.setVisibility(View.VISIBLE);
            }else{
                holder.layout_comments.setVisibility(View.VISIBLE);
                holder.dividing_line_bottom.setVisibility(View.GONE);
            }

            if (len>0){

                // With a reply target, the label is nickname + the two-character reply word +
                // reply nickname + ":". For "Ann" replying to "Bo", the text "Ann回复Bo:" has length
                // 8, giving start 3, end 5 and length 7: bold on 0–3, gray on 3–5 and bold on 5–7,
                // with the colon left plain.
                if(posts.get(position).comments.get(0).reply!=null){
                    SpannableStringBuilder style = new SpannableStringBuilder(posts.get(position).comments.get(0).user.nickname+"回复"+ posts.get(position).comments.get(0).reply.nickname+":");
                    int start = posts.get(position).comments.get(0).user.nickname.length();
                    int end = start+2;
                    int length = style.length()-1;
                    style.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new StyleSpan(Typeface.BOLD), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new StyleSpan(Typeface.BOLD), end, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_comment_1_user.setText(style);
                }else{
                    SpannableStringBuilder style = new SpannableStringBuilder(posts.get(position).comments.get(0).user.nickname+":");
                    // Without a reply target only the nickname is bolded, and style.length()-1
                    // leaves the trailing colon plain.
                    style.setSpan(new StyleSpan(Typeface.BOLD), 0, style.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_comment_1_user.setText(style);
                }

                // Strips a leading reply prefix from the content because the user label already
                // shows it. With reply nickname "Bo", str is "回复Bo:" of length 5, so "回复Bo:hi"
                // displays as "hi".
                if (posts.get(position).comments.get(0).reply!=null){
                    String str = "回复"+posts.get(position).comments.get(0).reply.nickname+":";
                    int start = str.length();
                    if (posts.get(position).comments.get(0).content.startsWith(str)) {
                        holder.tv_comment_1.setText(posts.get(position).comments.get(0).content.substring(start));
                    }else{
                        holder.tv_comment_1.setText(posts.get(position).comments.get(0).content);
                    }
                }else{
                        holder.tv_comment_1.setText(posts.get(position).comments.get(0).content);
                }
            }

            if (len>1){

                // Same label and span layout as the first comment, applied to the second one.
                if(posts.get(position).comments.get(1).reply!=null){
                    SpannableStringBuilder style = new SpannableStringBuilder(posts.get(position).comments.get(1).user.nickname+"回复"+ posts.get(position).comments.get(1).reply.nickname+":");
                    int start = posts.get(position).comments.get(1).user.nickname.length();
                    int end = start+2;
                    int length = style.length()-1;
                    style.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new StyleSpan(Typeface.BOLD), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new StyleSpan(Typeface.BOLD), end, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_comment_2_user.setText(style);
                }else{
                    SpannableStringBuilder style = new SpannableStringBuilder(posts.get(position).comments.get(1).user.nickname+":");
                    style.setSpan(new StyleSpan(Typeface.BOLD), 0, style.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_comment_2_user.setText(style);
                }

                // Same prefix stripping as the first comment, applied to the second one.
                if (posts.get(position).comments.get(1).reply!=null){
                    String str = "回复"+posts.get(position).comments.get(1).reply.nickname+":";
                    int start = str.length();
                    if (posts.get(position).comments.get(1).content.startsWith(str)) {
                        holder.tv_comment_2.setText(posts.get(position).comments.get(1).content.substring(start));
                    }else{
                        holder.tv_comment_2.setText(posts.get(position).comments.get(1).content);
                    }
                }else{
                    holder.tv_comment_2.setText(posts.get(position).comments.get(1).content);
                }
            }

            if (len>2){

                // Same label and span layout as the first comment, applied to the third one.
                if(posts.get(position).comments.get(2).reply!=null){
                    SpannableStringBuilder style = new SpannableStringBuilder(posts.get(position).comments.get(2).user.nickname+"回复"+ posts.get(position).comments.get(2).reply.nickname+":");
                    int start = posts.get(position).comments.get(2).user.nickname.length();
                    int end = start+2;
                    int length = style.length()-1;
                    style.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new StyleSpan(Typeface.BOLD), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new StyleSpan(Typeface.BOLD), end, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_comment_3_user.setText(style);
                }else{
                    SpannableStringBuilder style = new SpannableStringBuilder(posts.get(position).comments.get(2).user.nickname+":");
                    style.setSpan(new StyleSpan(Typeface.BOLD), 0, style.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_comment_3_user.setText(style);
                }

                // Same prefix stripping as the first comment, applied to the third one.
                if (posts.get(position).comments.get(2).reply!=null){
                    String str = "回复"+posts.get(position).comments.get(2).reply.nickname+":";
                    int start = str.length();
                    if (posts.get(position).comments.get(2).content.startsWith(str)) {
                        holder.tv_comment_3.setText(posts.get(position).comments.get(2).content.substring(start));
                    }else{
                        holder.tv_comment_3.setText(posts.get(position).comments.get(2).content);
                    }
                }else{
                    holder.tv_comment_3.setText(posts.get(position).comments.get(2).content);
                }
            }
            // Only three comments are previewed, so above three the read-all line shows the full
            // total_comments count.
            if (len>3){
                holder.tv_more_commnets.setText("…阅读全部"+posts.get(position).total_comments+"条评论");
            }
            return view;
        }
    }

    /**
     * Caches the child views of one row so getView can rebind a recycled row without calling
     * findViewById again.
     */
    private class ViewHolder {
        NetworkImageView iv_photo;
        TextView tv_comment_1, tv_comment_2, tv_comment_3,tv_more_commnets,tv_photo_text,
                tv_topic_user_name,tv_time,tv_comment_1_user,tv_comment_2_user,tv_comment_3_user;
        ImageView dividing_line_top,dividing_line_bottom,iv_topic_share;
        RoundImageView iv_user_avatar;
        LinearLayout layout_1,layout_2,layout_3,layout_text;
        RelativeLayout layout_bottom, layout_comments;
    }
}
