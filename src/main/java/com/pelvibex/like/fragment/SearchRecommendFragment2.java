/*
 * Builds a recommendation screen: a pull-to-refresh staggered grid of post thumbnails under a
 * header with a horizontal topic strip, a topic grid and a row of users, plus an auto-scrolling
 * banner carousel held by a separate fragment in the host activity. initView wires the views,
 * adapters and click listeners. initData then sends five independent requests with the stored
 * session token, and each callback fills one shared list and notifies the adapters that read it.
 * Pulling up at the footer fetches more posts using the next cursor from the previous response.
 * Banner and topic clicks pick a target screen by each entry's type field.
 */
package com.pelvibex.like.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.androiddevelop.cycleviewpager.lib.CycleViewPager;
import cn.androiddevelop.cycleviewpager.lib.ViewFactory;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.activity.BannerActivity;
import com.pelvibex.like.activity.HotTopicActivity;
import com.pelvibex.like.activity.MainActivity;
import com.pelvibex.like.activity.SearchGridViewActivity;
import com.pelvibex.like.activity.SearchResultActivity2;
import com.pelvibex.like.activity.TopUserActivity;
import com.pelvibex.like.activity.TopicActivity;
import com.pelvibex.like.activity.UserCenterActivity;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.domain.Banner;
import com.pelvibex.like.domain.SearchTag;
import com.pelvibex.like.domain.SearchTopics;
import com.pelvibex.like.domain.TopSearch;
import com.pelvibex.like.domain.TopicTags;
import com.pelvibex.like.ui.HorizontalListView;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener only for the two header rows, hot topics and hot users, which
 * initView() registers.
 */
public class SearchRecommendFragment2 extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "SearchRecommendFragment2";
    private PullToRefreshStaggeredGridView gv_search2;
    private SearchResultAdapter adapter;
    private StaggeredGridView refreshableView;
    private HorizontalListView horizon_listview;
    /**
     * Posts shown in the main grid. The first-page callback replaces them and loadMore() appends
     * to them. Its ArrayList type is Serializable, which the putSerializable call in the grid
     * click listener relies on.
     */
    private ArrayList<SearchTag.DataEntity.PostsEntity> posts = new ArrayList<SearchTag.DataEntity.PostsEntity>();
    private ImageLoader imageLoader;
    /**
     * Holds the "param" argument read in initView().
     */
    private String tag;
    private HorizontalListViewAdapter mAdapter;
    private TopicAdapter topicAdapter;
    private HotUsersAdapter usersAdapter;
    /**
     * Host activity, cast in initView(), so the fragment must be hosted by a MainActivity or the
     * cast throws.
     */
    private MainActivity activity;
    /**
     * Payload of the most recent post response. Both the first-page callback and loadMore()
     * overwrite it, together with searchTag below.
     */
    private SearchTag.DataEntity data;
    private SearchTag searchTag;
    private List<SearchTopics.TopicDataEntity.TopicsEntity> topics = new ArrayList<SearchTopics.TopicDataEntity.TopicsEntity>();
    private List<Banner.DataEntity.BannersEntity> banners = new ArrayList<Banner.DataEntity.BannersEntity>();
    private List<TopSearch.DataEntity.UsersEntity> usersCmd = new ArrayList<TopSearch.DataEntity.UsersEntity>();
    private CycleViewPager cycleViewPager;
    /**
     * Paging cursor copied from each successful post response. loadMore() sends it, and the grid
     * click listener forwards it as a string.
     */
    private int next = 0;
    /**
     * Carousel image views built by initialize(), with one wrap-around copy at each end around the
     * real banners. initialize() appends to this list and does not clear it.
     */
    private List<ImageView> views = new ArrayList<ImageView>();
    private GridViewAdapter mGridViewAdapter;
    private GridView gv_topic;
    /**
     * Shared by TopicAdapter and GridViewAdapter, so the horizontal strip and the topic grid show
     * the same entries, and both click listeners index this list by position.
     */
    private List<TopicTags.DataEntity.TagbannersEntity> tagbanners = new ArrayList<TopicTags.DataEntity.TagbannersEntity>();
    private HorizontalListView hl_hot_users;
    private View header;

    private RelativeLayout rl_hot_users;
    private RelativeLayout rl_hot_topic;


    /**
     * Opens the screen for a tapped carousel banner, using the same type routing as the topic
     * strip.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(Banner.DataEntity.BannersEntity info, int position, View imageView) {
            // Only cyclic mode is handled. In that mode initialize() places a copy of the last
            // banner before the first, so the pager position is one ahead of the banners index.
            // With banners A, B, C the views are C, A, B, C, A, and position 1 maps to index 0,
            // which is A.
            if (cycleViewPager.isCycle()) {
                position = position - 1;
                MobclickAgent.onEvent(context, "16");
                // Type 1 opens a topic by id with the url as its picture, type 2 opens the url in
                // the banner screen, and type 3 runs a tag search. Any other type does nothing.
                if (banners.get(position).type == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("topicid", banners.get(position).topic_id);
                    bundle.putString("topic_pic", banners.get(position).url);
                    Intent intent = new Intent(context, TopicActivity.class);
                    intent.putExtra("topic", bundle);
                    startActivity(intent);
                } else if (banners.get(position).type == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", banners.get(position).url);
                    Intent intent = new Intent(context, BannerActivity.class);
                    intent.putExtra("banner", bundle);
                    startActivity(intent);
                } else if (banners.get(position).type == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putString("tag", banners.get(position).tag);
                    Intent intent = new Intent(context, SearchResultActivity2.class);
                    intent.putExtra("tag", bundle);
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.frag_search_recommend_new, container, false);
        // Inflated with no parent because it is attached to the grid with addHeaderView below
        // rather than placed in a layout.
        header = View.inflate(context, R.layout.item_search_recommend_header, null);
        activity = (MainActivity) getActivity();
        gv_search2 = (PullToRefreshStaggeredGridView) view.findViewById(R.id.gv_search_recommend);
        // The carousel is a fragment of the host activity, not of this fragment, so it is found
        // through the activity's fragment manager. It may be null, which the banner callback and
        // onDestroyView() both check.
        cycleViewPager = (CycleViewPager) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        if (activity != null && cycleViewPager != null) {
            cycleViewPager.setContext(activity);
        }
        horizon_listview = (HorizontalListView) header.findViewById(R.id.horizon_listview);
        rl_hot_users = (RelativeLayout) header.findViewById(R.id.rl_hot_users);
        rl_hot_topic = (RelativeLayout) header.findViewById(R.id.rl_hot_topic);
        rl_hot_topic.setOnClickListener(this);
        rl_hot_users.setOnClickListener(this);
        gv_topic = (GridView) header.findViewById(R.id.gv_topic);
        hl_hot_users = (HorizontalListView) header.findViewById(R.id.hl_hot_users);
        ApplicationController instance = ApplicationController.getInstance();
        RequestQueue queue = instance.getRequestQueue();
        imageLoader = new ImageLoader(queue, BitmapCache.instance());
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle.
        tag = getArguments().getString("param");
        adapter = new SearchResultAdapter();
        mAdapter = new HorizontalListViewAdapter();
        topicAdapter = new TopicAdapter();
        usersAdapter = new HotUsersAdapter();
        // BOTH allows pulling from the top and from the bottom, but only a footer pull loads
        // anything. A header pull is ended at once because there is no reload of the first page.
        gv_search2.setMode(PullToRefreshBase.Mode.BOTH);
        gv_search2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                if (refreshView.isFooterShown()) {
                    loadMore();
                } else {
                    refreshView.onRefreshComplete();
                }
            }
        });
        refreshableView = gv_search2.getRefreshableView();
        // The header takes grid position 0 and shifts every post by one, which the item click
        // listener undoes with position - 1.
        refreshableView.addHeaderView(header);
        refreshableView.setAdapter(adapter);
        // A fully transparent ColorDrawable hides the default press highlight on grid items.
        refreshableView.setSelector(new ColorDrawable(0));
        // The strip is bound to TopicAdapter, so it lists tagbanners, and its click listener below
        // reads that same list.
        horizon_listview.setAdapter(topicAdapter);
        hl_hot_users.setAdapter(usersAdapter);
        mGridViewAdapter = new GridViewAdapter();
        gv_topic.setAdapter(mGridViewAdapter);

        // The position indexes usersCmd directly, because HotUsersAdapter renders that list with
        // no header or padding items.
        hl_hot_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(context, "57");
                Intent intent = new Intent(getActivity(), UserCenterActivity.class);
                intent.putExtra("user_id", usersCmd.get(position).user_id);
                startActivity(intent);
            }
        });

        // Same type routing as the carousel, but with no position shift because the strip has no
        // wrap-around items.
        horizon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(context, "56");
                if (tagbanners.get(position).type == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("topicid", tagbanners.get(position).topic_id);
                    bundle.putString("topic_pic", tagbanners.get(position).url);
                    Intent intent = new Intent(context, TopicActivity.class);
                    intent.putExtra("topic", bundle);
                    startActivity(intent);
                } else if (tagbanners.get(position).type == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", tagbanners.get(position).url);
                    Intent intent = new Intent(context, BannerActivity.class);
                    intent.putExtra("banner", bundle);
                    startActivity(intent);
                } else if (tagbanners.get(position).type == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putString("tag", tagbanners.get(position).tag);
                    Intent intent = new Intent(context, SearchResultActivity2.class);
                    intent.putExtra("tag", bundle);
                    startActivity(intent);
                }
            }
        });

        // Same routing over the same tagbanners list as the strip, but it logs a different
        // analytics event.
        gv_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(context, "17");
                if (tagbanners.get(position).type == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("topicid", tagbanners.get(position).topic_id);
                    bundle.putString("topic_pic", tagbanners.get(position).url);
                    Intent intent = new Intent(context, TopicActivity.class);
                    intent.putExtra("topic", bundle);
                    startActivity(intent);
                } else if (tagbanners.get(position).type == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", tagbanners.get(position).url);
                    Intent intent = new Intent(context, BannerActivity.class);
                    intent.putExtra("banner", bundle);
                    startActivity(intent);
                } else if (tagbanners.get(position).type == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putString("tag", tagbanners.get(position).tag);
                    Intent intent = new Intent(context, SearchResultActivity2.class);
                    intent.putExtra("tag", bundle);
                    startActivity(intent);
                }
            }
        });

        // position - 1 removes the header row, so tapping the first post gives position 1, which
        // is passed as "0". The opened screen also receives the whole post list and the current
        // cursor, with the index and cursor sent as strings.
        refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(context, "18");
                Bundle bundle = new Bundle();
                bundle.putString("position", Integer.toString(position - 1));
                bundle.putString("tag", "大家都在看");
                bundle.putSerializable("posts", posts);
                bundle.putString("next", Integer.toString(next));
                Intent intent = new Intent(context, SearchGridViewActivity.class);
                intent.putExtra("data", bundle);
                startActivity(intent);
            }
        });

        // Renders whatever posts already holds; on a first view the list is still empty until the
        // post request answers.
        adapter.notifyDataSetChanged();
        return view;
    }

    @SuppressLint("NewApi")
    private void initialize() {
        // Needs at least one banner because it reads the first and last entries, which is why the
        // banner callback calls it only when banners is non-empty. With a single banner A the
        // views are A, A, A.
        views.add(ViewFactory.getImageView(activity, banners.get(banners.size() - 1).pic));
        for (int i = 0; i < banners.size(); i++) {
            views.add(ViewFactory.getImageView(activity, banners.get(i).pic));
        }
        views.add(ViewFactory.getImageView(activity, banners.get(0).pic));
        // Cycle mode is the state the click listener checks before subtracting one from the
        // position.
        cycleViewPager.setCycle(true);
        cycleViewPager.setData(views, banners, mAdCycleViewListener);
        cycleViewPager.setWheel(true);
        cycleViewPager.setTime(2000);
        cycleViewPager.setIndicatorCenter();
    }

    /**
     * Renders one image per entry of topics from its title_pic URL through the Volley image
     * loader. getItem and getItemId return placeholders, so listeners read the backing lists
     * directly.
     */
    class HorizontalListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return topics != null ? topics.size() : 0;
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
            // A recycled row keeps its holder in the view tag, so findViewById runs only when a
            // row is first inflated. The other adapters follow the same pattern.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_horizontal_listview, null);
                holder = new ViewHolder();
                holder.iv_horizontal_recommend = (NetworkImageView) convertView.findViewById(R.id.iv_horizontal_recommend);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String urlContent = topics.get(position).title_pic;
            // NetworkImageView drops the earlier load on a recycled view when it is given a new
            // URL, so a reused row does not show a stale picture.
            holder.iv_horizontal_recommend.setImageUrl(urlContent, imageLoader);
            return convertView;
        }

        class ViewHolder {
            public NetworkImageView iv_horizontal_recommend;
        }

    }

    /**
     * Renders tagbanners as a picture and a title for the horizontal strip. Its count is zero
     * until the topic-tags request succeeds.
     */
    class TopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tagbanners != null ? tagbanners.size() : 0;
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
                convertView = View.inflate(context, R.layout.item_hot_topic, null);
                holder = new ViewHolder();
                holder.iv_hot_topic = (NetworkImageView) convertView.findViewById(R.id.iv_hot_topic);
                holder.tv_hot_topic = (TextView) convertView.findViewById(R.id.tv_hot_topic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String urlContent = tagbanners.get(position).pic;
            holder.iv_hot_topic.setImageUrl(urlContent, imageLoader);
            holder.tv_hot_topic.setText(tagbanners.get(position).title);
            return convertView;
        }

        class ViewHolder {
            public NetworkImageView iv_hot_topic;
            public TextView tv_hot_topic;
        }

    }


    /**
     * Sets up Universal Image Loader with a banner_error placeholder for loading, empty and failed
     * images, and with caching in memory and on disc. It runs before initialize() builds the
     * banner views.
     */
    private void configImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.banner_error).showImageForEmptyUri(R.drawable.banner_error)
                .showImageOnFail(R.drawable.banner_error).cacheInMemory(true)
                .cacheOnDisc(true).build();
        // Thread priority NORM_PRIORITY - 2, which is 3, keeps decoding below normal priority.
        // LIFO order serves the most recently requested image first, disc cache files are named by
        // the MD5 of their URL, and only one decoded size per image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity.getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // Initializes the process-wide singleton, and this happens again on each banner response
        // that leads to a rebuild.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

    /**
     * Failures are ignored, which leaves the current carousel as it is.
     */
    class SearchBannerRequestCallBack extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException error, String msg) {
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            Banner banner = JsonUtil.parseJsonToBean(responseInfo.result, Banner.class);
            L.i(TAG, responseInfo.result);
            if (banner != null) {
                // A code other than 1 keeps the previous banners, and the carousel is still
                // rebuilt from them if any exist.
                if (banner.code == 1) {
                    banners.clear();
                    banners.addAll(banner.data.banners);
                }
                // The size check is required because initialize() reads the first and last
                // banners.
                if (activity != null && cycleViewPager != null && banners.size() > 0) {
                    configImageLoader();
                    initialize();
                }
            }
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The five requests are sent together with the stored session token, or an empty string
        // when none is saved. They can finish in any order, and each callback updates only its own
        // list and adapters.
        ServerFunction.getLikeRecommend(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), new SearchTagRequestCallBack());
        ServerFunction.getSearchBanner(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), new SearchBannerRequestCallBack());
        ServerFunction.getTopicTags(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), new SearchTopicsTagsRequestCallBack());
        ServerFunction.getSearchTopics(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), new SearchTopicsRequestCallBack());
        ServerFunction.getTopSearchCmd(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), new CmdResultRequestCallBack());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start and end calls bracket the time this screen is visible. The onResume and
        // onPause calls do the same for the analytics session.
        MobclickAgent.onPageStart("SearchRecommendFragment2");
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchRecommendFragment2");
        MobclickAgent.onPause(context);
    }

    /**
     * Renders one post thumbnail per entry of posts for the staggered grid.
     */
    class SearchResultAdapter extends BaseAdapter {

        public SearchResultAdapter() {

        }

        @Override
        public int getCount() {
            return posts != null ? posts.size() : 0;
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
                convertView = View.inflate(context, R.layout.item_search_result2, null);
                holder = new ViewHolder();

                holder.iv_item_search_result_content = (NetworkImageView) convertView
                        .findViewById(R.id.iv_item_search_result_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String urlContent = posts.get(position).thumbnail;
            holder.iv_item_search_result_content.setImageUrl(urlContent, imageLoader);

            return convertView;
        }

        class ViewHolder {
            public NetworkImageView iv_item_search_result_content;
        }
    }

    class SearchTagRequestCallBack extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException error, String msg) {
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // On code 1 the first page replaces posts entirely and stores the new cursor. Any
            // other code, or a body that does not parse, leaves the grid unchanged. Failures are
            // ignored.
            searchTag = JsonUtil.parseJsonToBean(responseInfo.result, SearchTag.class);
            L.i(TAG, responseInfo.result);
            if (searchTag != null) {
                if (searchTag.code == 1) {
                    data = searchTag.data;
                }
                if (searchTag.code == 1) {
                    posts.clear();
                    List<SearchTag.DataEntity.PostsEntity> newPosts = data.posts;
                    if (!posts.contains(newPosts)) {
                        posts.addAll(newPosts);
                    }
                    next = data.next;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Fetches the page after next and appends it, so posts grows with each footer pull.
     * onRefreshComplete runs on success, on failure and on an unparsable reply, so the footer
     * indicator stops in each of these cases.
     */
    private void loadMore() {
        ServerFunction.getLikeRecommendMore(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), next, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                searchTag = JsonUtil.parseJsonToBean(responseInfo.result, SearchTag.class);
                L.i(TAG, responseInfo.result);
                if (searchTag != null) {
                    if (searchTag.code == 1) {
                        data = searchTag.data;
                    }
                    if (searchTag.code == 1) {
                        List<SearchTag.DataEntity.PostsEntity> newPosts = data.posts;
                        if (!posts.contains(newPosts)) {
                            posts.addAll(newPosts);
                        }
                        // next changes only on code 1, so a rejected page is requested again with
                        // the same cursor on the following pull.
                        next = data.next;
                        adapter.notifyDataSetChanged();
                    }
                }
                gv_search2.onRefreshComplete();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                gv_search2.onRefreshComplete();
            }
        });
    }

    /**
     * Replaces topics on code 1. The topicAdapter refresh runs for any reply that parses, whatever
     * its code, and failures are ignored.
     */
    class SearchTopicsRequestCallBack extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException error, String msg) {
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            SearchTopics topic = JsonUtil.parseJsonToBean(responseInfo.result, SearchTopics.class);
            L.i(TAG, responseInfo.result);
            if (topic != null) {
                if (topic.code == 1) {
                    topics.clear();
                    topics.addAll(topic.data.topics);
                }
                topicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces tagbanners on code 1 and refreshes both adapters that read it. Other codes and
     * failures change nothing.
     */
    class SearchTopicsTagsRequestCallBack extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException error, String msg) {
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            TopicTags mTags = JsonUtil.parseJsonToBean(responseInfo.result, TopicTags.class);
            L.i(TAG, responseInfo.result);
            if (mTags != null) {
                if (mTags.code == 1) {
                    tagbanners.clear();
                    tagbanners.addAll(mTags.data.tagbanners);
                    topicAdapter.notifyDataSetChanged();
                    mGridViewAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows each entry of usersCmd as an avatar, a nickname and a badge chosen by auth_type.
     */
    class HotUsersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return usersCmd != null ? usersCmd.size() : 0;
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
                convertView = View.inflate(context, R.layout.item_hot_users, null);
                holder = new ViewHolder();
                holder.iv_hot_users = (RoundImageView) convertView.findViewById(R.id.iv_hot_users);
                holder.tv_hot_users_nickname = (TextView) convertView.findViewById(R.id.tv_hot_users_nickname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String urlContent = usersCmd.get(position).avatar;
            holder.iv_hot_users.setImageUrl(urlContent, imageLoader);
            holder.tv_hot_users_nickname.setText(usersCmd.get(position).nickname);

            // auth_type values 0, 1 and 2 select the common-user, authenticated-user and
            // authenticated-company badges. Any other value sets nothing, so a recycled view keeps
            // the badge of the user it showed before.
            switch (usersCmd.get(position).auth_type) {
                case 0:
                    holder.iv_hot_users.setAuthImage(RoundImageView.COMMON_USER);
                    break;
                case 1:
                    holder.iv_hot_users.setAuthImage(RoundImageView.AUTH_USER);
                    break;
                case 2:
                    holder.iv_hot_users.setAuthImage(RoundImageView.AUTH_COMPANY);
                    break;
            }

            return convertView;
        }

        class ViewHolder {
            public RoundImageView iv_hot_users;
            public TextView tv_hot_users_nickname;
        }

    }

    /**
     * Unlike the other callbacks, this one reports a failure with a toast of the error message. On
     * code 1 the users are appended without clearing, so each successful reply adds its users
     * after those already in the list.
     */
    class CmdResultRequestCallBack extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException error, String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            L.i(TAG, responseInfo.result);
            TopSearch topSearch = JsonUtil.parseJsonToBean(responseInfo.result, TopSearch.class);
            if (topSearch != null) {
                if (topSearch.code == 1) {
                    usersCmd.addAll(topSearch.data.users);
                    usersAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The carousel fragment belongs to the activity, so it stays in place after this view is
        // gone unless it is removed here. The guards skip removal when the activity is missing or
        // finishing, or when this fragment is detached. commitAllowingStateLoss lets the removal
        // go through even after the activity has saved its state.
        if (this.getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
            // 视图销毁时，释放轮播图fragment相关资源
            CycleViewPager cycleViewPager = (CycleViewPager) getActivity()
                    .getSupportFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
            // 如果存在这个fragment，则把相关资源释放掉
            if (cycleViewPager != null) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .remove(cycleViewPager).commitAllowingStateLoss();
            }
        }
    }

    /**
     * A second view of tagbanners, laid out as a grid with a picture and a title. The topic-tags
     * callback refreshes it together with TopicAdapter.
     */
    class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tagbanners != null ? tagbanners.size() : 0;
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
                convertView = View.inflate(context, R.layout.item_gv_topic, null);
                holder = new ViewHolder();
                holder.iv_topic = (NetworkImageView) convertView.findViewById(R.id.iv_topic);
                holder.tv_topic = (TextView) convertView.findViewById(R.id.tv_topic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String urlContent = tagbanners.get(position).pic;
            holder.iv_topic.setImageUrl(urlContent, imageLoader);
            holder.tv_topic.setText(tagbanners.get(position).title);
            return convertView;
        }

        class ViewHolder {
            public NetworkImageView iv_topic;
            public TextView tv_topic;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_hot_topic:
                MobclickAgent.onEvent(context, "56");
                Intent intent = new Intent(context, HotTopicActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_hot_users:
                MobclickAgent.onEvent(context, "57");
                startActivity(new Intent(context, TopUserActivity.class));
                break;
        }
    }


}
