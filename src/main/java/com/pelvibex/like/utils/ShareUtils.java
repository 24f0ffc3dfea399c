package com.pelvibex.like.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.pelvibex.like.bean.ShareEvent;
import com.pelvibex.like.wbapi.AccessTokenKeeper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

import de.greenrobot.event.EventBus;

/**
 * Sharing of one screen to WeChat, QQ, Qzone and Weibo, and the Weibo sign-in that sharing
 * needs. The share map holds "Url" (the page shared), "title", "description", and for a
 * published photo "URL" (its picture online), "path" (the local file) and "status" (the Weibo
 * text).
 *
 * After a publish, the screens open the first chosen target and the ShareEvent singleton records
 * the others (getQQ, getQZONE, getWB). When a QQ or Qzone share ends, the next chosen target is
 * asked for by posting the event with its OnResp set to 1, in the order QQ, Qzone, Weibo.
 */
public class ShareUtils {

	private static final String TAG = "ShareUtils";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String WEIBO_REDIRECT_URL = "http://www.photoapp.example";
	private static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog,invitation_write";
	/** WeChat refuses thumbnails of 32 KB and more. */
	private static final int WX_THUMB_LIMIT = 32 * 1024;

	private Activity activity;
	private Tencent mTencent;
	private IWXAPI api;
	private IWeiboShareAPI mWeiboShareAPI;
	/** Set by WeiBoAuth; null until then. */
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	/** True while a QQ (or Qzone) share waits for its result. */
	private boolean qq_flag;
	private boolean qzone_flag;

	public ShareUtils(Activity activity) {
		this.activity = activity;
		mTencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
		api = WXAPIFactory.createWXAPI(activity, ConstantsLike.WEIXIN_APP_ID, false);
		api.registerApp(ConstantsLike.WEIXIN_APP_ID);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, WEIBO_APP_KEY);
		mWeiboShareAPI.registerApp();
	}

	/**
	 * Shares the page map["Url"] with its title and description to a WeChat chat (model 0) or
	 * the moments timeline (model 1); bmp, when given, becomes the thumbnail (bmp itself is left
	 * as it is).
	 */
	public void ShareToWechat(int model, Bitmap bmp, HashMap<String, String> map) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = map.get("Url");
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = map.get("title");
		msg.description = map.get("description");
		if (bmp != null && !bmp.isRecycled()) {
			Bitmap thumb = bmp;
			while (thumb.getByteCount() >= WX_THUMB_LIMIT) {
				Bitmap smaller = BitmapUtils.getBitmap(thumb, 1);
				if (thumb != bmp) {
					thumb.recycle();
				}
				thumb = smaller;
			}
			msg.thumbData = Util.bmpToByteArray(thumb, thumb != bmp);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = model;
		if (!api.sendReq(req)) {
			Log.e(TAG, "WeChat share not sent");
		}
	}

	/** Shares the page map["Url"] to a QQ friend, with the post's picture when the map has one. */
	public void ShareToQQ(HashMap<String, String> map) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", map.get("title"));
		params.putString("summary", map.get("description"));
		params.putString("targetUrl", map.get("Url"));
		String image = image(map);
		if (image != null) {
			if (image.startsWith("http")) {
				params.putString("imageUrl", image);
			} else {
				params.putString("imageLocalUrl", image);
			}
		}
		params.putString("appName", "Like");
		qq_flag = true;
		mTencent.shareToQQ(activity, params, qqShareListener);
	}

	/** Shares the page map["Url"] to Qzone, with the post's picture online when there is one. */
	public void shareToQzone(HashMap<String, String> map) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", map.get("title"));
		params.putString("summary", map.get("description"));
		params.putString("targetUrl", map.get("Url"));
		ArrayList<String> images = new ArrayList<String>();
		String image = image(map);
		if (image != null && image.startsWith("http")) {
			images.add(image);
		}
		params.putStringArrayList("imageUrl", images);
		qzone_flag = true;
		mTencent.shareToQzone(activity, params, qzoneShareListener);
	}

	/** The picture of the share: the one online, else the local file or avatar. */
	private static String image(HashMap<String, String> map) {
		if (map.get("URL") != null) {
			return map.get("URL");
		}
		return map.get("avatar");
	}

	/**
	 * Posts a published photo to Weibo with the stored token: map["status"] as the text and the
	 * local picture map["path"] as the image.
	 */
	public void OpenApiShareToWeibo(HashMap<String, String> map) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = map.get("status") != null ? map.get("status") : map.get("title");
		weiboMessage.textObject = textObject;
		if (map.get("path") != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(map.get("path"));
			if (bitmap != null) {
				ImageObject imageObject = new ImageObject();
				imageObject.setImageObject(bitmap);
				weiboMessage.imageObject = imageObject;
			}
		}
		sendToWeibo(weiboMessage);
	}

	/**
	 * Shares the text to Weibo. When the screen is re-created (savedInstanceState not null), the
	 * Weibo answer its intent may carry goes to the screen first.
	 */
	public void ShareToWeibo(Bundle savedInstanceState, TextObject textObject) {
		if (savedInstanceState != null && activity instanceof IWeiboHandler.Response) {
			mWeiboShareAPI.handleWeiboResponse(activity.getIntent(), (IWeiboHandler.Response) activity);
		}
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = textObject;
		sendToWeibo(weiboMessage);
	}

	private void sendToWeibo(WeiboMultiMessage weiboMessage) {
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		AuthInfo authInfo = new AuthInfo(activity, WEIBO_APP_KEY, WEIBO_REDIRECT_URL, WEIBO_SCOPE);
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity.getApplicationContext());
		mWeiboShareAPI.sendRequest(activity, request, authInfo, accessToken.getToken(), weiboAuthListener);
	}

	/** Signs in to Weibo; a new token is stored for the next shares. */
	public void WeiBoAuth() {
		mAuthInfo = new AuthInfo(activity, WEIBO_APP_KEY, WEIBO_REDIRECT_URL, WEIBO_SCOPE);
		mSsoHandler = new SsoHandler(activity, mAuthInfo);
		mSsoHandler.authorize(weiboAuthListener);
	}

	public AuthInfo getmAuthInfo() {
		return mAuthInfo;
	}

	/** The Weibo sign-in result from the screen's onActivityResult. */
	public void onActivityResultForWeibo(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public boolean getqq_flag() {
		return qq_flag;
	}

	public boolean getqzone_flag() {
		return qzone_flag;
	}

	/** The QQ or Qzone result from the screen's onActivityResult. */
	public void onTencentActivityResult(int requestCode, int resultCode, Intent data) {
		Tencent.onActivityResultData(requestCode, resultCode, data, qzone_flag ? qzoneShareListener : qqShareListener);
	}

	public void onTencentDestroy() {
		mTencent.releaseResource();
	}

	private final WeiboAuthListener weiboAuthListener = new WeiboAuthListener() {

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(values);
			if (newToken != null && !"".equals(newToken.getToken())) {
				AccessTokenKeeper.writeAccessToken(activity.getApplicationContext(), newToken);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.e(TAG, "Weibo: " + e.getMessage());
			Toast.makeText(activity.getApplicationContext(), "微博分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}
	};

	private final IUiListener qqShareListener = new ShareEndListener() {
		@Override
		void onEnd() {
			qq_flag = false;
			ShareEvent event = ShareEvent.getInstance();
			event.setQQ_OnResp(0);
			if (event.getQZONE() == 1) {
				next(event, true);
			} else {
				next(event, false);
			}
		}
	};

	private final IUiListener qzoneShareListener = new ShareEndListener() {
		@Override
		void onEnd() {
			qzone_flag = false;
			ShareEvent event = ShareEvent.getInstance();
			event.setQZONE_OnResp(0);
			next(event, false);
		}
	};

	/**
	 * Asks for the next chosen target of a publish share (Qzone when toQzone, else Weibo); the
	 * publish share ends when none is left.
	 */
	private void next(ShareEvent event, boolean toQzone) {
		if (!event.Share_Flag) {
			return;
		}
		if (toQzone) {
			event.setQZONE_OnResp(1);
		} else if (event.getWB() == 1) {
			event.setWB_OnResp(1);
		} else {
			event.Share_Flag = false;
			return;
		}
		EventBus.getDefault().post(event);
		event.setQZONE_OnResp(0);
		event.setWB_OnResp(0);
		if (!toQzone) {
			event.Share_Flag = false;
		}
	}

	/** A QQ or Qzone share has ended, whatever its outcome. */
	private abstract class ShareEndListener implements IUiListener {

		abstract void onEnd();

		@Override
		public void onComplete(Object response) {
			onEnd();
		}

		@Override
		public void onError(UiError e) {
			Log.e(TAG, "QQ: " + e.errorMessage);
			onEnd();
		}

		@Override
		public void onCancel() {
			onEnd();
		}
	}
}
