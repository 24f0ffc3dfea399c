/*
 * Shows the home feed as a list of posts drawn from one of two server feeds, picked by the
 * home_bt_left flag that the title-bar button toggles and ShareUtil keeps between runs. A refresh
 * can come from a pull, a double tap on the home tab or a RELEASE_MESSAGE sent to mHandler by
 * MainActivity. It clears the shared posts list and asks for the first page. Scrolling to the last
 * row asks for the next page with the cursor held in next. Both feed callbacks append the page to
 * posts, swap the empty-state images and stop the spinner. HomeAdapter binds each post's avatar,
 * image, tags, follow button and menus, and hands the tag-input bar the row to edit through the
 * pos and tagString fields.
 */
package com.pelvibex.like.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.activity.LikeRecommendActivity;
import com.pelvibex.like.activity.MainActivity;
import com.pelvibex.like.activity.PhotoDetailsActivity;
import com.pelvibex.like.activity.RankActivity2;
import com.pelvibex.like.activity.SearchResultActivity2;
import com.pelvibex.like.activity.UserCenterActivity;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.bean.HomeEvent;
import com.pelvibex.like.bean.SearchEvent;
import com.pelvibex.like.domain.FollowUser;
import com.pelvibex.like.domain.HomeFeeds;
import com.pelvibex.like.domain.PostMark;
import com.pelvibex.like.domain.UserInfo;
import com.pelvibex.like.resource.PraiseImageResourceArray;
import com.pelvibex.like.ui.FlowLayout2;
import com.pelvibex.like.ui.HomePopupWindow;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.ui.TagView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.ConstantsLike;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.pelvibex.like.utils.T;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as refresh listener for the swipe layout, click listener for the title-bar buttons and
 * empty image, and touch listener for the host's home tab, where it detects double taps.
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        View.OnTouchListener {
    /** 刷新消息码 */
    public final static int RELEASE_MESSAGE = 10;
    private static final int DOUBLE_CLICK_TIME = 350;
    protected static final int PHOTO_REQUEST = 0;

    public static final String TAG = "HomeFragment";
    public static final int margin = 20;

    /**
     * Replaced by the parsed body of every feed response, so after either callback it holds the
     * last page received, not the whole list.
     */
    private HomeFeeds homeFeeds = new HomeFeeds();
    private HomeFeeds.DataEntity data;
    /**
     * The adapter's only data source. Refreshes clear it, each page callback appends to it, and
     * binding a row also edits it by dropping marks whose likes are 0 and by adding new marks at
     * the front.
     */
    private List<HomeFeeds.DataEntity.PostsEntity> posts = new ArrayList<HomeFeeds.DataEntity.PostsEntity>();

    private ImageButton bt_rank;
    private Button bt_home_add;

    /**
     * Created in initView, so any method that calls adapter.notifyDataSetChanged() before initView
     * has run would dereference null.
     */
    private HomeAdapter adapter;

    private SwipeRefreshLayout swipe_refresh_widget;
    private RecyclerView rv_recyclerview;
    private EditText et_home;
    private ImageView iv_home_bg, iv_home_bg2;
    private LinearLayout ll_home;
    private InputMethodManager imm;
    private ProgressBar pb_home;
    private LinearLayout ll_home_pb;
    private ImageButton ib_home_pb, home_bt_left;
    /** 记录上次点击的时间 */
    private long lastClick;
    /** 记录第一次点击时间 */
    private long firstClick;
    /** 点击计数 */
    private int count;

    /**
     * Cast in onAttach, so the fragment can only be attached to a MainActivity; any other host
     * throws ClassCastException there.
     */
    private MainActivity mActivity;
    /** 上拉加载所需的参数 */
    private long next = 0;

    private TextView tv_title;
    private int screenW;

    /**
     * Built in initView and read in onScrolled to find the last visible row for the load-more
     * check.
     */
    LinearLayoutManager mLayoutManager;
    //上拉加载判断最后可见的Item
    private int lastVisibleItem;

    private boolean is_First_guide_new;
    /**
     * Holds the trimmed text of the tag box from the last add-tag tap. tagCheck and the add-mark
     * response read it from here rather than from et_home, which is cleared as soon as the request
     * is sent.
     */
    private String tagString;
    private ImageView txt_title_home;
    private RelativeLayout title_bar_home;

    private RadioButton rb_home_tab_home;

    // 底部功能栏
    private LinearLayout rg_home_tab;
    private RadioButton rb_home_tab_user;

    /** 主Activity通过此Handler通知刷新 */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RELEASE_MESSAGE:
                    // The refresh runs first so the list is already cleared when it jumps to row
                    // 0; the new page then appears from the top.
                    onRefresh();
                    rv_recyclerview.scrollToPosition(0);
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hands mHandler to the activity at once, so the activity can ask for a refresh even
        // before the views exist; handling that message needs initView to have run.
        mActivity = (MainActivity) activity;
        mActivity.setHandler(mHandler);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Several views are fetched with getActivity().findViewById because the tab bar and title
        // bar live in the host's layout, so that layout must already be inflated when initView
        // runs or the listener calls below fail on null.
        view = inflater.inflate(R.layout.frag_home, container, false);
        // 底部功能栏首页tab
        rb_home_tab_home = (RadioButton) getActivity().findViewById(R.id.rb_home_tab_home);
        // 首页空数据时的背景图
        iv_home_bg2 = (ImageView) view.findViewById(R.id.iv_home_bg2);
        // 底部功能栏用户tab
        rb_home_tab_user =(RadioButton) getActivity().findViewById(R.id.rb_home_tab_user);
        // 标题栏关注按钮
        home_bt_left = (ImageButton) getActivity().findViewById(R.id.home_bt_left);
        // 底部tab布局
        rg_home_tab = (LinearLayout) getActivity().findViewById(R.id.rg_home_tab);

        // 设置触屏监听
        rb_home_tab_home.setOnTouchListener(this);
        rv_recyclerview = (RecyclerView) view.findViewById(R.id.rv_recyclerview);
        swipe_refresh_widget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        title_bar_home = (RelativeLayout) view.findViewById(R.id.title_bar_home);
        title_bar_home.setOnClickListener(this);

        et_home = (EditText) view.findViewById(R.id.et_home);
        bt_home_add = (Button) view.findViewById(R.id.bt_home_add);
        ll_home = (LinearLayout) view.findViewById(R.id.ll_home);
        tv_title = (TextView) getActivity().findViewById(R.id.tv_title);
        txt_title_home = (ImageView) getActivity().findViewById(R.id.txt_title_home);
        iv_home_bg = (ImageView) view.findViewById(R.id.iv_home_bg);
        bt_rank = (ImageButton) getActivity().findViewById(R.id.bt_rank);

        // Restores the follow-mode look from the saved flag: the button's activated state, and the
        // text title in place of the image title. onRefresh later branches on this activated
        // state.
        home_bt_left.setActivated(ShareUtil.getBooleanData(context, "home_bt_left", false));
        if(ShareUtil.getBooleanData(context, "home_bt_left", false)) {
            txt_title_home.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);

        }
        home_bt_left.setOnClickListener(this);
        iv_home_bg2.setOnClickListener(this);
        bt_rank.setOnClickListener(this);
        is_First_guide_new = ShareUtil.getBooleanData(context, "is_First_guide_new", true);
        swipe_refresh_widget.setOnRefreshListener(this);
        swipe_refresh_widget.setColorSchemeResources(android.R.color.holo_red_dark,
                android.R.color.holo_red_light, android.R.color.holo_red_light, android.R.color.holo_red_light);
        // Drives paging: when scrolling stops with the last row visible, the spinner is shown and
        // the next page is requested from whichever feed the flag selects.
        rv_recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //停止滚动且最后一项可见时加载更多
                if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // For example, with 20 posts and lastVisibleItem 19, 19 + 1 equals
                    // getItemCount() of 20, so the load fires; any earlier row leaves the sum
                    // short and nothing happens.
                    swipe_refresh_widget.setRefreshing(true);


                    // The flag is read again here rather than taken from
                    // home_bt_left.isActivated(); both are updated together in onClick, so they
                    // agree.
                    if(ShareUtil.getBooleanData(context, "home_bt_left", false)) {
                        getMoreFollowing();
                    } else {
                        // 添加上拉加载主协议
                        loadMore();
                    }
                }
            }



            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                /** 滚动时隐藏软键盘和键盘上面的输入布局*/
                swipe_refresh_widget.setRefreshing(false);

                // imm stays null until the first add-tag tap sets it in HomeAdapter.onClick, so
                // scrolls before that neither hide the keyboard nor reset the input bar.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(recyclerView.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    ll_home.setVisibility(View.GONE);
                    rg_home_tab.setVisibility(View.VISIBLE);
                    et_home.setText("");
                }
                // Updated on every scroll step so the idle check in onScrollStateChanged compares
                // against the latest layout; it starts at 0 before any scroll.
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });

        // 使用此设置可以提高性能 如果 RecyclerView 的内容大小变化不影响 RecyclerView的 布局的大小，
        // 则这个提高 RecyclerView性能
        rv_recyclerview.setHasFixedSize(true);
        // 线性排列
        mLayoutManager = new LinearLayoutManager(getActivity());
        // setHasFixedSize above only holds if posts changing never resizes the RecyclerView
        // itself; row heights can still vary.
        rv_recyclerview.setLayoutManager(mLayoutManager);
        // 设置动画
        rv_recyclerview.setItemAnimator(new DefaultItemAnimator());
        adapter = new HomeAdapter();
        rv_recyclerview.setAdapter(adapter);
        // The list is still empty here, so the first rows appear only after a feed callback
        // appends data and notifies again.
        adapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        L.i(TAG, "initData执行了");
        // ConstantsLike.IS_FIRST gates the first load. In follow mode the flag is left true, so a
        // later call loads the follow feed again; in all-posts mode it is cleared after one
        // refresh. The user-info request below runs on every call, whatever the flag.
        if (ConstantsLike.IS_FIRST) {
            if (ShareUtil.getBooleanData(context, "home_bt_left", false)) {
                getFollowingFeeds();
                iv_home_bg2.setVisibility(View.GONE);
            } else {
                onRefresh();
                ConstantsLike.IS_FIRST = false;
            }


        }
        // 获取并保存用户基本信息
        ServerFunction.getUserInfo(
                ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
                ShareUtil.getIntData(context, "USER_ID", 0),
                new RequestCallBackGetUserInfo());
    }

    @Override
    public void onResume() {
        // getUserVisibleHint() is true only for the page the pager is showing, so the home tab is
        // checked only when this page is in front.
        super.onResume();
        // Only while this page is the pager's shown one: the pager keeps every tab's page resumed.
        if (getUserVisibleHint()) rb_home_tab_home.setChecked(true);
        // Re-binding the visible rows picks up any change to the home_bt_left flag made elsewhere,
        // since onBindViewHolder reads the flag for each row.
        adapter.notifyDataSetChanged();
        // The home_selected flag is set true on each resume and is not cleared anywhere in this
        // fragment.
        ShareUtil.saveBooleanData(getActivity(), "home_selected", true);
        // Paired with onPageEnd in onPause so MobclickAgent times each stay on this page.
        MobclickAgent.onPageStart("HomeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 接收首页事件并提示其消息
     * 
     * @param event
     */
    public void onEventMainThread(HomeEvent event) {
        // Under greenrobot EventBus's naming rule, a method called onEventMainThread gets each
        // HomeEvent on the main thread, which is why it can show a Toast directly.
        Toast.makeText(context, event.getMsg(), Toast.LENGTH_SHORT).show();
        L.i(TAG, event.getMsg());
    }

    /** 下拉刷新的时候执行这个函数 */
    @Override
    public void onRefresh() {
        Log.i(TAG, "onRefresh 执行了！");
        // The button's activated state, not the saved flag, picks the feed here; onClick changes
        // the state before calling this, so the branch follows the new mode.
        if (home_bt_left.isActivated()) {
            getFollowingFeeds();
        } else {
            // Clearing before the request makes the list empty while it loads, so the response
            // builds a fresh list instead of appending to the old one. The notify is needed
            // because the adapter's count just dropped to 0.
            posts.clear();
            adapter.notifyDataSetChanged();
            ServerFunction.getHomeFeeds(
                    ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
                    new RequestCallBackHomeFeeds());
        }
    }

    /** 上拉加载更多 */
    public void loadMore() {
        // 上拉刷新主协议
        ServerFunction.pullToRefreshDown(
                ShareUtil.getStringData(context, "SESSION_TOKEN", ""), next,
                new RequestCallBackHomeFeeds());
    }

    /** 主页view点击事件 */
    @Override
    public void onClick(View v) {
        // Apart from the toggle, each case is one-shot: iv_home_bg2 posts a SearchEvent to
        // EventBus and bt_rank opens RankActivity2.
        switch (v.getId()) {
        // 全局搜索
            case R.id.iv_home_bg2:
                EventBus.getDefault().post(new SearchEvent("search"));
                break;
            // 点了 标题栏左下角按钮
            case R.id.home_bt_left:
                MobclickAgent.onEvent(context, "5");
                // 如果原来已经点击过
                if (ShareUtil.getBooleanData(context, "home_bt_left", false)) {
                    // Leaving follow mode. The button is deactivated before onRefresh so that
                    // onRefresh takes its all-posts branch.
                    ShareUtil.saveBooleanData(context, "home_bt_left", false);
                    tv_title.setVisibility(View.GONE);
                    txt_title_home.setVisibility(View.VISIBLE);
                    iv_home_bg.setVisibility(View.GONE);
                    home_bt_left.setActivated(false);
                    rv_recyclerview.scrollToPosition(0);
                    // 切换首页关注列表和全部列表
                    onRefresh();
                } else {
                    // Entering follow mode. The empty check below looks at the list before
                    // getFollowingFeeds clears it, so iv_home_bg appears only if the old list was
                    // already empty.
                    ShareUtil.saveBooleanData(context, "home_bt_left", true);
                    home_bt_left.setActivated(true);
                    tv_title.setVisibility(View.VISIBLE);
                    txt_title_home.setVisibility(View.GONE);
                    if (posts.size() == 0) {
                        iv_home_bg.setVisibility(View.VISIBLE);
                    }
                    rv_recyclerview.scrollToPosition(0);
                    // 切换首页关注列表和全部列表
                    getFollowingFeeds();
                }
                break;
            // 排行榜点击事件
            case R.id.bt_rank:
                MobclickAgent.onEvent(context, "6");
                // A plain launch with no extras; event "6" is recorded first.
                Intent intent = new Intent(context, RankActivity2.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    // 首页数据请求回调
    class RequestCallBackHomeFeeds<T> extends RequestCallBack<String> {
        /**
         * Handles both the all-posts refresh and loadMore, so it must append rather than replace;
         * onRefresh empties posts beforehand when a fresh list is wanted.
         */
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // If parsing yields null, or the code is not 1, the list and cursor are left alone and
            // only the spinner is stopped below.
            homeFeeds = JsonUtil.parseJsonToBean(responseInfo.result, HomeFeeds.class);
            if (homeFeeds != null) {
                if (homeFeeds.getCode() == 1) {
                    data = homeFeeds.getData();
                    List<HomeFeeds.DataEntity.PostsEntity> newPosts = data.getPosts();
                    // containsAll on an empty page is true, so nothing is appended and the list
                    // stays as it was; if some but not all posts are already present, the whole
                    // page is appended.
                    if (!posts.containsAll(newPosts)) {
                        posts.addAll(data.getPosts());// 加上刷新过来的数据
                    }

                    // In this feed the empty state is iv_home_bg2, which onClick turns into a
                    // search shortcut; the follow-feed callback uses iv_home_bg instead.
                    if (posts.size() == 0) {
                        iv_home_bg2.setVisibility(View.VISIBLE);
                        iv_home_bg.setVisibility(View.GONE);
                        swipe_refresh_widget.setRefreshing(false);
                    } else {
                        iv_home_bg2.setVisibility(View.GONE);
                        iv_home_bg.setVisibility(View.GONE);
                    }
                    // Stores the cursor held before this response under home_next, and only then
                    // replaces next with the response's cursor, so the saved value lags one page
                    // behind.
                    ShareUtil.saveLongData(context, "home_next", next);
                    next = homeFeeds.getData().getNext();
                    adapter.notifyDataSetChanged();
                }
            }
            // Runs for every success, including null or failed parses, so the spinner set by a
            // pull or by the scroll listener always stops.
            swipe_refresh_widget.setRefreshing(false);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // The list is left as it was; after a refresh failure it stays empty, because
            // onRefresh cleared it before the request.
            swipe_refresh_widget.setRefreshing(false);
            adapter.notifyDataSetChanged();
            Toast.makeText(context, "请求网络失败", Toast.LENGTH_SHORT).show();
        }
    }

    // 获取用户基本信息
    class RequestCallBackGetUserInfo extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // On a code of 1, avatar, nickname and auth_type are saved under USER_AVATAR,
            // USER_NICKNAME and AUTH_TYPE for other screens to read; any other response changes
            // nothing.
            UserInfo userInfo = JsonUtil.parseJsonToBean(responseInfo.result, UserInfo.class);
            if (userInfo != null && userInfo.code == 1) {
                String userAvatar = userInfo.data.avatar;
                ShareUtil.saveStringData(context, "USER_AVATAR", userAvatar);
                String userNickname = userInfo.data.nickname;
                ShareUtil.saveStringData(context, "USER_NICKNAME", userNickname);
                int auth_type = userInfo.data.auth_type;
                ShareUtil.saveIntData(context, "AUTH_TYPE", auth_type);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Failure only prints to standard output; nothing stored earlier is removed.
            System.out.println("请求失败了哟");
        }
    }

    /**
     * Holds the per-row views. fl_rv_content and iv_home_content_praise form the overlay for the
     * tag-like effect, and the two arrow buttons open the same kind of popup menu.
     */
    class HomeViewHolder extends RecyclerView.ViewHolder {
        RoundImageView iv_home_avatar;
        TextView tv_home_avadar, tv_home_likes, tv_home_item_common_tag;
        NetworkImageView iv_home_content;
        // 浮层代标签布局
        FlowLayout2 ll_item_home_tag;
        // 添加标签
        ImageView bt_item_home_addtag;
        RelativeLayout rl_item_user_info, ll_home_item_common, ll_home_item_like_rec,
                rl_item_common_likes;
        private ImageView iv_home_content_praise;
        private View fl_rv_content;
        ImageButton item_home_attention;
        private ImageButton iv_homr_item_arrow_down;
        private RelativeLayout rl_home_item_like_rec;
        ImageView iv_home_commom_arrow;
        private ImageButton iv_homr_item_cmd_down;

        /**
         * All lookups use R.id values from item_rv_home, the layout inflated in
         * onCreateViewHolder.
         */
        public HomeViewHolder(View view) {
            super(view);
            iv_home_avatar = (RoundImageView) view.findViewById(R.id.iv_home_avatar);
            tv_home_avadar = (TextView) view.findViewById(R.id.tv_home_avadar);
            tv_home_likes = (TextView) view.findViewById(R.id.tv_home_likes);
            tv_home_item_common_tag = (TextView) view.findViewById(R.id.tv_home_item_common_tag);
            iv_home_content = (NetworkImageView) view.findViewById(R.id.iv_home_content);
            ll_item_home_tag = (FlowLayout2) view.findViewById(R.id.ll_item_home_tag);
            bt_item_home_addtag = (ImageView) view.findViewById(R.id.bt_item_home_addtag);
            rl_item_user_info = (RelativeLayout) view.findViewById(R.id.rl_item_user_info);
            ll_home_item_common = (RelativeLayout) view.findViewById(R.id.ll_home_item_common);
            ll_home_item_like_rec = (RelativeLayout) view.findViewById(R.id.ll_home_item_like_rec);
            iv_home_content_praise = (ImageView) view.findViewById(R.id.iv_home_content_praise);
            fl_rv_content = view.findViewById(R.id.fl_rv_content);
            item_home_attention = (ImageButton) view.findViewById(R.id.item_home_attention);
            iv_homr_item_arrow_down = (ImageButton) view
                    .findViewById(R.id.iv_homr_item_arrow_down);
            // 获取您可能喜欢attention
            rl_home_item_like_rec = (RelativeLayout) view.findViewById(R.id.rl_home_item_like_rec);
            // show item cmd
            iv_homr_item_cmd_down = (ImageButton) view.findViewById(R.id.iv_homr_item_cmd_down);

        }
    }

    /**
     * Also acts as the click listener for every row's add-tag button, so one onClick records which
     * row's tag bar was opened.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeViewHolder> implements View.OnClickListener {

        private LayoutInflater layoutInflater;
        /**
         * Set to the last holder made in onCreateViewHolder and not read elsewhere; binding always
         * uses the holder passed in.
         */
        private HomeViewHolder holder;
        private ImageLoader imageLoader;
        private TagView tv_tag;
        /**
         * Row index set by the add-tag tap and read later by the bt_home_add listener, so the tag
         * lands on the row whose add button was pressed last.
         */
        private int pos;
        /**
         * Image height in pixels for the row being bound, overwritten on each bind.
         */
        private int desHight;

        /**
         * One ImageLoader over the application's shared RequestQueue and BitmapCache serves both
         * the avatar and the content image of every row.
         */
        public HomeAdapter() {
            layoutInflater = LayoutInflater.from(getActivity());
            ApplicationController instance = ApplicationController.getInstance();
            RequestQueue queue = instance.getRequestQueue();
            BitmapCache bitmapCache = BitmapCache.instance();
            imageLoader = new ImageLoader(queue, bitmapCache);
        }

        @Override
        public int getItemCount() {
            // The count follows posts directly, so every change to posts must be followed by a
            // notify call, as the callbacks and refresh methods do.
            return posts.size();
        }

        @Override
        public void onBindViewHolder(final HomeViewHolder homeViewHolder, int position) {
            // Every listener below captures this postsEntity, so a recycled holder gets fresh
            // listeners for its new post on each bind.
            final HomeFeeds.DataEntity.PostsEntity postsEntity = posts.get(position);
            // -----------------获取用户头像，加V按钮判断------------------------------
            // 1.获取头像
            homeViewHolder.iv_home_avatar.setImageUrl(postsEntity.getUser().getAvatar(),
                    imageLoader);
            // 2.判断加V否
            switch (postsEntity.getUser().getAuth_type()) {
                case 0:
                    homeViewHolder.iv_home_avatar.setAuthImage(RoundImageView.COMMON_USER);
                    break;
                case 1:
                    homeViewHolder.iv_home_avatar.setAuthImage(RoundImageView.AUTH_USER);
                    break;
                case 2:
                    homeViewHolder.iv_home_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
                    break;

                // Any auth_type other than 0, 1 or 2 sets nothing, so the avatar keeps whatever
                // auth image the recycled row last showed.
                default:
                    break;
            }

            // The user row and the avatar both open UserCenterActivity, passing user_id as a
            // string made from the int id.
            homeViewHolder.rl_item_user_info.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserCenterActivity.class);
                    intent.putExtra("user_id", Integer.toString(postsEntity.getUser().getUser_id()));
                    startActivity(intent);
                }
            });

            /* 进入用户详情页 */
            homeViewHolder.iv_home_avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserCenterActivity.class);
                    intent.putExtra("user_id", Integer.toString(postsEntity.getUser().getUser_id()));
                    startActivity(intent);
                }
            });

            // 获取内容对象
            String contentUrl = postsEntity.getContent();
            // 从图片地址中解析宽高
            int widx = contentUrl.indexOf("w_");
            int hidx = contentUrl.indexOf("h_");
            int xidx = contentUrl.lastIndexOf("_");
            // The width runs from just after "w_" to the character before "h_", and the height
            // from just after "h_" up to the last underscore. For "p/w_640_h_960_a.jpg", width is
            // "640" and height is "960"; a URL lacking these markers throws here.
            String width = contentUrl.substring(widx + 2, hidx - 1);
            String hight = contentUrl.substring(hidx + 2, xidx);
            // 获取屏幕宽度
            WindowManager wm = getActivity().getWindowManager();
            // The height is scaled to fill the screen width: with a 1080-pixel screen and a 640 by
            // 960 image, 1080 / 640 is 1.6875 as a float, times 960 gives 1620.
            int screenWidth = wm.getDefaultDisplay().getWidth();
            // 按屏幕宽度等比计算高度
            desHight = (int) ((float) screenWidth / Integer.parseInt(width) * Integer
                    .parseInt(hight));
            // 设置控件内容
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, desHight);
            // The image and the like-effect overlay get the same height so the overlay covers the
            // picture exactly.
            homeViewHolder.iv_home_content.setLayoutParams(layoutParams);
            homeViewHolder.fl_rv_content.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, desHight));
            // The height is set before the URL so the row keeps its final size while the image is
            // still loading.
            homeViewHolder.iv_home_content.setImageUrl(contentUrl, imageLoader);
            /* 进入图片详情页 */
            homeViewHolder.iv_home_content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // PhotoDetailsActivity gets these values inside one Bundle stored under the
                    // extra "post", not as separate extras.
                    Bundle bundle = new Bundle();
                    bundle.putString("postid", String.valueOf(postsEntity.getPost_id()));
                    bundle.putString("post", postsEntity.getContent());
                    bundle.putString("avatar", postsEntity.getUser().getAvatar());
                    bundle.putString("nickname", postsEntity.getUser().getNickname());
                    bundle.putString("likes", postsEntity.getUser().getLikes());
                    bundle.putString("postuserid",
                            Integer.toString(postsEntity.getUser().getUser_id()));
                    bundle.putInt("created", postsEntity.getCreated());

                    Intent intent = new Intent(context, PhotoDetailsActivity.class);

                    intent.putExtra("post", bundle);
                    startActivity(intent);
                }
            });

            homeViewHolder.tv_home_avadar.setText(postsEntity.getUser().getNickname());
            // Shows the post author's like count with a " likes" suffix, straight from the user
            // object.
            homeViewHolder.tv_home_likes.setText(postsEntity.getUser().getLikes() + " likes");
            // In follow mode every post comes from someone already followed, so the follow button
            // and both recommendation rows are hidden.
            if (ShareUtil.getBooleanData(context, "home_bt_left", false)) {
                homeViewHolder.ll_home_item_like_rec.setVisibility(View.GONE);
                homeViewHolder.ll_home_item_common.setVisibility(View.GONE);
                homeViewHolder.item_home_attention.setVisibility(View.GONE);
            } else {
                // The like-recommendation row is hidden in every branch shown, so only reason 1
                // shows a recommendation row.
                homeViewHolder.item_home_attention.setVisibility(View.VISIBLE);
                // reason 1 = 推荐标签
                if (postsEntity.getReason() == 1) {
                    // 此处设置推荐TAG
                    homeViewHolder.ll_home_item_like_rec.setVisibility(View.GONE);
                    // reason 1 reveals the common-tag row, which shows reason_tag and opens a tag
                    // search when tapped.
                    homeViewHolder.ll_home_item_common.setVisibility(View.VISIBLE);
                    // 给首页数据list显示联想标签
                    homeViewHolder.tv_home_item_common_tag.setText(postsEntity.getReason_tag());

                } else {
                    homeViewHolder.ll_home_item_like_rec.setVisibility(View.GONE);
                    homeViewHolder.ll_home_item_common.setVisibility(View.GONE);
                }
                // The follow button appears only for authors with is_following 0, and is hidden
                // when the author's id equals the saved USER_ID.
                if (postsEntity.getUser().is_following == 0) {
                    homeViewHolder.item_home_attention.setVisibility(View.VISIBLE);
                    // 设置没有按下的狀態
                    homeViewHolder.item_home_attention.setSelected(false);
                    // 如果是自己的作品则隐藏关注按钮
                    if (postsEntity.getUser().getUser_id() == ShareUtil.getIntData(context,
                            "USER_ID", 0)) {
                        homeViewHolder.item_home_attention.setVisibility(View.GONE);
                    }
                } else {
                    homeViewHolder.item_home_attention.setVisibility(View.GONE);
                }

                /** 主页下方item推荐标签的点击详情 */
                homeViewHolder.ll_home_item_common.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        /** 首页推荐列表点击次数 */
                        MobclickAgent.onEvent(context, "10");
                        // SearchResultActivity2 gets the tag inside a Bundle stored under the
                        // extra "tag".
                        Bundle bundle = new Bundle();
                        bundle.putString("tag", postsEntity.getReason_tag());
                        Intent startFunction = new Intent(context, SearchResultActivity2.class);
                        startFunction.putExtra("tag", bundle);
                        startActivity(startFunction);
                    }
                });

                /** 您可能喜欢的点击详情 */
                homeViewHolder.ll_home_item_like_rec.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        /** 进入您可能喜欢页 */
                        Intent startFunction = new Intent(context, LikeRecommendActivity.class);
                        // This row is hidden on every bind above, so this listener is set but
                        // cannot be tapped.
                        startActivity(startFunction);
                    }
                });

                // Copied into a final local so the follow and unfollow requests below can use it.
                final int user_id = postsEntity.getUser().getUser_id();

                /** 关注 */
                homeViewHolder.item_home_attention.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        /** 关注点击次数 */
                        MobclickAgent.onEvent(context, "9");
                        // The selected state stands for "followed" on this button; binding resets
                        // it to false for unfollowed authors.
                        if (homeViewHolder.item_home_attention.isSelected()) {

                            // 如果已经关注则取消关注   
                            ServerFunction.userUnfollow(
                                    ShareUtil.getStringData(context, "SESSION_TOKEN",
                                            ""), user_id, new RequestCallBack<String>() {

                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            L.i(TAG, responseInfo.result);
                                            Toast.makeText(context,
                                                    R.string.cancel_attention_success,
                                                    Toast.LENGTH_SHORT).show();
                                            // Unfollowing clears the selection only after the
                                            // server answers with success; on failure the button
                                            // stays selected.
                                            homeViewHolder.item_home_attention.setSelected(false);

                                        }

                                        @Override
                                        public void onFailure(HttpException error, String msg) {
                                            Toast.makeText(context,
                                                    R.string.cancel_attention_failed,
                                                    Toast.LENGTH_SHORT).show();

                                        }
                                    });

                        } else {
                            // Following marks the button first and undoes it only in onFailure, so
                            // the button responds before the server does.
                            homeViewHolder.item_home_attention.setSelected(true);
                            // 如果没有关注， 进行关注 
                            ServerFunction.userFollow(
                                    ShareUtil.getStringData(context, "SESSION_TOKEN",
                                            ""), user_id, new RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            L.i(TAG, responseInfo.result);
                                            FollowUser followUser = JsonUtil.parseJsonToBean(
                                                    responseInfo.result, FollowUser.class);
                                            // The image is chosen by is_following: 2 gets the
                                            // second selector, and 1 or any other value gets the
                                            // first.
                                            if (followUser != null && followUser.code == 1) {
                                                if (followUser.data.is_following == 1) {
                                                    homeViewHolder.item_home_attention
                                                            .setImageResource(R.drawable.home_item_recommend_selector);
                                                } else if (followUser.data.is_following == 2) {
                                                    homeViewHolder.item_home_attention
                                                            .setImageResource(R.drawable.home_item_recommend_selector2);
                                                } else {
                                                    homeViewHolder.item_home_attention
                                                            .setImageResource(R.drawable.home_item_recommend_selector);
                                                }
                                            }
                                            Toast.makeText(context, R.string.attention_success,
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onFailure(HttpException error, String msg) {
                                            // Reverts the selection set before the request so the
                                            // button shows not-followed again.
                                            homeViewHolder.item_home_attention.setSelected(false);
                                        }
                                    });
                        }
                    }
                });

            }
            // 下拉出现的功能
            homeViewHolder.iv_homr_item_cmd_down.setOnClickListener(new View.OnClickListener() {

                // Kept as a field of this listener so the inner click handler can dismiss the
                // popup it belongs to.
                private HomePopupWindow homePopupWindow;

                @Override
                public void onClick(View v) {
                    homePopupWindow = new HomePopupWindow(getActivity(), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Dismissing first also triggers the dismiss listener, which restores
                            // the window's brightness before the request goes out.
                            homePopupWindow.dismiss();
                            /** 取消订阅的次数 */
                            MobclickAgent.onEvent(context, "11");
                            // Event "11" is recorded for any button in the popup; the branches
                            // below add their own event.
                            switch (v.getId()) {
                            // 帖子不在想看
                                case R.id.bt_unlike:
                                    MobclickAgent.onEvent(context, "12");
                                    // Only sends the request; the post stays in the list until the
                                    // next refresh reloads it.
                                    ServerFunction.postUnlike(
                                            ShareUtil.getStringData(context,
                                                    "SESSION_TOKEN", ""),
                                            postsEntity.getPost_id(), new RequestCallBack<String>() {

                                                @Override
                                                public void onSuccess(
                                                        ResponseInfo<String> responseInfo) {
                                                    Toast.makeText(context, "这张图不会再出现在您的首页",
                                                            Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onFailure(HttpException error,
                                                        String msg) {
                                                }
                                            });
                                    break;
                                // 取消订阅
                                case R.id.bt_cancle_subscribe:
                                    // Unsubscribes from the tag behind this post's recommendation,
                                    // sent as reason_tag_id. This menu shows a toast only on
                                    // failure.
                                    MobclickAgent.onEvent(context, "12");
                                    ServerFunction
                                            .markUnSubscribe(
                                                    ShareUtil.getStringData(context,
                                                            "SESSION_TOKEN", ""),
                                                    postsEntity.reason_tag_id,
                                                    new RequestCallBack<String>() {

                                                        @Override
                                                        public void onSuccess(
                                                                ResponseInfo<String> responseInfo) {
                                                        }

                                                        @Override
                                                        public void onFailure(
                                                                HttpException error, String msg) {
                                                            Toast.makeText(context, "网络出问题了",
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                    break;
                                default:
                                    break;
                            }
                        }

                    });
                    // 设置动画效果
                    homePopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
                    // 显示在底部
                    homePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    // 设置背景色黑色透明
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    // An alpha of 0.7 dims the whole activity window behind the popup; the dismiss
                    // listener sets it back to 1.
                    lp.alpha = 0.7f;
                    getActivity().getWindow().setAttributes(lp);
                    // 弹窗消失后恢复背景透明度
                    homePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            WindowManager.LayoutParams lp = getActivity().getWindow()
                                    .getAttributes();
                            // Runs however the popup is closed, so the window never stays dimmed.
                            lp.alpha = 1f;
                            getActivity().getWindow().setAttributes(lp);
                        }
                    });
                }
            });

            // 点击另外一个箭头
            homeViewHolder.iv_homr_item_arrow_down.setOnClickListener(new View.OnClickListener() {

                // Same popup and request flow as iv_homr_item_cmd_down; only the unsubscribe event
                // id and its toasts differ.
                private HomePopupWindow homePopupWindow;

                @Override
                public void onClick(View v) {
                    homePopupWindow = new HomePopupWindow(getActivity(), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            homePopupWindow.dismiss();
                            /** 取消订阅的次数 */
                            MobclickAgent.onEvent(context, "11");
                            switch (v.getId()) {
                            // 帖子不在想看
                                case R.id.bt_unlike:
                                    MobclickAgent.onEvent(context, "12");
                                    ServerFunction.postUnlike(
                                            ShareUtil.getStringData(context,
                                                    "SESSION_TOKEN", ""),
                                            postsEntity.getPost_id(), new RequestCallBack<String>() {

                                                @Override
                                                public void onSuccess(
                                                        ResponseInfo<String> responseInfo) {
                                                    Toast.makeText(context, "这张图不会再出现在您的首页",
                                                            Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onFailure(HttpException error,
                                                        String msg) {
                                                }
                                            });
                                    break;
                                // 取消订阅
                                case R.id.bt_cancle_subscribe:
                                    // Records event "13" where the other menu records "12", so the
                                    // two arrows can be told apart in analytics.
                                    MobclickAgent.onEvent(context, "13");
                                    ServerFunction
                                            .markUnSubscribe(
                                                    ShareUtil.getStringData(context,
                                                            "SESSION_TOKEN", ""),
                                                    postsEntity.reason_tag_id,
                                                    new RequestCallBack<String>() {

                                                        @Override
                                                        public void onSuccess(
                                                                ResponseInfo<String> responseInfo) {
                                                            Toast.makeText(context, "取消成功",
                                                                    Toast.LENGTH_SHORT).show();
                                                        }

                                                        @Override
                                                        public void onFailure(HttpException error,
                                                                String msg) {
                                                            Toast.makeText(context, "网络错误",
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                    break;
                                default:
                                    break;
                            }
                        }

                    });
                    // 设置动画效果
                    homePopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
                    // 显示在底部
                    homePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    // 设置背景色黑色透明
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 0.7f;
                    getActivity().getWindow().setAttributes(lp);
                    // 弹窗消失后恢复背景透明度
                    homePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            WindowManager.LayoutParams lp = getActivity().getWindow()
                                    .getAttributes();
                            lp.alpha = 1f;
                            getActivity().getWindow().setAttributes(lp);
                        }
                    });
                }
            });

            /** itemview 添加标签 */
            // 消除viewgroup中布局中的view
            homeViewHolder.ll_item_home_tag.removeAllViews();
            // Rebuilds the tag chips from scratch because the holder may be recycled;
            // removeAllViews drops the previous post's chips.
            for (int i = 0; i < postsEntity.getMarks().size(); i++) {
                // 为每个标签创建TagView
                tv_tag = new TagView(getActivity());
                // A null mark is skipped: its TagView is created but never added.
                if (postsEntity.getMarks().get(i) != null) {
                    // Marks with 0 likes are removed from the post's data itself, so they are gone
                    // for later binds and for tagCheck too.
                    if (posts.get(position).getMarks().get(i).getLikes() == 0) {
                        // 如果likes为0 则删除
                        posts.get(position).getMarks().remove(i);
                        // Stepping back makes the next pass read the item that moved into this
                        // slot. For [A(3), B(0), C(2)], i=1 removes B, i becomes 0, then 1 again,
                        // and C is read.
                        i--;
                    } else {

                        // Each chip holds its own MarksEntity, which the click listener reads back
                        // with getData().
                        tv_tag.setData(posts.get(position).getMarks().get(i));
                        homeViewHolder.ll_item_home_tag.addView(tv_tag);

                        // ------------首页TagView的点击事件----------------
                        tv_tag.setClickListener(new TagView.OnClickListener() {

                            @Override
                            public void onClick(TagView v) {
                                /** 标签点击次数 */
                                MobclickAgent.onEvent(context, "15");
                                // 根据TagView获取其对应的标签数据
                                final HomeFeeds.DataEntity.PostsEntity.MarksEntity data = v.getData();
                                // 如果已经点亮则显示点赞效果
                                if (v.getData().getIs_liked()) {
                                    // The branch uses is_liked as TagView reports it at the moment
                                    // of the tap. If true, the overlay and a praise image from
                                    // PraiseImageResourceArray show and a like is sent; otherwise
                                    // an unlike is sent.
                                    homeViewHolder.fl_rv_content.setVisibility(View.VISIBLE);
                                    homeViewHolder.iv_home_content_praise
                                            .setVisibility(View.VISIBLE);
                                    homeViewHolder.iv_home_content_praise
                                            .setImageResource(PraiseImageResourceArray
                                                    .getPraiseResource());
                                    // 点赞效果显示400毫秒后消失
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Hides the overlay 400 ms later on a new main-thread
                                            // Handler; the like request goes out at once without
                                            // waiting for this.
                                            homeViewHolder.fl_rv_content.setVisibility(View.GONE);
                                            homeViewHolder.iv_home_content_praise
                                                    .setVisibility(View.GONE);
                                        }
                                    }, 400);

                                    // 标签点赞协议
                                    ServerFunction.markLike(
                                            ShareUtil.getStringData(context,
                                                    "SESSION_TOKEN", ""),
                                            data.getMark_id(), new RequestCallBack<String>() {

                                                @Override
                                                public void onSuccess(
                                                        ResponseInfo<String> responseInfo) {
                                                    System.out.println("mark like success "
                                                            + responseInfo.result);
                                                }

                                                @Override
                                                public void onFailure(HttpException error,
                                                        String msg) {
                                                    System.out.println("mark like failure" + msg);
                                                }
                                            });
                                } else {
                                    System.out.println("mark unlike");
                                    // 取消标签点赞协议
                                    ServerFunction
                                            .markUnLike(
                                                    ShareUtil.getStringData(context,
                                                            "SESSION_TOKEN", ""),
                                                    data.getMark_id(), new RequestCallBack<String>() {

                                                        @Override
                                                        public void onSuccess(
                                                                ResponseInfo<String> responseInfo) {
                                                            System.out
                                                                    .println("mark unlike success"
                                                                            + responseInfo.result);
                                                        }

                                                        @Override
                                                        public void onFailure(HttpException error,
                                                                String msg) {
                                                            System.out
                                                                    .println("mark unlike failure");
                                                        }
                                                    });

                                }
                            }
                        });
                    }
                }
            }

            // 添加标签按钮绑定监听
            homeViewHolder.bt_item_home_addtag.setOnClickListener(this);
            // 设置tag ，方便下面获取当前位置pos
            homeViewHolder.bt_item_home_addtag.setTag(position);
            // This button belongs to the fragment, not the row, so each bind replaces its
            // listener; every version reads the field pos, so the row chosen by the last add-tag
            // tap is the one edited.
            bt_home_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Event "14" is recorded on every press, even when the input is then rejected.
                    MobclickAgent.onEvent(context, "14");
                    // 获取您输入的标签
                    tagString = et_home.getText().toString().trim();
                    // 获取标签对应的帖子位置
                    final int position = pos;
                    // Empty tags and tags longer than 12 characters are rejected before sending.
                    if (tagString.length() == 0) {
                        // A trimmed length of 0 is rejected here, and more than 12 characters
                        // below, so "   " counts as empty and a 13-character tag is refused before
                        // any request.
                        T.show(context, "请输入标签", Toast.LENGTH_SHORT);
                    } else if (tagString.length() > 12) {
                        Toast.makeText(context, R.string.tag_too_long, Toast.LENGTH_SHORT).show();
                    }

                    else {
                        // 如果标签已经存在
                        if (tagCheck(position)) {
                            // A duplicate is matched ignoring case against the tags already on the
                            // post, so no request is sent.
                            Toast.makeText(context, R.string.tag_exist, Toast.LENGTH_SHORT).show();
                        } else {

                            // The post id is read from the row chosen by the last add-tag tap, the
                            // same row the response will add to.
                            ServerFunction.postAddMark(
                                    ShareUtil.getStringData(context, "SESSION_TOKEN",
                                            ""), posts.get(pos).getPost_id(), tagString,
                                    new RequestCallBack<String>() {
                                        private PostMark postMark;

                                        @Override
                                        public void onSuccess(final ResponseInfo<String> responseInfo) {
                                            // A null parse leaves the input bar and list
                                            // unchanged; no code check is made before using
                                            // postMark.
                                            postMark = JsonUtil.parseJsonToBean(
                                                    responseInfo.result, PostMark.class);
                                            if (postMark != null) {

                                                // tagString is the field, so a later press that
                                                // changed it before this response arrives decides
                                                // this check.
                                                if (tagString.length() != 0) {
                                                    // 输入布局消失
                                                    ll_home.setVisibility(View.GONE);
                                                    // 软件盘消失
                                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                                    // 底部tab显示
                                                    rg_home_tab.setVisibility(View.VISIBLE);
                                                    // The new mark starts as liked with the server's
                                                    // likes, mark_id and tag; if data is null it is
                                                    // still added with MarksEntity's default values.
                                                    final HomeFeeds.DataEntity.PostsEntity.MarksEntity marksEntity = new HomeFeeds.DataEntity.PostsEntity.MarksEntity();
                                                    if (postMark.data != null) {
                                                        marksEntity.setLikes(postMark.data.likes);
                                                        marksEntity.setIs_liked(true);
                                                        marksEntity.setMark_id(postMark.data.mark_id);
                                                        marksEntity.setTag(postMark.data.tag);
                                                    } else {
                                                        System.out
                                                                .println("postMark.data is null ");
                                                    }
                                                    HomeFeeds.DataEntity.PostsEntity p = posts
                                                            .get(position);
                                                    // 添加创建的标签数据dataset
                                                    posts.get(position).getMarks().add(0, marksEntity);
                                                    // Re-binds every row so the new chip shows first on
                                                    // its post.
                                                    adapter.notifyDataSetChanged();
                                                    // Only when the server's boardcast count exceeds 50
                                                    // is the dialog shown; a count of 50 or a null data
                                                    // shows nothing.
                                                    if (postMark.data != null && postMark.data.boardcast > 50) {
                                                        final Dialog builder = new Dialog(context, R.style.guide_dialog);
                                                        View builderView = View.inflate(context, R.layout.dialog_add_mark, null);

                                                        // 绑定视图
                                                        TextView tv_builder_num =(TextView)  builderView.findViewById(R.id.tv_builder_num);
                                                        TextView tv_builder_tag =(TextView) builderView.findViewById(R.id.tv_builder_tag);
                                                        // Shows the count with "个" after it and the tag
                                                        // between corner brackets.
                                                        tv_builder_num.setText(postMark.data.boardcast + "个");
                                                        tv_builder_tag.setText("「" + postMark.data.tag + "」");
                                                        builderView.setOnClickListener(new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(View v) {
                                                                builder.dismiss();
                                                            }
                                                        });
                                                        // Tapping anywhere on the content closes the dialog
                                                        // early; otherwise the delayed task below closes it.
                                                        builder.setContentView(
                                                        builderView);
                                                        builder.show();
                                                        // 2秒后自动关闭
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Runs after 2000 ms even if the user already closed
                                                                // it; dismissing an already closed Dialog does
                                                                // nothing.
                                                                builder.dismiss();

                                                            }
                                                        }, 2000);

                                                    }
                                                } else {
                                                    T.show(context, "请输入标签", Toast.LENGTH_SHORT);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(HttpException error, String msg) {
                                            Toast.makeText(context, "请求网络失败", Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    });
                            // Cleared right after the request is sent, before any response, so the
                            // input cannot be resent by accident; the response works from
                            // tagString.
                            et_home.setText("");
                        }
                    }
                }

                /** 标签重复判断*/
                private boolean tagCheck(int position) {
                    // Compares the current tagString, ignoring case, with each mark on the post;
                    // "Rose" counts as a duplicate of an existing "rose".
                    boolean flag = false;
                    // 获取对应的帖子标签长度
                    final int len = posts.get(position).getMarks().size();
                    L.i(TAG, "len:" + len);
                    // 获取对应的帖子标签列表
                    final List<HomeFeeds.DataEntity.PostsEntity.MarksEntity> marks = posts
                            .get(position).getMarks();
                    for (int i = 0; i < len; i++) {
                        // Assumes every mark here has a non-null tag; the loop stops at the first
                        // match.
                        if (marks.get(i).getTag().equalsIgnoreCase(tagString)) {

                            // 标签已经存在
                            flag = true;
                            break;
                        }
                    }
                    return flag;
                }
            });
        }

        @Override
        public HomeViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            // The position argument here is really the view type; one layout serves every row.
            View itemView = layoutInflater.inflate(R.layout.item_rv_home, parent, false);
            holder = new HomeViewHolder(itemView);
            return holder;
        }

        @Override
        public void onClick(View v) {

            // 获取tag =position，表示点了 添加标签对象的第几行
            pos = (Integer) v.getTag();
            // 显示键盘上面的布局
            ll_home.setVisibility(View.VISIBLE);
            // Makes the box focusable and focused before the keyboard is toggled, so the keyboard
            // attaches to the tag box.
            et_home.setSelection(0);
            et_home.setFocusable(true); // 设置输入框可聚焦
            et_home.setFocusableInTouchMode(true); // 设置输入框可聚焦
            et_home.requestFocus(); // 请求焦点
            // The tab bar is hidden while the input bar shows; scrolling or a successful add
            // brings it back.
            rg_home_tab.setVisibility(View.GONE);
            // Setting imm here is what enables the hide-keyboard branch in onScrolled.
            imm = (InputMethodManager) et_home.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // 直接强制弹出键盘
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        }

    }

    /** 双击首页tab时回到顶部并刷新 */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A double tap within 300 ms scrolls to the top and refreshes. Taps at 1000 ms and 1200 ms
        // fire it. A third tap at 1250 ms makes count 3 and does nothing. A tap at 1400 ms is more
        // than 300 ms after firstClick, so it resets count and starts a new pair.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // The window counts from firstClick, not from the last tap, so a late second tap
                // starts a new pair instead of completing one.
                if (firstClick != 0
                        && System.currentTimeMillis() - firstClick > 300L) {
                    count = 0;
                }
                count++;
                if (count == 1) {
                    firstClick = System.currentTimeMillis();
                } else if (count == 2) {
                    lastClick = System.currentTimeMillis();
                    // 当双击时，滚动至列表顶部并刷新页面
                    if (lastClick - firstClick < 300L) {
                        // Same sequence as a RELEASE_MESSAGE: jump to the top, then reload
                        // whichever feed is active.
                        rv_recyclerview.scrollToPosition(0);
                        onRefresh();
                    }
                }
                break;

            default:
                break;
        }
        // 返回false，不消费触摸事件
        return false;
    }

    /** 获取关注列表数据 */
    private void getFollowingFeeds() {
        // Clears the list and notifies before asking for the follow feed, so it always starts a
        // fresh list, as onRefresh does for the other feed.
        posts.clear();
        adapter.notifyDataSetChanged();
        ServerFunction.getFollowFeeds(ShareUtil.getStringData(context,
                "SESSION_TOKEN", ""),
                new RequestCallBackFollowingFeeds());
    }

    /** 上拉加载更多关注列表信息 */
    private void getMoreFollowing() {
        // Uses the same next cursor as loadMore; it is valid here only because the follow-feed
        // callback also stores its cursor in next.
        ServerFunction.getMoreFollowingFeeds(ShareUtil.getStringData(
                context, "SESSION_TOKEN", ""),
                next, new RequestCallBackFollowingFeeds());
    }

    // 关注页面的请求回调接口 
    class RequestCallBackFollowingFeeds<T> extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // Same flow as the home-feed callback, except that the empty state is iv_home_bg and
            // no cursor is saved under home_next.
            homeFeeds = JsonUtil.parseJsonToBean(responseInfo.result, HomeFeeds.class);
            Log.i(TAG, responseInfo.result);
            if (homeFeeds != null) {
                // 结果码
                if (homeFeeds.getCode() == 1) {
                    data = homeFeeds.getData();

                    // As in the home-feed callback, an empty page adds nothing, and a page with
                    // any post not yet present is appended whole.
                    if (!posts.containsAll(data.getPosts())) {
                        posts.addAll(data.getPosts());// 加上刷新过来的数据
                    }

                    // An empty follow list shows iv_home_bg and keeps iv_home_bg2, the search
                    // shortcut, hidden.
                    if (posts.size() == 0) {
                        iv_home_bg.setVisibility(View.VISIBLE);
                        iv_home_bg2.setVisibility(View.GONE);
                        swipe_refresh_widget.setRefreshing(false);
                    } else {
                        iv_home_bg.setVisibility(View.GONE);
                        iv_home_bg2.setVisibility(View.GONE);
                    }

                    // The next scroll to the end, in follow mode, passes this cursor to
                    // getMoreFollowing.
                    next = homeFeeds.getData().getNext();
                    adapter.notifyDataSetChanged();
                }

            }
            swipe_refresh_widget.setRefreshing(false);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Stops the spinner and re-binds without touching posts; after a refresh failure the
            // list stays empty because getFollowingFeeds cleared it before the request.
            swipe_refresh_widget.setRefreshing(false);
            adapter.notifyDataSetChanged();
            Toast.makeText(context, "请求网络失败", Toast.LENGTH_SHORT).show();
        }
    }
}
