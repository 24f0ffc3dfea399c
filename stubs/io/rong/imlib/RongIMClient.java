// Stand-in for the RongCloud IM service's client: no IM server is reached here. It keeps a
// connection state (a non-empty token connects; the service knows the user only by that token,
// which it also reports as the user id) and, per connected user, a blacklist that needs a
// connection like the service's. Callbacks run at once on the calling thread.
package io.rong.imlib;

import android.content.Context;

import io.rong.notification.PushNotificationMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RongIMClient {

	/** The service's blacklists, by user (token); they outlive a client start. */
	private static final Map<String, Set<String>> BLACKLISTS = new HashMap<String, Set<String>>();

	private static RongIMClient sInstance;

	private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	private String token;
	private ConnectionStatusListener connectionStatusListener;
	private OnReceivePushMessageListener onReceivePushMessageListener;

	private RongIMClient() {
	}

	/** Starts the client afresh, disconnected and with no listeners, as a new process would. */
	public static synchronized void init(Context context) {
		sInstance = new RongIMClient();
	}

	public static synchronized RongIMClient getInstance() {
		if (sInstance == null) {
			sInstance = new RongIMClient();
		}
		return sInstance;
	}

	public static void connect(String token, ConnectCallback callback) {
		RongIMClient client = getInstance();
		if (token == null || token.length() == 0) {
			if (callback != null) {
				callback.onTokenIncorrect();
			}
			return;
		}
		client.token = token;
		client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
		if (callback != null) {
			callback.onSuccess(token);
		}
	}

	public static void setConnectionStatusListener(ConnectionStatusListener listener) {
		getInstance().connectionStatusListener = listener;
	}

	public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
		getInstance().onReceivePushMessageListener = listener;
	}

	public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return status;
	}

	public void getBlacklistStatus(String userId, ResultCallback<BlacklistStatus> callback) {
		Set<String> blacklist = blacklist();
		if (blacklist == null) {
			callback.onError(ErrorCode.NOT_CONNECTED);
		} else {
			callback.onSuccess(blacklist.contains(userId) ? BlacklistStatus.IN_BLACK_LIST
					: BlacklistStatus.NOT_IN_BLACK_LIST);
		}
	}

	public void addToBlacklist(String userId, OperationCallback callback) {
		Set<String> blacklist = blacklist();
		if (blacklist == null) {
			callback.onError(ErrorCode.NOT_CONNECTED);
		} else {
			blacklist.add(userId);
			callback.onSuccess();
		}
	}

	public void removeFromBlacklist(String userId, OperationCallback callback) {
		Set<String> blacklist = blacklist();
		if (blacklist == null) {
			callback.onError(ErrorCode.NOT_CONNECTED);
		} else {
			blacklist.remove(userId);
			callback.onSuccess();
		}
	}

	private Set<String> blacklist() {
		if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
			return null;
		}
		synchronized (BLACKLISTS) {
			Set<String> blacklist = BLACKLISTS.get(token);
			if (blacklist == null) {
				blacklist = new HashSet<String>();
				BLACKLISTS.put(token, blacklist);
			}
			return blacklist;
		}
	}

	private void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
		status = newStatus;
		if (connectionStatusListener != null) {
			connectionStatusListener.onChanged(newStatus);
		}
	}

	public enum ErrorCode {
		NOT_CONNECTED(-1, "not connected");

		private final int value;
		private final String message;

		ErrorCode(int value, String message) {
			this.value = value;
			this.message = message;
		}

		public int getValue() {
			return value;
		}

		public String getMessage() {
			return message;
		}
	}

	public enum BlacklistStatus {
		IN_BLACK_LIST(0), NOT_IN_BLACK_LIST(1);

		private final int value;

		BlacklistStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public interface ConnectionStatusListener {

		void onChanged(ConnectionStatus status);

		enum ConnectionStatus {
			CONNECTED(0), DISCONNECTED(1), KICKED_OFFLINE_BY_OTHER_CLIENT(2), NETWORK_UNAVAILABLE(3);

			private final int value;

			ConnectionStatus(int value) {
				this.value = value;
			}

			public int getValue() {
				return value;
			}
		}
	}

	public interface OnReceivePushMessageListener {
		/** @return true when the app has shown the notification itself */
		boolean onReceivePushMessage(PushNotificationMessage message);
	}

	public abstract static class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public abstract static class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	public abstract static class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}
}
