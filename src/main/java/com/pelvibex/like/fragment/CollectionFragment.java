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
import com.pelvibex.like.domain.UserCollections;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.CommonUtil;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's collections (favorite posts) in a grid, latest favorite first. Pull-down
 * reloads the first page, pull-up loads the page after the cursor. A tap opens the post as
 * PhotoFragment does.
 */
public class CollectionFragment extends BaseFragment implements AdapterView.OnItemClickListener
{

	private static final String TAG = CollectionFragment.class.getSimpleName();

	private PullToRefreshLayout refresh_view_user_photo;
	private GridView gv_photo;
	private ImageView iv_photo_bg;

	/**
	 * Paging cursor from the last answer; 0 until one arrives.
	 */
	private int next = 0;
	/**
	 * Set while the view is built, so the first onResume does not load the first page twice.
	 */
	private boolean flag = false;

	private ImageLoader imageLoader;
	private CollectionAdapter collectionAdapter;

	private List<UserCollections.DataEntity.PostsEntity> posts = new ArrayList<UserCollections.DataEntity.PostsEntity>();

	/**
	 * The title is not used.
	 */
	public static CollectionFragment newInstance(String title) {
		return new CollectionFragment();
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container)
	{
		view = inflater.inflate(R.layout.frag_user_photo, container, false);

		flag = true;
		iv_photo_bg = (ImageView) view.findViewById(R.id.iv_photo_bg);
		refresh_view_user_photo = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_user_photo);
		gv_photo = ((GridView) refresh_view_user_photo.getPullableView());
		refresh_view_user_photo.setOnPullListener(new MyPullListener());

		collectionAdapter = new CollectionAdapter();
		gv_photo.setAdapter(collectionAdapter);
		gv_photo.setSelector(new ColorDrawable(0));
		gv_photo.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState)
	{
		ServerFunction.getUserCollectionFirst(ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
				new RequestCallBackGetCollections(1));
	}

	private void loadMore() {
		ServerFunction.getUserCollections(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), next,
				new RequestCallBackGetCollections(0));
	}

	@Override
	public void onResume() {
		super.onResume();
		// A post un-favorited on its own screen leaves the list when the user comes back.
		if (!flag) {
			initData(null);
		} else {
			flag = false;
		}
		MobclickAgent.onPageStart("CollectionFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CollectionFragment");
	}

	public class MyPullListener implements PullToRefreshLayout.OnPullListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			initData(null);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			loadMore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserCollections.DataEntity.PostsEntity post = posts.get(position);
		if ("PHOTO".equals(post.type)) {
			Bundle bundle = new Bundle();
			bundle.putString("postid", post.post_id + "");
			bundle.putString("post", post.content);
			bundle.putString("avatar", post.user.avatar);
			bundle.putString("nickname", post.user.nickname);
			bundle.putString("likes", post.user.likes + "");
			bundle.putString("postuserid", post.user.user_id + "");
			bundle.putInt("created", post.created);
			Intent intent = new Intent(context, PhotoDetailsActivity.class);
			intent.putExtra("post", bundle);
			startActivity(intent);
		} else if ("TEXT".equals(post.type)) {
			// this post type carries no auth_type, so TopicCommentsActivity reads 0
			Bundle extras = new Bundle();
			extras.putString("type", post.type);
			extras.putString("avatar", post.user.avatar);
			extras.putString("nickname", post.user.nickname);
			extras.putString("time", CommonUtil.getStandardDate(post.created + ""));
			extras.putString("content", post.content);
			extras.putInt("post_id", post.post_id);
			Intent intent = new Intent(context, TopicCommentsActivity.class);
			intent.putExtra("extras", extras);
			startActivity(intent);
		}
	}

	class CollectionAdapter extends BaseAdapter {

		public CollectionAdapter() {
			RequestQueue requestQueue = ApplicationController.getInstance().getRequestQueue();
			imageLoader = new ImageLoader(requestQueue, BitmapCache.instance());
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_photo, null);
				holder = new ViewHolder();
				holder.iv_item_text = (TextView) convertView.findViewById(R.id.iv_item_text);
				holder.iv_item_photo = (NetworkImageView) convertView.findViewById(R.id.iv_item_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UserCollections.DataEntity.PostsEntity post = posts.get(position);
			if ("TEXT".equals(post.type)) {
				holder.iv_item_text.setVisibility(View.VISIBLE);
				holder.iv_item_photo.setVisibility(View.GONE);
				holder.iv_item_text.setText(post.content);
			} else {
				holder.iv_item_text.setVisibility(View.GONE);
				holder.iv_item_photo.setVisibility(View.VISIBLE);
				holder.iv_item_photo.setImageUrl(post.thumbnail, imageLoader);
			}
			return convertView;
		}

		class ViewHolder {
			TextView iv_item_text;
			NetworkImageView iv_item_photo;
		}
	}

	class RequestCallBackGetCollections extends RequestCallBack<String> {
		/**
		 * 1: the first page, which replaces the list; 0: a next page, appended without the posts
		 * already shown.
		 */
		int init;

		public RequestCallBackGetCollections(int init) {
			this.init = init;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Log.i(TAG, responseInfo.result);
			UserCollections collections = JsonUtil.parseJsonToBean(responseInfo.result, UserCollections.class);
			if (collections == null || collections.code != 1 || collections.data == null) {
				finishPull(PullToRefreshLayout.FAIL);
				return;
			}
			List<UserCollections.DataEntity.PostsEntity> newPosts = collections.data.posts;
			if (init == 1) {
				posts.clear();
			}
			if (newPosts != null) {
				for (UserCollections.DataEntity.PostsEntity post : newPosts) {
					if (!contains(post.post_id)) {
						posts.add(post);
					}
				}
			}
			next = collections.data.next;
			iv_photo_bg.setVisibility(posts.size() == 0 ? View.VISIBLE : View.INVISIBLE);
			collectionAdapter.notifyDataSetChanged();
			finishPull(PullToRefreshLayout.SUCCEED);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(context, R.string.get_data_error, Toast.LENGTH_SHORT).show();
			finishPull(PullToRefreshLayout.FAIL);
		}

		private void finishPull(int result) {
			if (init == 1) {
				refresh_view_user_photo.refreshFinish(result);
			} else {
				refresh_view_user_photo.loadmoreFinish(result);
			}
		}
	}

	private boolean contains(int post_id) {
		for (UserCollections.DataEntity.PostsEntity post : posts) {
			if (post.post_id == post_id) {
				return true;
			}
		}
		return false;
	}
}
