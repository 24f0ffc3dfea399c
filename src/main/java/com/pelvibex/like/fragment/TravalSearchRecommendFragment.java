/*
 * Builds a recommendation screen: a pull-to-refresh grid of post thumbnails under a scrolling
 * header that holds a banner carousel, a horizontal topic strip, a topic grid and a horizontal
 * strip of hot users. initData sends five server requests with the stored session token. Each
 * callback parses the JSON into a bean and, when its code is 1, fills one shared list and notifies
 * the adapters that read it. Pulling up from the footer calls loadMore, which sends the paging
 * cursor kept in next and appends the returned posts. Every item, banner or section-header tap
 * only finishes the host activity.
 */
package com.pelvibex.like.fragment;

import android.annotation.SuppressLint;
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
 * Serves as its own refresh listener for the post grid and as the click listener for the two
 * section-header rows in the header.
 */
public class TravalSearchRecommendFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<HeaderGridView>, View.OnClickListener {
	private static final String TAG = "TravalSearchRecommendFragment";
	/**
	 * Pull-to-refresh wrapper; the HeaderGridView inside it carries both the header view and
	 * SearchResultAdapter.
	 */
	private PullToRefreshHeaderGridView gv_search2;
	/**
	 * Backing list for SearchResultAdapter: cleared and refilled by the first-page callback, and
	 * appended to by loadMore.
	 */
	private ArrayList<SearchTag.DataEntity.PostsEntity> posts = new ArrayList<SearchTag.DataEntity.PostsEntity>();
	private List<SearchTopics.TopicDataEntity.TopicsEntity> topics = new ArrayList<SearchTopics.TopicDataEntity.TopicsEntity>();
	private List<Banner.DataEntity.BannersEntity> banners = new ArrayList<Banner.DataEntity.BannersEntity>();
	private ImageLoader imageLoader;
	private SearchResultAdapter adapter;
	/**
	 * Holds the most recently parsed post response; the first-page callback and loadMore both
	 * overwrite it.
	 */
	private SearchTag searchTag;
	private SearchTag.DataEntity data;
	private String tag;
	/**
	 * Paging cursor returned by the server; it starts at 0, is sent by loadMore, and is replaced
	 * after each successful page.
	 */
	private int next = 0;
	/**
	 * Looked up in the activity's fragment manager rather than this fragment's child manager,
	 * which is why onDestroyView removes it from there.
	 */
	private CycleViewPager cycleViewPager;
	private View header;
	/**
	 * Carousel pages, including one wrap-around copy at each end, so it holds two more entries
	 * than banners.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private HeaderGridView refreshableView;
	/**
	 * Read by HotUsersAdapter; within this class it is only ever appended to, never cleared.
	 */
	private List<TopSearch.DataEntity.UsersEntity> usersCmd = new ArrayList<TopSearch.DataEntity.UsersEntity>();
	private HorizontalListView horizon_listview;
	private HorizontalListView hl_hot_users;
	private HorizontalListViewAdapter mAdapter;
	private RelativeLayout rl_hot_topic;
	private GridView gv_topic;
	private RelativeLayout rl_hot_users;
	private GridViewAdapter mGridViewAdapter;
	private TopicAdapter topicAdapter;
	/**
	 * Shared by TopicAdapter and GridViewAdapter, so both header sections show the same tag-banner
	 * entries.
	 */
	private List<TopicTags.DataEntity.TagbannersEntity> tagbanners = new ArrayList<TopicTags.DataEntity.TagbannersEntity>();
	private HotUsersAdapter usersAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {

		// Passing false leaves attaching the root view to the caller.
		view = inflater.inflate(R.layout.frag_search_recommend, container,
				false);
		// Inflated with no parent because it is added as a header of the post grid, so it scrolls
		// together with the posts.
		header = View.inflate(context, R.layout.item_search_recommend_header,
				null);
		gv_search2 = (PullToRefreshHeaderGridView) view
				.findViewById(R.id.gv_search_recommend);
		// Returns null if the activity layout has no fragment with this id, and initialize calls
		// into it directly.
		cycleViewPager = (CycleViewPager) getActivity()
				.getSupportFragmentManager().findFragmentById(
						R.id.fragment_cycle_viewpager_content);
		horizon_listview = (HorizontalListView) header
				.findViewById(R.id.horizon_listview);
		rl_hot_users = (RelativeLayout) header.findViewById(R.id.rl_hot_users);
		rl_hot_topic = (RelativeLayout) header.findViewById(R.id.rl_hot_topic);
		rl_hot_topic.setOnClickListener(this);
		rl_hot_users.setOnClickListener(this);
		gv_topic = (GridView) header.findViewById(R.id.gv_topic);
		hl_hot_users = (HorizontalListView) header
				.findViewById(R.id.hl_hot_users);
		// A single Volley ImageLoader, built over the application's request queue and the
		// BitmapCache singleton, feeds every NetworkImageView in the adapters below.
		ApplicationController instance = ApplicationController.getInstance();
		RequestQueue requestQueue = instance
				.getRequestQueue();
		imageLoader = new ImageLoader(requestQueue, BitmapCache.instance());
		// getArguments() must be non-null here, so the fragment has to be created with an
		// arguments bundle.
		tag = getArguments().getString("param");
		adapter = new SearchResultAdapter();
		mAdapter = new HorizontalListViewAdapter();
		topicAdapter = new TopicAdapter();
		usersAdapter = new HotUsersAdapter();
		// BOTH enables pull-down and pull-up gestures; onRefresh tells them apart with
		// isHeaderShown and isFooterShown.
		gv_search2.setMode(PullToRefreshBase.Mode.BOTH);
		gv_search2.setOnRefreshListener(this);
		refreshableView = gv_search2.getRefreshableView();
		refreshableView.addHeaderView(header);
		refreshableView.setAdapter(adapter);
		gv_topic.setAdapter(mGridViewAdapter);
		// A ColorDrawable with color 0 is fully transparent, so pressed grid cells show no
		// highlight.
		refreshableView.setSelector(new ColorDrawable(0));
		horizon_listview.setAdapter(topicAdapter);
		hl_hot_users.setAdapter(usersAdapter);
		// The topic grid is bound to this GridViewAdapter on the next line, so it displays
		// tagbanners entries.
		mGridViewAdapter = new GridViewAdapter();
		gv_topic.setAdapter(mGridViewAdapter);
		// Each click listener ignores the position and id and only finishes the host activity.
		hl_hot_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				getActivity().finish();
			}
		});
		horizon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				getActivity().finish();
			}
		});
		gv_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				getActivity().finish();
			}
		});
		refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				getActivity().finish();
			}
		});
		// All lists are still empty at this point, so every count is 0 until the callbacks fill
		// them.
		mAdapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		return view;
	}

	/**
	 * Builds the wrap-around page list the looping carousel needs. For banners A, B, C the list
	 * becomes [C, A, B, C, A], five pages. The early return on an empty list keeps get(0) and
	 * get(size - 1) from failing.
	 */
	@SuppressLint("NewApi")
	private void initialize() {
		if (banners.isEmpty())
			return;
		// 将最后一个ImageView添加进来
		views.add(ViewFactory.getImageView(context, banners
				.get(banners.size() - 1).pic));
		for (int i = 0; i < banners.size(); i++)
			views.add(ViewFactory.getImageView(context, banners.get(i).pic));
		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageView(context, banners.get(0).pic));

		cycleViewPager.setCycle(true);
		// 设置循环，在调用setData方法前调用
		cycleViewPager.setData(views, banners, mAdCycleViewListener);
		// The 2000 passed below is the interval handed to the carousel's auto-rotation.
		cycleViewPager.setWheel(true); // 设置轮播
		cycleViewPager.setTime(2000);
		cycleViewPager.setIndicatorCenter();

	}

	/**
	 * Ignores both the banner entry and the position it is given; a click only finishes the host
	 * activity.
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@SuppressLint("NewApi")
		@Override
		public void onImageClick(Banner.DataEntity.BannersEntity info, int position, View imageView) {
			getActivity().finish();
		}
	};

	/**
	 * Sets up the Universal Image Loader singleton. It uses banner_error as the placeholder while
	 * loading, for an empty URI and on failure, and caches in both memory and on disc. LIFO
	 * ordering loads the most recently requested image first. Thread priority is NORM_PRIORITY -
	 * 2, which is 5 - 2 = 3.
	 */
	private void configImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.banner_error)
				.showImageForEmptyUri(R.drawable.banner_error)
				.showImageOnFail(R.drawable.banner_error).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// The banner response can arrive after the fragment has left its activity, so
		// getActivity() is checked before it is used.
		if (getActivity() != null && getActivity().getApplicationContext() != null) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getActivity().getApplicationContext())
					.defaultDisplayImageOptions(options)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();

			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.init(config);
		}
	}

	/**
	 * All five requests read the same token stored under SESSION_TOKEN, falling back to "" when
	 * none is saved. Nothing here orders the responses, and each callback touches only its own
	 * list and adapters.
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

	/**
	 * On code 1 it replaces banners. configImageLoader and initialize run whenever parsing
	 * succeeds, even when the code is not 1; in that case initialize returns early if banners is
	 * still empty.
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
				configImageLoader();
				initialize();
			}
		}

		/**
		 * On failure nothing is done, so the carousel stays empty.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {

		}

	}

	/**
	 * Page-level analytics: onPageStart here is paired with onPageEnd in onPause under the same
	 * TAG page name.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(context);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(context);
	}
	/**
	 * Draws one grid cell per post, showing its thumbnail. getItem returns null and getItemId
	 * returns 0 for every position.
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
			// Inflates a cell and caches its image view in a holder only when no recycled view is
			// supplied; otherwise it reuses the holder stored in the view's tag.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_search_result2, null);
				holder = new ViewHolder();
				holder.iv_item_search_result_content = (NetworkImageView) convertView
						.findViewById(R.id.iv_item_search_result_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Setting the URL on a recycled cell switches that cell to the current post's image.
			String urlContent = posts.get(position).thumbnail;
			holder.iv_item_search_result_content.setImageUrl(urlContent,
					imageLoader);

			return convertView;
		}

		class ViewHolder {
			NetworkImageView iv_item_search_result_content;

		}

	}

	/**
	 * First-page handler: posts is cleared before the new page is added, so a repeated first load
	 * shows only the latest page. It then stores the returned cursor for loadMore.
	 */
	class SearchTagRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			searchTag = JsonUtil.parseJsonToBean(responseInfo.result,
					SearchTag.class);
			L.i(TAG, responseInfo.result);
			if (searchTag != null && searchTag.code == 1) {
				data = searchTag.data;
				posts.clear();
				if (searchTag.code == 1) {
					List<SearchTag.DataEntity.PostsEntity> postsOfFirst = data.posts;
					if (!posts.contains(postsOfFirst))
						posts.addAll(postsOfFirst);
					next = data.next;
					adapter.notifyDataSetChanged();
				}
			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {

		}

	}

	/**
	 * Removes the carousel fragment from the activity with commitAllowingStateLoss, which does not
	 * throw if the activity has already saved its state. The removal is skipped when the activity
	 * is gone or finishing, or when this fragment is detached.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(getActivity() == null || getActivity().isFinishing() || isDetached())
			return;
		CycleViewPager fragment = (CycleViewPager)getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		if(fragment != null) {
			getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

	/**
	 * Pulling down does not reload anything and just ends the indicator. Pulling up fetches the
	 * next page, and loadMore ends the indicator itself.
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
	 * Requests the page after next and appends it to posts, then replaces next with the server's
	 * new cursor. onRefreshComplete runs on success, on a non-1 code and on failure, so the footer
	 * indicator never stays open.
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
						if (searchTag != null && searchTag.code == 1) {
							data = searchTag.data;
							if (searchTag.code == 1) {
								List<SearchTag.DataEntity.PostsEntity> postsList = data.posts;
								if (!posts.contains(postsList))
									posts.addAll(postsList);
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
	 * Renders the title_pic of each entry in topics.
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
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_horizontal_listview, null);
				holder = new ViewHolder();
				holder.iv_horizontal_recommend = (NetworkImageView) convertView
						.findViewById(R.id.iv_horizontal_recommend);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String urlContent = topics.get(position).title_pic;
			holder.iv_horizontal_recommend.setImageUrl(urlContent, imageLoader);
			return convertView;
		}

		class ViewHolder {
			NetworkImageView iv_horizontal_recommend;
		}

	}

	/**
	 * On code 1 it replaces topics. topicAdapter is notified whenever parsing succeeds, whatever
	 * the code.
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
	 * The list is replaced only on code 1; on any other code or parse failure the previous entries
	 * remain.
	 */
	class SearchTopicsTagsRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			TopicTags mTags = JsonUtil.parseJsonToBean(responseInfo.result,
					TopicTags.class);
			L.i(TAG, responseInfo.result);
			if (mTags != null && mTags.code == 1) {
					tagbanners.clear();
					tagbanners.addAll(mTags.data.tagbanners);
					// Both adapters that read this list are notified.
					topicAdapter.notifyDataSetChanged();
					mGridViewAdapter.notifyDataSetChanged();
			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {

		}

	}
	/**
	 * Bound to horizon_listview; each cell shows a tagbanners entry's picture and title using the
	 * item_hot_topic layout.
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
				convertView = View.inflate(context, R.layout.item_hot_topic,
						null);
				holder = new ViewHolder();
				holder.iv_hot_topic = (NetworkImageView) convertView
						.findViewById(R.id.iv_hot_topic);
				holder.tv_hot_topic = (TextView) convertView
						.findViewById(R.id.tv_hot_topic);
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
			NetworkImageView iv_hot_topic;
			TextView tv_hot_topic;
		}

	}

	/**
	 * Only rl_hot_topic and rl_hot_users are registered with this listener, and both just finish
	 * the host activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_hot_topic:
			getActivity().finish();
			break;
		case R.id.rl_hot_users:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Appends the returned users instead of replacing them; only one request in initData is
	 * answered by this handler.
	 */
	class CmdResultRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			L.i(TAG, responseInfo.result);
			TopSearch topSearch = JsonUtil.parseJsonToBean(responseInfo.result,
					TopSearch.class);
			if (topSearch != null && topSearch.code == 1) {
				usersCmd.addAll(topSearch.data.users);
				usersAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {

		}

	}

	/**
	 * Reads the same tagbanners list as TopicAdapter but uses the item_gv_topic layout for the
	 * gv_topic grid.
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
				convertView = View.inflate(context, R.layout.item_gv_topic,
						null);
				holder = new ViewHolder();
				holder.iv_topic = (NetworkImageView) convertView
						.findViewById(R.id.iv_topic);
				holder.tv_topic = (TextView) convertView
						.findViewById(R.id.tv_topic);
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
			NetworkImageView iv_topic;
			TextView tv_topic;
		}
	}
	/**
	 * Each row shows a user's avatar, nickname and an authentication badge on a RoundImageView.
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
				convertView = View
						.inflate(context, R.layout.item_hot_users, null);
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
			// auth_type 0 maps to COMMON_USER, 1 to AUTH_USER and 2 to AUTH_COMPANY. Any other
			// value sets no badge, so a recycled row keeps the badge it showed last.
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

		class ViewHolder {
			RoundImageView iv_hot_users;
			TextView tv_hot_users_nickname;
		}

	}
}
