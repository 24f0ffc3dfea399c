// Stand-in for the Umeng update service: the details of a newer version. No update server is
// reached here, so there is never one to describe.
package com.umeng.update;

public class UpdateResponse {

	public boolean hasUpdate;
}
