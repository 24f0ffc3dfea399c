package com.pelvibex.like.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.activity.MainActivity;
import com.pelvibex.like.domain.UnreadCounts;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;

/**
 * Polls the server for the unread notifications while MainActivity runs (it starts and stops
 * this service) and hands their sum (likes, comments, follows and marks) to
 * MainActivity.mHandlerForService as a SERVICE_MESSAGE with the count as an Integer obj, which
 * shows or hides the badge of the message tab.
 */
public class PushMessageService extends Service {

	private static final String TAG = "PushMessageService";
	/** Time between two polls. */
	static final long INTERVAL = 30 * 1000;

	private final Handler handler = new Handler();

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			ServerFunction.getUnread(ShareUtil.getStringData(getApplicationContext(), "SESSION_TOKEN", ""),
					new RequestCallBackUnread());
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start polls at once and keeps one schedule.
		handler.removeCallbacks(poll);
		handler.post(poll);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(poll);
		super.onDestroy();
	}

	class RequestCallBackUnread extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			L.i(TAG, responseInfo.result);
			UnreadCounts unread = JsonUtil.parseJsonToBean(responseInfo.result, UnreadCounts.class);
			if (unread == null || unread.code != 1 || unread.data == null || unread.data.count == null) {
				return;
			}
			UnreadCounts.DataEntity.CountEntity count = unread.data.count;
			Handler target = MainActivity.mHandlerForService;
			if (target != null) {
				Message msg = target.obtainMessage(MainActivity.SERVICE_MESSAGE,
						Integer.valueOf(count.like + count.comment + count.follow + count.mark));
				target.sendMessage(msg);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			L.i(TAG, "getUnread: " + msg);
		}
	}
}
