/*
 * Reuses SelectPicPopupWindow's setup, dimmed backdrop and dismiss handling with the topic layout,
 * which must therefore also hold btn_cancel and pop_layout.
 */
package com.pelvibex.like.ui;

import android.app.Activity;
import android.view.View;

import com.pelvibex.like.R;

/**
 * 话题配图的底部菜单：重新选择图片、删除图片交给调用者的监听（按view id区分），取消只关闭菜单
 */
public class TopicPopupWindow extends SelectPicPopupWindow {

	public TopicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.layout_topic_popwindow, R.id.btn_choose_photo,
				R.id.btn_delete_photo);
	}
}
