// Stand-in for the Weibo share SDK: the share API of an app key. No Weibo client is installed
// here: registering fails, no answer ever arrives in an intent, and a share request fails
// through the listener's onWeiboException.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {

	/** false: there is no Weibo client to register with. */
	boolean registerApp();

	/** Hands a Weibo answer carried by intent to handler; false when intent carries none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

	/** false when the request can't be sent; listener then hears why on the main looper. */
	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
			String token, WeiboAuthListener listener);
}
