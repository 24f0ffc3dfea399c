// Stand-in for the Weibo share SDK: the text part of a share message. No Weibo client runs here.
package com.sina.weibo.sdk.api;

public class TextObject {

	public String text;
}
