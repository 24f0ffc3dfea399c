/*
 * Shows one search category as a pull-to-refresh staggered grid of posts, topped by a header with
 * a banner image and a horizontal strip of recommended tags. initView reads the "tag" and
 * "groupid" arguments and builds the views. initData uses those fields and views to fetch the
 * first page. Which endpoint it calls depends on whether tag equals one fixed string. Each page
 * response fills the shared posts list and stores the paging cursor next, which loadMore sends
 * when the user pulls up from the bottom. Both inner adapters read the fragment's posts and tags
 * lists directly, and tapping a post or a tag closes the host activity.
 */
package com.pelvibex.like.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.domain.RecommendTags;
import com.pelvibex.like.domain.SearchTag;
import com.pelvibex.like.ui.HorizontalListView;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.CommonUtil;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @类说明 搜索 -> fragment（一级分类）
 **/
public class TravalSearchItemFragment extends BaseFragment implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<StaggeredGridView> {
	
	private static final String TAG = "TravalSearchItemFragment";
	private PullToRefreshStaggeredGridView gv_search;
	private ImageLoader imageLoader;
	/**
	 * Backing list for MyAdapter; network callbacks replace or append to it, and the grid is
	 * refreshed with notifyDataSetChanged afterwards.
	 */
	private List<SearchTag.DataEntity.PostsEntity> posts = new ArrayList<SearchTag.DataEntity.PostsEntity>();
	private MyAdapter adapter;
	private SearchTag searchTag;
	private SearchTag.DataEntity data;
	private NetworkImageView iv_search_banner;
	private HorizontalListView hv_search_banner;
	private HorizontalListViewAdapter mAdapter;
	/**
	 * Backing list for HorizontalListViewAdapter, replaced wholesale by the recommended-tags
	 * response.
	 */
	private List<RecommendTags.DataEntity.TagsEntity> tags = new ArrayList<RecommendTags.DataEntity.TagsEntity>();
	private RadioButton rb_home_tab_search;
	private View banner;
	/**
	 * Paging cursor from the last successful page response (data.next); it stays 0 until the first
	 * one arrives and is sent unchanged to the load-more endpoints.
	 */
	private int next;
	/**
	 * Category id from the arguments; 0 means no category, which hides the tag strip and skips the
	 * recommended-tags request.
	 */
	private int group_id ;
	private boolean mHasRequestedMore;
	/**
	 * Compared with a fixed string in initData and loadMore to choose between the new-posts
	 * endpoints and the category endpoints.
	 */
	private String tag;
	private StaggeredGridView refreshableView;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		
		// Inflated into the inherited view field with attachToRoot false, so the caller attaches
		// the returned root.
		view = inflater.inflate(R.layout.item_search, container,false);

		// Both keys are read without defaults, so a missing "groupid" gives 0 and is treated as
		// the no-category case.
		Bundle mBundle = getArguments();
		tag = mBundle.getString("tag");
		group_id = mBundle.getInt("groupid");
		
		ApplicationController instance = ApplicationController.getInstance();
		RequestQueue queue = instance.getRequestQueue();
		BitmapCache bitmapCache = BitmapCache.instance();
		// Shares the application's request queue and the singleton bitmap cache, so images loaded
		// here are cached across screens.
		imageLoader = new ImageLoader(queue, bitmapCache);
		
		rb_home_tab_search = (RadioButton)getActivity().findViewById(R.id.rb_home_tab_search);

		//瀑布流
		gv_search = (PullToRefreshStaggeredGridView) view
				.findViewById(R.id.gv_search);
		refreshableView = gv_search.getRefreshableView();
		gv_search.setScrollingWhileRefreshingEnabled(true);
		// BOTH enables pulling from the top and from the bottom; onRefresh treats only the bottom
		// pull as a request for more.
		gv_search.setMode(PullToRefreshBase.Mode.BOTH);
		gv_search.setOnRefreshListener(this);
		adapter = new MyAdapter();
		
		//ListView-Header
		banner = View.inflate(context, R.layout.item_search_banner, null);
		// The banner and tag strip live in one header view that scrolls with the grid rather than
		// staying fixed.
		iv_search_banner = (NetworkImageView) banner.findViewById(R.id.iv_search_banner);
		hv_search_banner = (HorizontalListView) banner.findViewById(R.id.hv_search_banner);
		mAdapter = new HorizontalListViewAdapter();
		hv_search_banner.setAdapter(mAdapter);
		
		//group_id 为 0 时隐藏推荐标签条
		if (group_id!=0) {
			hv_search_banner.setVisibility(View.VISIBLE);
		}else {
			hv_search_banner.setVisibility(View.GONE);
		}
		
		hv_search_banner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				getActivity().finish();
			}
		});
		
		// The header goes in before the adapter is attached, so it sits at the top of the
		// staggered grid.
		refreshableView.addHeaderView(banner);
		refreshableView.setAdapter(adapter);
		refreshableView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {


		//如果tag是"新人报到",那么进行下面的方法
		if (tag.equals("新人报到")) {

			// The session token is read from shared storage with an empty-string default, so the
			// request is still sent when no token is stored.
			ServerFunction.getNewPosts(ShareUtil.getStringData(context,
					"SESSION_TOKEN", ""), new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// A null result from parsing skips all UI updates, and the grid keeps whatever
					// it showed before.
					searchTag = JsonUtil.parseJsonToBean(
							responseInfo.result, SearchTag.class);
					
					L.i(TAG, responseInfo.result) ;
					
					//解析数据
					if (searchTag!=null) {
						//data
						data = searchTag.data;
						if (data!=null) {
							//banner
							if (data.banner!=null) {
								// The banner image is shown only when the response has a banner
								// object; otherwise it is removed from the header layout.
								iv_search_banner.setVisibility(View.VISIBLE);
								
								iv_search_banner
								.setImageUrl(
										data.banner.url,
										imageLoader);
							}else {
								iv_search_banner.setVisibility(View.GONE);
							}
							
							
							//posts
							posts.clear();
							// Because the list is cleared before the code check, a response whose
							// code is not 1 leaves the grid empty.
							adapter.notifyDataSetChanged();
							if (searchTag.code ==1) {
								List<SearchTag.DataEntity.PostsEntity> newPosts = data.posts;
								if (!posts.contains(newPosts)) {
									posts.addAll(newPosts);
								}
								// Keeping the cursor from this first page lets the next bottom
								// pull continue from where it ends.
								next = data.next;
								adapter.notifyDataSetChanged();
							}
						}
					}
					
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}else {
			
			//请求网络数据
			ServerFunction.getExploreTags(ShareUtil.getStringData(context,
					"SESSION_TOKEN", ""), group_id+"", new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					searchTag = JsonUtil.parseJsonToBean(
							responseInfo.result, SearchTag.class);
					
					L.i(TAG, responseInfo.result) ;

					//解析数据
					if (searchTag!=null) {
						//data
						data = searchTag.data;
						if (data!=null) {
							//banner
							if (data.banner!=null) {
								iv_search_banner.setVisibility(View.VISIBLE);
								
								iv_search_banner
								.setImageUrl(
										data.banner.url,
										imageLoader);
							}else {
								iv_search_banner.setVisibility(View.GONE);
							}
							
							
							//posts
							posts.clear();
							adapter.notifyDataSetChanged();
							if (searchTag.code ==1) {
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
			});
		}
		
		//有分类 id 时加载推荐标签
		if (group_id!=0) {
			ServerFunction.getRecommendTags(
					ShareUtil.getStringData(context, "SESSION_TOKEN",
							""), group_id, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							// Tags are replaced only when code is 1; otherwise the strip is still
							// redrawn but keeps its previous tags.
							RecommendTags recommendTags = JsonUtil.parseJsonToBean(responseInfo.result, RecommendTags.class);
							
							L.i(TAG, responseInfo.result) ;
							
							if (recommendTags!=null) {
								if (recommendTags.code ==1) {
									tags.clear();
									tags.addAll(recommendTags.data.tags);
								}
								mAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});
		}
		
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Page analytics start and end are paired in onResume and onPause under the same TAG.
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping any grid cell, including the header row, just closes the host activity.
		getActivity().finish();
		
	}
	
	/**
	 * 推荐标签横向列表的适配器
	 */
	class HorizontalListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One strip cell per recommended tag; an empty list gives an empty strip.
			return tags != null ? tags.size() : 0;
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
			// Recycled views carry their ViewHolder in the view tag, so findViewById runs only
			// when a cell is first inflated.
			if (convertView==null) {
				convertView = View.inflate(context, R.layout.item_horizontal_tags, null);
				
				holder = new ViewHolder();
				
				holder.iv_horizontal_tags = (NetworkImageView)convertView.findViewById(R.id.iv_horizontal_tags);
				holder.tv_horizontal_tags = (TextView)convertView.findViewById(R.id.tv_horizontal_tags);
				
				convertView.setTag(holder);
				
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String urlContent = tags.get(position).avatar;
			// The avatar URL and text are set on every bind, which overwrites what a recycled cell
			// showed before.
			holder.iv_horizontal_tags.setImageUrl(urlContent, imageLoader);
			holder.tv_horizontal_tags.setText(tags.get(position).tag);
			
			return convertView;
		}
		
		class ViewHolder{
			NetworkImageView iv_horizontal_tags;
			TextView tv_horizontal_tags;
		}

	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		
		//如果tag是"新人报到"
		if (tag.equals("新人报到")) {
			
			//请求网络数据
			ServerFunction.getNewPostMore(ShareUtil.getStringData(context,
					"SESSION_TOKEN", ""), next, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					searchTag = JsonUtil.parseJsonToBean(
							responseInfo.result, SearchTag.class);
					
					L.i(TAG, responseInfo.result) ;

					//解析数据
					if (searchTag!=null) {
						//code
						if (searchTag.code ==1) {
							// Unlike initData, this path appends without clearing, so each page
							// extends the grid; a code other than 1 leaves the list and cursor
							// unchanged.
							data = searchTag.data;
							List<SearchTag.DataEntity.PostsEntity> newPosts = data.posts;
							if (!posts.contains(newPosts)) {
								posts.addAll(newPosts);
							}
							next = data.next;
							adapter.notifyDataSetChanged();
						}
					}
					// The refresh indicator is stopped on parse failure, on a non-1 code and in
					// onFailure, so a bottom pull always ends.
					gv_search.onRefreshComplete();
			
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					gv_search.onRefreshComplete();
				}
			});
			
		}else {
			
			ServerFunction.getExploreTagsMore(ShareUtil.getStringData(context,
					"SESSION_TOKEN", ""), group_id+"", next, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					searchTag = JsonUtil.parseJsonToBean(
							responseInfo.result, SearchTag.class);
					
					L.i(TAG, responseInfo.result) ;

					//解析数据
					if (searchTag!=null) {
						//code
						if (searchTag.code ==1) {
							// The category endpoint pages the same way: it sends group_id and
							// next, then appends and advances the cursor.
							data = searchTag.data;
							List<SearchTag.DataEntity.PostsEntity> newPosts = data.posts;
							if (!posts.contains(newPosts)) {
								posts.addAll(newPosts);
							}
							next = data.next;
							adapter.notifyDataSetChanged();
						}
					}
					gv_search.onRefreshComplete();
			
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					gv_search.onRefreshComplete();
				}
			});
		}
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		// A top pull does not reload; it closes the indicator at once. Only a bottom pull fetches
		// the next page.
		if (refreshView.isHeaderShown()) {
			refreshView.onRefreshComplete();
		} else if (refreshView.isFooterShown()) {
			loadMore();
		} else {
			refreshView.onRefreshComplete();
		}
		
	}

	/**
	 * 瀑布流View的适配器
	 */
	class MyAdapter extends BaseAdapter {

		public MyAdapter() {
			
		}
		
		@Override
		public int getCount() {

			// The grid has one cell per loaded post; the header is not counted here.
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
			// Cells are recycled through a ViewHolder stored in the view tag, so every field below
			// must be rewritten on each bind.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_search_first, null);
				
				holder = new ViewHolder();
			
				holder.iv_item_search_content = (NetworkImageView) convertView
						.findViewById(R.id.iv_item_search_content);
				holder.iv_search_first_avatar = (RoundImageView) convertView
						.findViewById(R.id.iv_search_first_avatar);
				holder.tv_search_first_nickname = (TextView) convertView
						.findViewById(R.id.tv_search_first_nickname);
				holder.tv_search_first_likes = (TextView) convertView
						.findViewById(R.id.tv_search_first_likes);

				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//图片，按缩略图地址中的宽高算出半屏宽下的显示高度

			if (posts.get(position).type.equals("PHOTO")) {
				// Photo thumbnails carry their size in the URL; width is the text between "w_" and
				// the character before "h_", and height is the text between "h_" and the last "_".
				String urlContent = posts.get(position).thumbnail;
				
				int widx = urlContent.indexOf("w_");
				int hidx = urlContent.indexOf("h_");
				int xidx = urlContent.lastIndexOf("_");
				
				// Example: a URL ending w_600_h_400_1.jpg gives width "600" and height "400".
				String width = urlContent.substring(widx + 2, hidx - 1);
				String hight = urlContent.substring(hidx + 2, xidx);
				
				WindowManager wm = getActivity().getWindowManager();
				int screenWidth = wm.getDefaultDisplay().getWidth();
				// Scales the image to half the screen width, one column: with screen width 1080,
				// 540 / 600 * 400 = 360 pixels high.
				int desHight = (int) (((float) screenWidth / 2) / Integer.parseInt(width) * Integer.parseInt(hight)) ;
				holder.iv_item_search_content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, desHight));
				
				holder.iv_item_search_content.setImageUrl(urlContent, imageLoader);
                
			} else {
				// Non-photo posts clear any image left from a recycled cell and use a fixed 180dp
				// height.
				holder.iv_item_search_content.setImageUrl(null, imageLoader);
				holder.iv_item_search_content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtil.dp2px(context, 180)));
			}

			//头像
            String urlAvatar = posts.get(position).user.avatar;
			holder.iv_search_first_avatar.setImageUrl(urlAvatar, imageLoader);
			
			// auth_type 0, 1 and 2 pick the common, authenticated-user and authenticated-company
			// badge; any other value makes no call, so the view keeps its earlier badge.
			switch (posts.get(position).user.auth_type) {
			case 0:
				holder.iv_search_first_avatar.setAuthImage(RoundImageView.COMMON_USER);
				break;
			case 1:
				holder.iv_search_first_avatar.setAuthImage(RoundImageView.AUTH_USER);
				break;
			case 2:
				holder.iv_search_first_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
				break;
			default:
				break;
			}
			
			//喜欢数
			holder.tv_search_first_likes.setText(posts.get(position).user.likes +" likes");
			
			//昵称
			holder.tv_search_first_nickname.setText(posts.get(position).user.nickname);
			
			
			// The likes text shows the author's likes count from the user object, not a count for
			// the post.
			return convertView;
		}
		
		class ViewHolder{
			RoundImageView iv_search_first_avatar;
			NetworkImageView iv_item_search_content;
			TextView tv_search_first_likes;
			TextView tv_search_first_nickname;
		}

	}
	
}
