/*
 * Process-wide Application that sets up JPush, publishes itself as a static singleton, and in the
 * main or 'io.rong.push' process opens the RongIM connection. The IM token is cached through
 * ShareUtil under 'IM_TOKEN'. When that cache is empty, the token is fetched from the server with
 * the cached 'SESSION_TOKEN', saved and used to connect, and a connection status listener repeats
 * the same fetch-or-reuse logic whenever the link is lost. It also carries small shared UI state,
 * keeps a list of registered activities for exit(), and lazily owns one Volley request queue whose
 * requests are tagged for bulk cancellation.
 */
package com.pelvibex.like.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.domain.IMToken;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

import java.util.LinkedList;
import java.util.List;

public class ApplicationController extends Application {

	/**
	 * Log or request TAG
	 */
	public static final String TAG = "VolleyPatterns";

	/**
	 * Global request queue for Volley
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Set to 1 by BannerActivity just before a WeChat share; it is held only in memory, so it
	 * starts again at 0 in a new process.
	 */
	private int WX_SHARE_FLAGCODE  = 0;
	public boolean isForeground = false;
	private List<Activity> activityList = new LinkedList<Activity>();

	public boolean getIsForeground() {
		return isForeground;
	}

	public void setForeground(boolean isForeground) {
		this.isForeground = isForeground;
	}

	public void setWX_SHARE_FLAGCODE(int wX_SHARE_FLAGCODE) {
		WX_SHARE_FLAGCODE = wX_SHARE_FLAGCODE;
	}

	public int getWX_SHARE_FLAGCODE() {
		return WX_SHARE_FLAGCODE;
	}

	/**
	 * These heights are persisted through ShareUtil rather than held in fields, so they outlive
	 * the process; both getters return 0 before any value has been saved.
	 */
	public void setH_height(int h_height) {
		ShareUtil.saveIntData(getApplicationContext(), "h_height", h_height);
	}

	public void setH_measure(int h_measure) {
		ShareUtil.saveIntData(getApplicationContext(), "h_measure", h_measure);
	}

	/**
	 * @return 获得测量高度
	 */
	public int getH_measure() {
		return ShareUtil.getIntData(getApplicationContext(), "h_measure", 0);
	}

	public int getH_height() {
		return ShareUtil.getIntData(getApplicationContext(), "h_height", 0);
	}

	/**
	 * A singleton instance of the application class for easy access in other
	 * places
	 */
	private static ApplicationController sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		// Assigned before connect() runs, so code reached from the connect callbacks can already
		// obtain the instance through getInstance().
		sInstance = this;
		// getCurProcessName returns null when the pid is not listed; both equals calls are then
		// false and this process opens no connection.
		if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
			connect(); 
			Log.i(TAG, "初始化执行了");
		}
		// Runs in every process, unlike connect(), so the push message listener is registered even
		// where no IM connection is opened.
		RongIMClient.getInstance();
		RongIMClient.setOnReceivePushMessageListener(new MyReceivePushMessageListener());
	}
	class MyReceivePushMessageListener implements RongIMClient.OnReceivePushMessageListener {

		@Override
		public boolean onReceivePushMessage(PushNotificationMessage message) {
			return false;
		}

	}
	private void connect() {
		RongIM.init(getApplicationContext());
		// An empty cached token means either none was ever stored or a previous connect reported
		// it incorrect and cleared it.
		if (ShareUtil.getStringData(getApplicationContext(), "IM_TOKEN",
				"").length() == 0) {
			String mUserName = ShareUtil.getStringData(getApplicationContext(),
					"SESSION_TOKEN", "");
			// A failed token request is ignored and leaves the cache empty.
			ServerFunction.getIMToken(mUserName, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					IMToken mIMToken = JsonUtil.parseJsonToBean(
							responseInfo.result, IMToken.class);
					if (mIMToken != null) {
						// Only code 1 counts as success; any other code, or a body that JsonUtil
						// cannot turn into an IMToken, leaves the cache empty and skips
						// connecting.
						if (mIMToken.code == 1) {
							String imtoken = mIMToken.data.imtoken;
							ShareUtil.saveStringData(
									getApplicationContext(), "IM_TOKEN",
									imtoken);
							Log.i(TAG, "imtoken:" + imtoken);
							RongIM.connect(imtoken,
									new RongIMClient.ConnectCallback() {

										@Override
										public void onError(RongIMClient.ErrorCode errorCode) {
											Log.i(TAG, "onerror");
										}

										@Override
										public void onSuccess(String userId) {
											Log.i(TAG, "onSuccess");
										}

										@Override
										public void onTokenIncorrect() {
											Log.i(TAG,
													"onTokenIncorrect");
										}

									});
						}
					}

				}
			});


		} else {
			RongIM.connect(ShareUtil.getStringData(
					getApplicationContext(), "IM_TOKEN", ""),
					new RongIMClient.ConnectCallback() {

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							Log.i(TAG,
									"ErrorCode");
						}

						@Override
						public void onSuccess(String userId) {
							Log.i(TAG, "onSuccess");
						}

						@Override
						public void onTokenIncorrect() {
							Log.i(TAG, "onTokenIncorrect");
							// Clearing the cache makes the next attempt, including the reconnect
							// in the status listener below, fetch a fresh token from the server.
							ShareUtil.saveStringData(getApplicationContext(), "IM_TOKEN", "");
						}

					});
		}
		// Reconnect when the IM connection drops
		RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
			
			@Override
			public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
				// Only these three statuses trigger a reconnect; every other status change is
				// ignored.
				if(status==RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED || status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT || status == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE ){
					Log.i(TAG, "reconnect"+status.getValue());
					if (ShareUtil.getStringData(getApplicationContext(), "IM_TOKEN",
							"").length() == 0) {
						String mUserName = ShareUtil.getStringData(getApplicationContext(),
								"SESSION_TOKEN", "");
						ServerFunction.getIMToken(mUserName, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {

							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								IMToken mIMToken = JsonUtil.parseJsonToBean(
										responseInfo.result, IMToken.class);
								// Same success check as in connect(), folded into one condition.
								if (mIMToken != null && mIMToken.code == 1) {
									String imtoken = mIMToken.data.imtoken;
									ShareUtil.saveStringData(
											getApplicationContext(), "IM_TOKEN",
											imtoken);
									Log.i(TAG, "imtoken:" + imtoken);
									RongIM.connect(imtoken,
											new RongIMClient.ConnectCallback() {

												@Override
												public void onError(RongIMClient.ErrorCode errorCode) {
													Log.i(TAG, "onerror");
												}

												@Override
												public void onSuccess(String userId) {
													Log.i(TAG, "onSuccess");
												}

												@Override
												public void onTokenIncorrect() {
													Log.i(TAG,
															"onTokenIncorrect");
												}

											});
								}

							}
						});


					} else {
						RongIM.connect(ShareUtil.getStringData(
								getApplicationContext(), "IM_TOKEN", ""),
								new RongIMClient.ConnectCallback() {

									@Override
									public void onError(RongIMClient.ErrorCode errorCode) {
										Log.i(TAG,
												"onError"+errorCode.getValue());
									}

									@Override
									public void onSuccess(String userId) {
										Log.i(TAG, "onSuccess");
									}

									@Override
									public void onTokenIncorrect() {
										Log.i(TAG, "onTokenIncorrect");
										ShareUtil.saveStringData(getApplicationContext(), "IM_TOKEN", "");
									}

								});
					}

				}
			}
		});
		
	}

	/**
	 * Finds this process's name by matching its pid against the running app processes; returns
	 * null when no entry matches.
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();   
		ActivityManager activityManager = (ActivityManager) context       
				.getSystemService(Context.ACTIVITY_SERVICE);   
		for(ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()){   
			if(appProcess.pid == pid){   
				return appProcess.processName;   
			}   
		}   
		return null;

	}
	/**
	 * @return ApplicationController singleton instance
	 */
	public static synchronized ApplicationController getInstance() {
		// Returns null until onCreate has run.
		return sInstance;
	}

	/**
	 * Registered activities stay in the list for the life of the process, and exit() finishes each
	 * of them.
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Close all the 'activity'
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// After the activities are finished, the whole process is terminated with status 0.
		System.exit(0);
	}
	/**
	 * @return The Volley Request queue, the queue will be created if it is null
	 */
	public RequestQueue getRequestQueue() {
		// lazy initialize the request queue, the queue instance will be
		// created when it is accessed for the first time
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return mRequestQueue;
	}

	/**
	 * Adds the specified request to the global queue, if tag is specified then
	 * it is used else Default TAG is used.
	 * 
	 * @param req
	 * @param tag
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

		VolleyLog.d("Adding request to queue: %s", req.getUrl());

		// A null or empty tag was replaced by TAG above, so these requests are cancelled together
		// with those added through the one-argument overload.
		getRequestQueue().add(req);
	}

	/**
	 * Adds the specified request to the global queue using the Default TAG.
	 * 
	 * @param req
	 */
	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);

		getRequestQueue().add(req);
	}

	/**
	 * Cancels all pending requests by the specified TAG, it is important to
	 * specify a TAG so that the pending/ongoing requests can be cancelled.
	 * 
	 * @param tag
	 */
	public void cancelPendingRequests(Object tag) {
		// Before the queue has been created there are no requests to cancel, so the call does
		// nothing.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
}
