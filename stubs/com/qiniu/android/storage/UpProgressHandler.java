// Stand-in for the Qiniu cloud-upload SDK: told on the main looper how much of an upload has
// been sent, percent running from 0 to 1.
package com.qiniu.android.storage;

public interface UpProgressHandler {

	void progress(String key, double percent);
}
