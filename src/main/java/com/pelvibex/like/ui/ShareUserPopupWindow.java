/*
 * Builds a share sheet for a user profile, reusing the same layout_share_popwindow that the topic
 * sheet uses. The view with id bt_collection serves here as the shield button, and a title view is
 * also set. Its labels depend on whether the profile is the viewer's own and, for others, whether
 * that user is shielded. Share buttons and both action buttons go to the caller's listener, while
 * cancel and a tap above the share_popupwindow container dismiss the sheet.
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
import android.widget.TextView;

import com.pelvibex.like.R;

public class ShareUserPopupWindow extends PopupWindow {

    private View mMenuView;

    private ImageButton bt_share_weixin_friend;
    private ImageButton bt_share_weixin_friends;
    private ImageButton bt_share_qq_friend;
    private ImageButton bt_share_micro_blog;
    private Button bt_shield;
    private Button bt_report;
    private Button bt_cancel;
    /**
     * Header text switches between the own-profile and other-user titles.
     */
    private TextView share_title;

    public ShareUserPopupWindow(Activity context, View.OnClickListener itemsOnClick, boolean isMe, boolean isShielded) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.layout_share_popwindow, null);

        bt_share_weixin_friend = (ImageButton) mMenuView.findViewById(R.id.bt_share_weixin_friend);
        bt_share_weixin_friends = (ImageButton) mMenuView.findViewById(R.id.bt_share_weixin_friends);
        bt_share_qq_friend = (ImageButton) mMenuView.findViewById(R.id.bt_share_qq_friend);
        bt_share_micro_blog = (ImageButton) mMenuView.findViewById(R.id.bt_share_micro_blog);

        // Reuses the collection button id, so callers match shield or settings clicks against
        // R.id.bt_collection.
        bt_shield = (Button) mMenuView.findViewById(R.id.bt_collection);
        bt_report = (Button) mMenuView.findViewById(R.id.bt_report);
        bt_cancel = (Button) mMenuView.findViewById(R.id.bt_cancel);

        share_title = (TextView) mMenuView.findViewById(R.id.share_title);

        //个人资料分享
        if (!isMe) {
            //其他用户
            if (isShielded) {
                // isShielded only matters for another user's profile; on the own profile it is
                // ignored.
                bt_shield.setText(R.string.share_shield_cancle);
            } else {
                bt_shield.setText(R.string.share_shield);
            }
            share_title.setText(R.string.others_share_title);
            // Only this branch sets visibility; the own-profile branch keeps whatever the layout
            // declares.
            bt_report.setVisibility(View.VISIBLE);
            bt_report.setText(R.string.share_report);
        } else {
            //自己
            share_title.setText(R.string.user_share_title);

            // On the own profile the two action buttons become a topics entry and a settings
            // entry, still under their report and collection ids.
            bt_report.setText(R.string.user_topic);
            bt_shield.setText(R.string.user_setting);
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

        bt_shield.setOnClickListener(itemsOnClick);
        // Both action buttons share the caller's listener, so it has to check isMe itself to tell
        // shield from settings and report from topics.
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
                // Both values are in mMenuView coordinates; with a container top of 500, a release
                // at y 80 dismisses and one at y 600 does not.
                int height = mMenuView.findViewById(R.id.share_popupwindow).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consuming every event, ACTION_DOWN included, keeps the gesture here so ACTION_UP
                // reaches the check above.
                return true;
            }
        });

    }
}
