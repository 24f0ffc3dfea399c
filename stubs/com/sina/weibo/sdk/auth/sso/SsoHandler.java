// Stand-in for the Weibo sign-in SDK: authorisation through the Weibo client. No Weibo client
// is installed here, so authorize fails at once (onWeiboException on the main looper) and no
// authorisation result ever comes back through onActivityResult.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException("Weibo client is not installed"));
			}
		});
	}

	/** Hands an authorisation result to the listener of authorize; none arrives here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
