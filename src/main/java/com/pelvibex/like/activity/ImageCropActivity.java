/*
 * Decodes the photo downsampled through EditPhotoFiles, shows it in a crop frame locked to a 1:1
 * ratio, and on confirm writes the cropped bitmap back through EditPhotoFiles with the crop_
 * prefix.
 */
package com.pelvibex.like.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.js.photosdk.crop.CropImageView;
import com.pelvibex.like.R;

/**
 * Crops the photo at the "camera_path" extra to a square for the avatar. Confirm saves the crop
 * under like_GPUImage/ and returns its path in the "camera_path" extra with RESULT_OK; cancel
 * returns RESULT_CANCELED without data.
 */
public class ImageCropActivity extends Activity implements View.OnClickListener {

	private CropImageView mCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_crop);
		mCropView = (CropImageView) findViewById(R.id.crop_view);
		findViewById(R.id.bt_crop_cancel).setOnClickListener(this);
		findViewById(R.id.bt_crop_ok).setOnClickListener(this);

		Bitmap bitmap = EditPhotoFiles.decodeSampled(getIntent().getStringExtra("camera_path"));
		// An unreadable photo ends the screen at once with RESULT_CANCELED, the same as the cancel
		// button.
		if (bitmap == null) {
			Toast.makeText(this, R.string.gpu_load_fail, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		mCropView.setImageBitmap(bitmap);
		// The ratio is fixed first, then set to 1:1, so the user cannot drag the frame out of a
		// square.
		mCropView.setFixedAspectRatio(true);
		mCropView.setAspectRatio(1, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_crop_ok:
			String path = EditPhotoFiles.save(mCropView.getCroppedImage(), "crop_");
			// If the file cannot be written, the screen stays open and nothing is returned yet.
			if (path == null) {
				Toast.makeText(this, R.string.gpu_save_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra("camera_path", path);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.bt_crop_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

}
