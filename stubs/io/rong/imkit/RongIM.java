// Stand-in for the RongCloud IM kit: starts the IM client, connects it, keeps the user info
// the app hands it, and opens a conversation as the kit does, by a view Intent on
// rong://<package>/conversation/<type>?targetId=...&title=... (the app's ConversationActivity
// reads targetId from it). No IM server is reached here.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongIM {

	private static RongIM sInstance;
	private static UserInfoProvider sUserInfoProvider;
	private static ConversationBehaviorListener sConversationBehaviorListener;

	private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();

	private RongIM() {
	}

	public static synchronized void init(Context context) {
		RongIMClient.init(context);
		sInstance = new RongIM();
	}

	public static synchronized RongIM getInstance() {
		if (sInstance == null) {
			sInstance = new RongIM();
		}
		return sInstance;
	}

	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		RongIMClient.connect(token, callback);
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		sUserInfoProvider = provider;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		sConversationBehaviorListener = listener;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		synchronized (userInfoCache) {
			userInfoCache.put(userInfo.getUserId(), userInfo);
		}
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId,
			String title) {
		Uri uri = new Uri.Builder().scheme("rong").authority(context.getApplicationInfo().packageName)
				.appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage(context.getPackageName());
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Asked by the conversation screens for the name and portrait of a user. */
	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	/** Told when a user's portrait in a conversation is tapped; true means the app handled it. */
	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);
	}
}
