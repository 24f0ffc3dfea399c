/*
 * Collects free-text feedback on one screen and sends it to the server along with the stored
 * session token. onCreate binds the views, sets the title and registers the activity as click
 * listener for both toolbar buttons. onClick then either closes the screen or, when the trimmed
 * text is not empty, posts it through ServerFunction.userFeedback, and that path closes the screen
 * only after a successful reply.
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
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;

public class CeoActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "CeoActivity";
	private EditText et_ceo;
	private TextView txt_title;
	private ImageButton bt_ceo_left;
	private Button bt_ceo_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ceo);
		// initView must run before the title and listeners are set, because those fields stay null
		// until findViewById fills them.
		initView();
		txt_title.setText("意见与建议");
		bt_ceo_left.setOnClickListener(this);
		bt_ceo_right.setOnClickListener(this);
	}

	private void initView() {
		et_ceo = (EditText) findViewById(R.id.et_ceo);
		txt_title = (TextView) findViewById(R.id.txt_title);
		bt_ceo_left = (ImageButton) findViewById(R.id.bt_ceo_left);
		bt_ceo_right = (Button) findViewById(R.id.bt_ceo_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ceo_left:
			finish();
			break;
		case R.id.bt_ceo_right:
			// Trimming makes input of only spaces count as empty, so it gets the prompt toast
			// instead of a request.
			String feedback = et_ceo.getText().toString().trim();
			if (feedback.length() != 0) {
				// When no session token is stored, the lookup falls back to an empty string and
				// the call is made anyway.
				ServerFunction.userFeedback(ShareUtil.getStringData(
						getApplication(), "SESSION_TOKEN", ""), feedback,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								L.i(TAG, responseInfo.result);
								Toast.makeText(getApplication(), "感谢您的反馈",
										Toast.LENGTH_SHORT).show();
								finish();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// The screen stays open with the typed text intact, so the user
								// can tap send again.
								Toast.makeText(getApplication(),
										"服务器出问题了 QAQ", Toast.LENGTH_SHORT).show();
							}
						});
			} else {
				Toast.makeText(getApplication(), "请输入内容", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}
}
