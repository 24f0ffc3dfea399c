// Stand-in for the Qiniu cloud-upload SDK: told on the main looper when an upload ends.
// response is the backend's JSON answer ({"key":..,"hash":..}) when info.isOK(), else null.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

	void complete(String key, ResponseInfo info, JSONObject response);
}
