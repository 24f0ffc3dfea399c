/*
 * Shows a user's fans as a paged list with pull-to-refresh at both ends. The user id comes from
 * the launching intent, or else from the stored logged-in id. Pulling down clears the list and
 * asks for page 0. Pulling up asks for page `next`. Each successful response is appended to
 * `fans`, advances `next`, shows or hides the empty-list background and refreshes the adapter.
 * Tapping a row opens that fan's user page, and the adapter draws each row's avatar, badge,
 * nickname and like count.
 */
package com.pelvibex.like.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.domain.UserFans;
import com.pelvibex.like.domain.UserFans.DataEntity;
import com.pelvibex.like.domain.UserFans.DataEntity.FansEntity;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FansActivity extends BaseActivity implements OnItemClickListener, OnRefreshListener<ListView>, OnClickListener {


	private ImageButton bt_rank_left;
	private TextView txt_title;
	private String user_id;
	private PullToRefreshListView refresh_view_user_fans;
	private ListView lv_fans;
	private UserFans userFans;
	private DataEntity data;
	/**
	 * Page index sent to the server. It is reset to 0 by initData and goes up by one on each
	 * successful response, so after the first page arrives it is 1 and loadMore asks for page 1.
	 */
	private int next = 0;
	/**
	 * Shared list that getView and onItemClick read. It is cleared only by initData and only
	 * appended to by the response callback.
	 */
	private List<FansEntity> fans = new ArrayList<FansEntity>();
	private FansAdapter adapter;
	private ImageLoader mImageLoader;
	public static final String TAG = "FansActivity";
	private ImageView iv_fans_bg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_fans);
		
		/**
		 * 获取上个页面传递过来的user_id
		 */
		//收取上个用户页面的user-id
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(extras != null){
			user_id = extras.getString("user_id");
		}
		
		initView();
		// The first request is sent while `adapter` is still null, so the null check in initData
		// skips the notify on first load.
		initData();
		
		lv_fans.setOnItemClickListener(this);
		// BOTH enables pulling from the top and from the bottom; onRefresh tells the two apart.
		refresh_view_user_fans.setMode(Mode.BOTH);
		refresh_view_user_fans.setOnRefreshListener(this);
		
		//没有粉丝时的背景
		iv_fans_bg = (ImageView) findViewById(R.id.iv_fans_bgr);
		
		adapter = new FansAdapter();
		lv_fans.setAdapter(adapter);
		
		
	}
	
	private void initView() {
		refresh_view_user_fans = (PullToRefreshListView) findViewById(R.id.refresh_view_user_fans);
		lv_fans = refresh_view_user_fans.getRefreshableView();
		
		bt_rank_left = (ImageButton) findViewById(R.id.bt_rank_left);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(R.string.fans);
		bt_rank_left.setOnClickListener(this);
	}

	private void initData() {
		// Resetting the page index and emptying the list make a top pull reload from the first
		// page instead of appending duplicates.
		next =0;
		fans.clear();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		if(user_id !=null){
			// The stored id is an int (default 0) and the extra is a String, so they are compared
			// as text. On a match the stored int is sent; otherwise the extra is parsed, which
			// throws NumberFormatException if it is not numeric.
			if(Integer.toString(ShareUtil.getIntData(getApplication(), "USER_ID", 0)).equals(user_id)){
				ServerFunction.getUserFans(
						ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
						ShareUtil.getIntData(getApplication(), "USER_ID", 0), 0,
						new RequestCallBackGetUserFans());
			}else{
				ServerFunction.getUserFans(
						ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
						Integer.parseInt(user_id), 0,
						new RequestCallBackGetUserFans());
			}
		}else{
			// With no extra, the logged-in user's own fans are requested.
			ServerFunction.getUserFans(
					ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
					ShareUtil.getIntData(getApplication(), "USER_ID", 0), 0,
					new RequestCallBackGetUserFans());
		}
	}
	
	/**
	 * Unlike initData, this keeps the current list and page index, so the next page is appended
	 * after the rows already shown.
	 */
	private void loadMore() {
		if(user_id !=null){
			if(Integer.toString(ShareUtil.getIntData(getApplication(), "USER_ID", 0)).equals(user_id)){
				ServerFunction.getUserFans(
						ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
						ShareUtil.getIntData(getApplication(), "USER_ID", 0), next,
						new RequestCallBackGetUserFans());
			}else{
				ServerFunction.getUserFans(
						ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
						Integer.parseInt(user_id), next,
						new RequestCallBackGetUserFans());
			}
		}else{
			ServerFunction.getUserFans(
					ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
					ShareUtil.getIntData(getApplication(), "USER_ID", 0), next,
					new RequestCallBackGetUserFans());
		}
	}

	class RequestCallBackGetUserFans extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {

			userFans = JsonUtil.parseJsonToBean(responseInfo.result, UserFans.class);
			Log.i(TAG, responseInfo.result);
			// Only code 1 counts as success. Any other code or an unparseable body leaves `fans`
			// and `next` unchanged, but the refresh indicator is still stopped below.
			if (userFans != null && userFans.code == 1) {
				data = userFans.data;

				List<FansEntity> newFans = data.fans;
				// An empty page still advances `next`, so each further bottom pull asks for a
				// later page.
				fans.addAll(newFans);
				
				// The background depends on the whole list, not the new page, so an empty later
				// page does not bring it back.
				if (fans.size() == 0) {
					iv_fans_bg.setVisibility(View.VISIBLE);
				} else {
					iv_fans_bg.setVisibility(View.GONE);
				}
				
				//通过next分页加载
				next++;
				Log.i(TAG, next + "");
								
				adapter.notifyDataSetChanged();
			}
			if(refresh_view_user_fans != null){
				refresh_view_user_fans.onRefreshComplete();
			}

			
		}

		/**
		 * On failure only the spinner is stopped; the list and page index stay as they were, so
		 * the same page is requested again next time.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			if(refresh_view_user_fans != null){
				refresh_view_user_fans.onRefreshComplete();
			}

		}

	}
	

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FansActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FansActivity");
	}

	/**
	 * 点击用户item跳转到用户详情页
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Intent intent = new Intent(getApplication(),UserCenterActivity.class);
		// The pull-to-refresh list adds a header row to the inner ListView, so positions are
		// offset by one: the first fan is at position 1 and maps to fans.get(0).
		intent.putExtra("user_id", fans.get(position-1).user_id);
		startActivity(intent);
	}
	
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		
		// The visible loading view shows which end was pulled. If neither is shown, the refresh is
		// ended at once so the indicator does not hang.
		if (refreshView.isHeaderShown()) {
			initData();
		}else if (refreshView.isFooterShown()) {
			loadMore();
		} else {
			refreshView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_rank_left:
			finish(); 
			break;
		}
		
	}
	
	class FansAdapter extends BaseAdapter {

		/**
		 * Builds the image loader once, from the app-wide request queue and bitmap cache, and
		 * stores it in the activity field that getView passes to every avatar.
		 */
		public FansAdapter() {

			RequestQueue mRequestQueue = ApplicationController.getInstance()
					.getRequestQueue();
			ImageCache imageCache = BitmapCache.instance();
			mImageLoader = new ImageLoader(mRequestQueue, imageCache);

		}

		@Override
		public int getCount() {
			return fans != null ? fans.size() : 0;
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
			// A new row is inflated only when none is recycled. Recycled rows carry their
			// ViewHolder in the tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(getApplication(), R.layout.item_fans,
						null);
				holder = new ViewHolder();
				holder.iv_fans_avatar = (RoundImageView) convertView
						.findViewById(R.id.iv_fans_avatar);
				holder.tv_fans_nickname = (TextView) convertView
						.findViewById(R.id.tv_fans_nickname);
				holder.tv_fans_likes = (TextView) convertView
						.findViewById(R.id.tv_fans_likes);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			String uri_avatar = fans.get(position).avatar;
			holder.iv_fans_avatar.setImageUrl(
					uri_avatar, mImageLoader);
			
			// auth_type 0, 1 and 2 select the common, verified-user and company badges. Any other
			// value skips setAuthImage, so a recycled row keeps the badge it last showed.
			switch (fans.get(position).auth_type) {
			case 0:
				holder.iv_fans_avatar.setAuthImage(RoundImageView.COMMON_USER);
				break;
			case 1:
				holder.iv_fans_avatar.setAuthImage(RoundImageView.AUTH_USER);
				break;
			case 2:
				holder.iv_fans_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
				break;
			
			}
			
			holder.tv_fans_nickname.setText(fans.get(position).nickname);
			// The count is concatenated with a fixed suffix, e.g. 12 becomes "12 likes".
			holder.tv_fans_likes.setText(fans.get(position).likes + " likes");

			return convertView;
		}

		/**
		 * Caches a row's three child views so that binding a recycled row only sets their
		 * contents.
		 */
		class ViewHolder {
			RoundImageView iv_fans_avatar;
			TextView tv_fans_nickname;
			TextView tv_fans_likes;
		}

	}

	
}
