/*
 * Hosts a chat with one user, whose id comes from the targetId query parameter of the launching
 * intent's data URI. onCreate reads that id, asks the server for the partner's profile to set the
 * title, and, if RongIM is not connected, connects using the cached IM token or first fetches and
 * caches one. It then registers a user-info provider that fills RongIM's cache from the server and
 * wires the back and blacklist buttons. Without intent data it returns before any of this, so the
 * buttons get no listeners.
 */
package com.pelvibex.like.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.domain.IMToken;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class ConversationActivity extends FragmentActivity implements
		View.OnClickListener {

	protected static final String TAG = "ConversationActivity";
	private String title;
	private String mTargetId;
	private ImageButton im_bt_left;
	private ImageButton im_bt_right;
	private TextView im_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		initView();
		Intent intent = getIntent();
		// Returning here skips the title request, the IM connection, the provider and the button
		// listeners.
		if (intent == null || intent.getData() == null) {
			return;
		}
		// 获取targetId
		mTargetId = intent.getData().getQueryParameter("targetId");
		// 请求用户title
		initData();
		// 加入IM连接
		RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus = RongIMClient
				.getInstance().getCurrentConnectionStatus();
		// A connection is attempted only when the client reports a status other than CONNECTED, so
		// opening a chat while connected reuses the existing session.
		if (connectionStatus != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
			// An empty cached IM token means none is saved, so one is fetched from the server
			// before connecting.
			if (ShareUtil.getStringData(getApplicationContext(), "IM_TOKEN", "")
					.length() == 0) {
				ServerFunction.getIMToken(ShareUtil.getStringData(
						getApplicationContext(), "SESSION_TOKEN", ""),
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								IMToken imToken = JsonUtil.parseJsonToBean(
										responseInfo.result, IMToken.class);
								// The token is saved before connecting, so later openings take the
								// cached-token branch below.
								if (imToken != null && imToken.code == 1) {
									String imtoken = imToken.data.imtoken;
									ShareUtil.saveStringData(
											getApplicationContext(),
											"IM_TOKEN", imtoken);
									Log.i(TAG, "imtoken:" + imtoken);
									RongIM.connect(imtoken,
											new RongIMClient.ConnectCallback() {
												@Override
												public void onError(RongIMClient.ErrorCode arg0) {
													Log.i(TAG, "onerror");
												}

												@Override
												public void onSuccess(
														String arg0) {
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

							@Override
							public void onFailure(HttpException error,
									String msg) {
							}
						});
			} else {
				// This branch connects right away with the cached token and makes no server
				// request.
				RongIM.connect(
						ShareUtil.getStringData(getApplicationContext(),
								"IM_TOKEN", ""), new RongIMClient.ConnectCallback() {
							@Override
							public void onError(RongIMClient.ErrorCode arg0) {
								Log.i(TAG, "ErrorCode");
							}

							@Override
							public void onSuccess(String arg0) {
								Log.i(TAG, "onSuccess");
							}

							@Override
							public void onTokenIncorrect() {
								Log.i(TAG, "onTokenIncorrect");
								// Clearing the cached token on rejection makes the next opening
								// fetch a new one from the server.
								ShareUtil.saveStringData(getApplicationContext(),
										"IM_TOKEN", "");
							}
						});
			}
		}
		//设置用户
		setuser();
		// 设置点击事件
		im_bt_left.setOnClickListener(this);
		im_bt_right.setOnClickListener(this);
	}

	/**
	 * 设置用户
	 */
	private void setuser() {
		// The provider returns null at once, and the profile reaches RongIM later through
		// refreshUserInfoCache when the server replies.
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
			@Override
			public UserInfo getUserInfo(final String userid) {
				// User ids must be numeric strings, because they are parsed to int for the profile
				// request.
				ServerFunction.getUserInfo(ShareUtil.getStringData(
						getApplication(), "SESSION_TOKEN", ""), Integer
						.parseInt(userid), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						com.pelvibex.like.domain.UserInfo userInfoIM = JsonUtil.parseJsonToBean(responseInfo.result, com.pelvibex.like.domain.UserInfo.class);
						if(userInfoIM!=null){
							if(userInfoIM.code==1){
								String avatarIM = userInfoIM.data.avatar;
								String nicknameIM = userInfoIM.data.nickname;
								// The cache entry pairs the requested id with the nickname and the
								// avatar URI parsed from the server reply.
								RongIM.getInstance().refreshUserInfoCache(new UserInfo(userid, nicknameIM, Uri.parse(avatarIM)));
							}
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
					}
				});
				return null;
			}
		} , true);
	}

	/**
	 * 从服务器获取用户信息 title
	 */
	private void initData() {
		// mTargetId must be set and numeric before this call, because it is parsed to int for the
		// request.
		ServerFunction.getUserInfo(
				ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
				Integer.parseInt(mTargetId), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						com.pelvibex.like.domain.UserInfo userInfo = JsonUtil.parseJsonToBean(
								responseInfo.result, com.pelvibex.like.domain.UserInfo.class);
						if (userInfo != null) {
							if (userInfo.code == 1) {
								// The user id "178" gets a fixed title; any other user gets a
								// title built from their nickname.
								if (userInfo.data.user_id.equals("178"))
										im_title.setText("与CEO商榷中");
								else
									im_title.setText("与" + userInfo.data.nickname
										+ "聊天中");
							}
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
					}
				});
	}

	private void initView() {
		im_bt_left = (ImageButton) findViewById(R.id.im_bt_left);
		im_bt_right = (ImageButton) findViewById(R.id.im_bt_right);
		im_title = (TextView) findViewById(R.id.im_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_bt_left:
			finish();
			break;
		case R.id.im_bt_right:
			// Records analytics event "31", then opens AddBlackActivity with the same targetId.
			MobclickAgent.onEvent(getApplication(), "31");
			Intent intent = new Intent(this, AddBlackActivity.class);
			intent.putExtra("targetId", mTargetId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
