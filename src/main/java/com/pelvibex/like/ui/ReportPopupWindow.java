/*
 * A full-width report menu shown as a popup, with seven reason buttons and a cancel button
 * inflated from one layout. Each reason button passes its click to the caller's listener. The
 * listener can hand the clicked view's id to getText to read that button's label. Cancel, or a
 * release on the content view above the inner panel's top, dismisses the popup. It opens and
 * closes with the AnimBottom animation style.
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

public class ReportPopupWindow extends PopupWindow {
	private Button bt_report_Selftimer;
	private Button bt_report_Advertising;
	private Button bt_report_Porn;
	private Button bt_report_Rumor;
	private Button bt_report_Marketing;
	private Button bt_report_Insult;
	private Button bt_report_Infringement;
	private Button bt_report_cancel;
    private View mMenuView;
    
    public ReportPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so sizing comes from the width and height set on the popup
        // below.
        mMenuView = inflater.inflate(R.layout.layout_report_popupwindow, null);

        bt_report_Selftimer = (Button) mMenuView.findViewById(R.id.bt_report_Selftimer);
        bt_report_Advertising = (Button) mMenuView.findViewById(R.id.bt_report_Advertising);
        bt_report_Porn = (Button) mMenuView.findViewById(R.id.bt_report_Porn);
        bt_report_Rumor = (Button) mMenuView.findViewById(R.id.bt_report_Rumor);
        bt_report_Marketing = (Button) mMenuView.findViewById(R.id.bt_report_Marketing);
        bt_report_Insult = (Button) mMenuView.findViewById(R.id.bt_report_Insult);
        bt_report_Infringement = (Button) mMenuView.findViewById(R.id.bt_report_Infringement);
        bt_report_cancel = (Button) mMenuView.findViewById(R.id.bt_report_cancel);
        
        // Cancel dismisses here and never reaches itemsOnClick.
        bt_report_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        // All seven reasons share one listener, so the caller has to tell them apart by view id,
        // as getText does.
        bt_report_Selftimer.setOnClickListener(itemsOnClick);
        bt_report_Advertising.setOnClickListener(itemsOnClick);
        bt_report_Porn.setOnClickListener(itemsOnClick);
        bt_report_Rumor.setOnClickListener(itemsOnClick);
        bt_report_Marketing.setOnClickListener(itemsOnClick);
        bt_report_Insult.setOnClickListener(itemsOnClick);
        bt_report_Infringement.setOnClickListener(itemsOnClick);

        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);

        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
            	
                // The top edge of report_popupwindow within mMenuView is the threshold; with a top
                // of 500, a release at y=200 dismisses and one at y=600 does not.
                int height = mMenuView.findViewById(R.id.report_popupwindow).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes every touch that reaches the root view, whether or not it dismissed the
                // popup.
                return true;
            }
        });

    }
    
    /**
     * Maps a reason button's id to its current label. Any other id, including the cancel button's,
     * returns null.
     */
    public String getText(int viewId){
    	String str = null ;
    	switch (viewId) {
		case R.id.bt_report_Selftimer:
			str = bt_report_Selftimer.getText().toString();
			break;
		case R.id.bt_report_Advertising:
			str = bt_report_Advertising.getText().toString();

			break;
		case R.id.bt_report_Porn:
			str = bt_report_Porn.getText().toString();
			break;
		case R.id.bt_report_Rumor:
			str = bt_report_Rumor.getText().toString();

			break;
		case R.id.bt_report_Marketing:
			str = bt_report_Marketing.getText().toString();
			break;
		case R.id.bt_report_Insult:
			str = bt_report_Insult.getText().toString();

			break;
		case R.id.bt_report_Infringement:
			// This case has no break and falls into default, which only breaks, so the label read
			// here is still returned.
			str = bt_report_Infringement.getText().toString();
			
		default:
			break;
		}
    	return str;
    }
}
