/*
 * Shows a scrolling feed of posts from the home-feed service in the frag_home layout, with the
 * login bar visible and the title controls hidden. onCreate wires the list, pull-to-refresh and
 * scroll listener, then initData calls onRefresh, which clears posts and requests the first page.
 * loadMore requests the following page using the cursor held in next. Both requests share
 * RequestCallBackHomeFeeds, which appends parsed posts to the shared posts list, stores the new
 * cursor and redraws through HomeAdapter. Every click handler in the list and on the login bar
 * only calls finish().
 */
package com.pelvibex.like.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.domain.HomeFeeds;
import com.pelvibex.like.ui.FlowLayout2;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.ui.TagView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.CommonUtil;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TravalActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public static final String TAG = "TravalActivity";

    public static final int margin = 20;

    private RecyclerView rv_recyclerview;

    private SwipeRefreshLayout swipe_refresh_widget;

    private EditText et_home;
    private String tagString;
    /**
     * Paging cursor sent by loadMore; it starts at 0 and is replaced by each successful response's
     * getNext value, including the response to a refresh.
     */
    private long next = 0;
    private HomeFeeds homeFeeds = new HomeFeeds();

    /**
     * Backing list for HomeAdapter, never reassigned; onRefresh is the only place that clears it
     * and the response callback is the only place that appends to it, so the adapter's view of it
     * stays current.
     */
    private List<HomeFeeds.DataEntity.PostsEntity> posts = new ArrayList<>();

    private HomeFeeds.DataEntity data;

    private HomeAdapter adapter;

    private InputMethodManager imm;

    LinearLayoutManager mLayoutManager;
    //最后一个可见的item位置
    private int lastVisibleItem;

    private Button bt_home_add;

    private LinearLayout ll_home;

    private ImageButton bt_rank;
    private ImageView home_bt_left;
    private ImageView txt_title_home;

    private TextView tv_title;

    private LinearLayout ll_traval;
    private Button bt_login_traval;
    private Button bt_login_register;
    protected static final int PHOTO_REQUEST = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_home);
        initView();
        tv_title.setVisibility(View.GONE);
        home_bt_left.setVisibility(View.GONE);
        bt_rank.setVisibility(View.GONE);

        ll_traval.setVisibility(View.VISIBLE);
        bt_login_traval.setOnClickListener(this);
        bt_login_register.setOnClickListener(this);


        // The LinearLayoutManager set further down replaces this one, and the scroll listener
        // reads that later manager through mLayoutManager.
        rv_recyclerview.setLayoutManager(new StaggeredGridLayoutManager(1, 1));

        swipe_refresh_widget.setOnRefreshListener(this);

        swipe_refresh_widget.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_red_light,
                android.R.color.holo_red_light, android.R.color.holo_red_light);


        rv_recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Any scroll movement hides the refresh spinner, including one left on by an
                // earlier load-more.
                swipe_refresh_widget.setRefreshing(false);

                // mLayoutManager is assigned below, before any scroll can happen, which is why the
                // listener can be registered first.
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only once scrolling stops with the final item in view: with
                // 10 posts the last index is 9, and 9 + 1 == 10 starts the spinner and calls
                // loadMore.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                    swipe_refresh_widget.setRefreshing(true);
                    loadMore();

                }
            }


        });


        rv_recyclerview.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getApplication());
        rv_recyclerview.setLayoutManager(mLayoutManager);

        rv_recyclerview.setItemAnimator(new DefaultItemAnimator());

        adapter = new HomeAdapter();

        rv_recyclerview.setAdapter(adapter);
        // Must run after the adapter is set, because onRefresh calls adapter.notifyDataSetChanged.
        initData();
    }


    private void initView() {

        rv_recyclerview = (RecyclerView) findViewById(R.id.rv_recyclerview);
        swipe_refresh_widget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);

        et_home = (EditText) findViewById(R.id.et_home);
        bt_home_add = (Button) findViewById(R.id.bt_home_add);
        ll_home = (LinearLayout) findViewById(R.id.ll_home);


        // The view is cast to ImageButton but kept in an ImageView field, which works because
        // ImageButton extends ImageView.
        home_bt_left = (ImageButton) findViewById(R.id.home_bt_left);
        bt_rank = (ImageButton) findViewById(R.id.bt_rank);
        txt_title_home = (ImageView) findViewById(R.id.txt_title_home);

        tv_title = (TextView) findViewById(R.id.tv_title);

        ll_traval = (LinearLayout) findViewById(R.id.ll_traval);
        bt_login_traval = (Button) findViewById(R.id.bt_login_traval);
        bt_login_register = (Button) findViewById(R.id.bt_login_register);
    }

    private void initData() {

        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟页面统计（必须调用，否则无法统计到页面）
        MobclickAgent.onPageStart("TravalActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟页面统计
        MobclickAgent.onPageEnd("TravalActivity");
    }

    /**
     * Called by the swipe gesture and by initData; it sends the stored SESSION_TOKEN (an empty
     * string when none is stored) without the next cursor, so the first page refills the cleared
     * list.
     */
    @Override
    public void onRefresh() {

        // Cleared before the request because the response callback only appends. The adapter is
        // notified of the empty list right away.
        posts.clear();
        adapter.notifyDataSetChanged();
        //用于刷新

        ServerFunction.getHomeFeeds(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), new RequestCallBackHomeFeeds<String>());
    }

    /**
     * Asks for the page after the current cursor; posts is not cleared, so the response is
     * appended to what is already shown.
     */
    public void loadMore() {
        ServerFunction.pullToRefreshDown(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), next, new RequestCallBackHomeFeeds<String>());
    }

    /**
     * Renders each post as an item_rv_home row: avatar with an auth badge, a content image sized
     * to the screen width, nickname, like count, a reason block and a row of mark tags. It is also
     * the click listener for the add-tag button and for tags.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeViewHolder> implements TagView.OnClickListener, View.OnClickListener {

        private LayoutInflater layoutInflater;
        private TagView tv_tag;
        private int pos;
        private ImageLoader imageLoader;
        /**
         * Pixel height computed for the content image in the latest bind; each bind overwrites it.
         */
        private int desHight;

        /**
         * One ImageLoader over the application's request queue and the shared BitmapCache serves
         * the avatar and content images of every row.
         */
        public HomeAdapter() {
            layoutInflater = LayoutInflater.from(getApplication());
            ApplicationController applicationController = ApplicationController.getInstance();
            RequestQueue requestQueue = applicationController.getRequestQueue();
            BitmapCache bitmapCache = BitmapCache.instance();
            imageLoader = new ImageLoader(requestQueue, bitmapCache);
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }

        @Override
        public void onBindViewHolder(HomeViewHolder homeViewHolder, int position) {

            final HomeFeeds.DataEntity.PostsEntity postsEntity = posts.get(position);
            homeViewHolder.iv_home_avatar.setImageUrl(postsEntity.getUser().getAvatar(), imageLoader);
            // Auth types 0, 1 and 2 pick a badge; any other value leaves whatever badge the
            // recycled view last had.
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
            }
            homeViewHolder.rl_item_user_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();

                }
            });
            homeViewHolder.iv_home_avatar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
            //最终展示图片的url;
            final String contentUrl = postsEntity.getContent();
            // The content URL carries the image size as w_<width>_h_<height>_: width runs from
            // after "w_" to the character before "h_", and height from after "h_" to the last
            // underscore. For a URL containing w_600_h_400_, width is "600" and height "400".
            int widx = contentUrl.indexOf("w_");
            int hidx = contentUrl.indexOf("h_");
            int xidx = contentUrl.lastIndexOf("_");
            String width = contentUrl.substring(widx + 2, hidx - 1);
            String hight = contentUrl.substring(hidx + 2, xidx);
            WindowManager wm = getWindowManager();
            int screenWidth = wm.getDefaultDisplay().getWidth();
            // Scales the image to the full screen width while keeping its aspect ratio: on a 1080
            // px wide screen, 1080 / 600 * 400 gives 720 px. Integer.parseInt throws
            // NumberFormatException if either piece is not a plain number.
            desHight = (int) (((float) screenWidth / Integer.parseInt(width)) * Integer.parseInt(hight));

            CommonUtil.dp2px(getApplication(), desHight);
            // The layout params are replaced on every bind, so a recycled row takes the new post's
            // height before its image loads.
            homeViewHolder.iv_home_content.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, desHight));

            homeViewHolder.iv_home_content.setImageUrl(contentUrl, imageLoader);

            homeViewHolder.iv_home_content.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    finish();
                }
            });
            homeViewHolder.tv_home_avadar.setText(postsEntity.getUser().getNickname());


            homeViewHolder.tv_home_likes.setText(postsEntity.getUser().getLikes() + " likes");


            // Reason 1 shows the common-tag block with reason_tag, and reason 2 shows the like-rec
            // block. Any other reason hides both.
            if (postsEntity.getReason() == 1) {
                homeViewHolder.ll_home_item_like_rec.setVisibility(View.GONE);
                homeViewHolder.ll_home_item_right.setVisibility(View.VISIBLE);

                homeViewHolder.tv_home_item_common_tag.setText(postsEntity.getReason_tag());

            } else if (postsEntity.getReason() == 2) {

                homeViewHolder.ll_home_item_right.setVisibility(View.GONE);
                homeViewHolder.ll_home_item_like_rec.setVisibility(View.VISIBLE);

            } else {
                if (postsEntity.getUser().getUser_id() == ShareUtil.getIntData(getApplication(), "USER_ID", 0)) {

                    homeViewHolder.ll_home_item_right.setVisibility(View.GONE);
                    homeViewHolder.ll_home_item_like_rec.setVisibility(View.GONE);

                } else {
                    homeViewHolder.ll_home_item_right.setVisibility(View.GONE);
                    homeViewHolder.ll_home_item_like_rec.setVisibility(View.GONE);
                }
            }

            homeViewHolder.ll_home_item_like_rec.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    finish();
                }
            });

            // Removes the tags of the post this recycled row showed before, so that only this
            // post's marks are added.
            homeViewHolder.ll_item_home_tag.removeAllViews();

            // Marks with zero likes are removed from the post's own list, so they stay gone on
            // later binds of the same post. A null mark still adds a TagView, but one with no data
            // set.
            for (int i = 0; i < postsEntity.getMarks().size(); i++) {
                tv_tag = new TagView(getApplication());

                if (postsEntity.getMarks().get(i) != null) {

                    if (postsEntity.getMarks().get(i).getLikes() == 0) {

                        postsEntity.getMarks().remove(i);
                        // the next mark now sits at index i
                        i--;
                        continue;
                    }
                    tv_tag.setData((HomeFeeds.DataEntity.PostsEntity.MarksEntity) postsEntity.getMarks().get(i));
                }
                homeViewHolder.ll_item_home_tag.addView(tv_tag);

                tv_tag.setClickable(false);


            }
            homeViewHolder.bt_item_home_addtag.setOnClickListener(this);

            // The row position is stored as the button's tag, though the adapter's onClick does
            // not read it and only calls finish().
            homeViewHolder.bt_item_home_addtag.setTag(position);


            homeViewHolder.ll_item_home_tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });
            // bt_home_add belongs to the activity layout, not to the row, so every bind sets its
            // listener again.
            bt_home_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });

        }

        @Override
        public HomeViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

            View itemView = layoutInflater.inflate(R.layout.item_rv_home, viewGroup, false);

            return new HomeViewHolder(itemView);
        }

        @Override
        public void onClick(TagView view) {

            finish();

        }

        @Override
        public void onClick(View view) {


            finish();

        }
    }


    /**
     * Holds a row's views, looked up once from item_rv_home; ll_home_item_right is found under the
     * id ll_home_item_common.
     */
    class HomeViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rl_item_common_likes;

        TextView tv_home_item_common_tag;
        RoundImageView iv_home_avatar;

        TextView tv_home_avadar;

        TextView tv_home_likes;

        NetworkImageView iv_home_content;

        FlowLayout2 ll_item_home_tag;

        ImageView bt_item_home_addtag;

        ImageView iv_home_commom_arrow;

        RelativeLayout ll_home_item_right;

        RelativeLayout ll_home_item_like_rec;
        RelativeLayout rl_item_user_info;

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

            ll_home_item_right = (RelativeLayout) view.findViewById(R.id.ll_home_item_common);
            ll_home_item_like_rec = (RelativeLayout) view.findViewById(R.id.ll_home_item_like_rec);
        }
    }


    /**
     * Shared by onRefresh and loadMore, so a response cannot tell which request it answers and is
     * appended in both cases.
     */
    class RequestCallBackHomeFeeds<T> extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {

            homeFeeds = JsonUtil.parseJsonToBean(responseInfo.result, HomeFeeds.class);
            Log.i(TAG, responseInfo.result);
            // Only a parsed response with code 1 changes posts and next; otherwise the list and
            // the cursor stay as they were.
            if (homeFeeds != null && homeFeeds.getCode() == 1) {

                data = homeFeeds.getData();
                List<HomeFeeds.DataEntity.PostsEntity> newPosts = data.getPosts();

                // containsAll relies on PostsEntity.equals. If every new post is already present,
                // or the page is empty, nothing is added; if any new post is missing, the whole
                // page is added, including posts already in the list.
                if (!posts.containsAll(newPosts)) {
                    posts.addAll(data.getPosts());
                }

                next = homeFeeds.getData().getNext();

                adapter.notifyDataSetChanged();
            }
            // Runs on every success, including a response whose code is not 1, so the spinner
            // started by a refresh or loadMore is stopped.
            swipe_refresh_widget.setRefreshing(false);

        }

        /**
         * On failure, posts and next stay as they are, and the spinner is stopped.
         */
        @Override
        public void onFailure(HttpException e, String s) {
            swipe_refresh_widget.setRefreshing(false);
        }
    }

    /**
     * Handles the two login-bar buttons set up in onCreate; each closes the activity.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_login_traval:

                finish();

                break;
            case R.id.bt_login_register:
                finish();
                break;

        }

    }
}
