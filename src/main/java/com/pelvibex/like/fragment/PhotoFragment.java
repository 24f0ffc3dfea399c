/*
 * Shows a user's posts in a pull-to-refresh grid, with photos as thumbnails and text posts as
 * their text, and opens a detail screen when one is tapped. initView wires the grid, adapter and
 * pull listener and registers with EventBus. initData asks for the first page and loadMore for the
 * page at the cursor in next; both end in RequestCallBackGetUserPosts, which merges the answer
 * into the shared posts list and redraws the adapter. A post-removal event deletes the matching
 * entry and changes where later first-page posts are placed.
 */
package com.pelvibex.like.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.pelvibex.like.activity.TopicCommentsActivity;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.bean.EventMessage;
import com.pelvibex.like.domain.UserPosts;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.CommonUtil;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PhotoFragment extends BaseFragment implements AdapterView.OnItemClickListener
{

	private static final String TAG = PhotoFragment.class.getSimpleName();

	private PullToRefreshLayout refresh_view_user_photo;
	private GridView gv_photo;
	private ImageView iv_photo_bg;
	private String user_id;

	/**
	 * Paging cursor taken from the server's answer; 0 means no successful answer has arrived yet.
	 */
	private long next = 0;
	/**
	 * Set in initView so the first onResume skips initData; that onResume clears it, so every
	 * later resume reloads the first page.
	 */
	private boolean flag = false;
	/**
	 * Set when an event removes a post and never cleared here; from then on, first-page merges
	 * append new posts instead of putting them on top.
	 */
	private boolean cancelflag = false;

	private ImageLoader imageLoader;
	private PhotoAdapter photoAdapter;

	private UserPosts userPosts = new UserPosts();
	private UserPosts.DataEntity data = new UserPosts.DataEntity();
	/**
	 * Backing list of the adapter; callbacks and events change it in place and then call
	 * notifyDataSetChanged.
	 */
	private List<UserPosts.DataEntity.PostsEntity> posts =  new ArrayList<UserPosts.DataEntity.PostsEntity>();

	@Override
	public View initView(LayoutInflater inflater,ViewGroup container)
	{
		view = inflater.inflate(R.layout.frag_user_photo, null);

		flag = true;//防止第一次初始化数据两次
		EventBus.getDefault().register(this);
		Intent intent = getActivity().getIntent();//获取bundle数据
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			user_id = bundle.getString("user_id");//取出id
		}
		//获取控件
		iv_photo_bg = (ImageView) view.findViewById(R.id.iv_photo_bg);
		refresh_view_user_photo = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_user_photo);
		// The grid is the refresh layout's pullable child, so pull-up gestures on it trigger
		// onLoadMore.
		gv_photo = ((GridView) refresh_view_user_photo.getPullableView());
		//添加下拉和上拉加载回调
		refresh_view_user_photo.setPullDownEnable(false);
		refresh_view_user_photo.setOnPullListener(new MyPullListener());
		//设置适配器
		photoAdapter = new PhotoAdapter();
		gv_photo.setAdapter(photoAdapter);

		// A transparent selector hides the default press highlight on grid cells.
		gv_photo.setSelector(new ColorDrawable(0));
		gv_photo.setOnItemClickListener(this);

		return view;
	}
	
	/**
	 * Picks whose posts to fetch. It uses the stored USER_ID when user_id is null or equals that
	 * id as text: "42" against a stored 42 matches. Otherwise it parses user_id, so a non-numeric
	 * user_id throws NumberFormatException. It sends the current next cursor with an init 0
	 * callback.
	 */
	protected void loadMore() {
		if (user_id!=null) {
			if (Integer.toString(ShareUtil.getIntData(context, "USER_ID", 0)).equals(user_id)) {
				ServerFunction.getUserPosts(ShareUtil.getStringData(context, "SESSION_TOKEN", ""),ShareUtil.getIntData(context, "USER_ID", 0),next, new RequestCallBackGetUserPosts(0));

			}else{
				ServerFunction.getUserPosts(ShareUtil.getStringData(context, "SESSION_TOKEN", ""),Integer.parseInt(user_id), next, new RequestCallBackGetUserPosts(0));
			}
		}else {
			ServerFunction.getUserPosts(ShareUtil.getStringData(context, "SESSION_TOKEN", ""),ShareUtil.getIntData(context, "USER_ID", 0), next, new RequestCallBackGetUserPosts(0));
		}
	}

	private void initData()
	{
		initData(null);
	}

	/**
	 * Uses the same owner choice as loadMore but asks for the first page without a cursor, using
	 * an init 1 callback.
	 */
	@Override
	public void initData(Bundle savedInstanceState)
	{
		if (user_id!=null) {
			if (Integer.toString(ShareUtil.getIntData(context, "USER_ID", 0)).equals(user_id)) {
				ServerFunction.getUserPostsFirst(ShareUtil.getStringData(context, "SESSION_TOKEN", ""),ShareUtil.getIntData(context, "USER_ID", 0), new RequestCallBackGetUserPosts(1));
			}else{
				ServerFunction.getUserPostsFirst(ShareUtil.getStringData(context, "SESSION_TOKEN", ""),Integer.parseInt(user_id), new RequestCallBackGetUserPosts(1));
			}
		}else {
			ServerFunction.getUserPostsFirst(ShareUtil.getStringData(context, "SESSION_TOKEN", ""),ShareUtil.getIntData(context, "USER_ID", 0), new RequestCallBackGetUserPosts(1));
		}
	}

	/**
	 * The title argument is ignored, so every instance is the same.
	 */
	public static PhotoFragment newInstance(String title) {
		return new PhotoFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!flag) {
			initData();
		}else{
			flag = false;
		}
		MobclickAgent.onPageStart("PhotoFragment"); //统计页面
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PhotoFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers this on the main thread. Only the first post with the event's post_id is
	 * removed. Returning right after the removal keeps the loop from reading past the now shorter
	 * list.
	 */
	public void onEventMainThread(EventMessage event) {
		int post_id = event.getPostId();

		int length = posts.size();
		for (int i = 0; i < length; i++) {
			if (posts.get(i).post_id == post_id) {
				posts.remove(i);
				photoAdapter.notifyDataSetChanged();
				cancelflag = true;
				return;
			}
		}
	}

	public class MyPullListener implements PullToRefreshLayout.OnPullListener{
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			pullToRefreshLayout.setPullDownEnable(false);
		}
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			loadMore();
		}
	}
	/**
	 * position indexes posts directly, because the adapter's getItem returns null. Types other
	 * than PHOTO and TEXT do nothing. Photo details get the raw created value, while text posts
	 * get it formatted by CommonUtil.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(posts.get(position).type.equals("PHOTO")){
			Bundle bundle = new Bundle();
			bundle.putString("postid", posts.get(position).post_id+"");
			bundle.putString("post", posts.get(position).content);
			bundle.putString("avatar", posts.get(position).user.avatar);
			bundle.putString("nickname", posts.get(position).user.nickname);
			bundle.putString("likes", posts.get(position).user.likes +"");
			bundle.putString("postuserid", posts.get(position).user.user_id +"");
			bundle.putInt("created", posts.get(position).created);
			Intent intent = new Intent(context,PhotoDetailsActivity.class); 
			intent.putExtra("post", bundle);
			startActivity(intent); 
		}else if(posts.get(position).type.equals("TEXT")){
			Bundle extras = new Bundle();
			extras.putString("type",posts.get(position).type);
			extras.putString("avatar",posts.get(position).user.avatar);
			extras.putString("nickname",posts.get(position).user.nickname);
			extras.putString("time",CommonUtil.getStandardDate((posts.get(position).created)+""));
			extras.putString("content",posts.get(position).content);
			extras.putInt("post_id",posts.get(position).post_id);
			extras.putInt("auth_type",posts.get(position).user.auth_type);
			Intent intent = new Intent(context,TopicCommentsActivity.class);
			intent.putExtra("extras", extras);
			startActivity(intent);
		}
	}

	class PhotoAdapter extends BaseAdapter{

		/**
		 * Assigns the fragment's imageLoader, built on the app-wide request queue and the shared
		 * bitmap cache, so getView can load thumbnails.
		 */
		public PhotoAdapter() {
			ApplicationController applicationController = ApplicationController.getInstance();
			RequestQueue requestQueue = applicationController.getRequestQueue();
			imageLoader = new ImageLoader(requestQueue, BitmapCache.instance());
		}

		@Override
		public int getCount() {
			return posts != null ? posts.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null, and getItemId below returns 0; nothing shown relies on either.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled cell reuses the holder stored in its tag and skips inflating and
			// findViewById.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_photo, null);
				holder = new ViewHolder();
				holder.iv_item_text = (TextView) convertView.findViewById(R.id.iv_item_text);
				holder.iv_item_photo = (NetworkImageView) convertView.findViewById(R.id.iv_item_photo);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// A post of any other type leaves the recycled cell showing whatever it held before.
			if (posts.get(position).type.equals("PHOTO")) {
				holder.iv_item_text.setVisibility(View.GONE);
				holder.iv_item_photo.setVisibility(View.VISIBLE);
				holder.iv_item_photo.setImageUrl(posts.get(position).thumbnail, imageLoader);
			}else if (posts.get(position).type.equals("TEXT")) {
				holder.iv_item_text.setVisibility(View.VISIBLE);
				holder.iv_item_photo.setVisibility(View.GONE);
				holder.iv_item_text.setText(posts.get(position).content);
			}

			return convertView;
		}


		class ViewHolder
		{
			TextView iv_item_text;
			NetworkImageView iv_item_photo;
		}

	}

	/**
	 * Shared callback for both requests; init tells first-page loads (1) apart from load-more
	 * pages (0).
	 */
	class RequestCallBackGetUserPosts extends RequestCallBack<String> {
		int init = 0 ;//init = 1 表示第一次刷新
		
		public RequestCallBackGetUserPosts(int init) {
			this.init = init;
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			userPosts = JsonUtil.parseJsonToBean(responseInfo.result, UserPosts.class);
			Log.i(TAG, responseInfo.result);
			// A null parse result or a code other than 1 leaves list and cursor alone and only
			// reports FAIL to the layout.
			if(userPosts != null && userPosts.code == 1){
				boolean flag = false;
				data = userPosts.data;
				List<UserPosts.DataEntity.PostsEntity> newPosts = data.posts;
				int length = posts.size();
				int size = newPosts.size();
				// containsAll relies on PostsEntity equality. When every returned post is already
				// present (including an empty answer), the list stays unchanged. The exception is
				// an empty first page while next is still 0, which empties it.
				if (posts.containsAll(newPosts)) {
					if (newPosts.size() == 0 && init == 1) {
						if (next == 0) {
							posts.clear();
						}
					}
				}else {
					// A load-more made before any cursor exists replaces the whole list. Later
					// pages append only posts whose post_id is not shown yet: shown [9,8] plus
					// returned [8,7] gives [9,8,7].
					if (init == 0) {
						if(next == 0){
							posts.clear();
							posts.addAll(data.posts);
						}else{
							for (int i = 0; i < size; i++) {
								for (int j = 0; j < length; j++) {
									if(newPosts.get(i).post_id == posts.get(j).post_id){
										flag = true;
									}
								}
								if (!flag) {
									posts.add(newPosts.get(i));
									// length grows with each addition, so later returned posts are
									// also checked against ones just appended, which drops
									// duplicates inside one answer.
									length = posts.size();
								}
								flag = false;
							}
						}
					}else if (init == 1) {
						// With nothing shown yet, the first page is taken as returned, without
						// duplicate checks.
						if (length == 0) {
							posts.addAll(data.posts);
						}else {
							// insertAt counts posts already placed on top, so new posts keep their
							// returned order above older ones.
							int insertAt = 0;
							for (int i = 0; i < size; i++) {
								for (int j = 0; j < length; j++) {
									if(newPosts.get(i).post_id == posts.get(j).post_id){
										flag = true;
									}
								}

								// New posts go to the top in their returned order:
								// shown [5,4] plus returned [7,6,5] gives [7,6,5,4]. After a
								// deletion event, cancelflag makes new posts go to the end
								// instead.
								if(!flag){
									if (cancelflag) {
										posts.add(newPosts.get(i));
									}else {
										posts.add(insertAt++, newPosts.get(i));
									}
									length = posts.size();
								}
								flag = false;
							}
						}
					}

				}
				if(posts.size() == 0){
					// The background shows only when the list is empty.
					iv_photo_bg.setVisibility(View.VISIBLE);
				}else{
					iv_photo_bg.setVisibility(View.INVISIBLE);
				}
				// Cursor sent by the next loadMore call; it stays 0 until a successful answer
				// arrives, and a first-page refresh keeps a cursor already advanced.
				if (init == 0 || next == 0) {
					next = data.next;
				}
				// Null-checked as in the other branches; the layout is assigned only in initView.
				if (refresh_view_user_photo != null) {
					refresh_view_user_photo.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
				photoAdapter.notifyDataSetChanged();
			} else if (refresh_view_user_photo != null) {
				refresh_view_user_photo.refreshFinish(PullToRefreshLayout.FAIL);
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			// A network failure only shows a toast and stops the indicator; posts and next keep
			// their values, so the next pull retries the same cursor.
			Toast.makeText(context, "获取图片失败", Toast.LENGTH_SHORT).show();
			if (refresh_view_user_photo != null) {
				refresh_view_user_photo.refreshFinish(PullToRefreshLayout.FAIL);
			}
		}

	}
}
