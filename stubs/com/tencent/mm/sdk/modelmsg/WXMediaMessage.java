// Stand-in for the WeChat share SDK: a share message (title, description, thumbnail and the
// shared object). No WeChat client runs here.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** What a message shares: an image or a web page. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
