/*
 * Shows a user's verification badge, verification description and introduction, loaded from the
 * server by user id. initData reads the id from the arguments and requests the user's info, and
 * onResume requests it again on each resume; both send the stored session token.
 * RequestCallBackGetUserInfo writes the reply into the views bound in initView, so those must
 * exist before a reply arrives. onResume and onPause bracket the page for analytics.
 */
package com.pelvibex.like.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.domain.UserInfo;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户认证信息
 */
public class UserAuthFragment extends BaseFragment {
	private static final String TAG = "UserAuthFragment";
	/**
	 * Holds the instance most recently built by either newInstance method.
	 */
	private static UserAuthFragment mFragment;
	
	private UserInfo userInfo;
	
	private int user_id;
	
	/* Views */
	private ImageView iv_auth;
	private TextView tv_auth_info;
	private TextView tv_introduction;
	
	private UserInfo.DataEntity data = new UserInfo.DataEntity();
	
	public static UserAuthFragment newInstance() {
		mFragment = new UserAuthFragment();
		return mFragment;
	}
	
	public static UserAuthFragment newInstance(Bundle args) {
		mFragment = new UserAuthFragment();
		mFragment.setArguments(args);
		return mFragment;
	}
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.user_auth_layout, null);
		
		iv_auth = (ImageView) view.findViewById(R.id.iv_auth);
		tv_auth_info = (TextView) view.findViewById(R.id.tv_auth_info);
		tv_introduction = (TextView) view.findViewById(R.id.tv_introduction);
		
		return view;
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		// Reads an int under "USER_ID" from the arguments; if the arguments or the key are absent,
		// user_id is 0.
		user_id = getArguments() != null ? getArguments().getInt("USER_ID") : 0;
		// The request is asynchronous; the views are filled later in
		// RequestCallBackGetUserInfo.onSuccess.
		ServerFunction.getUserInfo(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), user_id, new RequestCallBackGetUserInfo());
	}
	
	class RequestCallBackGetUserInfo extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException error, String msg) {

		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			userInfo = JsonUtil.parseJsonToBean(responseInfo.result, UserInfo.class);
			Log.i(TAG, responseInfo.result);
			// A null parse result or any code other than 1 leaves every view as it was.
			if (userInfo != null && userInfo.code == 1) {
				
				data = userInfo.data;
				
				// 0 hides the badge, and 1 and 2 choose between two badge images; any other value
				// keeps the badge's previous visibility and image.
				switch (data.auth_type) {
				case 0:
					iv_auth.setVisibility(View.GONE);
					break;
				case 1:
					iv_auth.setVisibility(View.VISIBLE);
					iv_auth.setImageResource(R.drawable.auth_icon);
					break;
				case 2:
					iv_auth.setVisibility(View.VISIBLE);
					iv_auth.setImageResource(R.drawable.auth_company_icon);
					break;

				default:
					break;
				}
				
				tv_auth_info.setText(data.auth_desc);
				
				// A null or empty introduction shows the default_introduction string instead of
				// blank text.
				if(data.intro != null && !"".equals(data.intro)){
					tv_introduction.setText(data.intro);
				} else {
					tv_introduction.setText(R.string.default_introduction);
				}
			}
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 监听onResume的执行次数
		L.i(TAG, "onResume执行了");
		
		// Refetches on every resume, so server-side changes made while the page was hidden show on
		// return.
		ServerFunction.getUserInfo(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), user_id, new RequestCallBackGetUserInfo());

		// Page tracking started here is ended by onPageEnd in onPause under the same TAG.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(context);
	}
}
