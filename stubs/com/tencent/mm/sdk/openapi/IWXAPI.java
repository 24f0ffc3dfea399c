// Stand-in for the WeChat share SDK: the API of an app id. No WeChat client is installed here:
// registering and sending both answer false.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

	/** false: there is no WeChat client to register with. */
	boolean registerApp(String appId);

	/** false: the request could not be handed to a WeChat client. */
	boolean sendReq(SendMessageToWX.Req req);
}
