/*
 * Shows the signed-in user's notifications in a pull-to-refresh list and lets each row open a
 * related screen. Requests go through ServerFunction with the session token read from ShareUtil,
 * and each one gets a fresh MarkRequestCallBack. The callback parses the reply into Notifications,
 * appends the entries to notesEntities, stores the response's ts in next and tells MarkAdapter to
 * redraw. Pulling the header clears the list and fetches again, while pulling the footer asks for
 * the page after next. notesEntities is the single list that the adapter, the callback and the
 * click handlers all index by position.
 */
package com.pelvibex.like.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.domain.Notifications;
import com.pelvibex.like.domain.Notifications.DataEntity;
import com.pelvibex.like.domain.Notifications.DataEntity.NotificationsEntity;
import com.pelvibex.like.ui.FlowLayout2;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.CommonUtil;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 提示消息界面
 * 
 */
public class MarkActivity extends BaseActivity implements
		OnRefreshListener<ListView>, OnClickListener,OnItemClickListener {

	/**
	 * The pull-to-refresh wrapper: it owns the refresh mode and spinner, and its header and footer
	 * decide which request onRefresh sends.
	 */
	private PullToRefreshListView lv_notify;
	/**
	 * The inner ListView that the wrapper hosts; the adapter is set on this view rather than on
	 * the wrapper.
	 */
	private ListView refreshableView;
	private MarkAdapter markAdapter;
	/**
	 * The data part of the last successful response; only its notifications and ts fields are
	 * read.
	 */
	private DataEntity dataEntity;
	private ImageView iv_notify_bg;
	private TextView txt_title;
	private ImageButton btn_right;
	private static final String TAG ="MarkActivity";
	/**
	 * Replaced by every parse, so it only ever holds the latest response, or null if that parse
	 * failed.
	 */
	private Notifications notification = new Notifications();
	/**
	 * The rows shown in the list, in the order they arrived; adapter position n reads entry n.
	 */
	private List<NotificationsEntity> notesEntities = new ArrayList<DataEntity.NotificationsEntity>();
	/**
	 * Passed to setMargins as the right and bottom margin, in pixels, of each tag chip.
	 */
	public final static int margin = 20;
	/**
	 * Paging cursor sent with loadMore; it starts at 0 and takes the ts of each successful
	 * response.
	 */
	private long next = 0;
	
	public final static String ID = "mark";


	/**
	 * initView must run before initData, because initData uses refreshableView and lv_notify,
	 * which initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_notification);
		initView();
		initData();
		btn_right.setOnClickListener(this);
		lv_notify.setOnItemClickListener(this);
	}


	/**
	 * Looks up the views, sets the title and shows the right-hand button, which onClick uses to
	 * close the screen.
	 */
	private void initView() {
		lv_notify = (PullToRefreshListView) findViewById(R.id.lv_notify);
		refreshableView = lv_notify.getRefreshableView();
		iv_notify_bg = (ImageView) findViewById(R.id.iv_notify_bg);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(R.string.message_tag);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
	}

	/**
	 * Attaches the adapter and enables pulling from both ends before the first request, so the
	 * callback's notifyDataSetChanged has a list to update.
	 */
	private void initData() {
		markAdapter = new MarkAdapter();
		refreshableView.setAdapter(markAdapter);
		lv_notify.setMode(Mode.BOTH);
		lv_notify.setOnRefreshListener(this);
		if (markAdapter != null) {
			markAdapter.notifyDataSetChanged();
		}
		// First load, sent with no cursor; the session token defaults to an empty string when none
		// is stored.
		ServerFunction.getMark(
				ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
				new MarkRequestCallBack<String>(),"mark");
	}

	/**
	 * Header pull: the list is emptied and redrawn at once, so old rows disappear before the new
	 * first page is appended by the callback.
	 */
	private void refreshMore() {
		notesEntities.clear();
		if(markAdapter!=null){
			markAdapter.notifyDataSetChanged();
		}
		ServerFunction.getMark(
				ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
				new MarkRequestCallBack<String>(),"mark");

	}

	/**
	 * Footer pull: requests the page after the ts returned by the last successful response, and
	 * the callback appends it to the current rows.
	 */
	private void loadMore() {
		ServerFunction.getMarkMore(ShareUtil.getStringData(getApplication(),
				"SESSION_TOKEN", ""), next, new MarkRequestCallBack<String>(), "mark");

	}

	/**
	 * Used by the first load, the refresh and the load-more request alike; it always appends to
	 * notesEntities, so a refresh depends on refreshMore having cleared the list first.
	 */
	class MarkRequestCallBack<T> extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {

			notification = JsonUtil.parseJsonToBean(responseInfo.result,
					Notifications.class);
			Log.i(TAG, "onSuccess" + responseInfo.result);
			// A null parse result leaves the list, cursor and empty-state image as they were.
			if (notification != null) {
				// Only code 1 counts as success; any other code shows the network error toast and
				// changes nothing.
				if (notification.code == 1) {
					dataEntity = notification.data;
					List<NotificationsEntity> newEntities = dataEntity.notifications;
					// A page whose entries are all already in the list is skipped, and otherwise
					// the whole page is appended; an empty page counts as contained, so it adds
					// nothing.
					if (!notesEntities.containsAll(newEntities)) {
						notesEntities.addAll(newEntities);
					}
					// The background image is shown only when no rows remain after the merge, for
					// example after a refresh that returned an empty page.
					if (notesEntities.size() == 0) {
						iv_notify_bg.setVisibility(View.VISIBLE);
					} else {
						iv_notify_bg.setVisibility(View.GONE);
					}
					// The cursor moves forward even when the page was skipped as already present.
					next = dataEntity.ts;
					markAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getApplication(), "出错了...请检查网络",
							Toast.LENGTH_SHORT).show();
				}
			}
			// Runs on every success path, including a null parse and a non-1 code, so the refresh
			// spinner always stops.
			lv_notify.onRefreshComplete();

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Transport failures leave the list and cursor as they were; they only toast and stop
			// the spinner.
			Toast.makeText(getApplication(), "出错了...请检查网络",
					Toast.LENGTH_SHORT).show();
			lv_notify.onRefreshComplete();

		}

	}

	/**
	 * Reads notesEntities from the activity directly, so any change to that list must be followed
	 * by notifyDataSetChanged.
	 */
	class MarkAdapter extends BaseAdapter {

		private ImageLoader imageLoader;
		private TextView tv;

		/**
		 * One ImageLoader per adapter, built on the shared Volley request queue and BitmapCache,
		 * serves both the avatars and the post thumbnails.
		 */
		public MarkAdapter() {
			ApplicationController instance = ApplicationController.getInstance();
			RequestQueue requestQueue = instance.getRequestQueue();
			imageLoader = new ImageLoader(requestQueue, BitmapCache.instance());
		}

		@Override
		public int getCount() {

			// The list field is never reassigned, so this count is simply the size of
			// notesEntities.
			return notesEntities != null ? notesEntities.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			// Nothing calls for row objects by position here; onItemClick reads notesEntities
			// itself.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		/**
		 * Rows are recycled through ViewHolder, so each type branch has to set the icon, text,
		 * thumbnail visibility and tag chips again, or values from the previous row would remain.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplication(),
						R.layout.item_notification, null);
				holder = new ViewHolder();
				holder.iv_notify_avatar = (RoundImageView) convertView
						.findViewById(R.id.iv_notify_avatar);
				holder.iv_notify = (ImageView) convertView
						.findViewById(R.id.iv_notify);
				holder.tv_notify_content = (TextView) convertView
						.findViewById(R.id.tv_notify_content);
				holder.tv_notify_time = (TextView) convertView
						.findViewById(R.id.tv_notify_time);
				holder.iv_notify_post = (NetworkImageView) convertView
						.findViewById(R.id.iv_notify_post);
				holder.tv_notify_type = (TextView) convertView
						.findViewById(R.id.tv_notify_type);
				holder.ll_item_notify_tag = (FlowLayout2) convertView
						.findViewById(R.id.ll_item_notify_tag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String avatarUrl = notesEntities.get(position).user.avatar;
			holder.iv_notify_avatar.setImageUrl(avatarUrl, imageLoader);
		    // auth_type 0, 1 and 2 pick the badge; any other value sets none here.
		    switch(notesEntities.get(position).user.auth_type){
			case 0 : holder.iv_notify_avatar.setAuthImage(RoundImageView.COMMON_USER);break;
			case 1 : holder.iv_notify_avatar.setAuthImage(RoundImageView.AUTH_USER) ;break;
			case 2 : holder.iv_notify_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);break;
			default : break;
			}
			// A new listener is attached on every bind, so it always opens the user of the row now
			// shown at this position.
			holder.iv_notify_avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				 Intent intent = new Intent(getApplication(), UserCenterActivity.class);
				 intent.putExtra(  "user_id",notesEntities.get(position).user.user_id);
				 startActivity(intent);
					
				}
			});
			// One LayoutParams object is shared by every chip added in this call.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			if (notesEntities.get(position).type.equals("MARK")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_add_tag_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname
						+ " ");
				holder.tv_notify_type.setText("添加了标签");
				holder.tv_notify_time.setText(CommonUtil
						.getStandardDate(notesEntities.get(position).timestamp
								+ ""));
				// Passing a null URL clears the thumbnail, so a recycled row does not keep the
				// previous post's image.
				if (notesEntities.get(position).post != null) {
					String imageUrl = notesEntities.get(position).post.thumbnail;
					holder.iv_notify_post.setImageUrl(imageUrl, imageLoader);
				} else {
					holder.iv_notify_post.setImageUrl(null, imageLoader);
				}				
				holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
				holder.iv_notify_post.setVisibility(View.VISIBLE);
				// Chips from the row's previous use are removed before the new ones are added.
				holder.ll_item_notify_tag.removeAllViews();
				// MARK shows only the first tag; when tags is null the chip is still added, with
				// no text.
				tv = new TextView(getApplication());
				if (notesEntities.get(position).tags != null) {
					tv.setText(notesEntities.get(position).tags.get(0));
				}
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.drawable.tag_red_new);
				tv.setGravity(Gravity.CENTER);
				layoutParams.setMargins(0, 0, margin, margin);
				holder.ll_item_notify_tag.addView(tv, layoutParams);

			} else if (notesEntities.get(position).type.equals("LIKE")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_praise_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname
						+ " ");
				holder.tv_notify_type.setText("赞了标签");
				holder.tv_notify_time.setText(CommonUtil
						.getStandardDate(notesEntities.get(position).timestamp
								+ ""));
				if (notesEntities.get(position).post != null) {
					String imageUrl = notesEntities.get(position).post.thumbnail;
					holder.iv_notify_post.setImageUrl(imageUrl, imageLoader);
				} else {
					holder.iv_notify_post.setImageUrl(null, imageLoader);
				}
				holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
				holder.iv_notify_post.setVisibility(View.VISIBLE);
				holder.ll_item_notify_tag.removeAllViews();
				// LIKE, COMMENT and REPLY add one chip per tag; null tags leave the container
				// empty but still visible.
				if (notesEntities.get(position).tags != null) {
					for (int i = 0; i < notesEntities.get(position).tags.size(); i++) {
						tv = new TextView(getApplication());
						tv.setText(notesEntities.get(position).tags.get(i));
						tv.setTextColor(Color.WHITE);
						tv.setGravity(Gravity.CENTER);
						tv.setBackgroundResource(R.drawable.tag_red_new);
						layoutParams.setMargins(0, 0, margin, margin);
						holder.ll_item_notify_tag.addView(tv, layoutParams);
					}
				}
			} else if (notesEntities.get(position).type.equals("FOLLOW")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_add_friend_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname
						+ " ");
				holder.tv_notify_type.setText("关注了你");
				holder.tv_notify_time.setText(CommonUtil
						.getStandardDate(notesEntities.get(position).timestamp
								+ ""));
				// INVISIBLE keeps the thumbnail's space in the layout, while GONE lets the tag row
				// take up no space.
				holder.iv_notify_post.setVisibility(View.INVISIBLE);
				holder.ll_item_notify_tag.setVisibility(View.GONE);
			} else if (notesEntities.get(position).type.equals("COMMENT")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_comment_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname
						+ " ");
				holder.tv_notify_type.setText("评论了你的标签");
				holder.tv_notify_time.setText(CommonUtil
						.getStandardDate(notesEntities.get(position).timestamp
								+ ""));
				holder.iv_notify_post.setImageUrl(
						notesEntities.get(position).post.thumbnail, imageLoader);
				holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
				holder.iv_notify_post.setVisibility(View.VISIBLE);
				holder.ll_item_notify_tag.removeAllViews();
				if (notesEntities.get(position).tags != null) {
					for (int i = 0; i < notesEntities.get(position).tags.size(); i++) {
						tv = new TextView(getApplication());
						tv.setText(notesEntities.get(position).tags.get(i));
						tv.setTextColor(Color.WHITE);
						tv.setGravity(Gravity.CENTER);
						tv.setBackgroundResource(R.drawable.tag_red_new);
						layoutParams.setMargins(0, 0, margin, margin);
						holder.ll_item_notify_tag.addView(tv, layoutParams);
					}
				}
			} else if (notesEntities.get(position).type.equals("REPLY")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_reply_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname
						+ " ");
				holder.tv_notify_type.setText("回复了你的评论");
				holder.tv_notify_time.setText(CommonUtil
						.getStandardDate(notesEntities.get(position).timestamp
								+ ""));
				holder.iv_notify_post.setImageUrl(
						notesEntities.get(position).post.thumbnail, imageLoader);
				holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
				holder.iv_notify_post.setVisibility(View.VISIBLE);
				holder.ll_item_notify_tag.removeAllViews();
				if (notesEntities.get(position).tags != null) {
					for (int i = 0; i < notesEntities.get(position).tags.size(); i++) {
						tv = new TextView(getApplication());
						tv.setText(notesEntities.get(position).tags.get(i));
						tv.setTextColor(Color.WHITE);
						tv.setGravity(Gravity.CENTER);
						tv.setBackgroundResource(R.drawable.tag_red_new);
						layoutParams.setMargins(0, 0, margin, margin);
						holder.ll_item_notify_tag.addView(tv, layoutParams);
					}
				}
			} else if (notesEntities.get(position).type.equals("POST_COMMENT")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_comment_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname
						+ " ");
				holder.tv_notify_type.setText("评论了你的内容");
				holder.tv_notify_time.setText(CommonUtil
						.getStandardDate(notesEntities.get(position).timestamp
								+ ""));
				holder.iv_notify_post.setImageUrl(
						notesEntities.get(position).post.thumbnail, imageLoader);
				holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
				holder.iv_notify_post.setVisibility(View.VISIBLE);
				// POST_COMMENT and POST_REPLY clear the old chips but add none, so the tag row is
				// visible and empty.
				holder.ll_item_notify_tag.removeAllViews();
			
			} else if (notesEntities.get(position).type.equals("POST_REPLY")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_reply_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname
						+ " ");
				holder.tv_notify_type.setText("回复了你的评论");
				holder.tv_notify_time.setText(CommonUtil
						.getStandardDate(notesEntities.get(position).timestamp
								+ ""));
				holder.iv_notify_post.setImageUrl(
						notesEntities.get(position).post.thumbnail, imageLoader);
				holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
				holder.iv_notify_post.setVisibility(View.VISIBLE);
				holder.ll_item_notify_tag.removeAllViews();
			} 
			else {

				// Any other type shows the type icon, nickname and time, with no action text,
				// thumbnail or tags.
				holder.iv_notify.setBackgroundResource(R.drawable.notify_official_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname
						+ " ");
				holder.tv_notify_type.setText("");
				holder.tv_notify_time.setText(CommonUtil
						.getStandardDate(notesEntities.get(position).timestamp
								+ ""));
				holder.iv_notify_post.setVisibility(View.INVISIBLE);
				holder.ll_item_notify_tag.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			RoundImageView iv_notify_avatar;
			ImageView iv_notify;
			TextView tv_notify_content;
			TextView tv_notify_time;
			NetworkImageView iv_notify_post;
			TextView tv_notify_type;
			FlowLayout2 ll_item_notify_tag;
		}
	}

	/**
	 * The header means a full refresh and the footer means the next page; with neither shown, the
	 * spinner is just stopped.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		if (refreshView.isHeaderShown()) {

			refreshMore();
		} else if (refreshView.isFooterShown()) {

			loadMore();
		} else {

			refreshView.onRefreshComplete();
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
		// the pull-to-refresh header takes list position 0
		int position = location - 1;
		// Tapping a row opens a screen based on its type; types not matched below do nothing.
		if(notesEntities.get(position).type.equals("LIKE")||notesEntities.get(position).type.equals("MARK")){
			Bundle bundle = new Bundle();
			// LIKE and MARK rows open PhotoDetailsActivity only for a PHOTO post, with the fields
			// packed in a nested bundle under "post"; other posts do nothing.
			if(notesEntities.get(position).post!=null){
				// The ids and counts are put in as strings here, whereas the POST_COMMENT branch
				// stores post_id as an int.
				if(notesEntities.get(position).post.type.equals("PHOTO")){
					bundle.putString("postid", ""+notesEntities.get(position).post.post_id);
					bundle.putString("post", notesEntities.get(position).post.preview);
					bundle.putString("avatar", notesEntities.get(position).post.user.avatar);
					bundle.putString("nickname", notesEntities.get(position).post.user.nickname);
					bundle.putString("likes", ""+notesEntities.get(position).post.user.likes);
					bundle.putString("postuserid", notesEntities.get(position).post.user.user_id);
					Intent intent = new Intent(getApplication(),PhotoDetailsActivity.class);
					intent.putExtra("post", bundle);
					startActivity(intent);
				}
				}
		}else if(notesEntities.get(position).type.equals("FOLLOW")){
			 // FOLLOW opens the follower's user center, the same screen the avatar click opens.
			 Intent intent = new Intent(getApplication(), UserCenterActivity.class);
			 intent.putExtra(  "user_id",notesEntities.get(position).user.user_id);
			 startActivity(intent);
		}else if(notesEntities.get(position).type.equals("COMMENT")){
			// COMMENT and REPLY send only the mark_id, inside a nested bundle that is also keyed
			// "markid".
			Bundle bundle = new Bundle();
			bundle.putInt("markid", notesEntities.get(position).mark_id);
			Intent intent = new Intent(getApplication(),CommentsDetailsActivity.class);
			intent.putExtra("markid", bundle);
			startActivity(intent);			
		}else if(notesEntities.get(position).type.equals("REPLY")){
			Bundle bundle = new Bundle();
			bundle.putInt("markid", notesEntities.get(position).mark_id);
			Intent intent = new Intent(getApplication(),CommentsDetailsActivity.class);
			intent.putExtra("markid", bundle);
			startActivity(intent);			
		}else if(notesEntities.get(position).type.equals("POST_COMMENT")){
			// POST_COMMENT and POST_REPLY build the same "extras" bundle from the post, with
			// created turned into display text by CommonUtil.getStandardDate.
			Bundle bundle  = new Bundle();
			bundle.putString("type", notesEntities.get(position).post.type);
			bundle.putString("avatar", notesEntities.get(position).post.user.avatar);
			bundle.putString("nickname", notesEntities.get(position).post.user.nickname);
			bundle.putString("time", CommonUtil.getStandardDate(notesEntities.get(position).post.created+""));
			bundle.putString("content", notesEntities.get(position).post.content);
			bundle.putInt("post_id", notesEntities.get(position).post.post_id);
			bundle.putInt("auth_type", notesEntities.get(position).post.user.auth_type);
			Intent intent = new Intent(getApplication(),TopicCommentsActivity.class);
			intent.putExtra("extras", bundle);
			startActivity(intent);				
		}else if(notesEntities.get(position).type.equals("POST_REPLY")){
			//POST_REPLY
			Bundle bundle  = new Bundle();
			bundle.putString("type", notesEntities.get(position).post.type);
			bundle.putString("avatar", notesEntities.get(position).post.user.avatar);
			bundle.putString("nickname", notesEntities.get(position).post.user.nickname);
			bundle.putString("time", CommonUtil.getStandardDate(notesEntities.get(position).post.created+""));
			bundle.putString("content", notesEntities.get(position).post.content);
			bundle.putInt("post_id", notesEntities.get(position).post.post_id);
			bundle.putInt("auth_type", notesEntities.get(position).post.user.auth_type);
			Intent intent = new Intent(getApplication(),TopicCommentsActivity.class);
			intent.putExtra("extras", bundle);
			startActivity(intent);				
		}
	}
	@Override
	public void onClick(View view) {
		// Only the right-hand title button is handled, and it closes the screen.
		switch (view.getId()) {
		case R.id.btn_right:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	 /**
	  * The analytics page start here is paired with the page end in onPause, both under TAG, so
	  * each visit to the screen is counted once.
	  */
	 @Override
	    protected void onResume() {
	        super.onResume();
	        MobclickAgent.onPageStart( TAG );
	        MobclickAgent.onResume(this);
	    }

	    /**
	     * The page end is recorded before the session pause, in the reverse order of onResume.
	     */
	    @Override
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd( TAG );
	        MobclickAgent.onPause(this);
	    }
	
}
