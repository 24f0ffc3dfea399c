// Stand-in for the WeChat share SDK: makes the API of an app id. No WeChat client is installed
// here, so registering and every share request answer false and nothing is sent (each request
// is logged under "WXAPI").
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.w("WXAPI", "sendReq " + req.transaction + " (scene " + req.scene + "): no WeChat client installed");
				return false;
			}
		};
	}
}
