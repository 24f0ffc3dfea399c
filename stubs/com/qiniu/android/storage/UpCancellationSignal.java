// Stand-in for the Qiniu cloud-upload SDK: asked while an upload is sent whether to stop it.
package com.qiniu.android.storage;

public interface UpCancellationSignal {

	boolean isCancelled();
}
