/*
 * Shows a screen for one chat partner, whose id arrives as the 'targetId' intent extra, and lets
 * the user toggle that id on the RongIM blacklist or report it. On create it asks RongIM for the
 * current blacklist status, and the answer sets both the Is_Black flag and the button label. Later
 * clicks read that flag to choose add or remove, and each success callback flips it. Reporting
 * opens a ReportPopupWindow whose item listener turns the chosen item's text into a reason and
 * posts it to the server, and an inner callback class handles the response.
 */
package com.pelvibex.like.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.ui.ReportPopupWindow;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBlackActivity extends BaseActivity implements View.OnClickListener{

	protected static final String TAG = "AddBlackActivity";
	private Button bt_add_black;
	private Button bt_im_report;
	/**
	 * Mirrors the RongIM blacklist state of mTargetId; it stays false until the status query
	 * answers, so a click before then takes the add path.
	 */
	private boolean Is_Black = false;
	private TextView txt_title;
	private ImageButton bt_bind_left;
	private String mTargetId;
	private ReportPopupWindow reportWindow;
	/**
	 * Shared by every item of the report popup; it reads reportWindow, so it relies on the window
	 * that onClick created and stored before showing it.
	 */
	private View.OnClickListener reportItemsOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			reportWindow.dismiss();
			// For a view id outside the listed report items, reasonS stays null and is still
			// passed to the report call.
			String reasonS = null;
			switch (v.getId()) {
			case R.id.bt_report_Selftimer:
				reasonS = reportWindow.getText(R.id.bt_report_Selftimer);
				break;
			case R.id.bt_report_Advertising:
				reasonS = reportWindow.getText(R.id.bt_report_Advertising);
				break;
			case R.id.bt_report_Porn:
				reasonS = reportWindow.getText(R.id.bt_report_Porn);
				break;
			case R.id.bt_report_Rumor:
				reasonS = reportWindow.getText(R.id.bt_report_Rumor);
				break;
			case R.id.bt_report_Marketing:
				reasonS = reportWindow.getText(R.id.bt_report_Marketing);
				break;
			case R.id.bt_report_Insult:
				reasonS = reportWindow.getText(R.id.bt_report_Insult);
				break;
			case R.id.bt_report_Infringement:
				reasonS = reportWindow.getText(R.id.bt_report_Infringement);
				break;
			default:
				break;
			}
			// The session token comes from ShareUtil with an empty default, and mTargetId must
			// parse as a decimal int, otherwise parseInt throws NumberFormatException before any
			// request is sent.
			ServerFunction.userReport(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN",
					""), reasonS,Integer.parseInt(mTargetId), new RequestCallBackUserReportInfo());
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_im_popwindow);
		mTargetId = getIntent().getStringExtra("targetId");
		initView();
		initData();
		Log.i(TAG, mTargetId);
		bt_add_black.setOnClickListener(this);
		bt_im_report.setOnClickListener(this);
		bt_bind_left.setOnClickListener(this);
	}
	private void initData() {
		RongIMClient.getInstance().getBlacklistStatus(mTargetId, new RongIMClient.ResultCallback<RongIMClient.BlacklistStatus>() {

			@Override
			public void onSuccess(RongIMClient.BlacklistStatus status) {
				// Statuses are compared through getValue(); any status other than the two handled
				// leaves the flag and label as they were.
				if(RongIMClient.BlacklistStatus.IN_BLACK_LIST.getValue()==status.getValue()){
					Is_Black = true;
					bt_add_black.setText(R.string.im_remove_black);
				}else if(RongIMClient.BlacklistStatus.NOT_IN_BLACK_LIST.getValue()==status.getValue()){
					Is_Black = false;
					bt_add_black.setText(R.string.im_add_black);
				}
			}
			
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.i(TAG, "onError"+errorCode.getMessage());
			}
		});
	}

	private void initView() {
		bt_add_black = (Button) findViewById(R.id.bt_add_black);
		bt_im_report = (Button) findViewById(R.id.bt_im_report);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(R.string.enjoy_myself_on_my_zone);		
		bt_bind_left = (ImageButton) findViewById(R.id.bt_bind_left);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_add_black:
			MobclickAgent.onEvent(getApplication(), "32");
			// The label set just below matches the current state, so it only really changes in the
			// success callback; a failed call leaves flag and label untouched and shows an error
			// toast.
			if(Is_Black){
				bt_add_black.setText(R.string.im_remove_black);
				RongIMClient.getInstance().removeFromBlacklist(mTargetId, new RongIMClient.OperationCallback() {
					
					@Override
					public void onSuccess() {
						Toast.makeText(getApplication(), "移出黑名单成功", Toast.LENGTH_SHORT).show();
						Is_Black = false;
						bt_add_black.setText(R.string.im_add_black);
					}
					
					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						Toast.makeText(getApplication(), "出错了，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
			}else{
				bt_add_black.setText(R.string.im_add_black);
				RongIMClient.getInstance().addToBlacklist(mTargetId, new RongIMClient.OperationCallback() {
					
					@Override
					public void onSuccess() {
						Toast.makeText(getApplication(), "加入黑名单成功", Toast.LENGTH_SHORT).show();
						Is_Black = true;
						bt_add_black.setText(R.string.im_remove_black);
					}
					
					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						Toast.makeText(getApplication(), "出错了，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		case R.id.bt_im_report:
			MobclickAgent.onEvent(getApplication(), "33");
			 // A new popup is built on each click and kept in reportWindow so the item listener
			 // can dismiss it and read the chosen item's text.
			 reportWindow = new ReportPopupWindow(AddBlackActivity.this, reportItemsOnClick);
			 reportWindow.showAtLocation(v, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.bt_bind_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AddBlackActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddBlackActivity");
		MobclickAgent.onPause(this);
	}
	
	class RequestCallBackUserReportInfo extends RequestCallBack<String>{

		/**
		 * Expects a JSON body with a string 'code': '1' gives a thank-you toast, any other code is
		 * shown raw in a toast, and a body that fails to parse only prints the stack trace.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			L.i(TAG, responseInfo.result);
			try {
				JSONObject json = new JSONObject(responseInfo.result);
				String code = json.getString("code");
				if(code.equals("1")){
					Toast.makeText(getApplication(), "感谢您的举报", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplication(), code, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
