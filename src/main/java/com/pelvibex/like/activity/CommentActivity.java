/*
 * Shows the signed-in user's notification list, fetched from the server with the stored session
 * token and the "comment" argument, and paged by a timestamp cursor. onCreate builds the views,
 * and initData attaches the adapter, enables pulling from both ends and starts the first fetch.
 * After that, onRefresh sends a pull-down to refreshMore and a pull-up to loadMore. Every response
 * goes to MarkRequestCallBack, which parses the JSON, updates notesEntities and next, and notifies
 * MarkAdapter, which draws rows straight from that same list. Tapping a row opens a screen chosen
 * by the entry type; tapping an avatar opens that user's page.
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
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
 * Acts as the listener for pull-to-refresh, the close button and row taps, so every UI callback
 * for this screen comes back to the methods of this class.
 */
public class CommentActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, OnClickListener,OnItemClickListener {

	private PullToRefreshListView lv_notify;
	private ListView refreshableView;
	private MarkAdapter markAdapter;
	/**
	 * Holds the most recent parsed response and is replaced on every success; a null value means
	 * the parse produced nothing.
	 */
	private Notifications notification = new Notifications();
	private ImageButton btn_right;
	private DataEntity dataEntity;
	/**
	 * The single shared list behind the screen: the callback writes it, and the adapter and
	 * onItemClick read it by index, so its order is the on-screen order.
	 */
	private List<NotificationsEntity> notesEntities = new ArrayList<NotificationsEntity>();
	private ImageView iv_notify_bg;
	private TextView txt_title;
	/**
	 * Paging cursor sent by loadMore. It starts at 0 and is overwritten with the ts of each
	 * successful response, including the response to a pull-down reload.
	 */
	private long next = 0;
	/**
	 * Set by a pull-down reload so the list is replaced only once the fresh first page arrives.
	 */
	private boolean clearOnSuccess = false;
    private static final String TAG = "CommentActivity";
    public static final String ID  = "comment";
    public static final int margin = 20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_notification);
        // initView must run before initData, because initData uses refreshableView and lv_notify,
        // which are only assigned here; the listeners below also need btn_right and lv_notify to
        // be set.
        initView();
		initData();
        btn_right.setOnClickListener(this);
		// Row positions passed to this listener count the list's header row, which is why
		// onItemClick subtracts one.
		lv_notify.setOnItemClickListener(this);

	}
	
	private void initView() {
		lv_notify = (PullToRefreshListView) findViewById(R.id.lv_notify);
		refreshableView = lv_notify.getRefreshableView();
		iv_notify_bg = (ImageView) findViewById(R.id.iv_notify_bg);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(R.string.message_comment);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
	}



	private void initData() {
		markAdapter = new MarkAdapter();
		refreshableView.setAdapter(markAdapter);
		// BOTH enables the header and footer pulls, so onRefresh can see either isHeaderShown or
		// isFooterShown.
		lv_notify.setMode(Mode.BOTH);
		lv_notify.setOnRefreshListener(this);

		if (markAdapter != null) {
			markAdapter.notifyDataSetChanged();
		}

		// First page request. It leaves clearOnSuccess unset because the list is still empty; its
		// reply is handled by the same callback as later reloads.
		ServerFunction.getMark(ShareUtil.getStringData(getApplication(),"SESSION_TOKEN", ""),
				new MarkRequestCallBack<Object>(),"comment");

	}
	
	private void refreshMore() {
		// The list is cleared when the fresh first page arrives, so it replaces old entries
		// instead of being merged with them. A failed reload keeps the shown entries.
		clearOnSuccess = true;

		ServerFunction.getMark(ShareUtil.getStringData(getApplication(),"SESSION_TOKEN", ""),
				new MarkRequestCallBack<Object>(),"comment");
	}

	private void loadMore() {
		// Continues from the ts of the last successful page; if no page has arrived yet, the
		// cursor sent is 0.
		ServerFunction.getMarkMore(
				ShareUtil.getStringData(getApplication(),"SESSION_TOKEN", ""), next,
				new MarkRequestCallBack<String>(),"comment");
	}

	/**
	 * One callback type handles the initial, reload and load-more replies, telling them apart only
	 * through clearOnSuccess.
	 */
	class MarkRequestCallBack<T> extends RequestCallBack<String> {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// A null parse result falls through to the outer else, which shows the same error
			// toast as a network failure.
			notification = JsonUtil.parseJsonToBean(responseInfo.result,Notifications.class);
            Log.i(TAG, "onSuccess" + responseInfo.result);
			if (notification != null) {
				// A code of 1 is treated as success; any other code ends the refresh, drops a
				// pending clear and shows the toast.
				if (notification.code == 1) {
					dataEntity = notification.data;
					List<NotificationsEntity> newEntities = dataEntity.notifications;
					// The flag is consumed here, so only the first successful reply after a
					// pull-down wipes the list.
					if (clearOnSuccess) {
						notesEntities.clear();
						clearOnSuccess = false;
					}
					// A page is skipped only when every entry already compares equal (by the
					// entity's equals) to one in the list; otherwise the whole page is appended.
					// Example: the list holds A and B, and the page brings B and C, so the list
					// becomes A, B, B, C. An empty page counts as contained and adds nothing.
					if (!notesEntities.containsAll(newEntities)) {
						notesEntities.addAll(newEntities);
					}
					// The empty-state background is shown only when the list has no entries after
					// the merge.
					if (notesEntities.size() == 0) {
						iv_notify_bg.setVisibility(View.VISIBLE);
					} else {
						iv_notify_bg.setVisibility(View.GONE);

					}
					next = dataEntity.ts;
					markAdapter.notifyDataSetChanged();
					// Each branch of this callback, failures included, calls onRefreshComplete so
					// the pull indicator does not stay in its refreshing state.
					lv_notify.onRefreshComplete();
				} else {
					clearOnSuccess = false;
					lv_notify.onRefreshComplete();
					Toast.makeText(getApplication(), "出错了...请检查网络", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// Clearing the flag on every failure path keeps a later successful load-more from
				// wiping the list.
				clearOnSuccess = false;
				lv_notify.onRefreshComplete();
				Toast.makeText(getApplication(), "出错了...请检查网络", Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			clearOnSuccess = false;
			lv_notify.onRefreshComplete();
			Toast.makeText(getApplication(), "出错了...请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Draws rows straight from notesEntities. getItem returns null and getItemId returns 0, so
	 * callers must index the shared list rather than ask the adapter.
	 */
	class MarkAdapter extends BaseAdapter {
		
		private ImageLoader imageLoader;
		public MarkAdapter(){
			// Builds one ImageLoader on the application's Volley request queue, backed by the
			// BitmapCache instance, for avatar and thumbnail URLs.
			ApplicationController application = ApplicationController
					.getInstance();
			RequestQueue mRequestQueue = application.getRequestQueue();
			imageLoader = new ImageLoader(mRequestQueue, BitmapCache.instance());
		}
		@Override
		public int getCount() {
			return notesEntities != null ? notesEntities.size() : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses the holder stored in the view's tag. Because views are recycled, each branch
			// below has to set the visibility and content of everything it shows.
			if (convertView == null) {
				convertView = View.inflate(getApplication(),R.layout.item_notification, null);
				holder = new ViewHolder();
				holder.iv_notify_avatar = (RoundImageView) convertView.findViewById(R.id.iv_notify_avatar);
				holder.iv_notify = (ImageView) convertView.findViewById(R.id.iv_notify);
				holder.tv_notify_content = (TextView) convertView.findViewById(R.id.tv_notify_content);
				holder.tv_notify_time = (TextView) convertView.findViewById(R.id.tv_notify_time);
				holder.iv_notify_post = (NetworkImageView) convertView.findViewById(R.id.iv_notify_post);
				holder.tv_notify_type = (TextView) convertView.findViewById(R.id.tv_notify_type);
                holder.ll_item_notify_tag = (FlowLayout2)convertView.findViewById(R.id.ll_item_notify_tag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String avatorurl = notesEntities.get(position).user.avatar;
			holder.iv_notify_avatar.setImageUrl(avatorurl, imageLoader);
            // auth_type values 0, 1 and 2 pick the badge; any other value calls no setter on the
            // avatar badge.
            switch (notesEntities.get(position).user.auth_type){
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



			// The listener is set again on every bind and captures the current position, so a
			// recycled avatar opens the right user.
			holder.iv_notify_avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplication(),UserCenterActivity.class);
					intent.putExtra("user_id", notesEntities.get(position).user.user_id);
					startActivity(intent);
				}
			});
			// One params object is shared by every tag view added in this call. setMargins(0, 0,
			// 20, 20) leaves a 20-pixel gap to the right of and below each tag.
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The type string chooses the icon, the action label, and whether the thumbnail and
			// the tag strip are shown.
			if (notesEntities.get(position).type.equals("MARK")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_add_tag_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname+ " ");
				holder.tv_notify_type.setText("添加了标签");
				holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
				holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
				holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
                holder.iv_notify_post.setVisibility(View.VISIBLE);
				// The strip is emptied before tags are added, because a recycled view still holds
				// the previous row's tags.
				holder.ll_item_notify_tag.removeAllViews();
				TextView tv = new TextView(getApplication());				
				// MARK rows show only the first tag. The tag view is added even when tags is null
				// or empty, in which case it has no text.
				if (notesEntities.get(position).tags!=null && !notesEntities.get(position).tags.isEmpty()) {
					tv.setText(notesEntities.get(position).tags.get(0));
				}
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.drawable.tag_red_new);
				tv.setGravity(Gravity.CENTER);
				params.setMargins(0, 0, 20, 20);
				holder.ll_item_notify_tag.addView(tv, params);
				
				
			} else if (notesEntities.get(position).type.equals("LIKE")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_praise_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname+ " ");
				holder.tv_notify_type.setText("赞了标签");
				holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
				holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
				holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
				holder.iv_notify_post.setVisibility(View.VISIBLE);
				holder.ll_item_notify_tag.removeAllViews();
				// LIKE rows show every tag in its own white-on-red TextView; a null tags list
				// leaves the strip empty.
				if (notesEntities.get(position).tags!=null) {
					for (int i = 0; i < notesEntities.get(position).tags.size(); i++) {
						TextView tv = new TextView(getApplication());
						tv.setText(notesEntities.get(position).tags.get(i));
						tv.setTextColor(Color.WHITE);
						tv.setGravity(Gravity.CENTER);
						tv.setBackgroundResource(R.drawable.tag_red_new);
						params.setMargins(0, 0, 20, 20);
						holder.ll_item_notify_tag.addView(tv, params);
					}
				}
				
			} else if (notesEntities.get(position).type.equals("FOLLOW")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_add_friend_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname+ " ");
				holder.tv_notify_type.setText("关注了你");
				holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
				// INVISIBLE keeps the thumbnail's space so row layout stays aligned, while GONE
				// removes the tag strip entirely.
				holder.iv_notify_post.setVisibility(View.INVISIBLE);
				holder.ll_item_notify_tag.setVisibility(View.GONE);
				
			} else if (notesEntities.get(position).type.equals("COMMENT")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_comment_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname+ " ");
				holder.tv_notify_type.setText("评论了你的标签");
				holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
				// COMMENT, REPLY and the POST_ variants load a thumbnail only when post is
				// present.
				if (notesEntities.get(position).post != null) {
					holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
				}
				holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
				holder.iv_notify_post.setVisibility(View.VISIBLE);
				holder.ll_item_notify_tag.removeAllViews();
				if (notesEntities.get(position).tags!=null) {
					for (int i = 0; i < notesEntities.get(position).tags.size(); i++) {
						TextView tv = new TextView(getApplication());
						tv.setText(notesEntities.get(position).tags.get(i));
						tv.setTextColor(Color.WHITE);
						tv.setGravity(Gravity.CENTER);
						tv.setBackgroundResource(R.drawable.tag_red_new);
						params.setMargins(0, 0, 20, 20);
						holder.ll_item_notify_tag.addView(tv, params);
					}
				}
			} else if (notesEntities.get(position).type.equals("REPLY")) {
				holder.iv_notify.setBackgroundResource(R.drawable.notify_reply_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname+ " ");
				holder.tv_notify_type.setText("回复了你的评论");
				holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
				if (notesEntities.get(position).post != null) {
					holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
				}
				holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
				holder.iv_notify_post.setVisibility(View.VISIBLE);
				holder.ll_item_notify_tag.removeAllViews();
				if (notesEntities.get(position).tags!=null) {
					for (int i = 0; i < notesEntities.get(position).tags.size(); i++) {
						TextView tv = new TextView(getApplication());
						tv.setText(notesEntities.get(position).tags.get(i));
						tv.setTextColor(Color.WHITE);
						tv.setGravity(Gravity.CENTER);
						tv.setBackgroundResource(R.drawable.tag_red_new);
						params.setMargins(0, 0, 20, 20);
						holder.ll_item_notify_tag.addView(tv, params);
					}
				}
            }else if (notesEntities.get(position).type.equals("POST_COMMENT")) {
                holder.iv_notify.setBackgroundResource(R.drawable.notify_comment_new);
                holder.tv_notify_content.setText(notesEntities.get(position).user.nickname+ " ");
                holder.tv_notify_type.setText("评论了你的内容");
                holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
                if (notesEntities.get(position).post != null) {
                    holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
                }
                // POST_COMMENT and POST_REPLY rows show the tag strip but leave it empty after
                // clearing.
                holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
                holder.iv_notify_post.setVisibility(View.VISIBLE);
                holder.ll_item_notify_tag.removeAllViews();
            }else if (notesEntities.get(position).type.equals("POST_REPLY")) {
                holder.iv_notify.setBackgroundResource(R.drawable.notify_reply_new);
                holder.tv_notify_content.setText(notesEntities.get(position).user.nickname+ " ");
                holder.tv_notify_type.setText("回复了你的评论");
                holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
                if (notesEntities.get(position).post != null) {
                    holder.iv_notify_post.setImageUrl(notesEntities.get(position).post.thumbnail, imageLoader);
                }
                holder.ll_item_notify_tag.setVisibility(View.VISIBLE);
                holder.iv_notify_post.setVisibility(View.VISIBLE);
                holder.ll_item_notify_tag.removeAllViews();

            }else{
				// Unmatched types show this icon, nickname and time; the type text is cleared and the
				// thumbnail and tags are hidden.
				holder.iv_notify.setBackgroundResource(R.drawable.notify_official_new);
				holder.tv_notify_content.setText(notesEntities.get(position).user.nickname + " ");
				holder.tv_notify_type.setText("");
				holder.tv_notify_time.setText(CommonUtil.getStandardDate(notesEntities.get(position).timestamp + ""));
				holder.iv_notify_post.setVisibility(View.INVISIBLE);
				holder.ll_item_notify_tag.setVisibility(View.GONE);
			}
            return convertView;
		}

        /**
         * Caches the child views looked up once per inflated row; it is stored as the row's tag.
         */
        class ViewHolder{
            RoundImageView iv_notify_avatar;
            TextView tv_notify_content;
            TextView tv_notify_time;
            ImageView iv_notify;
            TextView tv_notify_type;
            NetworkImageView iv_notify_post;
            FlowLayout2 ll_item_notify_tag;
        }

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			// position - 1 maps the list position to the entry index, so position 1 reads
			// notesEntities.get(0). LIKE and MARK open the photo detail screen with the post's
			// fields packed as strings in a bundle under "post".
			if(notesEntities.get(position-1).type.equals("LIKE")||notesEntities.get(position-1).type.equals("MARK")){
			Bundle bundle = new Bundle();
			bundle.putString("postid", notesEntities.get(position-1).post.post_id+"");
			bundle.putString("post", notesEntities.get(position-1).post.preview);
			bundle.putString("avatar", notesEntities.get(position-1).post.user.avatar);
			bundle.putString("nickname", notesEntities.get(position-1).post.user.nickname);
			bundle.putString("likes", notesEntities.get(position-1).post.user.likes+"");
			bundle.putString("postuserid", notesEntities.get(position-1).post.user.user_id);
			Intent intent = new Intent(getApplication(),PhotoDetailsActivity.class);
			intent.putExtra("post", bundle);
			startActivity(intent);
		}else if(notesEntities.get(position-1).type.equals("FOLLOW")){
			Intent intent = new Intent(getApplication(),UserCenterActivity.class);
			intent.putExtra("user_id", notesEntities.get(position-1).user.user_id);
			startActivity(intent);
		}else if(notesEntities.get(position-1).type.equals("COMMENT")){
			// COMMENT and REPLY send only mark_id, wrapped in a bundle stored under the extra key
			// "markid".
			Bundle bundle = new Bundle();
			bundle.putInt("markid", notesEntities.get(position-1).mark_id);
			Intent intent = new Intent(getApplication(),CommentsDetailsActivity.class);
			intent.putExtra("markid", bundle);
			startActivity(intent);
		}else if(notesEntities.get(position-1).type.equals("REPLY")){
			Bundle bundle = new Bundle();
			bundle.putInt("markid", notesEntities.get(position-1).mark_id);
			Intent intent = new Intent(getApplication(),CommentsDetailsActivity.class);
			intent.putExtra("markid", bundle);
			startActivity(intent);
		}else if(notesEntities.get(position-1).type.equals("POST_COMMENT")){
            Bundle extras = new Bundle();
            // Nothing opens when post is null. Otherwise the post's creation time goes through
            // getStandardDate before it is passed, as the rows do with timestamps.
            if (notesEntities.get(position - 1).post != null) {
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
        }else if(notesEntities.get(position-1).type.equals("POST_REPLY")){
            Bundle extras = new Bundle();
            if (notesEntities.get(position - 1).post != null) {
                extras.putString("type", notesEntities.get(position - 1).post.type);
                extras.putString("avatar", notesEntities.get(position - 1).post.user.avatar);
                extras.putString("nickname", notesEntities.get(position - 1).post.user.nickname);
                extras.putString("time", CommonUtil.getStandardDate(notesEntities.get(position - 1).post.created + ""));
                extras.putString("content", notesEntities.get(position - 1).post.content);
                extras.putInt("post_id", notesEntities.get(position - 1).post.post_id);
                extras.putInt("auth_type", notesEntities.get(position - 1).post.user.auth_type);
                Intent intent = new Intent(getApplication(),TopicCommentsActivity.class);
                intent.putExtra("extras", extras);
                startActivity(intent);
            }
        }

	}

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // 下拉刷新
        if (refreshView.isHeaderShown()) {
            refreshMore();
            // 上拉刷新
        } else if (refreshView.isFooterShown()) {
            loadMore();
        } else {
            refreshView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btn_right, made visible in initView, closes this screen.
            case R.id.btn_right:
                finish();
                break;

            default:
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are reported under TAG and are paired across onResume and onPause, so
        // each visible stretch counts as one page view.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
