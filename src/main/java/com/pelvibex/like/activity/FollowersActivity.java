/*
 * Shows a paged list of the accounts a user follows, with pull-down to reload from the first page
 * and pull-up to fetch the next one. initData and loadMore both call ServerFunction.getUserFollow
 * with a page number. Each response goes to RequestCallBackGetUserFollow, which appends to the
 * shared follows list, advances next and refreshes FollowAdapter. The user comes from the
 * "user_id" extra, or from the stored USER_ID when no extra is given, and tapping a row opens
 * UserCenterActivity for that account.
 */
package com.pelvibex.like.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.domain.UserFollow;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FollowersActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
	
	public static final String TAG = "FollowersActivity";
	
	private PullToRefreshListView refresh_view_user_follow;
	private ListView lv_follow;
	private ImageView iv_follow_bg;
	private ImageLoader imageLoader;
	private UserFollow userFollow;
	private UserFollow.DataEntity data;
	/**
	 * Rows of every page loaded since the last reload, in arrival order; FollowAdapter indexes it
	 * directly.
	 */
	private List<UserFollow.DataEntity.FollowsEntity> follows = new ArrayList<UserFollow.DataEntity.FollowsEntity>();
	private FollowAdapter adapter;
	/**
	 * Page number for the next loadMore request: initData resets it to 0 and each successful
	 * response increments it, so after a reload returns page 0, next is 1 and the first pull-up
	 * asks for page 1.
	 */
	public long next = 0;
	private ImageButton bt_rank_left;
	private TextView txt_title;
	/**要查看其关注列表的用户id*/
	private String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_follow);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){			
			 user_id = bundle.getString("user_id");
		}

		initView();
		
		initData();
		
		lv_follow.setOnItemClickListener(this);
		
		// BOTH enables the header pull, handled in onRefresh as a reload, and the footer pull,
		// handled as load more.
		refresh_view_user_follow.setMode(PullToRefreshBase.Mode.BOTH);
		refresh_view_user_follow.setOnRefreshListener(this);
		
		iv_follow_bg = (ImageView) findViewById(R.id.iv_follow_bgr);
		
		// Creating the adapter also sets the activity's imageLoader used by getView.
		adapter = new FollowAdapter();
		lv_follow.setAdapter(adapter);
	}

	private void initView() {
		refresh_view_user_follow = (PullToRefreshListView) findViewById(R.id.refresh_view_user_follow);
		lv_follow = refresh_view_user_follow.getRefreshableView();
		bt_rank_left = (ImageButton) findViewById(R.id.bt_rank_left);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(R.string.follow_with);
		bt_rank_left.setOnClickListener(this);
	}
	
	/**
	 * Restarts from page 0 by clearing the list and the counter before requesting. When user_id
	 * matches the stored USER_ID, or is absent, the stored id is sent; otherwise user_id is
	 * parsed, so it must be a decimal integer string.
	 */
	private void initData() {
		next = 0;
		follows.clear();
		// adapter is still null on the first call from onCreate, which creates it afterwards.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		if(user_id != null){
			if(Integer.toString(ShareUtil.getIntData(getApplication(), "USER_ID", 0)).equals(user_id)){
				ServerFunction.getUserFollow(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), ShareUtil.getIntData(getApplication(), "USER_ID", 0), 0, new RequestCallBackGetUserFollow());
			}else{				
				ServerFunction.getUserFollow(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), Integer.parseInt(user_id), 0, new RequestCallBackGetUserFollow());
			}
		}else{
			ServerFunction.getUserFollow(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), ShareUtil.getIntData(getApplication(), "USER_ID", 0), 0, new RequestCallBackGetUserFollow());
		}
	}
	
	/**
	 * Requests page next for the same user chosen as in initData, without clearing, so the results
	 * are appended below the rows already shown.
	 */
	private void loadMore() {
		if(user_id != null){			
			if(Integer.toString(ShareUtil.getIntData(getApplication(), "USER_ID", 0)).equals(user_id)){				
				ServerFunction.getUserFollow(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), ShareUtil.getIntData(getApplication(), "USER_ID", 0), next, new RequestCallBackGetUserFollow());
			}else{				
				ServerFunction.getUserFollow(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), Integer.parseInt(user_id), next, new RequestCallBackGetUserFollow());
			}
		}else{			
			ServerFunction.getUserFollow(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), ShareUtil.getIntData(getApplication(), "USER_ID", 0), next, new RequestCallBackGetUserFollow());
		}
	}
	
	
	class RequestCallBackGetUserFollow extends RequestCallBack<String>{

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			userFollow = JsonUtil.parseJsonToBean(responseInfo.result, UserFollow.class);
			Log.i(TAG, "关注" + responseInfo.result);
			// Only code 1 counts as success; any other code, or a body that parsed to null, leaves
			// the list and next unchanged.
			if(userFollow != null && userFollow.code == 1){
				data = userFollow.data;
				follows.addAll(data.follows);
				// The placeholder depends on the total list size, so an empty later page does not
				// show it once earlier rows exist.
				if(follows.size() == 0){
					iv_follow_bg.setVisibility(View.VISIBLE);
				}else{
					iv_follow_bg.setVisibility(View.GONE);
				}
				next ++;
				adapter.notifyDataSetChanged();
			}
			// Releases the pull indicator after every response, successful or not, so the list can
			// be pulled again.
			if(refresh_view_user_follow != null){
				refresh_view_user_follow.onRefreshComplete();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Log.i(TAG, "关注 " + msg);
			if(refresh_view_user_follow != null){
				refresh_view_user_follow.onRefreshComplete();
			}
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getApplication(), UserCenterActivity.class);
		// List positions here are one higher than indexes into follows, so row 1 opens
		// follows.get(0).
		intent.putExtra("user_id", follows.get(position - 1).user_id);
		startActivity(intent);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The end the user pulled decides the action: the header reloads and the footer appends
		// the next page; otherwise the indicator is just released.
		if(refreshView.isHeaderShown()){
			initData();
		}else if(refreshView.isFooterShown()){
			loadMore();
		}else{
			refreshView.onRefreshComplete();
		}
	}
	
	class FollowAdapter extends BaseAdapter{
		
		/**
		 * Builds a Volley ImageLoader over the app-wide request queue and bitmap cache and stores
		 * it in the activity's imageLoader field.
		 */
		public FollowAdapter() {
			RequestQueue mQueue = ApplicationController.getInstance().getRequestQueue();
			BitmapCache mCache = BitmapCache.instance();
			imageLoader = new ImageLoader(mQueue, mCache);
		}
		
		@Override
		public int getCount() {
			return follows != null ? follows.size() : 0;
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
			ViewHolder holder = null;
			
			// Inflates a row only when no recycled view is given; recycled rows reuse the
			// ViewHolder kept in their tag.
			if(convertView == null){
				convertView = View.inflate(getApplication(), R.layout.item_follow, null);
				holder = new ViewHolder();
				holder.iv_follow_avatar = (RoundImageView) convertView.findViewById(R.id.iv_follow_avatar);
				holder.tv_follow_nickname = (TextView) convertView.findViewById(R.id.tv_follow_nickname);
				holder.tv_follow_likes = (TextView) convertView.findViewById(R.id.tv_follow_likes);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
						
			String url = follows.get(position).avatar;
			
			holder.iv_follow_avatar.setImageUrl(url, imageLoader);
			// auth_type picks the avatar badge: 0 common user, 1 authenticated user, 2 company;
			// any other value skips setAuthImage.
			switch (follows.get(position).auth_type) {
			case 0:
				holder.iv_follow_avatar.setAuthImage(RoundImageView.COMMON_USER);
				break;
			case 1:
				holder.iv_follow_avatar.setAuthImage(RoundImageView.AUTH_USER);
				break;
			case 2:
				holder.iv_follow_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
				break;
			default:
				break;
			}
			
			holder.tv_follow_nickname.setText(follows.get(position).nickname);
			// For example, a likes value of 12 is shown as "12 likes".
			holder.tv_follow_likes.setText(new StringBuilder().append(follows.get(position).likes).append(" likes").toString());
			
			return convertView;
		}
	}
	
	class ViewHolder{
		RoundImageView iv_follow_avatar;
		TextView tv_follow_nickname;
		TextView tv_follow_likes;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_rank_left:
			finish();
			break;

		default:
			break;
		} 
	}
}
