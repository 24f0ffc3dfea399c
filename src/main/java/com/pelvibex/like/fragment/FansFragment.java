/*
 * Shows a user's fans in a list that loads more pages when pulled up. The user id comes from the
 * host activity's intent, or from the stored USER_ID when the intent has none. initData asks
 * ServerFunction.getUserFans for page 0, and loadMore asks for page `next`; both send the stored
 * session token. RequestCallBackGetUserFans merges each returned page into the shared `fans` list,
 * advances `next`, ends the pull indicator and notifies FansAdapter. FansAdapter draws the rows,
 * and tapping a row opens UserCenterActivity for that fan. initView must run first, because the
 * callback and the adapter use the views and the adapter it creates.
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
import com.pelvibex.like.domain.UserFans;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FansFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	public static final String TAG = "FansFragment";
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.frag_user_fans, null);
		// Set so that the onResume right after this view is built does not request the list again.
		flag = true;
		
		// A "user_id" extra selects whose fans to show. With no extras at all, the id stays null
		// and the signed-in user's fans are loaded.
		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			user_id = bundle.getString("user_id");
		}
		
		refresh_view_user_fans = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_user_fans);
		lv_fans = (ListView) refresh_view_user_fans.getPullableView();
		lv_fans.setOnItemClickListener(this);
		// Only pull-up (load more) is used. The refresh callback still ends the indicator if it
		// ever fires.
		refresh_view_user_fans.setPullDownEnable(false);
		refresh_view_user_fans.setOnPullListener(new MyPullListener());
		iv_fans_bg = (ImageView)view.findViewById(R.id.iv_fans_bg);
		adapter = new FansAdapter();
		lv_fans.setAdapter(adapter);
		return view;
	}
	
	
	private void initData()
	{
		initData(null);
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		if (user_id != null) {
			
			// The stored id is compared as text, so 12 stored and "12" passed takes the same
			// request as the null case. Any other value must be a decimal integer string, or
			// parseInt throws NumberFormatException.
			if (Integer.toString(ShareUtil.getIntData(context, "USER_ID", 0)).equals(user_id)) {
				
				ServerFunction.getUserFans(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), ShareUtil.getIntData(context, "USER_ID", 0), 0, new RequestCallBackGetUserFans(1));
			}else {
				ServerFunction.getUserFans(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), Integer.parseInt(user_id), 0, new RequestCallBackGetUserFans(1));
			}
		}else {
			ServerFunction.getUserFans(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), ShareUtil.getIntData(context, "USER_ID", 0), 0, new RequestCallBackGetUserFans(1));
		}
	}
	
	
	/**
	 * Same id choice as initData, but it asks for page `next` and passes init 0, so the callback
	 * appends instead of inserting at the top.
	 */
	private void loadMore()
	{
		if (user_id != null) {
			
			if (Integer.toString(ShareUtil.getIntData(context, "USER_ID", 0)).equals(user_id)) {
				
				ServerFunction.getUserFans(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), ShareUtil.getIntData(context, "USER_ID", 0), next, new RequestCallBackGetUserFans(0));
			}else {
				ServerFunction.getUserFans(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), Integer.parseInt(user_id), next, new RequestCallBackGetUserFans(0));
			}
		}else {
			ServerFunction.getUserFans(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), ShareUtil.getIntData(context, "USER_ID", 0), next, new RequestCallBackGetUserFans(0));
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// `flag` skips only the first resume after initView. Each later resume, such as returning
		// from a fan's page, reloads page 0.
		if (!flag) {
			initData();
		}else {
			flag = false;
		}
		MobclickAgent.onPageStart("FansFragment"); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FansFragment"); 
	}
	
	
	
	
	/********************************************** RequestCallBack  *******************************************************************/
	
	class RequestCallBackGetUserFans extends RequestCallBack<String>
	{
		/**
		 * 1 marks a page-0 refresh from initData, and 0 marks a load-more page.
		 */
		int init = 0;
		public RequestCallBackGetUserFans(int init) {
			this.init = init;
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			 userFans = JsonUtil.parseJsonToBean(responseInfo.result, UserFans.class);
			 Log.i(TAG, responseInfo.result);
			 if (userFans != null) {
				 if (1 == userFans.code) {
					 data = userFans.data;
                     List<UserFans.DataEntity.FansEntity> newFans = data.fans;
                     int length = fans.size();
                     int size = newFans.size();

                     // If every returned entry is already in the list by equals, the merge is
                     // skipped. An empty page always passes containsAll and lands in the else
                     // branch.
                     if (!fans.containsAll(newFans)) {
                         if (init == 0) {
                             // While `next` is still 0, no page has counted as loaded, so a
                             // load-more replaces the whole list.
                             if (FansFragment.this.next == 0) {
                                 fans.clear();
                                 fans.addAll(newFans);
                             } else {
                                 // Entries are matched by user_id, and `length` grows after each
                                 // append, so repeats inside the same page are also dropped. For
                                 // example, [A, B] plus [B, C, C] gives [A, B, C].
                                 for (int j = 0; j < size; j++) {
                                     boolean is = false;
                                     for (int k = 0; k < length; k++) {
                                         if (newFans.get(j).user_id.equals(fans.get(k).user_id)) {
                                             is = true;
                                         }
                                     }
                                     if (is == false) {
                                         fans.add(newFans.get(j));
                                         length = fans.size();
                                     }
                                 }
                             }
                         } else if (init == 1) {
                             // With an empty list there is nothing to match against, so the page
                             // is taken whole.
                             if (length == 0) {
                                 fans.addAll(newFans);
                                 Log.e(TAG, "fans.addAll(newFans);");
                             } else {
                                 int inserted = 0;
                                 for (int j = 0; j < size; j++) {
                                     boolean is = false;
                                     for (int k = 0; k < length; k++) {
                                         if (newFans.get(j).user_id.equals(fans.get(k).user_id)) {
                                             is = true;
                                         }
                                     }
                                     if (is == false) {
                                         // Unseen entries are inserted in turn at the top, so new
                                         // entries keep server order: new [A, B] onto
                                         // [C] gives [A, B, C].
                                         fans.add(inserted++, newFans.get(j));
                                         length = fans.size();
                                     }
                                 }
                             }
                         }
                     } else {
                         // An empty first-page refresh before any page is counted means the user
                         // has no fans, so stale rows are cleared.
                         if (newFans.size() == 0) {
                             if (init == 1 && FansFragment.this.next == 0) {
                                 fans.clear();
                             }
                         }
                     }
                     // The placeholder image shows only while the list is empty.
                     if (fans.size() != 0) {
                         iv_fans_bg.setVisibility(View.INVISIBLE);
                     } else {
                         iv_fans_bg.setVisibility(View.VISIBLE);
                     }
                     // Advances after a load-more, or the first load, with code 1, so the next
                     // loadMore asks for the following page index.
                     if (init == 0 || FansFragment.this.next == 0)
                         FansFragment.this.next++;
                     if (refresh_view_user_fans != null)
                         refresh_view_user_fans.refreshFinish(PullToRefreshLayout.SUCCEED);
                     adapter.notifyDataSetChanged();
                 } else if (refresh_view_user_fans != null) {
                     // A response with a code other than 1 leaves the list unchanged and ends the
                     // pull as failed.
                     refresh_view_user_fans.refreshFinish(PullToRefreshLayout.FAIL);
                 }
			 }
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A network failure only ends the indicator, so the user can pull again.
			Log.e(TAG, "getUserFans failed: " + msg);
			if (refresh_view_user_fans != null)
				refresh_view_user_fans.refreshFinish(PullToRefreshLayout.FAIL);
		}
		
	}
	
	
	private ListView lv_fans;
	private String user_id;
	private PullToRefreshLayout refresh_view_user_fans;
	private ImageLoader imageLoader;
	private UserFans userFans;
	private UserFans.DataEntity data;
	private FansAdapter adapter;
	/**
	 * Owned by this fragment. Only the callback changes it, while the adapter and onItemClick read
	 * it by the same positions.
	 */
	private List<UserFans.DataEntity.FansEntity> fans = new ArrayList<UserFans.DataEntity.FansEntity>();
	private ImageView iv_fans_bg;
    /**
     * Index of the next page that loadMore requests. It starts at 0 and rises by one per counted
     * success.
     */
    private int next = 0;
    
	
	
	class FansAdapter extends BaseAdapter
	{
		public FansAdapter()
		{
			// Avatars load through the app-wide Volley queue and the shared BitmapCache, so rows
			// that reappear can reuse images already fetched.
			ApplicationController applicationController = ApplicationController.getInstance();
			RequestQueue requestQueue = applicationController.getRequestQueue();
			BitmapCache bitmapCache = BitmapCache.instance();
			imageLoader = new ImageLoader(requestQueue, bitmapCache);
		}
		@Override
		public int getCount() {
			return fans != null ? fans.size():0;
		}

		@Override
		public Object getItem(int position) {
			// No item object or id is provided. Row clicks read `fans` directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The holder is stored as the view's tag, so recycled rows skip the findViewById
			// calls.
			if (null == convertView) {
				convertView = View.inflate(context, R.layout.item_fans, null);
				holder = new ViewHolder();
				holder.iv_fans_avatar = (RoundImageView)convertView.findViewById(R.id.iv_fans_avatar);
				holder.tv_fans_nickname = (TextView)convertView.findViewById(R.id.tv_fans_nickname);
				holder.tv_fans_likes = (TextView)convertView.findViewById(R.id.tv_fans_likes);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			String userImageUrl = fans.get(position).avatar;
			// Volley's ImageLoader fetches the URL asynchronously and caches it in BitmapCache.
			holder.iv_fans_avatar.setImageUrl(userImageUrl, imageLoader);
			        		        
			int authType = fans.get(position).auth_type;
			// auth_type 0, 1 and 2 choose the common, authenticated-user and authenticated-company
			// badge. Other values make no badge call.
			switch (authType) {
			case 0:
				holder.iv_fans_avatar.setAuthImage(RoundImageView.COMMON_USER);
				break;
			case 1:
				holder.iv_fans_avatar.setAuthImage(RoundImageView.AUTH_USER);
				break;
			case 2:
				holder.iv_fans_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
				break;

			default:
				break;
			}
			holder.tv_fans_nickname.setText(fans.get(position).nickname);
			holder.tv_fans_likes.setText(fans.get(position).likes+" likes");
			return convertView;
		}
		
	}
	
	
	
	
	class ViewHolder
	{
		RoundImageView iv_fans_avatar;
		TextView tv_fans_nickname;
		TextView tv_fans_likes;
	}
	
	
	
	
	/**
	 * 上拉 下拉刷新监听器
	 */
	public class MyPullListener implements PullToRefreshLayout.OnPullListener
	{
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Pull-down is disabled in initView, so this only ends the indicator without loading
			// anything.
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		}
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// The indicator stays up until RequestCallBackGetUserFans calls refreshFinish.
			loadMore();
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), UserCenterActivity.class);
		// The fan's user_id goes to UserCenterActivity under the same "user_id" key that initView
		// reads.
		intent.putExtra("user_id", fans.get(position).user_id);
		startActivity(intent);
	}

	
	
	/**
	 * True between initView and the next onResume.
	 */
	private boolean flag = false;
	
	 
	public static FansFragment newInstance(String title) {
		return new FansFragment();
	}
}
