// Stand-in for the Weibo share SDK: the Weibo client's answer to a share request (errCode is
// one of WBConstants.ErrorCode). No Weibo client runs here, so none is ever delivered.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
}
