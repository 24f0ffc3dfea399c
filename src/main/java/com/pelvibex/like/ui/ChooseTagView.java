package com.pelvibex.like.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvibex.like.R;

/**
 * 选择标签的单个标签：标签名和like数，选中时换成选中的底色和文字颜色
 */
public class ChooseTagView extends LinearLayout {

	private TextView tv_tag_name;
	private TextView tv_tag_likes;

	public ChooseTagView(Context context) {
		this(context, null);
	}

	public ChooseTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = View.inflate(context, R.layout.layout_choose_tag_view, this);
		tv_tag_name = (TextView) view.findViewById(R.id.tv_choose_tag_name);
		tv_tag_likes = (TextView) view.findViewById(R.id.tv_choose_tag_likes);
	}

	public void setData(String tag, String likes, boolean isChoose) {
		tv_tag_name.setText(tag);
		tv_tag_likes.setText(likes);
		int textColor = getResources().getColor(isChoose ? R.color.choose_tag_text_on : R.color.choose_tag_text_off);
		tv_tag_name.setTextColor(textColor);
		tv_tag_likes.setTextColor(textColor);
		setBackgroundColor(getResources().getColor(isChoose ? R.color.choose_tag_bg_on : R.color.choose_tag_bg_off));
		setSelected(isChoose);
	}
}
