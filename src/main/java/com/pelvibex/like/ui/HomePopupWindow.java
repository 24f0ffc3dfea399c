package com.pelvibex.like.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelvibex.like.R;

/**
 * Menu of a home-feed post: "don't show this post" and "unsubscribe from the tag" share the
 * caller's listener, and cancel only dismisses.
 */
public class HomePopupWindow extends PopupWindow {
	private Button bt_unlike;
	private Button bt_cancle_subscribe;
	private Button bt_home_pop_cancel;
	private View mMenuView;

	public HomePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_home_popupwindow, null);

		bt_unlike = (Button) mMenuView.findViewById(R.id.bt_unlike);
		bt_cancle_subscribe = (Button) mMenuView.findViewById(R.id.bt_cancle_subscribe);
		bt_home_pop_cancel = (Button) mMenuView.findViewById(R.id.bt_home_pop_cancel);

		bt_home_pop_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		bt_unlike.setOnClickListener(itemsOnClick);
		bt_cancle_subscribe.setOnClickListener(itemsOnClick);

		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
