/*
 * Builds a full-width menu popup from layout_popwindow_setting over a translucent dark background.
 * The constructor wires the buttons, then sets the content, size and focus; no show call is made
 * here.
 */
package com.pelvibex.like.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelvibex.like.R;

/**
 * 个人中心的设置菜单：设置（bt_collection）和我的订阅（bt_report）交给调用者的监听，取消只关闭菜单
 */
public class UserPopupWindowSetting extends PopupWindow {

	/**
	 * The field names differ from the ids: bt_setting holds bt_collection and bt_subscribe holds
	 * bt_report.
	 */
	private Button bt_setting, bt_subscribe, bt_cancel;
	private View mMenuView;

	public UserPopupWindowSetting(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_popwindow_setting, null);
		bt_setting = (Button) mMenuView.findViewById(R.id.bt_collection);
		bt_subscribe = (Button) mMenuView.findViewById(R.id.bt_report);
		bt_cancel = (Button) mMenuView.findViewById(R.id.bt_cancel);

		bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		bt_setting.setOnClickListener(itemsOnClick);
		bt_subscribe.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// A release above the panel, in the dimmed area, closes the menu.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Top of the share_popupwindow panel, used as the edge of the dimmed area and
				// compared with the touch y in the menu view's coordinates.
				int height = mMenuView.findViewById(R.id.share_popupwindow).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true for every event, the down included, is what lets the later
				// ACTION_UP reach this listener.
				return true;
			}
		});
	}
}
