// Stand-in for the Weibo share SDK: a share message of text and image parts.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public ImageObject imageObject;
}
