/*
 * Builds a full-width share sheet from layout_share_popwindow with four share buttons and two
 * action buttons whose labels depend on whose topic it is and whether it is favorited. All six
 * buttons report to the caller's single listener, which has to tell them apart by view id. Only
 * the cancel button and a tap above the share_popupwindow container close the sheet from inside
 * this class. bt_collection is public so the caller can relabel it after a favorite toggles.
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

public class SharePopupWindow extends PopupWindow {

    private View mMenuView;

    private ImageButton bt_share_weixin_friend;
    private ImageButton bt_share_weixin_friends;
    private ImageButton bt_share_qq_friend;
    private ImageButton bt_share_micro_blog;
    /**
     * Public so callers can update its label without rebuilding the popup.
     */
    public Button bt_collection;
    private Button bt_report;
    private Button bt_cancel;

    /**
     * Labels: isMyTopic true gives delete and save and ignores isFavorited; otherwise
     * collection-cancel or collection by isFavorited, plus report.
     */
    public SharePopupWindow(Activity context, View.OnClickListener itemsOnClick, boolean isMyTopic, boolean isFavorited) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the popup's size comes from the setWidth and setHeight
        // calls below rather than the layout root.
        mMenuView = inflater.inflate(R.layout.layout_share_popwindow, null);

        bt_share_weixin_friend = (ImageButton) mMenuView.findViewById(R.id.bt_share_weixin_friend);
        bt_share_weixin_friends = (ImageButton) mMenuView.findViewById(R.id.bt_share_weixin_friends);
        bt_share_qq_friend = (ImageButton) mMenuView.findViewById(R.id.bt_share_qq_friend);
        bt_share_micro_blog = (ImageButton) mMenuView.findViewById(R.id.bt_share_micro_blog);

        bt_collection = (Button) mMenuView.findViewById(R.id.bt_collection);
        bt_report = (Button) mMenuView.findViewById(R.id.bt_report);
        bt_cancel = (Button) mMenuView.findViewById(R.id.bt_cancel);

        //佳图分享
        if (isMyTopic) {
            bt_collection.setText(R.string.share_delete);
            bt_report.setText(R.string.share_save);
        } else {
            if (isFavorited) {
                bt_collection.setText(R.string.share_collection_cancle);
            } else {
                bt_collection.setText(R.string.share_collection);
            }
            bt_report.setText(R.string.share_report);
        }

        //取消按钮
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel is the one button handled here; it is not passed to itemsOnClick.
                dismiss();
            }
        });
        //设置按钮监听
        bt_share_weixin_friend.setOnClickListener(itemsOnClick);
        bt_share_weixin_friends.setOnClickListener(itemsOnClick);
        bt_share_qq_friend.setOnClickListener(itemsOnClick);
        bt_share_micro_blog.setOnClickListener(itemsOnClick);

        bt_collection.setOnClickListener(itemsOnClick);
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
                // getTop and getY are both relative to mMenuView; with a container top of 400, a
                // release at y 250 dismisses and one at y 500 does not.
                int height = mMenuView.findViewById(R.id.share_popupwindow).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true for every action, ACTION_DOWN included, keeps the gesture here so
                // the matching ACTION_UP arrives.
                return true;
            }
        });

    }
}
