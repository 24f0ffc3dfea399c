/*
 * Builds a full-width share sheet for a topic from layout_share_topic_popwindow with four share
 * buttons and one action button. Both constructors call initView, which picks the action label and
 * wires every button except cancel to the caller's listener. Cancel and a tap above the
 * share_popupwindow container dismiss the sheet.
 */
package com.pelvibex.like.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.pelvibex.like.R;

public class ShareTopicPopupWindow extends PopupWindow{

	private View mMenuView;
	
	private ImageButton bt_share_weixin_friend;
	private ImageButton bt_share_weixin_friends;
	private ImageButton bt_share_qq_friend;
	private ImageButton bt_share_micro_blog;
	private Button bt_report;
	private Button bt_cancel;
	
	public ShareTopicPopupWindow(Activity context, View.OnClickListener itemsOnClick, boolean isPrivateTopic) {
		super(context);
		// With no web argument the action label is chosen from isPrivateTopic alone.
		initView(context, itemsOnClick, isPrivateTopic, null);
	}
	
	public ShareTopicPopupWindow(Activity context, View.OnClickListener itemsOnClick, boolean isPrivateTopic, String web) {
		super(context);
		initView(context, itemsOnClick,isPrivateTopic, web);
	}
		
	/**
	 * Only whether web is null is read: non-null gives refresh whatever isPrivateTopic is; null
	 * gives delete for a private topic and report otherwise.
	 */
	private void initView(Activity context, View.OnClickListener itemsOnClick, boolean isPrivateTopic, String web) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_share_topic_popwindow, null);
		
		bt_share_weixin_friend = (ImageButton) mMenuView.findViewById(R.id.bt_share_weixin_friend);
		bt_share_weixin_friends = (ImageButton) mMenuView.findViewById(R.id.bt_share_weixin_friends);
		bt_share_qq_friend = (ImageButton) mMenuView.findViewById(R.id.bt_share_qq_friend);
		bt_share_micro_blog = (ImageButton) mMenuView.findViewById(R.id.bt_share_micro_blog);
		
		bt_report = (Button) mMenuView.findViewById(R.id.bt_report);
		bt_cancel = (Button) mMenuView.findViewById(R.id.bt_cancel);
		
		//判断是删除、举报还是刷新
		if(web == null) {
			if(isPrivateTopic) {
				bt_report.setText(R.string.share_delete);
			} else {
				bt_report.setText(R.string.share_report);
			}
		} else {
			bt_report.setText(R.string.share_refresh);
		}
			
		//取消按钮
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		//设置按钮监听
		bt_share_weixin_friend.setOnClickListener(itemsOnClick);
		bt_share_weixin_friends.setOnClickListener(itemsOnClick);
		bt_share_qq_friend.setOnClickListener(itemsOnClick);
		bt_share_micro_blog.setOnClickListener(itemsOnClick);
		
		// One button serves delete, report or refresh, so the listener must already know which
		// label was set for this instance.
		bt_report.setOnClickListener(itemsOnClick);
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
	    this.setHeight(LayoutParams.WRAP_CONTENT);
	    //设置弹出窗体可点击
	    this.setFocusable(true);
	    //实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {          
			public boolean onTouch(View v, MotionEvent event) {
				// Both values are in mMenuView coordinates; with a container top of 300, a release
				// at y 120 closes the sheet.
				int height = mMenuView.findViewById(R.id.share_popupwindow).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				// Consuming ACTION_DOWN as well is what lets the ACTION_UP check above run.
				return true;
			}
		});
	}
}
