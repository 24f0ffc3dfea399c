// Stand-in for the Qiniu cloud-upload SDK: the outcome of an upload, made by the stand-in
// UploadManager from the HTTP answer of the backend replacement. statusCode is the HTTP status,
// or one of the negative codes below when no answer was had.
package com.qiniu.android.http;

public class ResponseInfo {

	/** No answer: the connection failed or broke. */
	public static final int NetworkError = -1;
	/** The upload was cancelled through its UpCancellationSignal. */
	public static final int Cancelled = -2;
	/** The file to upload could not be read. */
	public static final int FileError = -3;
	/** No data or no token was given. */
	public static final int InvalidArgument = -4;

	public final int statusCode;
	/** Why the upload failed, or null when it succeeded. */
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{ResponseInfo statusCode:" + statusCode + ", error:" + error + "}";
	}
}
