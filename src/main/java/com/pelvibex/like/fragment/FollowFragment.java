/*
 * Shows the users someone follows, in a list that loads more pages when pulled up, built like the
 * fan list. The id comes from the host activity's "user_id" extra, or from the stored USER_ID when
 * there is none. initData asks ServerFunction.getUserFollow for page 0, and loadMore asks for page
 * `next`. RequestCallBackGetUserFollow merges each page into the shared `follows` list, advances
 * `next`, ends the indicator and notifies FollowAdapter. The fragment also subscribes to EventBus,
 * from initView until onDestroy, and drops a row when an EventMessage names that user.
 */
package com.pelvibex.like.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.activity.UserCenterActivity;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.bean.EventMessage;
import com.pelvibex.like.domain.UserFollow;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FollowFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
	public static final String TAG = "FollowFragment";
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.frag_user_follow, null);
		// Set so that the first onResume after building the view does not fetch the list again.
		flag = true;
		// initView can run again for the same fragment when its view is rebuilt. The check stops
		// the same subscriber from being registered twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			user_id = bundle.getString("user_id");
		}
		
		refresh_view_user_follow = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_user_follow);
		lv_follow = (ListView) refresh_view_user_follow.getPullableView();
		iv_follow_bg = (ImageView)view.findViewById(R.id.iv_follow_bg);
		// Only pull-up (load more) is used. onRefresh just ends the indicator.
		refresh_view_user_follow.setPullDownEnable(false);
		refresh_view_user_follow.setOnPullListener(new MyPullListener());
		lv_follow.setOnItemClickListener(this);
		
		adapter = new FollowAdapter();
		lv_follow.setAdapter(adapter);
		
		return view;
	}
	
		
	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume after initView is skipped. Every later resume reloads page 0
		// through initData.
		if (!flag) {
			initData();
		}else {
			flag = false;
		}
		MobclickAgent.onPageStart("FollowFragment"); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FollowFragment"); 
	}
	
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }


	/**
	 * greenrobot EventBus calls this on the main thread for each posted EventMessage. The first
	 * follow whose user_id matches the event's id, written as a string, is removed. For example,
	 * ids [5, 7] with an event for 7 leave [5].
	 */
	public void onEventMainThread(EventMessage event) {
		int user_id = event.getUserId();
		int length = follows.size();
		for (int i = 0; i < length; i++) {
			if (follows.get(i).user_id.equals(String.valueOf(user_id))) {
				Log.e(TAG, follows.get(i).nickname);
				follows.remove(i);
				adapter.notifyDataSetChanged();
				// Removing shifts the later entries and makes `length` out of date, so the loop
				// stops after the first match.
				break;
			}
		}
	}
	
	
	private void initData()
	{
		initData(null);
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		if (user_id != null) {
			
			if (Integer.toString(ShareUtil.getIntData(context, "USER_ID", 0)).equals(user_id)) {
				
				ServerFunction.getUserFollow(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), ShareUtil.getIntData(context, "USER_ID", 0), 0, new RequestCallBackGetUserFollow(1));
			}else {
				ServerFunction.getUserFollow(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), Integer.parseInt(user_id), 0, new RequestCallBackGetUserFollow(1));
			}
		}else {
			ServerFunction.getUserFollow(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), ShareUtil.getIntData(context, "USER_ID", 0), 0, new RequestCallBackGetUserFollow(1));
		}
	}
	
	
	/**
	 * Requests page `next` with init 0, so results are appended at the end rather than placed at
	 * the top.
	 */
	private void loadMore()
	{
		if (user_id != null) {
			
			if (Integer.toString(ShareUtil.getIntData(context, "USER_ID", 0)).equals(user_id)) {
				
				ServerFunction.getUserFollow(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), ShareUtil.getIntData(context, "USER_ID", 0), next, new RequestCallBackGetUserFollow(0));
			}else {
				ServerFunction.getUserFollow(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), Integer.parseInt(user_id), next, new RequestCallBackGetUserFollow(0));
			}
		}else {
			ServerFunction.getUserFollow(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), ShareUtil.getIntData(context, "USER_ID", 0), next, new RequestCallBackGetUserFollow(0));
		}
	}
	
	
	
	/************************************ RequestCallBack **************************************************************/
	
	class RequestCallBackGetUserFollow extends RequestCallBack<String>
	{
		/**
		 * 1 means a page-0 refresh from initData, and 0 means a load-more page.
		 */
		int init = 0;
		public RequestCallBackGetUserFollow(int init) {
			this.init = init;
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			
			userFollow = JsonUtil.parseJsonToBean(responseInfo.result, UserFollow.class);
			Log.i(TAG, "关注"+responseInfo.result);
			if (userFollow != null) {
				if (1 == userFollow.code) {
					 data = userFollow.data;
					 List<UserFollow.DataEntity.FollowsEntity> newFollows = data.follows;
					 int length = follows.size();
					 int size = newFollows.size();
					 
					 // The merge is skipped when every returned entry already counts as present by
					 // equals. An empty page always passes containsAll.
					 if (!follows.containsAll(newFollows)) {
						if (init == 1) {
							if (length == 0) {
								follows.addAll(newFollows);
							}else {
								int inserted = 0;
								for (int j = 0; j < size; j++) {
									boolean is = false;
									for (int k = 0; k < length; k++) {
										// Entries are matched by user_id. `length` is refreshed
										// after each insert, so later entries are also checked
										// against the ones just added.
										if (newFollows.get(j).user_id.equals(follows.get(k).user_id)) {
											is = true;
										}
									}
									if (is == false) {
										// Unseen entries are inserted in turn at the top, so
										// new [A, B] onto [C] gives [A, B, C].
										follows.add(inserted++, newFollows.get(j));
										length = follows.size();
									}
								}
							}
						}
						if (init == 0) {
			                // While `next` is 0, no page has counted yet, so a load-more replaces
			                // the list.
			                if (FollowFragment.this.next == 0) {
			                	follows.clear();
			                	follows.addAll(newFollows);
			                } else {
			                    for (int j = 0; j < size; j++) {
			                        boolean is = false;
			                        if (length != 0) {
										for (int k = 0; k < length; k++) {
											if (newFollows.get(j).user_id.equals(follows.get(k).user_id)) {
												is = true;
											}
										}
										if (is == false) {
											follows.add(newFollows.get(j));
											length = follows.size();
										}
			                        }else {
			                        	// When the list starts empty, the whole page is added on
			                        	// the first pass. Later passes then find each entry
			                        	// already present. For example, empty plus [A, B] gives
			                        	// [A, B] once, not twice.
			                        	follows.addAll(newFollows);
			                        	length = follows.size();
									}
			                    }
			                }
			            }
					} else {
			            // An empty first-page refresh before any page is counted clears stale
			            // rows.
			            if (newFollows.size() == 0) {
			                if (init == 1 && FollowFragment.this.next == 0) {
			                    follows.clear();
			                }
			            }
			        }
					 // The placeholder image shows only while the list is empty.
					 if (follows.size() != 0) {
						 iv_follow_bg.setVisibility(View.INVISIBLE);
					 }else {
						 iv_follow_bg.setVisibility(View.VISIBLE);
					 }
					 // Advances after a load-more, or after the first page while next is 0, so the
					 // next loadMore asks for the following page.
					 if (init == 0 || FollowFragment.this.next == 0) {
						 FollowFragment.this.next++;
					 }
					 if (null != refresh_view_user_follow) {
						 refresh_view_user_follow.refreshFinish(PullToRefreshLayout.SUCCEED);
					 }
					 adapter.notifyDataSetChanged();
				}
				
			}
			// A null parse result or any code other than 1 ends the pull as failed, and the list
			// stays as it was.
			if (userFollow == null || 1 != userFollow.code) {
				if (null != refresh_view_user_follow) {
					refresh_view_user_follow.refreshFinish(PullToRefreshLayout.FAIL);
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A network failure only ends the indicator, so another pull can retry.
			if (null != refresh_view_user_follow) {
				refresh_view_user_follow.refreshFinish(PullToRefreshLayout.FAIL);
			}
		}
		
	}
	
	
	
	private ListView lv_follow;
	private String user_id;
	private PullToRefreshLayout refresh_view_user_follow;
	private ImageLoader imageLoader;
	private FollowAdapter adapter;
	private UserFollow userFollow;
	private UserFollow.DataEntity data;
	/**
	 * Page index for the next loadMore. It is advanced only by the success callback.
	 */
	public long next = 0;
	public boolean flag = false;
	/**
	 * Changed by the success callback and by onEventMainThread, read by the adapter and
	 * onItemClick. All of them run on the main thread.
	 */
	private List<UserFollow.DataEntity.FollowsEntity> follows = new ArrayList<UserFollow.DataEntity.FollowsEntity>();
	private ImageView iv_follow_bg;
	
	
	class FollowAdapter extends BaseAdapter
	{
		public FollowAdapter()
		{
			// Images load through the application-wide request queue, as in FansFragment, and the
			// shared BitmapCache.
			RequestQueue requestQueue = ApplicationController.getInstance().getRequestQueue();
			BitmapCache bitmapCache = BitmapCache.instance();
			imageLoader = new ImageLoader(requestQueue, bitmapCache);
		}
		@Override
		public int getCount() {
			return follows != null ? follows.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			// No item object or id is provided. Clicks read `follows` by position.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The ViewHolder is stored as the view's tag, so recycled rows reuse their found
			// views.
			if (null == convertView) {
				convertView = View.inflate(context, R.layout.item_follow, null);
				holder = new ViewHolder();
				holder.iv_follow_avatar = (RoundImageView)convertView.findViewById(R.id.iv_follow_avatar);
				holder.tv_follow_nickname = (TextView)convertView.findViewById(R.id.tv_follow_nickname);
				holder.tv_follow_likes = (TextView)convertView.findViewById(R.id.tv_follow_likes);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			String userImageUrl = follows.get(position).avatar;
			holder.iv_follow_avatar.setImageUrl(userImageUrl, imageLoader);
			        		        
			int authType = follows.get(position).auth_type;
			// auth_type 0, 1 and 2 pick the common, authenticated-user and authenticated-company
			// badge. There is no default case.
			switch (authType) {
			case 0:
				holder.iv_follow_avatar.setAuthImage(RoundImageView.COMMON_USER);
				break;
			case 1:
				holder.iv_follow_avatar.setAuthImage(RoundImageView.AUTH_USER);
				break;
			case 2:
				holder.iv_follow_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
				break;
			}
			holder.tv_follow_nickname.setText(follows.get(position).nickname);
			// The like count is shown as its number followed by " likes".
			holder.tv_follow_likes.setText(follows.get(position).likes+" likes");
			return convertView;
		}
		
	}
	
	
	
	
	class ViewHolder
	{
		RoundImageView iv_follow_avatar;
		TextView tv_follow_nickname;
		TextView tv_follow_likes;
	}
	
	
	
	
	/**
	 * 上拉 下拉刷新监听器
	 */
	public class MyPullListener implements PullToRefreshLayout.OnPullListener{
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Pull-down is disabled, so this only closes the indicator.
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		}
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// The callback started by loadMore ends the indicator, with success or failure.
			loadMore();
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), UserCenterActivity.class);
		// Opens the followed user's page under the same "user_id" key that initView reads.
		intent.putExtra("user_id", follows.get(position).user_id);
		startActivity(intent);

	}
	
	
	public static FollowFragment newInstance(String title) {
		return new FollowFragment();
	}
}
