/*
 * A photo-editing panel shown as a popup, with a title, confirm and cancel buttons, a two-way seek
 * bar, a rotate button and a group of crop-ratio choices. Callers pass a seek-bar listener and a
 * click listener for confirm and cancel. They then hand in the crop view and rotate view the panel
 * drives and switch modes with setCropFlag and setRotationFlag. Crop mode shows the ratio choices
 * in place of the seek bar, and the rotate button shows only when rotation is on and crop is off.
 */
package com.pelvibex.like.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvibex.like.R;

public class PicSettingPopWindow extends PopupWindow {

	/**
	 * Grows by 90 on each rotate tap, modulo 360, so it cycles 90, 180, 270, 0.
	 */
	int degrees = 0;
	/**
	 * Read by setLeft. The constructor calls setLeft before setStart can run, so construction
	 * always uses 100.
	 */
	int start =100;
    private View view;
    private ImageButton bt_cancel_xx;
    private ImageButton bt_makesure;
    private TextView tv_title;
    private LinearLayout layout_seekbar;
    private TwoWaysSeekBar seekBar;
    private com.js.photosdk.crop.CropImageView cropImage;
    private ImageButton btn_rotation_90;
    private RotateImageView ration_image;
    private RadioGroup crop_layout;

    private boolean crop_flag = false;
    private boolean rotation_flag = false;
    /**
     * Read by setCenter; setProgress changes it.
     */
    int progress = 50;
    
    public PicSettingPopWindow(Activity context, String tittle, TwoWaysSeekBar.OnSeekBarChangeListener onSeekBarChangeListener ,View.OnClickListener itemsOnClick) {
        super(context);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_picsetting_popwindow, null);
		bt_cancel_xx = (ImageButton) view.findViewById(R.id.bt_cancel_xx);
		bt_makesure = (ImageButton) view.findViewById(R.id.bt_makesure);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		layout_seekbar = (LinearLayout) view.findViewById(R.id.layout_seekbar);
		seekBar = (TwoWaysSeekBar) view.findViewById(R.id.seekBar);
		
		btn_rotation_90 = (ImageButton) view.findViewById(R.id.btn_rotation_90);
		crop_layout = (RadioGroup) view.findViewById(R.id.crop_layout);
		
		btn_rotation_90.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trace over four taps: 90 sends rotateImage(-90), 180 sends 180, 270 sends 90,
				// and 0 sends rotateImage(0).
				degrees = (degrees+90)%360;
				Log.e("POPWindow", "degrees = "+degrees);
				if(degrees < 180 ){
					ration_image.rotateImage(-degrees);
				}else if(degrees == 180){
					ration_image.rotateImage(180);
				}else {
					ration_image.rotateImage(90);
				}
			}
		});
		
		// Both flags are still false here, so construction always hides the rotate button and
		// shows the seek bar until the setters run.
		if(rotation_flag){
			btn_rotation_90.setVisibility(View.VISIBLE);
		}else {
			btn_rotation_90.setVisibility(View.GONE);
		}
		if(crop_flag){
			crop_layout.setVisibility(View.VISIBLE);
			layout_seekbar.setVisibility(View.GONE);
		}else {
			crop_layout.setVisibility(View.GONE);
			layout_seekbar.setVisibility(View.VISIBLE);
		}
		crop_layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ratios are passed scaled by ten, so 4:3 becomes (40, 30). Only the default
				// choice checks for a null crop view, so every fixed-ratio choice needs
				// setCropImage to have been called first.
				switch (checkedId) {
				case R.id.bt_defult_crop:
					if(cropImage!=null)
						cropImage.setFixedAspectRatio(false);
					break;
				case R.id.bt_1_1_crop:
					cropImage.setFixedAspectRatio(true);
					cropImage.setAspectRatio(10, 10);
					break;
				case R.id.bt_4_3_crop:
					cropImage.setFixedAspectRatio(true);
					cropImage.setAspectRatio(40, 30);
					break;
				case R.id.bt_16_9_crop:
					cropImage.setFixedAspectRatio(true);
					cropImage.setAspectRatio(160, 90);
					break;
				case R.id.bt_3_4_crop:
					cropImage.setFixedAspectRatio(true);
					cropImage.setAspectRatio(30, 40);
					break;
				case R.id.bt_9_16_crop:
					cropImage.setFixedAspectRatio(true);
					cropImage.setAspectRatio(90, 160);
					break;

				default:
					break;
				}
				
			}
		});

        // Confirm and cancel share the caller's listener, which tells them apart by view id.
        bt_cancel_xx.setOnClickListener(itemsOnClick);
        bt_makesure.setOnClickListener(itemsOnClick);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        
        setLeft();
        // A null title leaves the layout's own title text in place.
        if(tittle!=null)
        	tv_title.setText(tittle);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
        setBackgroundDrawable(dw);

    }

	public void setStart(int start) {
		this.start = start ;
	}
    
	public void setCropFlag(boolean flag){
		crop_flag = flag;
		
		if(flag){
			crop_layout.setVisibility(View.VISIBLE);
			// Checking the default choice can fire the listener above; that branch tolerates a
			// missing crop view, so setCropFlag may run before setCropImage.
			crop_layout.check(R.id.bt_defult_crop);
			layout_seekbar.setVisibility(View.GONE);
		}else {
			crop_layout.setVisibility(View.GONE);
			layout_seekbar.setVisibility(View.VISIBLE);
		}
	}
	
	public void setRotationFlag(boolean flag){
		rotation_flag = flag;
		
		// Crop mode wins over rotation. setCropFlag does not update the rotate button, so set the
		// crop flag before calling this.
		if(!crop_flag && rotation_flag){
			btn_rotation_90.setVisibility(View.VISIBLE);
		}else {
			btn_rotation_90.setVisibility(View.GONE);
		}
	}
	
	public void setCropImage(com.js.photosdk.crop.CropImageView cropImage) {
		this.cropImage = cropImage;
	}
	
	public void setRationImage(RotateImageView image){
		ration_image = image ;
	}
	
	public void setLeft(){
		// Reads start at call time, so call setStart first to reset with a value other than 100.
		seekBar.setProgress(0, 100, start, true);
	}
	public void setProgress(int progress) {
		this.progress = progress ;
	}
	
	public void setCenter(){
		// Derives all three arguments from progress; with the default 50 the call gets (50, 100,
		// 50, false).
		seekBar.setProgress(progress, progress*2, progress, false);
	}
}
