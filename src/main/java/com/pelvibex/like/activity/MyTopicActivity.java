/*
 * Shows the signed-in user's own posts in a list that loads more when pulled up, and offers
 * sharing and deletion for each post. onCreate wires the views and calls initData for the first
 * page. RequestCallBackGetUserTopic appends each page to the shared posts list, stores the next
 * cursor and refreshes MyTopicAdapter. Pulling up calls loadMore, which sends that cursor through
 * the same callback. A row's menu button opens a share popup whose clicks either request deletion
 * or build share data. WeChat shares first download a bitmap on a worker thread and then finish in
 * MyHandler, which reads the share_url field that the click set.
 */
package com.pelvibex.like.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.domain.UserPosts;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.ui.ShareTopicPopupWindow;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.CommonUtil;
import com.pelvibex.like.utils.ImageTools;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.pelvibex.like.utils.ShareUtils;
import com.sina.weibo.sdk.api.TextObject;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class MyTopicActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "MyTopicActivity";
	/**
	 * Kept from onCreate so the Weibo share in the popup can pass it to ShareUtils.
	 */
	private Bundle savedInstanceState;
	private PullToRefreshLayout refresh_view_my_topic;
	private ListView lv_mytopic;
	private TextView txt_title;
	private ImageButton bt_left;
	private MyTopicAdapter adapter;
	private ShareUtils mShareUtils;
	private ShareTopicPopupWindow menuWindow;
	/**
	 * Overwritten on every menu-button click with the clicked post's id, then parsed back to an
	 * int when the delete button is pressed.
	 */
	protected String postid;
	private UserPosts userPosts;
	private List<UserPosts.DataEntity.PostsEntity> posts = new ArrayList<UserPosts.DataEntity.PostsEntity>();
	/**
	 * Paging cursor taken from the last successful page; it stays 0 until a page arrives and is
	 * sent by loadMore.
	 */
	private int next = 0;
	protected String type;

	private MyHandler mHandler;
	/**
	 * Set by the popup click just before getShareBitmap starts, and read later by MyHandler, so
	 * the WeChat share uses the address of the most recently clicked post.
	 */
	protected String share_url;
	protected static final int LOAD_BITMAP_SUCCESS = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytopic);
		mShareUtils = new ShareUtils(MyTopicActivity.this);
		// Created on the main thread, so the Handler is bound to the main looper and messages from
		// the download thread are handled on the UI thread.
		mHandler = new MyHandler(this);
		this.savedInstanceState = savedInstanceState;
		initView();
		initData();
		// 为组件赋值
		txt_title.setText("我的话题");
		adapter = new MyTopicAdapter();
		// Pull-down is turned off, so the layout is used only for pull-up loading of more posts.
		refresh_view_my_topic.setPullDownEnable(false);
		refresh_view_my_topic.setOnPullListener(new MyPullListener());
		lv_mytopic.setAdapter(adapter);
		// 设置监听
		bt_left.setOnClickListener(this);
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		refresh_view_my_topic = (PullToRefreshLayout) findViewById(R.id.refresh_view_my_topic);
		lv_mytopic = (ListView) refresh_view_my_topic.getPullableView();
		txt_title = (TextView) findViewById(R.id.txt_title);
		bt_left = (ImageButton) findViewById(R.id.bt_photo_left);
	}

	/**
	 * 加载数据getUserTopics
	 */
	private void initData() {
		// Empties the list before the first page is requested; later pages from loadMore are
		// appended without clearing.
		posts.clear();
		ServerFunction.getUserTopics(
				ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
				ShareUtil.getIntData(getApplication(), "USER_ID", 0),
				new RequestCallBackGetUserTopic());
	}

	/**
	 * 加载更多数据
	 */
	private void loadMore() {
		// Same endpoint family as initData but with the next cursor; the shared callback appends
		// the results.
		ServerFunction.getUserTopicsMore(
				ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
				ShareUtil.getIntData(getApplication(), "USER_ID", 0), next,
				new RequestCallBackGetUserTopic());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyTopicActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyTopicActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_photo_left:
			finish();
			break;
		default:
			break;
		}
	}

	public class MyPullListener implements PullToRefreshLayout.OnPullListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// A pull-down only disables pull-down again; it fetches nothing and never calls
			// refreshFinish.
			pullToRefreshLayout.setPullDownEnable(false);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			loadMore();
		}

	}

	class MyTopicAdapter extends BaseAdapter {
		private ImageLoader imageLoader;

		public MyTopicAdapter() {
			// Each adapter builds its own Volley request queue, while decoded images go into the
			// BitmapCache singleton.
			RequestQueue queue = Volley
					.newRequestQueue(MyTopicActivity.this.getApplication());
			BitmapCache bitmapCache = BitmapCache.instance();
			imageLoader = new ImageLoader(queue, bitmapCache);
		}

		@Override
		public int getCount() {
			// Row count follows posts directly, so notifyDataSetChanged after an append is enough
			// to show new rows.
			return (posts != null) ? posts.size() : 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and caches its child views in a ViewHolder only the first time;
			// recycled rows reuse the holder stored in the tag.
			if (null == convertView) {
				convertView = View.inflate(MyTopicActivity.this
						.getApplication(), R.layout.item_lv_mytopic, null);
				holder = new ViewHolder();
				holder.iv_mypotic_avatar = (RoundImageView) convertView
						.findViewById(R.id.iv_mypotic_avatar);
				holder.tv_mypotic_nickname = (TextView) convertView
						.findViewById(R.id.tv_mypotic_nickname);
				holder.tv_mytopic_time = (TextView) convertView
						.findViewById(R.id.tv_mytopic_time);
				holder.iv_item_mytopic = (NetworkImageView) convertView
						.findViewById(R.id.iv_item_mytopic);
				holder.tv_item_mytopic = (TextView) convertView
						.findViewById(R.id.tv_item_mytopic);
				holder.tv_mytopic_tag = (TextView) convertView
						.findViewById(R.id.tv_mytopic_tag);
				holder.ib_mytopic_right = (ImageButton) convertView
						.findViewById(R.id.ib_mytopic_right);
				holder.rl_item_mytopic = (RelativeLayout) convertView
						.findViewById(R.id.rl_item_mytopic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Listeners are set again on every call so a recycled row acts on its current position
			// rather than the one it was created for.
			holder.rl_item_mytopic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("tag", posts.get(position).host_tag);
					// The tag is wrapped in a Bundle under "tag", and that Bundle is put as the
					// extra also named "tag", so the receiver must unwrap twice.
					Intent intent = new Intent(MyTopicActivity.this.getApplication(), SearchResultActivity2.class);
					intent.putExtra("tag", bundle);
					startActivity(intent);
				}
			});
			holder.ib_mytopic_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					postid = String.valueOf(posts.get(position).post_id);
					type = posts.get(position).type;
					menuWindow = new ShareTopicPopupWindow(MyTopicActivity.this, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							menuWindow.dismiss();
							HashMap<String, String> map = new HashMap<String, String>();
							String url = null;
							// The share address is built from post_id and kept in the field so
							// MyHandler can reuse it after the bitmap download.
							share_url = "https://web.share.example/app/post/share/" + posts.get(position).post_id;
							map.put("Url",share_url);
							map.put("title", "我从like分享了一条有意思的内容");
							map.put("description", "新版like支持发布文字内容啦～快来试试哟～");
							    // Picks the share image: the author's avatar for TEXT posts, the
							    // thumbnail for PHOTO posts. For any other or null type, url stays
							    // null and the map has no "avatar" entry.
							    if (type!=null) {
								    if (type.equals("TEXT")) {
									map.put("avatar", posts.get(position).user.avatar);
									url=posts.get(position).user.avatar; // 用户头像地址
						            } else if (type.equals("PHOTO")) {
						            	url=posts.get(position).thumbnail;
						            	map.put("avatar", url);
						            }
							    }
							switch (v.getId()) {
							case R.id.bt_report:
								// Asks the server to delete the post. The local list is left as it
								// is, and the result shows only as a toast.
								ServerFunction.topicDelete(
										ShareUtil.getStringData(getApplication(), "SESSION_TOKEN",""),
										Integer.parseInt(postid),
										new RequestCallBackPostDeleteInfo());
								break;
							case R.id.bt_share_weixin_friend:
								// The flag is set on the application object before either WeChat
								// share starts the download.
								ApplicationController.getInstance().setWX_SHARE_FLAGCODE(1);
								// The WeChat scene constant travels with the download so MyHandler
								// knows which share to send.
								getShareBitmap(url, SendMessageToWX.Req.WXSceneSession);
								break;
							case R.id.bt_share_weixin_friends:
								ApplicationController.getInstance().setWX_SHARE_FLAGCODE(1);
								getShareBitmap(url, SendMessageToWX.Req.WXSceneTimeline);
								break;
							case R.id.bt_share_qq_friend:
								mShareUtils.ShareToQQ(map);
								break;
							case R.id.bt_share_micro_blog:
								TextObject to = new TextObject();
								// The Weibo text is the fixed message followed by the post's share
								// address, built from post_id the same way as share_url.
								to.text = "我从like分享了一条有意思的内容 @like官方微博" + "https://web.share.example/app/post/share/"+ posts.get(position).post_id;
								mShareUtils.ShareToWeibo(savedInstanceState, to);
								break;
							default:
								break;
							}
						}
					}, true);
					menuWindow
							.setAnimationStyle(R.style.mypopwindow_anim_style);
					menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					// Dims the activity window to 70% alpha while the popup is shown; the dismiss
					// listener below restores full opacity.
					WindowManager.LayoutParams lp = getWindow()
							.getAttributes();
					lp.alpha = 0.7f;
					getWindow().setAttributes(lp);
					menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							WindowManager.LayoutParams lp = getWindow()
									.getAttributes();
							lp.alpha = 1f;
							getWindow().setAttributes(lp);
						}
					});
				}
			});
			String url = posts.get(position).user.avatar;
			holder.iv_mypotic_avatar.setImageUrl(url, imageLoader);
			// Auth types 0, 1 and 2 set the common, authenticated-user and company badges. Any
			// other value sets nothing, so the badge from the row's earlier use remains.
			switch (posts.get(position).user.auth_type) {
			case 0:
				holder.iv_mypotic_avatar.setAuthImage(RoundImageView.COMMON_USER);
				break;
			case 1:
				holder.iv_mypotic_avatar.setAuthImage(RoundImageView.AUTH_USER);
				break;
			case 2:
				holder.iv_mypotic_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
				break;
			default:
				break;
			}
			holder.tv_mypotic_nickname.setText(posts.get(position).user.nickname);
			holder.tv_mytopic_time.setText(CommonUtil.getStandardDate(posts.get(position).created + ""));
			// A null host_tag hides the tag view. Otherwise the tag is shown inside square
			// brackets.
			if (posts.get(position).host_tag != null) {
				holder.tv_mytopic_tag.setVisibility(View.VISIBLE);
				holder.tv_mytopic_tag.setText("["+ posts.get(position).host_tag + "]");
			} else {
				holder.tv_mytopic_tag.setVisibility(View.GONE);
			}

			// For PHOTO posts the content is an image URL, sized by processPic to the screen
			// width. For TEXT posts the content is shown as text. Other types leave both views as
			// the recycled row had them.
			if (posts.get(position).type.equals("PHOTO")) {
				// 图片
				holder.iv_item_mytopic.setVisibility(View.VISIBLE);
				String urlContent = posts.get(position).content;
				int desHight = processPic(urlContent);
				holder.iv_item_mytopic.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, desHight));
				holder.iv_item_mytopic.setImageUrl(urlContent, imageLoader);
				holder.tv_item_mytopic.setVisibility(View.GONE);
			} else if (posts.get(position).type.equals("TEXT")) {
				// 文字
				holder.tv_item_mytopic.setVisibility(View.VISIBLE);
				holder.tv_item_mytopic.setText(posts.get(position).content);
				holder.iv_item_mytopic.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Reads the image size from the URL: the width lies between "w_" and the character before
		 * "h_", and the height lies between "h_" and the last "_". For example,
		 * "pic_w_640_h_480_a.jpg" gives 640 and 480.
		 */
		private int processPic(String urlContent) {
			int widx = urlContent.indexOf("w_");
			int hidx = urlContent.indexOf("h_");
			int xidx = urlContent.lastIndexOf("_");
			String width = urlContent.substring(widx + 2, hidx - 1);
			String hight = urlContent.substring(hidx + 2, xidx);
			WindowManager wm = getWindowManager();
			int screenWidth = wm.getDefaultDisplay().getWidth();
			// Scales the height to the screen width, keeping the aspect ratio: for a 1080-pixel
			// screen and a 640×480 image, 1080 / 640.0 × 480 = 810.
			int desHight = (int) (screenWidth
					/ (float) (Integer.parseInt(width)) * (Integer
					.parseInt(hight)));
			return desHight;
		}

		class ViewHolder {
			RoundImageView iv_mypotic_avatar;
			TextView tv_mypotic_nickname;
			TextView tv_mytopic_time;
			NetworkImageView iv_item_mytopic;
			TextView tv_item_mytopic;
			TextView tv_mytopic_tag;
			ImageButton ib_mytopic_right;
			RelativeLayout rl_item_mytopic;
		}
	}

	// 获取我的说说数据的请求回调
	class RequestCallBackGetUserTopic extends RequestCallBack<String> {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			userPosts = JsonUtil.parseJsonToBean(responseInfo.result,
					UserPosts.class);
			L.i(TAG, responseInfo.result);
			// Only code 1 counts as success; any other code, or a response that fails to parse,
			// leaves the list unchanged.
			if (userPosts != null && userPosts.code == 1) {
				List<UserPosts.DataEntity.PostsEntity> newPosts = userPosts.data.posts;
				// containsAll is true when every received post is already listed, and also for an
				// empty page, so in those cases nothing is appended and next is not advanced.
				if (!posts.containsAll(newPosts)) {
					posts.addAll(newPosts);
					next = userPosts.data.next;
					adapter.notifyDataSetChanged();
				}
			}
			// 下拉完毕
			refresh_view_my_topic.refreshFinish(PullToRefreshLayout.SUCCEED);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(getApplication(), "网络出故障了", Toast.LENGTH_SHORT).show();
			// A network failure shows a toast and ends the loading animation with FAIL, so another
			// pull can try again.
			refresh_view_my_topic.refreshFinish(PullToRefreshLayout.FAIL);
		}
	}

	// 删除话题
	class RequestCallBackPostDeleteInfo extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			L.i("MyTopicActivity", responseInfo.result);
			try {
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				// getString turns a numeric code into text, so a JSON 1 matches "1". A missing
				// code throws and is only printed, and then no toast appears.
				if (jsonObject.getString("code").equals("1")) {
					Toast.makeText(MyTopicActivity.this, R.string.share_del_success,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyTopicActivity.this, R.string.share_del_fail,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(MyTopicActivity.this, R.string.fail_to_col_network,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Forwards lifecycle and activity results to ShareUtils for the QQ share flow.
		mShareUtils.onTencentDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mShareUtils.onTencentActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取分享用的bitmap
	 * 
	 * @param url
	 * @param model
	 */
	private void getShareBitmap(final String url,final int model) {
		// Downloads the share image off the main thread. Any exception is only printed and no
		// message is sent, so no WeChat share follows.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = ImageTools.getImage(url);
					Message msg = new Message();
					msg.obj = bitmap;
					Bundle b = new Bundle();
					b.putInt("model", model);
					msg.setData(b);
					msg.what = LOAD_BITMAP_SUCCESS;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public class MyHandler extends Handler {
		Context context;
		WeakReference<Context> mActivityReference;
		

		MyHandler(Activity activity) {
			context = activity;
			mActivityReference = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only LOAD_BITMAP_SUCCESS is handled; the model from the Bundle selects the WeChat
			// scene.
			switch (msg.what) {
			case LOAD_BITMAP_SUCCESS:
				Bitmap bitmap = (Bitmap) msg.obj;
				int model = msg.getData().getInt("model");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Url", share_url);
				map.put("title", "我从like分享了一条有意思的内容");
				map.put("description", "新版like支持发布文字内容啦～快来试试哟～");
				// Both WeChat scenes make the same call with the scene value; for any other model
				// the downloaded bitmap is recycled instead of shared.
				switch (model) {
				case SendMessageToWX.Req.WXSceneSession:
					mShareUtils.ShareToWechat(model, bitmap, map);
					break;
				case SendMessageToWX.Req.WXSceneTimeline:
					mShareUtils.ShareToWechat(model, bitmap, map);
					break;
				default:
					bitmap.recycle();
					break;
				}				
				break;
			default:
				break;
			}
		}
	}

}
