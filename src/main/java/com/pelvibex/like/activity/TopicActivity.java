/*
 * Shows one topic's web page in a WebView and lets the user share it to WeChat, QQ or Weibo.
 * onCreate reads the topic id, title, picture and subtitle from the "topic" bundle, starts a
 * server request that can later replace the subtitle, and loads the topic URL with a session-token
 * header. The page calls back through a JavaScript bridge to open the share menu, a user page or a
 * post. WeChat shares download the picture on a worker thread and pass it to MyHandler, which runs
 * on the main thread and builds the share. The share_url, title, titleB and subtitle fields are
 * shared by all these paths and are read when a menu button is clicked.
 */
package com.pelvibex.like.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.domain.PostInfo;
import com.pelvibex.like.domain.SearchTopic;
import com.pelvibex.like.ui.ShareTopicPopupWindow;
import com.pelvibex.like.utils.ImageTools;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.pelvibex.like.utils.ShareUtils;
import com.sina.weibo.sdk.api.TextObject;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class TopicActivity extends BaseActivity implements
		OnClickListener {

	private static final String TAG = "TopicActivity";
	private WebView webview;
	private String title;
	/**
	 * Last title reported by the page; share menus use it in place of title when the bundle gave
	 * no title.
	 */
	private String titleB;
	private TextView topic_title;
	/**
	 * Sent only with the initial load and the report reload; links followed inside the WebView are
	 * loaded without these headers.
	 */
	private Map<String, String> extraHeaders;
	private int topicid;
	private ImageButton topic_bt_left;
	private ImageButton topic_bt_right;
	private ShareTopicPopupWindow menuWindow;
	private String share_url;
	private String topic_pic;
	private String subtitle;
	private MyHandler mHandler;
	/**
	 * Message code for MyHandler; it is also sent when there is no picture URL, with a null
	 * bitmap.
	 */
	protected static final int LOAD_BITMAP_SUCCESS = 10;
	private ShareUtils mShareUtils;
	/**
	 * Kept so the Weibo share can be given the bundle this activity was created with.
	 */
	private Bundle savedInstanceState;

	@SuppressLint({ "JavascriptInterface", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		
		mShareUtils=new ShareUtils(this);
		this.savedInstanceState=savedInstanceState;
		mHandler = new MyHandler(this);
		
		webview = (WebView) findViewById(R.id.webview);
		topic_title = (TextView) findViewById(R.id.topic_title);
		topic_bt_left = (ImageButton) findViewById(R.id.topic_bt_left);
		topic_bt_right = (ImageButton) findViewById(R.id.topic_bt_right);
		topic_bt_left.setOnClickListener(this);
		topic_bt_right.setOnClickListener(this);
		Intent intent = getIntent();
		// The "topic" extra must be present, otherwise the getInt call below throws
		// NullPointerException.
		Bundle param = intent.getBundleExtra("topic");
		topicid = param.getInt("topicid");
		title = param.getString("title");
		initData();
		topic_pic = param.getString("topic_pic");
		Log.i(TAG, "topic_pic:" + topic_pic);
		subtitle = param.getString("subtitle");
		if (title != null) {
			topic_title.setText(title);
		}
		extraHeaders = new HashMap<String, String>();
		webview.getSettings().setJavaScriptEnabled(true);
		// Remote debugging of the page is turned on only on API 19+ and only when the app is built
		// debuggable.
		if (Build.VERSION.SDK_INT >= 19
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// From API 21 the default blocks http resources on an https page; compatibility mode lets
		// some of them load.
		if (Build.VERSION.SDK_INT >= 21) {
			webview.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Page scripts reach the @JavascriptInterface methods through a global named
		// "JavaScriptObject".
		webview.addJavascriptInterface(new JavaScriptObject(getApplication()),
				"JavaScriptObject");
		// If no token is stored, the header is still sent, with an empty value.
		extraHeaders.put("LIKE-SESSION-TOKEN",
				ShareUtil.getStringData(getApplication(),
						"SESSION_TOKEN", ""));
		share_url = "https://web.topics.example/app/topic/" + topicid;
		webview.loadUrl(share_url, extraHeaders);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isTopicSiteUrl(url)) {
					view.loadUrl(url);
				} else {
					// When no installed app handles the URL, the exception is logged and the
					// navigation is dropped, so the page stays where it was.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Log.w(TAG, "no activity for url: " + url);
					}
				}
				// 如果返回 true ,则表示该web浏览界面由用户自行处理，不再由Android系统处理 ;
				return true;
			}
		});
		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.e("title", title);
				// The page title replaces the header text and is stored as the share fallback.
				topic_title.setText(title);
				titleB = title;
			}
		};
		webview.setWebChromeClient(chromeClient);

	}

	/**
	 * Compares scheme and host case-insensitively against share_url; a null URL, or a share_url
	 * with no host, gives false.
	 */
	private boolean isTopicSiteUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		String baseHost = Uri.parse(share_url).getHost();
		return "https".equalsIgnoreCase(target.getScheme()) && baseHost != null
				&& baseHost.equalsIgnoreCase(target.getHost());
	}

	/**
	 * Asynchronous; RequestCallBackGetTopic stores the server subtitle, which the share menus send
	 * as the description.
	 */
	private void initData() {
		ServerFunction.getSearchTopic(
				ShareUtil.getStringData(getApplication(),
						"SESSION_TOKEN", ""), topicid + "",
				new RequestCallBackGetTopic());

	}

	public class JavaScriptObject {
		Context mContext;

		public JavaScriptObject(Context c) {
			mContext = c;
		}

		/**
		 * The page calls this on the WebView's bridge thread, so the menu is posted to the UI
		 * thread.
		 */
		@JavascriptInterface
		public void fun() {
			// The page calls this on the WebView's bridge thread; the menu is shown on the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					share();
				}
			});
		}
		
		/**
		 * Passes the page's id string through unchanged as the "user_id" extra.
		 */
		@JavascriptInterface
		public void openUser(String userId) {
			Intent intent = new Intent(TopicActivity.this,
					UserCenterActivity.class);
			intent.putExtra("user_id", userId);
			startActivity(intent);

		}
		
		/**
		 * Integer.parseInt throws NumberFormatException if the page passes a non-numeric id. The
		 * post is fetched first; a failed request does nothing.
		 */
		@JavascriptInterface
		public void openPost(String postId) {
			ServerFunction.getPostInfo(ShareUtil.getStringData(
					getApplication(),"SESSION_TOKEN", ""), Integer.parseInt(postId),
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {

						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							PostInfo postinfo = JsonUtil.parseJsonToBean(
									responseInfo.result, PostInfo.class);
							// Only a reply with code 1 opens the details screen; any other reply
							// is ignored.
							if (postinfo != null && postinfo.code == 1) {
								String avatar = postinfo.data.user.avatar;
								String nickname = postinfo.data.user.nickname;
								int created = postinfo.data.created;
								String likes = postinfo.data.user.likes;
								String content = postinfo.data.content;
								Bundle bundle = new Bundle();
								bundle.putString("postid", postId);
								bundle.putString("post", content);
								bundle.putString("avatar", avatar);
								bundle.putString("nickname", nickname);
								bundle.putString("likes", likes);
								bundle.putString("postuserid", postinfo.data.user.user_id + "");
								// The post's fields travel to PhotoDetailsActivity in one bundle
								// under the extra key "post".
								bundle.putInt("created", created);
								Intent intent = new Intent(TopicActivity.this,
										PhotoDetailsActivity.class);
								intent.putExtra("post", bundle);
								startActivity(intent);
							}
						}
					});
		}
	}

	/**
	 * The right button builds the same share menu as share(), but anchors it to the button and
	 * also dims the window while it is open.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topic_bt_left:
			finish();
			break;
		case R.id.topic_bt_right:
			menuWindow = new ShareTopicPopupWindow(TopicActivity.this,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							menuWindow.dismiss();
							HashMap<String, String> map = new HashMap<String, String>();

							map.put("Url", share_url);
							// The fallback is written back into the field, so later shares reuse
							// it.
							if (title == null) {
								title = titleB;
							}
							map.put("title", title);
							map.put("description", subtitle);
							switch (v.getId()) {
							case R.id.bt_share_weixin_friend:
								ApplicationController.getInstance()
										.setWX_SHARE_FLAGCODE(1);
								// Sharing to a WeChat chat needs a non-empty picture URL; without
								// one it only logs and shares nothing.
								if (topic_pic != null
										&& !topic_pic.equals("")) {
									Log.e("url", topic_pic);
									getShareBitmap(topic_pic, SendMessageToWX.Req.WXSceneSession);
								} else {
									Log.e("url", "topic_pic is null");
								}
								break;
							case R.id.bt_share_weixin_friends:
								ApplicationController.getInstance()
										.setWX_SHARE_FLAGCODE(1);

								// Unlike the chat case, an empty picture URL still goes through;
								// getShareBitmap then posts a null bitmap straight away.
								getShareBitmap(topic_pic, SendMessageToWX.Req.WXSceneTimeline);
								break;

							case R.id.bt_share_qq_friend:
								mShareUtils.ShareToQQ(map);
								break;

							case R.id.bt_share_micro_blog:
								
								TextObject to = new TextObject();
								// Weibo gets plain text made of the title, a fixed mention tag and
								// the topic URL.
								to.text = title + "@demo官方微博" + share_url;

								mShareUtils.ShareToWeibo(savedInstanceState,to);
								break;
							case R.id.bt_report:
								// The report button only reloads the topic page with the session
								// header.
								webview.loadUrl(share_url, extraHeaders);
								break;
							default:
								break;
							}
						}
					}, false,"topic_web");
			// 显示窗口
			menuWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
			menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			// Window alpha is lowered to 0.7 while the menu shows; the dismiss listener below sets
			// it back to 1.
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			lp.alpha = 0.7f;
			this.getWindow().setAttributes(lp);

			// 设置PopupWindow关闭监听，当PopupWindow关闭，改变透明度
			menuWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							WindowManager.LayoutParams lp = TopicActivity.this
									.getWindow().getAttributes();
							lp.alpha = 1f;
							TopicActivity.this.getWindow().setAttributes(lp);
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * A non-empty URL is downloaded on a new thread. If the download throws, the exception is only
	 * printed and no message is sent. An empty or null URL sends a message with a null bitmap from
	 * the calling thread. The WeChat scene goes in the message data under "model".
	 */
	private void getShareBitmap(final String url, final int model) {
		if (url != null && !url.equals("")) {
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
		} else {
			Message msg = new Message();
			msg.obj = null;
			Bundle b = new Bundle();
			b.putInt("model", model);
			msg.setData(b);
			msg.what = LOAD_BITMAP_SUCCESS;
			mHandler.sendMessage(msg);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets ShareUtils release its QQ share state.
		mShareUtils.onTencentDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the QQ SDK inside ShareUtils receives the result of its share screen.
		mShareUtils.onTencentActivityResult(requestCode,resultCode,data);

	}

	/**
	 * On failure only a line is printed, and subtitle keeps the value from the intent bundle.
	 */
	class RequestCallBackGetTopic extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException error, String msg) {
			System.out.println("请求失败");

		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			L.i(TAG, responseInfo.result);
			SearchTopic searchTopic = JsonUtil.parseJsonToBean(
					responseInfo.result, SearchTopic.class);
			// Only a reply with code 1 replaces the subtitle.
			if (searchTopic != null && searchTopic.code == 1) {
				subtitle = searchTopic.data.subtitle;
			}

		}
	}

	/**
	 * Called from the page bridge. It anchors the menu to the WebView and, unlike the header
	 * button, does not dim the window.
	 */
	public void share() {
		menuWindow = new ShareTopicPopupWindow(TopicActivity.this,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						menuWindow.dismiss();
						HashMap<String, String> map = new HashMap<String, String>();

						map.put("Url", share_url);
						if (title == null) {
							title = titleB;
						}
						map.put("title", title);
						map.put("description", subtitle);
						int id = v.getId();

						if (id == R.id.bt_share_weixin_friend) {
							ApplicationController.getInstance()
									.setWX_SHARE_FLAGCODE(1);
							if (topic_pic != null && !topic_pic.equals("")) {
								Log.e("url", topic_pic);
								getShareBitmap(topic_pic, SendMessageToWX.Req.WXSceneSession);
							} else {
								Log.e("url", "topic_pic is null");
							}
						} else if (id == R.id.bt_share_weixin_friends) {
							ApplicationController.getInstance()
									.setWX_SHARE_FLAGCODE(1);
							getShareBitmap(topic_pic, SendMessageToWX.Req.WXSceneTimeline);
						} else if (id == R.id.bt_share_qq_friend) {
							mShareUtils.ShareToQQ(map);
						} else if (id == R.id.bt_share_micro_blog) {
							TextObject to = new TextObject();
							to.text = title + "@demo官方微博" + share_url;

							mShareUtils.ShareToWeibo(savedInstanceState,to);
						} else if (id == R.id.bt_report) {
							webview.loadUrl(share_url, extraHeaders);
						}
					}

				}, false,"topic_web");

		// 显示窗口
		menuWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		menuWindow.showAtLocation((View) findViewById(R.id.webview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				0, 0); // 设置layout在PopupWindow中显示的位置
	}

	

	/**
	 * Created on the main thread in onCreate, so it handles messages on the main thread, where the
	 * share calls are made.
	 */
	public class MyHandler extends Handler {
		WeakReference<Context> mActivityReference;
		Context context;

		MyHandler(Activity activity) {
			context = activity;
			mActivityReference = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_BITMAP_SUCCESS:
				Bitmap b = (Bitmap) msg.obj;
				int model = msg.getData().getInt("model");
				
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("Url", share_url);
				// WeChat shares use this fixed title and description, not the topic's title or
				// subtitle.
				map.put("title", "我从like分享了一条有意思的内容");
				map.put("description", "新版like支持发布文字内容啦～快来试试咯～");

				// Both WeChat scenes share the same way; any other scene value recycles the
				// bitmap.
				switch (model) {
				case SendMessageToWX.Req.WXSceneSession:
					mShareUtils.ShareToWechat(model,b,map);
					break;
				case SendMessageToWX.Req.WXSceneTimeline:
					mShareUtils.ShareToWechat(model,b,map);
					break;
				default:
					b.recycle();
					break;
				}

				break;
			}
		}
	}
	
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Page timing for analytics starts here and ends in onPause.
	    MobclickAgent.onPageStart("TopicActivity"); //统计页面
	    MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("TopicActivity"); 
	    MobclickAgent.onPause(this);
	}
}
