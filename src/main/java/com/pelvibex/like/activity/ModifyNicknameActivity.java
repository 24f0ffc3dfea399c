/*
 * Lets the user change their nickname. onCreate fills the field from the "modify_nickname" extra.
 * The right button trims the text and, if it is not empty, sends it through
 * ServerFunction.putUserNickname with only the stored session token. A parsed reply with code 1
 * shows a success toast and finishes. Any other code shows a toast saying the name is already
 * taken. Unlike the signature screen, no length limit or counter is applied here.
 */
package com.pelvibex.like.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.domain.UserNickname;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.KeyBoardUtils;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;

public class ModifyNicknameActivity extends BaseActivity implements
		View.OnClickListener {
	protected static final String TAG = "ModifyNicknameActivity";
	private Button bt_nickname_right;
	private ImageButton bt_nickname_left;
	private TextView txt_title;
	private EditText et_modify_nickname;
	/**
	 * Trimmed text from the last save attempt.
	 */
	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nickname);
		String modify_nickname = getIntent().getStringExtra("modify_nickname");
		initView();

		// A null extra leaves the field empty.
		et_modify_nickname.setText(modify_nickname);
		txt_title.setText("修改昵称");
		et_modify_nickname.setOnClickListener(this);
		bt_nickname_right.setOnClickListener(this);
		bt_nickname_left.setOnClickListener(this);

	}

	private void initView() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		et_modify_nickname = (EditText) findViewById(R.id.et_modify_nickname);
		bt_nickname_right = (Button) findViewById(R.id.bt_nickname_right);
		bt_nickname_left = (ImageButton) findViewById(R.id.bt_nickname_left);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_nickname_left:
			finish();
			// Hides the soft keyboard tied to the field as the screen closes.
			KeyBoardUtils.closeKeybord(et_modify_nickname, getApplication());
			break;
		case R.id.bt_nickname_right:
			nickname = et_modify_nickname.getText().toString().trim();
			// Empty or whitespace-only input sends nothing and shows no message.
			if (nickname.length() != 0) {

				// The token falls back to "" when none is stored. No user id is passed, unlike
				// putUserIntro.
				ServerFunction.putUserNickname(nickname, ShareUtil
						.getStringData(getApplication(), "SESSION_TOKEN", ""),
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {

								UserNickname userNickname = JsonUtil
										.parseJsonToBean(responseInfo.result,
												UserNickname.class);

								L.i(TAG, responseInfo.result);
								// An unparseable reply leaves the screen open with no feedback.
								if (userNickname == null) {
									return;
								}

								// Every code other than 1 is reported as the name being taken,
								// whatever the server's reason.
								if (userNickname.code == 1) {
									Toast.makeText(getApplication(), "修改成功",
											Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Toast.makeText(getApplication(),
											"这个名字有主人了", Toast.LENGTH_SHORT)
											.show();
									
								}

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {

								// Shows the HTTP library's failure message as it was given.
								Toast.makeText(getApplication(), msg,
										Toast.LENGTH_SHORT).show();
							}

						});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Paired with onPageEnd in onPause to record each visit to this page.
	 */
	protected void onResume() {
		super.onResume();
		L.i(TAG, "onResume执行了");
		MobclickAgent.onPageStart( "ModifyNicknameActivity" );
		MobclickAgent.onResume(this);
	};
	@Override
	protected void onPause() {
		super.onPause();
		L.i(TAG, "onPause执行了");
		MobclickAgent.onPageEnd( "ModifyNicknameActivity" );
		MobclickAgent.onPause(this);
	}

}
