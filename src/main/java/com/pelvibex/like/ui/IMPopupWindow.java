/*
 * Builds a full-width popup menu from an inflated layout with two action buttons and a cancel
 * button. The two action buttons pass clicks to the caller's listener. Cancel dismisses the popup,
 * and so does a release on the content view above the top of the inner panel view. setText can
 * relabel the first action button after construction.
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

public class IMPopupWindow extends PopupWindow {
	private Button bt_cancel;
	private Button bt_add_black;
	private Button bt_im_report;
    private View mMenuView;
    
    public IMPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout root's own params are not applied and the
        // width and height set on the popup below govern its size.
        mMenuView = inflater.inflate(R.layout.layout_im_popwindow, null);

        bt_add_black = (Button) mMenuView.findViewById(R.id.bt_add_black);
        bt_im_report = (Button) mMenuView.findViewById(R.id.bt_im_report);
        bt_cancel = (Button) mMenuView.findViewById(R.id.bt_cancel);
        
        // Cancel is handled here rather than through itemsOnClick, so the caller's listener only
        // ever sees the two action buttons.
        bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        bt_add_black.setOnClickListener(itemsOnClick);
        bt_im_report.setOnClickListener(itemsOnClick);

        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);

        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
            	
                // The panel's top edge, in mMenuView coordinates, is the threshold, and releases
                // above it count as taps outside the menu; with a top of 300, a release at y=120
                // dismisses and one at y=400 does not.
                int height = mMenuView.findViewById(R.id.share_popupwindow).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root view, including those
                // inside the panel that no button takes.
                return true;
            }
        });

    }
    
    /**
     * Only bt_add_black is relabelled; the report button keeps the text from the layout.
     */
    public void setText(String str){
    	bt_add_black.setText(str);
    }
}
