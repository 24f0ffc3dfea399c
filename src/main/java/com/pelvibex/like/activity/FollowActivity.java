/*
 * Shows notifications fetched with the stored session token in a pull-to-refresh list, and opens a
 * matching screen when a row is tapped. onCreate builds the views, attaches MarkAdapter and sends
 * the first request. MarkRequestCallBack parses each response into notesEntities and stores the
 * response's ts in next. Pulling down clears the list and fetches again, while pulling up passes
 * next to getMarkMore and appends what comes back. MarkAdapter and onItemClick both read
 * notesEntities by position, and each row's layout depends on the entry's type string.
 */
package com.pelvibex.like.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.domain.Notifications;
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

public class FollowActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Passed as the last argument of every getMark and getMarkMore call in this class.
	 */
	public static final String ID = "follow";
	private static final String TAG = "FollowActivity";
	/**
	 * Right and bottom margin, in pixels, given to each tag label added to a row's FlowLayout2.
	 */
	public static final int margin = 20;
	private TextView txt_title;
	/**
	 * Replaced by each parsed response, and null after a body that fails to parse.
	 */
	private Notifications notification = new Notifications();
	private Notifications.DataEntity dataEntity;
	/**
	 * Backing list for MarkAdapter and onItemClick; only refreshMore clears it and only onSuccess
	 * adds to it.
	 */
	private List<Notifications.DataEntity.NotificationsEntity> notesEntities = new ArrayList<Notifications.DataEntity.NotificationsEntity>();
	private PullToRefreshListView lv_notify;
	private MarkAdapter markAdapter;
	private ListView refreshableView;
	private ImageView iv_notify_bg;
	private ImageButton btn_right;
	/**
	 * Paging cursor: 0 until the first successful response, then the ts of the latest one, which
	 * loadMore sends.
	 */
	private long next = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_notification);

		// initView must run first, because initData uses refreshableView and lv_notify, and the
		// listeners below use btn_right and lv_notify.
		initView();
		initData();
		btn_right.setOnClickListener(this);
		lv_notify.setOnItemClickListener(this);

	}

	private void initView() {
		lv_notify = (PullToRefreshListView) findViewById(R.id.lv_notify);
		// The adapter is set on the inner ListView, while refresh callbacks and item clicks are
		// registered on the pull-to-refresh wrapper.
		refreshableView = lv_notify.getRefreshableView();
		iv_notify_bg = (ImageView) findViewById(R.id.iv_notify_bg);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(R.string.message_follower);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
	}

	private void initData() {
		markAdapter = new MarkAdapter();
		refreshableView.setAdapter(markAdapter);
		// BOTH enables pull-down at the header and pull-up at the footer; onRefresh tells the two
		// apart.
		lv_notify.setMode(PullToRefreshBase.Mode.BOTH);
		lv_notify.setOnRefreshListener(this);
		if (markAdapter != null) {
			// The list is still empty here, so this draws zero rows until the first response
			// arrives.
			markAdapter.notifyDataSetChanged();
		}
		// The token is read from shared data under SESSION_TOKEN, with an empty string when none
		// is stored.
		ServerFunction.getMark(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), new MarkRequestCallBack<String>(), ID);
	}

	// 下拉为少了更新最新
	private void refreshMore() {
		// Clearing before the request empties the screen at once, so onSuccess appends the fresh
		// first page to an empty list.
		notesEntities.clear();
		if (markAdapter != null) {
			markAdapter.notifyDataSetChanged();
		}
		ServerFunction.getMark(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), new MarkRequestCallBack<String>(), ID);
	}

	// 加载更多
	private void loadMore() {
		// Leaves notesEntities intact so the response is appended; if no response has succeeded
		// yet, the cursor sent is still 0.
		ServerFunction.getMarkMore(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), next, new MarkRequestCallBack<String>(), ID);
	}

	/**
	 * Used for all three requests; each instance handles one response and ends the refresh
	 * indicator on both success and failure.
	 */
	class MarkRequestCallBack<T> extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			notification = JsonUtil.parseJsonToBean(responseInfo.result, Notifications.class);
			Log.i(TAG, "onSuccess" + responseInfo.result);

			// A body that does not parse gives null and shows the same toast as other errors.
			if (notification != null) {
				// Only code 1 counts as success; any other code shows the network error toast and
				// leaves the list and next as they were.
				if (notification.code == 1) {
					dataEntity = notification.data;
					List<Notifications.DataEntity.NotificationsEntity> newEntities = dataEntity.notifications;
					// Appends the whole page unless every entry in it is already present by
					// equals. For example, holding [a, b] and receiving [b, c] fails the check, so
					// both are added, giving [a, b, b, c]; receiving just [a] adds nothing.
					if (!notesEntities.containsAll(newEntities)) {
						notesEntities.addAll(newEntities);
					}
					// The placeholder image shows only when the list is still empty after merging.
					if (notesEntities.size() == 0) {
						iv_notify_bg.setVisibility(View.VISIBLE);
					} else {
						iv_notify_bg.setVisibility(View.GONE);
					}
					// Saved even when nothing was appended, so the next pull-up asks from this
					// response's ts.
					next = dataEntity.ts;

					markAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getApplication(), "出错了...请检查网络", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplication(), "出错了...请检查网络", Toast.LENGTH_SHORT).show();
			}
			// Every response ends the pull indicator, as does onFailure.
			lv_notify.onRefreshComplete();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Leaves notesEntities and next unchanged, so a later pull retries from the same
			// cursor.
			Toast.makeText(getApplication(), "出错了...请检查网络", Toast.LENGTH_SHORT).show();
			lv_notify.onRefreshComplete();
		}

	}

	/**
	 * Draws one row per entry of notesEntities, choosing the icon, text, thumbnail and tag labels
	 * from the entry's type.
	 */
	class MarkAdapter extends BaseAdapter {
		private ImageLoader imageLoader;
		private TextView tv;

		/**
		 * Avatars and thumbnails load through the shared request queue, with BitmapCache as the
		 * in-memory image cache.
		 */
		public MarkAdapter() {
			ApplicationController instance = ApplicationController.getInstance();
			RequestQueue queue = instance.getRequestQueue();
			imageLoader = new ImageLoader(queue, BitmapCache.instance());
		}

		@Override
		public int getCount() {

			// Returns the live size of notesEntities, so notifyDataSetChanged must follow every
			// change to that list.
			return notesEntities != null ? notesEntities.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			// Rows are never fetched through the adapter; onItemClick reads notesEntities
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the views cached in its ViewHolder tag instead of searching
			// the layout again.
			if (convertView == null) {
				convertView = View.inflate(getApplication(), R.layout.item_notification, null);
				holder = new ViewHolder();
				holder.iv_notify_avatar = (RoundImageView) convertView.findViewById(R.id.iv_notify_avatar);
				holder.iv_notify = (ImageView) convertView.findViewById(R.id.iv_notify);
				holder.tv_notify_content = (TextView) convertView.findViewById(R.id.tv_notify_content);
				holder.tv_notify_time = (TextView) convertView.findViewById(R.id.tv_notify_time);
				holder.iv_notify_post = (NetworkImageView) convertView.findViewById(R.id.iv_notify_post);
				holder.tv_notify_type = (TextView) convertView.findViewById(R.id.tv_notify_type);
				holder.ll_item_notify_tag = (FlowLayout2) convertView.findViewById(R.id.ll_item_notify_tag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 取出请求数据
			String url = notesEntities.get(position).user.avatar;
			holder.iv_notify_avatar.setImageUrl(url, imageLoader);
			// Values other than 0, 1 and 2 set no image, so a recycled avatar keeps the mark it
			// showed before.
			switch (notesEntities.get(position).user.auth_type) {
				case 0:
					holder.iv_notify_avatar.setAuthImage(RoundImageView.COMMON_USER);
					break;
				case 1:
					holder.iv_notify_avatar.setAuthImage(RoundImageView.AUTH_USER);
					break;
				case 2:
					holder.iv_notify_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
					break;
			}

			// One params object is shared by every tag label added to this row, and each label
			// gets the same margins.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (notesEntities.get(position).type.equals("MARK")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_add_tag_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
				holder.tv_notify_type.setText("添加了标签");
				holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
				holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);

				holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
				holder.iv_notify_post.setVisibility(View.VISIBLE);

				// 清楚当前所有的view
				holder.ll_item_notify_tag.removeAllViews();
				tv = new TextView(getApplication());
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.drawable.tag_red_new);

				tv.setGravity(Gravity.CENTER);
				// MARK rows show only the first tag; when there are no tags, an empty red label is
				// still added.
				if (notesEntities.get(position).tags != null && !notesEntities.get(position).tags.isEmpty()) {
					tv.setText(notesEntities.get(position).tags.get(0));
				}
				params.setMargins(0, 0, margin, margin);
				holder.ll_item_notify_tag.addView(tv, params);

			} else if (notesEntities.get(position).type.equals("LIKE")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_praise_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
				holder.tv_notify_type.setText("赞了标签");
				holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
				holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);

				holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
				holder.iv_notify_post.setVisibility(View.VISIBLE);

				// 清楚当前所有的view
				holder.ll_item_notify_tag.removeAllViews();
				// LIKE, COMMENT and REPLY rows add one label per tag, in list order.
				if (notesEntities.get(position).tags != null) {
					for (int i = 0; i < notesEntities.get(position).tags.size(); i++) {
						tv = new TextView(getApplication());
						tv.setTextColor(Color.WHITE);
						tv.setText(notesEntities.get(position).tags.get(i));
						tv.setGravity(Gravity.CENTER);
						tv.setBackgroundResource(R.drawable.tag_red_new);

						params.setMargins(0, 0, margin, margin);
						holder.ll_item_notify_tag.addView(tv, params);
					}
				}

			} else if (notesEntities.get(position).type.equals("FOLLOW")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_add_friend_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
				holder.tv_notify_type.setText("关注了你");
				holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
				// 取消显示其它；
				holder.iv_notify_post.setVisibility(View.INVISIBLE);
				// GONE collapses the tag row, while INVISIBLE above keeps the thumbnail's space in
				// the layout.
				holder.ll_item_notify_tag.setVisibility(View.GONE);

			} else if (notesEntities.get(position).type.equals("COMMENT")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_comment_new);

				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
				holder.tv_notify_type.setText("评论了你的标签");
				holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
				holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);

				holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
				holder.iv_notify_post.setVisibility(View.VISIBLE);

				// 清楚当前所有的view
				holder.ll_item_notify_tag.removeAllViews();
				if (notesEntities.get(position).tags != null) {
					for (int i = 0; i < notesEntities.get(position).tags.size(); i++) {
						tv = new TextView(getApplication());
						tv.setTextColor(Color.WHITE);
						tv.setText(notesEntities.get(position).tags.get(i));
						tv.setGravity(Gravity.CENTER);
						tv.setBackgroundResource(R.drawable.tag_red_new);

						params.setMargins(0, 0, margin, margin);
						holder.ll_item_notify_tag.addView(tv, params);
					}
				}

			} else if (notesEntities.get(position).type.equals("REPLY")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_reply_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
				holder.tv_notify_type.setText("回复了你的评论");
				holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
				holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);

				holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
				holder.iv_notify_post.setVisibility(View.VISIBLE);

				// 清楚当前所有的view
				holder.ll_item_notify_tag.removeAllViews();
				if (notesEntities.get(position).tags != null) {
					for (int i = 0; i < notesEntities.get(position).tags.size(); i++) {
						tv = new TextView(getApplication());
						tv.setTextColor(Color.WHITE);
						tv.setText(notesEntities.get(position).tags.get(i));
						tv.setGravity(Gravity.CENTER);
						tv.setBackgroundResource(R.drawable.tag_red_new);

						params.setMargins(0, 0, margin, margin);
						holder.ll_item_notify_tag.addView(tv, params);
					}
				}

			} else if (notesEntities.get(position).type.equals("POST_COMMENT")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_comment_new);

				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
				holder.tv_notify_type.setText("评论了你的内容");
				holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
				holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);

				holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
				holder.iv_notify_post.setVisibility(View.VISIBLE);

				// 清楚当前所有的view
				holder.ll_item_notify_tag.removeAllViews();

			} else if (notesEntities.get(position).type.equals("POST_REPLY")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_reply_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
				holder.tv_notify_type.setText("回复了你的评论");
				holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
				holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);

				holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
				holder.iv_notify_post.setVisibility(View.VISIBLE);

				// 清楚当前所有的view
				holder.ll_item_notify_tag.removeAllViews();
			} else {
				// Any other type shows the icon, nickname and time; the type text is cleared and
				// the thumbnail and tags are hidden.
				holder.iv_notify.setBackgroundResource(R.drawable.notify_official_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
				holder.tv_notify_type.setText("");
				holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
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

	// 刷新
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A shown header means a pull-down, which reloads from scratch, and a shown footer means a
		// pull-up, which fetches the next page; otherwise the indicator is closed without a
		// request.
		if (refreshView.isHeaderShown()) {
			// 下拉
			refreshMore();

		} else if (refreshView.isFooterShown()) {
			// 加载更多
			loadMore();
		} else {
			refreshView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_right:
				// btn_right works as the close button for this screen.
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking uses TAG as the page name; onPause ends the same page, so each start has a
		// matching end.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position - 1 skips the header row that the pull-to-refresh list puts at position 0, so
		// list row 1 maps to notesEntities index 0.
		if (notesEntities.get(position - 1).type.equals("LIKE") || notesEntities.get(position - 1).type.equals("MARK")) {
			// The post screen gets the post's id, preview and author fields as strings, in a
			// Bundle under the "post" extra.
			Bundle mBundle = new Bundle();
			mBundle.putString("postid", notesEntities.get(position - 1).post.post_id + "");
			mBundle.putString("post", notesEntities.get(position - 1).post.preview);
			mBundle.putString("avatar", notesEntities.get(position - 1).post.user.avatar);
			mBundle.putString("nickname", notesEntities.get(position - 1).post.user.nickname);
			mBundle.putString("likes", notesEntities.get(position - 1).post.user.likes + "");
			mBundle.putString("postuserid", notesEntities.get(position - 1).post.user.user_id);
			Intent intent = new Intent(getApplication(), PhotoDetailsActivity.class);
			intent.putExtra("post", mBundle);
			startActivity(intent);
		} else if (notesEntities.get(position - 1).type.equals("FOLLOW")) {
			// FOLLOW rows open the follower's profile using the notification's own user id rather
			// than a post's.
			MobclickAgent.onEvent(this.getApplication(), "28");
			Intent intent = new Intent(getApplication(), UserCenterActivity.class);
			intent.putExtra("user_id", notesEntities.get(position - 1).user.user_id);
			startActivity(intent);
		} else if (notesEntities.get(position - 1).type.equals("COMMENT")) {
			Bundle mBundle = new Bundle();
			// COMMENT and REPLY both open the comment thread by mark_id, wrapped in a Bundle under
			// the "markid" extra.
			mBundle.putInt("markid", notesEntities.get(position - 1).mark_id);
			Intent intent = new Intent(getApplication(), CommentsDetailsActivity.class);
			intent.putExtra("markid", mBundle);
			startActivity(intent);
		} else if (notesEntities.get(position - 1).type.equals("REPLY")) {
			Bundle mBundle = new Bundle();
			mBundle.putInt("markid", notesEntities.get(position - 1).mark_id);
			Intent intent = new Intent(getApplication(), CommentsDetailsActivity.class);
			intent.putExtra("markid", mBundle);
			startActivity(intent);
		} else if (notesEntities.get(position - 1).type.equals("POST_COMMENT")) {

			// post.created is formatted into display text here, while post_id and auth_type are
			// sent as ints.
			Bundle extras = new Bundle();
			extras.putString("type", notesEntities.get(position - 1).post.type);
			extras.putString("avatar", notesEntities.get(position - 1).post.user.avatar);
			extras.putString("nickname", notesEntities.get(position - 1).post.user.nickname);
			extras.putString("time", CommonUtil.getStandardDate(notesEntities.get(position - 1).post.created + ""));
			extras.putString("content", notesEntities.get(position - 1).post.content);
			extras.putInt("post_id", notesEntities.get(position - 1).post.post_id);
			extras.putInt("auth_type", notesEntities.get(position - 1).post.user.auth_type);
			Intent intent = new Intent(getApplication(), TopicCommentsActivity.class);
			intent.putExtra("extras", extras);
			startActivity(intent);

		} else if (notesEntities.get(position - 1).type.equals("POST_REPLY")) {
			// Sends the same extras as POST_COMMENT to the same screen.
			Bundle extras = new Bundle();
			extras.putString("type", notesEntities.get(position - 1).post.type);
			extras.putString("avatar", notesEntities.get(position - 1).post.user.avatar);
			extras.putString("nickname", notesEntities.get(position - 1).post.user.nickname);
			extras.putString("time", CommonUtil.getStandardDate(notesEntities.get(position - 1).post.created + ""));
			extras.putString("content", notesEntities.get(position - 1).post.content);
			extras.putInt("post_id", notesEntities.get(position - 1).post.post_id);
			extras.putInt("auth_type", notesEntities.get(position - 1).post.user.auth_type);
			Intent intent = new Intent(getApplication(), TopicCommentsActivity.class);
			intent.putExtra("extras", extras);
			startActivity(intent);
		}
	}
}
