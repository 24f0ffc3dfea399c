/*
 * Lets the user edit their personal signature, with at most 30 characters. onCreate fills the
 * field from the "modify_intro" extra and shows how many characters remain, and mTextWatcher keeps
 * that counter current while the user types. The right button trims the text, ignores it when
 * empty, rejects it with a toast above 30 characters, and otherwise sends it through
 * ServerFunction.putUserIntro with the stored session token and user id. A parsed reply with code
 * 1 closes the screen. The left button closes it without saving.
 */
package com.pelvibex.like.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class ModifyIntroActivity extends BaseActivity implements
		View.OnClickListener {
	protected static final String TAG = "ModifyIntroActivity";
	private Button bt_nickname_right;
	private ImageButton bt_nickname_left;
	private TextView txt_title;
	private EditText et_modify_intro;
	/**
	 * Trimmed text from the last save attempt, written only in onClick.
	 */
	private String intro;
	private TextView tv_modify_intro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_intro);
		// A missing extra gives null. The field then starts empty and the counter keeps its layout
		// text.
		String modify_nickname = getIntent().getStringExtra("modify_intro");
		initView();

		et_modify_intro.setText(modify_nickname);
		if (modify_nickname != null) {
			// For example, a prefilled "hello" of length 5 shows 25.
			tv_modify_intro
					.setText(new StringBuilder(String.valueOf(30 - modify_nickname
							.length())).toString());
		}
		txt_title.setText("个性签名");
		// The watcher is added after the prefill, so that setText does not pass through it. The
		// counter for the prefill is set just above.
		et_modify_intro.addTextChangedListener(mTextWatcher);
		et_modify_intro.setOnClickListener(this);
		bt_nickname_right.setOnClickListener(this);
		bt_nickname_left.setOnClickListener(this);

	}

	private void initView() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		et_modify_intro = (EditText) findViewById(R.id.et_modify_intro);
		bt_nickname_right = (Button) findViewById(R.id.bt_nickname_right);
		bt_nickname_left = (ImageButton) findViewById(R.id.bt_nickname_left);
		tv_modify_intro = (TextView) findViewById(R.id.tv_modify_intro);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_nickname_left:
			finish();
			// Hides the soft keyboard that the field may have opened while the screen finishes.
			KeyBoardUtils.closeKeybord(et_modify_intro, getApplication());
			break;
		case R.id.bt_nickname_right:
			intro = et_modify_intro.getText().toString().trim();
			// Blank or whitespace-only input does nothing, with no message. The check uses the
			// trimmed length, so 31 typed characters ending in a space pass as 30.
			if (intro.length() != 0) {

				if (intro.length() > 30) {
					Toast.makeText(getApplication(), "个性签名不能超过30个字符",
							Toast.LENGTH_SHORT).show();
				} else {
					// If nothing is stored, the token falls back to "" and the user id to 0.
					ServerFunction.putUserIntro(intro, ShareUtil
							.getStringData(getApplication(), "SESSION_TOKEN",
									""), ShareUtil.getIntData(getApplication(),
							"USER_ID", 0), new RequestCallBack<String>() {

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {

							UserNickname userNickname = JsonUtil
									.parseJsonToBean(responseInfo.result,
											UserNickname.class);

							L.i(TAG, responseInfo.result);
							// A reply that cannot be parsed ends silently, leaving the screen open
							// with no toast.
							if (userNickname != null) {
								// Code 1 is the only value treated as accepted. Any other code
								// shows a generic try-later message.
								if (userNickname.code == 1) {
									Toast.makeText(getApplication(), "修改成功",
											Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Toast.makeText(getApplication(),
											"出问题了，请稍后再试", Toast.LENGTH_SHORT)
											.show();
								}

							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {

							// Shows the message text that the HTTP library passes to onFailure.
							Toast.makeText(getApplication(), msg,
									Toast.LENGTH_SHORT).show();
						}

					});
				}
			}
			break;
		default:
			break;
		}
	}

	// Shows how many of the 30 allowed characters remain
	TextWatcher mTextWatcher = new TextWatcher() {

		// Latest full text from onTextChanged, which afterTextChanged then reads to update the
		// counter.
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s; 
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// The counter counts untrimmed text. For example, 12 characters show 18 in black, and
			// 32 characters show "0" in red rather than a negative number.
			if ((30 - temp.length() >= 0)) {
				tv_modify_intro
						.setText(new StringBuilder(String.valueOf(30
								- temp.length())).toString());
				tv_modify_intro.setTextColor(Color.BLACK);
			} else {
				tv_modify_intro
						.setText("0");
				tv_modify_intro.setTextColor(Color.RED);
			}

		}
	};

	/**
	 * onPageStart here is paired with onPageEnd in onPause, so the time on this page is recorded
	 * per visit.
	 */
	protected void onResume() {
		super.onResume();
		L.i(TAG, "onResume执行了");
		MobclickAgent.onPageStart( "ModifyIntroActivity" );
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onPause() {
		super.onPause();
		L.i(TAG, "onPause执行了");
		MobclickAgent.onPageEnd( "ModifyIntroActivity" );
		MobclickAgent.onPause(this);
	}

}
