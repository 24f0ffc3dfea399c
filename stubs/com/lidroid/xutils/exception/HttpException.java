// Stand-in for the xUtils HTTP client: the error that reaches RequestCallBack.onFailure (an I/O
// error, or an answer outside 2xx with its status in the message).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
