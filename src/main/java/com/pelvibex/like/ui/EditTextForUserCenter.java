package com.pelvibex.like.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 个人中心加标签的输入框：返回键收起键盘时输入框同时失去焦点
 */
public class EditTextForUserCenter extends EditText {

	public EditTextForUserCenter(Context context) {
		super(context);
	}

	public EditTextForUserCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			clearFocus();
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
