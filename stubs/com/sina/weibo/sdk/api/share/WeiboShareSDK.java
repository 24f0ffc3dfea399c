// Stand-in for the Weibo share SDK: makes the share API of an app key. No Weibo client is
// installed here, so the API registers nothing, receives no answers and fails every request
// (logged under "WeiboShareSDK", then onWeiboException on the main looper).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new NoClientShareAPI(appKey);
	}

	private static class NoClientShareAPI implements IWeiboShareAPI {

		private final String appKey;

		NoClientShareAPI(String appKey) {
			this.appKey = appKey;
		}

		@Override
		public boolean registerApp() {
			return false;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			return false;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
				String token, final WeiboAuthListener listener) {
			Log.w("WeiboShareSDK", "sendRequest " + request.transaction + ": no Weibo client installed");
			if (listener != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onWeiboException(new WeiboException("Weibo client is not installed (app key "
								+ appKey + ")"));
					}
				});
			}
			return false;
		}
	}
}
