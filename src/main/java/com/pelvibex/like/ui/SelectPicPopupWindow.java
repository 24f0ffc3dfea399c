/*
 * Bottom popup menu built from a layout. Each given item button is wired to the caller's listener,
 * which tells them apart by view id. btn_cancel and a release on the dimmed area above pop_layout
 * both dismiss it. Subclasses pass their own layout and item ids through the protected
 * constructor.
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
 * 选择头像来源的底部菜单：拍照、从相册选择交给调用者的监听（按view id区分），取消只关闭菜单
 */
public class SelectPicPopupWindow extends PopupWindow {

	private Button btn_cancel;
	private View mMenuView;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		this(context, itemsOnClick, R.layout.layout_select_pic_popwindow, R.id.btn_take_photo,
				R.id.btn_pick_photo);
	}

	/** The same bottom menu on another layout: its item buttons go to itemsOnClick. */
	protected SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, int layout,
			int... items) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(layout, null);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// The layout must contain btn_cancel, pop_layout and every id in items; all items share
		// the one listener.
		for (int item : items) {
			mMenuView.findViewById(item).setOnClickListener(itemsOnClick);
		}

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// A release above the panel, in the dimmed area, closes the menu.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Both values are in mMenuView's coordinates. Touches that no button takes arrive
				// here, and a release above the top of pop_layout closes the menu. Returning true
				// keeps these touches from going anywhere else.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
}
