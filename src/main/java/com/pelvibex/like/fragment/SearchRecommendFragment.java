/*
 * Shows the search recommendation page: a pull-to-refresh grid of recommended post thumbnails,
 * under a header with a grid and a horizontal strip of tag banners and a strip of recommended
 * users, and it drives a banner carousel fragment hosted by the activity. initView builds the
 * views and wires adapters and click handlers. initData then fires five independent requests whose
 * callbacks fill the shared lists (posts, banners, tagbanners, topics, usersCmd) and tell the
 * matching adapter to redraw. Pulling up from the footer calls loadMore, which pages through posts
 * with the server's next cursor. Taps open other activities chosen by the tapped entry's type, and
 * each tap records an analytics event first.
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
import com.callevex.gridviewheader.HeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;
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
 * Listens for both pull directions of the grid and for clicks on the two header section titles.
 */
public class SearchRecommendFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<HeaderGridView>,View.OnClickListener {

	private static final String TAG = "SearchRecommendFragment";
	// 数据
	private ArrayList<SearchTag.DataEntity.PostsEntity> posts = new ArrayList<SearchTag.DataEntity.PostsEntity>();
	// 数据
	private List<SearchTopics.TopicDataEntity.TopicsEntity> topics = new ArrayList<SearchTopics.TopicDataEntity.TopicsEntity>();
	// 数据
	private List<Banner.DataEntity.BannersEntity> banners = new ArrayList<Banner.DataEntity.BannersEntity>();
	// 数据
	private List<TopSearch.DataEntity.UsersEntity> usersCmd = new ArrayList<TopSearch.DataEntity.UsersEntity>();

	private PullToRefreshHeaderGridView gv_search2;
	private HorizontalListView horizon_listview;

	private HeaderGridView refreshableView;
	private SearchResultAdapter adapter;
	private HorizontalListViewAdapter mAdapter;
	private TopicAdapter topicAdapter; 
	private HotUsersAdapter usersAdapter;
	private GridViewAdapter mGridViewAdapter;

	private MainActivity activity;

	private SearchTag searchTag;

	private SearchTag.DataEntity data;
	/**
	 * Cursor returned with each page of posts. It starts at 0; loadMore sends it to get the
	 * following page, and each successful page replaces it.
	 */
	private int next = 0;
	private CycleViewPager cycleViewPager;
	/**
	 * Image views handed to the carousel, including the two wrap-around copies added by
	 * initialize.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private String tag;
	/**
	 * Volley image loader shared by every NetworkImageView in the adapters, backed by the
	 * BitmapCache singleton.
	 */
	private ImageLoader imageLoader;
	
	private View header;
	private GridView gv_topic;
	/**
	 * Shared by TopicAdapter and GridViewAdapter, so the horizontal strip and the topic grid show
	 * the same entries, and both of their click handlers index into this list.
	 */
	private List<TopicTags.DataEntity.TagbannersEntity> tagbanners = new ArrayList<TopicTags.DataEntity.TagbannersEntity>();
	private HorizontalListView hl_hot_users;
	private RelativeLayout rl_hot_topic;
	private RelativeLayout rl_hot_users;
	/**
	 * Inflates the page and the grid header, finds the carousel fragment, creates the adapters and
	 * attaches every click handler. No data is loaded here, so each list stays empty until
	 * initData's callbacks fill it.
	 */
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.frag_search_recommend, container,
				false);// 加载布局
		// The header is inflated on its own because it is added to the grid with addHeaderView
		// rather than laid out in the page.
		header = View.inflate(context, R.layout.item_search_recommend_header, null);
		activity = (MainActivity) getActivity();
		gv_search2 = (PullToRefreshHeaderGridView) view
				.findViewById(R.id.gv_search_recommend);
		// The carousel lives in the activity's layout, not in this fragment's, so it is looked up
		// through the activity's fragment manager and may be null.
		cycleViewPager = (CycleViewPager) activity
				.getSupportFragmentManager().findFragmentById(
						R.id.fragment_cycle_viewpager_content);
		if (activity != null && cycleViewPager != null) {
			cycleViewPager.setContext(activity);
		}
		horizon_listview = (HorizontalListView) header.findViewById(R.id.horizon_listview);
		rl_hot_users = (RelativeLayout)header.findViewById(R.id.rl_hot_users);
		rl_hot_topic = (RelativeLayout)header.findViewById(R.id.rl_hot_topic);
		rl_hot_topic.setOnClickListener(this);
		rl_hot_users.setOnClickListener(this);
		gv_topic = (GridView) header.findViewById(R.id.gv_topic);
		hl_hot_users = (HorizontalListView) header.findViewById(R.id.hl_hot_users);
		ApplicationController application = ApplicationController
				.getInstance();
		RequestQueue requestQueue = application.getRequestQueue();
		imageLoader = new ImageLoader(requestQueue, BitmapCache.instance());
		
		// Requires arguments holding a "param" string; if getArguments returns null, this line
		// throws.
		tag = getArguments().getString("param");
		adapter = new SearchResultAdapter();
		mAdapter = new HorizontalListViewAdapter();
		topicAdapter = new TopicAdapter();
		usersAdapter = new HotUsersAdapter();
		// BOTH enables pulling from the top and from the bottom; onRefresh tells the two apart.
		gv_search2.setMode(PullToRefreshBase.Mode.BOTH);
		gv_search2.setOnRefreshListener(this);
		refreshableView = gv_search2.getRefreshableView();
		refreshableView.addHeaderView(header); 
		refreshableView.setAdapter(adapter);
		// A transparent selector hides the press highlight on grid cells.
		refreshableView.setSelector(new ColorDrawable(0));
		horizon_listview.setAdapter(topicAdapter);
		hl_hot_users.setAdapter(usersAdapter);
		mGridViewAdapter = new GridViewAdapter();
		gv_topic.setAdapter(mGridViewAdapter);
		 
		// Positions index usersCmd directly, so the strip must show usersCmd in order with nothing
		// placed before it.
		hl_hot_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgent.onEvent(context, "57");
				Intent intent = new Intent(getActivity(),
						UserCenterActivity.class);
				intent.putExtra("user_id", usersCmd.get(position).user_id);
				startActivity(intent);
			}
		});
		// Routes by the entry's type: 1 opens TopicActivity with topic_id and url, 2 opens
		// BannerActivity with the url, and 3 opens SearchResultActivity2 with the tag. Any other
		// type only records the event.
		horizon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgent.onEvent(context, "56");
				if(tagbanners.get(position).type==1){
					Bundle bundle = new Bundle();
					bundle.putInt("topicid", tagbanners.get(position).topic_id);
					bundle.putString("topic_pic", tagbanners.get(position).url);
					Intent intent = new Intent(context, TopicActivity.class);
					intent.putExtra("topic", bundle);
					startActivity(intent);
				}else if(tagbanners.get(position).type==2){
					Bundle bundle = new Bundle();
					bundle.putString("url", tagbanners.get(position).url);
					Intent intent = new Intent(context, BannerActivity.class);
					intent.putExtra("banner", bundle);
					startActivity(intent);
				}else if(tagbanners.get(position).type==3){
					Bundle bundle = new Bundle();
					bundle.putString("tag", tagbanners.get(position).tag);
					Intent intent = new Intent(context,
							SearchResultActivity2.class);
					intent.putExtra("tag", bundle);
					startActivity(intent);
				}
			}
		});
		// Same routing as the strip above, over the same tagbanners list, but with its own event
		// key.
		gv_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgent.onEvent(context, "17");
				if(tagbanners.get(position).type==1){
					Bundle bundle = new Bundle();
					bundle.putInt("topicid", tagbanners.get(position).topic_id);
					bundle.putString("topic_pic", tagbanners.get(position).url);
					Intent intent = new Intent(context, TopicActivity.class);
					intent.putExtra("topic", bundle);
					startActivity(intent);
				}else if(tagbanners.get(position).type==2){
					Bundle bundle = new Bundle();
					bundle.putString("url", tagbanners.get(position).url);
					Intent intent = new Intent(context, BannerActivity.class);
					intent.putExtra("banner", bundle);
					startActivity(intent);
				}else if(tagbanners.get(position).type==3){
					Bundle bundle = new Bundle();
					bundle.putString("tag", tagbanners.get(position).tag);
					Intent intent = new Intent(context,
							SearchResultActivity2.class);
					intent.putExtra("tag", bundle);
					startActivity(intent);
				}
			}
		});
		// Opens the full grid of posts at the tapped item, passing the whole list and the current
		// next cursor so the next screen can keep paging.
		refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgent.onEvent(context, "18");
				Bundle data = new Bundle();
				// Grid positions count the header's cells first, and the code takes them as 3. A
				// tap at position 5 therefore sends "2", which is index 2 in posts.
				data.putString("position", Integer.toString(position - 3));
				data.putString("tag", "大家都在看");
				data.putSerializable("posts", posts);
				data.putString("next", Integer.toString(next));
				Intent intent = new Intent(context,
						SearchGridViewActivity.class);
				intent.putExtra("data", data);
				startActivity(intent);
			}
		});
		adapter.notifyDataSetChanged();
		return view;

	}
 
	/**
	 * Builds the carousel pages with a copy of the last banner in front and a copy of the first at
	 * the back, so paging past either end can wrap: banners [A, B, C] give views [C, A, B, C, A].
	 * This needs at least one banner, which the banner callback checks before calling it. It then
	 * turns on cycling and automatic paging with setTime(2000) and centers the indicator.
	 */
	@SuppressLint("NewApi")
	private void initialize() {
		views.add(ViewFactory.getImageView(activity,
				banners.get(banners.size() - 1).pic));
		for (int i = 0; i < banners.size(); i++) {
			views.add(ViewFactory.getImageView(activity, banners.get(i).pic));
		}
		views.add(ViewFactory.getImageView(activity, banners.get(0).pic));
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, banners, mAdCycleViewListener);
		cycleViewPager.setWheel(true);
		cycleViewPager.setTime(2000);
		cycleViewPager.setIndicatorCenter();
	}

	/**
	 * Handles taps on carousel pages.
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(Banner.DataEntity.BannersEntity info,
				int position, View imageView) {
			if (cycleViewPager.isCycle()) {
				// In cycle mode, page indices are offset by the leading copy, so page 1 maps back
				// to banners[0]. The routing by type then matches the header tap handlers.
				position = position - 1;
				MobclickAgent.onEvent(context, "16");
				if(banners.get(position).type==1){
					Bundle bundle = new Bundle();
					bundle.putInt("topicid", banners.get(position).topic_id);
					bundle.putString("topic_pic", banners.get(position).url);
					Intent intent = new Intent(context, TopicActivity.class);
					intent.putExtra("topic", bundle);
					startActivity(intent);
				}else if(banners.get(position).type==2){
					Bundle bundle = new Bundle();
					bundle.putString("url", banners.get(position).url);
					Intent intent = new Intent(context, BannerActivity.class);
					intent.putExtra("banner", bundle);
					startActivity(intent);
				}else if(banners.get(position).type==3){
					Bundle bundle = new Bundle();
					bundle.putString("tag", banners.get(position).tag);
					Intent intent = new Intent(context,
							SearchResultActivity2.class);
					intent.putExtra("tag", bundle);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * Sets up the global Universal Image Loader with stub, empty and error drawables and with
	 * memory and disk caching; it runs each time banners load. LIFO ordering makes the most
	 * recently requested images load first, and worker threads run at NORM_PRIORITY - 2, which is
	 * 3.
	 */
	private void configImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				activity.getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
	}

	/**
	 * Fires five requests at once, each with the stored session token. Their callbacks may arrive
	 * in any order, and each fills its own list.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		ServerFunction.getLikeRecommend(
				ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
				new SearchTagRequestCallBack());
		ServerFunction.getSearchBanner(
				ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
				new SearchBannerRequestCallBack());
		ServerFunction.getTopicTags(
				ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
				new SearchTopicsTagsRequestCallBack());
		ServerFunction.getSearchTopics(
				ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
				new SearchTopicsRequestCallBack());
		ServerFunction.getTopSearchCmd(
				ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
				new CmdResultRequestCallBack());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchRecommendFragment"); // 统计页面
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchRecommendFragment");
		MobclickAgent.onPause(context);
	}

	/**
	 * Replaces banners only when code is 1. The image loader and carousel are then set up whenever
	 * banners is non-empty and the activity is set; an empty list skips initialize, which would
	 * otherwise fail at banners.get.
	 */
	class SearchBannerRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Banner banner = JsonUtil.parseJsonToBean(responseInfo.result,
					Banner.class);
			L.i(TAG, responseInfo.result);
			if (banner != null) {
				if (banner.code == 1) {
					banners.clear();
					banners.addAll(banner.data.banners);
				}
				if(activity != null ){
					if(banners.size()>0){
						configImageLoader();
						initialize();
					}
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}
	}

	/**
	 * Appends the returned users and redraws the strip. On a network failure, the error message is
	 * shown as a toast.
	 */
	class CmdResultRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			L.i(TAG, responseInfo.result);
			TopSearch topSearch = JsonUtil.parseJsonToBean(responseInfo.result, TopSearch.class); 
			if(topSearch != null){
				if(topSearch.code == 1){
					usersCmd.addAll(topSearch.data.users); 
					usersAdapter.notifyDataSetChanged(); 
				}
			}	 
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Replaces topics when code is 1. topicAdapter is notified for any parsed response, even when
	 * the code isn't 1.
	 */
	class SearchTopicsRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			SearchTopics topic = JsonUtil.parseJsonToBean(responseInfo.result,
					SearchTopics.class);
			L.i(TAG, responseInfo.result);
			if (topic != null) {
				if (topic.code == 1) {
					topics.clear();
					topics.addAll(topic.data.topics); 
				}
				topicAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}
	}
	
	/**
	 * Replaces tagbanners when code is 1 and refreshes both adapters that read it.
	 */
	class SearchTopicsTagsRequestCallBack extends RequestCallBack<String> {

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

		@Override
		public void onFailure(HttpException error, String msg) {
			
		}
	}
	

	/**
	 * Loads the first page of posts. The list is cleared and refilled, so a repeat call replaces
	 * rather than appends, and next is taken from the answer for loadMore.
	 */
	class SearchTagRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			searchTag = JsonUtil.parseJsonToBean(responseInfo.result,
					SearchTag.class);
			L.i(TAG, responseInfo.result);
			if (searchTag != null) {
				if (searchTag.code == 1) {
					data = searchTag.data;
					posts.clear();
					if (searchTag.code == 1) {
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

		@Override
		public void onFailure(HttpException error, String msg) {
		}
	}
	/**
	 * Removes the carousel fragment from the activity when this view is torn down, but only while
	 * the activity is still running and this fragment is attached. commitAllowingStateLoss avoids
	 * the exception a normal commit throws after the activity's state is saved.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (getActivity() != null && !getActivity().isFinishing()
				&& !this.isDetached()) {
			CycleViewPager f = (CycleViewPager) getActivity()
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_cycle_viewpager_content);
			if (f != null) {
				getActivity().getSupportFragmentManager().beginTransaction()
						.remove(f).commitAllowingStateLoss();
			}
		}
	}

	/**
	 * A pull from the header only closes the indicator, since nothing reloads. A pull from the
	 * footer fetches the next page, and loadMore closes the indicator when its answer arrives.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
		if (refreshView.isHeaderShown()) {
			refreshView.onRefreshComplete();
		} else if (refreshView.isFooterShown()) {
			loadMore();
		} else {
			refreshView.onRefreshComplete();
		}

	}

	/**
	 * Requests the page after the stored next cursor and appends it to posts. The indicator is
	 * completed on every answer.
	 */
	private void loadMore() {
		ServerFunction.getLikeRecommendMore(
				ShareUtil.getStringData(context, "SESSION_TOKEN", ""), next,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						searchTag = JsonUtil.parseJsonToBean(
								responseInfo.result, SearchTag.class);
						L.i(TAG, responseInfo.result);
						// Unlike the first-page callback, this one does not clear posts, so the
						// new page is appended after the posts already shown.
						if (searchTag != null && searchTag.code == 1) {
							data = searchTag.data;
							if (searchTag.code == 1) {
								List<SearchTag.DataEntity.PostsEntity> newPosts = data.posts;
								if (!posts.contains(newPosts)) {
									posts.addAll(newPosts);
								}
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

	// 数据适配器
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
			SearchResultAdapter.ViewHolder holder;
			// Holder pattern: a cell is inflated only when no recycled view is given, and the
			// views it finds are cached in the tag for reuse.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_search_result2, null);
				holder = new SearchResultAdapter.ViewHolder();
				holder.iv_item_search_result_content = (NetworkImageView) convertView
						.findViewById(R.id.iv_item_search_result_content);
				convertView.setTag(holder);
			} else {
				holder = (SearchResultAdapter.ViewHolder) convertView.getTag();
			}
			String urlContent = posts.get(position).thumbnail;
			// When a recycled cell gets a new URL, Volley's NetworkImageView cancels that view's
			// earlier request.
			holder.iv_item_search_result_content.setImageUrl(urlContent,
					imageLoader);
			return convertView;
		}

		class ViewHolder {
			NetworkImageView iv_item_search_result_content;
		}
	}
	/**
	 * Cells for recommended users, each with an avatar, a nickname and an auth badge.
	 */
	class HotUsersAdapter extends BaseAdapter{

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
			if(convertView==null){
				convertView = View.inflate(context, R.layout.item_hot_users, null);
				holder = new ViewHolder();
				holder.iv_hot_users = (RoundImageView) convertView.findViewById(R.id.iv_hot_users);
				holder.tv_hot_users_nickname = (TextView) convertView.findViewById(R.id.tv_hot_users_nickname);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String urlContent = usersCmd.get(position).avatar;
		    holder.iv_hot_users.setImageUrl(urlContent, imageLoader);
		    holder.tv_hot_users_nickname.setText(usersCmd.get(position).nickname);
		    // auth_type 0, 1 and 2 pick the common user, authenticated user and company badges.
		    // For any other value no badge call is made, so a recycled cell keeps the badge it
		    // last showed.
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
			default:
				break;
			}
			return convertView;
		}
		class ViewHolder{
			RoundImageView iv_hot_users;
			TextView tv_hot_users_nickname;
		}
	}
	
	/**
	 * Reads tagbanners, giving each cell its pic and title; it backs horizon_listview.
	 */
	class TopicAdapter extends BaseAdapter{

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
			if(convertView==null){
				convertView = View.inflate(context, R.layout.item_hot_topic, null); 
				holder = new ViewHolder();
				holder.iv_hot_topic = (NetworkImageView) convertView.findViewById(R.id.iv_hot_topic);
				holder.tv_hot_topic = (TextView) convertView.findViewById(R.id.tv_hot_topic);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String urlContent = tagbanners.get(position).pic;
		    holder.iv_hot_topic.setImageUrl(urlContent, imageLoader);
		    holder.tv_hot_topic.setText(tagbanners.get(position).title);
			return convertView;
		}
		class ViewHolder{
			NetworkImageView iv_hot_topic;
			TextView tv_hot_topic;
		}
		
	}
	
	/**
	 * Gives each cell the title_pic image of the matching entry in topics.
	 */
	class HorizontalListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() { 
			return topics != null? topics.size():0;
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
			if(convertView == null){
				convertView = View.inflate(context, R.layout.item_horizontal_listview, null);
				holder = new ViewHolder();
				holder.iv_horizontal_recommend = (NetworkImageView) convertView.findViewById(R.id.iv_horizontal_recommend);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}  
			String urlContent =  topics.get(position).title_pic;
	        holder.iv_horizontal_recommend.setImageUrl(urlContent, imageLoader);
	        return convertView;
		}
		
		class ViewHolder {
			NetworkImageView iv_horizontal_recommend;  
		}
		
	}
	/**
	 * Backs the topic grid in the header with the same tagbanners entries and fields as
	 * TopicAdapter, in a different cell layout.
	 */
	class GridViewAdapter extends BaseAdapter{

		@Override
		public int getCount() { 
			return tagbanners != null? tagbanners.size():0;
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
			if(convertView==null){
				convertView = View.inflate(context, R.layout.item_gv_topic, null); 
				holder = new ViewHolder();
				holder.iv_topic = (NetworkImageView) convertView.findViewById(R.id.iv_topic);
				holder.tv_topic = (TextView) convertView.findViewById(R.id.tv_topic);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String urlContent = tagbanners.get(position).pic;
		    holder.iv_topic.setImageUrl(urlContent, imageLoader);
		    holder.tv_topic.setText(tagbanners.get(position).title);
			return convertView;
		}
		class ViewHolder{
			NetworkImageView iv_topic;
			TextView tv_topic;
		}
		
	}

	/**
	 * Handles the two header section titles. Hot topics opens HotTopicActivity and hot users opens
	 * TopUserActivity, each after logging its event; other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_hot_topic:
			MobclickAgent.onEvent(context, "56");
			Intent intent = new Intent(context,HotTopicActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_hot_users:
			MobclickAgent.onEvent(context, "57");
			startActivity(new Intent(context,TopUserActivity.class));
			break;
		}
	}
	 
}
