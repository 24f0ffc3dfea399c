// Stand-in for the QQ connect SDK: no QQ client is installed here. A share fails at once
// (logged under "Tencent", then onError on the main looper), and no QQ result ever comes back
// through onActivityResult.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Tencent {

	/** The code of the error a share reports when there is no QQ client. */
	private static final int ERROR_NOT_INSTALLED = -1;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		Log.w("Tencent", "shareToQQ " + params + ": no QQ client installed");
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ client is not installed", "app id " + appId));
			}
		});
	}

	public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
		shareToQQ(activity, params, listener);
	}

	/** Hands a QQ result to listener; false: this result is not one from QQ. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	public void releaseResource() {
	}
}
