package com.pelvibex.like.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 他人主页加标签的输入框：与个人中心的输入框相同，返回键收起键盘时输入框同时失去焦点
 */
public class EditTextForOtherUserCenter extends EditTextForUserCenter {

	public EditTextForOtherUserCenter(Context context) {
		super(context);
	}

	public EditTextForOtherUserCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
