/*
 * Shows a web page in a WebView with JavaScript enabled, taking the page address from the 'url'
 * entry of the 'banner' intent bundle, and lets the user share it. The page title reported by the
 * WebView fills the header and is kept in titleB, so a share uses whatever title has arrived by
 * then. The right header button opens a ShareTopicPopupWindow whose items either reload the page
 * or pass a map of url, title and empty description to ShareUtils for WeChat, QQ or Weibo. The
 * window is dimmed while the popup is shown.
 */
package com.pelvibex.like.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvibex.like.BuildConfig;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.ui.ShareTopicPopupWindow;
import com.pelvibex.like.utils.ShareUtils;
import com.sina.weibo.sdk.api.TextObject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class BannerActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "BannerActivity";
	private WebView webview;
	private TextView topic_title;
	private ImageButton topic_bt_left;
	private ImageButton topic_bt_right;
	private String url;
	private String titleB;
	private ShareTopicPopupWindow menuWindow;
	private ShareUtils mShareUtils;
	/**
	 * Kept from onCreate because the Weibo share call needs the activity's saved state bundle.
	 */
	private Bundle savedInstanceState;

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		mShareUtils = new ShareUtils(BannerActivity.this);
		this.savedInstanceState  = savedInstanceState;
		webview = (WebView) findViewById(R.id.webview);
		topic_title = (TextView) findViewById(R.id.topic_title);
		topic_bt_left = (ImageButton) findViewById(R.id.topic_bt_left);
		topic_bt_right = (ImageButton) findViewById(R.id.topic_bt_right);
		topic_bt_left.setOnClickListener(this);
		topic_bt_right.setOnClickListener(this);
		// The starting intent must carry a 'banner' bundle that holds a 'url' string.
		Bundle data = getIntent().getBundleExtra("banner");
		url = data.getString("url");
		webview.loadUrl(url);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		// BuildConfig.DEBUG is false, so remote WebView debugging is never switched on here; the
		// version check guards an API that only exists from KitKat on.
		if(BuildConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		WebChromeClient chromeClient = new WebChromeClient()
		{
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				topic_title.setText(title);
				titleB = title;
			}
		};
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(chromeClient);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topic_bt_left:
			finish();
			break;
		case R.id.topic_bt_right:
			menuWindow = new ShareTopicPopupWindow(BannerActivity.this, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 menuWindow.dismiss();
					 // titleB is still null if the page has not reported a title yet, and it goes
					 // into the map and the Weibo text in that state.
					 HashMap<String, String> map = new HashMap<String, String>();
					 Log.e("分享参数：", "title="+titleB+ " Url="+url);
					 map.put("Url", url);
					 map.put("title", titleB);
					 map.put("description","");
			            switch (v.getId()) {   
						case R.id.bt_report:
							webview.loadUrl(url);
							break;
						case R.id.bt_share_weixin_friend:
							// Both WeChat paths set the flag to 1 on the application singleton
							// before handing the map to ShareUtils.
							ApplicationController.getInstance().setWX_SHARE_FLAGCODE(1);
							// 0: WeChat chat session
							mShareUtils.ShareToWechat(SendMessageToWX.Req.WXSceneSession, null, map);
							break;
						case R.id.bt_share_weixin_friends:
							ApplicationController.getInstance().setWX_SHARE_FLAGCODE(1);
							// 1: WeChat moments timeline
							mShareUtils.ShareToWechat(SendMessageToWX.Req.WXSceneTimeline, null, map);
							break;
						case R.id.bt_share_qq_friend:
							mShareUtils.ShareToQQ(map);
							break;
						case R.id.bt_share_micro_blog:
							TextObject textObject = new TextObject();
							// Weibo gets a plain text object: the title, a fixed mention string,
							// then the url, joined with no separator.
							textObject.text = titleB+"@like官方微博"+url;
							mShareUtils.ShareToWeibo(savedInstanceState,textObject);
							break;
			            default:   
			                  break;   
			            }  
				}
			}, false,"topic_web");
			menuWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
			menuWindow.showAtLocation(v, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			// Dims the window to 70% opacity while the popup is open; the dismiss listener below
			// restores full opacity however the popup is closed.
			WindowManager.LayoutParams lp=getWindow().getAttributes();
			lp.alpha=0.7f;
			getWindow().setAttributes(lp);
			menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp=getWindow().getAttributes();
					lp.alpha=1f;
					getWindow().setAttributes(lp);
				}
			});
			break;

		default:
			break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BannerActivity");
        MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BannerActivity");
		MobclickAgent.onPause(this);
	}

}
