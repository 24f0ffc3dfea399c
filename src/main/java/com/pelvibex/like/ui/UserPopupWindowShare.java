/*
 * Builds a full-width, focusable share popup from layout_popwindow_share. The four share image
 * buttons forward their clicks to the listener the caller passes in, so that listener tells them
 * apart by the clicked view. The cancel button dismisses the popup, and so does a touch released
 * above the share panel. Everything is wired in the constructor, so the caller only has to show
 * the window.
 */
package com.pelvibex.like.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvibex.like.R;

/**
 * Popupwindow 分享相关的样式
 *
 */
@SuppressLint("InflateParams")
public class UserPopupWindowShare extends PopupWindow {

	private Button bt_report, bt_shield, bt_cancel;

	private ImageButton bt_share_weixin_friend, bt_share_weixin_friends,
			bt_share_qq_friend, bt_share_micro_blog;
	
	private TextView share_title;

	private View mMenuView;

	/**
	 * FILL_PARENT is the deprecated name of MATCH_PARENT, which is why the deprecation warning is
	 * suppressed.
	 */
	@SuppressWarnings("deprecation")
	public UserPopupWindowShare(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater
				.inflate(R.layout.layout_popwindow_share, null);
		bt_share_weixin_friend = (ImageButton) mMenuView
				.findViewById(R.id.bt_share_weixin_friend);
		bt_share_weixin_friends = (ImageButton) mMenuView
				.findViewById(R.id.bt_share_weixin_friends);
		bt_share_qq_friend = (ImageButton) mMenuView
				.findViewById(R.id.bt_share_qq_friend);
		bt_share_micro_blog = (ImageButton) mMenuView
				.findViewById(R.id.bt_share_micro_blog);
		bt_cancel = (Button) mMenuView.findViewById(R.id.bt_cancel);
		share_title =(TextView) mMenuView.findViewById(R.id.share_title);

		// 取消按钮
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});

		//设置分享选择监听
		bt_share_weixin_friend.setOnClickListener(itemsOnClick);
		bt_share_weixin_friends.setOnClickListener(itemsOnClick);
		bt_share_qq_friend.setOnClickListener(itemsOnClick);
		bt_share_micro_blog.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// The touch y is in mMenuView's coordinates and is compared with share_popupwindow's
			// getTop, which is relative to that view's own parent, so the test lines up when the
			// panel sits directly in mMenuView.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.share_popupwindow)
						.getTop();
				int y = (int) event.getY();
				// Only ACTION_UP is checked, so a touch has to end above the panel's top edge:
				// with the panel starting at 300px, a release at y=120 dismisses and one at 400
				// doesn't.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on mMenuView, including down and move
				// events.
				return true;
			}
		});

	}

}
